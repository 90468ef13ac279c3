package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import y3.G_2;

public final class ConnectionInfo extends z3.a_2 {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new ConnectionInfoCreator();

    final int versionCode;

    final G_2 data;

    ConnectionInfo(int version, G_2 info) {
        this.versionCode = version;
        this.data = info;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from z3.c_2.a must reach z3.c_2.b after both fields are written.
        int size = z3.c_2.a(dest);

        z3.c_2.l(dest, 1, this.versionCode);
        z3.c_2.p(dest, 2, data, flags, false);

        z3.c_2.b(dest, size);
    }
}
