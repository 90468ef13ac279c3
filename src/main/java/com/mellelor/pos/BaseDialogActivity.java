/*
 * Gives each screen a dialog stack, drawn by a ComposeView laid over the content. onCreate creates
 * the DialogStack2 host, and onContentChanged adds the ComposeView once that host exists. On API
 * 35 and above the window is drawn edge to edge, and setContentView installs coloured top and
 * bottom strips sized from the system bar insets. While resumed, a receiver for action_show_dialog
 * turns IntentDialog extras into alert dialogs; onPause dismisses them and unregisters the
 * receiver. The host's state is written in onSaveInstanceState and handed back in onPostCreate.
 */
package com.mellelor.pos;

import kotlin.Unit;

import app.clientdisplay.IntentDialog;
import app.clientdisplay.SecondDisplayPresenter;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.BaseDialog;
import app.dialog4.DialogProgressKt;
import app.dialog4.DialogRequest;
import app.dialog4.DialogStack;
import app.dialog4.DialogStack2;
import app.dialog4.DialogStackAdaptersKt;
import app.dialog4.DialogStackHostKt;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;

import app.listener.DialogListener;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseDialogActivity extends BaseActivity implements DialogListener {

    /**
     * Created in onCreate; each show method here does nothing while it is null.
     */
    protected DialogStack dialogHost;

    /**
     * Alert dialogs built from broadcasts; onPause dismisses every entry.
     */
    protected ArrayList dialogs = new ArrayList();

    /**
     * Renders dialogHost; onContentChanged adds it again when a new content view has detached it.
     */
    private ComposeView composeHost;
    /**
     * Coloured strips behind the status and navigation bars on API 35 and above; zero height until
     * insets arrive.
     */
    private View topInsetView;
    private View bottomInsetView;

    /**
     * Adds each strip to the decor view once and pads the content by the system bar sizes whenever
     * insets change. The content view is looked up here, so the padding goes to the one current at
     * setContentView.
     */
    private void installInsets() {
        ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
        View baseLayer = this.findViewById(android.R.id.content);

        this.addTopInset(decorView);
        this.addBottomInset(decorView);

        ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> this.applyInsets(baseLayer, v, insets));
    }

    /**
     * Adds a full-size ComposeView over the content for the dialog stack. onContentChanged checks
     * composeHost, so this runs once per content view.
     */
    private void addComposeHost() {
        ViewGroup rootParent = (ViewGroup) findViewById(android.R.id.content);
        if (rootParent == null) return;

        ComposeView composeView = new ComposeView(this);
        composeView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        rootParent.addView(composeView);

        DialogStackHostKt.install(composeView, this.dialogHost);

        this.composeHost = composeView;
    }

    private View createInsetView(ViewGroup decorView, int gravity) {
        View insetView = new View(this);
        // -1 is MATCH_PARENT, and the height stays 0 until applyInsets sets it; gravity pins the
        // strip to the top or bottom of the decor FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, 0);
        params.gravity = gravity;
        insetView.setLayoutParams(params);
        insetView.setBackgroundColor(this.resolveStatusBarColor());
        decorView.addView(insetView);
        return insetView;
    }

    private void addBottomInset(ViewGroup decorView) {
        if (this.bottomInsetView != null) return;
        // 80 is Gravity.BOTTOM.
        this.bottomInsetView = this.createInsetView(decorView, 80);
    }

    private void addTopInset(ViewGroup decorView) {
        if (this.topInsetView != null) return;
        // 48 is Gravity.TOP.
        this.topInsetView = this.createInsetView(decorView, 48);
    }

    /**
     * Example: a 24 px status bar and a 48 px navigation bar give the content top padding 24 and
     * bottom padding 48, and strips 24 and 48 px high. The insets are returned unconsumed.
     */
    private WindowInsetsCompat applyInsets(View baseLayer, View decorView, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        if (baseLayer != null) {
            baseLayer.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        }
        this.setViewHeight(this.topInsetView, bars.top);
        this.setViewHeight(this.bottomInsetView, bars.bottom);

        return insets;
    }

    /**
     * Updates the layout params only when the height changed, avoiding a relayout on every inset
     * pass. The cast holds because createInsetView gives these views FrameLayout params.
     */
    private void setViewHeight(View view, int h) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params.height != h) {
            params.height = h;
            view.setLayoutParams(params);
        }
    }

    // Theme status bar color, then colorPrimaryDark, then the app's fallback color
    private int resolveStatusBarColor() {
        TypedValue tv = new TypedValue();
        // A status bar colour of 0, fully transparent, is skipped; colorPrimaryDark is taken
        // whatever its value.
        if (this.getTheme().resolveAttribute(android.R.attr.statusBarColor, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT
                && tv.data != 0) {
            return tv.data;
        }
        if (this.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        return ContextCompat.getColor(this, R.color.colorPrimaryDark);
    }

    /**
     * Registered only between onResume and onPause; an intent without a dialog_data extra is
     * ignored.
     */
    private final BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(this.getClass().getName(), "onReceive:dialogReceiver" + intent.getAction());
            IntentDialog intentDialog = intent.getParcelableExtra("dialog_data");
            if (intentDialog != null) {
                BaseDialogActivity.this.showDataDialog(intentDialog);
            }
        }
    };

    /**
     * True when the screen size class is below LARGE, or when LibUtils.isShtrihPos() holds;
     * lockOrientation gives those devices portrait and all others sensor landscape.
     */
    private boolean isLargeScreen() {
        return ((this.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE)
                || LibUtils.isShtrihPos();
    }

    /**
     * OK launches the dialog's action intent if it has one, and the negative button only closes.
     * The dialog is kept in dialogs so onPause can dismiss it, and it is shown only once the
     * window has focus.
     */
    private void showDataDialog(IntentDialog data) {
        Dialog dialog = new AlertDialogBuilder(this)
                .setTitle(data.getTitle())
                .setMessage(data.getMessage())
                .setPositiveButtonTextAction(this.getString(R.string.action_ok), () -> {
                    launchDialogIntent(data);
                    return Unit.INSTANCE;
                })
                .setNegativeButtonText(data.getNegativeButtonText(), () -> {
                    return Unit.INSTANCE;
                })
                .setCancelable2(data.isDismissible())
                .createDialog();
        this.dialogs.add(dialog);

        this.showDialogWhenFocused(dialog, new Handler(Looper.getMainLooper()));
    }

    /**
     * Starts the intent for a result with the dialog's own result code; a dialog without an intent
     * does nothing.
     */
    private Unit launchDialogIntent(IntentDialog data) {
        if (data.getActionIntent() != null) {
            this.startActivityForResult(data.getActionIntent(), data.getResultCode());
        }
        return Unit.INSTANCE;
    }

    private void retryShowDialog(Dialog dialog, Handler handler) {
        this.showDialogWhenFocused(dialog, handler);
    }

    // Retries until the window has focus
    private void showDialogWhenFocused(Dialog dialog, Handler handler) {
        // Polls every 700 ms, with no retry limit, until the activity finishes.
        if (this.isFinishing()) return;
        if (this.hasWindowFocus()) {
            dialog.show();
        } else {
            handler.postDelayed(() -> retryShowDialog(dialog, handler),
                    700);
        }
    }

    /**
     * Returns the stack entry for id only when it is a BaseDialog; other entries, or no host, give
     * null.
     */
    protected BaseDialog findItemById(int id) {
        if (this.dialogHost == null) return null;
        Object entry = this.dialogHost.getFrameValue(id);
        return entry instanceof BaseDialog ? (BaseDialog) entry : null;
    }

    public void hideKeyboard() {
        View content = this.findViewById(android.R.id.content);
        if (content != null) {
            // input_method is Context.INPUT_METHOD_SERVICE; hiding uses the content view's window
            // token, so nothing happens before content exists.
            InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every screen's context passes through LibUtils.applyLanguage before the activity uses
        // it.
        super.attachBaseContext(LibUtils.applyLanguage(base));
    }

    @Override
    public void onDialogResult(int dialogId, int resultCode, Bundle args) {
    }

    protected void lockOrientation() {
        if (this.isLargeScreen()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * On API 35 and above the window is edge to edge, so the colour goes to the inset strips;
     * below that the window's own bar colours are set.
     */
    public void setBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 35) {
            if (this.topInsetView != null) {
                this.topInsetView.setBackgroundColor(color);
            }
            if (this.bottomInsetView != null) {
                this.bottomInsetView.setBackgroundColor(color);
            }
        } else {
            this.getWindow().setStatusBarColor(color);
            this.getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * Reads arg_dialog_title and arg_dialog_msg; args must not be null.
     */
    public void showMessageDialog(Bundle args) {
        new AlertDialogBuilder(this)
                .setTitle(args.getString("arg_dialog_title"))
                .setMessage(args.getString("arg_dialog_msg"))
                .setPositiveButtonRes(android.R.string.ok)
                .show2();
    }

    @Override
    public void openDialog(int dialogId, Bundle args) {
        AppLogger.logError("default: " + dialogId);
    }

    /** Activity.showDialog(id, args) opens the dialog through openDialog; Android keeps none. */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        openDialog(id, args);
        return null;
    }

    /**
     * addDialog, runTransaction, processItem and findTerminalByName all go through dialogHost and
     * do nothing, or return null, before onCreate has created it.
     */
    public void addDialog(AlertDialogBuilder builder) {
        if (this.dialogHost != null) {
            DialogStackAdaptersKt.showAlert(this.dialogHost, builder);
        }
    }

    public final void runTransaction(DialogRequest request) {
        if (this.dialogHost != null) {
            DialogStackAdaptersKt.showCompose(
                    this.dialogHost,
                    request.getId(),
                    request.getArguments(),
                    request.getContent(),
                    request.getCancelable());
        }
    }

    /**
     * Passes the dialog's own id and args, with this activity, a DialogListener, as the last
     * argument.
     */
    public final void processItem(BaseDialog item) {
        if (this.dialogHost != null) {
            DialogStackAdaptersKt.showDialog(
                    this.dialogHost,
                    item.getId2(),
                    item.getArgs(),
                    item,
                    this);
        }
    }

    @Override
    public void onDialogDismiss(int dialogId, int resultCode, Bundle args) {
    }

    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");
        imm.toggleSoftInput(1, 0);
    }

    /**
     * Shows a progress dialog with the given message on the stack and returns it.
     */
    public final ProgressDialog findTerminalByName(String message) {
        if (this.dialogHost == null) return null;
        return DialogProgressKt.showProgress(this.dialogHost, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 108 is handled: the second-display presenter is installed when
        // overlays are allowed and a presentation display exists.
        if (requestCode != 108) return;
        if (LibApp.canDrawOverlays() && LibApp.hasPresentationDisplay()) {
            LibApp.setDisplayController(new SecondDisplayPresenter());
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs on every setContentView. The host is added again when a new content view removed it,
        // and only after onCreate has created dialogHost, so subclasses must call super.onCreate
        // before setContentView.
        if ((this.composeHost == null || this.composeHost.getParent() == null) && this.dialogHost != null) {
            this.addComposeHost();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for every activity built on this class.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 35) {
            // Content is drawn behind the system bars from API 35, and installInsets supplies the
            // padding.
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        }
        this.lockOrientation();

        // Created after super.onCreate and before subclasses call setContentView, so
        // onContentChanged can add the ComposeView.
        this.dialogHost = new DialogStack2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        this.unregisterReceiver(this.dialogReceiver);
        // Dismisses the broadcast dialogs so none stays on the paused window.
        Iterator iterator = this.dialogs.iterator();
        while (iterator.hasNext()) {
            ((Dialog) iterator.next()).dismiss();
        }
        // LibApp's state flag follows resume and pause: true in onResume, false here.
        LibApp.setAppStateFlag(false);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Acts only when restoring; the host gets the saved bundle and showDialog, which reaches
        // openDialog through onCreateDialog.
        if (savedInstanceState == null) return;
        if (this.dialogHost == null) return;
        this.dialogHost.setResultListener(savedInstanceState, this::showDialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(this,
                this.dialogReceiver,
                new IntentFilter("action_show_dialog"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        LibApp.setAppStateFlag(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The host writes into outState after the superclass has written its own state.
        if (this.dialogHost != null) {
            this.dialogHost.restoreState(outState);
        }
    }

    /**
     * Only the layout-id overload installs the insets, and only on API 35 and above.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (Build.VERSION.SDK_INT >= 35) {
            this.installInsets();
        }
    }
}
