package app.printer.parcel;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import z3.AbstractParcelable;
import z3.ParcelWriter;

/**
 * Barcode scan result written to a Parcel. In every class here the ids passed to ParcelWriter
 * start at 2, rise by one in write order and identify each field. Keep them stable and unique
 * within a class when adding or moving fields.
 */
public class BarcodeResult extends AbstractParcelable {
    public int format;
    public String rawValue;
    public String displayValue;
    public int valueType;
    public Point[] cornerPoints;
    public Address address;
    public Phone phone;
    public Sms sms;
    public Wifi wifi;
    public Url url;
    public GeoPoint geoPoint;
    public ContactInfo contactInfo;
    public CalendarEvent calendarEvent;
    public DriverLicense driverLicense;
    public byte[] rawBytes;
    public boolean isGs1;
    /**
     * Android rebuilds Parcelable objects through a public static CREATOR field, so each nested
     * class declares its own.
     */
    public static final Parcelable.Creator<BarcodeResult> CREATOR = new BarcodeResultCreator();

    /**
     * Leaves every field at its default of zero, false or null. Call getBoundingBox only after
     * cornerPoints is set.
     */
    public BarcodeResult() {
    }

    public void writeToParcel(Parcel out, int flags) {
        // The value from beginHeader has to reach finishHeader, and every field write sits between
        // the two calls.
        int beginHeader = ParcelWriter.beginHeader(out);
        // Ids follow the order of the full constructor's parameters, from format at 2 to isGs1 at
        // 17, not the order of the assignments in it.
        ParcelWriter.writeInt(out, 2, this.format);
        ParcelWriter.writeString(out, 3, this.rawValue, false);
        ParcelWriter.writeString(out, 4, this.displayValue, false);
        ParcelWriter.writeInt(out, 5, this.valueType);
        // Point is a platform Parcelable, so the corners go in as a typed array. Nested results go
        // in one by one under ids 7 to 15.
        ParcelWriter.writeTypedArray(out, 6, this.cornerPoints, flags, false);
        ParcelWriter.writeParcelable(out, 7, this.address, flags, false);
        ParcelWriter.writeParcelable(out, 8, this.phone, flags, false);
        ParcelWriter.writeParcelable(out, 9, this.sms, flags, false);
        ParcelWriter.writeParcelable(out, 10, this.wifi, flags, false);
        ParcelWriter.writeParcelable(out, 11, this.url, flags, false);
        ParcelWriter.writeParcelable(out, 12, this.geoPoint, flags, false);
        ParcelWriter.writeParcelable(out, 13, this.contactInfo, flags, false);
        ParcelWriter.writeParcelable(out, 14, this.calendarEvent, flags, false);
        ParcelWriter.writeParcelable(out, 15, this.driverLicense, flags, false);
        ParcelWriter.writeByteArray(out, 16, this.rawBytes, false);
        ParcelWriter.writeBoolean(out, 17, this.isGs1);
        ParcelWriter.finishHeader(out, beginHeader);
    }

