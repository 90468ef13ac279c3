/*
 * Checks whether a shift was left open by comparing the time of the last Z report with the time of
 * the last bill fetched from a remote API. checkShift loads the Z report page from preferences and
 * requests it. The Z report callback then requests bills, and the bills callback hands a
 * ShiftAction to the listener from createErrorListener. That listener shows the close-shift dialog
 * when a bill is newer than the report. Paging works by catching NotLastPageException and
 * resending with the same callback, with page numbers kept in zReportLastPage and in the
 * fenrivio_bills_last_page preference.
 */
package fenrivio;

import kotlin.Unit;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;
import com.mellelor.pos.lib.RemoteApi;

import app.dialog4.AlertDialogBuilder;

import org.json.JSONObject;

public abstract class FenrivioNetwork {

    /**
     * zReportLastPage is loaded at each checkShift and again when a response names the last page;
     * the bills page lives in preferences instead.
     */
    private static int zReportLastPage;
    /**
     * Last Z report time, set by the Z report callback (0 when no report is found) and passed to
     * the bills callback as the time to compare against.
     */
    private static Long lastBillDate;

    /**
     * Query fragments are appended in order; only the first starts with '?', so
     * FISCAL_MODULE_NUMBER must lead each request.
     */
    enum QueryParam {
        FISCAL_MODULE_NUMBER("?fmn="),
        KASSA_TOKEN("&token="),
        PAGE("&page="),
        SIZE("&size=");

        private final String value;

