/*
 * Carries a list of account strings and an error message as a parcelable Result, written with
 * SafeParcelWriter and read back by AccountListResultCreator.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class AccountListResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<AccountListResult> CREATOR = new AccountListResultCreator();

    private final List accounts;
    private final String errorMessage;

    public AccountListResult(List accounts, String errorMessage) {
        this.accounts = accounts;
        this.errorMessage = errorMessage;
    }

    @Override
    public final Status getStatus() {
        // A non-null errorMessage yields Status.RESULT_SUCCESS. Only a null message yields Status.RESULT_CANCELED.
        return errorMessage != null ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The position from beginObjectHeader lets finishObjectHeader fill in the written length.
        int size = SafeParcelWriter.beginObjectHeader(dest);
        // Field ids 1 and 2 must match what AccountListResultCreator reads; with the final false,
        // a null list or message is left out of the parcel rather than written as null.
        SafeParcelWriter.writeStringList(dest, 1, accounts, false);
        SafeParcelWriter.writeString(dest, 2, errorMessage, false);
        SafeParcelWriter.finishObjectHeader(dest, size);
    }
}
