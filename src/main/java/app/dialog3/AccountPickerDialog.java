/*
 * Shows a bottom sheet for choosing one cashless account or a clear entry, and reports the choice
 * to the host through notifyDialogResult before it closes. createDialog reads a terminal id from
 * the arguments and builds entries from the session's accounts, filtered against the current
 * register. AccountAdapter binds those entries to a ListView and puts an icon on the row whose
 * account matches the terminal id. Each entry is an "id:name" string, and a tap sends that whole
 * string back under arg_cashless_account.
 */
package app.dialog3;

import com.mellelor.pos.R;

import app.model.Account;
import app.model.Receipt2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import printer2.AppSession;
import printer2.PaymentAccounts;

public class AccountPickerDialog extends BaseBottomSheetDialog {

    /**
     * Read from arg_cashless_terminal. It stays null when no arguments were given, and then
     * equalsIgnoreCase(null) is false for every row, so no row gets the icon.
     */
    private String terminalId;

    /**
     * Sends the raw "id:name" string of the tapped row, for example "12:Main", so the receiver has
     * to split it. The first row sends a string with nothing before its colon. The result is
     * posted before dismiss runs.
     */
    private void onItemClick(AdapterView parent, View view, int position, long idItem) {
        Bundle args = new Bundle();
        String selected = (String) parent.getItemAtPosition(position);
        args.putString("arg_cashless_account", selected);
        notifyDialogResult(R.id.id_dialog_cashless, args);
        dismiss();
    }

    /**
     * Arguments are optional; with null, the dialog has no terminal id.
     */
    public static AccountPickerDialog newInstance(Bundle args) {
        AccountPickerDialog dlg = new AccountPickerDialog();
        if (args != null) dlg.setArguments(args);
        return dlg;
    }

    private static class AccountAdapter extends ArrayAdapter<String> {
        private final String selectedAccount;
        private LayoutInflater inflater;

        AccountAdapter(Context ctx, String[] items, String selectedAccount) {
            super(ctx, R.layout.spinner_item, items);
            this.selectedAccount = selectedAccount;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each item must have text after its first colon: for "7:Cash", index 0 is "7" and
            // index 1 is "Cash". A name that itself contains a colon shows only its first part.
            String accNumber = getItem(position).split(":")[1];
            String accId = getItem(position).split(":")[0];
            String payUrl = PaymentAccounts.getDisplayName(accId);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView tv = (TextView) convertView;
            // A non-empty display name is appended after " - ", giving for example "Cash - shop".
            // Otherwise only the name part is shown.
            tv.setText(accNumber + (payUrl.isEmpty() ? "" : " - "+payUrl));
            String accountName = PaymentAccounts.getAccount(accId);
            // The right-hand icon goes on the row whose account equals the terminal id, ignoring
            // case. Every other row clears the icon, because convertView may be a recycled row
            // that still has it.
            if (accountName.equalsIgnoreCase(selectedAccount))
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            else
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return convertView;
        }
    }

    /**
     * An account is kept only if the current register's account map contains its id, it uses a
     * terminal, and it has no payment providers. If the session has no accounts, the result is an
     * empty array without even the clear entry. Otherwise the clear entry comes first, so two kept
     * accounts give three items, for example [clear entry, "3:A", "8:B"].
     */
    public String[] buildAccountItems() {
        List<Account> listAcconts = AppSession.getAccounts();
        List<String> list = new ArrayList<>();
        Log.d("TEST", "listAcconts >> " + listAcconts);
        if (listAcconts != null)
            Log.d("TEST", "listAcconts.size() >> " + listAcconts.size());
        if (listAcconts == null || listAcconts.isEmpty()) return new String[0];
        List<Account> usedAccounts = new ArrayList<>();

        Receipt2 register = AppSession.getRegister(LibUtils.getRegisterId());
        if (register != null) {
            HashMap<Long, String> registerAccounts = register.getAccounts();
            if (registerAccounts != null && !registerAccounts.isEmpty()) {
                for (Account account : listAcconts) {
                    if (registerAccounts.containsKey(account.getId()) && account.isUseTerminal() && !account.hasPaymentProviders()) {
                        usedAccounts.add(account);
                    }
                }
            }
        }
        // One extra slot holds the clear entry. With no register, or a register whose map is
        // empty, that entry is the only item.
        String[] items = new String[usedAccounts.size() +1];
        items[0] = ":Очистить";
        int i=1;
        for (Account account : usedAccounts){
            items[i] = account.getId()+":"+account.getName();
            i++;
        }
        return items;
    }
    @Override
    protected Dialog createDialog() {
        Context ctx = getContext();
        if (ctx == null)
            throw new NullPointerException("ctx == null");

        Bundle args = getArguments();
        if (args != null) {
            // The value is cast to String, so this argument must be a String or be absent.
            terminalId = (String) args.getSerializable("arg_cashless_terminal");
        }

        Log.v("TAG", "account >> " + PaymentAccounts.getAccountMap());

        View v = View.inflate(ctx, R.layout.pick_payment_from_dialog, null);

        ListView lvTypes = v.findViewById(R.id.lvTypes);

        String[] types = buildAccountItems();
        // getActivity() supplies the adapter's Context, and the terminal id decides which row
        // shows the icon.
        AccountAdapter adapter = new AccountAdapter(getActivity(), types, terminalId);
        lvTypes.setAdapter(adapter);
        lvTypes.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(ctx);
        dialog.setContentView(v);
        // The inflated view was created with no parent, and it gets one only inside
        // setContentView, so this lookup must come after that call.
        BottomSheetBehavior<View> bottomSheetBehavior =
                BottomSheetBehavior.from((View) v.getParent());
        bottomSheetBehavior.setHideable(true);
        return dialog;
    }
}
