package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle

/**
 * Colours, text styles and backgrounds of the app's Compose screens and dialogs. The values are
 * those of the Material 3 light scheme and type scale that [AppTheme] (the composable) installs,
 * so text drawn with them matches the Material components around it.
 */
object AppTheme {
    private val scheme = lightColorScheme()
    private val type = Typography()

    val colors: Colors = Colors(
        foreground = scheme.onSurface,
        text = scheme.onSurface,
        // Disabled content uses the on-surface colour at 38% alpha, as the dialog buttons do.
        textDisabled = scheme.onSurface.copy(alpha = 0.38f),
        secondaryText = scheme.onSurfaceVariant,
        accent = scheme.primary,
    )

    val typography: AppTypography = AppTypography(body = type.bodyLarge, caption = type.bodySmall)

    val backgrounds: Backgrounds = Backgrounds(dialog = scheme.surfaceContainerHigh)

    class Colors(
        @get:JvmName("getForeground") val foreground: Color,
        @get:JvmName("getText") val text: Color,
        @get:JvmName("getTextDisabled") val textDisabled: Color,
        @get:JvmName("getTextSecondary") val secondaryText: Color,
        @get:JvmName("getAccent") val accent: Color,
    )

    class AppTypography(val body: TextStyle, val caption: TextStyle)

    class Backgrounds(@get:JvmName("getDialog") val dialog: Color)
}

/** Wraps [content] in the Material theme whose values [AppTheme] holds. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}

/** True on screens at least 600 dp wide, where dialogs get a bounded width of their own. */
@Composable
fun isWideScreen(): Boolean = LocalConfiguration.current.screenWidthDp >= 600
