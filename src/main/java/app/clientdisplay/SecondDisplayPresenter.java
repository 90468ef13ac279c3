/*
 * Shows a customer-facing ClientDisplay dialog on a second display and keeps its content and
 * language in step with the app. Construction starts ClientDisplayService. attachContext then
 * creates and shows the dialog once overlay permission is granted. setContent, onConfigChanged and
 * dismiss all act on that single presentation field and do nothing while it is null. Failures
 * while attaching or updating are reported to ErrorReporter and logged instead of thrown.
 */
package app.clientdisplay;

import kotlin.collections.CollectionsKt;

import app.model.SaleItem;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;

import com.mellelor.pos.clientdisplay.ClientDisplayService;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.analytics.ErrorReporter;

import printer2.PermissionHelper;

public final class SecondDisplayPresenter implements PresentationUpdater {

    public static final Companion companion = new Companion(null);
    public static final int SCREEN_LIMIT = 8;
    /**
     * The only dialog instance, null until attachContext succeeds. It is kept after dismiss, so a
     * later attachContext replaces it.
     */
    private ClientDisplay presentation;

    public SecondDisplayPresenter() {
        startPresentationService();
        ErrorReporter.logEvent("PresentationHandlerImpl init", null, null, 6, null);
    }

    /**
     * Reads the language from pref_app_language and defaults to "ru" when preferences are missing.
     * When the key is absent, the language is detected once and saved, so later calls read the
     * stored value.
     */
    private final Locale currentLocale() {
        String language = "ru";
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (preferences.contains("pref_app_language")) {
                language = preferences.getString("pref_app_language", "ru");
            } else {
                language = LibUtils.detectLanguage(LibApp.getAppContext());
                preferences.edit().putString("pref_app_language", language).apply();
            }
        }
        return new Locale(language);
    }

    /**
     * Picks a raw window type by API level: one value below 26, another for 26 to 29 and a third
     * for 30 and up. For example, SDK 29 yields 2038.
     */
    private final int secondDisplayWindowType() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 26) {
            return 2002;
        }
        return (sdk < 30 ? 2038 : 2037);
    }

    private final void startPresentationService() {
        try {
            LibApp.getAppContext().startService(new Intent(LibApp.getAppContext(), ClientDisplayService.class));
        } catch (Exception e) {
            ErrorReporter.reportError("startPresentationService", e, null, 4, null);
        }
    }

    @Override
    public void setContent(PresentationUpdater.PresentationContent presentationState) {
        PermissionHelper.requestOverlayPermission(LibApp.getAppContext(), false);
        try {
            if (presentationState instanceof PresentationUpdater.PresentationContent.ReceiptContent) {
                ClientDisplay clientDisplay = presentation;
                if (clientDisplay != null) {
                    Iterable receiptItems = ((PresentationUpdater.PresentationContent.ReceiptContent) presentationState).getItems();
                    // The initial capacity is the item count for collections, otherwise 10.
                    ArrayList products = new ArrayList(CollectionsKt.collectionSizeOrDefault(receiptItems, 10));
                    for (Object obj : receiptItems) {
                        products.add(ProductMapper.toDisplayProduct((SaleItem) obj));
                    }
                    clientDisplay.updateContents(products);
                }
            } else if (presentationState instanceof PresentationUpdater.PresentationContent.IdleContent) {
                ClientDisplay clientDisplay2 = presentation;
                if (clientDisplay2 != null) {
                    clientDisplay2.showIdle();
                }
            } else if (presentationState instanceof PresentationUpdater.PresentationContent.SplashContent) {
                ClientDisplay clientDisplay3 = presentation;
                if (clientDisplay3 != null) {
                    clientDisplay3.showSplash();
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError("PresentationHandlerImpl updatePresentation", e, null, 4, null);
            Log.e("PresentationUpdaterImpl", "updatePresentation", e);
        }
    }

    @Override
    public void attachContext(Context context) {
        PermissionHelper.requestOverlayPermission(LibApp.getAppContext(), false);
        try {
            if (!PermissionHelper.isOverlayEnabled()) {
                return;
            }
            Dialog dialog = presentation;
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            Display display = findDisplay();
            presentation = new ClientDisplay(context, display);
            Configuration configuration = context.getResources().getConfiguration();
            // The locale is applied before the dialog is shown.
            onConfigChanged(configuration);
            // The window type has to be set before show(), since it is applied when the window is
            // added.
            int windowType = secondDisplayWindowType();
            Dialog dialog2 = presentation;
            if (dialog2 != null) {
                Window window = dialog2.getWindow();
                if (window != null) {
                    window.setType(windowType);
                }
            }
            Dialog dialog3 = presentation;
            if (dialog3 != null) {
                dialog3.show();
            }
            ErrorReporter.logEvent("showSecondDisplay shown", null, null, 6, null);
        } catch (Exception e) {
            Log.e("PresentationHandlerImpl", "showSecondDisplay: ", e);
            ErrorReporter.reportError("showSecondDisplay", e, null, 4, null);
        }
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        ClientDisplay view = presentation;
        if (view != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            Resources resources = view.getResources();
            view.getDisplay().getMetrics(metrics);
            Configuration currentConfig = new Configuration(resources.getConfiguration());
            Locale locale = currentLocale();
            // API 24 and up reads the first entry of the locale list; earlier versions use the
            // single locale field.
            Locale locale2 = Build.VERSION.SDK_INT >= 24 ? currentConfig.getLocales().get(0) : currentConfig.locale;
            if (!Intrinsics.areEqual(locale, locale2)) {
                currentConfig.setLocale(locale);
                view.resetReceiptView();
            }
            resources.updateConfiguration(currentConfig, metrics);
        }
    }

    @Override
    public Display findDisplay() {
        return PresentationUpdater.DisplayFinder.findDisplay(this);
    }

    @Override
    public void dismiss() {
        Dialog dialog = presentation;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static final class Companion {

        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
        private Companion() {
        }
    }
}
