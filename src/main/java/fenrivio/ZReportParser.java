/*
 * Reads paged JSON responses that hold Z reports and extracts the close time of the last report as
 * epoch milliseconds, with key names held in static JsonKey fields. lastReportTime walks from
 * response to content. When the page is not flagged last, it stores the final page index in
 * preferences and throws NotLastPageException instead of returning.
 */
package fenrivio;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ZReportParser {
        public static JsonKey messageKey = new JsonKey("message");
        public static JsonKey responseKey = new JsonKey("response");
        public static JsonKey contentKey = new JsonKey("content");
        public static JsonKey zCloseTimeKey = new JsonKey("z_close_time");
        public static JsonKey lastKey = new JsonKey("last");
        public static JsonKey totalPagesKey = new JsonKey("totalPages");


        public static long parseDateTime(String dateTime) throws ParseException {
            // Expects ISO-8601 text with milliseconds and a zone offset or Z; other text throws
            // ParseException, and a new formatter is made on each call because SimpleDateFormat is
            // not thread-safe.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
            Date date = simpleDateFormat.parse(dateTime);
            return date.getTime();
        }

        // On the last page returns the close time of the last report; otherwise stores the page to load and throws
        public static Long lastReportTime(JSONObject jsonObject) throws NotLastPageException {
            // Returns null when there is no input, response object or content array, and 0 when
            // content is empty or the time can't be parsed.
            if(jsonObject == null) return null;
            jsonObject = jsonObject.optJSONObject(responseKey.getValue());
            if(jsonObject == null) return null;

            if(jsonObject.optBoolean(lastKey.getValue())){
                JSONArray checksArray = jsonObject.optJSONArray(contentKey.getValue());

                if(checksArray == null) return null;

                JSONObject lastCheck;
                try {
                    // An empty array asks for index -1 and a non-object element fails the cast;
                    // both end in 0.
                    lastCheck = (JSONObject) checksArray.get(checksArray.length() - 1);
                } catch (Exception e) {
                    return 0L;
                }

                try {
                    // A missing z_close_time becomes an empty string, which fails to parse and
                    // yields 0.
                    return ZReportParser.parseDateTime(lastCheck.optString(zCloseTimeKey.getValue()));
                } catch (Exception e) {
                    return 0L;
                }

            } else {
                // The stored index is totalPages minus one, e.g. 5 pages store 4; a missing count
                // stores -1.
                int newPage = jsonObject.optInt(totalPagesKey.getValue()) - 1;
                // When preferences are unavailable the write is skipped, but the exception is
                // still thrown.
                if(LibApp.getPreferences() != null) LibApp.getPreferences().edit().putInt("fenrivio_z_report_last_page", newPage).apply();
                throw new NotLastPageException();
            }
        }
    }
