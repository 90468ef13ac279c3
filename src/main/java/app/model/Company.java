/*
 * Models a company as a Counterparty, whose superclass holds id, name and type, together with
 * addresses, contacts, legal names, managers, currency, banking and free-form details.
 * Companion.fromJson builds an instance through the synthetic mask constructor, which substitutes
 * defaults and forwards to the full constructor where the null checks run, then overwrites each
 * field through setters from optional JSON keys. toJson walks the fields back into a JSONObject,
 * dropping empty phones, emails and detail keys. toJson writes no id, timezone, deleted, default
 * or daily report flag; those are only read. Lists and maps are shared by reference with whoever
 * passed them in.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.EntityType;
import app.model2.EntityTypeInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads and writes the JSON field names used below. The constructor and setters keep every String,
 * list and map field non-null, which the checkNotNull calls in toJson depend on.
 */
public final class Company extends Counterparty {
    /**
     * Holder of fromJson; the null argument selects the Companion constructor that takes the
     * marker.
     */
    public static final Companion COMPANION = new Companion(null);
    public static final int DEFAULT_SIZE = 8;
    private String accountantName;
    private String actualAddress;
    /**
     * Raw map of bank field name to value: toJson casts each key to String and writes
     * String.valueOf of each value, so values of any type are accepted.
     */
    private LinkedHashMap bankDetails;
    private String country;
    private String currency;
    private String currencyIso;
    /**
     * Read from "daily_email_report" by fromJson, defaulting to false; toJson does not write it.
     */
    private boolean dailyEmailReport;
    /**
     * Read from "deleted" by fromJson, defaulting to false; toJson does not write it.
     */
    private boolean deleted;
    private String description;
    /**
     * Same layout and rules as bankDetails, written under "details" instead of "bank_details".
     */
    private LinkedHashMap details;
    /**
     * Raw list expected to hold only Strings: toJson casts each element, and fromJson fills it
     * with non-empty strings only.
     */
    private ArrayList emails;
    private String headName;
    private String headPosition;
    /**
     * Read from the JSON key "default" by fromJson; toJson does not write it.
     */
    private boolean isDefault;
    private String legalAddress;
    private String legalFullName;
    private String legalName;
    private ArrayList phones;
    private String taxNumber;
    /**
     * Read from "timezone" through optInt, defaulting to 0; no unit or range check is made, and
     * toJson does not write it.
     */
    private int timezone;
    private String website;

    /**
     * The result has empty id and name, type COMPANY, empty strings, lists and maps, timezone 0
     * and every flag false.
     */
    public Company() {
        // 16777215 is 0xFFFFFF, with all 24 mask bits set, so every one of the 24 parameters takes
        // its default from the synthetic constructor below.
        this(null, null, null, null, null, null, null, 0, false, null, null, null, null, false, false, null, null, null, null, null, null, null, null, null, 16777215, null);
    }

    /**
     * The String and collection setters throw NullPointerException on null through
     * checkNotNullParameter. The boolean and int setters accept any value.
     */
    public final void setDescription(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.description = str;
    }

    public final void setDefault(boolean z) {
        this.isDefault = z;
    }

