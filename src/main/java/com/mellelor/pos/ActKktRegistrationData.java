/*
 * Shows a form of collapsible sections for entering fiscal registration data, checks it and hands
 * it back to the caller as a serializable FiscalInfo. onCreate binds every view and collapses all
 * five sections. It then fills part of the form from a FiscalInfo taken from saved state or,
 * failing that, from the launching Intent. Banner taps expand or collapse sections, and the submit
 * button runs validateAndSubmit, which builds a FiscalInfo through collectFormData, marks every
 * empty required field at once and finishes with RESULT_OK only when all checks and the KktHelper
 * checksum pass. collectFormData also feeds onSaveInstanceState, so a recreated activity reloads
 * the form through the same two keys that callers use.
 */
package com.mellelor.pos;

import app.model.FiscalInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.textfield.TextInputLayout;

import printer2.Money;

/**
 * Returns its result through setResult: RESULT_OK with a FiscalInfo under KEY_KKT_REG_DATA after a
 * successful submit, or RESULT_CANCELED from toolbar navigation.
 */
public class ActKktRegistrationData extends BaseDialogActivity implements View.OnClickListener {

    /**
     * Boolean extra that turns on correction mode. It is read from saved state or the launching
     * Intent, and written back in onSaveInstanceState.
     */
    public static final String KEY_KKT_REG_CORRECTION = "com.mellelor.pos.ActKktRegistrationData.KEY_KKT_REG_CORRECTION";
    /**
     * Serializable FiscalInfo extra. It is read on creation to prefill the form, written on save,
     * and put into the result Intent on submit.
     */
    public static final String KEY_KKT_REG_DATA = "com.mellelor.pos.ActKktRegistrationData.KEY_KKT_REG_DATA";

    /**
     * Text inputs read by collectFormData. Every value is trimmed before it is passed to the
     * FiscalInfo constructor, so input made only of spaces counts as empty during validation.
     */
    private EditText nameEdit;
    private EditText innEdit;
    private EditText addressEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText siteEdit;
    private EditText cityEdit;
    private EditText houseEdit;
    private EditText buildingEdit;
    private EditText officeEdit;
    private EditText postalEdit;
    private EditText streetEdit;
    private EditText districtEdit;
    private EditText regionEdit;
    private EditText cityCodeEdit;
    private EditText kktRegEdit;
    private EditText kktFnsEdit;
    private EditText ownerInnEdit;
    private EditText ofdEdit;
    private EditText serialNumberEdit;
    private EditText fnsUrlEdit;
    /**
     * Spinner positions are passed into FiscalInfo as they are. The reason spinner only accepts
     * positions 0 to 4, because collectFormData throws for any other position.
     */
    private Spinner reasonSpinner;
    private Spinner taxModeSpinner;
    /**
     * The two tax-system boxes go into FiscalInfo as plain booleans. The agent, service and
     * printer groups are each packed into a bit mask by collectFormData.
     */
    private CheckBox taxSystemBoxOne;
    private CheckBox taxSystemBoxTwo;
    private CheckBox agentBoxOne;
    private CheckBox agentBoxTwo;
    private CheckBox agentBoxThree;
    private CheckBox agentBoxFour;
    private CheckBox agentBoxFive;
    private CheckBox agentBoxSix;
    private CheckBox serviceBoxOne;
    private CheckBox serviceBoxTwo;
    private CheckBox serviceBoxThree;
    private CheckBox serviceBoxFour;
    private CheckBox serviceBoxFive;
    private CheckBox serviceBoxSix;
    private CheckBox serviceBoxSeven;
    private CheckBox printerBoxOne;
    private CheckBox printerBoxTwo;
    private CheckBox printerBoxThree;
    private CheckBox printerBoxFour;
    private CheckBox printerBoxFive;
    private CheckBox printerBoxSix;
    /**
     * Targets for per-field error messages. validateAndSubmit clears all of them before it checks
     * anything, so an error from an earlier attempt does not outlive a corrected field.
     */
    private TextInputLayout nameLayout;
    private TextInputLayout innLayout;
    private TextInputLayout addressLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout siteLayout;
    private TextInputLayout cityLayout;
    private TextInputLayout houseLayout;
    private TextInputLayout buildingLayout;
    private TextInputLayout officeLayout;
    private TextInputLayout postalLayout;
    private TextInputLayout streetLayout;
    private TextInputLayout districtLayout;
    private TextInputLayout regionLayout;
    private TextInputLayout cityCodeLayout;
    private TextInputLayout kktRegNumberLayout;
    private TextInputLayout kktFnsLayout;
    private TextInputLayout kktNumberLayout;
    private TextInputLayout ownerNameLayout;
    private TextInputLayout kktNameLayout;
    private TextInputLayout cityNameLayout;
    /**
     * Collapsible sections with their arrow icons. An arrow rotated to 0 marks a collapsed section
     * and one rotated to 180 an expanded section.
     */
    private View ownerSection;
    private View kktSection;
    private View placeSection;
    private View fnsSection;
    private View serviceSection;
    private View ownerArrow;
    private View kktArrow;
    private View placeArrow;
    private View fnsArrow;
    private View serviceArrow;
    /**
     * Controls only whether the layoutRereg block is shown. It is kept across recreation through
     * onSaveInstanceState.
     */
    private boolean correctionMode = false;

