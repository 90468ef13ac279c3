/*
 * Handles the register's taxation reply for the mode picker opened from ActKktSettingsMsPos. It
 * dismisses the progress dialog, stores the supported modes as a code set, and lists them in an
 * alert. Picking one saves it as the current mode and refreshes the activity's label. An error
 * dismisses the progress dialog and shows the service message. All UI work is posted with
 * runOnUiThread on the held activity.
 */
package com.mellelor.pos;

import kotlin.Unit;

import app.dialog.DialogItem;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.ProgressDialog;
import app.fiscal.FiscalService;
import app.fiscal.UnitCodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TaxOptionCallback implements FiscalService.TaxationCallback {


    final ProgressDialog dialog;
    final ActKktSettingsMsPos activity;

    TaxOptionCallback(ActKktSettingsMsPos activity, ProgressDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onError(int result, String message, int statusMsPos, String statusText) {
        activity.runOnUiThread(() -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
            alertDialogBuilder.setTitleRes(R.string.err_title);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButtonRes(R.string.btn_ok);
            alertDialogBuilder.show2();
        });
    }

    @Override
    public void onTaxation(int taxOptions) {
        activity.runOnUiThread(() -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // taxValues and taxNames are filled in step so index i pairs a flag with its label;
            // taxOptions 0x06 lists 2 and 4 with the kkt_mode_tax_10 and kkt_mode_tax_20 labels.
            List<Integer> taxValues = new ArrayList<>();
            List<String> taxNames = new ArrayList<>();

            if ((taxOptions & 0x01) == 0x01) {
                taxValues.add(1);
                taxNames.add(activity.getString(R.string.kkt_mode_tax_0));
            }

            if ((taxOptions & 0x02) == 0x02) {
                taxValues.add(2);
                taxNames.add(activity.getString(R.string.kkt_mode_tax_10));
            }

            if ((taxOptions & 0x04) == 0x04) {
                taxValues.add(4);
                taxNames.add(activity.getString(R.string.kkt_mode_tax_20));
            }

            if ((taxOptions & 0x08) == 0x08) {
                taxValues.add(8);
                taxNames.add(activity.getString(R.string.kkt_mode_tax_10_110));
            }

            if ((taxOptions & 0x10) == 0x10) {
                taxValues.add(16);
                taxNames.add(activity.getString(R.string.kkt_mode_tax_20_120));
            }

            if ((taxOptions & 0x20) == 0x20) {
                taxValues.add(32);
                taxNames.add(activity.getString(R.string.kkt_mode_tax_20_105));
            }

            Set<String> taxSet = new HashSet<>();
            for (Integer tax : taxValues) {
                taxSet.add(UnitCodes.flagToCode(tax));
            }

            // The stored set is replaced before the list appears, even if the user closes it
            // without choosing; unlike loadKktMode, the saved current mode is not checked against
            // it here.
            FiscalService.saveTaxSet(taxSet);

            AlertDialogBuilder alert = new AlertDialogBuilder(activity);

            List<DialogItem> items = new ArrayList<>();
            for (int i = 0; i < taxValues.size(); i++) {
                DialogItem.TextItem textItem = new DialogItem.TextItem(taxValues.get(i), taxNames.get(i),
                        o -> applyTaxMode((Integer) o), true);

                items.add(textItem);
            }
            alert.setItems(items);

            alert.show2();
        });
    }

    /**
     * Returns Unit.INSTANCE because the item's click handler must return Kotlin Unit.
     */
    private Unit applyTaxMode( Integer mode) {
        FiscalService.saveTax(mode);
        activity.updateModeLabel();
        return Unit.INSTANCE;
    }
}
