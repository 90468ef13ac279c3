/*
 * Bottom sheet listing every ScanningType by name, with the saved choice in bold. Clicking a row
 * stores that type's ordinal under pref_scanning_type and closes the sheet; no result is sent to
 * the listener, so the choice is read back from preferences. The adapter has no backing list:
 * getCount and getItem read ScanningType.values() directly.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ScanningTypeDialog extends BaseBottomSheetDialog {

    private ListView listView;

    public final class ScanningTypeAdapter extends ArrayAdapter<ScanningType> {
        public ScanningTypeAdapter(Context context) {
            super(context, R.layout.list_item);
        }
        /**
         * A null type does nothing, so such a row neither saves nor closes; apply writes the
         * preference asynchronously.
         */
        private static final void applyScanningType(ScanningType scanningType, ScanningTypeDialog dialog, View it) {
            if (scanningType != null) {
                SharedPreferences preferences = LibApp.getPreferences();
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor != null) {
                        SharedPreferences.Editor editor2 = editor.putInt("pref_scanning_type", scanningType.ordinal());
                        if (editor2 != null) {
                            editor2.apply();
                        }
                    }
                }
                dialog.dismiss();
            }
        }

        @Override
        public ScanningType getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            return (ScanningType) kotlin.collections.ArraysKt.getOrNull(ScanningType.values(), position);
        }

        @Override
        public int getCount() {
            return ScanningType.values().length;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.list_item, parent, false);
            }
            ScanningType[] values = ScanningType.values();
            SharedPreferences preferences = LibApp.getPreferences();
            // The saved ordinal indexes values() directly, so it must be a valid ordinal; with no
            // saved value or no preferences, Huawei's ordinal 1 is used.
            ScanningType scanningType = values[preferences != null ? preferences.getInt("pref_scanning_type", DefaultScanningTypeHolder.getDefaultScanningType().ordinal()) : DefaultScanningTypeHolder.getDefaultScanningType().ordinal()];
            ScanningType item = this.getItem(position);
            if (item != null) {
                TextView textView = view.findViewById(R.id.title);
                if (textView != null) {
                    textView.setText(item.name());
                }
                if (item == scanningType) {
                    if (textView != null) {
                        // Style 1 is bold and 0 normal; both branches run because rows are
                        // recycled.
                        textView.setTypeface(null, 1);
                    }
                } else if (textView != null) {
                    textView.setTypeface(null, 0);
                }
            }
            ScanningTypeDialog dialog = ScanningTypeDialog.this;
            // The listener is set again on every bind so a recycled row applies its current item.
            view.setOnClickListener((v -> ScanningTypeDialog.ScanningTypeAdapter.applyScanningType(item, dialog, v)));
            return view;
        }
    }

    @Override
    protected Dialog createDialog() {
        // requireContext throws if the fragment is not attached.
        Context requireContext = requireContext();
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext);
        Context innerContext = requireContext();
        ListView listView = new ListView(innerContext);
        Context requiredContext = requireContext();
        listView.setAdapter(new ScanningTypeAdapter(requiredContext));
        // The list itself carries the rounded background, as there is no wrapping layout.
        listView.setBackgroundResource(R.drawable.bottom_sheet_background);
        listView.setDivider(null);
        this.listView = listView;
        dialog.setContentView(listView);
        return dialog;

    }
}
