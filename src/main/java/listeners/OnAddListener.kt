package listeners

import android.os.Bundle

/**
 * Told when a dialog's form is submitted; the bundle carries the entered values.
 */
fun interface OnAddListener {
    fun onAdd(bundle: Bundle)
}
