/*
 * Client half of a Binder interface. Subclasses get a parcel from newRequestParcel, write their
 * arguments, then pass it to transactForReply or transactOneway. Both send it through the remote
 * binder and recycle it, so the parcel must not be used afterwards.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Клиентская сторона Binder-интерфейса: готовит посылки с токеном интерфейса
 * и выполняет транзакции.
 */
public abstract class RemoteInterface implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteInterface(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        // The token written first is what the receiving side's enforceInterface checks before
        // reading arguments.
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    protected final void transactForReply(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply; the rest of the
            // reply is discarded.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /* Односторонний вызов; транзакция всегда уходит с кодом 1. */
    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable t) {
            // Rethrows a checked RemoteException from transact without declaring it.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
