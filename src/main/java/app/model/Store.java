/*
 * Models a store as a Counterparty of type STORE, read from and written to JSON. Taxes travel in
 * JSON only as ids: fromJson resolves each id through the LibCache tax map and keeps a clone of
 * each match, and toJson writes the ids back, so the map must be filled before parsing or the
 * taxes are lost. Cost factor, markup and margin are neither read nor written and stay 0 after
 * parsing.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.EntityType;
import app.model2.EntityTypeInfo;
import printer2.BarcodeValidator;
import printer2.LibCache;

public class Store extends Counterparty {

    protected String address = "";
    
    protected boolean deleted = false;

    protected String description = "";
    protected double costFactor = 0;
    protected double markup = 0;
    protected double margin = 0;
    protected boolean defaultFlag = false;
    protected ArrayList taxes = new ArrayList();;
    
    public Store() {
	this("");
    }
    
    public Store(String name) {
	this("", name);
    }
    
    public Store(String id, String name) {
	this(id, name, "");
    }

    public Store(String id, String name, String address) {
	this(id, name, new EntityTypeInfo(EntityType.STORE), address, "", 0.0, 0.0, 0.0, false, false, new ArrayList());
    }

    public Store(String id, String name, EntityTypeInfo partyType, String address, String description, double costFactor, double markup, double margin, boolean deleted, boolean defaultFlag, ArrayList taxes) {
	super(id, name, partyType);
	this.address = address;
	this.description = description;
	this.costFactor = costFactor;
	this.markup = markup;
	this.margin = margin;
	this.deleted = deleted;
	this.defaultFlag = defaultFlag;
	this.taxes = new ArrayList(taxes);
    }

    /**
     * The main constructor copies the taxes list, but the Tax objects in it are shared with the
     * source.
     */
    public Store(Store s){
	this(s.id, 
		s.name,
		s.partyType,
		s.address,
		s.description,
		s.costFactor,
		s.markup,
		s.margin,
		s.deleted, 
		s.defaultFlag,
		s.taxes);
    }

    /**
     * Returns null when BarcodeValidator.hasIdAndName rejects the record; the party type is always
     * set to STORE whatever the JSON holds.
     */
    public static Store fromJson(JSONObject jo) {

	if(!BarcodeValidator.hasIdAndName(jo)) {
	    return null;
	}

	Store s = new Store(jo.optString("_id", ""), jo.optString("name", ""));
	s.setPartyType(new EntityTypeInfo(EntityType.STORE));
	s.setAddress(jo.optString("address", ""));
	s.setDeleted(jo.optBoolean("deleted", false));
	s.setDescription(jo.optString("description", ""));
	s.setDefaultFlag(jo.optBoolean("default", false));

	JSONArray jTaxes = jo.optJSONArray("taxes");
	if(jTaxes == null) {
	    s.setTaxes(new ArrayList());
	} else {
	    try {
		for(int i = 0; i < jTaxes.length(); i++) {
		    // Ids missing from the cache are skipped silently, so a store saved with an unknown
		    // tax id loses it on the next read.
		    Tax tax = (Tax)LibCache.getTaxesMap().get((String)jTaxes.get(i));
		    if(tax != null) {
			// Adds through getTaxes, which returns the live list, not a copy.
			s.getTaxes().add(tax.clone());
		    }

		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}

	return s;
    }

    private void setDefaultFlag(boolean defaultFlag) {
	this.defaultFlag = defaultFlag;
    }

    private void setDeleted(boolean deleted) {
	this.deleted = deleted;
    }

    public String getAddress() {
        return address;
    }
    
    public JSONObject toJson() {
	JSONObject o = new JSONObject();
	try {
	    o.put("_id", id);
	    o.put("name", name);
	    o.put("address", address);
	    o.put("deleted", deleted);
	    o.put("description", description);
	    o.put("default", defaultFlag);

	    JSONArray jt = new JSONArray();
	    // The unchecked cast assumes every list entry is a Tax; anything else throws
	    // ClassCastException here.
	    for (Tax tax : (ArrayList<Tax>) this.taxes) {
		jt.put(tax.getId());
	    }
	    o.put("taxes", jt);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return o;
    }

    public ArrayList getTaxes() {
        return taxes;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTaxes(ArrayList taxes) {
	this.taxes = new ArrayList(taxes);
    }

}
