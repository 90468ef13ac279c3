/*
 * Application class that keeps the POS library's process-wide static state: the app context,
 * product edition, server address, version info, analytics, a PAX device-access handle, the dialog
 * platform and the customer-display controller. attachBaseContext runs first and seeds appContext,
 * so the overlay and presentation-display checks can query the system before onCreate. onCreate
 * then sets the edition, runs initialize, and binds LibUsbService unless the edition is
 * POSSERVICE. Static getters read this shared state. Preference-backed helpers fall back to null
 * or defaults while no context is set.
 */
package com.mellelor.pos.lib;

import app.clientdisplay.PresentationUpdater;
import app.clientdisplay.SecondDisplayPresenter;
import app.dialog.fiscal.DialogListener;
import app.fiscal.FiscalService;
import app.fiscal.shtrih.FiscalUtils;
import app.analytics.ErrorReporter;
import app.model2.AppEdition;
import app.model2.ProductEdition;
import app.printer.SunmiDisplay;
import androidx.multidex.MultiDex;
import com.mellelor.pos.newcaskg.NewCasFiscalService;
import printer2.QrPaySettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pax.dal.IDAL;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.util.Collections;

public class LibApp extends AppBase {

	public static boolean isDemoMode() {
		return false;
	}


	public static boolean isDevBuild() {
		return false;
	}

	/**
	 * Filled lazily by getDal2 and again at the end of initialize. It stays null when the lookup
	 * throws, so the next getDal2 call tries again.
	 */
	private static IDAL dal;
	private static FirebaseAnalytics analytics;
	/**
	 * Replaced several times: by the base context in attachBaseContext, by the application context
	 * in initialize, and by a configuration-specific context in updateConfiguration. Every static
	 * helper here that reads resources, preferences or system services goes through it.
	 */
	private static Context appContext;
	private static PresentationUpdater displayController;
	private LibUsbService usbService;
	/**
	 * Only the serviceConnection callbacks change this. bindUsbService checks it so that a bound
	 * service is not bound a second time.
	 */
	private boolean serviceBound = false;
	public static AppEdition appConfig;
	private static String packageName, versionName, serverAddress;
	private static int versionCode;
	/**
	 * A raw LiveData that setAppStateFlag fills with a Boolean.
	 */
	public static MutableLiveData appState = new MutableLiveData();
	private static DialogListener platform;
	/**
	 * Android calls these once the bind from bindUsbService completes or the service process goes
	 * away, and they keep usbService and serviceBound in step.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			usbService = ((LibUsbService.LocalBinder) iBinder).getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			usbService = null;
			serviceBound = false;
		}
	};

	public static boolean isTestMode() {
		return false;
	}

	public static boolean canDrawOverlays() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(getAppContext())) {
				return true;
			} else {
				return false;
			}
		} else {
			// Always allowed to use the overlay functionality for API lower than 23.
			return true;
		}
	}

	/**
	 * Load a stored or default server address.
	 */
	public static void loadServerAddress() {
		// Before any context is set there are no preferences, so the built-in support host is
		// used.
		if (LibApp.getPreferences() == null) {
			serverAddress = RemoteApi.supportHost;
		} else {
			serverAddress = LibApp.getPreferences().getString("api_server_setting", RemoteApi.supportHost);
		}
		// Runs on both branches, so RemoteApi always gets whichever address was just chosen.
		RemoteApi.setDomain(serverAddress);
	}

	/**
	 * Clear any currently saved sync errors.
	 */
	public static void clearSyncError() {
		SharedPreferences preferences = LibApp.getPreferences();
		if (preferences != null) {
			preferences.edit()
					.remove("pref_sync_error")
					.apply();
		}
	}

	public static void setAppStateFlag(boolean flag) {
		// LiveData.setValue must be called on the main thread.
		appState.setValue(flag);
	}

	public static void setPlatform(DialogListener platform) {
		LibApp.platform = platform;
	}

