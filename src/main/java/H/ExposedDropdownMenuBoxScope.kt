@file:JvmName("ExposedDropdownMenuBoxScope")

package H

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Modifier

// Members of androidx.compose.material3.ExposedDropdownMenuBoxScope that Java code calls and
// cannot reach by their names (mangled, or kept only for binary compatibility).

/**
 * scope.ExposedDropdownMenu(expanded, onDismissRequest, modifier, scrollState, content), with the
 * other menu options at their defaults. The scope comes last, where a member call has its
 * receiver among the changed flags.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
@NonRestartableComposable
@JvmName("ExposedDropdownMenu")
fun ExposedDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit,
    scope: ExposedDropdownMenuBoxScope,
) = with(scope) {
    ExposedDropdownMenu(expanded, onDismissRequest, modifier, scrollState, content = content)
}
