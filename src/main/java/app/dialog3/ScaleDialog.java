/*
 * Bottom sheet for choosing a weighing scale: each row saves a scale type through ScaleDevice,
 * closes the sheet and reports to the host, passing the dialog's own arguments back as the result
 * bundle. The Sunmi S2 row differs in that saving, closing and reporting happen only after
 * ScaleManager reports a connection. createDialog marks the saved type with a check icon and shows
 * the VAGAR row only when the LONG_TAB argument is set or VAGAR is already the saved type.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.analytics.EventTracker;
import printer2.ScaleDevice;
import scale.ScaleManager;

public class ScaleDialog extends BaseBottomSheetDialog implements View.OnClickListener {


    public static ScaleDialog newInstance(Bundle args){
        ScaleDialog dialog = new ScaleDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // A null view maps to 0, which matches no case, so the click is ignored.
        switch (v!=null?v.getId():0) {
            case R.id.scale_disable:
                // Disable clears both device and type and reports R.id.dialog_result_no, not the code used
                // when a scale is chosen.
                ScaleDevice.saveScaleDevice(null);
                ScaleDevice.saveScaleType(null);
                dismiss();
                notifyDialogResult(R.id.dialog_result_no, getArguments());
                EventTracker.trackEventPairs("papp_click_scale_disable");
                break;
            case R.id.scale_massa_k:
                ScaleDevice.saveScaleType("MASSA_K");
                dismiss();
                notifyDialogResult(R.id.dialog_result_ok, getArguments());
                EventTracker.trackEventPairs("papp_click_scale_massa_k");
                break;
            case R.id.scale_cas:
                ScaleDevice.saveScaleType("CAS");
                dismiss();
                notifyDialogResult(R.id.dialog_result_ok, getArguments());
                EventTracker.trackEventPairs("papp_click_scale_cas");
                break;
            case R.id.scale_sunmi_s2:
                // Nothing is saved and the sheet stays open until onConnected runs; if it never
                // does, the previous choice stays in effect.
                ScaleManager.getInstance(LibApp.getAppContext()).connect(new ScaleManager.ScaleListener() {
                    @Override
                    public void onConnected() {
                        Log.v("SUNMI","connect to scale");
                        ScaleDevice.saveScaleType("SUNMI_S2");

                        SharedPreferences preferences = LibApp.getPreferences();
                        if (preferences != null) {
                            // Besides the scale type, the device name "S2" goes into
                            // pref_device_scale and is tracked, but only when preferences are
                            // available.
                            preferences.edit().putString("pref_device_scale", "S2").apply();
                            EventTracker.trackEventPairs("papp_scale_device", "$name", "Sunmi", "data", "S2");
                        }

                        dismiss();
                        notifyDialogResult(R.id.dialog_result_ok, getArguments());
                        EventTracker.trackEventPairs("papp_click_scale_sunmi_s2");
                    }

                    @Override
                    public void onDisconnected() {
                        // A disconnect only logs; it does not undo the saved type.
                        Log.v("SUNMI","disconnect from scale");
                    }
                });
                break;
            case R.id.scale_vagar:
                ScaleDevice.saveScaleType("VAGAR");
                dismiss();
                notifyDialogResult(R.id.dialog_result_ok, getArguments());
                EventTracker.trackEventPairs("papp_click_scale_vagar");
                break;
        }
    }

    @Override
    protected Dialog createDialog() {
        Context ctx = getContext();
        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }
        // Arguments must be non-null here; LONG_TAB defaults to false when absent.
        boolean longTab = getArguments().getBoolean("LONG_TAB", false);
        View rootView = View.inflate(ctx, R.layout.scale_list_layout, null);

        // The disable row gets no check icon, whatever type is saved.
        rootView.findViewById(R.id.scale_disable).setOnClickListener(this);

        TextView scale_massa_k = rootView.findViewById(R.id.scale_massa_k);
        // getSavedDeviceType must not return null, since each check calls equals on its result.
        if (ScaleDevice.getSavedDeviceType().equals("MASSA_K")) {
            scale_massa_k.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
        }
        scale_massa_k.setOnClickListener(this);

        TextView scale_cas = rootView.findViewById(R.id.scale_cas);
        if (ScaleDevice.getSavedDeviceType().equals("CAS")) {
            scale_cas.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
        }
        scale_cas.setOnClickListener(this);

        TextView scale_sunmi_s2 = rootView.findViewById(R.id.scale_sunmi_s2);
        if (ScaleDevice.getSavedDeviceType().equals("SUNMI_S2")) {
            scale_sunmi_s2.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
        }
        scale_sunmi_s2.setOnClickListener(this);

        TextView scale_vagar = rootView.findViewById(R.id.scale_vagar);
        // VAGAR is hidden unless LONG_TAB is true, but stays visible and clickable when already
        // saved; e.g. LONG_TAB false with VAGAR saved shows the row with its check icon.
        if (longTab || ScaleDevice.getSavedDeviceType().equals("VAGAR")) {
            scale_vagar.setOnClickListener(this);
            if (ScaleDevice.getSavedDeviceType().equals("VAGAR")) {
                scale_vagar.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            }
        } else {
            scale_vagar.setVisibility(View.GONE);
        }
        // This dialog sets no hideable flag or peek height itself and uses the
        // CustomBottomSheetDialog style, leaving the sheet behavior to applyBottomSheetStyle.
        BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.CustomBottomSheetDialog);
        dialog.setContentView(rootView);
        return dialog;
    }
}
