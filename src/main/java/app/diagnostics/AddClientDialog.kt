/*
 * Builds a Compose dialog for entering a new client's details and loyalty settings, then packs the
 * entered values into a Bundle for a listener. addClientDialog wraps AddClientContent in a
 * DialogRequest and seeds only the birthday from the incoming bundle. AddClientContent holds every
 * form value in saveable state and composes either InfoTab or DiscountTab for the selected tab;
 * both are stateless and report edits back through callbacks. Pressing the add button runs
 * submitClient. If validation fails, it jumps to the first tab and sets an error; otherwise it
 * builds the Bundle, calls onAdd and only then onDismiss.
 */
package app.diagnostics

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mellelor.pos.R
import com.mellelor.pos.lib.LibApp
import com.mellelor.pos.lib.LibUtils
import ui.Sentiment as ButtonStyle
import ui.DefaultButton as DialogButton
import app.dialog4.DialogContentRenderer
import app.dialog4.DialogRequest
import app.dialog2.PappDialogContent as AppDialog
import fieldtype.FormCheckbox
import fieldtype.FormChip
import fieldtype.FormDateField
import fieldtype.FormDropdown
import fieldtype.FormMessage
import fieldtype.FormTabs
import fieldtype.FormTextField
import fieldtype.InputType
import listeners.OnAddListener
import printer2.AppSession
import printer2.BarcodeValidator
import java.text.DateFormat
import java.util.Calendar
import kotlin.math.floor

/**
 * Keys of the result Bundle written by submitClient; addClientDialog also reads ARG_BIRTHDAY from
 * its input bundle to seed the form.
 */
private const val ARG_NAME = "arg_name"
private const val ARG_PHONE = "arg_phone"
private const val ARG_EMAIL = "arg_email"
private const val ARG_SEX = "arg_sex"
private const val ARG_DISCOUNT_CARD = "arg_discount_card"
private const val ARG_LOYALTY_PROGRAM = "arg_loyalty_program"
private const val ARG_DISCOUNT = "arg_discount"
private const val ARG_SAVING_DISCOUNT = "arg_saving_discount"
private const val ARG_BIRTHDAY = "arg_birthday"

/**
 * Used only to format the chosen birthday for display in InfoTab.
 */
private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

/**
 * Only ARG_BIRTHDAY is read from the bundle, and a missing key gives 0, which means no birthday;
 * the other keys are not read here.
 */
fun addClientDialog(
    context: Context,
    bundle: Bundle,
    onAdd: OnAddListener,
): DialogRequest {
    return DialogRequest(
        R.id.dialog_add_client,
        bundle,
        true, object : DialogContentRenderer {
            @Composable
            override fun render(onDismiss: () -> Unit) {
                // The Bundle built by submitClient is forwarded unchanged to the OnAddListener.
                AddClientContent(
                    context,
                    onDismiss,
                    bundle.getLong(ARG_BIRTHDAY, 0L),
                    { onAdd.onAdd(it) },
                )
            }
        },
    )
}

/**
 * Owns all form state and decides which fields, presets and messages are visible from it. Outside
 * this function, results leave only through onAdd and onDismiss.
 */
