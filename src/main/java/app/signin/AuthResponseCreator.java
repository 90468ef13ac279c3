package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import y3.I_2;

/**
 * Creator for AuthResponse objects.
 */
public final class AuthResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int size = z3.b_2.y(in);
        int current = 0;
        t3.b_2 account = null;
        // Fields absent from the parcel stay null, and the version stays 0.
        I_2 details = null;
        // Reads until the end position from z3.b_2.y, so fields may arrive in any order.
        while (in.dataPosition() < size) {
            int header = z3.b_2.r(in);
            switch (z3.b_2.l(header)) {
                case 1:
                    current = z3.b_2.t(in, header);
                    break;
                case 2:
                    account = (t3.b_2) z3.b_2.e(in, header, t3.b_2.CREATOR);
                    break;
                case 3:
                    details = (I_2) z3.b_2.e(in, header, I_2.CREATOR);
                    break;
                // Unknown field ids are skipped, so a parcel with extra fields still parses.
                default:
                    z3.b_2.x(in, header);
            }
        }
        // Checks that reading stopped exactly at the end position.
        z3.b_2.k(in, size);
        return new AuthResponse(current, account, details);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthResponse[size];
    }
}