    /**
     * Written by toJson as "legal_name" and read by fromJson from the same key; the other String
     * setters follow the same pairing with their own keys.
     */
    public final void setLegalName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.legalName = str;
    }

    public final void setLegalFullName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.legalFullName = str;
    }

    public final void setHeadPosition(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.headPosition = str;
    }

    public final void setHeadName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.headName = str;
    }

    public final void setAccountantName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.accountantName = str;
    }

    public final void setCurrency(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.currency = str;
    }

    public final void setCurrencyIso(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.currencyIso = str;
    }

    public final void setCountry(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.country = str;
    }

    public final void setTaxNumber(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.taxNumber = str;
    }

    public final void setDeleted(boolean z) {
        this.deleted = z;
    }

    public final void setActualAddress(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.actualAddress = str;
    }

    public final void setLegalAddress(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.legalAddress = str;
    }

    /**
     * The list is stored by reference, not copied, so later changes by the caller show up in
     * toJson.
     */
    public final void setPhones(ArrayList arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.phones = arrayList;
    }

    public final void setEmails(ArrayList arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.emails = arrayList;
    }

    /**
     * fromJson passes a freshly built LinkedHashMap of String to String, so insertion order there
     * follows the JSON array order.
     */
    public final void setDetails(LinkedHashMap linkedHashMap) {
        Intrinsics.checkNotNullParameter(linkedHashMap, "<set-?>");
        this.details = linkedHashMap;
    }

    public final void setBankDetails(LinkedHashMap linkedHashMap) {
        Intrinsics.checkNotNullParameter(linkedHashMap, "<set-?>");
        this.bankDetails = linkedHashMap;
    }

    public final void setTimezone(int i) {
        this.timezone = i;
    }

    public final void setDailyEmailReport(boolean z) {
        this.dailyEmailReport = z;
    }

    public final void setWebsite(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.website = str;
    }

    /**
     * Returns null if any put throws JSONException; the stack trace is printed and nothing is
     * rethrown. A non-String element in phones or emails, or a non-String map key, throws
     * ClassCastException instead, and that is not caught here.
     */
    public final JSONObject toJson() {
        // company is only an alias of this; fields are read directly, and only name and id come
        // through Counterparty getters.
        Company company = this;
        JSONObject json = new JSONObject();
        try {
            json.put("name", company.getName());
            // Android's JSONObject.put removes the key when the value is null, but these fields
            // are kept non-null, so each key appears in the output.
            json.put("currency", company.currency);
            json.put("currency_iso", company.currencyIso);
            json.put("country", company.country);
            // Both addresses nest under "address", the object fromJson reads; for example actual
            // "A" and legal "" give {"actual":"A","legal":""}.
            JSONObject address = new JSONObject();
            address.put("actual", company.actualAddress);
            address.put("legal", company.legalAddress);
            json.put("address", address);
            // Empty phone strings are left out, so the array can be shorter than the list.
            JSONArray phonesArray = new JSONArray();
            ArrayList phoneList = company.phones;
            Intrinsics.checkNotNull(phoneList);
            Iterator phoneIterator = phoneList.iterator();
            Intrinsics.checkNotNullExpressionValue(phoneIterator, "iterator(...)");
            while (phoneIterator.hasNext()) {
                Object next = phoneIterator.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                String phone = (String) next;
                // For phones ["123", "", "456"] the array becomes ["123","456"], in list order.
                if (phone.length() != 0) {
                    phonesArray.put(phone);
                }
            }
            json.put("phones", phonesArray);
            // Emails pass through the same empty-string filter as phones.
            JSONArray emailsArray = new JSONArray();
            ArrayList emailList = company.emails;
            Intrinsics.checkNotNull(emailList);
            Iterator emailIterator = emailList.iterator();
            Intrinsics.checkNotNullExpressionValue(emailIterator, "iterator(...)");
            while (emailIterator.hasNext()) {
                Object next = emailIterator.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                String email = (String) next;
                if (email.length() != 0) {
                    emailsArray.put(email);
                }
            }
            json.put("emails", emailsArray);
            json.put("legal_name", company.legalName);
            json.put("legal_full_name", company.legalFullName);
            // Entries with an empty key are skipped. Each remaining entry becomes an object with
            // "key" and "value", in the map's insertion order.
            JSONArray detailsArray = new JSONArray();
            LinkedHashMap detailsMap = company.details;
            Intrinsics.checkNotNull(detailsMap);
            Iterator detailIterator = detailsMap.keySet().iterator();
            while (detailIterator.hasNext()) {
                String key = (String) detailIterator.next();
                // For example, a map {"bank":"X", "":"Y"} yields only
                // [{"key":"bank","value":"X"}].
                if (key.length() != 0) {
                    JSONObject detail = new JSONObject();
                    detail.put("key", key);
                    // Values are looked up per key; a null value is written as the text "null"
                    // through String.valueOf.
                    Object value = detailsMap.get(key);
                    detail.put("value", String.valueOf(value));
                    detailsArray.put(detail);
                }
            }
            json.put("details", detailsArray);
            json.put("tax_number", company.taxNumber);
            json.put("head_position", company.headPosition);
            json.put("head_name", company.headName);
            json.put("accountant_name", company.accountantName);
            // Bank details use the same key/value object layout and the same empty-key rule as
            // details.
            JSONArray bankDetailsArray = new JSONArray();
            LinkedHashMap bankDetailsMap = company.bankDetails;
            Intrinsics.checkNotNull(bankDetailsMap);
            Iterator bankDetailIterator = bankDetailsMap.keySet().iterator();
            while (bankDetailIterator.hasNext()) {
                String key = (String) bankDetailIterator.next();
                if (key.length() != 0) {
                    JSONObject bankDetail = new JSONObject();
                    bankDetail.put("key", key);
                    Object value = bankDetailsMap.get(key);
                    bankDetail.put("value", String.valueOf(value));
                    bankDetailsArray.put(bankDetail);
                }
            }
            json.put("bank_details", bankDetailsArray);
            // The website goes out under "web", the same key fromJson reads it from.
            json.put("web", company.website);
            json.put("description", company.description);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Runs only after every field above was put; its catch also prints and returns null, so
        // either failure gives the caller the same null result.
        try {
            // TextUtils.isEmpty treats null and "" alike, and an empty "contacts" array is added
            // only when the id is one of these.
            if (TextUtils.isEmpty(company.getId())) {
                // A company from the no-argument constructor has id "", so it gains "contacts":
                // []; a company with id "c1" gets no contacts key.
                json.put("contacts", new JSONArray());
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each mask bit, from 1 (id) up to 8388608 (taxNumber), stands for one parameter in order. A
     * set bit replaces the argument with its default: "" for strings, a new empty list or map, 0,
     * false, or EntityTypeInfo(EntityType.COMPANY) for type.
     */
    public /* synthetic */ Company(String id, String name, EntityTypeInfo type, String actualAddress, String legalAddress, String website, String description, int timezone, boolean dailyEmailReport, ArrayList phones, ArrayList emails, LinkedHashMap details, LinkedHashMap bankDetails, boolean deleted, boolean isDefault, String legalName, String legalFullName, String headPosition, String headName, String accountantName, String currency, String currencyIso, String country, String taxNumber, int mask, DefaultConstructorMarker marker) {
        // With mask 16777212 from fromJson, bits 1 and 2 are clear so id and name pass through,
        // while bit 4 gives type EntityTypeInfo(EntityType.COMPANY) and bit 512 a new empty
        // ArrayList for phones.
        this((mask & 1) != 0 ? "" : id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? new EntityTypeInfo(EntityType.COMPANY) : type, (mask & 8) != 0 ? "" : actualAddress, (mask & 16) != 0 ? "" : legalAddress, (mask & 32) != 0 ? "" : website, (mask & 64) != 0 ? "" : description, (mask & 128) != 0 ? 0 : timezone, (mask & 256) != 0 ? false : dailyEmailReport, (mask & 512) != 0 ? new ArrayList() : phones, (mask & 1024) != 0 ? new ArrayList() : emails, (mask & 2048) != 0 ? new LinkedHashMap() : details, (mask & 4096) != 0 ? new LinkedHashMap() : bankDetails, (mask & 8192) != 0 ? false : deleted, (mask & 16384) != 0 ? false : isDefault, (mask & 32768) != 0 ? "" : legalName, (mask & 65536) != 0 ? "" : legalFullName, (mask & 131072) != 0 ? "" : headPosition, (mask & 262144) != 0 ? "" : headName, (mask & 524288) != 0 ? "" : accountantName, (mask & 1048576) != 0 ? "" : currency, (mask & 2097152) != 0 ? "" : currencyIso, (mask & 4194304) != 0 ? "" : country, (mask & 8388608) != 0 ? "" : taxNumber);
    }

    /**
     * super receives id, name and type before the null checks below run. Lists and maps are kept
     * as passed, without a copy.
     */
    public Company(String id, String name, EntityTypeInfo type, String actualAddress, String legalAddress, String website, String description, int timezone, boolean dailyEmailReport, ArrayList phones, ArrayList emails, LinkedHashMap details, LinkedHashMap bankDetails, boolean deleted, boolean isDefault, String nameLegal, String nameFull, String headPosition, String headName, String accountantName, String currency, String currencyIso, String country, String taxNumber) {
        super(id, name, type);
        // Each check throws NullPointerException naming the parameter, so a null legal name is
        // reported as "nameLegal" and a null full name as "nameFull", not by field name.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(actualAddress, "actualAddress");
        Intrinsics.checkNotNullParameter(legalAddress, "legalAddress");
        Intrinsics.checkNotNullParameter(website, "website");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(phones, "phones");
        Intrinsics.checkNotNullParameter(emails, "emails");
        Intrinsics.checkNotNullParameter(details, "details");
        Intrinsics.checkNotNullParameter(bankDetails, "bankDetails");
        Intrinsics.checkNotNullParameter(nameLegal, "nameLegal");
        Intrinsics.checkNotNullParameter(nameFull, "nameFull");
        Intrinsics.checkNotNullParameter(headPosition, "headPosition");
        Intrinsics.checkNotNullParameter(headName, "headName");
        Intrinsics.checkNotNullParameter(accountantName, "accountantName");
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(currencyIso, "currencyIso");
        Intrinsics.checkNotNullParameter(country, "country");
        Intrinsics.checkNotNullParameter(taxNumber, "taxNumber");
        this.actualAddress = actualAddress;
        this.legalAddress = legalAddress;
        this.website = website;
        this.description = description;
        this.timezone = timezone;
        this.dailyEmailReport = dailyEmailReport;
        this.phones = phones;
        this.emails = emails;
        this.details = details;
        this.bankDetails = bankDetails;
        this.deleted = deleted;
        this.isDefault = isDefault;
        // The parameters nameLegal and nameFull land in legalName and legalFullName.
        this.legalName = nameLegal;
        this.legalFullName = nameFull;
        this.headPosition = headPosition;
        this.headName = headName;
        this.accountantName = accountantName;
        this.currency = currency;
        this.currencyIso = currencyIso;
        this.country = country;
        this.taxNumber = taxNumber;
    }

    /**
     * Groups the JSON factory; callers reach it through the COMPANION field.
     */
    public static final class Companion {
         private Companion() {
        }
        /**
         * The COMPANION field initializer calls this overload with null.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Absent keys fall back to "", 0, false or an empty collection, so no field set here ends
         * up null.
         */
        public final Company fromJson(JSONObject obj) {
            // obj itself must be non-null; absent or mistyped keys are tolerated through the opt
            // methods.
            Intrinsics.checkNotNullParameter(obj, "obj");
            // The id is read from "_id"; for example {"_id":"c1","name":"Shop"} gives id "c1" and
            // name "Shop", with every other field at its default.
            String id = obj.optString("_id", "");
            Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
            String name = obj.optString("name", "");
            Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
            // 16777212 is 0xFFFFFC, which clears bits 1 and 2. Only id and name come from the
            // arguments; the other 22 parameters take defaults until the setters below replace
            // them.
            Company company = new Company(id, name, null, null, null, null, null, 0, false, null, null, null, null, false, false, null, null, null, null, null, null, null, null, null, 16777212, null);
            // Without an "address" object, both addresses stay "" from the defaults.
            JSONObject address = obj.optJSONObject("address");
            // An "address" object that lacks "actual" or "legal" still sets that address to ""
            // through the optString fallback.
            if (address != null) {
                company.setActualAddress(address.optString("actual", ""));
                company.setLegalAddress(address.optString("legal", ""));
            }
            String legalName = obj.optString("legal_name", "");
            Intrinsics.checkNotNullExpressionValue(legalName, "optString(...)");
            company.setLegalName(legalName);
            String legalFullName = obj.optString("legal_full_name", "");
            Intrinsics.checkNotNullExpressionValue(legalFullName, "optString(...)");
            company.setLegalFullName(legalFullName);
            String headPosition = obj.optString("head_position", "");
            Intrinsics.checkNotNullExpressionValue(headPosition, "optString(...)");
            company.setHeadPosition(headPosition);
            String headName = obj.optString("head_name", "");
            Intrinsics.checkNotNullExpressionValue(headName, "optString(...)");
            company.setHeadName(headName);
            String accountantName = obj.optString("accountant_name", "");
            Intrinsics.checkNotNullExpressionValue(accountantName, "optString(...)");
            company.setAccountantName(accountantName);
            // optString turns a JSON null into the text "null". The isNull check makes an explicit
            // null read as "" for currency and country.
            String currency = obj.isNull("currency") ? "" : obj.optString("currency", "");
            Intrinsics.checkNotNullExpressionValue(currency, "optString(...)");
            company.setCurrency(currency);
            String currencyIso = obj.optString("currency_iso", "");
            Intrinsics.checkNotNullExpressionValue(currencyIso, "optString(...)");
            company.setCurrencyIso(currencyIso);
            String country = obj.isNull("country") ? "" : obj.optString("country", "");
            Intrinsics.checkNotNullExpressionValue(country, "optString(...)");
            company.setCountry(country);
            // optBoolean also accepts the strings "true" and "false" in any case; any other value
            // reads as false.
            company.setDeleted(obj.optBoolean("deleted", false));
            // The type is always COMPANY, whatever the JSON holds.
            company.setPartyType(new EntityTypeInfo(EntityType.COMPANY));
            // optInt takes numbers and numeric strings, truncating a fractional value such as 3.7
            // to 3; anything else reads as 0.
            company.setTimezone(obj.optInt("timezone", 0));
            company.setDailyEmailReport(obj.optBoolean("daily_email_report", false));
            String website = obj.optString("web", "");
            Intrinsics.checkNotNullExpressionValue(website, "optString(...)");
            company.setWebsite(website);
            String description = obj.optString("description", "");
            Intrinsics.checkNotNullExpressionValue(description, "optString(...)");
            company.setDescription(description);
            company.setDefault(obj.optBoolean("default", false));
            String taxNumber = obj.optString("tax_number", "");
            Intrinsics.checkNotNullExpressionValue(taxNumber, "optString(...)");
            company.setTaxNumber(taxNumber);
            // For "phones": [123, "", "+1"] the list becomes ["123", "+1"].
            JSONArray phonesArray = obj.optJSONArray("phones");
            // Empty entries are dropped, and optString turns non-string entries such as numbers
            // into their text form.
            ArrayList phones = new ArrayList();
            if (phonesArray != null) {
                int length = phonesArray.length();
                for (int i = 0; i < length; i++) {
                    String phone = phonesArray.optString(i, "");
                    Intrinsics.checkNotNull(phone);
                    if (phone.length() > 0) {
                        phones.add(phone);
                    }
                }
            }
            company.setPhones(phones);
            // Emails are gathered by the same rule as phones.
            JSONArray emailsArray = obj.optJSONArray("emails");
            ArrayList emails = new ArrayList();
            if (emailsArray != null) {
                int length = emailsArray.length();
                for (int i = 0; i < length; i++) {
                    String email = emailsArray.optString(i, "");
                    if (email.length() > 0) {
                        emails.add(email);
                    }
                }
            }
            company.setEmails(emails);
            JSONArray detailsArray = obj.optJSONArray("details");
            // A non-object entry is skipped. A missing "key" is stored under "", which toJson
            // leaves out again. A repeated key keeps its first position and takes the last value.
            LinkedHashMap details = new LinkedHashMap();
            if (detailsArray != null) {
                int length = detailsArray.length();
                for (int i = 0; i < length; i++) {
                    // For [{"key":"a","value":"1"},{"key":"a","value":"2"}] the map ends as
                    // {"a":"2"}, holding one entry.
                    JSONObject detail = detailsArray.optJSONObject(i);
                    if (detail != null) {
                        // Values are kept as text, so a numeric value 5 is stored as "5".
                        details.put(detail.optString("key", ""), detail.optString("value", ""));
                    }
                }
            }
            company.setDetails(details);
            // bank_details is parsed the same way into its own map.
            JSONArray bankDetailsArray = obj.optJSONArray("bank_details");
            LinkedHashMap bankDetails = new LinkedHashMap();
            if (bankDetailsArray != null) {
                int length = bankDetailsArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject bankDetail = bankDetailsArray.optJSONObject(i);
                    if (bankDetail != null) {
                        bankDetails.put(bankDetail.optString("key", ""), bankDetail.optString("value", ""));
                    }
                }
            }
            company.setBankDetails(bankDetails);
            // Reads tax_number again with the one-argument optString, which likewise yields ""
            // when the key is absent; this is the value the returned Company keeps.
            company.setTaxNumber(obj.optString("tax_number"));
            return company;
        }
    }
}
