package Z

import androidx.compose.ui.draw.BuildDrawCacheParams
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2

/**
 * Shrunk name of androidx.compose.ui.draw.BuildDrawCacheParams. Its size property has a mangled
 * JVM name that Java can neither implement nor call, so Java subclasses give the packed size
 * through [d] and this class answers size from it.
 */
abstract class b_2 : BuildDrawCacheParams {
    /** The size, packed as androidx.compose.ui.geometry.Size packs it. */
    abstract fun d(): Long

    final override val size: Size
        get() = d().let { Size(unpackFloat1(it), unpackFloat2(it)) }
}
