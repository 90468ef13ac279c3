package welvario;

import app.model.Document;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Tax2;

import app.model2.OperationType2;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.ApiClient.ResponseCallback;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.Money;

public abstract class WelvarioApi
{
	/**
	 * onError's first argument is either the server's code as text or a fixed operation label, and
	 * its second is the server's message or an error description.
	 */
	public interface Callback
	{
		void onError(String type, String err);

		void onSuccess(JSONObject response);
	}

	public static final String TAG = WelvarioApi.class.getSimpleName();


	/**
	 * Returns the value saved by setTerminalKey, or an empty string when none is stored or
	 * preferences are unavailable.
	 */
	public static String getTerminalKey()
	{
		SharedPreferences sp = LibApp.getPreferences();
		return sp != null ? sp.getString("pref_welvario_terminal_key", "") : "";
	}
	
	/**
	 * Queries kas_info at the given IP, not the stored one, and hands the whole reply to
	 * onSuccess; with a null callback the reply is only logged.
	 */
	public static void getInfo(String ip, final Callback callback)
	{
		ApiClient.getWelvaRio(TAG, "http://" + ip + "/api/kas_info", new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "info response >> "+response);
				if (callback != null) {
					// optInt with default -1 makes a reply that lacks code count as a failure; the
					// error branch then reads code with default 0, so such a reply is reported as
					// code "0".
					if (response != null && response.optInt("code", -1) == 0) {
						callback.onSuccess(response);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("Get Info", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Transport-level failures arrive here instead of onResponse and are reported with
				// the operation label and the VolleyError's text.
				if (callback != null)
					callback.onError("Info", error.toString());
			}
		});
	}

	private static JSONObject cache = new JSONObject();

