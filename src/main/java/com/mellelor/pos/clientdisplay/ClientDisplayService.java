/*
 * Keeps a client-facing display in step with LibApp.appState. onCreate creates a Messenger used
 * for binding and registers a permanent observer on the state. A true value cancels any pending
 * dismissal and attaches this service to the display controller; false schedules dismissal after
 * 200 ms. onStartCommand also attaches the service, and onDestroy removes the observer and
 * dismisses the display. Exceptions during attach and teardown are reported through ErrorReporter
 * instead of propagating.
 */
package com.mellelor.pos.clientdisplay;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.clientdisplay.PresentationUpdater;

import app.analytics.ErrorReporter;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.mellelor.pos.lib.LibApp;

public final class ClientDisplayService extends Service {
    public static final ClientDisplayService.Companion Companion = new ClientDisplayService.Companion(null);
    public static final int $stable;
    private Messenger messenger;
    private Handler handler;
    private final Runnable dismissRunnable;
    private FunctionObserver appStateObserver;

    static {
        $stable = 8;
    }

    public ClientDisplayService() {
        // Uses the constructing thread's looper, falling back to the main looper when that thread
        // has none.
        Looper currentLooper = Looper.myLooper();
        if(currentLooper== null) {
            currentLooper = Looper.getMainLooper();
        }

        this.handler = new Handler(currentLooper);
        // One Runnable instance is kept, so removeCallbacks can cancel exactly the dismissal that
        // was posted earlier.
        this.dismissRunnable = () -> dismissDialog();
    }

    private static final void dismissDialog() {
        PresentationUpdater displayController = LibApp.getDisplayController();
        if (displayController != null) {
            displayController.dismiss();
        }

    }

    private static final Unit updateDisplay(ClientDisplayService service, Boolean isOpen) {
        // Throws if the observed state ever delivers null.
        Intrinsics.checkNotNull(isOpen);
        service.setDisplayVisible(isOpen);
        return Unit.INSTANCE;
    }

    private final void setDisplayVisible(boolean isOpen) {
        if (!isOpen) {
            // A true value arriving within the 200 ms removes this callback, so a quick
            // close-then-open does not dismiss the display.
            this.handler.postDelayed(this.dismissRunnable, 200L);
        } else {
            // remove delayed dismissal of client display
            this.handler.removeCallbacks(this.dismissRunnable);

            try {
                PresentationUpdater displayController = LibApp.getDisplayController();
                if (displayController != null) {
                    displayController.attachContext(this);
                }

                ErrorReporter.logEvent("ClientDisplayService onStartCommand", null, null, 6, null);
            } catch (Exception e) {
                ErrorReporter.reportError("ClientDisplayService onStartCommand", e, null, 4, null);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Removal works because the same observer instance stored in onCreate is passed back.
        LibApp.appState.removeObserver(this.appStateObserver);
        try {
            LibApp.getDisplayController().dismiss();
            ErrorReporter.logEvent("ClientDisplayService onDestroy", null, null, 6, null);
        } catch (Exception e) {
            ErrorReporter.reportError("ClientDisplayService onDestroy", e, null, 4, null);
        }
        // The superclass call comes after the cleanup, which runs while the service is still in
        // its destroy step.
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Messenger currentMessenger = messenger;
        // Binding before onCreate has created the messenger returns a null binder.
        return currentMessenger != null ? currentMessenger.getBinder() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler runs on the main looper, so incoming messages are handled there.
        this.messenger = new Messenger(new IncomingHandler());
        // The lambda captures this service, so every state change is routed to this instance's
        // setDisplayVisible.
        this.appStateObserver = new FunctionObserver(value -> updateDisplay(this, (Boolean) value));
        LibApp.appState.observeForever(this.appStateObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            PresentationUpdater displayController = LibApp.getDisplayController();
            if (displayController != null) {
                displayController.attachContext(this);
            }

            ErrorReporter.logEvent("ClientDisplayService onStartCommand", null, null, 6, null);
        } catch (Exception e) {
            ErrorReporter.reportError("ClientDisplayService onStartCommand", e, null, 4, null);
        }

        // Returns START_STICKY (1), so the system restarts the service if it kills it.
        return 1;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public final class IncomingHandler extends Handler {
        public IncomingHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
        }
    }
}
