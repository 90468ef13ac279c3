/*
 * Edits up to five pairs of VAT rate and VAT group id. It loads them from the saved groups or,
 * when none are saved, prefills the rates from the cached list, and saves them when the screen is
 * left through the toolbar or the home button. Rows are matched by index across the two field
 * arrays built in onCreate, so loadVats must run after both are filled.
 */
package com.mellelor.pos;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import com.mellelor.pos.lib.LibUtils;

import printer2.LibCache;
import printer2.Money;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActKktVats extends BaseDialogActivity {

    private TextInputEditText[] eVAT;
    private TextInputEditText[] eVATId;

    /**
     * Both exits, this toolbar one and home in onOptionsItemSelected, save and return RESULT_OK;
     * neither exit discards the edits.
     */
    private void saveAndClose(View v) {
        setResult(RESULT_OK);
        saveVats();
        finish();
    }

    /* ===================== VATS ===================== */
    private void saveVats() {
        // LinkedHashMap keeps row order; a rate entered twice keeps its first position but takes
        // the later id, so rows 20/1 and 20/3 save {20.0=3}.
        final Map<Double, Integer> vatMap = new LinkedHashMap<>();

        for (int i = 0; i < eVAT.length && i < eVATId.length; i++) {
            double vat = -1.0d;
            int vatId = -1;

            if (eVAT[i].getText() != null) {
                vat = Money.parseDouble(eVAT[i].getText().toString().trim(), -1.0d);
            }

            if (eVATId[i].getText() != null) {
                vatId = Money.parseInt(eVATId[i].getText().toString().trim(), -1);
            }

            // -1 marks an empty or unusable field, since it is both the starting value and the
            // parse default; a row is saved only when both fields are set, so a typed -1 also
            // drops the row.
            if (vat != -1.0d && vatId != -1) {
                vatMap.put(vat, vatId);
            }

        }

        LibUtils.saveVatGroups(vatMap);
    }

    /* ===================== UI ===================== */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::saveAndClose);
    }

    private void loadVats() {

        final Map<Double, Integer> vatMap = LibUtils.loadVatGroups(new LinkedHashMap<>());
        // With no saved groups only the rates are filled and the id fields stay empty, so saving
        // without entering ids stores no rows.
        if (vatMap.isEmpty()) {
            final List<Double> vats = LibCache.getVats();

            for (int i = 0; i < vats.size() && i < eVAT.length; i++) {
                eVAT[i].setText(String.valueOf(vats.get(i)));
            }
        } else {
            int i = 0;
            for (Map.Entry<Double, Integer> entry : vatMap.entrySet()) {
                // Entries past the fifth are counted but not shown, and since saveVats rebuilds
                // the map from the fields alone, they are not written back.
                if (i < eVAT.length && i < eVATId.length) {
                    eVAT[i].setText(String.valueOf(entry.getKey()));
                    eVATId[i].setText(String.valueOf(entry.getValue()));
                }
                i++;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vats);

        setupToolbar();

        eVAT = new TextInputEditText[5];
        eVAT[0] = findViewById(R.id.eVAT0);
        eVAT[1] = findViewById(R.id.eVAT1);
        eVAT[2] = findViewById(R.id.eVAT2);
        eVAT[3] = findViewById(R.id.eVAT3);
        eVAT[4] = findViewById(R.id.eVAT4);

        eVATId = new TextInputEditText[5];
        eVATId[0] = findViewById(R.id.eVATId0);
        eVATId[1] = findViewById(R.id.eVATId1);
        eVATId[2] = findViewById(R.id.eVATId2);
        eVATId[3] = findViewById(R.id.eVATId3);
        eVATId[4] = findViewById(R.id.eVATId4);

        loadVats();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            saveVats();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
