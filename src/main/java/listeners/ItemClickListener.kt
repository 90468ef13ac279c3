package listeners

import com.mellelor.pos.settings.BaseSetting

/**
 * Told when a settings row is tapped or long-pressed. A long press is left unhandled (false)
 * unless the listener takes it.
 */
interface ItemClickListener {
    fun onItemClick(setting: BaseSetting?)

    fun onItemLongClick(setting: BaseSetting?): Boolean {
        return false
    }
}