    /**
     * The switch compares against R.id constants, which this lint check flags because resource ids
     * may not be compile-time constants.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // A null view maps to id 0, which falls to the default branch and does nothing, so no
        // caller has to check for null first.
        switch (v != null ? v.getId() : 0) {
            case R.id.buttonSubmit:
                validateAndSubmit();
                break;
            case R.id.bannerFns:
                toggleFnsSection();
                break;
            case R.id.bannerPlace:
                togglePlaceSection();
                break;
            case R.id.bannerService:
                toggleServiceSection();
                break;
            case R.id.bannerOwner:
                toggleOwnerSection();
                break;
            case R.id.bannerKkt:
                toggleKktSection();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before any toggle or collectFormData call, since every later
        // method uses these fields without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kkt_rereg_data);
        setupToolbar();
        ownerSection = findViewById(R.id.layoutOwner);
        // Every section starts collapsed, matching the arrows set to 0 below, so the first banner
        // tap always expands its section.
        ownerSection.setVisibility(View.GONE);
        kktSection = findViewById(R.id.layoutKkt);
        kktSection.setVisibility(View.GONE);
        placeSection = findViewById(R.id.layoutPlace);
        placeSection.setVisibility(View.GONE);
        fnsSection = findViewById(R.id.layoutFns);
        fnsSection.setVisibility(View.GONE);
        serviceSection = findViewById(R.id.layoutService);
        serviceSection.setVisibility(View.GONE);
        ownerArrow = findViewById(R.id.imageArrowOwner);
        kktArrow = findViewById(R.id.imageArrowKkt);
        placeArrow = findViewById(R.id.imageArrowPlace);
        fnsArrow = findViewById(R.id.imageArrowFns);
        serviceArrow = findViewById(R.id.imageArrowService);
        // Puts each arrow in the collapsed position, which keeps arrow and section in step with
        // the toggle methods.
        ViewCompat.animate(ownerArrow).rotation(0f).start();
        ViewCompat.animate(kktArrow).rotation(0f).start();
        ViewCompat.animate(placeArrow).rotation(0f).start();
        ViewCompat.animate(fnsArrow).rotation(0f).start();
        ViewCompat.animate(serviceArrow).rotation(0f).start();
        nameLayout = findViewById(R.id.inputLayoutNameOfCompany);
        innLayout = findViewById(R.id.inputLayoutInn);
        ownerNameLayout = findViewById(R.id.inputLayoutNameOfOwner);
        kktNameLayout = findViewById(R.id.inputLayoutNameOfKkt);
        kktRegNumberLayout = findViewById(R.id.inputLayoutKktRegNumber);
        kktFnsLayout = findViewById(R.id.inputLayoutKktFns);
        cityNameLayout = findViewById(R.id.inputLayoutName);
        addressLayout = findViewById(R.id.inputLayoutAddressLine);
        phoneLayout = findViewById(R.id.inputLayoutPhone);
        siteLayout = findViewById(R.id.inputLayoutSite);
        emailLayout = findViewById(R.id.inputLayoutEmail);
        cityLayout = findViewById(R.id.inputLayoutPostal);
        streetLayout = findViewById(R.id.inputLayoutStreet);
        houseLayout = findViewById(R.id.inputLayoutHouse);
        buildingLayout = findViewById(R.id.inputLayoutBuilding);
        officeLayout = findViewById(R.id.inputLayoutOffice);
        postalLayout = findViewById(R.id.inputLayoutPostalCode);
        districtLayout = findViewById(R.id.inputLayoutDistrict);
        regionLayout = findViewById(R.id.inputLayoutRegion);
        cityCodeLayout = findViewById(R.id.inputLayoutCityCode);
        kktNumberLayout = findViewById(R.id.inputLayoutKktNumber);
        nameEdit = findViewById(R.id.editTextName);
        innEdit = findViewById(R.id.editTextInn);
        addressEdit = findViewById(R.id.editTextAddressLine);
        phoneEdit = findViewById(R.id.editTextPhone);
        emailEdit = findViewById(R.id.editTextEmail);
        siteEdit = findViewById(R.id.editTextSite);
        cityEdit = findViewById(R.id.editTextPostal);
        streetEdit = findViewById(R.id.editTextStreet);
        houseEdit = findViewById(R.id.editTextHouse);
        buildingEdit = findViewById(R.id.editTextBuilding);
        officeEdit = findViewById(R.id.editTextOffice);
        postalEdit = findViewById(R.id.editTextPostalCode);
        districtEdit = findViewById(R.id.editTextDistrict);
        regionEdit = findViewById(R.id.editTextRegion);
        cityCodeEdit = findViewById(R.id.editTextCityCode);
        kktRegEdit = findViewById(R.id.editTextKktRegNumber);
        kktFnsEdit = findViewById(R.id.editTextKktFns);
        ownerInnEdit = findViewById(R.id.editTextOwnerInn);
        ofdEdit = findViewById(R.id.editTextOfd);
        serialNumberEdit = findViewById(R.id.editTextSerialNumber);
        fnsUrlEdit = findViewById(R.id.editTextFnsUrl);
        taxSystemBoxOne = findViewById(R.id.checkBoxTaxSystem1);
        taxSystemBoxTwo = findViewById(R.id.checkBoxTaxSystem2);
        agentBoxOne = findViewById(R.id.checkBoxAgentMode1);
        agentBoxTwo = findViewById(R.id.checkBoxAgentMode2);
        agentBoxThree = findViewById(R.id.checkBoxAgentMode3);
        agentBoxFour = findViewById(R.id.checkBoxAgentMode4);
        agentBoxFive = findViewById(R.id.checkBoxAgentMode5);
        agentBoxSix = findViewById(R.id.checkBoxAgentMode6);
        serviceBoxOne = findViewById(R.id.checkBoxServiceMode1);
        serviceBoxTwo = findViewById(R.id.checkBoxServiceMode2);
        serviceBoxThree = findViewById(R.id.checkBoxServiceMode3);
        serviceBoxFour = findViewById(R.id.checkBoxServiceMode4);
        serviceBoxFive = findViewById(R.id.checkBoxServiceMode5);
        serviceBoxSix = findViewById(R.id.checkBoxServiceMode6);
        serviceBoxSeven = findViewById(R.id.checkBoxServiceMode7);
        printerBoxOne = findViewById(R.id.checkBoxPrinterMode1);
        printerBoxTwo = findViewById(R.id.checkBoxPrinterMode2);
        printerBoxThree = findViewById(R.id.checkBoxPrinterMode3);
        printerBoxFour = findViewById(R.id.checkBoxPrinterMode4);
        printerBoxFive = findViewById(R.id.checkBoxPrinterMode5);
        printerBoxSix = findViewById(R.id.checkBoxPrinterMode6);
        reasonSpinner = findViewById(R.id.spinnerReason);
        taxModeSpinner = findViewById(R.id.spinnerTaxSystem);
        // Saved state takes priority over the launching Intent. After a rotation, the form is
        // rebuilt from what onSaveInstanceState stored rather than from the caller's original
        // data.
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent().getExtras();
        }
        if (extras != null) {
            // Defaults to false when the key is missing, so a caller that sends no flag gets the
            // layoutRereg block hidden.
            correctionMode = extras.getBoolean(KEY_KKT_REG_CORRECTION, false);
            // A missing or null FiscalInfo skips prefilling and leaves the text fields as the
            // layout defines them.
            FiscalInfo kktReregData = (FiscalInfo) extras.getSerializable(KEY_KKT_REG_DATA);
            if (kktReregData != null) {
                FiscalInfo data = kktReregData;
                // Only these eleven text fields are set from the FiscalInfo getters. No check box
                // or spinner is set here.
                nameEdit.setText(data.getOrgName());
                innEdit.setText(data.getRegInn());
                addressEdit.setText(data.getOrgAddress());
                phoneEdit.setText(data.getPhysicalAddress());
                emailEdit.setText(data.getSenderEmail());
                siteEdit.setText(data.getSerialNumber());
                cityEdit.setText(data.getVendingSerial());
                houseEdit.setText(data.getOfdName());
                buildingEdit.setText(data.getOfdHost());
                officeEdit.setText(data.getOfdPort());
                postalEdit.setText(data.getOfdTaxId());
            }
        }
        // Runs after the extras are read, so the correction flag from either source decides
        // visibility on every creation.
        findViewById(R.id.layoutRereg).setVisibility(correctionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes without calling setResult, so the caller receives the activity's
        // default result, RESULT_CANCELED, unless something set another earlier.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores under the same keys onCreate reads, so recreation follows the same prefill path
        // as a fresh launch from an Intent.
        outState.putBoolean(KEY_KKT_REG_CORRECTION, correctionMode);
        // Builds a fresh FiscalInfo from the current inputs. Anything that makes collectFormData
        // throw also stops the state from being saved.
        outState.putSerializable(KEY_KKT_REG_DATA, collectFormData());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reached from toolbar navigation. It sets RESULT_CANCELED explicitly, so the caller receives
     * no data.
     */
    private void onCancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Navigation taps go to onCancel, while the home menu item is handled separately in
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(this::onCancel);
    }

    private void toggleFnsSection() {
        // Any state other than GONE counts as shown, so a section made INVISIBLE elsewhere
        // collapses to GONE on the next tap. The other four toggle methods follow the same
        // pattern.
        if (fnsSection.getVisibility() != View.GONE) {
            fnsSection.setVisibility(View.GONE);
            ViewCompat.animate(fnsArrow).rotation(0f).start();
        } else {
            fnsSection.setVisibility(View.VISIBLE);
            // Rotating to 180 flips the arrow to mark the section as expanded, and collapsing
            // returns it to 0.
            ViewCompat.animate(fnsArrow).rotation(180f).start();
        }
    }

    private void togglePlaceSection() {
        if (placeSection.getVisibility() != View.GONE) {
            placeSection.setVisibility(View.GONE);
            ViewCompat.animate(placeArrow).rotation(0f).start();
        } else {
            placeSection.setVisibility(View.VISIBLE);
            ViewCompat.animate(placeArrow).rotation(180f).start();
        }
    }

    private void toggleServiceSection() {
        if (serviceSection.getVisibility() != View.GONE) {
            serviceSection.setVisibility(View.GONE);
            ViewCompat.animate(serviceArrow).rotation(0f).start();
        } else {
            serviceSection.setVisibility(View.VISIBLE);
            ViewCompat.animate(serviceArrow).rotation(180f).start();
        }
    }

    private void toggleOwnerSection() {
        if (ownerSection.getVisibility() != View.GONE) {
            ownerSection.setVisibility(View.GONE);
            ViewCompat.animate(ownerArrow).rotation(0f).start();
        } else {
            ownerSection.setVisibility(View.VISIBLE);
            ViewCompat.animate(ownerArrow).rotation(180f).start();
        }
    }

    private void toggleKktSection() {
        if (kktSection.getVisibility() != View.GONE) {
            kktSection.setVisibility(View.GONE);
            ViewCompat.animate(kktArrow).rotation(0f).start();
        } else {
            kktSection.setVisibility(View.VISIBLE);
            ViewCompat.animate(kktArrow).rotation(180f).start();
        }
    }

    /**
     * Collects the form once, marks every failed check instead of stopping at the first, and
     * finishes only when all checks pass. On failure the activity stays open with the errors
     * visible.
     */
    private void validateAndSubmit() {
        boolean ok = true;
        // Clears all errors up front. Later checks only ever set errors, so a field fixed since
        // the last attempt would otherwise keep its old message.
        nameLayout.setError(null);
        innLayout.setError(null);
        ownerNameLayout.setError(null);
        kktNameLayout.setError(null);
        kktRegNumberLayout.setError(null);
        kktFnsLayout.setError(null);
        cityNameLayout.setError(null);
        addressLayout.setError(null);
        phoneLayout.setError(null);
        siteLayout.setError(null);
        emailLayout.setError(null);
        cityLayout.setError(null);
        streetLayout.setError(null);
        houseLayout.setError(null);
        buildingLayout.setError(null);
        officeLayout.setError(null);
        postalLayout.setError(null);
        districtLayout.setError(null);
        regionLayout.setError(null);
        cityCodeLayout.setError(null);
        kktNumberLayout.setError(null);

        FiscalInfo data = collectFormData();

        // dataConfirm is the same object as data, not a copy, so both names read the same values.
        FiscalInfo dataConfirm = data;
        // A zero value from getRegTaxSystem fails with a toast rather than a field error, because
        // no single text field is marked for it.
        if (data.getRegTaxSystem() == 0) {
            ok = false;
            LibUtils.showToast(this, R.string.error_none_kkt_selected, 1);
        }
        if (TextUtils.isEmpty(dataConfirm.getRegInn())) {
            innLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
            ok = false;
        }
        if (TextUtils.isEmpty(dataConfirm.getSerialNumber())) {
            kktFnsLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
            ok = false;
        }
        if (TextUtils.isEmpty(dataConfirm.getOrgName())) {
            nameLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
            ok = false;
        }
        if (TextUtils.isEmpty(dataConfirm.getOrgAddress())) {
            ownerNameLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
            ok = false;
        }
        if (TextUtils.isEmpty(dataConfirm.getPhysicalAddress())) {
            kktNameLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
            ok = false;
        }
        if (TextUtils.isEmpty(dataConfirm.getFnsServerAddress())) {
            addressLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
            ok = false;
        }
        // The five checks in this block run only when bit 2 of getFlags is clear. For example,
        // flags 6 has bit 2 set and skips them, while flags 4 runs them and also triggers the
        // bit-4 check below.
        if ((data.getFlags() & 2) != 2) {
            if (TextUtils.isEmpty(dataConfirm.getSenderEmail())) {
                kktRegNumberLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                ok = false;
            }
            if (TextUtils.isEmpty(dataConfirm.getOfdName())) {
                phoneLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                ok = false;
            }
            if (TextUtils.isEmpty(dataConfirm.getOfdHost())) {
                siteLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                ok = false;
            }
            if (TextUtils.isEmpty(dataConfirm.getOfdPort())) {
                emailLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                ok = false;
            }
            if (TextUtils.isEmpty(dataConfirm.getOfdTaxId())) {
                cityLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                ok = false;
            }
        }
        // Required only when bit 4 of getFlags is set. With flags 0 an empty value passes.
        if ((data.getFlags() & 4) == 4 && TextUtils.isEmpty(dataConfirm.getVendingSerial())) {
            cityNameLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
            ok = false;
        }
        // A zero getTaxation value skips all three bit-group checks. A value can match several
        // groups: 0x05 sets bits 4 and 1, so both of the first two groups run.
        if (data.getTaxation() != 0) {
            // Bits 4 or 8 each require the same three values.
            if ((data.getTaxation() & 4) == 4 || (data.getTaxation() & 8) == 8) {
                if (TextUtils.isEmpty(dataConfirm.getCommissionAgentTelNum())) {
                    regionLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
                if (TextUtils.isEmpty(dataConfirm.getPaymentAgentTelNum())) {
                    postalLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
                if (TextUtils.isEmpty(dataConfirm.getContractorTelNum())) {
                    cityCodeLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
            }
            // Bits 1 or 2 require seven values, two of which overlap the previous group. When both
            // groups match, postalLayout and cityCodeLayout simply get the same message set again.
            if ((data.getTaxation() & 1) == 1 || (data.getTaxation() & 2) == 2) {
                if (TextUtils.isEmpty(dataConfirm.getTransferOperatorName())) {
                    streetLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
                if (TextUtils.isEmpty(dataConfirm.getTransferOperatorTaxId())) {
                    houseLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
                if (TextUtils.isEmpty(dataConfirm.getTransferOperatorTelNum())) {
                    buildingLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
                if (TextUtils.isEmpty(dataConfirm.getTransferOperatorAddress())) {
                    officeLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
                if (TextUtils.isEmpty(dataConfirm.getPaymentAgentOperation())) {
                    districtLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
                if (TextUtils.isEmpty(dataConfirm.getPaymentAgentTelNum())) {
                    postalLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
                if (TextUtils.isEmpty(dataConfirm.getContractorTelNum())) {
                    cityCodeLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
            }
            // Any of bits 0x10, 0x20 or 0x40 requires only the value whose empty state is shown on
            // cityCodeLayout.
            if ((data.getTaxation() & 0x10) == 0x10 || (data.getTaxation() & 0x20) == 0x20 || (data.getTaxation() & 0x40) == 0x40) {
                if (TextUtils.isEmpty(dataConfirm.getContractorTelNum())) {
                    cityCodeLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
                    ok = false;
                }
            }
        }
        // Runs regardless of the taxation and flag bits, so an empty value always blocks
        // submission.
        if (TextUtils.isEmpty(dataConfirm.getRegNumber())) {
            kktNumberLayout.setError(LibApp.getResourcesFromApp().getString(R.string.error_edit_empty));
            ok = false;
        }
        // The KKT number must match the owner's INN and the FNS code
        final boolean ownerKktMatch = KktHelper.verifyChecksum(dataConfirm.getRegNumber(), Money.parseAmount(data.getRegInn(), 0L), Money.parseAmount(data.getSerialNumber(), 0L));
        // The checksum runs even when the checked value is empty, so a missing value can show both
        // a field error and this toast. The INN and serial strings go through Money.parseAmount
        // with 0L passed as its second argument.
        if (!ownerKktMatch) {
            ok = false;
            LibUtils.showToast(this, R.string.error_none_ower_kkt_match, 1);
        }
        // ok is only ever set to false after its initial true, so reaching this point means every
        // check above passed.
        if (ok) {
            Intent result = new Intent();
            // The result carries the same FiscalInfo instance that was validated, under the same
            // key callers use to pass data in.
            result.putExtra(KEY_KKT_REG_DATA, data);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    /**
     * Builds a new FiscalInfo on every call, reading each view's current state. It is called both
     * from validateAndSubmit and from onSaveInstanceState.
     */
    private FiscalInfo collectFormData() {
        String name = nameEdit.getText().toString().trim();
        String inn = innEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String site = siteEdit.getText().toString().trim();
        String city = cityEdit.getText().toString().trim();
        String street = streetEdit.getText().toString().trim();
        String house = houseEdit.getText().toString().trim();
        String building = buildingEdit.getText().toString().trim();
        String office = officeEdit.getText().toString().trim();
        String postal = postalEdit.getText().toString().trim();
        String district = districtEdit.getText().toString().trim();
        String region = regionEdit.getText().toString().trim();
        String cityCode = cityCodeEdit.getText().toString().trim();
        String kktRegNumber = kktRegEdit.getText().toString().trim();
        String kktFns = kktFnsEdit.getText().toString().trim();
        String ownerInn = ownerInnEdit.getText().toString().trim();
        String ofd = ofdEdit.getText().toString().trim();
        String serialNumber = serialNumberEdit.getText().toString().trim();
        String fnsURL = fnsUrlEdit.getText().toString().trim();
        // Positions 1 to 4 map to themselves and 0 stays 0, so the stored reason equals the
        // spinner position. Any other position throws IllegalArgumentException, which reaches both
        // submit and state saving.
        int reason = reasonSpinner.getSelectedItemPosition();
        if (reason != 0) {
            switch (reason) {
                case 1:
                    reason = 1;
                    break;
                case 2:
                    reason = 2;
                    break;
                case 3:
                    reason = 3;
                    break;
                case 4:
                    reason = 4;
                    break;
                default:
                    throw new IllegalArgumentException("Не обработата причина перерегистрации: " + reasonSpinner.getSelectedItemPosition());
            }
        } else {
            reason = 0;
        }
        int taxMode = 0;
        // The tax-system spinner position is passed to the constructor unchanged, with no range
        // check here.
        int TaxSystem = taxModeSpinner.getSelectedItemPosition();
        boolean system_1 = taxSystemBoxOne.isChecked();
        boolean system_2 = taxSystemBoxTwo.isChecked();
        // Each group of check boxes is packed into a bit mask
        if (printerBoxOne.isChecked()) {
            taxMode = 1;
        }
        if (printerBoxTwo.isChecked()) {
            taxMode |= 2;
        }
        if (printerBoxThree.isChecked()) {
            taxMode |= 4;
        }
        if (printerBoxFour.isChecked()) {
            taxMode |= 8;
        }
        if (printerBoxFive.isChecked()) {
            taxMode |= 0x10;
        }
        if (printerBoxSix.isChecked()) {
            taxMode |= 0x20;
        }
        // Six agent boxes give a mask from 0 to 63. Checking boxes two and four gives 2 | 8 = 10.
        int agentModeFlags = 0;
        if (agentBoxOne.isChecked()) {
            agentModeFlags = 1;
        }
        if (agentBoxTwo.isChecked()) {
            agentModeFlags |= 2;
        }
        if (agentBoxThree.isChecked()) {
            agentModeFlags |= 4;
        }
        if (agentBoxFour.isChecked()) {
            agentModeFlags |= 8;
        }
        if (agentBoxFive.isChecked()) {
            agentModeFlags |= 0x10;
        }
        if (agentBoxSix.isChecked()) {
            agentModeFlags |= 0x20;
        }
        // Seven service boxes give a mask from 0 to 127. Checking only box seven gives 0x40 = 64.
        int serviceModeFlags = 0;
        if (serviceBoxOne.isChecked()) {
            serviceModeFlags = 1;
        }
        if (serviceBoxTwo.isChecked()) {
            serviceModeFlags |= 2;
        }
        if (serviceBoxThree.isChecked()) {
            serviceModeFlags |= 4;
        }
        if (serviceBoxFour.isChecked()) {
            serviceModeFlags |= 8;
        }
        if (serviceBoxFive.isChecked()) {
            serviceModeFlags |= 0x10;
        }
        if (serviceBoxSix.isChecked()) {
            serviceModeFlags |= 0x20;
        }
        if (serviceBoxSeven.isChecked()) {
            serviceModeFlags |= 0x40;
        }
        // All values go to the FiscalInfo constructor by position. Swapping or inserting an
        // argument silently moves a value into another field, and the getters used in validation
        // then read different inputs.
        FiscalInfo kktRegistrationData = new FiscalInfo(name, inn, address, phone, email, site, city, TaxSystem, system_1, system_2, street, taxMode, agentModeFlags, serviceModeFlags, district, region, cityCode, kktRegNumber, kktFns, ownerInn, ofd, serialNumber, house, building, office, postal, fnsURL, reason);
        return kktRegistrationData;
    }
}
