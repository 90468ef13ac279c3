/*
 * Models a supplier as a Counterparty of type SUPPLIER with two addresses, phone and email lists,
 * contacts and two ordered key/value maps, built from JSON by fromJson. Each optional section that
 * is missing only logs a warning and leaves the empty default from construction. The constructors
 * and collection setters copy every list and map they are given, so callers may go on changing
 * their own collections afterwards.
 */
package app.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.AppLogger;
import app.model2.EntityType;
import app.model2.EntityTypeInfo;
import printer2.BarcodeValidator;

public class Supplier extends Counterparty {

    protected String actualAddress = "";
    protected String legalAddress = "";
    protected boolean deleted = false;
    protected String web = "";
    protected String description = "";
    protected ArrayList phones = new ArrayList();
    protected ArrayList emails = new ArrayList();
    protected LinkedHashMap details = new  LinkedHashMap();
    protected LinkedHashMap bankDetails = new  LinkedHashMap();

    protected ArrayList contacts = new ArrayList();
    
    public Supplier(final String id, final String name) {
	this(id,
		name,
		new EntityTypeInfo(EntityType.SUPPLIER),
		"", "", "", "",
		new ArrayList(), new ArrayList(),
		new LinkedHashMap(), new LinkedHashMap(), new ArrayList());
    }
    
    public Supplier(String id, String name, EntityTypeInfo partyType, String actualAddress, String legalAddress, String web,
	    String description, ArrayList phones, ArrayList emails, LinkedHashMap details, LinkedHashMap bankDetails,
	    ArrayList contacts) {
	super(id, name, partyType);
	this.actualAddress = actualAddress;
	this.legalAddress = legalAddress;
	this.web = web;
	this.description = description;
	this.phones = new ArrayList(phones);
	this.emails = new ArrayList(emails);
	this.details = new LinkedHashMap(details);
	this.bankDetails = new LinkedHashMap(bankDetails);
	this.contacts = new ArrayList(contacts);
    }
    
    /**
     * The main constructor has no deleted parameter, so the flag is copied afterwards; without
     * this a copy would always read as not deleted.
     */
    public Supplier(Supplier source) {
	this(source.id,
		source.name,
		source.partyType,
		source.actualAddress,
		source.legalAddress,
		source.web,
		source.description,
		source.phones,
		source.emails,
		source.details,
		source.bankDetails,
		source.contacts);
	this.deleted = source.deleted;
    }

    public static Supplier fromJson(JSONObject jo) {

	// Returns null for a null record or when BarcodeValidator.hasIdAndName rejects it.
	if(jo == null || !BarcodeValidator.hasIdAndName(jo)) {
	    return null;
	}
	Supplier s = new Supplier(jo.optString("_id", ""), jo.optString("name", ""));
	s.setPartyType(new EntityTypeInfo(EntityType.SUPPLIER));

	// The address is a nested object with "actual" and "legal" keys, each defaulting to "" when
	// absent.
	JSONObject ao = jo.optJSONObject("address");
	if(ao != null) {
	    s.setActualAddress(ao.optString("actual", ""));
	    s.setLegalAddress(ao.optString("legal", ""));
	} else {
	    AppLogger.logWarning("Нет поля 'address'");
	}

	s.setDeleted(jo.optBoolean("deleted", false));

	JSONArray a = jo.optJSONArray("phones");
	if(a != null) {
	    int len = a.length();
	    ArrayList pp = new ArrayList();
	    for (int i = 0; i < len; i++) {
		pp.add(a.optString(i, ""));
	    }
	    s.setPhones(pp);
	} else {
	    AppLogger.logWarning("Нет поля 'phones'");
	}

	a = jo.optJSONArray("emails");
	if(a != null) {
	    int len = a.length();
	    ArrayList pp = new ArrayList();
	    for (int i = 0; i < len; i++) {
		pp.add(a.optString(i, ""));
	    }
	    s.setEmails(pp);
	} else {
	    AppLogger.logWarning("Нет поля 'emails'");
	}

	a = jo.optJSONArray("contacts");
	if(a != null) {
	    ArrayList pp = new ArrayList();
	    int len = a.length();
	    for (int i = 0; i < len; i++) {
		// Any element for which Contact.fromJson returns null is dropped, so the list can be
		// shorter than the JSON array.
		Contact p = Contact.fromJson(a.optJSONObject(i));
		if(p != null) {
		    pp.add(p);
		}
	    }
	    s.setContacts(pp);
	} else {
	    AppLogger.logWarning("Нет поля 'contacts'");
	}

	// Each entry is an object with "key" and "value"; non-object elements are skipped. A repeated
	// key keeps its first position in the LinkedHashMap but takes the later value, so entries a=1,
	// b (no value), a=3 give a=3, b="".
	a = jo.optJSONArray("details");
	if(a != null) {
	    LinkedHashMap pp = new  LinkedHashMap();
	    int len = a.length();
	    for (int i = 0; i < len; i++) {
		JSONObject o = a.optJSONObject(i);
		if(o != null) {
		    pp.put(o.optString("key", ""), o.optString("value", ""));
		}
	    }
	    s.setDetails(pp);
	} else {
	    AppLogger.logWarning("Нет поля 'details'");
	}

	// Bank details use the same key/value layout and duplicate-key rule as details.
	a = jo.optJSONArray("bank_details");
	if(a != null) {
	    LinkedHashMap pp = new  LinkedHashMap();
	    int len = a.length();
	    for (int i = 0; i < len; i++) {
		JSONObject o = a.optJSONObject(i);
		if(o != null) {
		    pp.put(o.optString("key", ""), o.optString("value", ""));
		}
	    }
	    s.setBankDetails(pp);
	} else {
	    AppLogger.logWarning("Нет поля 'bank_details'");
	}

	// Web and description are plain top-level strings and, unlike the sections above, fall back to
	// "" without a warning.
	s.setWeb(jo.optString("web", ""));
	s.setDescription(jo.optString("description", ""));

	return s;
    }
    
    /**
     * Takes a boxed Boolean and unboxes it, so a null argument throws NullPointerException.
     */
    private void setDeleted(Boolean deleted) {
	this.deleted = deleted.booleanValue();
    }

    public void setActualAddress(String actualAddress) {
        this.actualAddress = actualAddress;
    }

    public void setBankDetails(LinkedHashMap bankDetails) {
	this.bankDetails = new  LinkedHashMap(bankDetails);
    }

    public void setContacts(ArrayList contacts) {
	this.contacts = new ArrayList(contacts);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetails(LinkedHashMap details) {
	this.details = new  LinkedHashMap(details);
    }

    public void setEmails(ArrayList emails) {
	this.emails = new ArrayList(emails);
    }

    public void setLegalAddress(String legalAddress) {
        this.legalAddress = legalAddress;
    }

    public void setPhones(ArrayList phones) {
	this.phones = new ArrayList(phones);
    }


    public void setWeb(String web) {
        this.web = web;
    }
    
}