@Composable
fun AddClientContent(
    context: Context,
    onDismiss: () -> Unit,
    initialBirthday: Long = 0L,
    onAdd: (Bundle) -> Unit = {},
) {
    // The remember blocks run once while this content stays composed, so the settings lookups and
    // the session init do not repeat on each recomposition.
    val fixedDiscountsOnly = remember { LibUtils.isFixedDiscountsOnly() }
    val bonusProgramEnabled = remember { LibUtils.isBonusEnabled() }
    val discountPresets: List<Number> = remember {
        // Must run before getDiscounts in the next line; filterIsInstance then drops any
        // non-numeric entries.
        AppSession.init(context, LibUtils.getClient())
        AppSession.getDiscounts().filterIsInstance<Number>()
    }
    val sexOptions = stringArrayResource(R.array.client_sex).toList()
    val loyaltyOptions = stringArrayResource(R.array.loyalty_programs).toList()

    // Index 0 is the main tab and 1 is the loyalty tab, matching the order of the FormTabs labels.
    var tabIndex by rememberSaveable { mutableStateOf(0) }
    var name by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var discountCard by rememberSaveable { mutableStateOf("") }
    var discount by rememberSaveable { mutableStateOf("") }
    var savingDiscount by rememberSaveable { mutableStateOf(false) }
    // Zero means no birthday: it shows as empty text, the picker opens on today, and 0 is
    // submitted.
    var birthdayAtMillis by rememberSaveable { mutableStateOf(initialBirthday) }
    // At submit, 0 maps to "male" and any other index maps to "female".
    var sexIndex by rememberSaveable { mutableStateOf(0) }
    // Index 0 is the discount program and 1 is bonus. Bonus is preselected only when it is
    // enabled.
    var loyaltyIndex by rememberSaveable { mutableStateOf(if (bonusProgramEnabled) 1 else 0) }
    var nameError by rememberSaveable { mutableStateOf<String?>(null) }
    var emailError by rememberSaveable { mutableStateOf<String?>(null) }
    // When true, DiscountTab shows the unavailable message under the loyalty dropdown.
    var bonusUnavailable by rememberSaveable { mutableStateOf(false) }

    // Preset buttons are shown for the discount program unless only presets are allowed and none exist.
    val showDiscountPresets = loyaltyIndex == 0 && (!fixedDiscountsOnly || discountPresets.isNotEmpty())
    // The saving-discount checkbox, like the presets, exists only for the discount program.
    val showSavingDiscount = loyaltyIndex == 0

    // For example, choosing 1 with bonus disabled leaves loyaltyIndex at 0 and shows the message,
    // and a later valid choice hides it again.
    fun onLoyaltySelected(index: Int) {
        // The bonus program can only be chosen when it is enabled; otherwise fall back to discounts.
        if (index == 1 && !bonusProgramEnabled) {
            bonusUnavailable = true
            loyaltyIndex = 0
        } else {
            bonusUnavailable = false
            loyaltyIndex = index
        }
    }

    // Opens the platform date picker on the stored birthday, or on the current date when none is
    // set.
    fun showBirthdayPicker() {
        val calendar = Calendar.getInstance()
        if (birthdayAtMillis != 0L) {
            calendar.timeInMillis = birthdayAtMillis
        }
        val dialog = DatePickerDialog(
            context,
            { _, year, month, dayOfMonth ->
                val picked = Calendar.getInstance()
                // clear() zeroes every field, including milliseconds, so the result depends only
                // on the picked date plus the fixed 00:01:00 local time set next.
                picked.clear()
                picked.set(year, month, dayOfMonth, 0, 1, 0)
                birthdayAtMillis = picked.timeInMillis
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
        )
        // Earliest selectable date, in epoch milliseconds.
        dialog.datePicker.minDate = -2208999600000L
        dialog.show()
    }

    // Both errors are cleared first so a stale message cannot survive a retry. Only the first
    // failing check reports, so the name error takes precedence over the email error.
    fun submitClient() {
        nameError = null
        emailError = null
        val nameValue = name.trim()
        val emailValue = email.trim()
        // Name is required. Email is optional but must pass isValidEmail when non-blank after
        // trimming.
        if (nameValue.isEmpty()) {
            // The failing field lives on tab 0, so the dialog switches there to make the error
            // visible.
            tabIndex = 0
            nameError = LibApp.getAppContext().getString(R.string.error_field_required)
        } else if (emailValue.isNotEmpty() && !BarcodeValidator.isValidEmail(emailValue)) {
            tabIndex = 0
            emailError = LibApp.getAppContext().getString(R.string.error_email_invalid)
        } else {
            val bundle = Bundle()
            bundle.putString(ARG_NAME, nameValue)
            bundle.putString(ARG_PHONE, phone.trim())
            bundle.putString(ARG_EMAIL, emailValue)
            bundle.putString(ARG_SEX, if (sexIndex == 0) "male" else "female")
            bundle.putString(ARG_DISCOUNT_CARD, discountCard.trim())
            bundle.putString(ARG_LOYALTY_PROGRAM, if (loyaltyIndex == 0) "discount" else "bonus")
            // A blank or non-numeric discount leaves ARG_DISCOUNT out of the Bundle entirely,
            // while "07" is stored as 7.
            val discountValue = discount.trim().toIntOrNull()
            if (discountValue != null) {
                bundle.putInt(ARG_DISCOUNT, discountValue)
            }
            bundle.putBoolean(ARG_SAVING_DISCOUNT, savingDiscount)
            // Birthday is stored in seconds.
            bundle.putLong(ARG_BIRTHDAY, birthdayAtMillis / 1000)
            // The listener gets the Bundle before the dialog closes.
            onAdd(bundle)
            onDismiss()
        }
    }

    // Attached to the name field in InfoTab so it receives initial focus.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Runs once on entry. runCatching covers requestFocus throwing when the requester is not
    // attached, as when the dialog is restored on the loyalty tab and the name field is not
    // composed.
    LaunchedEffect(Unit) {
        runCatching { focusRequester.requestFocus() }
        keyboardController?.show()
    }

    AppDialog(
        title = stringResource(R.string.title_add_client),
        onDismissRequest = onDismiss,
        customContent = {
            Column(Modifier.fillMaxWidth()) {
                // The label order fixes the meaning of tabIndex: main first, loyalty second.
                FormTabs(
                    listOf(stringResource(R.string.client_tab_main), stringResource(R.string.client_tab_loyalty)),
                    tabIndex,
                    { tabIndex = it },
                )
                Column(
                    Modifier.fillMaxWidth().padding(top = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Only the selected tab is composed, and its field values survive tab switches
                    // because the state lives above it.
                    if (tabIndex == 0) {
                        InfoTab(
                            focusRequester = focusRequester,
                            name = name,
                            onNameChange = {
                                name = it
                                nameError = null
                            },
                            nameError = nameError,
                            phone = phone,
                            onPhoneChange = { phone = it },
                            email = email,
                            onEmailChange = {
                                email = it
                                emailError = null
                            },
                            emailError = emailError,
                            birthdayText = if (birthdayAtMillis != 0L) dateFormat.format(birthdayAtMillis) else "",
                            onBirthdayClick = { showBirthdayPicker() },
                            sexOptions = sexOptions,
                            sexIndex = sexIndex,
                            onSexSelected = { sexIndex = it },
                        )
                    } else {
                        // Choosing a preset unchecks saving discount so the discount field becomes
                        // editable again. A typed value such as "123" is rejected, while "" is
                        // accepted so the field can be cleared.
                        DiscountTab(
                            discountCard = discountCard,
                            onDiscountCardChange = { discountCard = it },
                            loyaltyOptions = loyaltyOptions,
                            loyaltyIndex = loyaltyIndex,
                            onLoyaltySelected = ::onLoyaltySelected,
                            bonusUnavailable = bonusUnavailable,
                            bonusUnavailableText = stringResource(R.string.client_bonus_unavailable),
                            showDiscountPresets = showDiscountPresets,
                            discountPresets = discountPresets,
                            onPresetClick = { percent ->
                                savingDiscount = false
                                discount = percent.toString()
                            },
                            discount = discount,
                            onDiscountChange = { value ->
                                // Accept at most two digits.
                                if (value.length <= 2 && value.all { Character.isDigit(it) }) {
                                    discount = value
                                }
                            },
                            discountEnabled = !fixedDiscountsOnly && !savingDiscount,
                            showSavingDiscount = showSavingDiscount,
                            savingDiscount = savingDiscount,
                            onSavingDiscountChange = { checked ->
                                savingDiscount = checked
                                if (checked) {
                                    // Checking saving discount forces the value to "0", and
                                    // unchecking it leaves "0" in place.
                                    discount = "0"
                                }
                            },
                        )
                    }
                }
            }
        },
        defaultButtons = listOf(
            DialogButton(stringResource(R.string.button_cancel), ButtonStyle.NEGATIVE, {}, true, { true }),
            DialogButton(stringResource(R.string.button_add), ButtonStyle.POSITIVE, { submitClient() }, false, { true }),
        ),
    )
}

/**
 * Stateless layout for the main tab: every value comes in as a parameter and every edit goes out
 * through a callback.
 */
@Composable
private fun InfoTab(
    focusRequester: FocusRequester,
    name: String,
    onNameChange: (String) -> Unit,
    nameError: String?,
    phone: String,
    onPhoneChange: (String) -> Unit,
    email: String,
    onEmailChange: (String) -> Unit,
    emailError: String?,
    birthdayText: String,
    onBirthdayClick: () -> Unit,
    sexOptions: List<String>,
    sexIndex: Int,
    onSexSelected: (Int) -> Unit,
) {
    // Carries the focus requester that AddClientContent uses to focus this field on open.
    FormTextField(
        name,
        onNameChange,
        stringResource(R.string.client_hint_name),
        Modifier.fillMaxWidth().focusRequester(focusRequester),
        isError = nameError != null,
        errorText = nameError,
    )
    // Phone and email split the row equally through weight(1f).
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FormTextField(
            phone,
            onPhoneChange,
            stringResource(R.string.client_hint_phone),
            Modifier.weight(1f),
            keyboardType = InputType.PHONE,
        )
        FormTextField(
            email,
            onEmailChange,
            stringResource(R.string.client_hint_email),
            Modifier.weight(1f),
            isError = emailError != null,
            errorText = emailError,
            keyboardType = InputType.EMAIL,
        )
    }
    // The date field only reports clicks, and the picker itself is opened by AddClientContent.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FormDateField(birthdayText, stringResource(R.string.client_hint_birthday), onBirthdayClick, Modifier.weight(1f))
        FormDropdown(sexOptions, sexIndex, onSexSelected, Modifier.weight(1f), stringResource(R.string.client_hint_sex))
    }
}

