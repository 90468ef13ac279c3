package printer2;

import app.model2.StatusCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsing helpers of the session cache.
 */
final class Utils {

    private Utils() {
    }

    /**
     * Each object of the array becomes a category with its "code" and "name"; entries that are not
     * objects are skipped.
     */
    static List<StatusCode> parseUserOrderCategories(JSONArray array) {
        List<StatusCode> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                categories.add(new StatusCode(item.optInt("code", 0), item.optString("name", "")));
            }
        }
        return categories;
    }
}