    /**
     * Smallest rectangle holding every corner, built from the extreme coordinates: corners (10,5),
     * (40,8), (38,30) and (9,28) give Rect(9, 5, 40, 30). A null cornerPoints throws
     * NullPointerException. An empty array returns the MAX/MIN starting values, so left is greater
     * than right.
     */
    public Rect getBoundingBox() {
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
     * Keeps references to the arrays and nested objects passed in; nothing is copied.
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
     * Date and time split into numeric fields, plus the text they came from. The ints are stored
     * as given, with no range checks.
     */
    public static class DateTime extends AbstractParcelable {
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

        /**
         * Ids 2 to 7 run from year to second, then isUtc at 8 and rawValue at 9.
         */
        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeInt(out, 2, this.year);
            ParcelWriter.writeInt(out, 3, this.month);
            ParcelWriter.writeInt(out, 4, this.day);
            ParcelWriter.writeInt(out, 5, this.hour);
            ParcelWriter.writeInt(out, 6, this.minute);
            ParcelWriter.writeInt(out, 7, this.second);
            ParcelWriter.writeBoolean(out, 8, this.isUtc);
            ParcelWriter.writeString(out, 9, this.rawValue, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * Organizer and list fields of a calendar event. Each array goes in whole under its own id,
     * from phones at 5 to participants at 8.
     */
    public static class CalendarEvent extends AbstractParcelable {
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
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeParcelable(out, 2, this.organizer, flags, false);
            ParcelWriter.writeString(out, 3, this.summary, false);
            ParcelWriter.writeString(out, 4, this.description, false);
            ParcelWriter.writeTypedArray(out, 5, this.phones, flags, false);
            ParcelWriter.writeTypedArray(out, 6, this.addresses, flags, false);
            // Attendees are plain strings, so they use the string-array writer rather than the
            // typed-array writer.
            ParcelWriter.writeStringArray(out, 7, this.attendees, false);
            ParcelWriter.writeTypedArray(out, 8, this.participants, flags, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * A type code and its names, kept as given.
     */
    public static class Participant extends AbstractParcelable {
        public int type;
        public String[] names;
        public static final Parcelable.Creator<Participant> CREATOR = new ParticipantCreator();

        public Participant(int type, String[] names) {
            this.type = type;
            this.names = names;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeInt(out, 2, this.type);
            ParcelWriter.writeStringArray(out, 3, this.names, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * birthday is declared last but is the fourth constructor parameter and is written under id 5.
     * Ids follow the constructor order, not the field order.
     */
    public static class DriverLicense extends AbstractParcelable {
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

        /**
         * Parameter order is the parcel order. Moving a parameter means renumbering the writes
         * below to match.
         */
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

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeString(out, 2, this.firstName, false);
            ParcelWriter.writeString(out, 3, this.middleName, false);
            ParcelWriter.writeString(out, 4, this.lastName, false);
            ParcelWriter.writeString(out, 5, this.birthday, false);
            ParcelWriter.writeString(out, 6, this.gender, false);
            ParcelWriter.writeString(out, 7, this.addressStreet, false);
            ParcelWriter.writeString(out, 8, this.addressCity, false);
            ParcelWriter.writeString(out, 9, this.addressState, false);
            ParcelWriter.writeString(out, 10, this.addressZip, false);
            ParcelWriter.writeString(out, 11, this.licenseNumber, false);
            ParcelWriter.writeString(out, 12, this.issueDate, false);
            ParcelWriter.writeString(out, 13, this.expiryDate, false);
            ParcelWriter.writeString(out, 14, this.issuingCountry, false);
            ParcelWriter.writeString(out, 15, this.documentType, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * Seven string fields, written under ids 2 to 8 in constructor order.
     */
    public static class Email extends AbstractParcelable {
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
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeString(out, 2, this.address, false);
            ParcelWriter.writeString(out, 3, this.subject, false);
            ParcelWriter.writeString(out, 4, this.body, false);
            ParcelWriter.writeString(out, 5, this.type, false);
            ParcelWriter.writeString(out, 6, this.title, false);
            ParcelWriter.writeString(out, 7, this.description, false);
            ParcelWriter.writeString(out, 8, this.domain, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * Birthday and anniversary are nested DateTime parcelables under ids 7 and 8, after the five
     * strings.
     */
    public static class ContactInfo extends AbstractParcelable {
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
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeString(out, 2, this.name, false);
            ParcelWriter.writeString(out, 3, this.organization, false);
            ParcelWriter.writeString(out, 4, this.title, false);
            ParcelWriter.writeString(out, 5, this.address, false);
            ParcelWriter.writeString(out, 6, this.note, false);
            ParcelWriter.writeParcelable(out, 7, this.birthday, flags, false);
            ParcelWriter.writeParcelable(out, 8, this.anniversary, flags, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * Coordinates are stored as given, with no range checks, and written as doubles under ids 2
     * and 3.
     */
    public static class GeoPoint extends AbstractParcelable {
        public double latitude;
        public double longitude;
        public static final Parcelable.Creator<GeoPoint> CREATOR = new GeoPointCreator();

        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeDouble(out, 2, this.latitude);
            ParcelWriter.writeDouble(out, 3, this.longitude);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    public static class Url extends AbstractParcelable {
        public String title;
        public String url;
        public static final Parcelable.Creator<Url> CREATOR = new UrlCreator();

        public Url(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeString(out, 2, this.title, false);
            ParcelWriter.writeString(out, 3, this.url, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * The password goes into the parcel as a plain string next to the ssid. encryptionType is
     * written under id 4 as given.
     */
    public static class Wifi extends AbstractParcelable {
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
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeString(out, 2, this.ssid, false);
            ParcelWriter.writeString(out, 3, this.password, false);
            ParcelWriter.writeInt(out, 4, this.encryptionType);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    public static class Sms extends AbstractParcelable {
        public String phoneNumber;
        public String message;
        public static final Parcelable.Creator<Sms> CREATOR = new SmsCreator();

        public Sms(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeString(out, 2, this.phoneNumber, false);
            ParcelWriter.writeString(out, 3, this.message, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * type is stored as given; no set of allowed values is checked here.
     */
    public static class Phone extends AbstractParcelable {
        public int type;
        public String number;
        public static final Parcelable.Creator<Phone> CREATOR = new PhoneCreator();

        public Phone(int type, String number) {
            this.type = type;
            this.number = number;
        }

        public void writeToParcel(Parcel out, int flags) {
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeInt(out, 2, this.type);
            ParcelWriter.writeString(out, 3, this.number, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }

    /**
     * type is written first under id 2, then the address lines and the city under ids 3 to 5.
     */
    public static class Address extends AbstractParcelable {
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
            int beginHeader = ParcelWriter.beginHeader(out);
            ParcelWriter.writeInt(out, 2, this.type);
            ParcelWriter.writeString(out, 3, this.addressLine1, false);
            ParcelWriter.writeString(out, 4, this.addressLine2, false);
            ParcelWriter.writeString(out, 5, this.city, false);
            ParcelWriter.finishHeader(out, beginHeader);
        }
    }
}
