package app.signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceProxy extends J3.a_2 implements IInterface {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void requestSignIn(ConnectionInfo request,
            SignInCallbacks callbacks) throws RemoteException {
        Parcel data = r0();
        J3.c_2.c(data, request);
        J3.c_2.d(data, callbacks);
        // Sent as transaction code 12. request is written before callbacks, and the receiver reads
        // them in that order.
        s0(12, data);
    }
}
