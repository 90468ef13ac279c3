package fenrivio;

import android.util.Log;

import com.mellelor.pos.lib.LibApp;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BillsResponse {
    private static String TAG = "FenriVioBillsResponse";
    public static JsonKey RESPONSE_KEY = new JsonKey("response");
    public static JsonKey CONTENT_KEY = new JsonKey("content");
    public static JsonKey LAST_KEY = new JsonKey("last");
    public static JsonKey DATA_TIME_KEY = new JsonKey("data_time");
    public static JsonKey TOTAL_PAGES_KEY = new JsonKey("totalPages");

    /*
     * Returns data_time of the last object in the "content" array, 0 if the array is missing,
     * or null if it can't be read. When the response isn't the last page, stores
     * totalPages - 1 as the bills page to request next and throws NotLastPageException.
     */
    public static Long getLastBillDate(JSONObject json) throws NotLastPageException {
        JSONObject metaDataJson = json.optJSONObject(RESPONSE_KEY.getValue());
        if (metaDataJson == null) {
            return null;
        }
        // optBoolean gives false when "last" is absent, so such a response is treated as not the
        // last page.
        Boolean isLast = metaDataJson.optBoolean(LAST_KEY.getValue());
        Log.d(TAG, "getLastBillDate: is last: " + isLast);

        if (!isLast) {
            // Stores totalPages - 1 as the page fetchBills requests next; e.g. totalPages 5 stores
            // 4.
            int lastPage = metaDataJson.optInt(TOTAL_PAGES_KEY.getValue());
            Log.d(TAG, "getLastBillDate: last page: " + lastPage);

            if (LibApp.getPreferences() != null) {
                LibApp.getPreferences().edit()
                    .putInt("fenrivio_bills_last_page", lastPage - 1)
                    .apply();
            }

            throw new NotLastPageException();
        }

        JSONArray billsArray = metaDataJson.optJSONArray(CONTENT_KEY.getValue());
        if (billsArray == null) {
            return 0L;
        }

        try {
            // An empty array gives index -1, so getJSONObject throws and the method falls through
            // to return null.
            JSONObject lastItem = billsArray.getJSONObject(billsArray.length() - 1);
            return lastItem.getLong(DATA_TIME_KEY.getValue());
        } catch (Exception ex) {
            Log.e("FenriVioBillsResponse", "getLastBillDate: ", ex);
        }

        return null;
    }

}
