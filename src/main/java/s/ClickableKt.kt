@file:JvmName("ClickableKt")

package s

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

// Shrunk name of androidx.compose.foundation.ClickableKt: the members that Java code calls and
// cannot reach by their mangled or synthetic names.

/**
 * Modifier.clickable(enabled, onClickLabel, role, onClick)$default: mask bits 1, 2 and 4 give
 * enabled = true, no label and no role.
 */
@JvmName("e")
fun e(modifier: Modifier, enabled: Boolean, onClickLabel: String?, role: Role?, onClick: () -> Unit, mask: Int, marker: Any?): Modifier =
    modifier.clickable(
        enabled = if (mask and 1 != 0) true else enabled,
        onClickLabel = if (mask and 2 != 0) null else onClickLabel,
        role = if (mask and 4 != 0) null else role,
        onClick = onClick,
    )
