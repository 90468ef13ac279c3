/*
 * Rebuilds a BarcodeResult.DriverLicense from a Parcel. All fourteen values are strings under ids
 * 2 to 15, and that includes the dates, which are passed on as text without parsing. The loop
 * reads one tagged field per pass, from just after the object header up to the end offset.
 * ensureAtEnd then checks that reading stopped exactly at that offset.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.DriverLicense back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class DriverLicenseCreator implements Parcelable.Creator<BarcodeResult.DriverLicense> {
    @Override
    public BarcodeResult.DriverLicense createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Every field starts null, so a Parcel that omits, for example, the middle name gives a
        // null middleName rather than an empty string.
        String firstName = null;
        String middleName = null;
        String lastName = null;
        String birthday = null;
        String gender = null;
        String addressStreet = null;
        String addressCity = null;
        String addressState = null;
        String addressZip = null;
        String licenseNumber = null;
        String issueDate = null;
        String expiryDate = null;
        String issuingCountry = null;
        String documentType = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            // The id alone picks the target. Every case reads the same type, so a Parcel whose ids
            // are shifted by one would move each value into the neighbouring field without raising
            // any error.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    firstName = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    middleName = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    lastName = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    birthday = SafeParcelReader.createString(in, header);
                    break;
                case 6:
                    gender = SafeParcelReader.createString(in, header);
                    break;
                case 7:
                    addressStreet = SafeParcelReader.createString(in, header);
                    break;
                case 8:
                    addressCity = SafeParcelReader.createString(in, header);
                    break;
                case 9:
                    addressState = SafeParcelReader.createString(in, header);
                    break;
                case 10:
                    addressZip = SafeParcelReader.createString(in, header);
                    break;
                case 11:
                    licenseNumber = SafeParcelReader.createString(in, header);
                    break;
                case 12:
                    issueDate = SafeParcelReader.createString(in, header);
                    break;
                case 13:
                    expiryDate = SafeParcelReader.createString(in, header);
                    break;
                case 14:
                    issuingCountry = SafeParcelReader.createString(in, header);
                    break;
                case 15:
                    documentType = SafeParcelReader.createString(in, header);
                    break;
                default:
                    // Ids outside 2 to 15 are skipped by the size in their header, so a Parcel
                    // that carries extra fields still parses.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // The arguments are passed in id order, 2 through 15. Because all of them are Strings, the
        // compiler cannot catch a misplaced one.
        return new BarcodeResult.DriverLicense(firstName, middleName, lastName, birthday, gender, addressStreet, addressCity, addressState, addressZip, licenseNumber, issueDate, expiryDate, issuingCountry, documentType);
    }

    @Override
    public BarcodeResult.DriverLicense[] newArray(int size) {
        return new BarcodeResult.DriverLicense[size];
    }
}
