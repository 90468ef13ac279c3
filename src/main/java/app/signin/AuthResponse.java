package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import y3.I_2;

/**
 * Ids 1–3 written by writeToParcel must match the cases in AuthResponseCreator.
 */
public final class AuthResponse extends z3.a_2 {
    public static final Parcelable.Creator<AuthResponse> CREATOR = new AuthResponseCreator();

    final int versionCode;

    private final t3.b_2 account;

    private final I_2 details;

    AuthResponse(int versionCode, t3.b_2 account, I_2 details) {
        this.versionCode = versionCode;
        this.account = account;
        this.details = details;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from z3.c_2.a must reach z3.c_2.b after all three fields are written.
        int size = z3.c_2.a(dest);

        z3.c_2.l(dest, 1, this.versionCode);
        z3.c_2.p(dest, 2, this.account, flags, false);
        z3.c_2.p(dest, 3, this.details, flags, false);

        z3.c_2.b(dest, size);
    }

    public final t3.b_2 getAccount() {
        return account;
    }

    public final I_2 getDetails() {
        return details;
    }
}
