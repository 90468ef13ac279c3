/*
 * A predicate that is true for any modifier element other than a ComposedModifier; materialize
 * uses it to skip chains that contain none.
 */
package modifier

import androidx.compose.ui.Modifier

object NotComposedFilter : (Modifier.Element) -> Boolean {
    override fun invoke(element: Modifier.Element): Boolean =
        element !is ComposedModifier
}
