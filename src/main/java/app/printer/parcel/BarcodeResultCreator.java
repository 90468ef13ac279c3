/*
 * Rebuilds a scanned barcode result from a SafeParcel-encoded Parcel. After validateObjectHeader
 * gives the end position, the loop reads field headers in whatever order they were written and
 * fills one local per id, from the format and values through the corner points and the nested
 * address, phone, SMS, Wi-Fi, URL, geo point, contact, calendar and driver licence values to the
 * raw bytes and the GS1 flag. The result is built only after ensureAtEnd has confirmed the read
 * stopped at that end.
 */
package app.printer.parcel;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class BarcodeResultCreator implements Parcelable.Creator<BarcodeResult> {
    @Override
    public BarcodeResult createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Defaults kept for any field the parcel lacks are 0, null or false; a repeated id
        // overwrites the earlier value.
        int format = 0;
        String rawValue = null;
        String displayValue = null;
        int valueType = 0;
        Point[] cornerPoints = null;
        BarcodeResult.Address address = null;
        BarcodeResult.Phone phone = null;
        BarcodeResult.Sms sms = null;
        BarcodeResult.Wifi wifi = null;
        BarcodeResult.Url url = null;
        BarcodeResult.GeoPoint geoPoint = null;
        BarcodeResult.ContactInfo contactInfo = null;
        BarcodeResult.CalendarEvent calendarEvent = null;
        BarcodeResult.DriverLicense driverLicense = null;
        byte[] rawBytes = null;
        boolean isGs1 = false;
        // Each pass consumes exactly one field, so the position advances until it reaches end.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    format = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    rawValue = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    displayValue = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    valueType = SafeParcelReader.readInt(in, header);
                    break;
                case 6:
                    // Read as a typed array, with each Point rebuilt by Point.CREATOR.
                    cornerPoints = SafeParcelReader.createTypedArray(in, header, Point.CREATOR);
                    break;
                case 7:
                    // Each nested value is read as a Parcelable by the CREATOR of its own class,
                    // and stays null when its id is absent.
                    address = SafeParcelReader.createParcelable(in, header, BarcodeResult.Address.CREATOR);
                    break;
                case 8:
                    phone = SafeParcelReader.createParcelable(in, header, BarcodeResult.Phone.CREATOR);
                    break;
                case 9:
                    sms = SafeParcelReader.createParcelable(in, header, BarcodeResult.Sms.CREATOR);
                    break;
                case 10:
                    wifi = SafeParcelReader.createParcelable(in, header, BarcodeResult.Wifi.CREATOR);
                    break;
                case 11:
                    url = SafeParcelReader.createParcelable(in, header, BarcodeResult.Url.CREATOR);
                    break;
                case 12:
                    geoPoint = SafeParcelReader.createParcelable(in, header, BarcodeResult.GeoPoint.CREATOR);
                    break;
                case 13:
                    contactInfo = SafeParcelReader.createParcelable(in, header, BarcodeResult.ContactInfo.CREATOR);
                    break;
                case 14:
                    calendarEvent = SafeParcelReader.createParcelable(in, header, BarcodeResult.CalendarEvent.CREATOR);
                    break;
                case 15:
                    driverLicense = SafeParcelReader.createParcelable(in, header, BarcodeResult.DriverLicense.CREATOR);
                    break;
                case 16:
                    rawBytes = SafeParcelReader.createByteArray(in, header);
                    break;
                case 17:
                    isGs1 = SafeParcelReader.readBoolean(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Fails when the fields overran or fell short of the end the header gave, so no result is
        // built from a misaligned read.
        SafeParcelReader.ensureAtEnd(in, end);
        // The values are passed in field-id order, 2 through 17.
        return new BarcodeResult(format, rawValue, displayValue, valueType, cornerPoints, address, phone, sms, wifi, url, geoPoint, contactInfo, calendarEvent, driverLicense, rawBytes, isGs1);
    }

    @Override
    public BarcodeResult[] newArray(int size) {
        // Array of nulls for Parcelable arrays of this type.
        return new BarcodeResult[size];
    }
}
