/*
 * Parcelable request pairing a version code with a zat value, written as safe-parcel fields 1 and
 * 2; SignInServiceProxy.requestSignIn writes it into outgoing calls.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.zat;

public final class ConnectionInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new ConnectionInfoCreator();

    final int versionCode;

    final zat data;

    ConnectionInfo(int version, zat info) {
        this.versionCode = version;
        this.data = info;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from beginObjectHeader must reach finishObjectHeader after both fields are written.
        int size = SafeParcelWriter.beginObjectHeader(dest);

        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        // With the final false, a null data value is left out of the parcel; ConnectionInfoCreator
        // must use the same ids.
        SafeParcelWriter.writeParcelable(dest, 2, data, flags, false);

        SafeParcelWriter.finishObjectHeader(dest, size);
    }
}
