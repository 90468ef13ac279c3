/*
 * Registers a broadcast receiver through the three-argument registerReceiver with flags value 2 on
 * Android 13 (API level 33) and later, and through the two-argument form on earlier versions.
 */
package ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.os.BuildCompat;

/**
 * Регистрация приёмника: где это поддерживается, с флагом экспорта (2).
 */
public abstract class ReceiverCompat extends androidx.core.content.ContextCompat {

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (BuildCompat.isAtLeastT()) {
            return context.registerReceiver(receiver, filter, BuildCompat.isAtLeastT() ? 2 : 0);
        }
        return context.registerReceiver(receiver, filter);
    }
}
