/*
 * Runs as a bound Android service that connects to an external payment terminal's AIDL interface
 * and exchanges JSON requests and replies with it. onCreate binds without a progress callback, and
 * connect binds again when not bound. Once connected, registerCallback installs a listener that
 * tags each reply with lastOperation and passes it to the KeyValueStore held in the callback
 * field. sendSale, sendRefund and checkTotal first store their callback there, then build the
 * request, set lastOperation and send it, so each reply goes to whichever caller sent last.
 * isServiceRunning, isBound and lastOperation are static and shared by every instance.
 */
package com.mellelor.pos.sberbank;

import aidl.TspCallback;
import aidl.TspClientInterface;

import app.prefs.AppInfo2;
import app.prefs.KeyValueStore;
import app.prefs.TextEncoder;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import printer2.Money;

public class SberAIDLService extends Service {

    public static final String TAG = "SberAIDLService";

    /**
     * Null until onServiceConnected and again after a disconnect. Every send method checks it and
     * reports the service as not connected when it is null.
     */
    private TspClientInterface aidlService;

    public static boolean isServiceRunning = false;
    public static boolean isBound = false;
    /**
     * Code of the request awaiting a reply, where "0" means none. Each send method writes it, and
     * each successfully parsed reply resets it.
     */
    public static String lastOperation = "0";

    private KeyValueStore callback;
    private ServiceConnection serviceConnection;
    private IBinder binder = new ServiceBinder();
    private Context appContext;

    /**
     * Returned by onBind so in-process clients can call the send methods directly on this
     * instance.
     */
    public class ServiceBinder extends Binder {
        public SberAIDLService getService() {
            return SberAIDLService.this;
        }
    }

