/*
 * Rebuilds a BarcodeResult.CalendarEvent from a SafeParcelable-format Parcel. validateObjectHeader
 * gives the end offset of the object, and the loop reads one tagged field per pass until it
 * reaches that offset. ensureAtEnd then checks that reading stopped exactly there. The nested
 * values (the organizer Email and the Phone, Address and Participant arrays) are decoded by their
 * own CREATORs, so each of those reads its own header.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.CalendarEvent back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class CalendarEventCreator implements Parcelable.Creator<BarcodeResult.CalendarEvent> {
    @Override
    public BarcodeResult.CalendarEvent createFromParcel(Parcel in) {
        // end is an absolute Parcel position, not a length, and the loop compares dataPosition
        // against it.
        int end = SafeParcelReader.validateObjectHeader(in);
        // A field that is absent from the Parcel keeps its null, and the constructor receives that
        // null as is.
        BarcodeResult.Email organizer = null;
        String summary = null;
        String description = null;
        BarcodeResult.Phone[] phones = null;
        BarcodeResult.Address[] addresses = null;
        String[] attendees = null;
        BarcodeResult.Participant[] participants = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            // Fields are matched by id, not by order, so they may arrive in any order; a repeated
            // id overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    organizer = SafeParcelReader.createParcelable(in, header, BarcodeResult.Email.CREATOR);
                    break;
                case 3:
                    summary = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    description = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    phones = SafeParcelReader.createTypedArray(in, header, BarcodeResult.Phone.CREATOR);
                    break;
                case 6:
                    addresses = SafeParcelReader.createTypedArray(in, header, BarcodeResult.Address.CREATOR);
                    break;
                case 7:
                    attendees = SafeParcelReader.createStringArray(in, header);
                    break;
                case 8:
                    participants = SafeParcelReader.createTypedArray(in, header, BarcodeResult.Participant.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.CalendarEvent(organizer, summary, description, phones, addresses, attendees, participants);
    }

    @Override
    public BarcodeResult.CalendarEvent[] newArray(int size) {
        return new BarcodeResult.CalendarEvent[size];
    }
}