/**
 * Stateless layout for the loyalty tab. Visibility flags and enabled states are computed by
 * AddClientContent.
 */
@Composable
private fun DiscountTab(
    discountCard: String,
    onDiscountCardChange: (String) -> Unit,
    loyaltyOptions: List<String>,
    loyaltyIndex: Int,
    onLoyaltySelected: (Int) -> Unit,
    bonusUnavailable: Boolean,
    bonusUnavailableText: String,
    showDiscountPresets: Boolean,
    discountPresets: List<Number>,
    onPresetClick: (Int) -> Unit,
    discount: String,
    onDiscountChange: (String) -> Unit,
    discountEnabled: Boolean,
    showSavingDiscount: Boolean,
    savingDiscount: Boolean,
    onSavingDiscountChange: (Boolean) -> Unit,
) {
    FormTextField(discountCard, onDiscountCardChange, stringResource(R.string.client_hint_discount_card), Modifier.fillMaxWidth())
    FormDropdown(
        loyaltyOptions,
        loyaltyIndex,
        onLoyaltySelected,
        Modifier.fillMaxWidth(),
        stringResource(R.string.client_hint_loyalty_program),
    )
    // Set only when bonus was chosen while it is disabled.
    if (bonusUnavailable) {
        FormMessage(bonusUnavailableText)
    }
    // The discount field and preset chips appear together, so hiding presets also hides manual
    // discount entry.
    if (showDiscountPresets) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            FormTextField(
                discount,
                onDiscountChange,
                stringResource(R.string.client_hint_discount),
                Modifier.weight(1f),
                keyboardType = InputType.NUMBER,
                enabled = discountEnabled,
            )
            // The first row takes the first two presets. Each value is floored, so 7.9 gives a 7%
            // chip, and values that floor to 0 or below get no chip.
            for (preset in discountPresets.take(2)) {
                val percent = floor(preset.toDouble()).toInt()
                if (percent > 0) {
                    FormChip("$percent%", { onPresetClick(percent) }, Modifier.weight(1f))
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // The second row takes the last three of the presets after the first two. With 4
            // presets it shows the 3rd and 4th; with 7 it shows the 5th to 7th.
            for (preset in discountPresets.drop(2).takeLast(3)) {
                val percent = floor(preset.toDouble()).toInt()
                if (percent > 0) {
                    FormChip("$percent%", { onPresetClick(percent) }, Modifier.weight(1f))
                }
            }
        }
    }
    // Shown only for the discount program, where checking it locks the discount field at "0".
    if (showSavingDiscount) {
        FormCheckbox(savingDiscount, onSavingDiscountChange, stringResource(R.string.client_saving_discount))
    }
}
