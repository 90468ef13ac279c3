/*
 * Edits OFD connection settings (name, host, port, INN, DNS, and ISM host and port) and hands them
 * back to the caller as Intent extras. onCreate reads the values, the FFD version and three
 * visibility flags from saved state if present, otherwise from the launching Intent, then hides
 * groups to match. onSaveInstanceState writes the same keys, so a recreated activity returns with
 * the same fields and visibility. Save returns RESULT_OK with trimmed strings, the toolbar
 * navigation sets RESULT_CANCELED, and the home item finishes with no result set.
 */
package com.mellelor.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

public class ActKktOfd extends BaseDialogActivity implements View.OnClickListener {

    /**
     * Версия ФФД
     */
    private int ffdVersion = 0;

    /**
     * All values stay as text; the port is not parsed into a number here.
     */
    private EditText nameInput;
    private EditText hostInput;
    private EditText portInput;
    private EditText innInput;
    private EditText dnsInput;
    private EditText ismHostInput;
    private EditText ismPortInput;

    /**
     * The flags default to true, so a caller that omits a flag keeps that group shown.
     */
    private boolean nameVisible = true;
    private boolean innVisible = true;
    private boolean dnsVisible = true;

    /**
     * Reached from the toolbar navigation button.
     */
    private void cancelEdit(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Each value is trimmed, so a port typed as " 7777 " comes back as "7777". The result keys are
     * the same as the input keys, so the caller can pass returned values back in unchanged on the
     * next launch.
     */
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_NAME", nameInput.getText().toString().trim());
        result.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_HOST", hostInput.getText().toString().trim());
        result.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_PORT", portInput.getText().toString().trim());
        result.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_INN", innInput.getText().toString().trim());
        result.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_DNS", dnsInput.getText().toString().trim());
        result.putExtra("com.mellelor.pos.ActKktOfd.KEY_ISM_HOST", ismHostInput.getText().toString().trim());
        result.putExtra("com.mellelor.pos.ActKktOfd.KEY_ISM_PORT", ismPortInput.getText().toString().trim());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void setupToolbar() {
        final ActKktOfd activity = this;
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.cancelEdit(view);
            }
        });
    }

    /**
     * Only the save button is handled; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view != null ? view.getId() : 0;

        switch (id) {

            case R.id.save: {
                returnResult();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kkt_ofd);

        setupToolbar();

        nameInput = (EditText)findViewById(R.id.kkt_ofd_name_input);
        hostInput = (EditText)findViewById(R.id.kkt_ofd_host_input);
        portInput = (EditText)findViewById(R.id.kkt_ofd_port_input);
        innInput = (EditText)findViewById(R.id.kkt_ofd_inn_input);
        dnsInput = (EditText)findViewById(R.id.kkt_ofd_dns_input);
        ismHostInput = (EditText)findViewById(R.id.kkt_ofd_ism_host_input);
        ismPortInput = (EditText)findViewById(R.id.kkt_ofd_ism_port_input);
        // Saved state takes priority over the Intent so that edits survive recreation; the Intent
        // supplies only the first values.
        Bundle data = savedInstanceState;

        if (data == null) {
            data = getIntent().getExtras();
        }

        if (data != null) {
            // A missing version defaults to 0, which keeps the ISM group hidden.
            ffdVersion = data.getInt("com.mellelor.pos.ActKktOfd.FFD_VERSION", 0);
            nameInput.setText(data.getString("com.mellelor.pos.ActKktOfd.KEY_OFD_NAME", ""));
            hostInput.setText(data.getString("com.mellelor.pos.ActKktOfd.KEY_OFD_HOST", ""));
            portInput.setText(data.getString("com.mellelor.pos.ActKktOfd.KEY_OFD_PORT", ""));
            innInput.setText(data.getString("com.mellelor.pos.ActKktOfd.KEY_OFD_INN", ""));
            dnsInput.setText(data.getString("com.mellelor.pos.ActKktOfd.KEY_OFD_DNS", ""));
            ismHostInput.setText(data.getString("com.mellelor.pos.ActKktOfd.KEY_ISM_HOST", ""));
            ismPortInput.setText(data.getString("com.mellelor.pos.ActKktOfd.KEY_ISM_PORT", ""));
            nameVisible = data.getBoolean("com.mellelor.pos.ActKktOfd.KEY_OFD_NAME_VISIBLE", nameVisible);
            innVisible = data.getBoolean("com.mellelor.pos.ActKktOfd.KEY_OFD_INN_VISIBLE", innVisible);
            dnsVisible = data.getBoolean("com.mellelor.pos.ActKktOfd.KEY_OFD_DNS_VISIBLE", dnsVisible);
        }
        // ISM fields are shown only for FFD 1.2 and later
        View group = findViewById(R.id.kkt_ofd_group);
        group.setVisibility(ffdVersion >= 120 ? View.VISIBLE : View.GONE);
        group = findViewById(R.id.kkt_ofd_name_group);
        group.setVisibility(nameVisible ? View.VISIBLE : View.GONE);
        group = findViewById(R.id.kkt_ofd_inn_group);
        group.setVisibility(innVisible ? View.VISIBLE : View.GONE);
        group = findViewById(R.id.kkt_ofd_dns_group);
        group.setVisibility(dnsVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Finishes without setting a result, unlike the toolbar navigation, which sets
        // RESULT_CANCELED itself.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Trimmed text is stored, so leading and trailing spaces are also lost across recreation.
        outState.putInt("com.mellelor.pos.ActKktOfd.FFD_VERSION", ffdVersion);
        outState.putString("com.mellelor.pos.ActKktOfd.KEY_OFD_NAME", nameInput.getText().toString().trim());
        outState.putString("com.mellelor.pos.ActKktOfd.KEY_OFD_HOST", hostInput.getText().toString().trim());
        outState.putString("com.mellelor.pos.ActKktOfd.KEY_OFD_PORT", portInput.getText().toString().trim());
        outState.putString("com.mellelor.pos.ActKktOfd.KEY_OFD_INN", innInput.getText().toString().trim());
        outState.putString("com.mellelor.pos.ActKktOfd.KEY_OFD_DNS", dnsInput.getText().toString().trim());
        outState.putString("com.mellelor.pos.ActKktOfd.KEY_ISM_HOST", ismHostInput.getText().toString().trim());
        outState.putString("com.mellelor.pos.ActKktOfd.KEY_ISM_PORT", ismPortInput.getText().toString().trim());
        outState.putBoolean("com.mellelor.pos.ActKktOfd.KEY_OFD_NAME_VISIBLE", nameVisible);
        outState.putBoolean("com.mellelor.pos.ActKktOfd.KEY_OFD_INN_VISIBLE", innVisible);
        outState.putBoolean("com.mellelor.pos.ActKktOfd.KEY_OFD_DNS_VISIBLE", dnsVisible);
        super.onSaveInstanceState(outState);
    }
}
