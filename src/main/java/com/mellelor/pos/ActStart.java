/*
 * Runs the app's startup sign-in screen, where a welcome panel, an email and password form and a
 * progress panel are switched by visibility as the flow moves on. onCreate binds the views and
 * then tries an auto-login from stored preferences and cached permissions. Otherwise the user
 * submits credentials, and the server profile, or a cached copy when the request fails, is parsed
 * into a Bundle, saved to SharedPreferences and LibCache, and applied. Both login paths first pass
 * a consent dialog that a stored flag turns off once accepted. After a successful login, a
 * background task fills the local caches in a fixed order and opens ActMain, while TC sends a
 * chain of analytics calls.
 */
package com.mellelor.pos;

import kotlin.Unit;

import app.model.CashShift;
import app.model.Printer;

import app.products.panel.FullscreenActivity;

import app.dialog4.AlertDialogBuilder;

import app.log.AppLogger;

import app.analytics.EventTracker;

import app.listener.DialogListener;

import app.dialog3.BaseBottomSheetDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import printer2.DateUtils;
import printer2.Defaults;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.Permissions;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the sign-in flow. As a DialogListener, its openDialog is the single entry
 * that turns a dialog id and a Bundle into one of the alert dialogs built below.
 */
public class ActStart extends FullscreenActivity implements DialogListener {
    /**
     * The three layouts are the screen's states: welcome, form and progress. Login code hides one
     * and shows another instead of navigating, and welcome() must have bound them before initAuth
     * or any login path touches them.
     */
    private View welcomeLayout, emailLayout, progressLayout, helpButton, websiteLink;

    /**
     * Form views bound in authentificate(). attemptLogin reads the inputs and sets required-field
     * errors on the layouts, and statusMessage shows the data loader's progress text.
     */
    private TextInputLayout emailInputLayout;
    private TextInputLayout passwordInputLayout;
    private EditText emailInput;
    private EditText passwordInput;
    private ImageView serverSettingsButton;
    private TextView statusMessage;

    /**
     * Used by the company image animation in initAuth. A factor of 1.2 makes the slide slow down a
     * little more sharply than the default deceleration.
     */
    private final Interpolator interpolator = new DecelerateInterpolator(1.2f);

    // Sends session and user properties to the analytics backend after a successful login
    private static class TC {

        /**
         * Entry of the analytics chain: IP lookup, then $session_start, $authorized, the user
         * properties and finally the locale event. Each step is started from the previous call's
         * success callback. An empty current user id sends nothing. Only the IP lookup continues
         * on failure; any later error ends the chain silently, so a failed $authorized request,
         * for example, means no properties or locale are sent.
         */
        void start() {
            String currentUserId = LibUtils.getUser();
            if (TextUtils.isEmpty(currentUserId)) { return; }
            ApiClient.getIpLocation("ActStart", new ApiClient.ResponseCallback() {
                public void handleResponse(JSONObject response) {
                    String userIp = "";
                    if (response != null) {
                        // The lookup service's query field is taken as the client IP; a null
                        // response keeps it empty.
                        userIp = response.optString("query", "");
                    }
                    sendSessionStart(currentUserId, userIp);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed lookup still starts the session, just without an IP.
                    sendSessionStart(currentUserId, "");
                }

                @Override
                public void onResponse(Object o) {
                    // Responses are cast to JSONObject and handed to handleResponse, which
                    // tolerates a null body.
                    handleResponse((JSONObject) o);
                }
            });
        }

