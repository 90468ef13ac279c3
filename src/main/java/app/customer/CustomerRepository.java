/*
 * Resolves the cached client for a phone number or a bonus customer, creating a temporary client
 * when none is found. A new client gets an id made of a temp prefix plus a random UUID. It is
 * added to LibCache at once and returned, while ApiClient.createClient registers it with the
 * server. On a successful response with a non-empty data._id, that server id replaces the
 * temporary one. Otherwise saveClient marks the client inactive and re-caches it. Both lookups
 * record the resolved client's id through LibUtils.setAppSetClientId.
 */
package app.customer;

import app.bonus.CustomerProfile;
import app.log.AppLogger;
import app.bonus.CanonicalUid;
import app.model.Client;
import app.model.Receipt;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import printer2.LibCache;

public final class CustomerRepository implements ClientResolver {
    public static final CustomerRepository INSTANCE = new CustomerRepository();

    private CustomerRepository() {
    }

    /**
     * Returns the profile's display name, or "UDS" when that name is null or empty.
     */
    private final String resolveName(CustomerProfile $this$resolveName) {
        String str;
        String source = $this$resolveName.getDisplayName();
        java.lang.String str2 = source;
        if ((str2 != null ? str2.length() : 0) <= 0) {
            str = null;
        } else {
            str = source;
        }
        String name = str;
        if (name != null) {
            return name;
        }
        return "UDS";
    }

    @Override
    public Client findByPhone(String phone) {
        Intrinsics.checkNotNullParameter(phone, "phone");
        // An empty phone returns null without touching the cache or the server.
        if (phone.length() == 0) {
            return null;
        }
        Client existing = LibCache.findClientByPhone(phone);
        if (existing != null) {
            LibUtils.setAppSetClientId(existing.getId());
            return existing;
        }
        // The phone serves as both the client's name and its only phone.
        Client newClient = ClientFactory.createTempClient("prefix_temp_id" + java.util.UUID.randomUUID(), phone, CollectionsKt.listOf(phone));
        LibCache.addClient(newClient);
        // The request takes a fresh random UUID, separate from the one inside the temporary id.
        ApiClient.createClient("DlgBonusSystem", newClient.toJson(), java.util.UUID.randomUUID().toString(), new ApiClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                // The server id is adopted only when status is true, data is present and data._id
                // is non-empty. Every other outcome falls back to saveClient.
                if (response != null && response.optBoolean("status", false)) {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        INSTANCE.saveClient(newClient);
                        return;
                    }
                    String serverId = data.optString("_id", "");
                    Intrinsics.checkNotNull(serverId);
                    if (serverId.length() == 0) {
                        INSTANCE.saveClient(newClient);
                        return;
                    }
                    // the server id replaces the temporary one
                    newClient.setId(serverId);
                    LibUtils.setAppSetClientId(serverId);
                    // The current client list is copied and passed back to the cache after the id
                    // change. The client in that list is the same object whose id was just set.
                    LibCache.updateClients(new java.util.ArrayList<>(LibCache.getClients()));
                    return;
                }
                INSTANCE.saveClient(newClient);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.logVolleyError(error);
                INSTANCE.saveClient(newClient);
            }
        });
        // The caller gets the client immediately, and it keeps its temporary id until a successful
        // response sets the server one.
        return newClient;
    }

    @Override
    public Client findOrCreate(CustomerProfile customer, boolean useCustomerIdentifier, String customerSelectionIdentifier, Receipt doc) {
        String str;
        Intrinsics.checkNotNullParameter(customer, "customer");
        Intrinsics.checkNotNullParameter(customerSelectionIdentifier, "identifier");
        Intrinsics.checkNotNullParameter(doc, "doc");
        String customerId = customer.getCustomerId();
        java.lang.String str2 = customerId;
        // A null or empty customer id is normalized to null, which ends the lookup with a null
        // result before any cache access.
        String uid = (str2 != null ? str2.length() : 0) <= 0 ? null : customerId;
        CharSequence charSequence = uid;
        if (charSequence == null || charSequence.length() == 0) {
            return null;
        }
        Client existing = ClientFactory.findExisting(customer, useCustomerIdentifier, customerSelectionIdentifier);
        if (existing != null) {
            String oldIdentifier = existing.getUdsId();
            // The cache and server are touched only when applyCanonicalUid returns true. In that
            // case the client is re-cached and an update is sent.
            if (CanonicalUid.applyCanonicalUid(existing, uid)) {
                CharSequence charSequence2 = oldIdentifier;
                // The old UDS id entry is dropped only when it was non-empty and differs from the
                // new one. For example, old "A1" and new "B2" removes the "A1" entry before the
                // client is re-added.
                if (charSequence2 != null && charSequence2.length() != 0 && !Intrinsics.areEqual(oldIdentifier, uid)) {
                    LibCache.removeClientByUdsId(oldIdentifier);
                }
                LibCache.addClient(existing);
                // The update's response is ignored, and an error is only logged, so the local
                // change stands either way.
                ApiClient.updateClient("DlgBonusSystem", existing.getId(), existing.toJson(), new ApiClient.Callback() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.logVolleyError(error);
                    }
                });
            }
            LibUtils.setAppSetClientId(existing.getId());
            return existing;
        }
        String tempId = "prefix_temp_id" + java.util.UUID.randomUUID();
        java.util.ArrayList phoneList = new java.util.ArrayList();
        // Unlike findExisting, the identifier is added here even when it is empty.
        if (useCustomerIdentifier) {
            phoneList.add(customerSelectionIdentifier);
        }
        String customerPhone = customer.getPhone();
        if (customerPhone != null) {
            // The profile phone is added only when non-empty and not equal to the selection
            // identifier. An identifier of "+7900" and a phone of "+7900" therefore yield a single
            // entry.
            if (customerPhone.length() <= 0) {
                str = null;
            } else if (Intrinsics.areEqual(customerPhone, customerSelectionIdentifier)) {
                str = null;
            } else {
                str = customerPhone;
            }
            String customerPhone2 = str;
            if (customerPhone2 != null) {
                phoneList.add(customerPhone2);
            }
        }
        Client newClient = ClientFactory.createTempClient(tempId, resolveName(customer), phoneList);
        // The UDS id is set before caching, so the cache entry can later be removed by that id.
        newClient.setUdsId(uid);
        LibCache.addClient(newClient);
        ApiClient.createClient("DlgBonusSystem", newClient.toJson(), java.util.UUID.randomUUID().toString(), new ApiClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && response.optBoolean("status", false)) {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        INSTANCE.saveClient(newClient);
                        return;
                    }
                    String serverId = data.optString("_id", "");
                    Intrinsics.checkNotNull(serverId);
                    if (serverId.length() == 0) {
                        INSTANCE.saveClient(newClient);
                        return;
                    }
                    // the server id replaces the temporary one
                    newClient.setId(serverId);
                    LibUtils.setAppSetClientId(serverId);
                    // The entry is removed by UDS id and then added again, so the cache holds the
                    // client carrying the server id.
                    LibCache.removeClientByUdsId(uid);
                    LibCache.addClient(newClient);
                    return;
                }
                INSTANCE.saveClient(newClient);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.logVolleyError(error);
                INSTANCE.saveClient(newClient);
            }
        });
        return newClient;
    }

    /**
     * Fallback for failed server creation: the client stays in the cache but is marked inactive.
     */
    public final void saveClient(Client client) {
        Intrinsics.checkNotNullParameter(client, "client");
        client.setActive(false);
        LibCache.addClient(client);
    }
}
