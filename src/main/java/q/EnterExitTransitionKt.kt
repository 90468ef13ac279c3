@file:JvmName("EnterExitTransitionKt")

package q

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntSize

// Shrunk name of androidx.compose.animation.EnterExitTransitionKt: the members that Java code
// calls and cannot reach by their synthetic names. A set mask bit gives that parameter the
// default that fadeIn and expandVertically declare.

/** fadeIn$default: mask bits 1 (animationSpec) and 2 (initialAlpha). */
@JvmName("fadeIn\$default")
fun fadeInDefault(animationSpec: FiniteAnimationSpec<Float>?, initialAlpha: Float, mask: Int, marker: Any?): EnterTransition =
    fadeIn(
        animationSpec = if (mask and 1 != 0) spring(stiffness = Spring.StiffnessMediumLow) else animationSpec!!,
        initialAlpha = if (mask and 2 != 0) 0f else initialAlpha,
    )

/** expandVertically$default: mask bits 1 (animationSpec), 2 (expandFrom), 4 (clip), 8 (initialHeight). */
@JvmName("expandVertically\$default")
fun expandVerticallyDefault(
    animationSpec: FiniteAnimationSpec<IntSize>?,
    expandFrom: Alignment.Vertical?,
    clip: Boolean,
    initialHeight: ((fullHeight: Int) -> Int)?,
    mask: Int,
    marker: Any?,
): EnterTransition =
    expandVertically(
        animationSpec = if (mask and 1 != 0) {
            spring(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = IntSize.VisibilityThreshold)
        } else {
            animationSpec!!
        },
        expandFrom = if (mask and 2 != 0) Alignment.Bottom else expandFrom!!,
        clip = if (mask and 4 != 0) true else clip,
        initialHeight = if (mask and 8 != 0) { _ -> 0 } else initialHeight!!,
    )
