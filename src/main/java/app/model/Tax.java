/*
 * Describes a named tax with a code and a numeric rate on top of BaseEntity's id, name and deleted
 * fields. factory.fromJson fills a TaxBuilderImpl from JSON and builds the Tax. toJson writes only
 * name, code and rate, so id and deleted are not carried back out.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiException;
import app.model2.ErrorCode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Tax extends BaseEntity {
    public static final TaxFactory factory = new TaxFactory(null);
    public static final int SIZE = 8;

    private String code;
    private double rate;

    protected Tax(TaxBuilder builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(builder, "builder");
        code = builder.getCode();
        rate = builder.getRate();
    }

    /**
     * Copy used by clone; the base fields, including uuid, come from super.
     */
    protected Tax(Tax tax) {
        super(tax);
        Intrinsics.checkNotNullParameter(tax, "tax");
        code = tax.code;
        rate = tax.rate;
    }

    @Override
    public String toString() {
        try {
            final String jsonString = toJson().toString();
            Intrinsics.checkNotNullExpressionValue(jsonString, "toString(...)");
            return jsonString;
        } catch (ApiException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Tax clone() {
        return new Tax(this);
    }

    /**
     * JSONObject.put rejects NaN and infinite doubles with JSONException, which becomes an
     * ApiException with CREATE_FALL here; toString then prints it and returns "".
     */
    public final JSONObject toJson() throws ApiException {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("name", getName());
            obj.put("code", code);
            obj.put("rate", rate);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(ErrorCode.CREATE_FALL);
        }
        return obj;
    }

    public final String getCode() {
        return code;
    }

    public final double getRate() {
        return rate;
    }

    public abstract static class TaxBuilder extends BaseEntityBuilder {
        private String code = "";
        /**
         * Stays 0.0 when never set.
         */
        private double rate;

        public final String getCode() {
            return code;
        }

        public final double getRate() {
            return rate;
        }

        public final TaxBuilder setCode(final String code) {
            Intrinsics.checkNotNullParameter(code, "_code");
            this.code = code;
            return this;
        }

        public final TaxBuilder setRate(double rate) {
            this.rate = rate;
            return this;
        }
    }

    public static final class TaxFactory {
        private TaxFactory() {
        }

        public TaxFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final TaxBuilder newBuilder() {
            return new TaxBuilderImpl();
        }

        public final Tax fromJson(JSONObject obj) {
            Intrinsics.checkNotNullParameter(obj, "obj");
            // The Tax setters come first because BaseEntityBuilder's setters return the base
            // builder type. A missing "rate" gives optDouble's NaN, not 0, so such a Tax cannot be
            // written by toJson.
            BaseEntity entity = newBuilder()
                    .setCode(obj.optString("code"))
                    .setRate(obj.optDouble("rate"))
                    .setId(obj.optString("_id"))
                    .setName(obj.optString("name"))
                    .setDeleted(obj.optBoolean("deleted"))
                    .build();
            Intrinsics.checkNotNullExpressionValue(entity, "build(...)");
            // The cast holds because newBuilder returns a TaxBuilderImpl, whose build creates a
            // Tax.
            return (Tax) entity;
        }
    }

}
