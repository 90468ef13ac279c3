/*
 * Holds one set of settings (edrpou, license, login, password, token, title, tax and a default
 * flag) and converts it to and from JSON. Instances come from factory.newBuilder(), which hands
 * out a CheckboxBuilderImpl, or from factory.fromJson, which reads each field by the same key
 * toJson writes; the key "default" carries the flag. Every string setter on the object and on the
 * builder rejects null, and builder strings start as "", so a built Checkbox holds no null
 * strings. clone goes through the copy constructor.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiException;
import app.model2.ErrorCode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Checkbox implements Serializable, Cloneable {

    /**
     * Single shared factory, created through the constructor that takes a marker; null is passed
     * because that argument is not read.
     */
    public static final CheckboxFactory factory = new CheckboxFactory(null);
    public static final int SIZE = 8;
    private final long version = 1L;
    private final String tag = Checkbox.class.getSimpleName();
    private String edrpou;
    private String license;
    private String login;
    private String password;
    private String token;
    private String title;
    private String tax;
    private boolean isDefault;

    /**
     * Copies all eight fields from the builder, whose getters return the last value set, or "" and
     * false if a value was never set.
     */
    protected Checkbox(CheckboxBuilder builder) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        edrpou = builder.getEdrpou();
        license = builder.getLicense();
        login = builder.getLogin();
        password = builder.getPassword();
        token = builder.getToken();
        title = builder.getTitle();
        tax = builder.getTax();
        isDefault = builder.isDefault();
    }

    /**
     * Backs clone(): the strings are shared by reference, which is harmless since String is
     * immutable, and later setter calls on either copy do not affect the other.
     */
    protected Checkbox(Checkbox checkbox) {
        Intrinsics.checkNotNullParameter(checkbox, "checkbox");
        edrpou = checkbox.edrpou;
        license = checkbox.license;
        login = checkbox.login;
        password = checkbox.password;
        token = checkbox.token;
        title = checkbox.title;
        tax = checkbox.tax;
        isDefault = checkbox.isDefault;
    }

    @Override
    public Checkbox clone() {
        return new Checkbox(this);
    }

    /**
     * Writes the eight fields under fixed keys, so the output carries the password and token as
     * plain text. A JSONException is rethrown as ApiException with CREATE_FALL, so callers that
     * want to handle it must catch ApiException even though the signature does not declare it.
     */
    public final JSONObject toJson() {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("edrpou", edrpou);
            obj.put("license", license);
            obj.put("login", login);
            obj.put("password", password);
            obj.put("token", token);
            obj.put("title", title);
            obj.put("tax", tax);
            obj.put("default", isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
            // sneakyThrow always throws, so this outer throw is never reached; it only lets the
            // catch block end without a return value.
            throw sneakyThrow(new ApiException(ErrorCode.CREATE_FALL));
        }
        return obj;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception object propagates unchanged
        // whatever its type.
        throw (T) thrown;
    }

    public final boolean isDefault() {
        return this.isDefault;
    }

    public final String getEdrpou() {
        return this.edrpou;
    }

    public final String getLicense() {
        return this.license;
    }

    public final String getLogin() {
        return this.login;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getTax() {
        return this.tax;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setDefault(final boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The string setters throw on null, keeping the no-null-string rule; JSONObject.put drops a
     * key whose value is null, so the rule keeps every key present in toJson's output.
     */
    public final void setEdrpou(final String edrpou) {
        Intrinsics.checkNotNullParameter(edrpou, "<set-?>");
        this.edrpou = edrpou;
    }

    public final void setLicense(final String license) {
        Intrinsics.checkNotNullParameter(license, "<set-?>");
        this.license = license;
    }

    public final void setLogin(final String login) {
        Intrinsics.checkNotNullParameter(login, "<set-?>");
        this.login = login;
    }

    public final void setPassword(final String password) {
        Intrinsics.checkNotNullParameter(password, "<set-?>");
        this.password = password;
    }

    public final void setTax(final String tax) {
        Intrinsics.checkNotNullParameter(tax, "<set-?>");
        this.tax = tax;
    }

    public final void setTitle(final String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setToken(final String token) {
        Intrinsics.checkNotNullParameter(token, "<set-?>");
        this.token = token;
    }

    @Override
    public String toString() {
        // If toJson fails with ApiException, the error is printed and "" is returned, so toString
        // does not throw for a failed conversion.
        try {
            // toJson() may throw ApiException without declaring it
            if (false) {
                throw (ApiException) null;
            }
            final String jsonString = toJson().toString();
            Intrinsics.checkNotNullExpressionValue(jsonString, "toString(...)");
            return jsonString;
        } catch (ApiException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Abstract, so construction goes through a subclass; the getters let the Checkbox constructor
     * read the collected values.
     */
    public abstract static class CheckboxBuilder {
        /**
         * Unset fields stay "" and the flag stays false, so they serialize as empty strings and
         * false.
         */
        private String edrpou = "";
        private String license = "";
        private String login = "";
        private String password = "";
        private String token = "";
        private String title = "";
        private String tax = "";
        private boolean isDefault;

        public abstract Checkbox build();

        public final boolean isDefault() {
            return isDefault;
        }

        public final String getEdrpou() {
            return edrpou;
        }

        public final String getLicense() {
            return license;
        }

        public final String getLogin() {
            return login;
        }

        public final String getPassword() {
            return password;
        }

        public final String getTax() {
            return tax;
        }

        public final String getTitle() {
            return title;
        }

        public final String getToken() {
            return token;
        }

        /**
         * Each setter returns this same builder, typed as CheckboxBuilder, so they chain in any
         * order before build().
         */
        public final CheckboxBuilder setDefault(final boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        public final CheckboxBuilder setEdrpou(final String edrpou) {
            Intrinsics.checkNotNullParameter(edrpou, "_edrpou");
            this.edrpou = edrpou;
            return this;
        }

        public final CheckboxBuilder setLicense(final String license) {
            Intrinsics.checkNotNullParameter(license, "_license");
            this.license = license;
            return this;
        }

        public final CheckboxBuilder setLogin(final String login) {
            Intrinsics.checkNotNullParameter(login, "_login");
            this.login = login;
            return this;
        }

        public final CheckboxBuilder setPassword(final String password) {
            Intrinsics.checkNotNullParameter(password, "_password");
            this.password = password;
            return this;
        }

        public final CheckboxBuilder setTax(final String tax) {
            Intrinsics.checkNotNullParameter(tax, "_tax");
            this.tax = tax;
            return this;
        }

        public final CheckboxBuilder setTitle(final String title) {
            Intrinsics.checkNotNullParameter(title, "_title");
            this.title = title;
            return this;
        }

        public final CheckboxBuilder setToken(final String token) {
            Intrinsics.checkNotNullParameter(token, "_token");
            this.token = token;
            return this;
        }
    }

    /**
     * The public constructor ignores its marker argument and delegates to the private one.
     */
    public static final class CheckboxFactory {
        private CheckboxFactory() {
        }

        public CheckboxFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final CheckboxBuilder newBuilder() {
            return new CheckboxBuilderImpl();
        }

        /**
         * Missing keys fall back to optString's "" and optBoolean's false, so {"title":"Shop"}
         * yields title "Shop", every other string "" and default false. A numeric value becomes
         * text: {"tax":5} gives tax "5".
         */
        public final Checkbox fromJson(JSONObject obj) {
            Intrinsics.checkNotNullParameter(obj, "obj");
            return newBuilder().setEdrpou(obj.optString("edrpou")).setLicense(obj.optString("license"))
                    .setLogin(obj.optString("login")).setPassword(obj.optString("password"))
                    .setToken(obj.optString("token")).setTitle(obj.optString("title"))
                    .setTax(obj.optString("tax")).setDefault(obj.optBoolean("default"))
                    .build();
        }
    }
}
