/*
 * Carries a decoded barcode and its structured content in a form written to an Android Parcel.
 * BarcodeResult holds the format, the raw and display text, the value type, corner points, raw
 * bytes and a GS1 flag, together with nested values such as an Address, Wifi or DriverLicense.
 * Each nested static class writes itself with SafeParcelWriter inside its own object header, and
 * enclosing classes call those writers for single objects and typed arrays. getBoundingBox derives
 * an axis-aligned rectangle from the corner points.
 */
package app.printer.parcel;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Barcode scan result written to a Parcel. In every class here the ids passed to SafeParcelWriter
 * start at 2, rise by one in write order and identify each field. Keep them stable and unique
 * within a class when adding or moving fields.
 */
public class BarcodeResult extends AbstractSafeParcelable {
    /**
     * format and valueType are plain ints written at ids 2 and 5; no meaning is given to their
     * values here.
     */
    public int format;
    public String rawValue;
    public String displayValue;
    public int valueType;
    /**
     * Read by getBoundingBox and written as a typed array of Point at id 6.
     */
    public Point[] cornerPoints;
    /**
     * Each nested value stays null unless set. Because false is passed as the last write argument,
     * a null one is left out of the parcel instead of being written as a null marker.
     */
    public Address address;
    public Phone phone;
    public Sms sms;
    public Wifi wifi;
    public Url url;
    public GeoPoint geoPoint;
    public ContactInfo contactInfo;
    public CalendarEvent calendarEvent;
    public DriverLicense driverLicense;
    /**
     * rawBytes and isGs1 take the last two ids, 16 and 17, so new fields would start at 18.
     */
    public byte[] rawBytes;
    public boolean isGs1;
    /**
     * Android uses this CREATOR to rebuild a BarcodeResult from a Parcel, so the creator it names
     * has to read the same ids that writeToParcel writes.
     */
    public static final Parcelable.Creator<BarcodeResult> CREATOR = new BarcodeResultCreator();

    /**
     * Leaves every field at its default: ints 0, isGs1 false and references null. writeToParcel
     * then writes only format, valueType and isGs1.
     */
    public BarcodeResult() {
    }

