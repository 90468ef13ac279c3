/*
 * Holds one transaction summary (type, cash flag, source status code, count and sum) built from
 * JSON by fromJson.
 */
package app.model;

import app.model2.StatusCode;

import org.json.JSONObject;

public class Transaction extends NamedEntity {

    protected String type;

    protected boolean cash;

    protected StatusCode source;

    protected int count;

    protected double sum;

    public Transaction() {
	// Defaults treat a transaction as cash with source code 0; fromJson uses the same defaults, so
	// a missing key reads exactly as the no-argument constructor would leave it.
	this("", true, new StatusCode(0), 0, 0.0);
    }

    public Transaction(String type, boolean cash, StatusCode source, int count, double sum) {
	super(); this.type = type; this.cash = cash; this.source = source; this.count = count; this.sum = sum;
    }

    public static Transaction fromJson(JSONObject jo) {
	if (jo == null) {
	    return null;
	}

	Transaction o = new Transaction();
	o.setType(jo.optString("type", ""));
	o.setCash(jo.optBoolean("cash", true));
	// The int source is wrapped in a new StatusCode, so the JSON holds only its numeric code.
	o.setSource(new StatusCode(jo.optInt("source", 0)));
	o.setCount(jo.optInt("count", 0));
	o.setSum(jo.optDouble("sum", 0.0));
	return o;
    }

    public StatusCode getSource() {
        return source;
    }

    public double getSum() {
        return sum;
    }

    public String getType() {
        return type;
    }

    public boolean isCash() {
        return cash;
    }

    public void setCash(boolean cash) {
        this.cash = cash;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSource(StatusCode source) {
        this.source = source;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public void setType(String type) {
        this.type = type;
    }

}
