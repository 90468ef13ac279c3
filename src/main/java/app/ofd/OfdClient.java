/*
 * Talks to a fiscal data service over HTTP: it logs in, sends sale receipts and cash-in or
 * cash-out documents, and opens or closes shifts. Each request builds a JSON body with an "ekassa"
 * block holding the token and fiscal number from SharedPreferences, logs it with secrets masked,
 * and posts it through ApiClient. An anonymous callback then turns the reply into onSuccess or
 * onError. Receipts go through buildDocumentJson first, which checks the receipt, rounds its
 * totals in place and serializes its items. The last successful document reply is kept in a static
 * field for later reads.
 */
package app.ofd;

import app.model.Tax2;
import app.model.Receipt;
import app.model.Document;
import app.model.Product;
import app.model.SaleItem;

import app.model2.OperationType2;

import app.log.AppLogger;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.ApiClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.ReceiptPrinter;
import printer2.LibCache;
import printer2.Money;

public abstract class OfdClient {

	/**
	 * Holds a copy of the most recent successful document reply, set only by sendDocument; it
	 * starts as an empty object, so a read before any send gets {} rather than null.
	 */
	static private JSONObject lastDocResponse = new JSONObject();
	static public JSONObject getLastDocResponse() {
		return lastDocResponse;
	}
	/**
	 * Stores a copy made by a string round trip, so later changes to the caller's response object
	 * do not reach the stored one; if parsing fails, an empty object is stored instead.
	 */
	static private void setLastDocResponse(JSONObject lastDocResponse) {
		try {
			OfdClient.lastDocResponse = new JSONObject(lastDocResponse.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			OfdClient.lastDocResponse = new JSONObject();
		}
	}

	public interface OfdCallback {
		void onSuccess(JSONObject jsonObject);
		void onError(String errorCode, String errorText);
	}

	/**
	 * Every request in this class is posted with this same tag.
	 */
	public static final String requestTag = "b";

	/* Authorization Requests ---------------------------------------------------------------------*/

	public static void loginUser(String login, String password, final OfdCallback callback) {
		JSONObject body = new JSONObject();
		try {
			body.put("email", login);
			body.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is logged through maskSecrets, so the password shows as "***".
		Log.v("TTT", "body >> " + maskSecrets(body));

		ApiClient.postJson(requestTag, ApiClient.ofdBaseUrl + "/login.php" + testQuery(), body, new ApiClient.ResponseCallback() {
			@Override public void onResponse(Object o) {
				handleResponse((JSONObject) o);
			}
			@Override public void onErrorResponse(VolleyError volleyError) {
				if (callback != null) callback.onError("", volleyError.toString());
			}
			// The reply is treated as a success when "status" is true or missing, unlike the other
			// requests, where a missing status counts as failure.
			private void handleResponse(JSONObject response) {
				Log.v("OFD24", "login response >> " + String.valueOf(response));
				if (callback != null) {
					if (response != null && response.optBoolean("status", true)) {
						callback.onSuccess(response);
					} else {
						String errorCode = "";
						String errorText = "";
						if (response != null) {
							errorCode = response.optString("result_code", "");
							errorText = response.optString("result_desc", "");
							try {
								JSONObject data = response.optJSONObject("result_data");
								if (data != null && data.optJSONObject("message") != null) {
									// When "message" is an object, its "error" field is used,
									// falling back to the object's JSON text; for example
									// {"message":{"error":"bad"}} with result_desc "denied" gives
									// "denied\nbad".
									errorText += "\n" + data.getJSONObject("message").optString("error", data.getJSONObject("message").toString());
								} else if (data != null) {
									errorText += "\n" + data.optString("message", "");
								}
							} catch (JSONException e) {
								// keep the error text without details
							}
						}
						// A null response reaches onError with an empty code and empty text.
						callback.onError(errorCode, errorText);
					}
				}
			}
		});
	}

	/* Fiscal Requests ---------------------------------------------------------------------------*/

	public static void sendDocument(Receipt receipt, List products, final OfdCallback callback) {
		receipt.getDocType().getType();
		OperationType2 fiscalType = OperationType2.NONE;

		// Only a non-empty list replaces the receipt's items; null or empty keeps the items the
		// receipt already has.
		if (products != null && !products.isEmpty()) {
			receipt.setProducts(products);
		}

		JSONObject body = new JSONObject();
		JSONObject ekassa = new JSONObject();
		JSONObject doc = new JSONObject();

		try {
			ekassa.put("token", getToken());
			ekassa.put("fn", getFnNumber());
			body.put("ekassa", ekassa);

			// buildDocumentJson returns null for a missing store, no items, no parties or a JSON
			// failure; all of these end here with the same message and no request is sent.
			doc = buildDocumentJson(receipt);

			if (doc == null) {
				if (callback != null) {
					callback.onError("", "Error converting document to request.");
				}
				return;
			}

			// The stored shift number must be a numeric string, because it is sent as an integer.
			doc.put("shift_number", Integer.parseInt(LibUtils.getShiftNumber()));
			if (LibApp.getPreferences() != null) {
				doc.put("casher_name", LibApp.getPreferences().getString("pref_name", ""));
			}
			doc.put("client_info", "");

			body.put("doc", doc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("OFD24", "Send doc body >> " + maskSecrets(body));

		// The wide-receipt query is appended after the test query; wideReceiptQuery picks "&" or
		// "?" so the two combine into a valid query string.
		ApiClient.postJson(requestTag, ApiClient.ofdBaseUrl + "/doc.php" + testQuery() + wideReceiptQuery(), body, new ApiClient.ResponseCallback() {
			@Override public void onResponse(Object o) {
				handleResponse((JSONObject) o);
			}
			@Override public void onErrorResponse(VolleyError volleyError) {
				if (callback != null) callback.onError("", volleyError.toString());
			}
			private void handleResponse(JSONObject response) {
				Log.v("OFD24", "send doc response >> " + String.valueOf(response));
				if (callback != null) {
					// Only a reply with status true counts as success, and only then is it saved
					// as the last document reply before the callback runs.
					if (response != null && response.optBoolean("status", false)) {
						setLastDocResponse(response);
						callback.onSuccess(response);
					} else {
						String errorCode = "";
						String errorText = "";
						if (response != null) {
							errorCode = response.optString("result_code", "");
							errorText = response.optString("result_desc", "");
							JSONObject data = response.optJSONObject("result_data");
							if (data != null) {
								// The detail message is appended on a new line after result_desc;
								// a missing message adds just the line break.
								errorText += "\n" + data.optString("message", "");
							}
						}
						callback.onError(errorCode, errorText);
					}
				}
			}
		});
	}

	/**
	 * Passing null products makes sendDocument use the items already on the receipt.
	 */
	public static void sendDocumentDefault(Receipt receipt, OfdCallback callback) {
		sendDocument(receipt, null, callback);
	}

	public static void sendMoney(Document document, final OfdCallback callback) {
		JSONObject body = new JSONObject();
		JSONObject ekassa = new JSONObject();
		JSONObject order = new JSONObject();

		try {
			ekassa.put("token", getToken());
			ekassa.put("fn", getFnNumber());
			body.put("ekassa", ekassa);

			// The order carries the document sum, its type key and its comment, under "order"
			// beside the "ekassa" block.
			order.put("sum", document.getSum());
			order.put("type", document.getDocType().getKey());
			order.put("comment", document.getComment());
			body.put("order", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("OFD24", "Send money >>" + maskSecrets(body));

		ApiClient.postJson(requestTag, ApiClient.ofdBaseUrl + "/money.php" + testQuery(), body, new ApiClient.ResponseCallback() {
			@Override public void onResponse(Object o) {
				handleResponse((JSONObject) o);
			}
			@Override public void onErrorResponse(VolleyError volleyError) {
				if (callback != null) {
					callback.onError("", volleyError.toString());
				}
			}
			private void handleResponse(JSONObject response) {
				Log.v("OFD24", "send doc response >> " + String.valueOf(response));
				if (callback != null) {
					if (response != null && response.optBoolean("status", false)) {
						callback.onSuccess(response);
					} else {
						String errorCode = "";
						String errorText = "";
						if (response != null) {
							errorCode = response.optString("result_code", "");
							errorText = response.optString("result_desc", "");
							JSONObject data = response.optJSONObject("result_data");
							if (data != null) {
								errorText += "\n" + data.optString("message", "");
							}
						}
						callback.onError(errorCode, errorText);
					}
				}
			}
		});
	}

	/* Shift Actions * ---------------------------------------------------------------------------*/

	public static void openShift(final OfdCallback callback) {
		sendShiftAction("open", callback);
	}

	public static void closeShift(final OfdCallback callback) {
		sendShiftAction("close", callback);
	}

	/**
	 * The action string is sent as shift.action; openShift and closeShift pass "open" and "close".
	 */
	public static void sendShiftAction(String action, final OfdCallback callback) {
		JSONObject body = new JSONObject();
		JSONObject ekassa = new JSONObject();
		JSONObject shift = new JSONObject();

		try {
			ekassa.put("token", getToken());
			ekassa.put("fn", getFnNumber());
			body.put("ekassa", ekassa);
			shift.put("action", action);
			body.put("shift", shift);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("OFD24", "body >> " + maskSecrets(body));

		ApiClient.postJson(requestTag, ApiClient.ofdBaseUrl + "/shift.php" + testQuery(), body, new ApiClient.ResponseCallback() {
			@Override public void onResponse(Object o) {
				handleResponse((JSONObject) o);
			}
			@Override public void onErrorResponse(VolleyError volleyError) {
				if (callback != null) callback.onError("", volleyError.toString());
			}
			private void handleResponse(JSONObject response) {
				Log.v("OFD24", "response >> " + String.valueOf(response));
				if (callback != null) {
					if (response != null && response.optBoolean("status", false)) {
						callback.onSuccess(response);
					} else {
						String errorCode = "";
						String errorText = "";
						if (response != null) {
							errorCode = response.optString("result_code", "");
							errorText = response.optString("result_desc", "");
							try {
								JSONObject data = response.optJSONObject("result_data");
								if (data != null && data.optJSONObject("message") != null) {
									// Same error shaping as login: an object "message" contributes
									// its "error" field, a string message is appended as is.
									errorText += "\n" + data.getJSONObject("message").optString("error", data.getJSONObject("message").toString());
								} else if (data != null) {
									errorText += "\n" + data.optString("message", "");
								}
							} catch (JSONException e) {
								// keep the error text without details
							}
						}
						callback.onError(errorCode, errorText);
					}
				}
			}
		});
	}

	/* Prefs * -----------------------------------------------------------------------------------*/

	public static String getLogin() {
		// Returns "" when preferences are unavailable, so callers cannot tell that case apart from
		// a login that was never saved.
		SharedPreferences sharedPreferences = LibApp.getPreferences();
		if (sharedPreferences != null) {
			return sharedPreferences.getString("pref_kg_ofd24_login", "");
		}
		return "";
	}

	/**
	 * A null or empty login removes the key instead of storing "". The result is false only when
	 * preferences are unavailable.
	 */
	public static boolean setLogin(String login) {
		SharedPreferences sharedPreferences = LibApp.getPreferences();
		if (sharedPreferences != null) {
			if (TextUtils.isEmpty(login)) {
				sharedPreferences.edit().remove("pref_kg_ofd24_login").apply();
			} else {
				sharedPreferences.edit().putString("pref_kg_ofd24_login", login).apply();
			}
			return true;
		}
		return false;
	}

	public static String getPassword() {
		SharedPreferences sharedPreferences = LibApp.getPreferences();
		if (sharedPreferences != null) {
			return sharedPreferences.getString("pref_kg_ofd24_password", "");
		}
		return "";
	}

	/**
	 * Same rule as setLogin: empty clears the stored value, and false means preferences were
	 * missing.
	 */
	public static boolean setPassword(String password) {
		SharedPreferences sharedPreferences = LibApp.getPreferences();
		if (sharedPreferences != null) {
			if (TextUtils.isEmpty(password)) {
				sharedPreferences.edit().remove("pref_kg_ofd24_password").apply();
			} else {
				sharedPreferences.edit().putString("pref_kg_ofd24_password", password).apply();
			}
			return true;
		}
		return false;
	}

	public static String getFnNumber() {
		SharedPreferences sharedPreferences = LibApp.getPreferences();
		if (sharedPreferences != null) {
			return sharedPreferences.getString("pref_kg_ofd24_fn", "");
		}
		return "";
	}

	/**
	 * Unlike setLogin, this setter gives no result, so a missing preferences object goes unnoticed
	 * by the caller.
	 */
	public static void setFnNumber(String fnNumber) {
		SharedPreferences sharedPreferences = LibApp.getPreferences();
		if (sharedPreferences != null) {
			if (TextUtils.isEmpty(fnNumber)) {
				sharedPreferences.edit().remove("pref_kg_ofd24_fn").apply();
			} else {
				sharedPreferences.edit().putString("pref_kg_ofd24_fn", fnNumber).apply();
			}
		}
	}

	public static String getToken() {
		SharedPreferences sharedPreferences = LibApp.getPreferences();
		if (sharedPreferences != null) {
			return sharedPreferences.getString("pref_kg_ofd24_token", "");
		}
		return "";
	}

	/**
	 * The token saved here is what every request puts into ekassa.token.
	 */
	public static void setToken(String token) {
		SharedPreferences sharedPreferences = LibApp.getPreferences();
		if (sharedPreferences != null) {
			if (TextUtils.isEmpty(token)) {
				sharedPreferences.edit().remove("pref_kg_ofd24_token").apply();
			} else {
				sharedPreferences.edit().putString("pref_kg_ofd24_token", token).apply();
			}
		}
	}

	/* Utils -------------------------------------------------------------------------------------*/

	private static String testQuery() {
		// Test mode starts the query string, so any later parameter must be joined with "&".
		return isTestMode() ? "?test=1" : "";
	}

	private static String wideReceiptQuery() {
		// 80 mm paper gets the wide receipt layout
		if (ReceiptPrinter.getPrinterWidth() == 80) {
			// For example, test mode with 80 mm paper gives "?test=1&wide_receipt=1", and 80 mm
			// paper alone gives "?wide_receipt=1".
			return (isTestMode() ? "&" : "?") + "wide_receipt=1";
		} else {
			return "";
		}
	}

	private static boolean isTestMode() {
		return LibUtils.isKktTestAccount();
	}

	// Copy of a request body for logging, with the password and token hidden
	private static String maskSecrets(JSONObject body) {
		try {
			// Works on a parsed copy, so the real request body keeps its password and token. Only
			// a top-level "password" and "ekassa.token" are hidden.
			JSONObject copy = new JSONObject(body.toString());
			if (copy.has("password")) copy.put("password", "***");
			JSONObject ekassa = copy.optJSONObject("ekassa");
			if (ekassa != null && ekassa.has("token")) ekassa.put("token", "***");
			return copy.toString();
		} catch (JSONException e) {
			// If copying fails, nothing is logged rather than the unmasked body.
			return "";
		}
	}

	/**
	 * Builds the "doc" object for the document request. It also rounds the receipt's own subtotal,
	 * discount, quantity, discount percent and sum in place, so the receipt changes even when null
	 * is returned after that step.
	 */
	public static JSONObject buildDocumentJson(Receipt document) {
		JSONObject doc = new JSONObject();
		String storeId = "";

		// The store is the source party for sales, purchase returns and change, and the target for
		// purchases, sale returns and movements; other types leave storeId empty, which ends the
		// build below.
		switch (document.getDocType().getType()) {
			case SALE:
			case RETURN_PURCHASE:
				storeId = document.getSourceEntity().getId();
				break;
			case PURCHASE:
			case RETURN_SALE:
				storeId = document.getTarget().getId();
				break;
			case MOVEMENT:
				storeId = document.getTarget().getId();
				break;
			case CHANGE:
				storeId = document.getSourceEntity().getId();
				break;
			default:
				AppLogger.logInfoMessage("default: " + document.getDocType().getType());
		}

		// A receipt with no store or no items cannot be sent, so the caller gets null.
		if (TextUtils.isEmpty(storeId) || document.getProductsCopy().isEmpty()) {
			return null;
		}

		try {
			JSONArray productsJson = new JSONArray();
			for (SaleItem product : document.getProductsCopy()) {
				if (product == null) continue;
				final Product entryProduct = product.getProduct();

				JSONObject details = new JSONObject();
				details.put("_id", entryProduct.getId());
				// Each amount goes through Money.format with 3 decimals for quantity and 2 for
				// money, then back to a double, so the JSON carries a rounded number rather than
				// text.
				details.put("qty", Double.parseDouble(Money.format(product.getQuantity(), 3)));
				details.put("price", Double.parseDouble(Money.format(product.getPrice(), 2)));
				details.put("sub", Double.parseDouble(Money.format(product.getSubtotal(), 2)));
				details.put("discount_sum", Double.parseDouble(Money.format(product.getDiscountSum(), 2)));
				details.put("discount_percent", Double.parseDouble(Money.format(product.getDiscountPercent(), 2)));
				details.put("sum", Double.parseDouble(Money.format(product.getTotal(), 2)));
				// The product's VAT setting is sent as JSON null when absent, so the "vat" key is
				// always present.
				details.put("vat", entryProduct.getVat() != null ? entryProduct.getVat() : JSONObject.NULL);

				// Tax fields are added only when VAT or tax is enabled on the receipt; otherwise
				// items carry no vat_sum, tax_total or taxes keys.
				if (document.isVatEnabled() || document.isTaxEnabled()) {
					details.put("vat_sum", product.getVat() != null ? Double.parseDouble(Money.format(product.getVat(), 2)) : JSONObject.NULL);

					details.put("tax_free", product.getProduct().isTaxFree());
					details.put("tax_total", product.getCommission());
					JSONArray tax2Json = new JSONArray();
					for (Tax2 tax2 : (List<Tax2>) product.getTaxes()) {
						tax2Json.put(tax2.toJson());
					}
					details.put("taxes", tax2Json);
				}

				JSONObject productPrices = new JSONObject();
				productPrices.put("cost", entryProduct.getCost());
				productPrices.put("purchase", entryProduct.getPurchasePrice());
				productPrices.put("price", entryProduct.getPrice());
				details.put("prices", productPrices);

				JSONObject productJson = new JSONObject();
				productJson.put("name", entryProduct.getName());
				productJson.put("sku", entryProduct.getSku());

				productJson.put("barcode", entryProduct.getBarcode());

				// An empty code falls back to the cached product with the same id; when the cache
				// has no such product, "code" is left out.
				if (!TextUtils.isEmpty(entryProduct.getCode())) {
					productJson.put("code", entryProduct.getCode());
				} else {
					Product product1 = LibCache.getProduct(entryProduct.getId());
					if(product1 != null)
						productJson.put("code", product1.getCode());
				}
				productJson.put("unit", entryProduct.getUnit());

				JSONObject propertiesObj = new JSONObject();		//group
				JSONArray keyValues = new JSONArray();		//property

				// Each property becomes a {key, value} pair with its value passed through
				// Money.sanitize, gathered under the group's "property" array.
				for (String key : entryProduct.getProperties().keySet()) {
					JSONObject keyValue = new JSONObject();
					keyValue.put("key", key);
					keyValue.put("value", Money.sanitize(entryProduct.getProperties().get(key)));
					keyValues.put(keyValue);
				}
				propertiesObj.put("property", keyValues);
				propertiesObj.put("_id", entryProduct.getGroupId());
				propertiesObj.put("name", entryProduct.getGroupName());
				// The group is re-parsed from text, so the product JSON holds its own copy of the
				// object.
				JSONObject groupObj = new JSONObject(propertiesObj.toString());

				productJson.put("group",groupObj);	//Группа

				JSONArray productCategories = new JSONArray();
				// Going through a HashSet drops duplicate categories, and the array then follows
				// the set's order rather than the product's list order.
				Set<String> categories = new HashSet<>(entryProduct.getCategories());
				for (String category : categories) {
					productCategories.put(category);
				}
				productJson.put("categories", productCategories);

				productJson.put("type", entryProduct.getType());
				productJson.put("container", entryProduct.getSetItemsJson());

				details.put("product", productJson);

				productsJson.put(details);
			}

			// Totals are rounded before they are written, so the request and the receipt agree on
			// 2-decimal money and 3-decimal quantity.
			document.setSubtotal(Money.round(document.getSubtotal(), 2));
			document.setDiscountSum(Money.round(document.getDiscountSum(), 2));
            // Document qty is rounded to 3 decimals, like item qty above.
            document.setQty(Money.round(document.getQty(), 3));
			// The percent is recomputed from the rounded values, for example a discount of 30 on a
			// subtotal of 200 gives 15.0; a zero subtotal leaves the old percent so there is no
			// division by zero.
			if (document.getSubtotal() != 0d) document.setDiscountPercent(Money.round(document.getDiscountSum() * 100d / document.getSubtotal(), 2));
			// The sum is always rebuilt as subtotal minus discount, so 200 and 30 give 170
			// whatever sum the receipt held before.
			document.setSum(Money.round(document.getSubtotal() - document.getDiscountSum(), 2));

			// Each party is written as {_id, name, type}, with the type taken from the party
			// type's key.
			if (document.getSourceEntity() != null) {
				JSONObject fromJson = new JSONObject();
				fromJson.put("_id", document.getSourceEntity().getId());
				fromJson.put("name", document.getSourceEntity().getName());
				fromJson.put("type", document.getSourceEntity().getPartyType().getKey());
				doc.put("from", fromJson);
			}
			if (document.getTarget() != null) {
				JSONObject toJson = new JSONObject();
				toJson.put("_id", document.getTarget().getId());
				toJson.put("name", document.getTarget().getName());
				toJson.put("type", document.getTarget().getPartyType().getKey());
				doc.put("to", toJson);
			}

			// A document needs at least one party; with neither, null is returned even though the
			// items were already serialized.
			if (document.getSourceEntity() == null && document.getTarget() == null) {
				return null;
			}

			doc.put("_register", document.getRegisterNumber());
			doc.put("_shift", document.getShift());
			doc.put("type", document.getDocType().getKey());
			// The return basis is sent as originFdNumber only when it is not empty.
			if (!TextUtils.isEmpty(document.getReturnBasisDetails())) {
				doc.put("originFdNumber", document.getReturnBasisDetails());
			}
			doc.put("store", storeId);
			doc.put("products", productsJson);
			doc.put("status", document.isStatus());	//статус покупки

			doc.put("sub", document.getSubtotal());
			doc.put("discount_sum", document.getDiscountSum());
			// The header percent comes from getTotalDiscountPercent, not from the percent just set
			// on the receipt above.
			doc.put("discount_percent", document.getTotalDiscountPercent());
			doc.put("sum", document.getSum());
			doc.put("qty", document.getQty());
			doc.put("date", document.getDate());
			doc.put("comment", document.getComment());
			doc.put("currency", LibUtils.getCurrency());
			doc.put("cash", document.getCash());
			doc.put("change", document.getChange());
			doc.put("uds_id", document.getUdsId());

			// Number and uuid are left out when empty instead of being sent as empty strings.
			if (!TextUtils.isEmpty(document.getNumber()))
				doc.put("number", document.getNumber());
			if (!TextUtils.isEmpty(document.getUuid()))
				doc.put("uuid", document.getUuid());
			doc.put("sub_type", document.getSubType());
			doc.put("price", document.getPrice());

			if (document.isVatEnabled() || document.isTaxEnabled()) {
				doc.put("vat_sum", document.getVatSum() != null ? Double.parseDouble(Money.format(document.getVatSum(), 2)) : JSONObject.NULL);
				// A receipt without a tax type is sent as "include".
				doc.put("tax_type", document.getTaxesType() != null ? document.getTaxesType().getKey() : "include");
				doc.put("tax_total", document.getTaxTotal());
				JSONArray tax2Json = new JSONArray();
				for (Tax2 tax2 : (List<Tax2>) document.getTaxes()) {
					tax2Json.put(tax2.toJson());
				}
				doc.put("taxes", tax2Json);
			}

			doc.put("orders",Document.buildRequestArray(document,true));

			return doc;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
