package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Серверная сторона Binder-интерфейса: проверяет токен интерфейса и передаёт
 * транзакцию в {@link #dispatch}.
 */
public abstract class InterfaceStub extends Binder implements IInterface {
    protected InterfaceStub(String descriptor) {
        // After this call, queryLocalInterface with the same descriptor returns this object to
        // callers in the same process.
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        /* Коды выше 0xFFFFFF сначала отдаются самому Binder'у; для остальных
           проверяется токен интерфейса. */
        if (code > 0xFFFFFF) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the caller's interface token differs from this
            // descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // A high code that super did not handle still reaches dispatch, without a token check.
        return dispatch(code, data, reply, flags);
    }

    protected abstract boolean dispatch(int code, Parcel data, Parcel reply, int flags);
}
