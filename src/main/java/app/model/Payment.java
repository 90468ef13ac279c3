/*
 * Holds one payment: an optional account, a sum, four optional strings and an int type code,
 * converted to and from a flat JSON object by fromJson and toJson. The two round-trip: a null
 * account is written as an empty id and read back as null, and null strings drop out of the JSON
 * and come back as null.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment implements Serializable {

    private Account account;
    private double sum;

    private String zposRrn;
    private String zposCati;
    private String pspRrn;
    private String meta;
    private int typePayment;

    public Payment() {
        this(0.0);
    }

    public Payment(double sum) {
        // Type code 3 is the default used here and by fromJson when "type_payment" is missing or
        // JSON null.
        this(null, sum, null, null, null, null, 3);
    }

    public Payment(Account account, double sum, String zposRrn, String zposCati, String pspRrn, String meta,
	    int typePayment) {
	super();
	this.account = account;
	this.sum = sum;
	this.zposRrn = zposRrn;
	this.zposCati = zposCati;
	this.pspRrn = pspRrn;
	this.meta = meta;
	this.typePayment = typePayment;
    }

    public static Payment fromJson(JSONObject jo) {
	if (jo == null) {
	    return null;
	}

	Payment p = new Payment();
	String acc = jo.optString("account", "");
	if (acc.isEmpty()) {
	    p.setAccount(null);
	} else {
	    // Only the id is known from the record, so the Account is built with an empty second
	    // argument.
	    p.setAccount(new Account(acc, ""));
	}
	p.setSum(jo.optDouble("sum", 0.0));
	// The isNull check keeps absent or JSON-null keys as Java null, so the matching has* check
	// reports false for them.
	p.setZposRrn(jo.isNull("zpos_rrn") ? null : jo.optString("zpos_rrn", ""));
	p.setZposCati(jo.isNull("zpos_cati") ? null : jo.optString("zpos_cati", ""));
	p.setPspRrn(jo.isNull("psp_rrn") ? null : jo.optString("psp_rrn", ""));

	p.setMeta(jo.isNull("meta") ? null : jo.optString("meta", ""));
	p.setTypePayment(jo.isNull("type_payment") ? 3 : jo.optInt("type_payment", 3));
	return p;
    }

    public Account getAccount() {
        return account;
    }

    public String getAccountName() {
	return account != null ? account.getId() : "";
    }

    public JSONObject toJson() {
	JSONObject o = new JSONObject();
	try {
	    o.put("account", account != null ? account.getId() : "");
	    o.put("sum", sum);
	    // JSONObject.put with a null value removes the key instead of storing JSON null, so unset
	    // strings are left out of the output.
	    o.put("zpos_rrn", zposRrn);
	    o.put("zpos_cati", zposCati);
	    o.put("psp_rrn", pspRrn);
	    o.put("meta", meta);
	    o.put("type_payment", getTypePayment());
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return o;
    }

    public String getMeta() {
        return meta;
    }

    public String getPspRrn() {
        return pspRrn;
    }

    public double getSum() {
        return sum;
    }

    public int getTypePayment() { return typePayment; }

    public String getZposCati() {
        return zposCati;
    }

    public String getZposRrn() {
        return zposRrn;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give false.
     */
    public boolean hasPspRrn() {
	return !TextUtils.isEmpty(pspRrn);
    }

    public boolean hasZposCati() {
	return !TextUtils.isEmpty(zposCati);
    }

    public boolean hasZposRrn() {
	return !TextUtils.isEmpty(zposRrn);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setPspRrn(String pspRrn) {
        this.pspRrn = pspRrn;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public void setTypePayment(int typePayment) {
        this.typePayment = typePayment;
    }

    public void setZposCati(String zposCati) {
        this.zposCati = zposCati;
    }

    public void setZposRrn(String zposRrn) {
        this.zposRrn = zposRrn;
    }
}
