/*
 * Runs zpos operations through Operation.INSTANCE.PassOperation on a background AsyncTask, packs
 * the returned string array into an OperationResult and hands it to a callback on the main thread.
 * Each start method only chooses an operation code and which arguments it passes. A
 * shared-preferences flag records whether zpos is in use. showOperationResult turns any result
 * into an alert dialog.
 */
package pos.zpos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;
import com.veldenia.zposapi.Operation;

import app.dialog4.AlertDialogBuilder;

public abstract class ZposOperations {
    /**
     * Returns false both when preferences are unavailable and when the flag was never stored.
     */
    public static boolean isZposUsed() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null && prefs.getBoolean("pref_zpos_used", false);
    }

    /**
     * If preferences are null the change is skipped silently; apply() persists the value
     * asynchronously.
     */
    public static void setZposUsed(boolean isUsed) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean("pref_zpos_used", isUsed).apply();
        }
    }

    /**
     * Only a failed result gets the error title, while a successful one keeps the builder's
     * default title. Missing fields appear as empty text because doInBackground has already
     * replaced nulls with empty strings.
     */
    public static void showOperationResult(Context context, OperationResult result) {
        StringBuilder info = new StringBuilder();
        info.append("Операция: " + result.getOperation() + "\n")
                .append("Код: " + result.getCode() + "\n")
                .append("Описание: " + result.getMessage() + "\n")
                .append("RRN: " + result.getRrn() + "\n")
                .append("CATI: " + result.getCati());

        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        if (!result.isSuccess())
            dialog.setTitleRes(R.string.ERROR);
        dialog.setMessage(info.toString());
        dialog.show2();
    }

    /**
     * Codes 5 and 4 send a zero amount and empty strings; code 1 adds the amount, and codes 2 and
     * 3 also pass the two text arguments.
     */
    public static void startBasicOperation(Context context, OperationCallback callback) {
        new OperationTask(context,5, 0, "", "", callback).execute();
    }

    public static void startSimpleOperation(Context context, OperationCallback callback) {
        new OperationTask(context,4, 0, "", "", callback).execute();
    }

    public static void startAmountOperation(Context context, double amount, OperationCallback callback) {
        new OperationTask(context,1, amount, "", "", callback).execute();
    }

    public static void startDetailedOperation(Context context, double amount, String cardInfo, String receiptInfo, OperationCallback callback) {
        new OperationTask(context,2, amount, cardInfo, receiptInfo, callback).execute();
    }

    public static void startFullOperation(Context context, double amount, String cardInfo, String receiptInfo, OperationCallback callback) {
        new OperationTask(context,3, amount, cardInfo, receiptInfo, callback).execute();
    }

    /**
     * Holds the request parameters. context is not final so that onPostExecute can drop the
     * reference once the task ends.
     */
    private static class OperationTask extends AsyncTask<Void, Void, OperationResult> {
        private final int operationType;
        private final double amount;
        private final String param1;
        private final String param2;
        private final OperationCallback callback;
        private Context context;

        OperationTask(Context ctx, int typeOps, double amount, String param1, String param2, OperationCallback callback) {
            this.context = ctx;
            this.operationType = typeOps;
            this.amount = amount;
            this.param1 = param1;
            this.param2 = param2;
            this.callback = callback;
        }

        @Override
        protected OperationResult doInBackground(Void... v) {
            // инициализируем список данных для ответа на основе параметров операции
            String[] operationResult = Operation.INSTANCE.PassOperation(context, operationType, amount, param1, param2);

            // создаем массив для результатов, если что-то нулл то заменяем на пустую строку
            String[] resultData = new String[6];  // 6 элементов
            // A null reply leaves six empty strings, so building the result cannot fail. Longer
            // arrays are cut to six entries: an eight-item reply keeps items 0–5, and a three-item
            // reply leaves 3–5 empty.
            if (operationResult != null) {
                System.arraycopy(operationResult, 0, resultData, 0, Math.min(operationResult.length, 6));
            }
            for (int i = 0; i < 6; i++) {
                if (resultData[i] == null) {
                    resultData[i] = "";
                }
            }

            // Success depends only on the first element equalling "0". Any other code counts as
            // failure, including the empty one left by a null reply.
            return new OperationResult(
                operationType,
                "0".equals(resultData[0]),
                resultData[0],
                resultData[1],
                resultData[2],
                resultData[3],
                resultData[4],
                resultData[5]
            );
        }

        @Override
        protected void onPostExecute(OperationResult result) {
            super.onPostExecute(result);
            // The context reference is released before the callback runs, because the callback
            // only needs the result.
            context = null;
            // With a null callback the result is computed and then discarded.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * onResult is called from onPostExecute, so implementations run on the main thread.
     */
    public interface OperationCallback {
        void onResult(OperationResult result);
    }
}
