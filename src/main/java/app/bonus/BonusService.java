/*
 * Defines the bonus-system contract: customer, settings, loyalty and bonus-calculation lookups
 * return LiveData, while applyAmount and attachDocument work on a Receipt directly, with
 * attachDocument defaulting to Defaults.validatePhone.
 */
package app.bonus;

import app.model.Receipt;

import androidx.lifecycle.LiveData;

import kotlin.jvm.internal.Intrinsics;


public interface BonusService {
    LiveData calculateBonus(BonusQuery request, double originalAmount);

    default Receipt attachDocument(String traceId, Receipt document) { return Defaults.validatePhone(this, traceId, document); }

    Receipt applyAmount(double spentAmount, Receipt document);

    LiveData getSettings();

    LiveData observeCustomer(String phone);

    LiveData observeCustomerByCard(String cardNumber, LookupRequest request);

    LiveData observeLoyalty(CalculationRequest request);

    public static abstract class Defaults {
        /**
         * Throws on a null phone or document; otherwise hands back the same receipt untouched.
         */
        public static Receipt validatePhone(BonusService bonusService, String phone, Receipt document) {
            Intrinsics.checkNotNullParameter(phone, "phone");
            Intrinsics.checkNotNullParameter(document, "doc");
            return document;
        }
    }
}
