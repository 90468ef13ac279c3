/*
 * Subclass of FileProvider with no added behaviour of its own.
 */
package com.mellelor.pos;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
