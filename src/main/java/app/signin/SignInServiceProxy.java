/*
 * Client-side proxy for the sign-in service: requestSignIn writes the request and then the
 * callbacks object into a parcel from zaa() and sends it as transaction code 12 via zac.
 */
package app.signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceProxy extends com.google.android.gms.internal.base.zaa implements IInterface {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void requestSignIn(ConnectionInfo request,
            SignInCallbacks callbacks) throws RemoteException {
        Parcel data = zaa();
        com.google.android.gms.internal.base.zac.zac(data, request);
        com.google.android.gms.internal.base.zac.zad(data, callbacks);
        zac(12, data);
    }
}