    public void writeToParcel(Parcel out, int flags) {
        // The value from beginObjectHeader has to reach finishObjectHeader, and every field write
        // sits between the two calls.
        int beginHeader = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 2, this.format);
        // Given false as the last argument, writeString writes nothing for a null string, so a
        // reader finds the field absent and keeps its default.
        SafeParcelWriter.writeString(out, 3, this.rawValue, false);
        SafeParcelWriter.writeString(out, 4, this.displayValue, false);
        SafeParcelWriter.writeInt(out, 5, this.valueType);
        // Each Point in the array is written through its own writeToParcel, and flags are passed
        // on to it.
        SafeParcelWriter.writeTypedArray(out, 6, this.cornerPoints, flags, false);
        // The objects at ids 7 to 15 each open their own header, so their inner ids restart at 2
        // without clashing with the ids of this class.
        SafeParcelWriter.writeParcelable(out, 7, this.address, flags, false);
        SafeParcelWriter.writeParcelable(out, 8, this.phone, flags, false);
        SafeParcelWriter.writeParcelable(out, 9, this.sms, flags, false);
        SafeParcelWriter.writeParcelable(out, 10, this.wifi, flags, false);
        SafeParcelWriter.writeParcelable(out, 11, this.url, flags, false);
        SafeParcelWriter.writeParcelable(out, 12, this.geoPoint, flags, false);
        SafeParcelWriter.writeParcelable(out, 13, this.contactInfo, flags, false);
        SafeParcelWriter.writeParcelable(out, 14, this.calendarEvent, flags, false);
        SafeParcelWriter.writeParcelable(out, 15, this.driverLicense, flags, false);
        SafeParcelWriter.writeByteArray(out, 16, this.rawBytes, false);
        SafeParcelWriter.writeBoolean(out, 17, this.isGs1);
        SafeParcelWriter.finishObjectHeader(out, beginHeader);
    }

    /**
     * Takes the min and max of the corner coordinates. For example, corners (10,20), (50,22),
     * (48,80) and (8,78) give left 8, top 20, right 50, bottom 80. An empty array returns
     * Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE) with left greater than right, and a null
     * cornerPoints throws NullPointerException when length is read.
     */
    public Rect getBoundingBox() {
        // The sides tracked by min start at MAX_VALUE and those tracked by max start at MIN_VALUE,
        // so the first point sets all four.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < this.cornerPoints.length; i++) {
            Point point = this.cornerPoints[i];
            left = Math.min(left, point.x);
            right = Math.max(right, point.x);
            top = Math.min(top, point.y);
            bottom = Math.max(bottom, point.y);
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Fields are assigned in a different order from the parameters, which has no effect; only the
     * ids in writeToParcel fix the parcel layout.
     */
    public BarcodeResult(int format, String rawValue, String displayValue, int valueType, Point[] cornerPoints, Address address, Phone phone, Sms sms, Wifi wifi, Url url, GeoPoint geoPoint, ContactInfo contactInfo, CalendarEvent calendarEvent, DriverLicense driverLicense, byte[] rawBytes, boolean isGs1) {
        this.format = format;
        this.rawValue = rawValue;
        this.rawBytes = rawBytes;
        this.displayValue = displayValue;
        this.valueType = valueType;
        this.cornerPoints = cornerPoints;
        this.isGs1 = isGs1;
        this.address = address;
        this.phone = phone;
        this.sms = sms;
        this.wifi = wifi;
        this.url = url;
        this.geoPoint = geoPoint;
        this.contactInfo = contactInfo;
        this.calendarEvent = calendarEvent;
        this.driverLicense = driverLicense;
    }

    /**
     * Holds each date part as a separate int, plus isUtc and the raw text, written at ids 2 to 9
     * in declaration order. The ints get no range check.
     */
    public static class DateTime extends AbstractSafeParcelable {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;
        public boolean isUtc;
        public String rawValue;
        public static final Parcelable.Creator<DateTime> CREATOR = new DateTimeCreator();

        public DateTime(int year, int month, int day, int hour, int minute, int second, boolean isUtc, String rawValue) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            this.isUtc = isUtc;
            this.rawValue = rawValue;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeInt(out, 2, this.year);
            SafeParcelWriter.writeInt(out, 3, this.month);
            SafeParcelWriter.writeInt(out, 4, this.day);
            SafeParcelWriter.writeInt(out, 5, this.hour);
            SafeParcelWriter.writeInt(out, 6, this.minute);
            SafeParcelWriter.writeInt(out, 7, this.second);
            SafeParcelWriter.writeBoolean(out, 8, this.isUtc);
            SafeParcelWriter.writeString(out, 9, this.rawValue, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * organizer is a nested Email at id 2. phones, addresses and participants are typed arrays,
     * each element written by its own class, and attendees is a string array.
     */
    public static class CalendarEvent extends AbstractSafeParcelable {
        public Email organizer;
        public String summary;
        public String description;
        public Phone[] phones;
        public Address[] addresses;
        public String[] attendees;
        public Participant[] participants;
        public static final Parcelable.Creator<CalendarEvent> CREATOR = new CalendarEventCreator();

        public CalendarEvent(Email organizer, String summary, String description, Phone[] phones, Address[] addresses, String[] attendees, Participant[] participants) {
            this.organizer = organizer;
            this.summary = summary;
            this.description = description;
            this.phones = phones;
            this.addresses = addresses;
            this.attendees = attendees;
            this.participants = participants;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeParcelable(out, 2, this.organizer, flags, false);
            SafeParcelWriter.writeString(out, 3, this.summary, false);
            SafeParcelWriter.writeString(out, 4, this.description, false);
            SafeParcelWriter.writeTypedArray(out, 5, this.phones, flags, false);
            SafeParcelWriter.writeTypedArray(out, 6, this.addresses, flags, false);
            // With false as the last argument, a null attendees array is skipped rather than
            // written.
            SafeParcelWriter.writeStringArray(out, 7, this.attendees, false);
            SafeParcelWriter.writeTypedArray(out, 8, this.participants, flags, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * Pairs an int type with an array of names, at ids 2 and 3, and serves as the element type of
     * CalendarEvent.participants.
     */
    public static class Participant extends AbstractSafeParcelable {
        public int type;
        public String[] names;
        public static final Parcelable.Creator<Participant> CREATOR = new ParticipantCreator();

        public Participant(int type, String[] names) {
            this.type = type;
            this.names = names;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeInt(out, 2, this.type);
            SafeParcelWriter.writeStringArray(out, 3, this.names, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * birthday is declared last, but it is the fourth constructor argument and is written at id 5,
     * right after lastName. Field declaration order plays no part in the parcel layout.
     */
    public static class DriverLicense extends AbstractSafeParcelable {
        public String firstName;
        public String middleName;
        public String lastName;
        public String gender;
        public String addressStreet;
        public String addressCity;
        public String addressState;
        public String addressZip;
        public String licenseNumber;
        public String issueDate;
        public String expiryDate;
        public String issuingCountry;
        public String documentType;
        public String birthday;
        public static final Parcelable.Creator<DriverLicense> CREATOR = new DriverLicenseCreator();

        public DriverLicense(String firstName, String middleName, String lastName, String birthday, String gender, String addressStreet, String addressCity, String addressState, String addressZip, String licenseNumber, String issueDate, String expiryDate, String issuingCountry, String documentType) {
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.birthday = birthday;
            this.gender = gender;
            this.addressStreet = addressStreet;
            this.addressCity = addressCity;
            this.addressState = addressState;
            this.addressZip = addressZip;
            this.licenseNumber = licenseNumber;
            this.issueDate = issueDate;
            this.expiryDate = expiryDate;
            this.issuingCountry = issuingCountry;
            this.documentType = documentType;
        }

        /**
         * All fourteen fields are strings at ids 2 to 15, and any null one is skipped.
         */
        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeString(out, 2, this.firstName, false);
            SafeParcelWriter.writeString(out, 3, this.middleName, false);
            SafeParcelWriter.writeString(out, 4, this.lastName, false);
            SafeParcelWriter.writeString(out, 5, this.birthday, false);
            SafeParcelWriter.writeString(out, 6, this.gender, false);
            SafeParcelWriter.writeString(out, 7, this.addressStreet, false);
            SafeParcelWriter.writeString(out, 8, this.addressCity, false);
            SafeParcelWriter.writeString(out, 9, this.addressState, false);
            SafeParcelWriter.writeString(out, 10, this.addressZip, false);
            SafeParcelWriter.writeString(out, 11, this.licenseNumber, false);
            SafeParcelWriter.writeString(out, 12, this.issueDate, false);
            SafeParcelWriter.writeString(out, 13, this.expiryDate, false);
            SafeParcelWriter.writeString(out, 14, this.issuingCountry, false);
            SafeParcelWriter.writeString(out, 15, this.documentType, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * Seven strings written at ids 2 to 8 in constructor parameter order; used as the organizer of
     * CalendarEvent.
     */
    public static class Email extends AbstractSafeParcelable {
        public String address;
        public String subject;
        public String body;
        public String type;
        public String title;
        public String description;
        public String domain;
        public static final Parcelable.Creator<Email> CREATOR = new EmailCreator();

        public Email(String address, String subject, String body, String type, String title, String description, String domain) {
            this.address = address;
            this.subject = subject;
            this.body = body;
            this.type = type;
            this.title = title;
            this.description = description;
            this.domain = domain;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeString(out, 2, this.address, false);
            SafeParcelWriter.writeString(out, 3, this.subject, false);
            SafeParcelWriter.writeString(out, 4, this.body, false);
            SafeParcelWriter.writeString(out, 5, this.type, false);
            SafeParcelWriter.writeString(out, 6, this.title, false);
            SafeParcelWriter.writeString(out, 7, this.description, false);
            SafeParcelWriter.writeString(out, 8, this.domain, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * birthday and anniversary are nested DateTime objects at ids 7 and 8, each written by
     * DateTime.writeToParcel under its own header.
     */
    public static class ContactInfo extends AbstractSafeParcelable {
        public String name;
        public String organization;
        public String title;
        public String address;
        public String note;
        public DateTime birthday;
        public DateTime anniversary;
        public static final Parcelable.Creator<ContactInfo> CREATOR = new ContactInfoCreator();

        public ContactInfo(String name, String organization, String title, String address, String note, DateTime birthday, DateTime anniversary) {
            this.name = name;
            this.organization = organization;
            this.title = title;
            this.address = address;
            this.note = note;
            this.birthday = birthday;
            this.anniversary = anniversary;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeString(out, 2, this.name, false);
            SafeParcelWriter.writeString(out, 3, this.organization, false);
            SafeParcelWriter.writeString(out, 4, this.title, false);
            SafeParcelWriter.writeString(out, 5, this.address, false);
            SafeParcelWriter.writeString(out, 6, this.note, false);
            SafeParcelWriter.writeParcelable(out, 7, this.birthday, flags, false);
            SafeParcelWriter.writeParcelable(out, 8, this.anniversary, flags, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * Two doubles at ids 2 and 3, always written because primitives have no null case; there is no
     * range check on either value.
     */
    public static class GeoPoint extends AbstractSafeParcelable {
        public double latitude;
        public double longitude;
        public static final Parcelable.Creator<GeoPoint> CREATOR = new GeoPointCreator();

        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeDouble(out, 2, this.latitude);
            SafeParcelWriter.writeDouble(out, 3, this.longitude);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * title at id 2 and url at id 3, both skipped when null.
     */
    public static class Url extends AbstractSafeParcelable {
        public String title;
        public String url;
        public static final Parcelable.Creator<Url> CREATOR = new UrlCreator();

        public Url(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeString(out, 2, this.title, false);
            SafeParcelWriter.writeString(out, 3, this.url, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * ssid and password are strings at ids 2 and 3, and encryptionType is an int at id 4 that is
     * always written.
     */
    public static class Wifi extends AbstractSafeParcelable {
        public String ssid;
        public String password;
        public int encryptionType;
        public static final Parcelable.Creator<Wifi> CREATOR = new WifiCreator();

        public Wifi(String ssid, String password, int encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeString(out, 2, this.ssid, false);
            SafeParcelWriter.writeString(out, 3, this.password, false);
            SafeParcelWriter.writeInt(out, 4, this.encryptionType);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * phoneNumber then message, at ids 2 and 3.
     */
    public static class Sms extends AbstractSafeParcelable {
        public String phoneNumber;
        public String message;
        public static final Parcelable.Creator<Sms> CREATOR = new SmsCreator();

        public Sms(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeString(out, 2, this.phoneNumber, false);
            SafeParcelWriter.writeString(out, 3, this.message, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * An int type at id 2 and a number at id 3; also the element type of CalendarEvent.phones.
     */
    public static class Phone extends AbstractSafeParcelable {
        public int type;
        public String number;
        public static final Parcelable.Creator<Phone> CREATOR = new PhoneCreator();

        public Phone(int type, String number) {
            this.type = type;
            this.number = number;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeInt(out, 2, this.type);
            SafeParcelWriter.writeString(out, 3, this.number, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }

    /**
     * An int type at id 2, then three strings at ids 3 to 5. Written alone at BarcodeResult id 7
     * and as array elements at CalendarEvent id 6.
     */
    public static class Address extends AbstractSafeParcelable {
        public int type;
        public String addressLine1;
        public String addressLine2;
        public String city;
        public static final Parcelable.Creator<Address> CREATOR = new AddressCreator();

        public Address(int type, String addressLine1, String addressLine2, String city) {
            this.type = type;
            this.addressLine1 = addressLine1;
            this.addressLine2 = addressLine2;
            this.city = city;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.writeInt(out, 2, this.type);
            SafeParcelWriter.writeString(out, 3, this.addressLine1, false);
            SafeParcelWriter.writeString(out, 4, this.addressLine2, false);
            SafeParcelWriter.writeString(out, 5, this.city, false);
            SafeParcelWriter.finishObjectHeader(out, beginHeader);
        }
    }
}
