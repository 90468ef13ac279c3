/*
 * Turns the character stream from SerialUsbService into whole text lines for a StringCallback.
 * bindToService starts the service when LibScaleUsbService.isRunning is false and then binds to
 * it. On connection, the service gets a WeakCallbackHandler built around this collector, and
 * handleMessage processes the characters it posts. Characters build up in buffer until a carriage
 * return or line feed, then a non-blank line goes to the listener and the buffer is reset.
 */
package com.mellelor.pos.marking;

import app.barcode.StringCallback;

import app.products.panel.WeakCallbackHandler;

import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.mellelor.pos.lib.LibScaleUsbService;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class SerialDataCollector implements Handler.Callback {

    private SerialUsbService service;
    private StringCallback barcodeListener;
    private WeakCallbackHandler handlerWrapper;
    /**
     * Partial line received so far; it goes back to empty after every line break, whether or not a
     * line was delivered.
     */
    private String buffer;

    public SerialDataCollector() {
        buffer = "";
    }

    public final void setBarcodeListener(StringCallback serialBarcodeListener) {
        barcodeListener = serialBarcodeListener;
    }

    public final void bindToService(Activity act, Class service, Bundle extras) {
        // Created before binding so it exists by the time onServiceConnected passes it to the
        // service.
        handlerWrapper = new WeakCallbackHandler(this);
        if (!LibScaleUsbService.isRunning) {
            Intent startService = new Intent(act, service);
            // Extras are copied with getString, so a non-String value arrives in the start intent
            // as null.
            if (extras != null && !extras.isEmpty()) {
                Set keys = extras.keySet();
                Iterator iterator = keys.iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    startService.putExtra(key, extras.getString(key));
                }
            }

            act.startService(startService);
        }

        Intent bindIntent = new Intent(act, service);
        act.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    }

    public final void unbindFromService(Activity act) {
        // Must follow bindToService on the same activity, because connection is the single
        // ServiceConnection both use.
        act.unbindService(connection);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binderArg) {
            SerialUsbService.LocalBinder binder = (SerialUsbService.LocalBinder) binderArg;
            service = binder.getService();
            if (SerialDataCollector.this.service != null)
                service.setHandler(SerialDataCollector.this.handlerWrapper);
        }

        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    // Collects characters until a line break, then hands the line to the listener
    public boolean handleMessage(Message msg) {
        // 3 is the what value ReadThread uses for one received character; other messages are
        // ignored but still reported as handled.
        if (msg.what == 3) {
            Object o = msg.obj;
            // Example: receiving A, B, C, '\r', '\n' delivers "ABC" on the '\r', and the '\n' then
            // finds an empty buffer, so nothing more is sent.
            if (!Objects.equals(o, '\n') && !Objects.equals(o, '\r')) {
                Log.d("SerialDataCollector", "handleMessage: " + buffer);
                buffer = buffer + o;
            } else {
                Log.d("SerialDataCollector", "handleMessage: " + buffer);
                // The blank test trims, but the listener receives the untrimmed buffer.
                if (StringsKt.trim(buffer).length() > 0) {
                    StringCallback listener = barcodeListener;
                    if (listener != null)
                        listener.onText(buffer);
                }
                buffer = "";
            }
        }
        return true;
    }
}
