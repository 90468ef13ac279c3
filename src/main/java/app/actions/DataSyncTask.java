/*
 * Background task that fills LibCache with the shared data sets in a fixed order and reports
 * percentage progress to a listener. doInBackground calls either the load* or the get* method for
 * each set, chosen by discountLoad, and publishes a percentage after most steps. AsyncTask
 * delivers those values to onProgressUpdate on the UI thread, which prefixes them with message.
 * Afterwards onPostExecute saves the open shift of the current client and user, then calls
 * onFinish, so a listener sees that shift already stored.
 */
package app.actions;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelor.pos.lib.LibUtils;

import app.model.CashShift;

import java.util.List;

import printer2.LibCache;

/**
 * Sync data from Server
 */

public class DataSyncTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Picks the load* branch when true and the get* branch when false; both walk the same sets in
     * the same order.
     */
    private final boolean discountLoad;
    private String message;
    /**
     * May be null; every callback checks it before use.
     */
    private ProgressListener listener;

    public DataSyncTask(boolean discountLoad, String message,
                        ProgressListener listener) {
        this.discountLoad = discountLoad;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The milestones are fixed and do not measure work done; products and taxes share one step
        // to 60, and the last set has no step of its own before the final 100.
        publishProgress(0);
        if (discountLoad) {
            LibCache.loadRestrictions();
            publishProgress(10);
            LibCache.loadPermissions();
            publishProgress(15);
            LibCache.loadStores();
            publishProgress(20);
            LibCache.loadClients();
            publishProgress(25);
            LibCache.loadSuppliers();
            publishProgress(30);
            LibCache.loadRegisters();
            publishProgress(35);
            LibCache.loadDocuments();
            publishProgress(40);
            LibCache.loadNosendOrders();
            publishProgress(50);
            LibCache.loadAccounts();
            publishProgress(55);
            LibCache.loadProducts();
            LibCache.loadTaxes();
            publishProgress(60);
            LibCache.loadDiscounts();
            publishProgress(65);
            LibCache.loadShifts();
            publishProgress(70);
            LibCache.loadCategories();
            publishProgress(80);
            LibCache.loadCategorySettings();
            publishProgress(85);
            LibCache.loadStaff();
            publishProgress(90);
            LibCache.loadLogs();

        } else {
            LibCache.getRestrictions();
            publishProgress(10);
            LibCache.getPermissions();
            publishProgress(15);
            LibCache.getStores();
            publishProgress(20);
            LibCache.getClients();
            publishProgress(25);
            LibCache.getSuppliers();
            publishProgress(30);
            LibCache.getRegisters();
            publishProgress(35);
            LibCache.getDocuments();
            publishProgress(40);
            LibCache.getNosendOrders();
            publishProgress(50);
            LibCache.getAccounts();
            publishProgress(55);
            LibCache.getProducts();
            LibCache.getTaxes();
            publishProgress(60);
            LibCache.getDiscounts();
            publishProgress(65);
            LibCache.getShifts();
            publishProgress(70);
            LibCache.getCategories();
            publishProgress(80);
            LibCache.getCategorySettings();
            publishProgress(85);
            LibCache.getStaff();
            publishProgress(90);
            LibCache.getLogs();
        }
        publishProgress(100);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        //Автоматически синхронизируем открытую смену
        List<CashShift> shifts = LibCache.getShifts();
        // Only the first shift with no close time that belongs to the current client and user is
        // saved; later matches are ignored because of the break.
        for (CashShift shift : shifts){
            if (shift.getCloseTime() == null &&
                    TextUtils.equals(shift.getClient(), LibUtils.getClient()) &&
                    TextUtils.equals(shift.getUser(), LibUtils.getUser())){
                LibUtils.saveShift(shift);
                break;
            }
        }

        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // For example, message "Sync" and value 35 give "Sync 35%".
        if (values != null && values.length > 0 && listener != null){
            listener.onProgress(message + " " + values[0] + "%");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Callbacks arrive on the UI thread: onStart before the work, onProgress for each published
     * value, onFinish after the open shift is saved.
     */
    public interface ProgressListener {
        void onStart();
        void onProgress(String progress);
        void onFinish();
    }
}
