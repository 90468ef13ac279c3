/*
 * Receives a result code and a request id from another process over Binder and passes them to
 * onMessage. The stub registers itself under its descriptor and checks that token on each incoming
 * user call. It unpacks the one call it knows and hands any other code to Binder's default
 * handling.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TspCallback extends IInterface {
    void onMessage(int resultCode, String requestId);

    abstract class TspCallbackStub extends Binder implements TspCallback {

        public TspCallbackStub() {
            // Attaching under the descriptor lets queryLocalInterface return this object when the
            // caller is in the same process.
            attachInterface(this, "ru.sberbank.uposnative.UposTspClientCallbackListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
        {
            // Every user-defined transaction code must carry this interface's token
            if (transactionCode >= IBinder.FIRST_CALL_TRANSACTION && transactionCode <= IBinder.LAST_CALL_TRANSACTION)
            {
                data.enforceInterface("ru.sberbank.uposnative.UposTspClientCallbackListener");
            }
            switch (transactionCode)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("ru.sberbank.uposnative.UposTspClientCallbackListener");
                    return true;
                }
                case TRANSACTION_onMessage:
                {
                    // Arguments are read int first, then string, so the sender must write them in
                    // that order.
                    onMessage(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(transactionCode, data, reply, flags);
        }

        //region Implementation of transaction internal codes

        static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        //endregion
    }
}
