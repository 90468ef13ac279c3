/*
 * Receives binder callbacks under the sign-in callbacks descriptor and dispatches them by
 * transaction code in zaa. Each known code unpacks its parcelable arguments from the incoming
 * parcel, but only code 8 passes its AuthResponse on to the subclass, through onResponse. The
 * other known codes read their values and then drop them. Known codes finish by writing a
 * no-exception reply and returning true.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends com.google.android.gms.internal.base.zab implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean zaa(int code, Parcel parcel, Parcel call, int flags) {
        // In each case the arguments must be read in the order the sender wrote them, and zzc.zzb
        // must come after the last read.
        switch (code) {
            // Reads a ConnectionResult and then a SignInResult; neither is used afterwards.
            case 3:
                ConnectionResult connectionInfo = (ConnectionResult) com.google.android.gms.internal.base.zac.zaa(parcel,
                        ConnectionResult.CREATOR);
                SignInResult result = (SignInResult) com.google.android.gms.internal.base.zac.zaa(parcel,
                        SignInResult.CREATOR);
                com.google.android.gms.internal.common.zzc.zzb(parcel);
                break;
            // Codes 4 and 6 each read one Status and discard it.
            case 4:
                Status checkServerAuthStatus = (Status) com.google.android.gms.internal.base.zac.zaa(parcel,
                        Status.CREATOR);
                com.google.android.gms.internal.common.zzc.zzb(parcel);
                break;
            case 6:
                Status resolveAccountStatus = (Status) com.google.android.gms.internal.base.zac.zaa(parcel,
                        Status.CREATOR);
                com.google.android.gms.internal.common.zzc.zzb(parcel);
                break;
            // Reads a Status followed by a GoogleSignInAccount, and uses neither.
            case 7:
                Status saveDefaultAccountStatus = (Status) com.google.android.gms.internal.base.zac.zaa(parcel,
                        Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount)
                        com.google.android.gms.internal.base.zac.zaa(parcel, GoogleSignInAccount.CREATOR);
                com.google.android.gms.internal.common.zzc.zzb(parcel);
                break;
            case 8:
                AuthResponse onResponse = (AuthResponse) com.google.android.gms.internal.base.zac.zaa(parcel,
                        AuthResponse.CREATOR);
                com.google.android.gms.internal.common.zzc.zzb(parcel);
                // onResponse runs before the reply is written, so an exception thrown there skips
                // writeNoException.
                onResponse(onResponse);
                break;
            case 9:
                AccountListResult onAccountList = (AccountListResult) com.google.android.gms.internal.base.zac.zaa(
                        parcel, AccountListResult.CREATOR);
                com.google.android.gms.internal.common.zzc.zzb(parcel);
                break;
            default:
                // Unknown codes return false without writing to the reply parcel call.
                return false;
        }
        call.writeNoException();
        return true;
    }
}
