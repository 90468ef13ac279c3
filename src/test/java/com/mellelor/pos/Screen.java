package com.mellelor.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.platform.AndroidUiDispatcher;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.mellelor.pos.lib.LibApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.jvm.functions.Function0;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;

/**
 * What the start command and the tests do with the running program: point it at the server
 * stand-in, launch it as Android does, let it work, find and press what is on screen (views and
 * Compose dialogs alike), and draw the screen into a PNG.
 */
final class Screen {

    private Screen() {
    }

    /** The app's own server setting (LibApp's preferences) names the stand-in on this machine. */
    static void useServer(PosServer server) {
        LibApp.getPreferences().edit().putString("api_server_setting", server.getAddress()).commit();
        LibApp.loadServerAddress();
    }

    /** The sync service startSync started, held as Android holds a running service. */
    private static ServiceSync sync;

    /**
     * Starts a full sync as the app's startService would (Robolectric creates no started service).
     * The service's handler holds it only weakly, so a service that nothing holds could be
     * collected between two stages and the sync stall.
     */
    static void startSync() {
        sync = Robolectric.buildService(ServiceSync.class).create().startCommand(0, 1).get();
    }

    /** The card terminal's service app (Sberbank UPOS), unless a test installed it, is not here: binding it fails. */
    static void withoutCardTerminalApp() {
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("ru.sberbank.upos_driver_test", 0);
        } catch (PackageManager.NameNotFoundException e) {
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                    new ComponentName("ru.sberbank.upos_driver_test", "ru.sberbank.uposnative.aidl.UposTspClientAidlService"));
        }
    }

    /** The manifest's MAIN/LAUNCHER activity, resolved by the package manager and set up. */
    static Activity launch() throws ReflectiveOperationException {
        resumeCompose();
        Context context = RuntimeEnvironment.getApplication();
        withoutCardTerminalApp();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Compose runs the main thread's work of all its windows through one dispatcher per JVM, which
     * keeps a flag set while its post to the main looper and its frame callback are pending.
     * Robolectric empties the looper and the choreographer between the tests of a class, so a post
     * still pending when the last test ended is lost with its flag set, and Compose would run
     * nothing in this test (no dialog opens or changes): the lost posts are made again.
     */
    static void resumeCompose() throws ReflectiveOperationException {
        AndroidUiDispatcher dispatcher =
                (AndroidUiDispatcher) AndroidUiDispatcher.Companion.getMain().get(ContinuationInterceptor.Key);
        Object callback = field(dispatcher, "dispatchCallback");
        synchronized (field(dispatcher, "lock")) {
            if ((Boolean) field(dispatcher, "scheduledTrampolineDispatch")) {
                ((Handler) field(dispatcher, "handler")).post((Runnable) callback);
            }
            if ((Boolean) field(dispatcher, "scheduledFrameDispatch")) {
                dispatcher.getChoreographer().postFrameCallback((Choreographer.FrameCallback) callback);
            }
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The launcher screen: the notice accepted, the e-mail form filled in and sent. */
    static Activity signIn(String email, String password) throws ReflectiveOperationException, InterruptedException {
        Activity start = launch();
        settle(300);
        press(start.getString(R.string.ui_btn_proceed));
        settle(300);
        start.findViewById(R.id.layout_welcome).performClick();
        ((EditText) start.findViewById(R.id.input_email)).setText(email);
        ((EditText) start.findViewById(R.id.input_password)).setText(password);
        start.findViewById(R.id.btn_sign_in).performClick();
        return start;
    }

    /** Runs the main looper, beside the network and background threads, until the condition holds. */
    static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // the program's clock moves on with the real one, so animations and delays run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            windows().forEach(Screen::layOutCompose);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Robolectric draws no window, so a Compose root whose change stays inside its size (a dialog
     * replacing another in the dialog stack's window) and that waits for the next draw to measure
     * is measured and laid out here.
     */
    private static void layOutCompose(View view) {
        if (view instanceof ViewRootForTest) {
            ((ViewRootForTest) view).measureAndLayoutForTest();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                layOutCompose(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets the program run for a while. */
    static void settle(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** The windows on screen (activity, dialogs), bottom first. */
    static List<View> windows() {
        List<View> views = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            if (view != null && view.isShown()) {
                views.add(view);
            }
        }
        return views;
    }

    /** Whether a shown view or a Compose node of any window shows the text (in any letter case). */
    static boolean shows(String text) {
        for (View window : windows()) {
            if (findView(window, text) != null || findNode(window, text, false) != null) {
                return true;
            }
        }
        return false;
    }

    /** Presses the Compose node (a dialog button) or the view that shows the text. */
    static void press(String text) {
        List<View> all = windows();
        for (int i = all.size() - 1; i >= 0; i--) {
            SemanticsNode node = findNode(all.get(i), text, true);
            if (node != null) {
                AccessibilityAction<Function0<Boolean>> click =
                        node.getConfig().getOrElseNullable(SemanticsActions.INSTANCE.getOnClick(), () -> null);
                click.getAction().invoke();
                return;
            }
            View view = findView(all.get(i), text);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing on screen shows \"" + text + "\"");
    }

    /** Presses the row of the id in the list on screen that holds one (an action popup's). */
    static void pressRow(long id) {
        for (View window : windows()) {
            if (pressRow(window, id)) return;
        }
        throw new AssertionError("no list on screen holds the row " + id);
    }

    private static boolean pressRow(View view, long id) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemIdAtPosition(i) == id) {
                    list.performItemClick(null, i, id);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressRow(((ViewGroup) view).getChildAt(i), id)) return true;
            }
        }
        return false;
    }

    private static View findView(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A Compose node showing the text (with a click action when clickable is set). */
    private static SemanticsNode findNode(View view, String text, boolean clickable) {
        if (view instanceof ViewRootForTest && view.isShown()) {
            return findNode(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), text, clickable);
        }
        if (view instanceof ViewGroup && view.isShown()) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SemanticsNode found = findNode(group.getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The deepest node showing the text, or with clickable set the deepest clickable one holding it. */
    private static SemanticsNode findNode(SemanticsNode node, String text, boolean clickable) {
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = findNode(child, text, clickable);
            if (found != null) {
                return found;
            }
        }
        boolean match = clickable
                ? node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()) && holdsText(node, text)
                : ownText(node, text);
        return match ? node : null;
    }

    private static boolean holdsText(SemanticsNode node, String text) {
        if (ownText(node, text)) {
            return true;
        }
        for (SemanticsNode child : node.getChildren()) {
            if (holdsText(child, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean ownText(SemanticsNode node, String text) {
        List<AnnotatedString> texts = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        for (int i = 0; texts != null && i < texts.size(); i++) {
            if (text.equalsIgnoreCase(texts.get(i).getText())) {
                return true;
            }
        }
        return false;
    }

    /** Draws the windows on screen, bottom first, into a PNG. */
    static File writePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
