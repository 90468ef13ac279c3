package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AccountListResult extends z3.a_2 implements u3.j_2 {
    public static final Parcelable.Creator<AccountListResult> CREATOR = new AccountListResultCreator();

    private final List accounts;
    private final String errorMessage;

    public AccountListResult(List accounts, String errorMessage) {
        this.accounts = accounts;
        this.errorMessage = errorMessage;
    }

    @Override
    public final Status getStatus() {
        // A non-null errorMessage yields Status.f. Only a null message yields Status.j.
        return errorMessage != null ? Status.f : Status.j;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field 1 is the account list and field 2 the message. The ids must stay stable for
        // readers.
        int size = z3.c_2.a(dest);
        z3.c_2.s(dest, 1, accounts, false);
        z3.c_2.q(dest, 2, errorMessage, false);
        z3.c_2.b(dest, size);
    }
}
