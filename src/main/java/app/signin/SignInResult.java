package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/**
 * Result of sign-in request.
 */
public final class SignInResult extends z3.a_2 implements u3.j_2 {
    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator();

    final int mVersionCode;
    private int statusCode;

    private Intent resolution;

    SignInResult(int versionCode, int statusCode, Intent resolution) {
        mVersionCode = versionCode;
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    @Override
    public final Status getStatus() {
        // Only status code 0 maps to Status.f; any other code maps to Status.j.
        return statusCode == 0 ? Status.f : Status.j;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from z3.c_2.a must be passed to z3.c_2.b after fields 1–3 are written.
        int size = z3.c_2.a(dest);
        z3.c_2.l(dest, 1, mVersionCode);
        z3.c_2.l(dest, 2, statusCode);
        z3.c_2.p(dest, 3, resolution, flags, false);
        z3.c_2.b(dest, size);
    }
}