    /**
     * Runs on its own thread: waits 3 seconds, then reports a connection failure only if no
     * connection arrived in the meantime. An interrupt ends the wait early, and the check then
     * runs at once.
     */
    private void onConnectTimeout(KeyValueStore callback) {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aidlService == null) {
            isBound = false;
            Log.v(TAG, "onService TimeOut");
            if (callback != null)
                callback.put("CONNECTION", "Сервис UPOS недоспупен. Установите приложение \"Сбербанк Эквайринг\".");
        }
    }

    private void bindService2(KeyValueStore callback) {
        Log.v(TAG, "serviceConnection start");
        // The anonymous connection captures the callback parameter, not the field. Connection
        // messages therefore go to the caller of connect, or nowhere when binding starts from
        // onCreate.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                Log.v(TAG, "onServiceConnected");
                aidlService = TspClientInterface.TspClientStub.asInterface(iBinder); // Сохраняем ссылку API (переменная aidlService)
                isBound = true;
                if (callback != null)
                    callback.update("CONNECTION", "Сервис успешно подключен");
                // The reply listener can only be registered once aidlService is set, so this is
                // the first point where it can happen.
                registerCallback();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.v(TAG, "onServiceDisconnected");
                aidlService = null;
                isBound = false;
                if (callback != null)
                    callback.put("CONNECTION", "Сервис отключен");
            }
        };
        // Started before bindService so the timeout report still comes if binding never reports
        // back.
        new Thread(() -> onConnectTimeout(callback)).start();

        // Explicit action and component name. If that package is absent, no connection ever
        // arrives and only the timeout thread reports the failure.
        Intent service = new Intent("ru.sberbank.uposnative.UposTspClientAidlInterface");
        service.setComponent(new ComponentName("ru.sberbank.upos_driver_test", "ru.sberbank.uposnative.aidl.UposTspClientAidlService"));
        Log.v(TAG, "bindService");
        // BIND_AUTO_CREATE starts the remote service if it is not already running.
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * When already bound this only reports the state; otherwise it starts a new bind and reports
     * progress.
     */
    public void connect(KeyValueStore callback) {
        if (isBound) {
            if (callback != null)
                callback.update("CONNECTION", "Сервис подключен");
        } else {
            bindService2(callback);
            if (callback != null)
                callback.delete("CONNECTION", "Подключение к сервису...");
        }
    }

    private void bindUposService() {
        bindService2(null);
    }

    private void registerCallback() {
        try {
            // The listener reads the callback field when a reply arrives, not at registration, so
            // replies go to the store set by the latest send method.
            aidlService.registerCallback(new TspCallback.TspCallbackStub() {
                @Override
                public void onMessage(int transactionCode, String jsonResult) {
                    String jsonResult2 = new TextEncoder().encode(jsonResult);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult2);
                        // The reply is tagged with the pending operation code, which is then
                        // reset. For example, after sendSale the reply is reported under key "1",
                        // and a second reply with no new request comes under "0".
                        jsonObject.put("OPERATION", lastOperation);
                        Log.v(TAG, "LAST_OPERATION >> " + lastOperation);
                        Log.v(TAG, "transactionCode >> " + transactionCode);
                        lastOperation = "0";
                        if (callback != null)
                            callback.update(jsonObject.getString("OPERATION"), jsonObject.toString());
                    } catch (JSONException e) {
                        // If parsing fails, lastOperation is not reset, so the next reply is still
                        // tagged with the old code.
                        if (callback != null)
                            callback.put("TRANSACTION", "Ошибка обработки ответа транзакции");
                        e.printStackTrace();
                    }
                }
            });
        } catch (RemoteException e) {
            if (callback != null)
                callback.put("REGISTRATION", "Ошибка регистрации обработчика транзакций");
            e.printStackTrace();
        }
    }

    /**
     * Sale request with operation code "1", which is also the callback key for its progress and
     * errors. Progress is reported just before sendRequest. A JSON error skips sending, and a
     * RemoteException from the send is reported as a remote-call error.
     */
    public void sendSale(double total, KeyValueStore callback) {
        setCallback(callback);
        if (aidlService != null) {
            Log.v(TAG, "operationSale");
            try {
                try {
                    JSONObject request = new JSONObject();

                    request.put("OPERATION", "1"); // Код операции
                    request.put("CASH_NAME", AppInfo2.getAppName()); // Наименование кассы/приложения
                    request.put("CASH_VERSION", AppInfo2.getVersionName()); // версия ПО
                    // A total of 12.34 yields about 1234.0 after multiplying, and Money.round with
                    // 0 places turns it into a whole amount.
                    request.put("AMOUNT", Money.round(total * 100., 0)); // Сумма в копейках

                    Log.v(TAG, "request >> " + request);
                    lastOperation = "1";
                    if (callback != null)
                        callback.delete("1", "Отправка запроса на продажу");
                    aidlService.sendRequest(request.toString());
                } catch (JSONException e) {
                    if (callback != null)
                        callback.put("1", "Ошибка формирования запроса");
                }
            } catch (RemoteException e) {
                if (callback != null)
                    callback.put("1", "Ошибка удаленного вызова");
                e.printStackTrace();
            }
        } else {
            // With no interface, isBound is cleared so the next connect call binds again instead
            // of only reporting success.
            isBound = false;
            if (callback != null)
                callback.put("1", "Сервис не подключен");
        }
    }

    /**
     * Refund request with code "3". It is built like a sale, plus the RRN of the transaction being
     * refunded.
     */
    public void sendRefund(double total, String rrn, KeyValueStore callback) {
        setCallback(callback);
        if (aidlService != null) {
            Log.v(TAG, "operationReturnSale");
            try {
                try {
                    JSONObject request = new JSONObject();
                    request.put("OPERATION", "3"); // Код операции
                    request.put("CASH_NAME", AppInfo2.getAppName()); // Наименование кассы/приложения
                    request.put("CASH_VERSION", AppInfo2.getVersionName()); // версия ПО
                    request.put("AMOUNT", Money.round(total * 100., 0)); // Сумма в копейках
                    request.put("RRN", rrn); // RRN транзакции
                    Log.v(TAG, "request >> " + request);

                    lastOperation = "3";
                    if (callback != null)
                        callback.delete("3", "Отправка запроса на возврат");
                    aidlService.sendRequest(request.toString());
                } catch (JSONException e) {
                    if (callback != null)
                        callback.put("3", "Ошибка формирования запроса");
                }
            } catch (RemoteException e) {
                if (callback != null)
                    callback.put("3", "Ошибка удаленного вызова");
                e.printStackTrace();
            }
        } else {
            isBound = false;
            if (callback != null)
                callback.put("3", "Сервис не подключен");
        }
    }

    /**
     * Totals check with code "7"; it carries no amount.
     */
    public void checkTotal(KeyValueStore callback) {
        setCallback(callback);
        if (aidlService != null) {
            Log.v(TAG, "operationCheckTotal");
            try {
                try {

                    JSONObject request = new JSONObject();
                    request.put("OPERATION", "7"); // Код операции
                    request.put("CASH_NAME", AppInfo2.getAppName()); // Наименование кассы/приложения
                    request.put("CASH_VERSION", AppInfo2.getVersionName()); // версия ПО
                    Log.v(TAG, "request >> " + request);

                    lastOperation = "7";
                    if (callback != null)
                        callback.delete("7", "Отправка запроса на проверку итогов");
                    aidlService.sendRequest(request.toString());
                } catch (JSONException e) {
                    if (callback != null)
                        callback.put("7", "Ошибка формирования запроса");
                }
            } catch (RemoteException e) {
                if (callback != null)
                    callback.put("7", "Ошибка удаленного вызова");
                e.printStackTrace();
            }
        } else {
            isBound = false;
            if (callback != null)
                callback.put("7", "Сервис не подключен");
        }
    }

    /**
     * Replaces the one shared destination for replies, so an earlier caller stops receiving them
     * once another send method runs.
     */
    public void setCallback(KeyValueStore callback) {
        this.callback = callback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Binds as soon as the service is created, with no callback, so messages about this first
     * connection are not reported to any caller.
     */
    @Override
    public void onCreate() {
        appContext = this;
        Log.v(TAG, "onCreate start");
        isServiceRunning = true;
        bindUposService();
    }

    /**
     * START_NOT_STICKY: if the system kills the service, it is not restarted on its own.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unbinds only the most recent connection object. The static flags are reset so that a
        // later instance starts out unbound.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
        isServiceRunning = false;
        isBound = false;
    }
}
