/*
 * Lets the user pick or type a connection URI for a fiscal device from a dropdown of preset
 * strings, and returns it to the caller. The text comes from saved state, else from the launching
 * intent's extras, and falls back to the first preset when the found value is empty. Save parses
 * the text with java.net.URI and returns it under KEY_CONNECTION_URI. Check connection passes the
 * text to FiscalUtils.checkConnection and only reports the outcome in a dialog.
 */
package com.mellelor.pos;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.fiscal.shtrih.FiscalUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;

import com.mellelor.pos.lib.LibApp;
import com.google.android.material.textfield.TextInputLayout;

import java.net.URI;
import java.net.URISyntaxException;

public class ActKktConnectionShtrihM extends BaseDialogActivity implements View.OnClickListener {

	private TextInputLayout uriLayout;
	private AutoCompleteTextView uriDropdown;
	/**
	 * Loaded from a string-array resource in onCreate. setUriText reads element 0, so the array
	 * must have at least one entry.
	 */
	private String[] presets;

	/**
	 * Serves as the result extra name, the saved-state key and the intent-extra key.
	 */
	public static final String KEY_CONNECTION_URI = "ActKktConnectionShtrihM.KEY_CONNECTION_URI";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_kkt_connection_shtrihm);

		setupToolbar();

		presets = getResources().getStringArray(R.array.shtrihm_connection_presets);

		uriLayout = (TextInputLayout) findViewById(R.id.uriLayout);

		uriDropdown = (AutoCompleteTextView) findViewById(R.id.uriDropdown);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, presets);
		uriDropdown.setAdapter(adapter);
		// Tapping the field opens the whole preset list instead of waiting for typed text to
		// match.
		uriDropdown.setOnClickListener(this);

		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnCheckConnection).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		// Saved state takes priority over intent extras, so after recreation the edited text is
		// kept rather than the caller's original value. If there is neither, setUriText is not
		// called and the field stays empty.
		Bundle restoredData = savedInstanceState;
		if (restoredData == null) {
			restoredData = getIntent().getExtras();
		}

		if (restoredData != null) {
			setUriText(restoredData.getString(KEY_CONNECTION_URI, ""));
		}
	}

	private void setupToolbar() {

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAndFinish(v);
			}
		});
	}

	private void cancelAndFinish(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the trimmed text, which onCreate reads back through setUriText.
		outState.putString(KEY_CONNECTION_URI, getUriText());
		super.onSaveInstanceState(outState);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// falls back to the first preset when no URI is given
	private void setUriText(String presetText) {

		if (TextUtils.isEmpty(presetText)) {
			uriDropdown.setText(presets[0]);
		} else {
			uriDropdown.setText(presetText);
		}
	}

	@Override
	public void onClick(View v) {

		// A null view maps to id 0 and falls through to the default branch.
		switch (v != null ? v.getId() : 0) {
			case R.id.btnSave:
				submitUri();
				break;
			case R.id.btnCheckConnection:
				testConnection(getUriText());
				break;
			case R.id.btnCancel:
				confirmAndFinish();
				break;
			case R.id.uriDropdown:
				uriDropdown.showDropDown();
				break;
			default:
				break;
		}
	}

	/**
	 * Only text that java.net.URI cannot parse is rejected, and it is shown with the
	 * required-field message. The returned extra is the string form of the parsed URI.
	 */
	private void submitUri() {

		uriLayout.setError(null);
		try {
			URI uri = new URI(getUriText());

			Intent data = new Intent();
			data.putExtra(ActKktConnectionShtrihM.KEY_CONNECTION_URI, uri.toString());
			setResult(RESULT_OK, data);
			finish();

		} catch (URISyntaxException e) {
			e.printStackTrace();
			uriLayout.setError(getString(R.string.error_field_required));
		}
	}

	/**
	 * Reports RESULT_OK without extras, unlike the toolbar back button, which reports
	 * RESULT_CANCELED.
	 */
	private void confirmAndFinish() {

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Returns the dropdown text with surrounding spaces removed. Preset values pass through
	 * otherwise unchanged.
	 */
	private String getUriText() {
		Editable texValue = uriDropdown.getText();
		return texValue.toString().trim();
	}

	private void testConnection(String uri) {

		final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.text_operate_working));
		// Success shows the saved message but neither stores nor returns the URI; only Save does
		// that. On error, the dialog shows the message, or a generic text when it is empty, and
		// the numeric error code is not displayed.
		FiscalUtils.checkConnection(uri, new FiscalUtils.Callback() {
			@Override public void onSuccess() {

				try {
					progress.dismiss();

					AlertDialogBuilder alert = new AlertDialogBuilder(ActKktConnectionShtrihM.this);
					alert.setMessage(LibApp.getResourcesFromApp().getString(R.string.msg_data_saved));
					alert.setPositiveButtonRes(R.string.button_ok);
					alert.show2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override public void onError(int errorCode, String errorMsg) {

				try {
					progress.dismiss();

					AlertDialogBuilder alert = new AlertDialogBuilder(ActKktConnectionShtrihM.this);
					alert.setTitleRes(R.string.pref_dialog_title_error);
					alert.setMessage(TextUtils.isEmpty(errorMsg) ? LibApp.getResourcesFromApp().getString(R.string.msg_operation_error) : errorMsg);
					alert.setPositiveButtonRes(R.string.button_ok);
					alert.show2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
