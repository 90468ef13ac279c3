/*
 * Form for building a CheckCorrection from five spinners, an amount, two required text values and
 * a document date. buildCheckCorrection turns spinner positions into codes and fillForm turns
 * codes back into positions, so the two mappings must change together. onCreate prefills the form
 * from saved state or intent extras; submit validates and returns the object as the activity
 * result under KEY_DATA_CHECK_CORRECTION. onSaveInstanceState stores the date and a freshly built
 * CheckCorrection under the keys onCreate reads, which is how edits survive recreation.
 */
package com.mellelor.pos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.fiscal.FiscalService;
import app.model.CheckCorrection;

import com.mellelor.pos.lib.LibApp;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.util.Calendar;

import printer2.DateUtils;
import printer2.Money;

public class ActKktCheckCorrection extends BaseDialogActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Shared by all instances; formats the date with medium style and the time with short style.
     */
    private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    /**
     * Built in onCreate on docDate's day and shown by the date button.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Document date in epoch milliseconds. It is now when onCreate gets neither saved state nor
     * extras.
     */
    private long docDate;
    private TextView dateText;

    private Spinner operationSpinner;
    private Spinner paymentTypeSpinner;
    private Spinner vatSpinner;
    private Spinner taxSystemSpinner;
    private Spinner correctionTypeSpinner;

    private EditText amountEdit;
    private EditText firstValueEdit;
    private EditText secondValueEdit;

    private TextInputLayout firstValueLayout;
    private TextInputLayout secondValueLayout;

    /**
     * Reads the current form state; a spinner position with no case throws
     * IllegalArgumentException naming that field and the position. Called both from submit and
     * from onSaveInstanceState.
     */
    private CheckCorrection buildCheckCorrection() {
        int vat;
        // Position n maps to code n for positions 0 to 11.
        switch (vatSpinner.getSelectedItemPosition()) {
            case (0):
                vat = 0;
                break;
            case (1):
                vat = 1;
                break;
            case (2):
                vat = 2;
                break;
            case (3):
                vat = 3;
                break;
            case (4):
                vat = 4;
                break;
            case (5):
                vat = 5;
                break;
            case (6):
                vat = 6;
                break;
            case (7):
                vat = 7;
                break;
            case (8):
                vat = 8;
                break;
            case (9):
                vat = 9;
                break;
            case (10):
                vat = 10;
                break;
            case (11):
                vat = 11;
                break;
            default:
                throw new IllegalArgumentException("НДС не обработан: " + vatSpinner.getSelectedItemPosition());
        }

        int taxSystem;
        // Positions map to powers of two, e.g. position 3 gives 8 and position 5 gives 32;
        // fillForm reverses this.
        switch (taxSystemSpinner.getSelectedItemPosition()) {
            case (0):
                taxSystem = 1;
                break;
            case (1):
                taxSystem = 2;
                break;
            case (2):
                taxSystem = 4;
                break;
            case (3):
                taxSystem = 8;
                break;
            case (4):
                taxSystem = 16;
                break;
            case (5):
                taxSystem = 32;
                break;
            default:
                throw new IllegalArgumentException("СНО не обработан: " + taxSystemSpinner.getSelectedItemPosition());
        }

        String cashAmount;
        String cardAmount;
        // Only the chosen payment side gets the parsed amount and the other is "0", e.g. input "
        // 150 " with position 1 puts the formatted amount in cardAmount and "0" in cashAmount.
        switch (paymentTypeSpinner.getSelectedItemPosition()) {
            case (0):
                cashAmount = Money.formatAmount(Money.parseAmount(amountEdit.getText().toString().trim(), 0.0), 2, true);
                cardAmount = "0";
                break;
            case (1):
                cashAmount = "0";
                cardAmount = Money.formatAmount(Money.parseAmount(amountEdit.getText().toString().trim(), 0.0), 2, true);
                break;
            default:
                throw new IllegalArgumentException("Тип оплаты не обработан: " + paymentTypeSpinner.getSelectedItemPosition());
        }

        int operation;
        // Position 0 gives operation 1, position 1 gives 2.
        switch (operationSpinner.getSelectedItemPosition()) {
            case (0):
                operation = 1;
                break;
            case (1):
                operation = 2;
                break;
            default:
                throw new IllegalArgumentException("Тип операции не обработан: " + operationSpinner.getSelectedItemPosition());
        }

        int correctionType;
        // Correction type equals the spinner position, 0 or 1.
        switch (correctionTypeSpinner.getSelectedItemPosition()) {
            case (0):
                correctionType = 0;
                break;
            case (1):
                correctionType = 1;
                break;
            default:
                throw new IllegalArgumentException("Тип коррекции не обработан: " + correctionTypeSpinner.getSelectedItemPosition());
        }

        String firstValue;
        String secondValue;
        // Values are trimmed then sanitized before submit tests them for emptiness.
        firstValue = Money.sanitizeText(firstValueEdit.getText().toString().trim());
        secondValue = Money.sanitizeText(secondValueEdit.getText().toString().trim());
        // The three "0" arguments are fixed; the date comes from docDate, not from the text shown
        // in dateText.
        return new CheckCorrection(
                operation,
                cashAmount,
                cardAmount,
                "0",
                "0",
                "0",
                taxSystem,
                correctionType,
                firstValue,
                docDate,
                secondValue,
                vat
        );
    }

    /**
     * Clears old errors first, so only current failures show; both empty values can be flagged in
     * one pass.
     */
    private void submit() {
        firstValueLayout.setError(null);
        secondValueLayout.setError(null);
        CheckCorrection checkCorrection = buildCheckCorrection();
        boolean checkPassed = true;
        if (TextUtils.isEmpty(checkCorrection.getFirstValue())) {
            firstValueLayout.setError(LibApp.getResourcesFromApp().getString(R.string.lib_app_error_required));
            checkPassed = false;
        }
        if (TextUtils.isEmpty(checkCorrection.getSecondValue())) {
            secondValueLayout.setError(LibApp.getResourcesFromApp().getString(R.string.lib_app_error_required));
            checkPassed = false;
        }
        if (checkPassed) {
            // The extra key matches the one onCreate reads, so the returned object can be passed
            // back in to reopen the form filled.
            Intent intent = new Intent();
            intent.putExtra("com.mellelor.pos.ActKktCheckCorrection.KEY_DATA_CHECK_CORRECTION", checkCorrection);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Used by the toolbar navigation icon; reports RESULT_CANCELED with no data.
     */
    private void onCancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Sets each spinner from a code; a code with no case leaves that spinner on its current
     * position. Needs all views found and docDate set beforehand, which onCreate does before
     * calling it.
     */
    private void fillForm(CheckCorrection checkCorrection) {
        switch (checkCorrection.getOperation()) {
            case (1):
                operationSpinner.setSelection(0);
                break;
            case (2):
                operationSpinner.setSelection(1);
                break;
        }

        switch (checkCorrection.getCorrectionType()) {
            case (0):
                correctionTypeSpinner.setSelection(0);
                break;
            case (1):
                correctionTypeSpinner.setSelection(1);
                break;
        }

        // Picks the amount by the payment spinner's position. That position is taken from
        // whether checkCorrection carries a card amount.
        paymentTypeSpinner.setSelection(Money.parseAmount(checkCorrection.getCardAmount(), 0.0) != 0.0 ? 1 : 0);
        // E.g. card amount "0" selects position 0 and the cash amount is shown.
        switch (paymentTypeSpinner.getSelectedItemPosition()) {
            case (0):
                amountEdit.setText(checkCorrection.getCashAmount());
                break;
            case (1):
                amountEdit.setText(checkCorrection.getCardAmount());
                break;
        }

        // Reverses the power-of-two mapping, e.g. 16 selects position 4.
        switch (checkCorrection.getTaxSystem()) {
            case (1):
                taxSystemSpinner.setSelection(0);
                break;
            case (2):
                taxSystemSpinner.setSelection(1);
                break;
            case (4):
                taxSystemSpinner.setSelection(2);
                break;
            case (8):
                taxSystemSpinner.setSelection(3);
                break;
            case (16):
                taxSystemSpinner.setSelection(4);
                break;
            case (32):
                taxSystemSpinner.setSelection(5);
                break;
        }

        switch (checkCorrection.getVat()) {
            case (0):
                vatSpinner.setSelection(0);
                break;
            case (1):
                vatSpinner.setSelection(1);
                break;
            case (2):
                vatSpinner.setSelection(2);
                break;
            case (3):
                vatSpinner.setSelection(3);
                break;
            case (4):
                vatSpinner.setSelection(4);
                break;
            case (5):
                vatSpinner.setSelection(5);
                break;
            case (6):
                vatSpinner.setSelection(6);
                break;
            case (7):
                vatSpinner.setSelection(7);
                break;
            case (8):
                vatSpinner.setSelection(8);
                break;
            case (9):
                vatSpinner.setSelection(9);
                break;
            case (10):
                vatSpinner.setSelection(10);
                break;
            case (11):
                vatSpinner.setSelection(11);
                break;
        }

        // Values from extras go through the same sanitizing as typed values.
        firstValueEdit.setText(Money.sanitizeText(checkCorrection.getFirstValue()));
        secondValueEdit.setText(Money.sanitizeText(checkCorrection.getSecondValue()));
        dateText.setText(dateFormat.format(docDate));
    }

    /**
     * Titles the toolbar with the device model and makes its navigation icon cancel.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.m_toolbar);
        toolbar.setTitle(FiscalService.getDeviceModel());
        toolbar.setNavigationOnClickListener(this::onCancel);
    }

    @Override
    public void onClick(View v) {
        // A null view yields id 0, which matches no case.
        int id = v != null ? v.getId() : 0;
        switch (id) {
            case R.id.button_date:
                datePickerDialog.show();
                break;
            case R.id.button_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_check_correction);
        setupToolbar();

        // Views are looked up before any call to fillForm, which writes into them.
        operationSpinner = (Spinner) findViewById(R.id.operation_spinner);
        paymentTypeSpinner = (Spinner) findViewById(R.id.payment_type_spinner);
        vatSpinner = (Spinner) findViewById(R.id.vat_spinner);
        taxSystemSpinner = (Spinner) findViewById(R.id.tax_system_spinner);
        correctionTypeSpinner = (Spinner) findViewById(R.id.correction_type_spinner);

        amountEdit = (EditText) findViewById(R.id.amount_edit);
        firstValueEdit = (EditText) findViewById(R.id.first_value_edit);
        secondValueEdit = (EditText) findViewById(R.id.second_value_edit);

        firstValueLayout = (TextInputLayout) findViewById(R.id.first_value_layout);
        secondValueLayout = (TextInputLayout) findViewById(R.id.second_value_layout);

        dateText = (TextView) findViewById(R.id.date_text);
        findViewById(R.id.button_date).setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        // Defaults to now when neither saved state nor extras exist.
        docDate = calendar.getTimeInMillis();
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            // A bundle without the date key falls back to DateUtils.getNowMillis(); the calendar
            // is synced so the picker opens on that day.
            docDate = savedInstanceState.getLong("com.mellelor.pos.ActKktCheckCorrection.KEY_DATA_DOC_DATE", DateUtils.getNowMillis());
            calendar.setTimeInMillis(docDate);
            CheckCorrection checkCorrection = (CheckCorrection) savedInstanceState.getSerializable("com.mellelor.pos.ActKktCheckCorrection.KEY_DATA_CHECK_CORRECTION");
            if (checkCorrection != null) {
                fillForm(checkCorrection);
            }
        }

        datePickerDialog = new DatePickerDialog(this,
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setCalendarViewShown(false);
        // Minimum 0 is the epoch start, so any date from 1970 on can be picked.
        datePicker.setMinDate(0);
        // Written again here so the date shows even when fillForm did not run.
        dateText.setText(dateFormat.format(calendar.getTimeInMillis()));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only year, month and day are replaced, so the time of day stays the current one, e.g.
        // picking a date at 14:30 stores that date at 14:30.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        docDate = calendar.getTimeInMillis();
        dateText.setText(dateFormat.format(docDate));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("com.mellelor.pos.ActKktCheckCorrection.KEY_DATA_DOC_DATE", docDate);
        // Rebuilt from the widgets, so onCreate can refill the form through fillForm after
        // recreation.
        outState.putSerializable("com.mellelor.pos.ActKktCheckCorrection.KEY_DATA_CHECK_CORRECTION", buildCheckCorrection());
        super.onSaveInstanceState(outState);
    }
}