        QueryParam(String param) {
            this.value = param;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The check runs asynchronously through the callbacks below; the activity is used only to show
     * the dialog and to start the report-close activity.
     */
    public static void checkShift(Activity activity) {
        if (LibApp.getPreferences() != null) {
            zReportLastPage = LibApp.getPreferences().getInt("fenrivio_z_report_last_page", 0);
        }
        ShiftCallback errorListener = createErrorListener(activity);
        RemoteApi.ResponseCallback zReportCallback = createZReportCallback(errorListener);
        fetchZReports(zReportCallback);
    }

    private static void fetchBills(RemoteApi.ResponseCallback responseListener) {
        // Requests 100 bills per page, starting from the page stored in preferences; values are
        // appended without URL encoding.
        String request = "bills/get/byCashbox/token/mobile" + QueryParam.FISCAL_MODULE_NUMBER.getValue() + FenrivioIntents.getFiscalModuleId()
            + QueryParam.KASSA_TOKEN.getValue() + FenrivioIntents.getToken()
            + QueryParam.PAGE.getValue() + LibApp.getPreferences().getInt("fenrivio_bills_last_page", 0)
            + QueryParam.SIZE.getValue() + 100;
        sendRequest(request, responseListener);
    }

    private static void fetchZReports(RemoteApi.ResponseCallback responseListener) {
        // Requests 10 Z reports per page, using the page loaded into zReportLastPage.
        String request = "zReport/getByCashbox/byToken/mobile"
            + QueryParam.FISCAL_MODULE_NUMBER.getValue() + FenrivioIntents.getFiscalModuleId()
            + QueryParam.KASSA_TOKEN.getValue() + FenrivioIntents.getToken()
            + QueryParam.PAGE.getValue() + zReportLastPage
            + QueryParam.SIZE.getValue() + 10;
        sendRequest(request, responseListener);
    }

    public interface ShiftCallback {
        void onError(String status, String description);

        void onResult(Object object);
    }

    public enum ShiftAction {
        ShouldCloseShift,
        NoActionRequired
    }

    /**
     * The pref_fenrivio_api_url preference can replace the base URL; the request path is appended
     * directly, so the base must end with a slash.
     */
    private static void sendRequest(String request, RemoteApi.ResponseCallback responseListener) {
        String baseUrl = "https://api.mobkassa.uz/api/";
        if (LibApp.getPreferences() != null)
            baseUrl = LibApp.getPreferences().getString("pref_fenrivio_api_url", baseUrl);
        RemoteApi.sendJson("FenrivioNetworkRequests", baseUrl + request, responseListener, null);
    }

    private static RemoteApi.ResponseCallback createZReportCallback(ShiftCallback listener) {
        return new RemoteApi.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            // A non-null report time starts the bills request; a null one ends the chain without
            // notifying the listener.
            public void handleResponse(JSONObject response) {
                Log.d("FenrivioNetworkRequests", "onResponse z report: " + response.toString());

                try {
                    lastBillDate = ZReportParser.lastReportTime(response);
                    if (lastBillDate != null) {
                        fetchBills(createBillsCallback(listener, lastBillDate));
                    }
                } catch (NotLastPageException ignored) {
                    // On a non-final page the page number is reread from preferences and this same
                    // callback is reused, so the next response is handled here again.
                    zReportLastPage = LibApp.getPreferences().getInt("fenrivio_z_report_last_page", 0);
                    fetchZReports(this);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // no network response (e.g. no connection or timeout) is reported as an error
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                Log.d(
                    "FenrivioNetworkRequests",
                    "onErrorResponse: z report error: " + statusCode + " " + error.getLocalizedMessage()
                );
                // A 400 or 404 means there is no Z report to compare with, so the listener is told
                // no action is needed. Bills are then checked against time 0, so any bill with a
                // positive time produces ShouldCloseShift as a second result.
                if (statusCode == 404 || statusCode == 400) {
                    listener.onResult(ShiftAction.NoActionRequired);
                    lastBillDate = 0L;
                    fetchBills(createBillsCallback(listener, lastBillDate));
                    LibApp.getPreferences().edit().putInt("fenrivio_bills_last_page", 0).apply();
                } else {
                    listener.onError(String.valueOf(statusCode), error.getLocalizedMessage());
                }
            }
        };
    }

    /**
     * reportTime is not null here: both callers pass either a value checked against null or 0L.
     */
    private static RemoteApi.ResponseCallback createBillsCallback(ShiftCallback listener, Long reportTime) {
        return new RemoteApi.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                Long billTime;
                try {
                    // getLastBillDate stores the next bills page and throws when the response is
                    // not the last page; any other exception ends handling without calling the
                    // listener.
                    billTime = BillsResponse.getLastBillDate(response);
                } catch (NotLastPageException ignored) {
                    fetchBills(this);
                    billTime = null;
                } catch (Exception ex) {
                    return;
                }

                if (listener == null) return;

                if (billTime == null) {
                    listener.onResult(ShiftAction.NoActionRequired);
                } else if (reportTime < billTime) {
                    listener.onResult(ShiftAction.ShouldCloseShift);
                } else {
                    listener.onResult(ShiftAction.NoActionRequired);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // no network response (e.g. no connection or timeout) is reported as an error
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                Log.d(
                    "FenrivioNetworkRequests",
                    "onErrorResponse: bills error: " + statusCode + " " + error.getLocalizedMessage()
                );
                // Only 404 counts as no bills here; it also resets the stored bills page to 0.
                if (statusCode == 404) {
                    listener.onResult(ShiftAction.NoActionRequired);
                    LibApp.getPreferences().edit().putInt("fenrivio_bills_last_page", 0).apply();
                } else {
                    listener.onError(String.valueOf(statusCode), error.getLocalizedMessage());
                }
            }
        };
    }

    /**
     * Errors are only logged. onResult casts its argument, so results must be ShiftAction values,
     * and only ShouldCloseShift shows the dialog.
     */
    private static ShiftCallback createErrorListener(Activity activity) {
        return new ShiftCallback() {
            @Override
            public void onError(String status, String description) {
                Log.d("FenrivioNetworkRequests", "onError: " + status + " " + description);
            }

            @Override
            public void onResult(Object object) {
                onAction((ShiftAction) object);
            }

            public void onAction(ShiftAction action) {
                if (action == ShiftAction.ShouldCloseShift) {
                    showCloseShiftDialog(activity);
                }
            }
        };
    }

    public static void showCloseShiftDialog(Activity activity) {
        new AlertDialogBuilder(activity)
            .setTitleRes(R.string.mk_last_shift_not_closed)
            .setMessageRes(R.string.mk_we_recommend_to_close)
            .setPositiveButtonWithAction(R.string.proceed, () -> startFiscalActivity(activity))
            .setNegativeButton(R.string.negative_current)
            .show2();
    }

    /**
     * Started with request code 3; a null intent means the install prompt has already been shown.
     */
    private static Unit startFiscalActivity(Activity activity) {
        Intent fiscalIntent = FenrivioIntents.buildReportCloseIntent(activity);
        if (fiscalIntent != null) {
            activity.startActivityForResult(fiscalIntent, 3);
        }
        return Unit.INSTANCE;
    }

}
