/*
 * Lets a modifier chain carry factories that are built only during composition. composed appends a
 * ComposedModifier that holds the factory and the inspector info. materialize later expands each
 * such element through the current Composer.
 */
package modifier

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.NoInspectorInfo

inline fun Modifier.composed(
    noinline inspectorInfo: InspectorInfo.() -> Unit = NoInspectorInfo,
    noinline factory: @Composable Modifier.() -> Modifier
): Modifier =
    this then ComposedModifier(inspectorInfo, factory)

// Replaces every ComposedModifier in the chain by the modifier its factory builds with this composer.
fun Composer.materialize(modifier: Modifier): Modifier {
    // A chain with no composed element is returned unchanged, before any group opens, which keeps
    // start and end paired.
    if (modifier.all(NotComposedFilter)) return modifier
    startReplaceableGroup(1219399079)
    val result = modifier.foldIn<Modifier>(Modifier) { acc, element ->
        acc.then(
            if (element is ComposedModifier) {
                @Suppress("UNCHECKED_CAST")
                val factory = element.factory as Modifier.(Composer, Int) -> Modifier
                // The factory is called with the composer and an Int of 0, and its result is
                // materialized again in case it contains composed elements too.
                materialize(factory(Modifier, this, 0))
            } else {
                element
            }
        )
    }
    endReplaceableGroup()
    return result
}
