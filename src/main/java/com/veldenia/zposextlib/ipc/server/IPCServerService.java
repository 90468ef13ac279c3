package com.veldenia.zposextlib.ipc.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.veldenia.zposlogerapi.ZLog;

/**
 * Messenger-backed service. Only messages with what == MSG_SAY_HELLO reach the registered
 * IOnHandleMessage; other types go to the default Handler.
 */
public class IPCServerService extends Service implements IOnHandleMessage {

    public static final String TAG = "IPCServerService";
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * Message type passed on to the registered message handler.
     */
    static final int MSG_SAY_HELLO = 1;

    private IOnHandleMessage onHandleMessage = null;
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * Handler of incoming messages from clients
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAY_HELLO:
                    // Throws NullPointerException if setOnHandleMessage has not been called before
                    // the first such message.
                    onHandleMessage.onHandleMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ZLog.add(TAG, "onBind: ok");
        // Every bind returns the same binder, so all clients share one IncomingHandler.
        return mMessenger.getBinder();
    }

    /**
     * This empty implementation runs only if the service passes itself to setOnHandleMessage.
     */
    @Override
    public void onHandleMessage(Message msg) {

    }

    protected void setOnHandleMessage(IOnHandleMessage iOnHandleMessage) {
        this.onHandleMessage = iOnHandleMessage;
    }
}