        /**
         * Posts $session_start with the IP under $ip only when one was found, so an empty IP
         * leaves the map empty rather than sending a blank value. Success moves on to
         * sendAuthorized; the empty error handler stops the chain there.
         */
        private void sendSessionStart(final String userIdapp_, String ipAddress) {
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(ipAddress)) {
                map.put("$ip", ipAddress);
            }
            EventTracker.trackEvent("$session_start", map, new ApiClient.ResponseCallback() {
                public void handleResponse(JSONObject response) {
                    sendAuthorized(userIdapp_);
                }

                @Override
                public void onResponse(Object o) {
                    handleResponse((JSONObject) o);
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }

        /**
         * Sends the $authorized user event carrying the stored name and email. A JSONException
         * here is only printed, and the event still goes out with whatever fields were set. Its
         * success triggers sendUserProperties.
         */
        private void sendAuthorized(final String userIdapp_) {
            JSONObject eventProperties = new JSONObject();
            try {
                eventProperties.put("$name", LibUtils.getName());
                eventProperties.put("$email", LibUtils.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.sendUserEvent("ActStart", userIdapp_, "$authorized", eventProperties, new ApiClient.ResponseCallback() {
                public void handleResponse(JSONObject response) {
                    sendUserProperties(userIdapp_);
                }

                @Override
                public void onResponse(Object o) {
                    handleResponse((JSONObject) o);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }

        /**
         * Last link of the chain. It derives the app language code from the current configuration
         * locale through LibUtils.getAppLanguage, lowercased with Locale.US and trimmed so the
         * result does not depend on the device locale's case rules. An empty code sends nothing.
         * Otherwise it sends the event papp_locale_ followed by the code, for example
         * papp_locale_de for code de, with a $name taken from the languages array when one is
         * found.
         */
        private void sendLocale(final String userIdapp_) {
            Resources app_Res = LibApp.getResourcesFromApp();
            String localeName = app_Res.getConfiguration().locale.getLanguage();
            String language = LibUtils.getAppLanguage(localeName).toLowerCase(Locale.US).trim();
            JSONObject additionalParams = new JSONObject();
            if (!TextUtils.isEmpty(language)) {
                // Entries are read as code:name, and the first entry whose code matches
                // case-insensitively supplies $name. Entries without a colon are skipped. Both
                // breaks end the scan at the first match even if putting the name failed, in which
                // case the event carries no $name.
                String[] languages = app_Res.getStringArray(R.array.pref_languages);
                for (String language2 : languages) {
                    if (!TextUtils.isEmpty(language2)) {
                        String[] languageParts = language2.split(":");
                        if (languageParts.length > 1 && language.equalsIgnoreCase(languageParts[0])) {
                            try {
                                additionalParams.put("$name", languageParts[1]);
                                break;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                ApiClient.sendUserEvent("ActStart", userIdapp_, "papp_locale_" + language, additionalParams, new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject response) {
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        }

        /**
         * Builds one batch of property operations, each an object with op, key and value, from the
         * preferences that saveSessionPrefs wrote at login. It then posts the batch and, on
         * success, calls sendLocale. Empty strings and zero timestamps are simply left out, not
         * cleared. The exceptions are stopped, papp_printer and the two papp_kkm keys, which get a
         * delete op when absent. The app name, access counter, version fields, orientation,
         * catalog type, device and API level are always included.
         */
        private void sendUserProperties(final String userIdapp_) {
            JSONArray properties = new JSONArray();
            SharedPreferences sp = LibApp.getPreferences();
            String userName = "";
            String userEMail = "";
            String userPhone = "";
            String companKey = "";
            String role = "";
            String registration = "";
            String tarif_type = "";
            String tarif_price = "";
            String tarif_period = "";
            String tarif_period_type = "";
            String balance = "";
            long companyCreated = 0;
            long addedDate = 0;
            long stopedDate = 0;
            // Without preferences every value keeps its empty or zero default, so the batch holds
            // only the always-sent entries and the delete ops.
            if (sp != null) {
                userName = sp.getString("pref_name", "");
                userEMail = sp.getString("pref_email", "");
                userPhone = sp.getString("pref_phone", "");
                companKey = sp.getString("pref_client", "");
                role = sp.getString("pref_role", "");
                registration = sp.getString("pref_registration", "");
                tarif_type = sp.getString("pref_tarif_type", "");
                tarif_price = sp.getString("pref_tarif_price", "");
                tarif_period = sp.getString("pref_tarif_pay_period", "");
                tarif_period_type = sp.getString("pref_tarif_period_type", "");
                balance = sp.getString("pref_billing_balance", "");
                companyCreated = sp.getLong("pref_company_created", 0);
                addedDate = sp.getLong("pref_invited", 0);
                stopedDate = sp.getLong("pref_stoped", 0);
            }
            if (!TextUtils.isEmpty(userName)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "$name");
                    param.put("value", userName);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(userEMail)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "$email");
                    param.put("value", userEMail);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(userPhone)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "$phone");
                    param.put("value", userPhone);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(companKey)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "Company ID");
                    param.put("value", companKey);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(role)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "role");
                    param.put("value", role);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(registration)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "reg_source");
                    param.put("value", registration);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(tarif_type)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "tarif_type");
                    param.put("value", tarif_type);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(tarif_price)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "tarif_price");
                    param.put("value", tarif_price);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The period needs both parts and sends them joined without a separator; for example,
            // period 3 and type M give 3M. If either part is missing, the key is dropped.
            if (!TextUtils.isEmpty(tarif_period) && !TextUtils.isEmpty(tarif_period_type)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "tarif_period");
                    param.put("value", tarif_period + tarif_period_type);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(balance)) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "balance");
                    param.put("value", balance);
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The stored timestamps are in seconds and formatTimestamp2 is given milliseconds, so
            // a stored 1 is passed as 1000. The multiplication is done on long values.
            if (companyCreated != 0) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("op", "update_or_create");
                    param.put("key", "created");
                    param.put("value", Money.formatTimestamp2(companyCreated * 1000, false));
                    properties.put(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (addedDate != 0) {
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "update_or_create");
                    m.put("key", "added");
                    m.put("value", Money.formatTimestamp2(addedDate * 1000, false));
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Unlike the other optional keys, a missing stopped preference sends a delete op, so
            // the server-side property does not remain once the preference is gone.
            if (stopedDate != 0) {
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "update_or_create");
                    m.put("key", "stopped");
                    m.put("value", Money.formatTimestamp2(stopedDate * 1000, false));
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "delete");
                    m.put("key", "stopped");
                    m.put("value", "");
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                JSONObject param = new JSONObject();
                param.put("op", "update_or_create");
                param.put("key", "app");
                param.put("value", "PAPP");
                properties.put(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This counter is the only entry sent with op add and value 1 instead of
            // update_or_create, on every login that reaches this step.
            try {
                JSONObject param = new JSONObject();
                param.put("op", "add");
                param.put("key", "papp_access_count");
                param.put("value", "1");
                properties.put(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject param = new JSONObject();
                param.put("op", "update_or_create");
                param.put("key", "papp_version");
                param.put("value", LibApp.getVersionName());
                properties.put(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject m = new JSONObject();
                m.put("op", "update_or_create");
                m.put("key", "papp_version_code");
                m.put("value", String.valueOf(LibApp.getVersionCode()));
                properties.put(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The cached printer's summary is reported when a printer is set; no printer deletes
            // the property.
            Printer printer = LibCache.getPrinter();
            if (printer == null) {
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "delete");
                    m.put("key", "papp_printer");
                    m.put("value", "");
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "update_or_create");
                    m.put("key", "papp_printer");
                    m.put("value", printer.getSummary());
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A type of -1 takes the branch that deletes both device keys; any other type reports
            // its code and name.
            if (KktHelper.getKktType() == -1) {
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "delete");
                    m.put("key", "papp_kkm_type");
                    m.put("value", "");
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "delete");
                    m.put("key", "papp_kkm_name");
                    m.put("value", "");
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "update_or_create");
                    m.put("key", "papp_kkm_type");
                    m.put("value", KktHelper.getKktCode());
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject m = new JSONObject();
                    m.put("op", "update_or_create");
                    m.put("key", "papp_kkm_name");
                    m.put("value", KktHelper.getKktName());
                    properties.put(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                JSONObject m = new JSONObject();
                m.put("op", "update_or_create");
                m.put("key", "papp_screen_orientation");
                // The orientation is read from a string resource, not from the current
                // configuration.
                m.put("value", LibApp.getResourcesFromApp().getString(R.string.ui_orientation));
                properties.put(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject m = new JSONObject();
                m.put("op", "update_or_create");
                m.put("key", "papp_catalog_list_type");
                // Reports list or grid from the LibUtils catalog setting at the time of login.
                m.put("value", LibUtils.isCatalogList() ? "list" : "grid");
                properties.put(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject m = new JSONObject();
                m.put("op", "update_or_create");
                m.put("key", "papp_device");
                m.put("value", LibUtils.getDeviceDescription());
                properties.put(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject m = new JSONObject();
                m.put("op", "update_or_create");
                m.put("key", "papp_android_api");
                m.put("value", String.valueOf(Build.VERSION.SDK_INT));
                properties.put(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // sendLocale runs only when this update succeeds; a failed update ends the chain.
            ApiClient.updateUserProperties("ActStart", userIdapp_, properties, new ApiClient.ResponseCallback() {
                public void handleResponse(JSONObject response) {
                    sendLocale(userIdapp_);
                }

                @Override
                public void onResponse(Object o) {
                    handleResponse((JSONObject) o);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * Handles a manual sign-in. The consent dialog takes priority and returns early when it is
     * shown. Both fields are trimmed, so a password with surrounding spaces is sent without them.
     * The email is checked first, so when both are empty only the email shows an error and gets
     * focus. On valid input the form is swapped for the progress panel and the credentials request
     * starts; its callbacks pick a profile object and pass it to handleLoginResponse.
     */
    private void attemptLogin() {
        if (showClientConfirmIfNeeded()) {
            return;
        }
        // Clearing old errors first keeps a message from a previous attempt from staying on a
        // field that is now filled.
        emailInputLayout.setError(null);
        passwordInputLayout.setError(null);
        String username = emailInput.getText().toString().trim();
        String userpass = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            emailInputLayout.setError(getString(R.string.ui_error_field_required));
            emailInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(userpass)) {
            passwordInputLayout.setError(getString(R.string.ui_error_field_required));
            passwordInput.requestFocus();
            return;
        }
        emailLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        statusMessage.setText(R.string.ui_auth_progress_prepare);
        final String userId_ = username;
        final String userPass_ = userpass;
        ApiClient.getProfileByCredentials("ActStart", userId_, userPass_, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject result) {
                JSONObject profileData = null;
                // The cache key comes from this exact login and password, so a cached profile is
                // only found for the same pair that was used when handleLoginResponse saved it.
                String profileKey = Money.buildKey(userId_, userPass_);
                // Profile choice works as follows. Status true uses the response, and a null
                // response falls back to the cached profile. For codes 501, 505 and 506 the cached
                // copy is removed and the server's error is used, so an older cached profile
                // cannot log the user in. Any other error prefers the cache and uses the error
                // response only when nothing is cached.
                if (result == null || !result.optBoolean("status", false)) {
                    if (result != null) {
                        String errorCode = result.optString("error", "");
                        boolean shouldResetPassword = false;
                        switch (errorCode) {
                            case "501":
                            case "505":
                            case "506":
                                shouldResetPassword = true;
                                break;
                        }
                        if (shouldResetPassword) {
                            LibCache.removeProfile(profileKey);
                            profileData = result;
                        } else {
                            profileData = LibCache.getProfile(profileKey);
                            if (profileData == null) {
                                profileData = result;
                            }
                        }
                    } else {
                        profileData = LibCache.getProfile(profileKey);
                    }
                } else {
                    profileData = result;
                }
                Bundle bundle = new Bundle();
                bundle.putString("method", "email");
                // The login event is logged for every server response, including failed ones,
                // before the result is handled.
                LibApp.getAnalytics().logEvent("login", bundle);
                handleLoginResponse(userId_, userPass_, profileData, null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ActStart", "onErrorResponse: " + error.networkResponse + " " + error.getMessage());
                String profileKey = Money.buildKey(userId_, userPass_);
                // A network failure tries an offline login from the cached profile. Without one,
                // handleLoginResponse gets null and shows a message derived from this error.
                handleLoginResponse(userId_, userPass_, LibCache.getProfile(profileKey), error);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject) o);
            }
        });
    }

    /**
     * Returns true when it has taken over the screen, either by showing the consent dialog or by
     * starting the data load, and false when the form should be used instead. It uses only data
     * already saved: login, password and client must all be stored, no stopped marker may exist,
     * and the cached restrictions must be non-empty.
     */
    private boolean tryAutoLogin() {
        SharedPreferences sp = LibApp.getPreferences();
        if (sp == null) {
            return false;
        }
        if (showClientConfirmIfNeeded()) {
            return true;
        }
        Log.v("TAG", "strart auth auto");
        // An unset server setting reads as ApiClient.supportHost.
        String curProxy = sp.getString("api_server_setting", ApiClient.supportHost);

        // When the stored setting is the proxy host, it is removed and the server address is
        // reloaded. This run then skips auto-login and leaves the form to the user.
        if (curProxy.equals("proxy.example")) {
            Log.v("TAG", "api equals proxy");
            sp.edit().remove("api_server_setting").apply();
            LibApp.loadServerAddress();
            Log.v("TAG", "DELETE API? return false");
            return false;
        }
        Log.v("TAG", "api NOT equals proxy");

        // As long as pref_stoped is stored, auto-login is refused.
        if (sp.contains("pref_login") && sp.contains("pref_pass") && sp.contains("pref_client") && !sp.contains("pref_stoped")) {
            LibCache.init(this, LibUtils.getClient());
            // Cached permissions are applied when present, but their absence does not block
            // auto-login; only the restrictions are required.
            String permissions = LibCache.getPermissions();
            if (!TextUtils.isEmpty(permissions)) {
                storePermissions(permissions);
            }
            String restrictions = LibCache.getRestrictions();
            if (!TextUtils.isEmpty(restrictions)) {
                // Here analytics start before the restrictions are applied, the reverse of
                // applyLoginResult; loadAppData comes last in both.
                maybeTrackSession();
                storeRestrictions(restrictions);
                loadAppData();
                return true;
            }
        }
        return false;
    }


    /**
     * Opens the help page string in whatever handles ACTION_VIEW. A failure, such as no matching
     * activity, is printed and otherwise ignored.
     */
    private void openWebsite() {
        try {
            String websiteUrl = getString(R.string.ui_start_help_page);
            Uri websiteUri = Uri.parse(websiteUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, websiteUri);
            startActivity(intent);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Shows a simple one-button alert, used for login and bad-data errors.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButtonRes(R.string.ui_btn_ok);
        dialog.show2();
    }

    /**
     * Applies the Bundle built by handleLoginResponse. A stopped user gets the form back, a
     * warning with the stop date, and loses the cached profile, so offline login can no longer use
     * it. Otherwise preferences are saved, permissions and restrictions are cached and applied,
     * discounts and VAT rates are cached, analytics start and the data load begins. An empty
     * Bundle, which handleLoginResponse passes when data[0] is missing, falls through to the
     * bad-data error because its restrictions read as empty.
     */
    private void applyLoginResult(Bundle args) {
        if (args.containsKey("arg_stoped")) {
            emailLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            // arg_stoped holds seconds and is multiplied by 1000 for the formatter, so 90 becomes
            // 90000 ms. The result is shown as a long date with a short time.
            String stopedDate = df.format(Long.valueOf(args.getLong("arg_stoped", 0) * 1000));
            String msg = getString(R.string.ui_message_stoped, stopedDate);
            Bundle b = new Bundle();
            b.putString("arg_dialog_title", getString(R.string.ui_title_users_warning));
            b.putString("arg_dialog_msg", msg);
            openDialog(R.id.dialog_message, b);
            LibCache.removeProfile(Money.buildKey(args.getString("arg_login", ""), args.getString("arg_pass", "")));
        } else {
            // Preferences are written before the restrictions check, so they are stored even when
            // the bad-data branch below runs.
            saveSessionPrefs(args);
            String permissions = args.getString("arg_perm", "");
            if (!permissions.isEmpty()) {
                // LibCache is initialized for the stored client before each save; saveSessionPrefs
                // above has already put arg_client into pref_client.
                LibCache.init(this, LibUtils.getClient());
                LibCache.savePermissions(permissions);
                storePermissions(permissions);
            }
            String restrictions = args.getString("arg_rest", "");
            if (!restrictions.isEmpty()) {
                LibCache.init(this, LibUtils.getClient());
                LibCache.saveRestrictions(restrictions);
                Serializable discountsSerialized = args.getSerializable("arg_discount");
                // The Bundle returns a Serializable. The unchecked cast is guarded by instanceof
                // ArrayList and each element by instanceof Double, so anything else is dropped. A
                // missing key gives null and skips the save.
                if (discountsSerialized instanceof ArrayList) {
                    ArrayList<Object> discounts = (ArrayList<Object>) discountsSerialized;
                    ArrayList<Double> dd = new ArrayList<>();
                    for (Object o : discounts) {
                        if (o instanceof Double) {
                            dd.add((Double) o);
                        }
                    }

                    LibCache.saveDiscounts(dd);
                }

                Serializable vatsSerialized = args.getSerializable("arg_vats");
                if (vatsSerialized instanceof ArrayList) {
                    ArrayList<Object> vats = (ArrayList<Object>) vatsSerialized;
                    ArrayList<Double> vv = new ArrayList<>();
                    for (Object o : vats) {
                        if (o instanceof Double) {
                            vv.add((Double) o);
                        }
                    }

                    LibCache.saveVats(vv);
                }
                storeRestrictions(restrictions);
                maybeTrackSession();
                loadAppData();
            } else {
                // Empty restrictions are treated as unusable user data: the user gets both a toast
                // and a dialog, and the form is shown again.
                AppLogger.logError("Данные о правах доступа пустые!");
                LibUtils.showToast(this, R.string.ui_error_bad_user_data, Toast.LENGTH_LONG);
                emailLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                showErrorDialog(getString(R.string.ui_error_bad_user_data), getString(R.string.ui_error_bad_user_data));
            }
        }
    }

    /**
     * Copies every login field from the Bundle into preferences under its pref_ name, which
     * tryAutoLogin and TC read later. Defaults fill missing keys: empty strings, zero timestamps,
     * tax type include, PLU prefix 21, and bonus off with max rate 0 and redemption rate 100.
     * Without preferences nothing is saved.
     */
    private void saveSessionPrefs(Bundle args) {
        SharedPreferences sp = LibApp.getPreferences();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pref_login", args.getString("arg_login", ""));
        editor.putString("pref_pass", args.getString("arg_pass", ""));
        editor.putString("pref_client", args.getString("arg_client", ""));
        editor.putString("pref_user", args.getString("arg_user", ""));
        editor.putString("pref_name", args.getString("arg_name", ""));
        editor.putString("pref_email", args.getString("arg_email", ""));
        editor.putString("pref_phone", args.getString("arg_phone", ""));
        editor.putString("pref_inn", args.getString("arg_inn", ""));
        editor.putString("pref_role", args.getString("arg_role", ""));
        editor.putString("pref_registration", args.getString("arg_registration", ""));
        editor.putString("pref_tarif_type", args.getString("arg_tarif_type", ""));
        editor.putString("pref_tarif_price", args.getString("arg_tarif_price", ""));
        editor.putString("pref_tarif_pay_period", args.getString("arg_tarif_pay_period", ""));
        editor.putString("pref_tarif_period_type", args.getString("arg_tarif_period_type", ""));
        editor.putString("pref_billing_balance", args.getString("arg_billing_balance", ""));
        editor.putLong("pref_invited", args.getLong("arg_invited", 0));
        // pref_stoped is only written here, never removed, and tryAutoLogin refuses to run while
        // it exists.
        if (args.containsKey("arg_stoped")) {
            editor.putLong("pref_stoped", args.getLong("arg_stoped", 0));
        }
        editor.putString("pref_currency", args.getString("arg_currency", ""));
        editor.putString("pref_country", args.getString("arg_country", ""));
        editor.putString("pref_taxes_type", args.getString("arg_tax_type", "include"));
        editor.putString("pref_pic", args.getString("arg_pic", ""));
        editor.putString("pref_company_name", args.getString("arg_company_name", ""));
        editor.putString("pref_company_plucode_prefix", args.getString("arg_company_plucode_prefix", "21"));
        editor.putLong("pref_owner_created", args.getLong("arg_owner_created", 0));
        editor.putLong("pref_user_created", args.getLong("arg_user_created", 0));
        editor.putLong("pref_company_created", args.getLong("arg_company_created", 0));
        // The login time is taken from the local clock, not from a server value.
        editor.putLong("pref_login_timestamp", DateUtils.getNowMillis());
        editor.putString("pref_uds_api_key", args.getString("arg_uds_api_key", ""));
        editor.putString("pref_uds_company_id", args.getString("arg_uds_company_id", ""));
        editor.putString("pref_true_sing_token", args.getString("arg_true_sign_token", ""));
        editor.putBoolean("pref_bonus_enabled", args.getBoolean("arg_bonus_enabled", false));
        editor.putInt("pref_bonus_max_rate", args.getInt("arg_bonus_max_rate", 0));
        editor.putInt("pref_bonus_redemption_rate", args.getInt("arg_bonus_redemption_rate", 100));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads in this flow see the new values.
        editor.apply();
    }

    /**
     * Starts TC only when preferences exist. Any exception thrown while starting it is swallowed,
     * so an analytics failure at this point does not stop the login.
     */
    private void maybeTrackSession() {
        if (LibApp.getPreferences() == null) {
            return;
        }
        try {
            trackSessionStart();
        } catch (Exception sendAnalyticsException) {
            sendAnalyticsException.printStackTrace();
        }
    }

    /**
     * Parses the permission JSON and loads it with Permissions.loadFlags. Malformed JSON is
     * printed and loadFlags is not called.
     */
    private void storePermissions(String permJson) {
        try {
            JSONObject permissions = new JSONObject(permJson);
            Permissions.loadFlags(permissions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the given JSON and loads it with Permissions.load; callers pass the restrictions
     * string. Malformed JSON is printed and load is not called.
     */
    private void storeRestrictions(String permJson) {
        try {
            JSONObject permissions = new JSONObject(permJson);
            Permissions.load(permissions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the consent choice dialog and returns TRUE while the show_confirm_image_client flag is
     * true, which is its default; onClientConfirmed sets it false. Any exception, such as from
     * missing preferences, returns FALSE, so the login goes on without the dialog. Callers stop
     * their own work on TRUE, and the dialog's proceed button restarts the login.
     */
    private Boolean showClientConfirmIfNeeded() {
        try {
            if (LibApp.getPreferences().getBoolean("show_confirm_image_client", true)) {
                Resources res = LibApp.getResourcesFromApp();
                Bundle b = new Bundle();
                b.putString("arg_dialog_title", res.getString(R.string.ui_mobile_note_title));
                // The message format takes the company name resource for both of its arguments.
                b.putString("arg_dialog_msg", res.getString(R.string.ui_message_confirm_image_client,
                        res.getString(R.string.ui_company_name), res.getString(R.string.ui_company_name)));
                openDialog(R.id.dialog_choice, b);
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    /**
     * A fresh TC is created per call; start returns at once and the requests continue
     * asynchronously.
     */
    private void trackSessionStart() {
        TC analytics = new TC();
        analytics.start();
    }

    /**
     * Runs DataLoadTask with callbacks into this activity. Its start hides the welcome panel and
     * form in favor of the progress panel, each progress message replaces statusMessage, and its
     * finish opens the main screen. As AsyncTask requires, execute is called from the main thread.
     */
    private void loadAppData() {
        DataLoadTask dataLoaderTask = new DataLoadTask(new DataLoadTask.LoadListener() {
            @Override
            public void onProgress(String message) {
                statusMessage.setText(message);
            }

            @Override
            public void onFinished() {
                showMainScreen();
            }

            @Override
            public void onStarted() {
                welcomeLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
        dataLoaderTask.execute();
    }

    /**
     * finish removes the sign-in screen, so pressing back from ActMain does not return to it.
     */
    private void showMainScreen() {
        startActivity(new Intent(this, ActMain.class));
        finish();
    }

    /**
     * Does nothing. Without auto-login the screen stays in the welcome state set up by welcome().
     */
    private void onAutoLoginSkipped() {
    }

    private void onWebsiteClick(View v) {
        openWebsite();
    }

    /**
     * Turns the chosen profile into the Bundle that applyLoginResult uses. A null profile means
     * neither the server nor the cache gave one, and the message then comes from the VolleyError
     * type; error is null when the server did answer. Status false shows the response's error key.
     * Status true reads data[0]: its first position becomes the client, and the data under that
     * position fills the Bundle with settings, billing, tariff, staff, restrictions and
     * permissions.
     */
    private void handleLoginResponse(String login, String password, JSONObject gold, VolleyError error) {
        if (gold == null) {
            emailLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            showErrorDialog(getString(R.string.ui_error_login), ErrorMessageHelper.translateKey(ErrorMessageHelper.getErrorType(error)));
            return;
        }
        boolean isOk = gold.optBoolean("status", false);
        if (isOk) {
            Bundle args = new Bundle();
            JSONArray data = gold.optJSONArray("data");
            // Without data[0] the Bundle stays empty, and applyLoginResult reports bad user data.
            JSONObject company = (data != null) ? data.optJSONObject(0) : null;
            if (company != null) {
                // isNull guards against JSON null, which optString would otherwise return as the
                // text null. Both an absent key and a null value give an empty string.
                String udsApiKey = company.isNull("uds_api_key") ? "" : company.optString("uds_api_key", "");
                String udsCompanyId = company.isNull("uds_company_id") ? "" : company.optString("uds_company_id", "");
                String trueSignToken = company.isNull("markirovka_api_key") ? "" : company.optString("markirovka_api_key", "");

                String currentPositionId = "";
                JSONObject positions = company.optJSONObject("positions");
                JSONArray positionNames = positions != null ? positions.names() : null;
                JSONObject perform = null;
                if (positionNames != null) {
                    // The first name from positions.names() becomes the client id, and other
                    // positions are ignored. Only with a non-empty id is LibCache opened for it
                    // and the whole response saved as the cached profile that attemptLogin falls
                    // back to.
                    currentPositionId = positionNames.optString(0, "");
                    if (!TextUtils.isEmpty(currentPositionId)) {
                        LibCache.init(this, currentPositionId);
                        LibCache.saveProfile(Money.buildKey(login, password), gold);
                        perform = positions.optJSONObject(currentPositionId);
                    }
                }

                Long stoped = null;
                long added_timestamp = 0;

                String role = "";

                String registration_source = "";
                String tarif_type = "";
                String tarif_price = "";
                String tarif_pay_period = "";
                String tarif_period_type = "";
                String billing_balance = "";
                long company_created_timestamp = 0;

                JSONObject data_object = null;
                JSONObject prm = null;


                // perform stays null when no position was found, and then every field below keeps
                // its default, including empty restrictions.
                if (perform != null) {
                    // stoped stays null when the key is absent or JSON null. Any other value, even
                    // 0, is kept and later puts arg_stoped, which sends applyLoginResult into its
                    // stopped branch.
                    if (!perform.isNull("stopped")) {
                        stoped = perform.optLong("stopped", 0);
                    }
                    added_timestamp = perform.optLong("invited", 0);
                    role = perform.optString("type", "");
                    data_object = perform.optJSONObject("data");
                    prm = perform.optJSONObject("permissions");
                }

                JSONObject settings = null;
                JSONObject billing = null;
                JSONObject tariff = null;
                if (data_object != null) {
                    settings = data_object.optJSONObject("settings");
                    billing = data_object.optJSONObject("billing");
                    if (billing != null) {
                        billing_balance = billing.optString("balance", "");
                    }
                    tariff = data_object.optJSONObject("tarif");
                    if (tariff != null) {
                        tarif_type = tariff.optString("tarif_type", "");
                        tarif_price = tariff.optString("price", "");
                        tarif_pay_period = tariff.optString("pay_period", "");
                        tarif_period_type = tariff.optString("period_type", "");
                    }
                    registration_source = data_object.optString("registration", "");
                    company_created_timestamp = data_object.optLong("created", 0);
                }

                String companyName = "";
                String companyPluPrefix = "";
                // The currency defaults to LibUtils.getCurrency() both when the settings are
                // missing and when the company entry has no currency.
                String companyCurrency = LibUtils.getCurrency();
                String companyCountry = "";
                String companyTaxesType = "include";
                ArrayList<Double> discounts = new ArrayList<>();
                ArrayList<Double> vats = new ArrayList<>();
                String userOrderCategories = "";

                JSONObject user_order_category = null;
                JSONObject bonusProgram = null;
                if (settings != null) {
                    bonusProgram = settings.optJSONObject("bonus_program");
                    JSONObject company_settings = settings.optJSONObject("company");
                    if (company_settings != null) {
                        companyName = company_settings.optString("name", "");
                        companyPluPrefix = company_settings.optString("plu_pref", "21");
                        companyCurrency = company_settings.optString("currency", LibUtils.getCurrency());
                        companyCountry = company_settings.optString("country", "");
                        companyTaxesType = company_settings.optString("tax_type", "include");

                        // Discounts keep their order and duplicates; an entry that is not a number
                        // becomes 0.0.
                        JSONArray discounts_arj = company_settings.optJSONArray("discounts");
                        if (discounts_arj != null) {
                            final int len_ = discounts_arj.length();
                            for (int i = 0; i < len_; i++) {
                                double dv = discounts_arj.optDouble(i, 0d);
                                discounts.add(dv);
                            }
                        }

                        // VAT rates are deduplicated by value in first-seen order, so rates 20,
                        // 10, 20 give [20.0, 10.0]. Entries that are not objects are skipped, and
                        // a missing rate counts as 0.
                        JSONArray vat_rates = company_settings.optJSONArray("vat_rates");
                        if (vat_rates != null) {
                            final int vat_len = vat_rates.length();
                            for (int i = 0; i < vat_len; i++) {
                                JSONObject rate = vat_rates.optJSONObject(i);
                                if (rate != null) {
                                    double r = rate.optDouble("rate", 0);
                                    if (!vats.contains(r)) {
                                        vats.add(r);
                                    }
                                }
                            }
                        }

                        user_order_category = company_settings.optJSONObject("user_order_category");
                        if (user_order_category != null) {
                            userOrderCategories = user_order_category.toString();
                        }
                    }
                }

                Boolean bonusEnabled = Boolean.FALSE;
                int bonusMaxRate = 0;
                int bonusRedemptionRate = 100;
                // The whole bonus_program object is cached. The three values read here fall back
                // to off, 0 and 100 when missing.
                if (bonusProgram != null) {
                    LibCache.saveBonus(bonusProgram);
                    bonusEnabled = bonusProgram.optBoolean("enabled", false);
                    bonusMaxRate = bonusProgram.optInt("payment_max_rate", 0);
                    bonusRedemptionRate = bonusProgram.optInt("redemption_rate", 100);
                }

                long owner_created_timestamp = 0;

                JSONObject staff_objects = null;
                if (data_object != null) {
                    staff_objects = data_object.optJSONObject("staff");
                }
                // Scans staff, in names() order, for the first member typed owner and keeps that
                // member's created timestamp. The scan stops there, and with no owner the value
                // stays 0.
                if (staff_objects != null) {
                    JSONArray names = staff_objects.names();
                    final int len = names != null ? names.length() : 0;
                    for (int i = 0; i < len; i++) {
                        // staff members are keyed by id
                        JSONObject stuff = staff_objects.optJSONObject(names.optString(i, ""));
                        if (stuff != null) {
                            String employee_role = stuff.optString("type", "");
                            if (TextUtils.equals("owner", employee_role)) {
                                JSONObject stuff_data = stuff.optJSONObject("data");
                                if (stuff_data != null) {
                                    owner_created_timestamp = stuff_data.optLong("created", 0);
                                }
                                break;
                            }
                        }
                    }
                }

                JSONObject restrictions_objects = null;
                if (data_object != null) {
                    restrictions_objects = data_object.optJSONObject("restrictions");
                }

                // Restrictions and permissions travel as JSON strings. Empty restrictions make
                // applyLoginResult reject the login.
                String restrictions = "";
                if (restrictions_objects != null) {
                    restrictions = restrictions_objects.toString();
                }

                String permissions = "";
                if (prm != null) {
                    permissions = prm.toString();
                }

                // The user fields come from data[0] itself, not from the position.
                String user_id = company.optString("_id", "");
                String user_name = company.optString("name", "");
                String user_phone = company.optString("phone", "");
                String user_email = company.optString("email", "");
                String user_inn = company.optString("inn", "");
                String user_pic = company.optString("pic", "");
                long user_created_timestamp = company.optLong("created", 0);

                args.putString("arg_login", login);
                args.putString("arg_pass", password);
                args.putString("arg_client", currentPositionId);
                args.putString("arg_user", user_id);
                args.putString("arg_name", user_name);
                args.putString("arg_email", user_email);
                args.putString("arg_phone", user_phone);
                args.putString("arg_inn", user_inn);
                args.putString("arg_role", role);
                args.putString("arg_registration", registration_source);
                args.putString("arg_tarif_type", tarif_type);
                args.putString("arg_tarif_price", tarif_price);
                args.putString("arg_tarif_pay_period", tarif_pay_period);
                args.putString("arg_tarif_period_type", tarif_period_type);
                args.putString("arg_billing_balance", billing_balance);
                args.putLong("arg_invited", added_timestamp);
                // arg_stoped is put only when present, so applyLoginResult can branch on
                // containsKey.
                if (stoped != null) {
                    args.putLong("arg_stoped", stoped);
                }
                args.putString("arg_currency", companyCurrency);
                args.putString("arg_country", companyCountry);
                args.putString("arg_tax_type", companyTaxesType);
                args.putString("arg_pic", user_pic);
                args.putString("arg_company_name", companyName);
                args.putString("arg_company_plucode_prefix", companyPluPrefix);
                args.putLong("arg_owner_created", owner_created_timestamp);
                args.putLong("arg_user_created", user_created_timestamp);
                args.putLong("arg_company_created", company_created_timestamp);
                args.putString("arg_rest", restrictions);
                args.putString("arg_perm", permissions);
                // ArrayLists are Serializable; applyLoginResult reads them back with instanceof
                // checks.
                args.putSerializable("arg_discount", discounts);
                args.putSerializable("arg_vats", vats);
                args.putSerializable("arg_user_order_categories", userOrderCategories);
                args.putString("arg_uds_api_key", udsApiKey);
                args.putString("arg_uds_company_id", udsCompanyId);
                args.putString("arg_true_sign_token", trueSignToken);
                args.putBoolean("arg_bonus_enabled", bonusEnabled);
                args.putInt("arg_bonus_max_rate", bonusMaxRate);
                args.putInt("arg_bonus_redemption_rate", bonusRedemptionRate);
            }
            applyLoginResult(args);
        } else {
            emailLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            // The server's error key is passed to ErrorMessageHelper.translateKey, as an empty
            // string when none came back.
            showErrorDialog(getString(R.string.ui_error_login), ErrorMessageHelper.translateKey(gold.optString("error", "")));
        }
    }

    private void onLoginClick(View button) {
        attemptLogin();
    }

    /**
     * Opens the server picker sheet. authentificate hides this button at startup.
     */
    private void onServerSettingsClick(View button) {
        showServerPicker(R.id.server_picker);
    }

    private void onHelpClick(View button) {
        showInfoDialog();
    }

    /**
     * Only on tablets, sets the sheet window's width to BaseBottomSheetDialog.getDialogWidth and
     * its height to -1, which is MATCH_PARENT; phones keep the default layout. It runs from the
     * show listener, once the window exists.
     */
    private static void adjustSheetWidth(BottomSheetDialog dialog, DialogInterface di) {
        if (LibApp.isTablet()) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(BaseBottomSheetDialog.getDialogWidth(dialog), -1);
            }
        }
    }

    /**
     * Builds the consent dialog from the title and message in the Bundle. It cannot be cancelled,
     * so the user has to pick a button. The proceed button calls onClientConfirmed, and the
     * optional one opens the help page through onSupportConfirmed.
     */
    private void showChoiceDialog(Bundle b) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(b.getString("arg_dialog_title"));
        dialog.setMessage(b.getString("arg_dialog_msg"));
        dialog.setMessageEnabled(true);
        dialog.setCancelable2(false);
        dialog.addButtonOptional(getString(R.string.ui_logo_of_company), R.id.write_to_support, result -> onSupportConfirmed(result), false);
        dialog.addButton(getString(R.string.ui_btn_proceed), R.id.accept_image, result -> onClientConfirmed(result));
        dialog.show2();
    }

    /**
     * Opens the help page without storing consent, so the dialog shows again on the next login
     * attempt.
     */
    private Unit onSupportConfirmed(Integer value) {
        openWebsite();
        return Unit.INSTANCE;
    }

    /**
     * Stores consent, then resumes: auto-login if the stored data allows it, otherwise a manual
     * attempt with whatever is in the form; with an empty form this only flags the email as
     * required. Because apply updates preferences in memory at once, the consent check in
     * tryAutoLogin and attemptLogin now passes instead of reopening this dialog. requireNonNull
     * throws if there are no preferences.
     */
    private Unit onClientConfirmed(Integer value) {
        SharedPreferences sp = LibApp.getPreferences();
        Objects.requireNonNull(sp);
        sp.edit().putBoolean("show_confirm_image_client", false).apply();
        if (!tryAutoLogin()) {
            attemptLogin();
        }
        return Unit.INSTANCE;
    }

    /**
     * Shows the help text through openDialog as an action dialog, whose yes button opens the store
     * page.
     */
    private void showInfoDialog() {
        Bundle b = new Bundle();
        b.putString("arg_dialog_title", getString(R.string.ui_mobile_note_title));
        b.putString("arg_dialog_msg", getString(R.string.ui_start_help_message));
        openDialog(R.id.dialog_action, b);
    }

    /**
     * Alert with a single yes button wired to onExitConfirmed.
     */
    private void showActionDialog(Bundle b) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(b.getString("arg_dialog_title"));
        dialog.setMessage(b.getString("arg_dialog_msg"));
        dialog.setPositiveButtonTextAction(getString(R.string.ui_btn_yes), () -> onExitConfirmed());
        dialog.show2();
    }

    /**
     * Opens the app's store listing using Defaults.STORE_APP_ID.
     */
    private Unit onExitConfirmed() {
        LibUtils.openAppInStoreOrMarket(this, Defaults.STORE_APP_ID);
        return Unit.INSTANCE;
    }

    /**
     * Submits on the keyboard's done action from the password field. Returning false lets the
     * IME's default handling for the action still run.
     */
    private boolean onEditorAction(TextView exampleView, int id, KeyEvent event) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }
        return false;
    }

    /**
     * Binds the form views and their listeners. It must run before initAuth, because auto-login
     * there can start the data loader, which writes to statusMessage.
     */
    private void authentificate() {
        emailInputLayout = (TextInputLayout) findViewById(R.id.layout_input_email);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.layout_input_password);

        emailInput = (EditText) findViewById(R.id.input_email);
        passwordInput = (EditText) findViewById(R.id.input_password);

        passwordInput.setOnEditorActionListener((exampleView, id, event) -> onEditorAction(exampleView, id, event));

        statusMessage = (TextView) findViewById(R.id.status_message);

        findViewById(R.id.btn_sign_in).setOnClickListener(view -> onLoginClick(view));

        serverSettingsButton = (ImageView) findViewById(R.id.server_settings_button);
        // The server settings button starts hidden.
        serverSettingsButton.setVisibility(View.GONE);
        serverSettingsButton.setOnClickListener(view -> onServerSettingsClick(view));

        String proxyName = "";
        if (!TextUtils.isEmpty(proxyName)) {
            passwordInput.setText("");
            serverSettingsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the three state layouts and the two links, and starts in the welcome state. A tap on
     * the welcome panel shows the form once; clearing the listener makes later taps do nothing.
     */
    private void welcome() {
        helpButton = findViewById(R.id.btn_help);
        websiteLink = findViewById(R.id.website_link);
        progressLayout = findViewById(R.id.layout_progress);
        emailLayout = findViewById(R.id.layout_email);
        welcomeLayout = findViewById(R.id.layout_welcome);
        progressLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        welcomeLayout.setVisibility(View.VISIBLE);
        welcomeLayout.setOnClickListener(view -> {
            welcomeLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
            welcomeLayout.setOnClickListener(null);
        });
    }

    /**
     * Starts the intro animations and attaches the help and website listeners, then tries
     * auto-login, which needs every view bound by the two previous methods.
     */
    private void initAuth() {
        // The company image slides down by offset_grid15 after a 500 ms delay, over 1000 ms, with
        // the shared interpolator.
        ViewCompat.animate(findViewById(R.id.company_image))
                .translationY(getResources().getDimensionPixelSize(R.dimen.offset_grid15))
                .setStartDelay(500L).setDuration(1000L)
                .setInterpolator(interpolator).start();
        welcomeLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));

        helpButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
        helpButton.setOnClickListener(view -> onHelpClick(view));

        websiteLink.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
        websiteLink.setOnClickListener(view -> onWebsiteClick(view));

        if (!tryAutoLogin()) {
            onAutoLoginSkipped();
        }

        // On API level 21 exactly, the spinner's indeterminate drawable is tinted white with
        // SRC_IN, which keeps its shape and replaces its color.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = ((ProgressBar) findViewById(R.id.spinner))
                    .getIndeterminateDrawable();
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(
                        0xffffffff, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * The order of the three calls matters: initAuth uses views bound by authentificate and
     * welcome, and it may begin loading at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        authentificate();

        welcome();

        initAuth();
    }

    /**
     * Builds a bottom sheet only for R.id.server_picker; any other id leaves view null and shows
     * nothing. Each option stores its host in api_server_setting, reloads the server address
     * through LibApp and dismisses the sheet. tryAutoLogin later reads the same preference.
     */
    public void showServerPicker(final int id) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = null;
        if (id == R.id.server_picker) {
            view = inflater.inflate(R.layout.sheet_server_picker, null, false);

            View partnerServer = view.findViewById(R.id.api_server_partner_address);
            partnerServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LibApp.getPreferences().edit().putString("api_server_setting", "partner.example").apply();
                    LibApp.loadServerAddress();
                    dialog.dismiss();
                }
            });

            View primaryServer = view.findViewById(R.id.api_server_primary_address);
            primaryServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LibApp.getPreferences().edit().putString("api_server_setting", "primary.example").apply();
                    LibApp.loadServerAddress();
                    dialog.dismiss();
                }
            });

            View testServer = view.findViewById(R.id.api_server_test_address);
            testServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LibApp.getPreferences().edit().putString("api_server_setting", "api-stage.primary.example").apply();
                    LibApp.loadServerAddress();
                    dialog.dismiss();
                }
            });
        }

        if (view != null) {
            dialog.setContentView(view);
            // The view's parent is the sheet container. A peek height of the full screen height
            // opens the sheet fully, and the container background is cleared so only the sheet
            // layout's own background shows.
            BottomSheetBehavior.from((View) view.getParent()).setHideable(true);
            BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(LibApp.getResourcesFromApp().getDisplayMetrics().heightPixels);
            dialog.setOnShowListener(di -> adjustSheetWidth(dialog, di));
            dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
            dialog.show();
        }
    }

    /**
     * Dialog dispatcher: a null Bundle is replaced, the id is stored under arg_dialog_id, and the
     * id selects the message, choice or action dialog. Any other id is only logged as a warning.
     */
    @Override
    public void openDialog(int dialogId, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putInt("arg_dialog_id", dialogId);
        if (dialogId == R.id.dialog_message) {
            showMessageDialog(data);
        } else if (dialogId == R.id.dialog_choice) {
            showChoiceDialog(data);
        } else if (dialogId == R.id.dialog_action) {
            showActionDialog(data);
        } else {
            AppLogger.logWarning("Неизвестный диалог: " + dialogId);
        }
    }

    /**
     * A stored login without a stored password is removed when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences sp = LibApp.getPreferences();
        if (sp != null && sp.contains("pref_login") && !sp.contains("pref_pass")) {
            sp.edit().remove("pref_login").apply();
        }
    }

    /**
     * Background loader for the local caches. It is static and holds only the listener, through
     * which the start, the progress text and the finish reach the activity on the main thread.
     */
    private static class DataLoadTask extends AsyncTask<Void, String, Void> {

        public interface LoadListener {
            void onProgress(String message);

            void onFinished();

            void onStarted();
        }

        private LoadListener listener;

        DataLoadTask(LoadListener listener) {
            this.listener = listener;
        }

        /**
         * Runs on the main thread before the background work, so the progress panel is visible
         * before the first message arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStarted();
            }
        }

        /**
         * Runs on the worker thread and fills LibCache in a fixed order, with restrictions and
         * permissions first and staff and logs last. It publishes a localized message before each
         * group; products and taxes share one message.
         */
        protected Void loadAllData(Void... params) {
            // publishProgress only queues the message; the UI update happens in onProgressUpdate
            // on the main thread.
            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_rights));
            LibCache.loadRestrictions();
            LibCache.loadPermissions();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_stores));
            LibCache.loadStores();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_clients));
            LibCache.loadClients();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_suppliers));
            LibCache.loadSuppliers();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_registers));
            LibCache.loadRegisters();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_documents));
            LibCache.loadDocuments();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_orders));
            LibCache.loadNosendOrders();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_cashiers));
            LibCache.loadAccounts();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_products));
            LibCache.loadProducts();
            LibCache.loadTaxes();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_order_discount));
            LibCache.loadDiscounts();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_log_title_shifts));
            LibCache.loadShifts();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_categories));
            LibCache.loadCategories();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_catalog));
            LibCache.loadCategorySettings();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_staff));
            LibCache.loadStaff();

            publishProgress(LibApp.getAppContext().getString(R.string.ui_loading_data_monitorings));
            LibCache.loadLogs();

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadAllData(params);
        }

        /**
         * Runs on the main thread after loading. It looks for the first shift with no close time
         * that belongs to the current client and user and, if one is found, saves it as the
         * current shift. With no open shift nothing is saved. The listener then opens the main
         * screen.
         */
        protected void finishLoading(Void result) {
            super.onPostExecute(result);
            List<CashShift> shifts;
            shifts = LibCache.getShifts();

            CashShift cs = null;
            for (CashShift s : shifts) {
                if (s.getCloseTime() == null
                        && TextUtils.equals(s.getClient(), LibUtils.getClient())
                        && TextUtils.equals(s.getUser(), LibUtils.getUser())) {
                    cs = s;
                    break;
                }
            }

            if (cs != null) {
                LibUtils.saveShift(cs);
            }

            if (listener != null) {
                listener.onFinished();
            }
        }

        @Override
        protected void onPostExecute(final Void result) {
            finishLoading(result);
        }

        /**
         * Forwards only the first progress value; null or empty arrays are ignored.
         */
        protected void reportProgress(String... values) {
            super.onProgressUpdate(values);
            if (listener != null && values != null && values.length > 0) {
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            reportProgress(values);
        }
    }
}