	public static void setDisplayController(final PresentationUpdater displayController) {
		LibApp.displayController = displayController;
	}

	public static void updateConfiguration(Configuration configuration) {
		if (appContext == null)
			return;
		try {
			// Later resource and preference lookups through appContext use the new configuration,
			// for example a changed locale.
			appContext = appContext.createConfigurationContext(configuration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Append a new sync error to the list of saved errors.
	 *
	 * @param error is the string to append
	 */
	public static void appendSyncError(String error) {
		SharedPreferences preferences = LibApp.getPreferences();
		if (preferences != null) {
			// Each error ends with a blank line: appending "a" and then "b" stores "a\n\nb\n\n".
			// With no context the call does nothing.
			StringBuilder builder = new StringBuilder(preferences.getString("pref_sync_error", ""))
					.append(error + "\n\n");

			preferences.edit()
					.putString("pref_sync_error", builder.toString())
					.apply();
		}
	}

	private void bindUsbService() {
		if (!serviceBound) {
			Intent intent = new Intent(this, LibUsbService.class);
			try {
				// BIND_AUTO_CREATE creates LibUsbService if needed, and its onCreate starts the
				// USB permission requests.
				if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
					Log.e(KktHelper.TAG, "Failed to bind to service");
				}
			} catch (SecurityException e) {
				Log.e(KktHelper.TAG, "SecurityException while binding to service: " + e.getMessage());
			}
		}
	}

	public static String getServerAddress() {
		// Covers both null and "", which happens if loadServerAddress has not run yet.
		return TextUtils.isEmpty(serverAddress) ? RemoteApi.supportHost : serverAddress;
	}

	public static ProductEdition getAppConfigType() {
		// appConfig is only assigned in onCreate, so edition lookups such as getApiKey depend on
		// that having run.
		return appConfig.getEdition();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static IDAL getDal2() {
		if (dal == null) {
			try {
				long start = System.currentTimeMillis();
				// The PAX lookup is slow enough to be timed in the log, so its result is cached in
				// dal.
				dal = NeptuneLiteUser.getInstance().getDal(getAppContext());
				Log.i("Test", "get dal cost:" + (System.currentTimeMillis() - start) + " ms");
			} catch (Exception e) {
				long start = System.currentTimeMillis();
				Log.i("Test", "error:" + (System.currentTimeMillis() - start) + " ms");
				e.printStackTrace();

			}
		}
		return dal;
	}

	public static FirebaseAnalytics getAnalytics() {
		return analytics;
	}

	/**
	 * To get a current platform for a dialogue
	 *
	 * @return platform
	 */
	public static DialogListener getPlatform() {
		// Only when KKT type 11 is configured does a missing platform get created here. For any
		// other type it stays null until setPlatform is called.
		if (platform == null && (KktHelper.getKktType() == 11))
			platform = new NewCasFiscalService();

		return platform;
	}

	/**
	 * Get the shared preferences instance for a possibly running activity.
	 *
	 * @return an instance of {@link SharedPreferences}
	 */
	public static SharedPreferences getPreferences() {
		Context context = LibApp.getAppContext();
		// The preferences file name comes from a string resource, so a context is needed even to
		// read it.
		return (context != null)
				? context.getSharedPreferences(context.getString(R.string.sharedPreferences), Context.MODE_PRIVATE)
				: null;
	}

	public static PresentationUpdater getDisplayController() {
		// Created lazily, so callers get a controller even when attachBaseContext found no
		// presentation display.
		if (displayController == null)
			setDisplayController(new SecondDisplayPresenter());
		return displayController;
	}

	public static Resources getResourcesFromApp() {
		return appContext.getResources();
	}

	public static String getApiKey() {
		String key;
		// The editions POSSHOP, POSSERVICE, AINUR, DIGITAL_RETAIL_SOLUTION and EVA share the first
		// key. Every other edition falls through to the default key.
		switch (getAppConfigType()) {
			case POSSHOP:
			case POSSERVICE:
			case AINUR:
			case DIGITAL_RETAIL_SOLUTION:
			case EVA:
				key = "<APP_KEY_POSSHOP>";
				break;
			default:
				key = "<APP_KEY_DEFAULT>";
		}
		return key;
	}

	/**
	 * Fetch any previously saved sync errors, if any.
	 *
	 * @return a single string with all errors accumulated
	 */
	public static String getSyncError() {
		SharedPreferences preferences = LibApp.getPreferences();
		return (preferences != null)
				? preferences.getString("pref_sync_error", "")
				: "";
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static boolean hasPresentationDisplay() {
		try {

			// A null context gives null here, which the next line turns into false without
			// touching DisplayManager.
			Display[] displays = getAppContext() != null ? ((DisplayManager) getAppContext().getSystemService(Context.DISPLAY_SERVICE)).getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION) : null;
			return displays != null && displays.length > 0;

		} catch (Exception ex) {
			Log.e(KktHelper.TAG, "hasPresentationDisplay: ", ex);
			ErrorReporter.reportError("LibApp hasSecondDisplay", ex, Collections.emptyMap());
			return false;
		}
	}

	/**
	 * Initialize the global application configuration resources, with details
	 * specified in the XML manifest file.
	 *
	 * @param context is the application context
	 */
	private void initialize(Context context) {
		// This replaces the base context stored in attachBaseContext with the application context.
		appContext = context;
		// Capture the package name
		packageName = context.getPackageName();
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			// When the package cannot be found, versionName becomes "-" and versionCode becomes 0
			// in the block below.
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "-";
		}

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
			e.printStackTrace();
		}

		// Set a context on the remote API
		RemoteApi.setContext(context);

		// load a server address and apply the new app configuration
		loadServerAddress();

		// The language is applied before the display and fiscal services bind, so they start with
		// the chosen locale.
		LibUtils.applyLanguage(context);
		SunmiDisplay.getInstance().bind(context);
		// This passes the Application itself, not the stored context.
		FiscalService.getInstance().bindService(this);

		if (KktHelper.hasSettingsXml()) {
			// Settings from an existing settings XML are migrated before the KKT type is read
			// below.
			KktHelper.migrateSettings(context);
		}

		// Detect a Shtrih fiscal register on SHTRIH-M devices without a configured KKT
		if (TextUtils.equals(Build.MANUFACTURER, "SHTRIH-M") && KktHelper.getKktType() == -1) {
			String[] kktUris = getResources().getStringArray(R.array.supported_printers);
			if (kktUris.length > 0) {
				FiscalUtils.saveConnectionUri(kktUris[0]);
				KktHelper.saveKktType(1);
				KktHelper.describeStatus(context, KktHelper::saveKktName, "Штрих-М");
			}
		}

		QrPaySettings.setQrMode(-1);
		// Gets the PAX handle eagerly at startup; getDal2 returns the cached one if it was already
		// set.
		dal = LibApp.getDal2();
	}

	public static boolean isTablet() {
		return (getResourcesFromApp().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)// lay out at least as large as a tablet device.
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Set before super so canDrawOverlays and hasPresentationDisplay below can reach a context
		// this early.
		appContext = base;
		super.attachBaseContext(LibUtils.applyLanguage(base));
		MultiDex.install(this);


		// A presentation controller is only created when overlays are allowed and a presentation
		// display exists. Otherwise getDisplayController creates one later.
		if (canDrawOverlays()) {
			if (hasPresentationDisplay() && displayController == null)
				setDisplayController(new SecondDisplayPresenter());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LibUtils.applyLanguage(getApplicationContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		analytics = FirebaseAnalytics.getInstance(this);

		VolleyLog.DEBUG = false;

		// Set default application configuration
		appConfig = new AppEdition("posshop");

		initialize(getApplicationContext());

		// For POSSERVICE no USB permission requests are made by this class.
		if (getAppConfigType() != ProductEdition.POSSERVICE) bindUsbService();
	}
}
