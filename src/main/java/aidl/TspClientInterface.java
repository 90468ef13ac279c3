/*
 * Client-side access to a remote service that takes serialized requests and a callback for
 * results. asInterface returns the local object when the binder lives in this process and
 * otherwise wraps it in a proxy. Each proxy call writes the descriptor token and its arguments
 * into a Parcel and waits for the reply. It then rethrows any exception the remote side reported
 * and recycles both parcels.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TspClientInterface extends android.os.IInterface {
    public void sendRequest(String serializedRequest) throws RemoteException;
    public void registerCallback(TspCallback handler) throws RemoteException;

    public abstract static class TspClientStub extends Binder implements TspClientInterface {
        public TspClientStub() {}

        public static TspClientInterface asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface("ru.sberbank.uposnative.UposTspClientAidlInterface");
            if (iinterface != null && iinterface instanceof TspClientInterface) {
                return (TspClientInterface) iinterface;
            }
            return new TspClientProxy(binder);
        }

        private static class TspClientProxy implements TspClientInterface {

            TspClientProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void registerCallback(TspCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("ru.sberbank.uposnative.UposTspClientAidlInterface");
                    // writeStrongInterface sends the callback's binder, so a TspCallbackStub
                    // passed here lets the remote side call back into this process.
                    parcel.writeStrongInterface(callback);
                    // The literal transaction code selects the remote method and must agree with
                    // the service's own numbering; flag 0 makes the call wait for a reply.
                    remote.transact(3, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private android.os.IBinder remote;

            @Override
            public void sendRequest(String request) throws RemoteException {
                android.os.Parcel parcel = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("ru.sberbank.uposnative.UposTspClientAidlInterface");
                    parcel.writeString(request);
                    remote.transact(1, parcel, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
