/*
 * Parcelable holding a version code, a ConnectionResult and a zav value; writeToParcel stores them
 * as fields 1 to 3, which AuthResponseCreator reads back in any order.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.zav;

public final class AuthResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AuthResponse> CREATOR = new AuthResponseCreator();

    final int versionCode;

    private final ConnectionResult account;

    private final zav details;

    /**
     * Package-private, so only app.signin code such as AuthResponseCreator can build one.
     */
    AuthResponse(int versionCode, ConnectionResult account, zav details) {
        this.versionCode = versionCode;
        this.account = account;
        this.details = details;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from beginObjectHeader must reach finishObjectHeader after all three fields are written.
        int size = SafeParcelWriter.beginObjectHeader(dest);

        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        // With the final false, a null account or details value is left out, and the creator then
        // leaves it null.
        SafeParcelWriter.writeParcelable(dest, 2, this.account, flags, false);
        SafeParcelWriter.writeParcelable(dest, 3, this.details, flags, false);

        SafeParcelWriter.finishObjectHeader(dest, size);
    }

    public final ConnectionResult getAccount() {
        return account;
    }

    public final zav getDetails() {
        return details;
    }
}
