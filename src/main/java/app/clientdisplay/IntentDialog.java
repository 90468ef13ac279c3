/*
 * Describes a dialog as plain data: a title, a message, two button labels, an optional Intent to
 * run, a result code and whether it may be dismissed. Being Parcelable, it can be put into an
 * Intent or Bundle and rebuilt in another component. The Parcel constructor reads fields in the
 * order writeToParcel writes them and replaces null strings with empty ones. Equality, hashing and
 * toString cover all seven fields.
 */
package app.clientdisplay;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class IntentDialog implements Parcelable {
    public static final int BUTTON_LIMIT = 8;

    @NonNull
    private final String title;
    @NonNull
    private final String message;
    @NonNull
    private final String positiveButtonText;
    @NonNull
    private final String negativeButtonText;
    @Nullable
    private final Intent actionIntent;
    private final int resultCode;
    private final boolean dismissible;

    public IntentDialog(
            @NonNull final String title,
            @NonNull final String message,
            @NonNull final String positiveButtonText,
            @NonNull final String negativeButtonText,
            @Nullable final Intent actionIntent,
            int resultCode, boolean dismissible
    ) {
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.actionIntent = actionIntent;
        this.resultCode = resultCode;
        this.dismissible = dismissible;
    }

    public final Intent getActionIntent() {
        return actionIntent;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final boolean isDismissible() {
        return dismissible;
    }

    public final String getMessage() {
        return message;
    }

    public final String getNegativeButtonText() {
        return negativeButtonText;
    }

    public final String getTitle() {
        return title;
    }

    // PARCELABLE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        // writeParcelable records the Intent's class name and contents, or a null marker, so the
        // reader needs a class loader that can resolve Intent.
        dest.writeParcelable(actionIntent, flags);
        dest.writeInt(resultCode);
        // The boolean is stored as an int, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeInt(dismissible ? 1 : 0);
    }

    public IntentDialog(Parcel in) {
        // Reads mirror the write order: four strings, then the Intent, the result code and the
        // dismissible flag. Any other order would mix up the strings and read the Intent from the
        // wrong offset.
        this(emptyIfNull(in.readString()), emptyIfNull(in.readString()), emptyIfNull(in.readString()),
                emptyIfNull(in.readString()), (Intent) in.readParcelable(Intent.class.getClassLoader()), in.readInt(),
                in.readInt() == 1);
    }

    private static String emptyIfNull(String string) {
        return string == null ? "" : string;
    }

    public static final IntentDialogCreator CREATOR = new IntentDialogCreator(null);

    public static final class IntentDialogCreator implements Parcelable.Creator<IntentDialog> {
        public IntentDialogCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public IntentDialog createFromParcel(Parcel in) {
            return new IntentDialog(in);
        }

        @Override
        public IntentDialog[] newArray(int size) {
            return new IntentDialog[size];
        }

        private IntentDialogCreator() {
        }
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof IntentDialog)) return false;
        IntentDialog that = (IntentDialog) other;
        // Objects.equals lets a null Intent on both sides count as equal.
        return Objects.equals(this.title, that.title) &&
                Objects.equals(this.message, that.message) &&
                Objects.equals(this.positiveButtonText, that.positiveButtonText) &&
                Objects.equals(this.negativeButtonText, that.negativeButtonText) &&
                Objects.equals(this.actionIntent, that.actionIntent) &&
                this.resultCode == that.resultCode &&
                this.dismissible == that.dismissible;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier fold as the order in equals: the title, message and button hashes are
        // combined first, then multiplied once more before the Intent term is added.
        int result = (((title.hashCode() * 31 + message.hashCode()) * 31 + positiveButtonText.hashCode()) * 31
                + negativeButtonText.hashCode()) * 31;
        return ((result + (actionIntent == null ? 0 : actionIntent.hashCode())) * 31 + resultCode) * 31
                + Boolean.hashCode(dismissible);
    }

    @NonNull
    @Override
    public String toString() {
        return "IntentDialogData(" +
                "title=" + title + ", " +
                "message=" + message + ", " +
                "positiveButtonText=" + positiveButtonText + ", " +
                "negativeButtonText=" + negativeButtonText + ", " +
                "actionIntent=" + actionIntent + ", " +
                "resultCode=" + resultCode + ", " +
                "dismissible=" + dismissible +
        ')';
    }
}
