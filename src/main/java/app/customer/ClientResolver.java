/*
 * Contract for getting a client by phone or by bonus customer profile and receipt.
 */
package app.customer;

import app.bonus.CustomerProfile;
import app.model.Client;
import app.model.Receipt;

public interface ClientResolver {
    Client findByPhone(String phone);

    Client findOrCreate(CustomerProfile customer, boolean useCustomerIdentifier, String identifier, Receipt doc);
}
