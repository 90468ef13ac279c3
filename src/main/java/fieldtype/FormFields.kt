package fieldtype

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier

// Kotlin names of the form widgets in FormComponents, for Compose code written in Kotlin. Each one
// hands its arguments to the FormComponents method with the current composer; no argument is
// marked as defaulted, so the values given here are the ones used.

@Composable
fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    errorText: String? = null,
    keyboardType: InputType = InputType.TEXT,
    enabled: Boolean = true,
) {
    FormComponents.textField(value, onValueChange, label, modifier, isError, errorText, keyboardType, enabled, currentComposer, 0, 0)
}

@Composable
fun FormCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, label: String, modifier: Modifier = Modifier) {
    FormComponents.checkboxRow(checked, onCheckedChange, label, modifier, currentComposer, 0, 0)
}

@Composable
fun FormDropdown(
    options: List<String>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
) {
    FormComponents.dropdownField(options, selectedIndex, onSelected, modifier, label, currentComposer, 0, 0)
}

@Composable
fun FormMessage(text: String, modifier: Modifier = Modifier) {
    FormComponents.infoText(text, modifier, currentComposer, 0, 0)
}

@Composable
fun FormChip(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FormComponents.outlinedButton(text, onClick, modifier, currentComposer, 0, 0)
}

@Composable
fun FormDateField(value: String, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FormComponents.readOnlyField(value, label, onClick, modifier, currentComposer, 0, 0)
}

@Composable
fun FormTabs(titles: List<String>, selectedIndex: Int, onSelected: (Int) -> Unit, modifier: Modifier = Modifier) {
    FormComponents.tabs(titles, selectedIndex, onSelected, modifier, currentComposer, 0, 0)
}
