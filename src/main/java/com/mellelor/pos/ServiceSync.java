/*
 * Runs one full data synchronization as an Android service: it uploads locally queued clients,
 * orders and sales documents, then downloads stores, server documents, the catalogue, category
 * names, accounts, staff, suppliers, registers, the user profile, shifts, sources, taxes,
 * integrations and loyalty settings into LibCache and shared preferences. The stages run strictly
 * one after another through numbered handler messages: the handler on the main thread maps numbers
 * 1 to 18 to a task submitted to a thread pool, and each task's request callbacks report to
 * onTaskFinished. When a stage's completed count reaches its expected count, the next number is
 * posted, and message 19 ends the run. The shared counters, resultCode and the static clientIdMap
 * carry state from stage to stage. Progress numbers and the final result go back to the caller
 * through the PendingIntent given at start. A failed request marks the run as an error but does
 * not stop the later stages.
 */
package com.mellelor.pos;

import app.analytics.EventTracker;
import app.log.AppLogger;
import app.model.Account;
import app.model.Category;
import app.model.CashShift;
import app.model.Client;
import app.model.Company;
import app.model.ContentBlock;
import app.model.Employee;
import app.model.ImageBlock;
import app.model.Integration;
import app.model.NamedEntity;
import app.model.Product;
import app.model.Product2;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.Store;
import app.model.Supplier;
import app.model.Tax;
import app.model2.OperationType2;
import app.model2.OperationTypeInfo;
import app.model2.ProductKind;
import app.model2.ProductType;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.AnalyticsLogger;
import printer2.DateUtils;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.Permissions;
import printer2.Sorters;

/**
 * Started to run a sync, and also bindable in-process so a caller can use cancelSync and
 * getPendingCount. Each stage task and each callback is a static nested class holding the service
 * in an owner field, which it sets to null once it has reported, so a finished request no longer
 * refers to the service.
 */
public class ServiceSync extends Service {

    /**
     * Used as the log tag and passed as the request tag to the ApiClient calls here; onDestroy
     * cancels requests by this same tag.
     */
    private static final String TAG = "ServiceSync";

    /**
     * Final outcomes of a run, taken from resource ids and sent as the PendingIntent result code.
     * beginSync sets RESULT_OK, and only onTaskFinished, cancelSync, the offline path in
     * onStartCommand and the uninitialised-cache path in startFullSync overwrite it.
     */
    private static final int RESULT_CANCELED = R.id.msg_sync_canceled;
    private static final int RESULT_ERROR = R.id.msg_sync_fail;
    private static final int RESULT_OFFLINE = R.id.msg_sync_no_internet;
    private static final int RESULT_OK = R.id.msg_sync_success;

    /**
     * Page size for the paginated product and client downloads. A page with exactly this many rows
     * means another request is made, so 12000 items load as pages of 5000, 5000 and 2000, and
     * 10000 items need a third, empty page before loading stops.
     */
    private static final int CATALOG_PAGE_SIZE = 5000;
    /**
     * Milliseconds slept after each client creation request; the documents stage sleeps fifty
     * times this, 5000 ms, after each document it sends.
     */
    private static final int SYNC_REQUEST_DELAY = 100;

    /**
     * Maps each client queued for upload to the id that documents should use for it, plus the key
     * key_def_client_id for the default client. Stage 1 fills it, client creation callbacks
     * overwrite entries with the server id or an empty string, stage 3 reads it, and stage 4
     * replaces the default. Being static, its entries outlive one service instance and are shared
     * by all of them.
     */
    private static final Map<String, String> clientIdMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Binding Service
     */

