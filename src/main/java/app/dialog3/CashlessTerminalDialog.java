/*
 * Bottom sheet that lists enabled payment terminals and reports the chosen terminal's key to the
 * host with R.id.dialog_result_ok before closing. Each entry from
 * PaymentAccounts.getEnabledTerminals is a colon-separated string: field 0 is the key, shown by
 * name through PaymentAccounts.getPayTypeName, and field 3 equal to "1" marks that terminal with a
 * check icon.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import printer2.PaymentAccounts;
import printer2.TerminalStorage;

public class CashlessTerminalDialog extends BaseBottomSheetDialog {


    @SuppressWarnings("all")
    private void onTerminalSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only field 0 is returned; e.g. an entry "k:a:b:1" sends "k" under arg_cashless_terminal.
        String[] valueArr = ((String) (parent.getItemAtPosition(position))).split(":");
        String key = valueArr[0];

        Bundle args = new Bundle();
        args.putString("arg_cashless_terminal", key);
        notifyDialogResult(R.id.dialog_result_ok, args);

        dismiss();
    }

    public static CashlessTerminalDialog newInstance(Bundle arguments) {
        CashlessTerminalDialog dialog = new CashlessTerminalDialog();
        if (arguments != null) {
            dialog.setArguments(arguments);
        }
        return dialog;
    }

    @SuppressWarnings("all")
    @Override
    protected Dialog createDialog() {
        Context ctx = getContext();
        if (ctx == null) {
            // An unattached fragment has no context, so creation stops here before any view is
            // inflated.
            throw new NullPointerException("ctx == null");
        }
        View rootView = View.inflate(ctx, R.layout.listview, null);

        ListView listView = rootView.findViewById(R.id.listview);
        listView.setAdapter(new CashlessTerminalAdapter(getActivity(), PaymentAccounts.getEnabledTerminals()));
        listView.setOnItemClickListener((parent, view, position, id) -> onTerminalSelected(parent, view, position, id));

        BottomSheetDialog dialog = new BottomSheetDialog(ctx);
        dialog.setContentView(rootView);
        // After setContentView the content's parent is the sheet container, whose
        // BottomSheetBehavior is made hideable so the sheet can be swiped away.
        BottomSheetBehavior.from((View) rootView.getParent()).setHideable(true);

        TerminalStorage.loadTerminals();

        return dialog;
    }

    private static class CashlessTerminalAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        /**
         * Each entry must hold at least four colon-separated fields because getView reads index 3;
         * String.split drops trailing empty fields, so an entry ending in ":" counts fewer.
         */
        CashlessTerminalAdapter(Context context, String[] items) {
            super(context, R.layout.list_item, items);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @SuppressWarnings("all")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String terminal = PaymentAccounts.getPayTypeName(getItem(position).split(":")[0]);
            String isDefault = getItem(position).split(":")[3];
            View view = convertView;
            // Rows are recycled, so the icon is set in both branches to clear a mark left by
            // another entry.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item, parent, false);
            }
            TextView textView = (TextView) view;
            textView.setText(terminal);
            if (isDefault.equalsIgnoreCase("1")) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return view;
        }
    }
}
