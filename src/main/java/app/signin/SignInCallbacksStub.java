package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * The descriptor string must equal the interface name the remote side uses, or transactions will
 * not match.
 */
public abstract class SignInCallbacksStub extends J3.b_2 implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean r0(int code, Parcel parcel, Parcel call, int flags) {
        // In each case the arguments must be read in the order the sender wrote them, and J3.c_2.b
        // must come after the last read.
        switch (code) {
            case 3:
                t3.b_2 connectionInfo = (t3.b_2) J3.c_2.a(parcel,
                        t3.b_2.CREATOR);
                SignInResult result = (SignInResult) J3.c_2.a(parcel,
                        SignInResult.CREATOR);
                J3.c_2.b(parcel);
                break;
            case 4:
                Status checkServerAuthStatus = (Status) J3.c_2.a(parcel,
                        Status.CREATOR);
                J3.c_2.b(parcel);
                break;
            case 6:
                Status resolveAccountStatus = (Status) J3.c_2.a(parcel,
                        Status.CREATOR);
                J3.c_2.b(parcel);
                break;
            case 7:
                Status saveDefaultAccountStatus = (Status) J3.c_2.a(parcel,
                        Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount)
                        J3.c_2.a(parcel, GoogleSignInAccount.CREATOR);
                J3.c_2.b(parcel);
                // Status comes before the account in the parcel.
                break;
            case 8:
                AuthResponse onResponse = (AuthResponse) J3.c_2.a(parcel,
                        AuthResponse.CREATOR);
                J3.c_2.b(parcel);
                // All arguments are read before the callback runs.
                onResponse(onResponse);
                break;
            case 9:
                AccountListResult onAccountList = (AccountListResult) J3.c_2.a(
                        parcel, AccountListResult.CREATOR);
                J3.c_2.b(parcel);
                break;
            // Unknown codes return false and write no reply.
            default:
                return false;
        }
        // Every handled code writes a no-exception header before returning true.
        call.writeNoException();
        return true;
    }
}