    public class LocalBinder extends Binder {
        /**
         * Returns the running instance so an in-process caller bound through onBind can call
         * cancelSync or getPendingCount on it.
         */
        public ServiceSync getService() {
            return ServiceSync.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    /**
     * Cached thread pool created in onCreate; stage tasks, response parsing and the sleeps between
     * uploads all run here, away from the handler's thread.
     */
    private ExecutorService executor;

    /**
     * Caller's PendingIntent from the start intent. It receives each stage number as the stage
     * starts, 1000 after a shift save, and the final result code; when it is null no reports are
     * sent.
     */
    private PendingIntent replyIntent;
    /**
     * Outcome of the current run. onTaskFinished may move it from RESULT_OK to RESULT_ERROR but
     * leaves RESULT_CANCELED in place, and nothing moves it back to RESULT_OK until the next
     * beginSync.
     */
    private int resultCode;

    /**
     * Per-stage bookkeeping shared with expectedCount: every stage task calls resetCounters first,
     * multi-request stages set expectedCount to their number of requests, and each callback adds
     * one here through onTaskFinished. A stage that leaves expectedCount at 0 advances on its
     * first completion.
     */
    private AtomicInteger completedCount;
    private AtomicInteger expectedCount;
    /**
     * Number of the stage last posted to the handler. startFullSync sets it to 1 and
     * onTaskFinished increments it each time a stage completes, so during a run it goes from 1 to
     * 19.
     */
    private AtomicInteger messageCounter;
    /**
     * Created in onCreate, so it is bound to the main thread's looper; stage dispatch and shift
     * saving run there.
     */
    private SyncHandler handler;

    /**
     * Posts the shift as message 1000 so LibUtils.saveShift runs on the handler's thread instead
     * of the pool thread that parsed it. dispatchMessage also forwards the number 1000 to the
     * reply intent.
     */
    private synchronized void update(CashShift entity) {
        handler.sendMessage(handler.obtainMessage(1000, entity));
    }

    /**
     * Delivers messages to the service through a weak reference, so queued messages do not keep a
     * destroyed service reachable; once the service has been collected, incoming messages are
     * silently dropped.
     */
    private static class SyncHandler extends Handler {

        private WeakReference weakReference;

        SyncHandler(ServiceSync service) {
            weakReference = new WeakReference(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServiceSync service = (ServiceSync) weakReference.get();
            if (service != null) {
                service.dispatchMessage(msg);
            }
        }
    }

    /**
     * Called once for each finished request by the callbacks, and by tasks that have nothing to
     * send. It is synchronized because callbacks and pool threads call it concurrently. Example:
     * the documents stage with three documents sets expectedCount to 3; the first two calls only
     * count, and the third posts the next stage number. With expectedCount left at 0, a single
     * call advances the stage.
     */
    private synchronized void onTaskFinished(boolean wasSuccessful) {
        if (!wasSuccessful && resultCode != RESULT_CANCELED) {
            resultCode = RESULT_ERROR;
        }
        if (completedCount.incrementAndGet() >= expectedCount.get()) {
            handler.sendEmptyMessage(messageCounter.incrementAndGet());
        }
    }

    /**
     * Creates the counters on first use and zeroes them afterwards, so the same AtomicInteger
     * objects are kept across all stages of a run.
     */
    private void resetCounters() {
        if (expectedCount == null) {
            expectedCount = new AtomicInteger(0);
        } else {
            expectedCount.set(0);
        }
        if (completedCount == null) {
            completedCount = new AtomicInteger(0);
        } else {
            completedCount.set(0);
        }
    }

    /**
     * Prepares a run with result OK, zeroed counters and a fresh stage counter at 0. onCreate
     * calls it once and startFullSync calls it again for each run.
     */
    private void beginSync() {
        resultCode = RESULT_OK;
        resetCounters();
        resetMessageCounter();
    }

    private void resetMessageCounter() {
        messageCounter = new AtomicInteger(0);
    }

    /**
     * Each sync launcher submits one stage task to the pool and returns at once; dispatchMessage
     * picks the launcher by stage number.
     */
    private void syncDocuments() {
        executor.submit(new DocumentsSyncTask(this));
    }

    private void syncClients() {
        executor.submit(new ClientsSyncTask(this));
    }

    private void syncClientsPage() {
        executor.submit(new ClientsPageTask(this));
    }

    private void syncProducts() {
        executor.submit(new ProductsSyncTask(this));
    }

    private void syncUnsentOrders() {
        executor.submit(new UnsentOrdersTask(this));
    }

    private void syncStores() {
        executor.submit(new StoresSyncTask(this));
    }

    private void syncDocumentSearch() {
        executor.submit(new DocumentSearchTask(this));
    }

    private void syncIntegrations() {
        executor.submit(new IntegrationsSyncTask(this));
    }

    private void syncLoyalty() {
        executor.submit(new LoyaltySyncTask(this));
    }

    private void syncNameList() {
        executor.submit(new NameListSyncTask(this));
    }

    private void syncAccounts() {
        executor.submit(new AccountsSyncTask(this));
    }

    private void syncDiscounts() {
        executor.submit(new DiscountsSyncTask(this));
    }

    private void syncPriceLists() {
        executor.submit(new PriceListSyncTask(this));
    }

    private void syncCategories() {
        executor.submit(new CategoriesSyncTask(this));
    }

    private void syncProfile() {
        executor.submit(new ProfileSyncTask(this));
    }

    private void syncShifts() {
        executor.submit(new ShiftsSyncTask(this));
    }

    private void syncUserOrderCategories() {
        executor.submit(new UserOrderCategoriesSyncTask(this));
    }

    private void syncItems() {
        executor.submit(new ItemsSyncTask(this));
    }

    /**
     * Starts a run. The stored sync timestamp is cleared first, so a new one is written only by a
     * successful finish. If LibCache was not initialised in onCreate, the run ends with
     * RESULT_ERROR before any stage; otherwise the images folder is pruned and stage 1 is posted.
     */
    private void startFullSync() {
        EventTracker.trackEventPairs("papp_sync_start");
        LibCache.clearSyncTimestamp();

        beginSync();

        if (!LibCache.isInited()) {
            resultCode = RESULT_ERROR;
            finishWithResult();
            return;
        }

        File imagesDir = ApiClient.getImagesDir();
        if (imagesDir != null && imagesDir.exists()) {
            // Math.abs makes a lastModified time in the future count the same as one in the past.
            long diffMillis = Math.abs(DateUtils.getNowMillis() - imagesDir.lastModified());
            // Only a folder older than 2592000000 ms is deleted. File.delete removes a directory
            // only when it is empty, so a folder that still holds images stays in place and the
            // warning is logged.
            if (diffMillis > 2592000000L &&
                !imagesDir.delete()) {
                AppLogger.logWarning("\u041f\u0430\u043f\u043a\u0430 \u0441 \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u044f\u043c\u0438 \u043d\u0435 \u0443\u0434\u0430\u043b\u0438\u043b\u0430\u0441\u044c!");
            }
        }

        // Posting stage 1 through the handler means the clients upload starts on the handler's
        // thread after this method has returned.
        messageCounter.set(1);
        handler.sendEmptyMessage(messageCounter.get());
    }

    /**
     * Ends the run whatever its outcome: logs events by result, stores the sync time and sends the
     * counts report only on RESULT_OK, passes resultCode to the caller and stops the service. It
     * is reached from stage 19, from cancelSync, from a message that arrives after cancellation,
     * from the offline start, or from startFullSync before any stage.
     */
    private void finishWithResult() {
        switch (resultCode) {
            case RESULT_OK:
                LibCache.setSyncTimestamp(DateUtils.getNowMillis());
                AnalyticsLogger.logAsync("sync_ok");
                EventTracker.trackEventPairs("papp_sync_success");
                sendCountsReport();
                break;
            case RESULT_ERROR:
                AnalyticsLogger.logAsync("sync_error");
                EventTracker.trackEventPairs("papp_sync_error");
                break;
            case RESULT_OFFLINE:
                EventTracker.trackEventPairs("papp_sync_error");
                break;
            case RESULT_CANCELED:
                EventTracker.trackEventPairs("papp_sync_cancel");
                break;
        }

        // A canceled PendingIntent only prints a stack trace, so stopSelf below still runs.
        try {
            if (replyIntent != null) {
                replyIntent.send(resultCode);
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    /**
     * Reports three sizes to the user properties endpoint as update_or_create operations with
     * string values; for example, key catalog with value 1200 when LibCache holds 1200 products. A
     * JSONException in one block skips only that operation and the rest are still sent.
     */
    private void sendCountsReport() {

        JSONArray operations = new JSONArray();

        StringBuilder pTag = new StringBuilder();
        pTag.append("catalog");
        try {
            JSONObject op = new JSONObject();
            op.put("op", "update_or_create");
            op.put("key", pTag.toString());
            op.put("value", String.valueOf(LibCache.getProducts().size()));
            operations.put(op);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder sTag = new StringBuilder();
        sTag.append("stores");
        try {
            JSONObject op = new JSONObject();
            op.put("op", "update_or_create");
            op.put("key", sTag.toString());
            op.put("value", String.valueOf(LibCache.getStores().size()));
            operations.put(op);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder sTagT = new StringBuilder();
        sTagT.append("staff");
        try {
            JSONObject op = new JSONObject();
            op.put("op", "update_or_create");
            op.put("key", sTagT.toString());
            op.put("value", String.valueOf(LibCache.getStaffWithoutRole().size()));
            operations.put(op);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called only after a successful run, so the sizes are read after stages 5, 7 and 10 have
        // saved stores, products and staff.
        ApiClient.updateUserProperties("ServiceSync", LibUtils.getUser(), operations, null);
    }

    /**
     * Runs on the handler's thread for every message. It first lets a cancellation end the run,
     * then starts the stage matching the message number, and finally reports that number to the
     * caller as a progress code.
     */
    private void dispatchMessage(Message msg) {
        // After cancelSync, whichever message arrives next ends the run instead of starting
        // another stage.
        if (resultCode == RESULT_CANCELED
            || msg == null) {
            finishWithResult();
            return;
        }
        // 1000 is not a stage number: it carries the open shift found in stage 14 and does not
        // advance the sequence.
        if (msg.what == 1000) {
            LibUtils.saveShift((CashShift) msg.obj);
        } else {
            // The numbering carries dependencies: clients are uploaded (1) before documents (3) so
            // temporary client ids can be replaced, documents are sent before server copies are
            // merged (6) and before product stock is adjusted for unsent sales (7), and stores (5)
            // are cached before products because calculateStock reads them.
            switch (msg.what) {
                case 1:
                    syncClients();
                    break;
                case 2:
                    syncUnsentOrders();
                    break;
                case 3:
                    syncDocuments();
                    break;
                case 4:
                    syncClientsPage();
                    break;
                case 5:
                    syncStores();
                    break;
                case 6:
                    syncDocumentSearch();
                    break;
                case 7:
                    syncProducts();
                    break;
                case 8:
                    syncNameList();
                    break;
                case 9:
                    syncAccounts();
                    break;
                case 10:
                    syncPriceLists();
                    break;
                case 11:
                    syncDiscounts();
                    break;
                case 12:
                    syncCategories();
                    break;
                case 13:
                    syncProfile();
                    break;
                case 14:
                    syncShifts();
                    break;
                case 15:
                    syncUserOrderCategories();
                    break;
                case 16:
                    syncItems();
                    break;
                case 17:
                    syncIntegrations();
                    break;
                case 18:
                    syncLoyalty();
                    break;
                // 19 is one past the last stage, so the completion of stage 18 lands here and ends
                // the run.
                case 19:
                    finishWithResult();
                    break;
                // Any other number is only logged and reported below; no task is submitted for it.
                default:
                    AppLogger.logWarning("\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e\u0435 \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0441\u0438\u043d\u0445\u0440\u043e\u043d\u0438\u0437\u0430\u0446\u0438\u0438: " + msg.what);
            }
        }
        // Stage 19 is excluded because finishWithResult has already sent the final result code.
        if (msg.what != 19) {
            try {
                if (replyIntent != null) {
                    replyIntent.send(msg.what);
                }
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the run canceled and finishes at once. Requests already in flight still call
     * onTaskFinished, which keeps RESULT_CANCELED, and the next stage number they post is turned
     * into a finish by dispatchMessage rather than a new stage.
     */
    public void cancelSync() {
        resultCode = RESULT_CANCELED;
        finishWithResult();
    }

    /**
     * Returns the current stage number, from 1 to 19 during a run, or 0 when no counter exists
     * yet.
     */
    public int getPendingCount() {
        return messageCounter != null ? messageCounter.get() : 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets up the API context, opens LibCache for the stored client when there is one, and creates
     * the pool, the handler and the counters; Android calls onCreate before the first
     * onStartCommand, so all of these exist when a run starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.setContext(LibApp.getAppContext());
        String clientId = LibUtils.getClient();
        // With no stored client id LibCache stays uninitialised, and startFullSync then ends the
        // run with RESULT_ERROR.
        if (!TextUtils.isEmpty(clientId)) {
            LibCache.init(LibApp.getAppContext(), clientId);
        }
        executor = Executors.newCachedThreadPool();
        handler = new SyncHandler(this);
        beginSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding requests that carry this service's TAG.
        ApiClient.cancelRequests(TAG);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops LibCache's in-memory data when the system is low on memory; the service keeps
        // running.
        LibCache.clearMemoryCache();
    }

    /**
     * Each start command launches a new run using the latest reply intent. START_NOT_STICKY means
     * the system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Without an intent, the replyIntent of an earlier start, if any, is reused.
            replyIntent = intent.getParcelableExtra("arg_pending_intent");
        }
        LibApp.clearSyncError();
        // Without a network every stage is skipped and RESULT_OFFLINE is reported straight away.
        if (LibUtils.isNetworkAvailable()) {
            startFullSync();
        } else {
            resultCode = RESULT_OFFLINE;
            finishWithResult();
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Tasks Launchers
     */

    private static class ItemsSyncTask implements Runnable {

        private ServiceSync owner;

        ItemsSyncTask(ServiceSync service) {
            owner = service;
        }

        /**
         * Stage 16: fetches taxes and caches those not marked deleted.
         */
        @Override
        public void run() {
            // Every stage task begins with this reset, so the stage is counted from zero with
            // expectedCount 0 and advances on its one completion.
            owner.resetCounters();

            ApiClient.getTaxes(TAG, new ItemsCallback(owner));

            // The callback now holds the service, so the task drops its own reference.
            owner = null;
        }

        private static class ItemsCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            ItemsCallback(ServiceSync owner) {
                this.owner = owner;
            }

            /**
             * A response counts as successful only when its status field is true. A null response
             * or a missing or false status is shown to the user through ErrorMessageHelper and
             * counted as a failed completion.
             */
            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    // Parsing and saving move to the pool, leaving the callback's thread free;
                    // onTaskFinished is called from the pool once the taxes are saved.
                    owner.executor.submit(() -> handleItems(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            /**
             * A missing data array saves an empty tax list, which still counts as success.
             */
            private void handleItems(JSONObject response) {
                ArrayList<Tax> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        Tax tax = Tax.factory.fromJson(array.optJSONObject(i));
                        if (!tax.isDeleted()) {
                            list.add(tax);
                        }
                    }
                }

                LibCache.updateTaxes(list);
                owner.onTaskFinished(true);
                owner = null;
            }

            /**
             * Network-level failure: the request URL, rebuilt from taxesUrl and the client id, and
             * the error message are appended to LibApp's sync error text before the stage is
             * counted as failed.
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.taxesUrl,
                        LibUtils.getClient(), ""));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 9: downloads accounts and saves every entry that parses; a missing data array saves an
     * empty list.
     */
    private static class AccountsSyncTask implements Runnable {

        private ServiceSync owner;

        AccountsSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getAccounts(TAG, new AccountsCallback(owner));

            owner = null;
        }

        private static class AccountsCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            AccountsCallback(ServiceSync owner) {
                this.owner = owner;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleAccounts(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handleAccounts(JSONObject response) {
                ArrayList<Account> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        // Each raw account object is logged at verbose level before it is parsed.
                        AppLogger.logVerbose("ACC", "account " + i + " >> " + array.optJSONObject(i));
                        Account account = Account.fromJson(array.optJSONObject(i));
                        if (account != null) {
                            list.add(account);
                        }
                    }
                }
                LibCache.saveAccounts(list);
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.accountsUrl, LibUtils.getClient()));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());
                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 17: downloads integrations, keeps those not marked deleted and passes them to
     * LibCache.updateIntegrations.
     */
    private static class IntegrationsSyncTask implements Runnable {

        private ServiceSync owner;

        IntegrationsSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getIntegrations(TAG, new IntegrationsCallback(owner));

            owner = null;
        }

        private static class IntegrationsCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            IntegrationsCallback(ServiceSync owner) {
                this.owner = owner;
            }

            public void handleResponse(JSONObject response) {
                AppLogger.logVerbose(TAG, "Integrations response >> " + response);
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleIntegrations(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handleIntegrations(JSONObject response) {
                ArrayList<Integration> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        Integration integration = Integration.factory.fromJson(array.optJSONObject(i));
                        if (!integration.isDeleted()) {
                            list.add(integration);
                        }
                        // The log runs after the filter, so deleted integrations are logged too.
                        AppLogger.logInfoWithTag("INTERG", "i[" + i + "] >> " + integration.toString());
                    }
                }
                LibCache.updateIntegrations(list);
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.integrationsUrl,
                        LibUtils.getClient(), ""));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 15: fetches sources through getSources and caches the raw JSON array.
     */
    private static class UserOrderCategoriesSyncTask implements Runnable {

        private ServiceSync owner;

        UserOrderCategoriesSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getSources(TAG, new UserOrderCategoriesCallback(owner));

            owner = null;
        }

        private static class UserOrderCategoriesCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            UserOrderCategoriesCallback(ServiceSync owner) {
                this.owner = owner;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleCategories(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handleCategories(JSONObject response) {
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    // An empty array clears the cached key, while a missing data field leaves the
                    // cached sources untouched; both cases count as success.
                    if (array.length() > 0) {
                        LibCache.saveUserOrderCategories(array);
                    } else {
                        LibCache.clearCache("cache_user_order_categories");
                    }
                }
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.sourcesUrl, LibUtils.getClient()));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());
                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 14: loads shifts filtered by the current user, caches them, and makes the open shift
     * with the latest open time the current shift.
     */
    private static class ShiftsSyncTask implements Runnable {

        private ServiceSync owner;

        ShiftsSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            // If putting _user fails, the request goes out with an empty filter.
            JSONObject filters = new JSONObject();
            try {
                filters.put("_user", LibUtils.getUser());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Offset 0 and limit 50; shifts beyond the first 50 returned are not fetched.
            ApiClient.getShifts(TAG, filters, 0, 50, new ShiftsCallback(owner));

            owner = null;
        }

        private static class ShiftsCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            ShiftsCallback(ServiceSync owner) {
                this.owner = owner;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    // The current shift is cleared on the callback's thread before parsing starts;
                    // if no open shift is found below, it stays cleared.
                    LibUtils.clearShift();
                    owner.executor.submit(() -> handleShifts(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handleShifts(JSONObject response) {
                ArrayList<CashShift> list = new ArrayList<>();
                CashShift lastShift = null;
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    int arrayLength = array.length();
                    for (int i = 0; i < arrayLength; ++i) {
                        CashShift entity = CashShift.fromJson(array.optJSONObject(i));
                        if (entity != null) {
                            list.add(entity);
                            // A shift without a close time is open. Among open shifts the larger
                            // open time wins and ties keep the earlier one: open times 100, 250
                            // and 250 select the second entry.
                            if (entity.getCloseTime() == null) {
                                if (lastShift == null) {
                                    lastShift = entity;
                                } else {
                                    if (lastShift.getOpenTime() < entity.getOpenTime()) {
                                        lastShift = entity;
                                    }
                                }
                            }
                        }
                    }

                    if (lastShift != null) {
                        // Saved through the handler as message 1000, so it may run after
                        // saveShifts below has already been called.
                        owner.update(lastShift);
                    }
                }
                LibCache.saveShifts(list);
                owner.onTaskFinished(true);
                owner = null;
            }

            /**
             * A network failure is recorded in the sync error text and counts as a failed
             * completion.
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [POST] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.shiftItemsUrl,
                        LibUtils.getClient(), 0, 100));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());
                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 13: downloads the user's profile and spreads it over LibCache and shared preferences;
     * a cached copy keyed by the stored login and password stands in when the server reply cannot
     * be used.
     */
    private static class ProfileSyncTask implements Runnable {

        private ServiceSync owner;

        ProfileSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getProfile(TAG, new ProfileCallback(owner));

            owner = null;
        }

        private static class ProfileCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            ProfileCallback(ServiceSync owner) {
                this.owner = owner;
            }

            /**
             * On failure the response may be swapped for the cached profile: error codes 501, 505
             * and 506 delete the cached copy instead, while any other code or a null response
             * loads it. The result is checked again below, so a usable cached profile is applied
             * as if it had just been received.
             */
            public void handleResponse(JSONObject response) {
                if (response == null || !response.optBoolean("status", false)) {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    SharedPreferences sp = LibApp.getPreferences();
                    if (sp != null) {
                        String login = sp.getString("pref_login", "");
                        String pass = sp.getString("pref_pass", "");
                        // Money.buildKey combines the stored login and password into the key under
                        // which LibCache keeps the profile; the same key is used for saving,
                        // removing and reading it.
                        String key = Money.buildKey(login, pass);
                        if (response != null) {
                            String responseError = response.optString("error", "");
                            switch (responseError) {
                                case "501":
                                case "505":
                                case "506":
                                    LibCache.removeProfile(key);
                                    break;
                                default:
                                    response = LibCache.getProfile(key);
                                    break;
                            }
                        } else {
                            response = LibCache.getProfile(key);
                        }
                    }
                }
                // This check sees either the server response or the cached profile chosen above; a
                // missing cache entry leaves response null and fails the stage.
                if (response != null && response.optBoolean("status", false)) {
                    JSONObject profile = response;
                    owner.executor.submit(() -> handleProfile(profile));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    // For error code 506 the current time in seconds is written to pref_stoped and
                    // the cached profile is removed.
                    if (response != null) {
                        String errorCode = response.optString("error", "");
                        if ("506".equals(errorCode)) {
                            SharedPreferences sp = LibApp.getPreferences();
                            if (sp != null) {
                                String login = sp.getString("pref_login", "");
                                String pass = sp.getString("pref_pass", "");
                                sp.edit()
                                        .putLong("pref_stoped",
                                                DateUtils.getNowSeconds())
                                        .apply();
                                LibCache.removeProfile(Money.buildKey(login, pass));
                            }
                        }
                    }
                }
            }

            /**
             * Takes the first element of data as the user record and the first position as the
             * active account, then writes company, tariff, bonus, key and permission data to
             * LibCache and preferences. A profile with no first data element fails the stage
             * without touching preferences.
             */
            private void handleProfile(JSONObject profile) {
                Log.v("MARK", "profile >> " + profile);
                JSONArray data = profile.optJSONArray("data");
                JSONObject credit = null;
                if (data != null) {
                    credit = data.optJSONObject(0);
                }
                if (credit != null) {
                    SharedPreferences sp = LibApp.getPreferences();
                    String pref_login = "";
                    String pref_password = "";
                    if (sp != null) {
                        pref_login = sp.getString("pref_login", "");
                        pref_password = sp.getString("pref_pass", "");
                    }

                    // An explicit JSON null is turned into an empty string by the isNull check
                    // instead of being handed to optString.
                    String ufs_apikey = !credit.isNull("uds_api_key") ? credit.optString("uds_api_key", "") : "";
                    String ufs_company_id = !credit.isNull("uds_company_id") ? credit.optString("uds_company_id", "") : "";
                    String truesign_api_key = !credit.isNull("markirovka_api_key") ? credit.optString("markirovka_api_key", "") : "";

                    // The profile is cached under the login and password read before any
                    // preference clearing below.
                    LibCache.saveProfile(Money.buildKey(pref_login, pref_password), profile);
                    JSONObject positions = credit.optJSONObject("positions");
                    String defaultAccount = "";
                    JSONArray accountsArray = null;
                    JSONObject lastAccount = null;
                    if (positions != null) {
                        // Only the first name returned by positions.names() is used: its value
                        // becomes lastAccount and the name itself is stored as pref_client.
                        accountsArray = positions.names();
                        if (accountsArray != null) {
                            defaultAccount = accountsArray.optString(0, "");
                        }
                        if (!TextUtils.isEmpty(defaultAccount)) {
                            lastAccount = positions.optJSONObject(defaultAccount);
                        }
                    }
                    JSONObject positionData = null;
                    JSONObject permissions = null;
                    String pref_role = "";
                    long pref_invited = 0;
                    Long pref_stopped = null;
                    if (lastAccount != null) {
                        // pref_stopped stays null when stopped is absent or JSON null, and then
                        // pref_stoped is not written below; a present value, even 0, is written.
                        pref_stopped = !lastAccount.isNull("stopped") ?
                                       lastAccount.optLong("stopped", 0) :
                                       null;
                        pref_invited = lastAccount.optLong("invited", 0);
                        pref_role = lastAccount.optString("type", "");
                        positionData = lastAccount.optJSONObject("data");
                        permissions = lastAccount.optJSONObject("permissions");
                    }
                    JSONObject settings = null;
                    String pref_tarif_type = "";
                    String pref_tarif_price = "";
                    String pref_tarif_pay_period = "";
                    String pref_tarif_period_type = "";
                    String pref_billing_balance = "";
                    String pref_registration = "";
                    long pref_company_created = 0;
                    if (positionData != null) {
                        settings = positionData.optJSONObject("settings");
                        JSONObject billing = positionData.optJSONObject("billing");
                        if (billing != null) {
                            pref_billing_balance = billing.optString("balance", "");
                        }
                        JSONObject tariff = positionData.optJSONObject("tarif");
                        if (tariff != null) {
                            pref_tarif_type = tariff.optString("tarif_type", "");
                            pref_tarif_price = tariff.optString("price", "");
                            pref_tarif_pay_period = tariff.optString("tarifPayPeriod", "");
                            pref_tarif_period_type = tariff.optString("tarifPeriodType", "");
                        }
                        pref_registration = positionData.optString("registration", "");
                        pref_company_created = positionData.optLong("created", 0);
                    }
                    JSONObject company = null;
                    JSONObject bonus = null;
                    if (settings != null) {
                        company = settings.optJSONObject("company");
                        bonus = settings.optJSONObject("bonus_program");
                    }
                    // The user's _id becomes pref_user, which the document search in stage 6 uses
                    // to filter documents for users who are neither owner nor manager.
                    String login = credit.optString("_id", "");
                    String pref_name = credit.optString("name", "");
                    String pref_phone = credit.optString("phone", "");
                    String pref_email = credit.optString("email", "");
                    String pref_inn = credit.optString("inn", "");
                    String pref_pic = credit.optString("pic", "");
                    long pref_user_created = credit.optLong("created", 0);
                    // Without a company object, currency keeps LibUtils.getCurrency, the taxes
                    // type stays include, and company name, country, tax number and PLU prefix
                    // stay empty.
                    String pref_currency = LibUtils.getCurrency();
                    String pref_taxes_type = "include";
                    String pref_country = "";
                    String pref_company_name = "";
                    String pref_company_tax_number = "";
                    String pref_company_plucode_prefix = "";
                    if (company != null) {
                        Company companyEntity = Company.COMPANION.fromJson(company);
                        LibCache.saveCompany(companyEntity);

                        pref_company_name = company.optString("name", "");
                        // Defaults for a company lacking a field: PLU prefix 21, currency from
                        // LibUtils.getCurrency, tax type include.
                        pref_company_plucode_prefix = company.optString("plu_pref", "21");
                        pref_currency = company.optString("currency", LibUtils.getCurrency());
                        pref_country = company.optString("country", "");
                        pref_company_tax_number = company.optString("tax_number", "");
                        pref_taxes_type = company.optString("tax_type", "include");
                        pref_company_tax_number = company.optString("tax_number", "");

                        ArrayList<Double> discounts = new ArrayList<>();
                        JSONArray discountsArray = company.optJSONArray("discounts");
                        if (discountsArray != null) {
                            int length = discountsArray.length();
                            for (int index = 0; index < length; index++) {
                                // Entries that are not numbers become 0.0, so the saved list keeps
                                // the server's length and order.
                                discounts.add(discountsArray.optDouble(index, 0.0d));
                            }
                        }
                        LibCache.saveDiscounts(discounts);
                        ArrayList<Double> vats = new ArrayList<>();
                        JSONArray vatsArray = company.optJSONArray("vat_rates");
                        if (vatsArray != null) {
                            int length = vatsArray.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject vatObject = vatsArray.optJSONObject(index);
                                if (vatObject != null) {
                                    double v = vatObject.optDouble("rate", 0.0d);
                                    // VAT rates are deduplicated by value in first-seen order:
                                    // rates 20, 10 and 20 are saved as 20 and 10. Entries that are
                                    // not objects are skipped.
                                    if (!vats.contains(v)) {
                                        vats.add(v);
                                    }
                                }
                            }
                        }
                        LibCache.saveVats(vats);
                    }

                    // Bonus defaults when no bonus_program exists: disabled, maximum payment rate
                    // 0, redemption rate 100.
                    int payment_max_rate = 0;
                    int redemption_rate = 100;
                    Boolean isEnabled = Boolean.FALSE;
                    if (bonus != null) {
                        Log.d(TAG, "onResponse: bonusObj >> " + bonus);
                        LibCache.saveBonus(bonus);
                        isEnabled = bonus.optBoolean("enabled", false);
                        payment_max_rate = bonus.optInt("payment_max_rate", 0);
                        redemption_rate = bonus.optInt("redemption_rate", 100);
                    }
                    // pref_owner_created takes the created time of the first staff entry of type
                    // owner, or stays 0 when there is none or it has no data object.
                    long pref_owner_created = 0;
                    if (positionData != null) {
                        JSONObject object = positionData.optJSONObject("staff");
                        if (object != null) {
                            JSONArray objectPositions = object.names();
                            if (objectPositions != null) {
                                for (int k = 0; k < objectPositions.length(); k++) {
                                    JSONObject position = object.optJSONObject(objectPositions.optString(k));
                                    if (position != null && TextUtils.equals("owner", position.optString("type", ""))) {
                                        JSONObject data1 = position.optJSONObject("data");
                                        if (data1 != null) {
                                            pref_owner_created = data1.optLong("created", 0);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Preferences that belonged to another account are wiped before the new values
                    // are written. Login and password were read into locals earlier and are
                    // written back below, but keys not rewritten here are lost.
                    if (sp != null) {
                        if (sp.contains("pref_client")) {
                            String oldClient = sp.getString("pref_client", "");
                            if (!TextUtils.equals(oldClient, defaultAccount)) {
                                sp.edit().clear().apply();
                            }
                        }

                        // A separate editor applied after the clear, so its values land on the
                        // emptied preferences.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("pref_login", pref_login);
                        editor.putString("pref_pass", pref_password);
                        editor.putString("pref_client", defaultAccount);
                        editor.putString("pref_user", login);
                        editor.putString("pref_name", pref_name);
                        editor.putString("pref_email", pref_email);
                        editor.putString("pref_phone", pref_phone);
                        editor.putString("pref_inn", pref_inn);
                        editor.putString("pref_role", pref_role);

                        editor.putString("pref_registration", pref_registration);
                        editor.putString("pref_tarif_type", pref_tarif_type);
                        editor.putString("pref_tarif_price", pref_tarif_price);
                        editor.putString("pref_tarif_pay_period", pref_tarif_pay_period);
                        editor.putString("pref_tarif_period_type", pref_tarif_period_type);
                        editor.putString("pref_billing_balance", pref_billing_balance);

                        editor.putLong("pref_invited", pref_invited);
                        if (pref_stopped != null) {
                            editor.putLong("pref_stoped", pref_stopped);
                        }
                        editor.putString("pref_currency", pref_currency);
                        editor.putString("pref_country", pref_country);
                        editor.putString("pref_company_tax_number", pref_company_tax_number);
                        editor.putString("pref_taxes_type", pref_taxes_type);
                        editor.putString("pref_company_tax_number", pref_company_tax_number);
                        editor.putString("pref_pic", pref_pic);
                        editor.putString("pref_company_name", pref_company_name);
                        editor.putString("pref_company_plucode_prefix", pref_company_plucode_prefix);
                        editor.putLong("pref_owner_created", pref_owner_created);
                        editor.putLong("pref_user_created", pref_user_created);
                        editor.putLong("pref_company_created", pref_company_created);

                        editor.putString("pref_uds_api_key", ufs_apikey);
                        editor.putString("pref_uds_company_id", ufs_company_id);
                        editor.putString("pref_true_sing_token", truesign_api_key);

                        editor.putBoolean("pref_bonus_enabled", isEnabled);
                        editor.putInt("pref_bonus_max_rate", payment_max_rate);
                        editor.putInt("pref_bonus_redemption_rate", redemption_rate);
                        editor.apply();
                    }

                    // Restrictions are cached only when present, but Permissions.load receives
                    // whatever was read, null included, whenever position data exists.
                    if (positionData != null) {
                        JSONObject restrictions = positionData.optJSONObject("restrictions");
                        if (restrictions != null) {
                            LibCache.saveRestrictions(restrictions.toString());
                        }
                        Permissions.load(restrictions);
                    }
                    // Permission flags come from the active account's position object rather than
                    // from the company settings.
                    if (permissions != null) {
                        Log.v("ARG", "PERMISSIONS_V2 -> " + permissions);

                        LibCache.savePermissions(permissions.toString());
                        Permissions.loadFlags(permissions);
                    }

                    owner.onTaskFinished(true);
                } else {
                    // No user record in the profile: the stage fails and preferences keep their
                    // previous values.
                    owner.onTaskFinished(false);
                }

                owner = null;
            }

            /**
             * On a network error the stage still succeeds when a cached profile exists, but that
             * copy is not re-applied: preferences keep the values from the last profile that was
             * processed.
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                SharedPreferences sp = LibApp.getPreferences();
                if (sp != null) {
                    String login = sp.getString("pref_login", "");
                    String pass = sp.getString("pref_pass", "");
                    if (LibCache.getProfile(Money.buildKey(login, pass)) != null) {
                        owner.onTaskFinished(true);
                    } else {
                        StringBuilder errorMessage = new StringBuilder();
                        errorMessage.append("Error for [GET] \"");
                        errorMessage.append(ApiClient.profileUrl);
                        errorMessage.append("\" msg: ");
                        errorMessage.append(error.getMessage());
                        LibApp.appendSyncError(errorMessage.toString());

                        owner.onTaskFinished(false);
                        AppLogger.logVolleyError(error);
                    }
                } else {
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append("Error for [GET] \"");
                    errorMessage.append(ApiClient.profileUrl);
                    errorMessage.append("\" msg: ");
                    errorMessage.append(error.getMessage());
                    LibApp.appendSyncError(errorMessage.toString());

                    owner.onTaskFinished(false);
                    AppLogger.logVolleyError(error);
                }
                owner = null;
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 12: downloads registers as Receipt2 entries, starts downloads of the images found in
     * their before and after blocks, and caches the list.
     */
    private static class CategoriesSyncTask implements Runnable {

        private ServiceSync owner;

        CategoriesSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getRegisters(TAG, new CategoriesCallback(owner));

            owner = null;
        }

        private static class CategoriesCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            CategoriesCallback(ServiceSync owner) {
                this.owner = owner;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleCategories(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handleCategories(JSONObject response) {
                ArrayList<Receipt2> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0, count = array.length(); i < count; ++i) {
                        Receipt2 receipt2 = Receipt2.fromJson(array.optJSONObject(i));
                        if (receipt2 != null) {

                            list.add(receipt2);

                            ArrayList<ContentBlock> before = receipt2.getBefore();
                            for (ContentBlock block : before) {
                                if (block instanceof ImageBlock) {
                                    String url = ((ImageBlock) block).getUrl();
                                    if (!TextUtils.isEmpty(url)) {
                                        // Image loads pass a null callback; they do not count
                                        // toward the stage and may still be running when the next
                                        // stage starts.
                                        ApiClient.loadJpegImage(TAG,
                                                                url,
                                                                Bitmap.CompressFormat.PNG,
                                                                null);
                                    }
                                }
                            }
                            ArrayList<ContentBlock> after = receipt2.getAfter();
                            for (ContentBlock block : after) {
                                if (block instanceof ImageBlock) {
                                    String url = ((ImageBlock) block).getUrl();
                                    if (!TextUtils.isEmpty(url)) {
                                        ApiClient.loadJpegImage(TAG,
                                                                url,
                                                                Bitmap.CompressFormat.PNG,
                                                                null);
                                    }
                                }
                            }
                        }
                    }
                }
                LibCache.saveRegisters(list);
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.registerUrl,
                        LibUtils.getClient()));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 10: fetches staff through getStaff and saves the employees that parse; a missing data
     * array saves an empty list.
     */
    private static class PriceListSyncTask implements Runnable {

        private ServiceSync owner;

        PriceListSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getStaff(TAG, new PriceListCallback(owner));

            owner = null;
        }

        private static class PriceListCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            PriceListCallback(ServiceSync service) {
                owner = service;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handlePriceLists(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handlePriceLists(JSONObject response) {
                ArrayList<Employee> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0, count = array.length(); i < count; ++i) {
                        Employee employee = Employee.fromJson(array.optJSONObject(i));
                        if (employee != null) {
                            list.add(employee);
                        }
                    }
                }
                LibCache.saveStaff(list);
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.staffUrl,
                        LibUtils.getClient()));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 11: fetches suppliers through getSuppliers and saves those that parse; a missing data
     * array saves an empty list.
     */
    private static class DiscountsSyncTask implements Runnable {

        private ServiceSync owner;

        DiscountsSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getSuppliers(TAG, new DiscountsCallback(owner));

            owner = null;
        }

        private static class DiscountsCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            DiscountsCallback(ServiceSync service) {
                owner = service;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleDiscounts(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handleDiscounts(JSONObject response) {
                ArrayList<Supplier> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0, count = array.length(); i < count; ++i) {
                        Supplier supplier = Supplier.fromJson(array.optJSONObject(i));
                        if (supplier != null) {
                            list.add(supplier);
                        }
                    }
                }

                LibCache.saveSuppliers(list);
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.suppliersUrl,
                        LibUtils.getClient()));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 5: caches all stores, then checks the store selected in preferences against the new
     * list.
     */
    private static class StoresSyncTask implements Runnable {

        private ServiceSync owner;

        StoresSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getStores(TAG, new StoresCallback(owner));

            owner = null;
        }

        private static class StoresCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            StoresCallback(ServiceSync service) {
                owner = service;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleStores(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handleStores(JSONObject response) {
                ArrayList<Store> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0, count = array.length(); i < count; ++i) {
                        Store store = Store.fromJson(array.optJSONObject(i));
                        if (store != null) {
                            list.add(store);
                        }
                    }
                }
                LibCache.saveStores(list);
                SharedPreferences sp = LibApp.getPreferences();
                if (sp != null) {
                    // An unset selection reads as an empty string; unless some store has an empty
                    // id, the not-found branch then removes keys that are already absent.
                    String store_id = sp.getString("pref_store_id", "");
                    boolean found = false;
                    for (Store store : list) {
                        // On a match the stored name and address are refreshed from the downloaded
                        // store.
                        if (store_id.equals(store.getId())) {
                            sp.edit().putString("pref_store_name", store.getName()).apply();
                            sp.edit().putString("pref_current_store_address", store.getAddress()).apply();
                            found = true;
                            break;
                        }
                    }
                    // выбранный магазин больше не существует
                    if (!found) {
                        sp.edit().remove("pref_store_id").apply();
                        sp.edit().remove("pref_current_store_address").apply();
                    }
                }
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.storesUrl,
                        LibUtils.getClient(), ""));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 7: downloads the whole catalogue page by page, adjusts stock for sales and returns
     * that exist only locally, recomputes the stock of sets from their components, and saves the
     * result.
     */
    private static class ProductsSyncTask implements Runnable {
        private ServiceSync owner;

        ProductsSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();
            ApiClient.getProducts(TAG, 0, CATALOG_PAGE_SIZE, new ProductsCallback(owner));
            owner = null;
        }

        private static class ProductsCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;
            /**
             * The same callback object is passed for every page, so products and total accumulate
             * across pages; total is the offset of the next page.
             */
            private ArrayList<Product> products = new ArrayList<>();
            int total = 0;

            ProductsCallback(ServiceSync service) {
                owner = service;
            }

            public void handleResponse(JSONObject response) {
                Log.v("ServiceSync", "get Prods onResponse >> " + response);
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handlePage(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.catalogUrl,
                        LibUtils.getClient()));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            /**
             * Runs on the pool for each page. A full page requests the next one and returns; a
             * short page continues to the stock adjustment, and a page without data skips the
             * adjustment and saves what has accumulated.
             */
            private void handlePage(JSONObject response) {
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    int count = array.length();
                    for (int index = 0; index < count; index++) {
                        Product product = Product.fromJson(array.optJSONObject(index));
                        if (product != null) {
                            products.add(product);
                        }
                    }
                    // Example: after a full first page total is 5000, which is the offset of the
                    // second request.
                    total += CATALOG_PAGE_SIZE;
                    if (array.length() == CATALOG_PAGE_SIZE) {
                        ApiClient.getProducts(TAG, total, CATALOG_PAGE_SIZE, this);
                        return;
                    } else {
                        // учитываем в остатках ещё не отправленные продажи и возвраты
                        List<Receipt> documents = LibCache.getDocuments();
                        // Sales take the sold quantity from the source store, and returns add it
                        // back to the target store. Example: 10 at store A and an unsent sale of 3
                        // leave 7 there, and the stock total drops by 3 as well. Services and
                        // items without a type are not counted, and neither are documents with a
                        // server id, such as those stage 6 merged in: the server's stock holds them.
                        for (Receipt doc : documents) {
                            if (doc != null && !doc.isDeleted() && TextUtils.isEmpty(doc.getId())) {
                                OperationTypeInfo docRawType = doc.getDocType();
                                if (docRawType == null) {
                                    continue;
                                }
                                OperationType2 operationType = docRawType.getType();
                                // Only SALE and RETURN_SALE affect stock; other types, and
                                // documents missing either party, are skipped.
                                if (operationType != OperationType2.SALE && operationType != OperationType2.RETURN_SALE) {
                                    continue;
                                }
                                NamedEntity fromOrg = doc.getSourceEntity();
                                NamedEntity toOrg = doc.getTarget();
                                if (fromOrg == null
                                    || toOrg == null) {
                                    continue;
                                }
                                String storeId = "";
                                int actionMultiplier = 0;
                                switch (operationType) {
                                    case SALE:
                                        storeId = fromOrg.getId();
                                        actionMultiplier = -1;
                                        break;
                                    case RETURN_SALE:
                                        storeId = toOrg.getId();
                                        actionMultiplier = 1;
                                        break;
                                    default:
                                        AppLogger.logWarning("default: " + operationType);
                                }

                                if (TextUtils.isEmpty(storeId)) {
                                    continue;
                                }

                                // Only items whose product type is known and not SERVICE are
                                // applied.
                                for (SaleItem saleItem : doc.getProductsCopy()) {
                                    if (saleItem == null) {
                                        continue;
                                    }
                                    Product saleItemsKind = saleItem.getProduct();
                                    ProductType type = saleItemsKind.getType();
                                    if (type == null || type.getKind() == ProductKind.SERVICE) {
                                        continue;
                                    }

                                    // actionMultiplier turns the quantity into a signed delta:
                                    // selling 3 gives -3, returning 3 gives +3.
                                    double saleItemQuantity = actionMultiplier * saleItem.getQuantity();
                                    String saleItemsId = saleItemsKind.getId();
                                    // Linear search over the downloaded products; the first
                                    // product with the same id gets the delta and the search
                                    // stops. Items whose product is not in the catalogue are
                                    // ignored.
                                    for (Product product : products) {
                                        if (TextUtils.equals(product.getId(), saleItemsId)) {
                                            double storeQuantity = product.getStockFor(storeId);
                                            storeQuantity += saleItemQuantity;
                                            product.updateStock(storeId, storeQuantity);
                                            // This local total is the product's stock sum and
                                            // hides the page offset field of the same name inside
                                            // this block.
                                            double total = product.getStockTotal();
                                            total += saleItemQuantity;
                                            product.setStockTotal(total);

                                            // For a set, the same delta is passed down to its
                                            // components; the history starts with the set's own id
                                            // so a set that contains itself is not revisited.
                                            if (type.getKind() == ProductKind.SET) {
                                                Set<String> history = new HashSet<>();
                                                history.add(product.getId());
                                                propagateQuantity(saleItemQuantity, storeId, product, products, history);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Set stock is recomputed against the stores cached in stage 5 and the catalogue
                // is saved; the stage completes only after the last page.
                LibCache.updateAndSaveProducts(calculateStock(products, LibCache.getStores()), true);

                owner.onTaskFinished(true);
                owner = null;
            }

            /**
             * Applies the delta to each component of a set that is found among the downloaded
             * products, recursing into components that are sets themselves. Each component gets
             * the same delta as the set, whatever quantity of it the set holds: selling 2 sets
             * containing 3 of A lowers A by 2. handledHistory stops a cycle of nested sets from
             * recursing forever.
             */
            private void propagateQuantity(double saleItemQuantity, String storeId, Product product, ArrayList<Product> products, Set<String> handledHistory) {
                if (product.getType().getKind() == ProductKind.SET) {
                    for (Product2 item : product.getSetItems().values()) {
                        Product found = null;
                        for (Product ptk : products) {
                            if (TextUtils.equals(ptk.getId(), item.getId())) {
                                found = ptk;
                                break;
                            }
                        }
                        if (found != null) {
                            double storeQuantity = found.getStockFor(storeId);
                            storeQuantity += saleItemQuantity;
                            found.updateStock(storeId, storeQuantity);
                            double total = found.getStockTotal();
                            total += saleItemQuantity;
                            found.setStockTotal(total);
                            if (found.getType().getKind() == ProductKind.SET) {
                                String id = found.getId();
                                if (!handledHistory.contains(id)) {
                                    handledHistory.add(id);
                                    propagateQuantity(saleItemQuantity, storeId, found, products, handledHistory);
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Returns a new list holding the same Product objects, with the stock of SET products
             * overwritten per store. Plain products keep their stock, sets with a missing
             * component get 0 everywhere, sets of plain components get the per-store minimum of
             * whole kits each component allows, and sets containing sets are deferred to the loop
             * below.
             */
            private ArrayList<Product> calculateStock(List<Product> list, List<Store> stores) {
                ArrayList<Product> result = new ArrayList<>(list);
                Map<String, Product> map = new HashMap<>();
                for (Product product : result) {
                    map.put(product.getId(), product);
                }

                // Ids of sets that contain another set; they are computed after the plain sets,
                // innermost first.
                Set<String> recSet = new HashSet<>();

                for (Map.Entry<String, Product> entry : map.entrySet()) {
                    // остатки пересчитываются только для комплектов
                    if (entry.getValue().getType().getKind() != ProductKind.SET) {
                        continue;
                    }
                    boolean allProductsFound = true;
                    Product setProduct = entry.getValue();
                    for (Product2 item : setProduct.getSetItems().values()) {
                        if (!map.containsKey(item.getId())) {
                            // A missing component is marked with setExist(FALSE) and forces the
                            // set's stock to 0 in every store.
                            item.setExist(Boolean.FALSE);
                            allProductsFound = false;
                        }
                    }
                    if (!allProductsFound) {
                        Product parentProduct = entry.getValue();
                        for (Store store : stores) {
                            parentProduct.getStock().put(store.getId(), 0D);
                        }
                        parentProduct.recalculateStockTotal();
                    } else {
                        Product parentProduct = entry.getValue();
                        boolean containsSet = false;
                        for (Product2 item : parentProduct.getSetItems().values()) {
                            if (item.getType().getKind() == ProductKind.SET) {
                                containsSet = true;
                                break;
                            }
                        }
                        // Whether a component is a set is judged by the type stored on the set
                        // item, not by the downloaded product.
                        if (containsSet) {
                            recSet.add(entry.getKey());
                            continue;
                        }
                        for (Store store : stores) {
                            int setStock = Integer.MAX_VALUE;
                            boolean first = true;
                            for (Product2 item : parentProduct.getSetItems().values()) {
                                if (item.getType().getKind() != ProductKind.SERVICE) {
                                    try {
                                        Product ptk = map.get(item.getId());
                                        // Whole kits this component allows: stock 7 with 2 per set
                                        // gives 3. The cast truncates toward zero and negatives
                                        // are clamped, so stock -1.5 gives 0. The set takes the
                                        // smallest value over its non-service components: A allows
                                        // 3 and B allows 5, so the set shows 3.
                                        int ptkCount = (int) (ptk.getStockFor(store.getId()) / item.getQuantity());
                                        if (ptkCount < setStock) {
                                            setStock = ptkCount;
                                        }
                                        if (setStock < 0) {
                                            setStock = 0;
                                        }
                                        first = false;
                                    } catch (Exception e) {
                                        AppLogger.logError("Error Parent>>" + parentProduct.getName() + "   PTK>>" + item.getName());
                                        e.printStackTrace();
                                        setStock = 0;
                                        first = false;
                                    }
                                }
                            }
                            // A set with only service components takes no count, so it gets
                            // 1000000 in every store and is flagged; otherwise the minimum is
                            // stored and the flag cleared.
                            double offset = first ? 1000000 : setStock;
                            parentProduct.getStock().put(store.getId(), offset);
                            parentProduct.setFlagged(first);
                        }
                        parentProduct.recalculateStockTotal();
                    }
                }
                Set<String> oneRec = null;
                // Repeated passes: each pass computes the sets whose components are no longer
                // pending and removes them. Example: S1 contains S2, which holds plain items; S2
                // is computed in the first pass and S1 in the second. A pass that removes nothing,
                // as with two sets containing each other, ends the loop and leaves those sets with
                // their earlier stock.
                while (!recSet.isEmpty()) {
                    int recSize = recSet.size();
                    if (oneRec == null) {
                        oneRec = new HashSet<>();
                    } else {
                        oneRec.clear();
                    }
                    for (String parentId : recSet) {
                        Product parentProduct = map.get(parentId);
                        if (parentProduct == null) {
                            map.remove(parentId);
                            continue;
                        }
                        boolean containsSet = false;
                        // A pending component means its stock is not final yet, so this set waits
                        // for a later pass.
                        for (Product2 item : parentProduct.getSetItems().values()) {
                            if (recSet.contains(item.getId())) {
                                containsSet = true;
                                break;
                            }
                        }
                        if (containsSet) {
                            continue;
                        }
                        for (Store store : stores) {
                            int setStock = Integer.MAX_VALUE;
                            boolean first = true;
                            for (Product2 item : parentProduct.getSetItems().values()) {
                                Product ptk = map.get(item.getId());
                                if (ptk != null) {
                                    // Components missing from the map, services, and flagged
                                    // components (sets with only services) are not counted.
                                    if (item.getType().getKind() != ProductKind.SERVICE && !ptk.isFlagged()) {
                                        try {
                                            // Division is in double, so a quantity of 0 gives
                                            // infinity or NaN rather than an exception; the int
                                            // cast turns these into Integer.MAX_VALUE or 0.
                                            int ptkCount = (int) (ptk.getStockFor(store.getId()) / item.getQuantity());
                                            if (ptkCount < setStock) {
                                                setStock = ptkCount;
                                            }
                                            if (setStock < 0) {
                                                setStock = 0;
                                            }
                                            first = false;
                                        } catch (Exception e) {
                                            AppLogger.logError("Error Parent>>" + parentProduct.getName() + "   PTK>>" + item.getName());
                                            e.printStackTrace();
                                            setStock = 0;
                                            first = false;
                                        }
                                    }
                                }
                            }
                            double offset = first ? 1000000 : setStock;
                            parentProduct.getStock().put(store.getId(), offset);
                            parentProduct.setFlagged(first);
                        }
                        parentProduct.recalculateStockTotal();
                        oneRec.add(parentId);
                    }
                    for (String productId : oneRec) {
                        recSet.remove(productId);
                    }
                    oneRec.clear();
                    if (recSize == recSet.size()) {
                        break;
                    }
                }

                return result;
            }
        }
    }

    /**
     * Stage 1: uploads locally queued clients and records in clientIdMap which id documents should
     * use for each.
     */
    private static class ClientsSyncTask implements Runnable {

        private ServiceSync owner;

        ClientsSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();
            // The cache is cleared right after reading, so clients not uploaded here are dropped
            // locally until stage 4 reloads the list; clients whose upload fails on the network
            // are re-added by their callback.
            List<Client> list = LibCache.getClients();
            LibCache.clearCache("cache_clients");
            ArrayList<Client> activeList = new ArrayList<>();
            String defaultClientId = "";
            for (Client client : list) {
                if (client != null && !TextUtils.isEmpty(client.getId())) {
                    // Clients for which isActive() returns false are the ones uploaded.
                    if (!client.isActive()) {
                        activeList.add(client);
                    }
                    // The default is the last client flagged default whose id has no
                    // prefix_temp_id; it stays empty when none qualifies.
                    if (client.isDefaultFlag() && !client.getId().contains("prefix_temp_id")) {
                        defaultClientId = client.getId();
                    }
                }
            }
            // Every queued client starts mapped to the default id, and a successful create
            // replaces that with the server id. Example: temporary client T with default D maps T
            // to D, then to R once the server returns R.
            for (Client client : activeList) {
                clientIdMap.put(client.getId(), defaultClientId);
            }
            clientIdMap.put("key_def_client_id", defaultClientId);

            // One completion is expected per upload request.
            owner.expectedCount.set(activeList.size());
            // Nothing to upload: a single success call advances to stage 2.
            if (owner.expectedCount.get() == owner.completedCount.get()) {
                owner.onTaskFinished(true);
            } else {
                for (int i = 0, sz = activeList.size(); i < sz; ++i) {
                    Client client = activeList.get(i);
                    // A fresh UUID is passed with each create request.
                    ApiClient.createClient(TAG,
                                           client.toJson(),
                                           UUID.randomUUID().toString(),
                                           new ClientCreateCallback(owner, client));
                    try {
                        // пауза между запросами
                        int delay = SYNC_REQUEST_DELAY;
                        TimeUnit.MILLISECONDS.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            owner = null;
        }

        /**
         * Handles the reply to one client upload; each path calls onTaskFinished exactly once and
         * then drops its references.
         */
        private static class ClientCreateCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;
            private Client client;

            ClientCreateCallback(ServiceSync service, Client client) {
                owner = service;
                this.client = client;
            }

            private void clearRefs() {
                owner = null;
                client = null;
            }

            /**
             * A server-side rejection still counts as a successful completion. The client's map
             * entry keeps the default id, so its documents go to the default client, and the
             * client is not put back in the cache.
             */
            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    JSONObject json = response.optJSONObject("data");
                    if (json != null) {
                        final String realId = json.optString("_id", "");
                        if (!TextUtils.isEmpty(realId)) {
                            clientIdMap.put(client.getId(), realId);
                            EventTracker.trackEventPairs("papp_client_created",
                                                         "name", client.getName());
                        }
                    }
                } else {
                    ErrorMessageHelper.showErrorFromJson(response);
                    String errorCode = "";
                    if (response != null) {
                        errorCode = response.optString("error", "");
                    }
                    EventTracker.trackEventPairs("papp_sync_send_client_error",
                                                 "name", client.getName(),
                                                 "response", String.valueOf(response),
                                                 "error", errorCode);
                }
                owner.onTaskFinished(true);
                clearRefs();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure maps the client to an empty string and re-queues it. Stage 3
                // then holds back this client's documents, because the key is present but empty,
                // so they stay cached for the next run.
                clientIdMap.put(client.getId(), "");
                LibCache.addClient(client);
                AppLogger.logVolleyError(error);

                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [POST] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.clientsUrl,
                                                  LibUtils.getClient(), ""));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                clearRefs();
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 4: downloads the full client list page by page, takes the server's default client for
     * clientIdMap, and hands the list to LibCache.
     */
    private static class ClientsPageTask implements Runnable {

        private ServiceSync owner;

        ClientsPageTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getClients(TAG, 0, CATALOG_PAGE_SIZE, new ClientsPageCallback(owner));

            owner = null;
        }

        private static class ClientsPageCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;
            private ArrayList<Client> clients = new ArrayList<>();
            int total = 0;

            ClientsPageCallback(ServiceSync service) {
                owner = service;
            }

            public void handleResponse(JSONObject response) {
                Log.v("CREDIT", "full response >> " + response);
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handlePage(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handlePage(JSONObject response) {

                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    int count = array.length();
                    for (int index = 0; index < count; index++) {
                        Log.v("CREDIT", "client >> " + array.optJSONObject(index));
                        Client client = Client.fromJson(array.optJSONObject(index));
                        if (client != null) {
                            clients.add(client);
                            if (client.isDefaultFlag()) {
                                // A client flagged default overwrites key_def_client_id; if
                                // several are flagged, the last one parsed wins.
                                clientIdMap.put("key_def_client_id", client.getId());
                            }
                        }
                    }
                    // Same paging rule as the catalogue: a full page of 5000 requests the next
                    // offset, anything shorter ends the download.
                    total += CATALOG_PAGE_SIZE;
                    if (array.length() == CATALOG_PAGE_SIZE) {
                        ApiClient.getClients(TAG, total, CATALOG_PAGE_SIZE, this);
                        return;
                    }
                }

                // Reached only after the last page, so the complete list is passed on in one call.
                LibCache.updateClientsAsync(clients);

                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.clientsUrl,
                                                  LibUtils.getClient(), ""));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 18: loads the loyalty integration and stores its id, name, API key and company id
     * through LibUtils.
     */
    private static class LoyaltySyncTask implements Runnable {

        private ServiceSync owner;

        LoyaltySyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getLoyaltyIntegration(TAG, new LoyaltyCallback(owner));

            owner = null;
        }

        private static class LoyaltyCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            LoyaltyCallback(ServiceSync service) {
                owner = service;
            }

            public void handleResponse(JSONObject response) {
                AppLogger.logVerbose(TAG, "Loyalty response >> " + response);
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleSettings(response));
                } else {
                    // A response without status true clears all four settings and still counts as
                    // success; only a network error fails the stage, and it leaves the stored
                    // values as they were.
                    LibUtils.setIntegrationId("");
                    LibUtils.setIntegrationName("");
                    LibUtils.setIntegrationApiKey("");
                    LibUtils.setIntegrationCompanyId("");
                    owner.onTaskFinished(true);
                    owner = null;

                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            /**
             * Missing data or settings objects are replaced by empty ones, so every setting is
             * written, as an empty string when absent.
             */
            private void handleSettings(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data == null) data = new JSONObject();
                String id = data.optString("_id", "");
                LibUtils.setIntegrationId(id);
                JSONObject settings = data.optJSONObject("settings");
                if (settings == null) settings = new JSONObject();
                LibUtils.setIntegrationName(settings.optString("name", ""));
                LibUtils.setIntegrationApiKey(settings.optString("api_key", ""));
                LibUtils.setIntegrationCompanyId(settings.optString("company_id", ""));
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.loyaltyUrl,
                        LibUtils.getClient(), ""));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 8: builds the list of category names from the catalogue, merges it with the saved
     * category settings, and saves names, settings and hidden categories.
     */
    private static class NameListSyncTask implements Runnable {

        private ServiceSync owner;

        NameListSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            ApiClient.getCatalogCategories(TAG, new NameListCallback(owner));

            owner = null;
        }

        private static class NameListCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            NameListCallback(ServiceSync service) {
                owner = service;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleNames(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            private void handleNames(JSONObject response) {
                // objects only sizes the list, with capacity 1 when absent.
                int initialSize = response.optInt("objects", 1);
                ArrayList<String> nameList = new ArrayList<>(initialSize);
                Set<String> names = new HashSet<>();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0, count = array.length(); i < count; ++i) {
                        String name = array.optString(i, "");
                        if (name != null) {
                            // Names are trimmed, empty ones dropped, and duplicates removed
                            // case-insensitively with Locale.US lower case, keeping the first
                            // spelling: Milk, milk and MILK with surrounding spaces leave only
                            // Milk.
                            name = name.trim();
                            if (!name.isEmpty()) {
                                String lowerCase = name.toLowerCase(Locale.US);
                                if (names.add(lowerCase)) {
                                    nameList.add(name);
                                }
                            }
                        }
                    }
                }
                // сортировка полученного списка наименований
                Collections.sort(nameList, Sorters.nameAscending);
                ArrayList<String> stringList = new ArrayList<>();
                List<Category> tempCategories = LibCache.getCategorySettings();
                ArrayList<Category> categories = new ArrayList<>();
                // Hidden categories are read here and saved back unchanged at the end.
                HashSet<String> hiddenCategories = LibCache.getHiddenCategories();

                final String defaultCategory = LibApp.getResourcesFromApp()
                        .getString(R.string.category_default);

                // First sync without settings: the default category comes first with order 0 and
                // the sorted names follow with orders 1, 2 and so on.
                if (tempCategories.isEmpty()) {
                    stringList.add(defaultCategory);
                    categories.add(new Category(defaultCategory, true, 0));
                    int index = 1; // значение 1 должно быть, чтобы дефолтная категория всегда была 0
                    for (String name : nameList) {
                        stringList.add(name);
                        categories.add(new Category(name, true, index++));
                    }
                } else {
                    // категории с отрицательным порядком идут в конец
                    Collections.sort(tempCategories,
                                     (o1, o2) -> {
                                         // Example: orders 2, -1 and 0 sort as 0, 2, -1.
                                         // Collections.sort is stable, so several negative orders
                                         // keep their saved order.
                                         int v1 = o1.getSortOrder();
                                         int v2 = o2.getSortOrder();
                                         if (v1 < 0) {
                                             v1 = Integer.MAX_VALUE;
                                         }
                                         if (v2 < 0) {
                                             v2 = Integer.MAX_VALUE;
                                         }
                                         return Integer.compare(v1, v2);
                                     });
                    for (Category category : tempCategories) {
                        category.setName(category.getName().trim());
                        // A saved category survives only if its trimmed name matches a downloaded
                        // name case-insensitively or equals the default category; otherwise it is
                        // dropped from both lists.
                        if (names.contains(category.getName().toLowerCase(Locale.US)) ||
                            TextUtils.equals(category.getName(), defaultCategory)) {
                            stringList.add(category.getName());
                            categories.add(category);
                        }
                    }
                    // добавляем новые категории, которые не заданы в настройках
                    for (String name : nameList) {
                        // Membership here is an exact, case-sensitive match on the name; new names
                        // are added with Category(name, false).
                        if (!stringList.contains(name)) {
                            stringList.add(name);
                            categories.add(new Category(name, false));
                        }
                    }
                }
                LibCache.saveCategories(stringList);
                LibCache.saveCategorySettings(categories);
                LibCache.saveHiddenCategories(hiddenCategories);
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [GET] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.catalogCategoriesUrl,
                        LibUtils.getClient()));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 6: fetches up to 500 documents from the server and merges those not already cached.
     */
    private static class DocumentSearchTask implements Runnable {

        private ServiceSync owner;

        DocumentSearchTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();

            JSONObject filters = new JSONObject();
            // Users who are neither owner nor manager get a users filter with their own id; if
            // pref_user is empty the filter is left out and the search is unfiltered.
            if (!LibUtils.isOwner() && !LibUtils.isManager()) {
                SharedPreferences sp = LibApp.getPreferences();
                String userId = "";
                if (sp != null) {
                    userId = sp.getString("pref_user", "");
                }
                if (!TextUtils.isEmpty(userId)) {
                    JSONArray values = new JSONArray();
                    values.put(userId);
                    try {
                        filters.put("users", values);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.v("CHECKBOX", "Search doc >> " + filters.toString());
            ApiClient.getDocs(TAG, filters, 0, 500, new DocumentSearchCallback(owner));

            owner = null;
        }

        private static class DocumentSearchCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;

            DocumentSearchCallback(ServiceSync service) {
                owner = service;
            }

            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.executor.submit(() -> handleDocuments(response));
                } else {
                    owner.onTaskFinished(false);
                    owner = null;
                    ErrorMessageHelper.showErrorFromJson(response);
                    JSONObject error = new JSONObject();
                    try {
                        error.put("response", response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            /**
             * The merge keeps every cached document and adds a server document only when no cached
             * document has the same id, so cached copies win. The result is saved in one call.
             */
            private void handleDocuments(JSONObject response) {
                List<Receipt> documents = LibCache.getDocuments();
                ArrayList<Receipt> list = new ArrayList<>(documents);
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0, count = array.length(); i < count; ++i) {
                        Receipt document = Receipt.fromJson(array.optJSONObject(i));
                        if (document != null) {
                            boolean contains = false;
                            for (Receipt doc : documents) {
                                if (doc != null && TextUtils.equals(doc.getId(), document.getId())) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                list.add(document);
                            }
                        }
                        Log.d(TAG, "finished doc >> " +
                                   array.optJSONObject(i).optString("_id") +
                                   "index: " + i);
                    }
                }
                LibCache.updateDocumentsAsync(list);
                owner.onTaskFinished(true);
                owner = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [POST] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.searchDocsUrl,
                                                  LibUtils.getClient(), 0, 100));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                owner = null;
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 3: uploads cached sales and returns one by one, oldest first, after replacing
     * temporary or empty client ids through clientIdMap.
     */
    private static class DocumentsSyncTask implements Runnable {

        private ServiceSync owner;

        DocumentsSyncTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();
            // загружаем неотправленные документы
            List<Receipt> receiptList = LibCache.getDocuments();
            // Deleted documents are collected by uuid and removed from the cache; when nothing
            // else remains, the whole cache is cleared instead.
            ArrayList<Receipt> safeList = new ArrayList<>();
            LibUtils.getUser();
            Set<String> removed = new HashSet<>();
            for (Receipt document : receiptList) {
                if (document == null) {
                    continue;
                }
                if (document.isDeleted()) {
                    removed.add(document.getUuid());
                } else {
                    safeList.add(document);
                }
            }
            if (safeList.isEmpty()) {
                LibCache.clearCache("cache_documents");
            } else {
                LibCache.removeDocuments(removed);
            }
            // One completion is expected per document, whether it is sent or held back.
            owner.expectedCount.set(safeList.size());
            // No documents: the stage succeeds at once.
            if (owner.expectedCount.get() == owner.completedCount.get()) {
                owner.onTaskFinished(true);
                LibCache.clearCache("cache_documents");
            } else {
                // Sorters.dateAscending orders the documents by date so older ones reach the
                // server first.
                Collections.sort(safeList, Sorters.dateAscending);
                // проходимся по списку и отправляем поштучно документы на сервер
                for (int i = 0, sz = safeList.size(); i < sz; ++i) {
                    Receipt document = safeList.get(i);
                    boolean canUpdate = true;
                    OperationType2 docType = document.getDocType().getType();
                    switch (docType) {
                        case SALE:
                            // For a sale the client is the target, for a return it is the source
                            // entity. The id is resolved so: empty takes the default client; a
                            // temporary id takes its mapped server id, or the default when stage 1
                            // never saw it; a temporary id mapped to an empty string, or a missing
                            // default, holds the document back.
                            String clientId1 = document.getTarget().getId();
                            if (TextUtils.isEmpty(clientId1)) { // если id пустой, то берём по умолчанию
                                final String defaultClientId = clientIdMap.get("key_def_client_id");
                                if (!TextUtils.isEmpty(defaultClientId)) {
                                    document.getTarget().setId(defaultClientId);
                                } else {
                                    canUpdate = false;
                                }
                            } else if (clientId1.contains("prefix_temp_id")) {
                                // если id содержит TEMP префикс, значит клиент не был создан на сервере
                                // значит мы заменяем его на реальный id, если он уже был создан
                                // либо на дефолтный
                                final String realClientId = clientIdMap.get(clientId1);
                                if (!TextUtils.isEmpty(realClientId)) {
                                    document.getTarget().setId(realClientId); // заменяем на реальный ID
                                } else if (!clientIdMap.containsKey(clientId1)) { // если ключ не найден
                                    final String defaultClientId = clientIdMap.get("key_def_client_id");
                                    if (!TextUtils.isEmpty(defaultClientId)) {
                                        document.getTarget().setId(defaultClientId);
                                    } else {
                                        canUpdate = false;
                                    }
                                } else {
                                    // Present but empty: the client's upload failed on the network
                                    // in stage 1, so the document waits for a later run.
                                    canUpdate = false;
                                }
                            }
                            break;
                        case RETURN_SALE:
                            String clientId2 = document.getSourceEntity().getId();
                            if (TextUtils.isEmpty(clientId2)) { // если id пустой, то берём по умолчанию
                                String defaultClientId = clientIdMap.get("key_def_client_id");
                                if (!TextUtils.isEmpty(defaultClientId)) {
                                    document.getSourceEntity().setId(defaultClientId);
                                } else {
                                    canUpdate = false;
                                }
                            } else if (clientId2.contains("prefix_temp_id")) {
                                // если id содержит TEMP префикс, значит клиент не был создан на сервере
                                // значит мы заменяем его на реальный id, если он уже был создан
                                // либо на дефолтный
                                final String realClientId = clientIdMap.get(clientId2);
                                if (!TextUtils.isEmpty(realClientId)) {
                                    document.getSourceEntity().setId(realClientId); // заменяем на реальный ID
                                } else if (!clientIdMap.containsKey(clientId2)) { // если ключ не найден
                                    final String defaultClientId = clientIdMap.get("key_def_client_id");
                                    if (!TextUtils.isEmpty(defaultClientId)) {
                                        document.getSourceEntity().setId(defaultClientId);
                                    } else {
                                        canUpdate = false;
                                    }
                                } else {
                                    canUpdate = false;
                                }
                            }
                            break;
                        // Other document types are not sent and count as failures, which marks the
                        // run as an error.
                        default:
                            AppLogger.logWarning("default: " + docType);
                            canUpdate = false;
                    }

                    JSONObject docJson = document.toJson();

                    // A held-back document stays in the cache and is counted as a failed
                    // completion, so the stage can still reach its expected count.
                    if (canUpdate && docJson != null) {
                        ApiClient.createDoc(TAG, document, docType, docJson, new DocumentSendCallback(owner, document));

                        try {
                            // 5000 ms between documents, so sending 10 documents keeps this pool
                            // thread busy for about 50 seconds.
                            int delay = SYNC_REQUEST_DELAY * 50;
                            TimeUnit.MILLISECONDS.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        owner.onTaskFinished(false);
                    }
                }
            }
            owner = null;
        }

        /**
         * Handles the reply to one document, keeping a Receipt built from it when the request was
         * issued and the start time used for the metrics.
         */
        private static class DocumentSendCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;
            private Receipt receipt;
            private long startTime;

            DocumentSendCallback(ServiceSync service, Receipt receipt) {
                owner = service;
                this.receipt = new Receipt(receipt);
                startTime = DateUtils.getNowMillis();
            }

            private void clearRefs() {
                owner = null;
                receipt = null;
            }

            /**
             * On success the document leaves the cache and a metrics event is posted. Error codes
             * 508 and 409 also count as done and remove it; any other failure keeps it cached and
             * marks the run as an error.
             */
            public void handleResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    owner.onTaskFinished(true);
                    LibCache.removeDocument(receipt);
                    boolean isPrinterPresent = LibCache.getPrinter() != null;
                    // toConnectedOfd is true unless KktHelper.getKktType() returns -1.
                    boolean toConnectedOfd = KktHelper.getKktType() != -1;
                    long timeSpent = DateUtils.getNowMillis() - startTime;
                    boolean toArchive = true;
                    createDocument(receipt, isPrinterPresent, toConnectedOfd, timeSpent, toArchive);
                } else {
                    String errorCode = "";
                    if (response != null) {
                        errorCode = response.optString("error", "");
                    }
                    try {
                        EventTracker.trackEventPairs("papp_sync_send_document_error",
                                                     "number", receipt.getNumber(),
                                                     "uuid", receipt.getUuid(),
                                                     "error", errorCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (TextUtils.equals(errorCode, "508") ||
                        TextUtils.equals(errorCode, "409")) {
                        owner.onTaskFinished(true);
                        LibCache.removeDocument(receipt);
                    } else {
                        owner.onTaskFinished(false);
                    }
                }
                clearRefs();
            }

            /**
             * A network error leaves the document cached for the next run; the recorded URL uses
             * sales for a SALE and return_sales for any other type.
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.logVolleyError(error);
                try {
                    EventTracker.trackEventPairs("papp_sync_send_document_error",
                                                 "number", receipt.getNumber(),
                                                 "uuid", receipt.getUuid(),
                                                 "error", error.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [POST] \"");
                String marker = "sales";
                if (receipt.getDocType().getType() != OperationType2.SALE) {
                    marker = "return_sales";
                }
                errorMessage.append(String.format(Locale.US,
                        ApiClient.docsUrl,
                        LibUtils.getClient(),
                        marker));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                clearRefs();
            }

            /**
             * Builds and posts a createDocument metrics event. isFreePrice is true when any item's
             * product is free-price, and the device name is included only when toConnectedOfd is
             * true. The metrics reply is only logged and does not affect the stage.
             */
            private void createDocument(Receipt document,
                                        boolean isPrinterPresent,
                                        boolean toConnectedOfd,
                                        long timeSpent,
                                        boolean toArchive) {
                String ofd = null;
                if (toConnectedOfd) {
                    ofd = KktHelper.getKktName();
                }
                boolean isFreePrice = false;
                for (SaleItem item : document.getProductsCopy()) {
                    if (item.getProduct().isFreePrice()) {
                        isFreePrice = true;
                        break;
                    }
                }
                JSONObject metrics = LibUtils.buildEventJson(
                        "createDocument",
                        document.buildReceiptJson(isPrinterPresent,
                                               toConnectedOfd,
                                               timeSpent,
                                               toArchive,
                                               ofd,
                                               isFreePrice));
                ApiClient.postMetrics(TAG,
                                      metrics,
                                      new ApiClient.ResponseCallback() {
                                          @Override
                                          public void onResponse(Object response) {
                                              logResponse((JSONObject) response);
                                          }

                                          @Override
                                          public void onErrorResponse(VolleyError error) {
                                              AppLogger.logVolleyError(error);
                                          }

                                          private void logResponse(JSONObject response) {
                                              AppLogger.logInfoMessage(String.valueOf(response));
                                          }
                                      });
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }

    /**
     * Stage 2: resends orders queued as JSON strings, one request per string, one second apart.
     */
    private static class UnsentOrdersTask implements Runnable {

        private ServiceSync owner;

        UnsentOrdersTask(ServiceSync service) {
            owner = service;
        }

        @Override
        public void run() {
            owner.resetCounters();
            // неотправленные заказы хранятся в виде JSON-строк
            Set<String> orders = LibCache.getNosendOrders();
            // Cleared before sending; only orders whose request fails on the network are put back
            // by their callback.
            LibCache.clearCache("cache_nosend_orders");
            // One completion is expected per queued string, including strings that fail to parse.
            owner.expectedCount.set(orders.size());
            if (owner.expectedCount.get() == owner.completedCount.get()) {
                owner.onTaskFinished(true);
            } else {
                // проходимся по списку и отправляем поштучно заказы на сервер
                for (String order : orders) {
                    try {
                        JSONObject orderJson = new JSONObject(order);
                        // A single order object is sent with createOrder, using its uuid field, or
                        // null, as the request id.
                        ApiClient.createOrder(TAG, orderJson, orderJson.optString("uuid", null),
                                new UnsentOrderCallback(owner, order));
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            // строка может содержать массив заказов
                            new JSONArray(order);
                            // A string that parses as an array is sent to createOrders as the raw
                            // string.
                            ApiClient.createOrders(TAG, order, new UnsentOrderCallback(owner, order));
                            try {
                                TimeUnit.MILLISECONDS.sleep(1000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // Neither object nor array: the string is lost, since the cache was
                            // already cleared, and counts as a failure.
                            owner.onTaskFinished(false);
                        }
                    }
                }
            }
            owner = null;
        }

        private static class UnsentOrderCallback implements ApiClient.ResponseCallback {

            private ServiceSync owner;
            private String order;

            UnsentOrderCallback(ServiceSync service, String order) {
                owner = service;
                this.order = order;
            }

            private void clearRefs() {
                owner = null;
                order = null;
            }

            /**
             * A server-side rejection is only tracked as an event and counted as success; the
             * order is not re-queued.
             */
            public void handleResponse(JSONObject response) {
                if (response == null || !response.optBoolean("status", false)) {
                    String errorCode = response != null ? response.optString("error", "") : "";
                    EventTracker.trackEventPairs("papp_sync_send_order_error",
                                                 "order", order,
                                                 "response", String.valueOf(response),
                                                 "error", errorCode);
                }
                owner.onTaskFinished(true);
                clearRefs();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-queued for the next run before the failure is counted.
                LibCache.addNosendOrder(order);
                AppLogger.logVolleyError(error);
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("Error for [POST] \"");
                errorMessage.append(String.format(Locale.US, ApiClient.ordersUrl,
                        LibUtils.getClient(), DateUtils.getNowMillis()));
                errorMessage.append("\" msg: ");
                errorMessage.append(error.getMessage());
                LibApp.appendSyncError(errorMessage.toString());

                owner.onTaskFinished(false);
                clearRefs();
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        }
    }
}
