/*
 * Turns a parcel into an AccountListResult by walking its tagged fields between the object header
 * and the object's end position. A field that never appears keeps null, so a parcel with no fields
 * gives a result with a null list and a null message.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/**
 * Reads AccountListResult back from a Parcel: field 1 the account list, field 2 the message,
 * as its writeToParcel writes them; unknown ids are skipped.
 */
public final class AccountListResultCreator implements Parcelable.Creator<AccountListResult> {
    @Override
    public final AccountListResult createFromParcel(Parcel in) {
        // size is the parcel position where this object ends, not a length; the loop and
        // ensureAtEnd both compare against it.
        int size = SafeParcelReader.validateObjectHeader(in);
        List accounts = null;
        String errorMessage = null;
        while (in.dataPosition() < size) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    accounts = SafeParcelReader.createStringList(in, header);
                    break;
                case 2:
                    errorMessage = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, size);
        return new AccountListResult(accounts, errorMessage);
    }

    @Override
    public final AccountListResult[] newArray(int size) {
        return new AccountListResult[size];
    }
}
