/*
 * Shows a bottom sheet in which several cashless accounts can be toggled on and off, and saves the
 * selection when the fragment is destroyed. createDialog loads the stored ids through
 * loadQrAccountNames into a static set and builds register-filtered "id:name" entries with no
 * clear entry. MultiAccountAdapter binds those entries. A tap reads the row's tagged id, flips it
 * in the set and pushes the set to the adapter so the icons redraw. onDestroy stores the set and
 * notifies the host with an empty Bundle.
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
import com.mellelor.pos.lib.WebKassaApi;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import printer2.AppSession;
import printer2.PaymentAccounts;

public class AccountSelectDialog extends BaseBottomSheetDialog {

    /**
     * Static, so every instance shares this set and it outlives a single dialog. createDialog
     * replaces it with the stored set, and toggleAccount changes it in place.
     */
    private static Set<String> selectedAccounts = new HashSet<>();
    /**
     * Assigned in createDialog. toggleAccount dereferences it, so taps only work after the dialog
     * has been created.
     */
    MultiAccountAdapter adapter;

    private void onItemClick(AdapterView parent, View view, int position, long idItem) {
        // The id comes from the row view's tag, set in getView, not from the position.
        toggleAccount((String) view.getTag());
    }

    public static AccountSelectDialog newInstance(Bundle args) {
        AccountSelectDialog dlg = new AccountSelectDialog();
        if (args != null) dlg.setArguments(args);
        return dlg;
    }

    private static class MultiAccountAdapter extends ArrayAdapter<String> {
        /**
         * Also static, so all adapters share one selection copy. The constructor replaces it with
         * a copy of the given set, and updateSelection overwrites its contents.
         */
        private static Set<String> selected;
        private LayoutInflater inflater;

        MultiAccountAdapter(Context ctx, String[] items, Set<String> selectedAccounts) {
            super(ctx, R.layout.spinner_item, items);
            selected = new HashSet<>(selectedAccounts);
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The argument must not be this same set, because clear would empty it before addAll runs.
         * notifyDataSetChanged makes the visible rows rebind and refresh their icons.
         */
        public void updateSelection(Set<String> newSelected) {
            selected.clear();
            selected.addAll(newSelected);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each item needs text after its first colon; for "7:Cash", the id is "7" and the
            // shown name is "Cash".
            String accNumber = getItem(position).split(":")[1];
            String accId = getItem(position).split(":")[0];
            String payUrl = PaymentAccounts.getDisplayName(accId);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView tv = (TextView) convertView;
            tv.setText(accNumber + (payUrl.isEmpty() ? "" : " - "+payUrl));
            // Membership is checked with the id part. Rows not in the set clear the icon, because
            // a recycled view may still carry it.
            if (selected.contains(accId)) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // The tag is set on every bind, so a recycled view always carries the id of the row it
            // now shows.
            convertView.setTag(accId);
            return convertView;
        }
    }

    /**
     * Removes the id if it is present and adds it if it is absent, so two taps on the same row
     * bring the set back to where it started.
     */
    public void toggleAccount(String accountId) {
        if (selectedAccounts.contains(accountId)) {
            selectedAccounts.remove(accountId);
        } else {
            selectedAccounts.add(accountId);
        }
        adapter.updateSelection(selectedAccounts);
    }

    /**
     * Keeps an account only when the current register's map holds its id, it uses a terminal, and
     * it has no payment providers. Kept accounts become "id:name" strings in list order with no
     * leading clear entry, so having no register gives an empty array.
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
        String[] items = new String[usedAccounts.size()];
        int i = 0;
        for (Account account : usedAccounts){
            items[i] = account.getId() + ":" + account.getName();
            i++;
        }
        return items;
    }

    @Override
    public void onDestroy() {
        // This runs each time the fragment is destroyed, including after cancel or an outside
        // touch. The result Bundle is empty, so the receiver has to read the stored set itself.
        WebKassaApi.storeQrAccounts(selectedAccounts);
        Bundle args = new Bundle();
        notifyDialogResult(R.id.id_dialog_cashless, args);
        super.onDestroy();
    }

    @Override
    protected Dialog createDialog() {
        Context ctx = getContext();
        if (ctx == null)
            throw new NullPointerException("ctx == null");
        Bundle args = getArguments();

        // The stored selection is reloaded each time the dialog is built, which throws away
        // toggles held in the static set that were never saved.
        selectedAccounts = WebKassaApi.loadQrAccountNames();
        View root = View.inflate(ctx, R.layout.pick_payment_from_dialog, null);
        ListView listView = root.findViewById(R.id.lvTypes);

        // The adapter takes its own copy of the set, and later changes reach it only through
        // updateSelection.
        adapter = new MultiAccountAdapter(getActivity(), buildAccountItems(), selectedAccounts);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(ctx);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        BottomSheetBehavior<View> bottomSheetBehavior =
                BottomSheetBehavior.from((View) root.getParent());
        bottomSheetBehavior.setHideable(true);
        return dialog;
    }
}
