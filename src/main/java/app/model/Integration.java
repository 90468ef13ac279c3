/*
 * Describes one named integration (type, version, active flag, settings text, account id) on top
 * of BaseEntity's id, name and deleted fields. A builder gathers the values and normalizes
 * settings through JSON on the way in. factory.fromJson fills that builder from a JSON object,
 * taking the account id from the "account_id" key of the nested settings object. toJson writes
 * name, type, active, version, settings and deleted, but neither id nor accountId.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiException;
import app.model2.ErrorCode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Integration extends BaseEntity {
    public static final IntegrationFactory factory = new IntegrationFactory(null);
    public static final int SIZE = 8;

    private boolean active;
    private String type;
    private String version;
    private String settings;
    private String accountId;

    /**
     * Settings are parsed by getSettingsJson and turned back into text, so empty or unparsable
     * input is stored as "{}", and valid JSON is stored re-serialized, with whitespace dropped.
     */
    protected Integration(IntegrationBuilder builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(builder, "builder");
        active = builder.isActive();
        type = builder.getType();
        version = builder.getVersion();
        settings = builder.getSettingsJson().toString();
        accountId = builder.getAccountId();
    }

    /**
     * Copy used by clone; super(integration) copies the shared base fields, including uuid.
     */
    protected Integration(Integration integration) {
        super(integration);
        Intrinsics.checkNotNullParameter(integration, "integration");
        active = integration.active;
        type = integration.type;
        version = integration.version;
        settings = integration.settings;
        accountId = integration.accountId;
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
    public Integration clone() {
        return new Integration(this);
    }

    /**
     * Settings are put as a string value, so they appear in the output as quoted JSON text, not as
     * a nested object. A JSONException becomes a declared ApiException with CREATE_FALL.
     */
    public final JSONObject toJson() throws ApiException {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("name", getName());
            obj.put("type", type);
            obj.put("active", active);
            obj.put("version", version);
            obj.put("settings", settings);
            obj.put("deleted", isDeleted());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(ErrorCode.CREATE_FALL);
        }
        return obj;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final String getSettings() {
        return this.settings;
    }

    public final String getType() {
        return this.type;
    }

    public abstract static class IntegrationBuilder extends BaseEntityBuilder {
        private boolean active;
        private String type = "";
        private String version = "";
        private String settings = "";
        private String accountId = "";

        public final String getAccountId() {
            return accountId;
        }

        public final boolean isActive() {
            return active;
        }

        /**
         * Empty text yields an empty object without parsing. Malformed text such as "{a" throws
         * JSONException in the constructor and also yields an empty object, so this method does
         * not throw on bad settings text.
         */
        public final JSONObject getSettingsJson() {
            try {
                return settings.length() > 0 ? new JSONObject(settings) : new JSONObject();
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        public final String getType() {
            return this.type;
        }

        public final String getVersion() {
            return this.version;
        }

        public final IntegrationBuilder setAccountId(final String accountId) {
            Intrinsics.checkNotNullParameter(accountId, "_accountId");
            this.accountId = accountId;
            return this;
        }

        public final IntegrationBuilder setActive(final boolean active) {
            this.active = active;
            return this;
        }

        /**
         * Stores the object's text form; the Integration constructor parses it again.
         */
        public final IntegrationBuilder setSettings(final JSONObject settings) {
            Intrinsics.checkNotNullParameter(settings, "_settings");
            this.settings = settings.toString();
            return this;
        }

        public final IntegrationBuilder setType(final String type) {
            Intrinsics.checkNotNullParameter(type, "_type");
            this.type = type;
            return this;
        }

        public final IntegrationBuilder setVersion(final String version) {
            Intrinsics.checkNotNullParameter(version, "_version");
            this.version = version;
            return this;
        }
    }

    public static final class IntegrationFactory {
        private IntegrationFactory() {
        }

        public IntegrationFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns a new IntegrationBuilderImpl on each call, so each builder gets its own random
         * uuid.
         */
        public final IntegrationBuilder newBuilder() {
            return new IntegrationBuilderImpl();
        }

        public final Integration fromJson(JSONObject obj) {
            Intrinsics.checkNotNullParameter(obj, "obj");

            // A missing or non-object "settings" value becomes an empty object, which leaves the
            // account id "".
            JSONObject settings = obj.optJSONObject("settings");
            if (settings == null) {
                settings = new JSONObject();
            }
            String accountId = settings.optString("account_id", "");
            Intrinsics.checkNotNull(accountId);
            // The Integration setters come first because setName, setId and setDeleted return
            // BaseEntityBuilder, after which the Integration-specific setters can no longer be
            // reached in the chain. Missing keys give "" or false.
            BaseEntity entity = newBuilder().setActive(obj.optBoolean("active")).setType(obj.optString("type")).setVersion(obj.optString("version")).setSettings(settings).setAccountId(accountId).setName(obj.optString("name")).setId(obj.optString("_id")).setDeleted(obj.optBoolean("deleted")).build();
            Intrinsics.checkNotNullExpressionValue(entity, "build(...)");
            // The cast holds because newBuilder returns an IntegrationBuilderImpl, whose build
            // creates an Integration.
            return (Integration) entity;
        }
    }
}
