/*
 * Finds an already cached client for a bonus customer and builds temporary active clients.
 * findExisting first asks LibCache by profile. It then tries phone keys in order: the selection
 * identifier first, then the profile phone. Each key passes through DocumentUtils.normalizePhone
 * before the phone lookup.
 */
package app.customer;

import app.bonus.CustomerProfile;
import app.model.Client;

import kotlin.jvm.internal.Intrinsics;

import printer2.LibCache;

public abstract class ClientFactory {
    public static final Client findExisting(CustomerProfile customer, boolean useCustomerIdentifier, String customerSelectionIdentifier) {
        String phone;
        Intrinsics.checkNotNullParameter(customer, "customer");
        Intrinsics.checkNotNullParameter(customerSelectionIdentifier, "identifier");
        Client existing = LibCache.findClientByProfile(customer);
        if (existing != null) {
            return existing;
        }
        java.util.ArrayList<String> keys = new java.util.ArrayList<>(2);
        // The identifier is a candidate only when the flag is set and it is non-empty, so an empty
        // identifier never reaches the phone lookup.
        if (useCustomerIdentifier && customerSelectionIdentifier.length() > 0) {
            keys.add(customerSelectionIdentifier);
        }
        String customerPhone = customer.getPhone();
        java.lang.String str = customerPhone;
        // A null or empty profile phone is treated as absent and adds no key.
        if ((str != null ? str.length() : 0) <= 0) {
            phone = null;
        } else {
            phone = customerPhone;
        }
        String fallbackKey = phone;
        if (fallbackKey != null) {
            keys.add(fallbackKey);
        }
        for (String key : keys) {
            Client byPhone = LibCache.findClientByPhone(DocumentUtils.normalizePhone(key));
            if (byPhone != null) {
                return byPhone;
            }
        }
        return null;
    }

    public static final Client createTempClient(String tempId, String name, java.util.List<String> phones) {
        Intrinsics.checkNotNullParameter(tempId, "tempId");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(phones, "phones");
        Client client = new Client(tempId, name);
        client.setActive(true);
        // The phones are copied into a new ArrayList, so later changes to the caller's list do not
        // reach the client.
        client.setPhones(new java.util.ArrayList(phones));
        return client;
    }
}