	/**
	 * Builds the sale or refund body from a receipt and, as a side effect, rounds the receipt's
	 * subtotal, discount, quantity and sum in place; returns null if any JSON put fails, which
	 * sendDocument turns into an error.
	 */
	public static JSONObject buildReceipt(Receipt receipt)
	{
		JSONObject result = new JSONObject();
		try {
			JSONArray items = new JSONArray();
			HashMap<Double, Double> vatAmounts = new HashMap<>();

			// Null lines and zero-quantity lines are skipped, which also keeps the unit-price
			// division below from dividing by zero.
			for (SaleItem item : receipt.getProductsCopy()) {
				if (item == null || item.getQuantity() == 0d) {
					continue;
				}
				Product product = item.getProduct();

				JSONObject jItem = new JSONObject();
				jItem.put("itemName", product.getName()); // Ad
				jItem.put("itemCodeType", 0); // Məhsul kodunun tipi
				jItem.put("itemCode", product.getCode()); // Məhsul kodu
				jItem.put("itemQuantityType", 0); // Say verilişinin növü
				jItem.put("itemQuantity", Double.parseDouble(Money.format(item.getQuantity(), 3))); // Say
				// Unit price is derived, not read: payable 10.00 over quantity 3 gives 3.333...,
				// which then goes through Money.format with 2 digits, so itemPrice times
				// itemQuantity need not equal itemSum.
				jItem.put("itemPrice", Double.parseDouble(Money.format(item.getPayable() / item.getQuantity(), 2))); // Bir məhsulun qiyməti (cəmi yox)
				jItem.put("itemSum", Double.parseDouble(Money.format(item.getPayable(), 2))); // Cəm
				// Only the first tax's rate is sent; -1 marks an untaxed line, which gets no
				// itemVatPercent but is still totalled under key -1.
				double vatPercent = item.getTaxes().isEmpty() ? -1 : item.getTaxes().get(0).getRate();
				if (vatPercent >= 0)
					jItem.put("itemVatPercent", vatPercent); // Əlavə vergi dərəcəsi

				// Payable amounts are summed per distinct rate, e.g. two lines at rate 18 paying
				// 5.00 and 7.00 give one entry 18 -> 12.00; rates must match exactly as doubles to
				// share an entry.
				if (vatAmounts.containsKey(vatPercent)) {
					vatAmounts.put(vatPercent, vatAmounts.get(vatPercent) + item.getPayable());
				} else {
					vatAmounts.put(vatPercent, item.getPayable());
				}

				items.put(jItem);
			}

			// Rounding is written back into the receipt before the totals below read it, so
			// callers see the rounded values after the call.
			receipt.setSubtotal(Money.round(receipt.getSubtotal(), 2));
			receipt.setDiscountSum(Money.round(receipt.getDiscountSum(), 2));
			receipt.setQty(Money.round(receipt.getQty(), 3));
			// Sum is recomputed from the rounded parts instead of being read, e.g. subtotal 20.00
			// with discount 1.50 gives 18.50.
			receipt.setSum(Money.round(receipt.getSubtotal() - receipt.getDiscountSum(), 2));

			result.put("cashier", LibUtils.getName());
			result.put("currency", "AZN"); // Pul vahidi ISO 4217 standartı
			result.put("items", items); // Məhsullar
			result.put("sum", receipt.getSum()); // Məbləğ
			// Cash comes from getCash when there are no split payments, otherwise from the cash
			// share of the split payments.
			double cashSum = receipt.getSplitPayments() == null || receipt.getSplitPayments().isEmpty() ? receipt.getCash() : receipt.getCashSplitSum();
			// Traced cap: with sum 18.50, cashless 5.00 and cash 20.00, cashSum becomes 13.50,
			// while incomingSum below still uses the uncapped cash.
			double cashlessSum = receipt.getNonCashSplitSum();
			// The cash part is capped so that cash and cashless together do not exceed the sum
			result.put("cashSum", cashSum + cashlessSum > receipt.getSum() ? receipt.getSum() - cashlessSum : cashSum); // Nağd ödəniş məbləği
			result.put("cashlessSum", cashlessSum); // Nağdsız ödəniş məbləği
			// Prepayment, credit and bonus are always sent as zero.
			result.put("prepaymentSum", 0d);
			result.put("creditSum", 0d); // Nisye ile ödenen mebleg
			result.put("bonusSum", 0d);
			// Traced: cash 20.00 with change 1.50 gives incomingSum 21.50.
			result.put("incomingSum", cashSum + receipt.getChange()); // Daxil olan məbləg
			result.put("changeSum", receipt.getChange()); // Qaytarılacaq məbləğ
			JSONArray vatAmountsJson = new JSONArray();
			// One object goes out per distinct rate; the -1 group is sent with vatSum only, and
			// HashMap gives the entries no fixed order.
			for (double vp : vatAmounts.keySet()) {
				JSONObject o = new JSONObject();
				o.put("vatSum", vatAmounts.get(vp));
				if (vp >= 0) {
					o.put("vatPercent", vp);
				}
				vatAmountsJson.put(o);
			}
			result.put("vatAmounts", vatAmountsJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Stored base address for every request except getInfo, getXReport and login, which take an IP
	 * argument.
	 */
	public static String getServerIp()
	{
		SharedPreferences sp = LibApp.getPreferences();
		return sp != null ? sp.getString("pref_welvario_ip", "") : "";
	}

	/** Closes the current shift and then opens a new one. */
	public static void reopenShift(final Callback callback)
	{
		// Uses the same endpoint as closeShift; on code 0 it chains openShift with the same
		// callback, so onSuccess receives the open-shift reply and not the close reply.
		ApiClient.getWelvaRio(TAG, "http://" + getServerIp() + "/api/kas_closeshift", new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "close shift response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						openShift(callback);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("ReopenShift", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("ReopenShift", error.toString());
			}
		});
	}

	/**
	 * Fetches kas_xreport from the given IP and passes the whole reply to onSuccess without
	 * reading its fields.
	 */
	public static void getXReport(String ip, final Callback callback)
	{
		ApiClient.getWelvaRio(TAG, "http://" + ip + "/api/kas_xreport", new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "info response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						callback.onSuccess(response);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("Get XReport", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("XReport", error.toString());
			}
		});
	}

	/**
	 * Calls kas_login at the given IP; a successful reply is handed over as it is, with nothing
	 * saved here, and transport errors also print their stack trace.
	 */
	public static void login(String ip, final Callback callback)
	{
		ApiClient.getWelvaRio(TAG, "http://" + ip + "/api/kas_login", new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "login response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						callback.onSuccess(response);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("Login", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				error.printStackTrace();
				if (callback != null)
					callback.onError("Login", error.toString());
			}
		});
	}

	/**
	 * Posts the cashier name, AZN currency and the document sum to kas_depo; a JSONException is
	 * only printed, and the request is still sent with the fields already added.
	 */
	public static void sendDeposit(Document document, final Callback callback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("cashier", document.getUserName());
			data.put("currency", "AZN");
			data.put("sum", document.getSum());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.v("WELVARIO", "Send money >>"+data);
		ApiClient.postWelvaRio(TAG, "http://" + getServerIp() + "/api/kas_depo", data, new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "send order response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						// On success the server's document_number is saved; a data object without
						// it yields -1, which clears the stored number.
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							setLastDocNumber(data.optInt("document_number", -1));
						}
						callback.onSuccess(response);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("Depo", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("Depo", error.toString());
			}
		});
	}

	/**
	 * Same body and reply handling as sendDeposit, sent to kas_withdraw.
	 */
	public static void sendWithdraw(Document document, final Callback callback)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("cashier", document.getUserName());
			data.put("currency", "AZN");
			data.put("sum", document.getSum());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.v("WELVARIO", "Send money >>"+data);
		ApiClient.postWelvaRio(TAG, "http://" + getServerIp() + "/api/kas_withdraw", data, new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "send order response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							setLastDocNumber(data.optInt("document_number", -1));
						}
						callback.onSuccess(response);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("Withdraw", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("Withdraw", error.toString());
			}
		});
	}

	/**
	 * Opens a shift on the stored server; it is also the second step of reopenShift and the
	 * closed-shift branch of tryOpenShift.
	 */
	public static void openShift(final Callback callback)
	{
		ApiClient.getWelvaRio(TAG, "http://" + getServerIp() + "/api/kas_openshift", new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "open shift response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						callback.onSuccess(response);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("OpenShift", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("OpenShift", error.toString());
			}
		});
	}

	/**
	 * Closes the shift on the stored server; tryCloseShift calls it only when a shift is open.
	 */
	public static void closeShift(final Callback callback) {
		ApiClient.getWelvaRio(TAG, "http://" + getServerIp() + "/api/kas_closeshift", new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						callback.onSuccess(response);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("CloseShift", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("CloseShift", error.toString());
			}
		});
	}

	/**
	 * Posts a receipt to kas_moneyback when its type is RETURN_SALE and to kas_sale otherwise;
	 * buildReceipt rounds the receipt's totals in place before anything is sent.
	 */
	public static void sendDocument(final Receipt receipt, List<Tax2> taxes, String parentDocument, final Callback callback)
	{
		boolean sale = receipt.getDocType().getType() != OperationType2.RETURN_SALE;
		String urlSuffix = sale ? "kas_sale" : "kas_moneyback";

		// Null or empty taxes leave the receipt's own taxes in place; a non-empty list replaces
		// them on the receipt before the body is built.
		if (taxes != null && !taxes.isEmpty()) {
			receipt.setTaxes(taxes);
		}

		JSONObject data = buildReceipt(receipt);
		// When building fails no request is made, and onError gets an empty type.
		if (data == null) {
			if (callback != null) {
				callback.onError("", "Error converting document to request.");
			}
			return;
		}

		// parentDocument is attached only to refunds and only when it is non-empty; a failed put
		// leaves the body without it.
		if (!sale && !TextUtils.isEmpty(parentDocument)) {
			try {
				data.put("parentDocument", parentDocument);
			} catch (JSONException e) {
				// ignore
			}
		}

		ApiClient.postWelvaRio(TAG, "http://" + getServerIp() + "/api/" + urlSuffix, data, new ResponseCallback()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "send doc response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						// Stores the returned document_number the same way as sendDeposit.
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							setLastDocNumber(data.optInt("document_number", -1));
						}
						callback.onSuccess(response);
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("SendDocument", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("SendDocument", error.toString());
			}
		});
	}

	/**
	 * Null or empty values remove the key instead of being stored; apply() updates the preferences
	 * in memory at once and writes them to disk in the background.
	 */
	public static void setCompanyName(String val)
	{
		SharedPreferences sp = LibApp.getPreferences();
		if (sp == null) {
			return;
		}
		if (TextUtils.isEmpty(val)) {
			sp.edit().remove("pref_welvario_company_name").apply();
		} else {
			sp.edit().putString("pref_welvario_company_name", val).apply();
		}
	}

	/**
	 * Unlike setCompanyName, only null removes the key and an empty string is stored; returns
	 * false only when preferences are unavailable.
	 */
	public static boolean setServerIp(String ip)
	{
		SharedPreferences sp = LibApp.getPreferences();
		if (sp != null) {
			if (ip == null) {
				sp.edit().remove("pref_welvario_ip").apply();
			} else {
				sp.edit().putString("pref_welvario_ip", ip).apply();
			}
			return true;
		}
		return false;
	}

	/**
	 * Negative numbers, including the -1 used when a reply lacks document_number, clear the stored
	 * value; zero and above are saved.
	 */
	public static void setLastDocNumber(int num)
	{
		SharedPreferences sp = LibApp.getPreferences();
		if (sp == null) {
			return;
		}
		if (num < 0) {
			sp.edit().remove("pref_last_doc_number").apply();
		} else {
			sp.edit().putInt("pref_last_doc_number", num).apply();
		}
	}

	public static void setObjAddress(String val)
	{
		SharedPreferences sp = LibApp.getPreferences();
		if (sp == null) {
			return;
		}
		if (TextUtils.isEmpty(val)) {
			sp.edit().remove("pref_obj_address").apply();
		} else {
			sp.edit().putString("pref_obj_address", val).apply();
		}
	}

	public static void setObjName(String val)
	{
		SharedPreferences sp = LibApp.getPreferences();
		if (sp == null) {
			return;
		}
		if (TextUtils.isEmpty(val)) {
			sp.edit().remove("pref_welvario_obj_name").apply();
		} else {
			sp.edit().putString("pref_welvario_obj_name", val).apply();
		}
	}

	/**
	 * Same rule as setServerIp: null removes the key, anything else is stored, and false means no
	 * preferences.
	 */
	public static boolean setTerminalKey(String key)
	{
		SharedPreferences sp = LibApp.getPreferences();
		if (sp != null) {
			if (key == null) {
				sp.edit().remove("pref_welvario_terminal_key").apply();
			} else {
				sp.edit().putString("pref_welvario_terminal_key", key).apply();
			}
			return true;
		}
		return false;
	}

	/**
	 * Null or empty tokens clear the stored one.
	 */
	public static void setToken(String token)
	{
		SharedPreferences sp = LibApp.getPreferences();
		if (sp == null) {
			return;
		}
		if (TextUtils.isEmpty(token)) {
			sp.edit().remove("pref_welvario_token").apply();
		} else {
			sp.edit().putString("pref_welvario_token", token).apply();
		}
	}

	/**
	 * Reads the shift state from kas_shift; an open shift leads to closeShift with the same
	 * callback, while a closed one, or a data object without shift_open, ends in onSuccess with
	 * the kas_shift reply.
	 */
	public static void tryCloseShift(final Callback callback)
	{
		ApiClient.getWelvaRio(TAG, "http://" + getServerIp() + "/api/kas_shift", new ResponseCallback()
		{
			@Override public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "kas_shift response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							if (data.optBoolean("shift_open", false))
								closeShift(callback);
							else
								callback.onSuccess(response);
						} else {
							// A successful reply without a data object is reported as an error
							// instead of being treated as a closed shift.
							callback.onError("TryCloseShift", "Can't read \"data\" property.");
						}
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("TryCloseShift", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("TryCloseShift", error.toString());
			}
		});
	}

	/**
	 * Uses the same state check as tryCloseShift; an open shift goes through reopenShift, closing
	 * and then opening, and a closed one goes straight to openShift, so on success the caller gets
	 * the open-shift reply.
	 */
	public static void tryOpenShift(final Callback callback)
	{
		ApiClient.getWelvaRio(TAG, "http://" + getServerIp() + "/api/kas_shift", new ResponseCallback()
		{
			@Override public void onResponse(JSONObject response)
			{
				Log.v("WELVARIO", "kas_shift response >> "+response);
				if (callback != null) {
					if (response != null && response.optInt("code", -1) == 0) {
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							if (data.optBoolean("shift_open", false)) {
								reopenShift(callback);
							} else {
								openShift(callback);
							}
						} else {
							callback.onError("TryOpenShift", "Can't read \"data\" property.");
						}
					} else if (response != null) {
						callback.onError("" + response.optInt("code"), response.optString("message", ""));
					} else {
						callback.onError("TryOpenShift", "Can't read response.");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (callback != null)
					callback.onError("TryOpenShift", error.toString());
			}
		});
	}
}
