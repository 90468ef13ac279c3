package com.veldenia.zposextlib.ipc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.veldenia.zposlogerapi.ZLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client that binds to a service by package name. It matches each reply to its request through the
 * id carried in arg2.
 */
public class IPCClient {

    public static final IPCClient INSTANCE = new IPCClient();
    public static final String TAG = "IPCClient";
    /**
     * Both arrays are keyed by msgId. A latch entry exists only while sendAndWaitResponse is
     * waiting for that id.
     */
    SparseArray<CountDownLatch> lockArray = new SparseArray<>();
    SparseArray<Bundle> msgDataArray = new SparseArray<>();
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * Messenger for communicating with service.
     * Use this Messenger to communicate with service
     */
    Messenger mMessenger = null;
    Context context;
    ////////////////////////////////////////////////////////////////////////////////////
    int msgId = 1; // we uses msgId in bundle.arg2
    ////////////////////////////////////////////////////////////////////////////////////
    /**
     * Flag indicating whether we have called bind on the service.
     * We need know when we can call service
     */
    boolean mBound;
    ////////////////////////////////////////////////////////////////////////////////////
    // Interception of the events of connection to the service
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ZLog.add(TAG, "onServiceConnected: ok");

            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            mMessenger = new Messenger(service);

            // we have connection with service now
            // We can call service so turn on flag
            mBound = true;

            // notify about connected
            latchBind.countDown();

            ZLog.add(TAG, "onServiceConnected: ok");
        }

        public void onServiceDisconnected(ComponentName className) {
            ZLog.add(TAG, "onServiceDisconnected: ok");

            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mMessenger = null;

            // we no have connection with service now
            // We can not call service so turn off flag
            mBound = false;
        }
    };
    /**
     * Messenger used by the service to send responses back to this client
     */
    private Messenger mActivityMessenger;
    CountDownLatch latchBind;

    public void bindService(Context context, String packageName, long timeOut) throws InterruptedException {

        this.context = context;

        // Replies are handled on the main looper. If sendAndWaitResponse runs on the main thread,
        // the reply cannot be handled while it waits, so it can only time out.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                storeResponseAndNotify(msg);
            }
        };
        mActivityMessenger = new Messenger(handler);


        ZLog.add(TAG, "onStart: bind to service");
        // The action is "<packageName>.ACTION_BIND". setPackage limits the intent to that package.
        Intent intent = new Intent(packageName + ".ACTION_BIND");
        intent.setPackage(packageName);
        latchBind = new CountDownLatch(1);
        // The service is started as well as bound, so unbinding alone does not stop it.
        this.context.startService(intent);
        this.context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // The await result is ignored. On timeout this returns normally with mBound still false,
        // and later sends then return null.
        latchBind.await(timeOut, TimeUnit.SECONDS);
    }

    private void storeResponseAndNotify(Message msg) {
        ZLog.add("PlatformConnector", "Recived response form service, Type: " + msg.what + ", msgId: " + msg.arg2);
        // A reply with no waiting latch is dropped, for example after a timeout or with an unknown
        // id.
        synchronized (lockArray) {
            CountDownLatch latch = lockArray.get(msg.arg2);
            if (latch != null) {
                msgDataArray.put(msg.arg2, msg.getData());
                latch.countDown();
            }
        }
    }

    /**
     * Returns the reply Bundle. Returns null when not bound or when no reply arrives within
     * timeoutSec.
     */
    public Bundle sendAndWaitResponse(Message msg, long timeoutSec) throws RemoteException, InterruptedException {
        Bundle responseData = null;
        if (mBound) {
            // We have connection with service
            // call service

            //prepare communication
            msg.arg2 = msgId++;//set message id in bundle
            ZLog.add("PlatformConnector", "Sending message to service, Type: " + msg.what + ", msgId: " + msg.arg2);

            CountDownLatch latch = new CountDownLatch(1);
            // The latch is registered before sending so that a fast reply finds it.
            synchronized (lockArray) {
                lockArray.put(msg.arg2, latch);
            }
            msg.replyTo = mActivityMessenger;
            //call
            mMessenger.send(msg);
            // wait for the response stored by storeResponseAndNotify
            latch.await(timeoutSec, TimeUnit.SECONDS);
            synchronized (lockArray) {
                responseData = msgDataArray.get(msg.arg2);
                // Both entries are removed after the wait, so a late reply is dropped.
                lockArray.remove(msg.arg2);
                msgDataArray.remove(msg.arg2);
            }
        }
        return responseData;
    }

    public void unbindService() {
        context.unbindService(mConnection);
        ZLog.add(TAG, "onStop: unbindService from service");
        mBound = false;
    }
}
