/*
 * Holds a staff member parsed from a JSON record: fromJson reads name, email, phone, created and
 * pic from the nested "data" object and type, invited, stopped, stores and oid from the top level,
 * then fills the object through its setters. The constructors chain down to the full one, which
 * builds a fresh UserRole2 from the given role and a new list from the given stores, so the
 * caller's own list is not held by this object.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.UserRole;
import app.model2.UserRole2;

public class Employee extends NamedEntity {

    protected UserRole2 type;

    protected String email = "";

    protected long phone = 0;

    protected long created = 0;

    protected String pic = "";

    protected long invited = 0;

    protected long stopped = 0;

    protected ArrayList stores = new ArrayList<>();

    /**
     * Constructors default this to -1, but fromJson stores 0 when the "oid" key is absent.
     */
    protected long oid = -1;

    public Employee(String id, String name) {
	this(id, name, new UserRole2(UserRole. NONE));
    }

    public Employee(String id, String name, UserRole2 type) {
	this(id, name, type, "", 0L);
    }

    public Employee(String id, String name, UserRole2 type, String email, long phone) {
	this(id, name, type, email, phone, 0L, "", 0L, 0L, new ArrayList(), -1L);
    }

    public Employee(String id, String name, UserRole2 type, String email, long phone, long created, String pic, long invited, long stopped, ArrayList stores, long oid) {
	super(id, name);
	this.type = new UserRole2(type);
	this.email = email;
	this.phone = phone;
	this.created = created;
	this.pic = pic;
	this.invited = invited;
	this.stopped = stopped;
	this.stores = new ArrayList(stores);
	this.oid = oid;
    }

    /**
     * Returns null when the record, its "_id", its "data" object or the name inside "data" is
     * missing or JSON null; other absent keys fall back to "", 0 or, for stores, the empty list
     * set at construction.
     */
    public static Employee fromJson(JSONObject jo) {
	if (jo == null || jo.isNull("_id") || jo.isNull("data")) {
	    return null;
	}

	JSONObject o = jo.optJSONObject("data");
	if (o == null || o.isNull("name")) {
	    return null;
	}

	Employee e = new Employee(jo.optString("_id", ""), o.optString("name", ""));

	e.setType(new UserRole2(jo.optString("type", "")));
	e.setEmail(o.optString("email", ""));
	e.setPhone(o.optLong("phone",0));
	e.setCreated(o.optLong("created", 0));
	e.setPic(o.optString("pic", ""));
	e.setInvited(jo.optLong("invited", 0));
	e.setStopped(jo.optLong("stopped", 0));
	JSONArray sa = jo.optJSONArray("stores");
	if (sa != null) {
	    ArrayList a = new ArrayList();
	    int len = sa.length();
	    for (int i = 0; i < len; i++ ) {
		a.add(sa.optString(i, ""));
	    }
	    e.setStores(a);
	}
	e.setOid(jo.optLong("oid", 0));

	return e;
    }

    public long getStopped() {
        return stopped;
    }

    public UserRole2 getType() {
        return type;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInvited(long invited) {
        this.invited = invited;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setPhone(long phone) {
        this.phone = phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setStopped(long stopped) {
        this.stopped = stopped;
    }

    /**
     * Refills the existing list in place rather than swapping the reference; a null argument makes
     * addAll throw NullPointerException.
     */
    public void setStores(ArrayList stores) {
	this.stores.clear();
	this.stores.addAll(stores);
    }

    public void setType(UserRole2 type) {
	this.type = new UserRole2(type);
    }
    
}
