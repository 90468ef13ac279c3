package B

import androidx.compose.foundation.text.KeyboardOptions as TextKeyboardOptions
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PlatformImeOptions

/**
 * Shrunk name of androidx.compose.foundation.text.KeyboardOptions, whose constructors Java cannot
 * call (they are synthetic).
 */
object KeyboardOptions {
    /**
     * KeyboardOptions(capitalization, autoCorrect, keyboardType, imeAction, platformImeOptions)
     * with defaults: mask bits 1, 2, 4, 8 and 16 leave that option unspecified.
     */
    @JvmStatic
    @JvmName("create")
    fun create(
        capitalization: KeyboardCapitalization,
        autoCorrect: Boolean,
        keyboardType: KeyboardType,
        imeAction: ImeAction,
        platformImeOptions: PlatformImeOptions?,
        mask: Int,
        marker: Any?,
    ): TextKeyboardOptions =
        TextKeyboardOptions(
            capitalization = if (mask and 1 != 0) KeyboardCapitalization.Unspecified else capitalization,
            autoCorrectEnabled = if (mask and 2 != 0) null else autoCorrect,
            keyboardType = if (mask and 4 != 0) KeyboardType.Unspecified else keyboardType,
            imeAction = if (mask and 8 != 0) ImeAction.Unspecified else imeAction,
            platformImeOptions = if (mask and 16 != 0) null else platformImeOptions,
        )
}
