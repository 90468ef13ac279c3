package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company settings as the server sends them. The whole object is kept, so that a company
 * saved to the cache or sent back with a changed tax number keeps every field it came with.
 */
public final class Company {
    public static final CompanyFactory Companion = new CompanyFactory();
    private final JSONObject json;

    public Company() {
        this(new JSONObject());
    }

    private Company(JSONObject json) {
        this.json = json;
    }

    /**
     * Stored under "tax_number".
     */
    public void setTaxNumber(String taxNumber) {
        try {
            json.put("tax_number", taxNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A copy, so that changes to it do not reach this company.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static final class CompanyFactory {
        private CompanyFactory() {
        }

        /**
         * Copies the object, so that later changes to it do not reach the company.
         */
        public Company fromJson(JSONObject jo) {
            try {
                return new Company(new JSONObject(jo.toString()));
            } catch (JSONException e) {
                return new Company();
            }
        }
    }
}
