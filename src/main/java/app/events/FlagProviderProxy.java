/*
 * Binder-backed FlagProvider that passes the remote binder and a fixed descriptor string to its
 * superclass constructor.
 */
package app.events;

import android.os.IBinder;

public final class FlagProviderProxy extends L3.a_2 implements FlagProvider {
    FlagProviderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.flags.IFlagProvider");
    }
}
