/*
 * Rebuilds a BarcodeResult.Sms from a Parcel: the phone number under id 2 and the message under id
 * 3, both strings, read between the object header and the end offset it returns.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.Sms back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class SmsCreator implements Parcelable.Creator<BarcodeResult.Sms> {
    @Override
    public BarcodeResult.Sms createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Either string stays null when its id is absent, so a Parcel that carries only a number
        // gives a null message.
        String phoneNumber = null;
        String message = null;
        while (in.dataPosition() < end) {
            // readHeader consumes the field's header int, and the create call that follows reads
            // the field's payload.
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    phoneNumber = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    message = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.Sms(phoneNumber, message);
    }

    @Override
    public BarcodeResult.Sms[] newArray(int size) {
        return new BarcodeResult.Sms[size];
    }
}
