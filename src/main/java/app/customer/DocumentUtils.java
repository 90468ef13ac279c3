/*
 * Normalizes phone numbers for lookups and turns a Receipt into a CalculationRequest. toSnapshot
 * takes its customer reference from resolveCustomerRef. That method tries the payment ref, then
 * the RRN, then a client UDS id found by findClientName. Missing amounts become 0.0, and a blank
 * number or uuid becomes null.
 */
package app.customer;

import app.bonus.CalculationRequest;
import app.bonus.DiscountValue;
import app.model.Client;
import app.model.Counterparty;
import app.model.Receipt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class DocumentUtils {
    /**
     * Keeps only the digits and prefixes "+". For example, "8 (900) 123-45-67" gives 89001234567,
     * which has 11 digits and a leading 8, so it returns "+79001234567". "+7 900 1" gives
     * "+79001", and "900-12" gives "+90012".
     */
    public static final String normalizePhone(String phone) {
        Intrinsics.checkNotNullParameter(phone, "phone");
        java.lang.StringBuilder digits = new java.lang.StringBuilder();
        int i = 0;
        int length = phone.length();
        while (i < length) {
            char it = phone.charAt(i);
            i++;
            if (java.lang.Character.isDigit(it)) {
                digits.append(it);
            }
        }
        String digitsOnly = digits.toString();
        java.lang.CharSequence charSequence = digitsOnly;
        if (charSequence.length() == 0) {
            // Input with no digits at all is returned unchanged, not turned into "+".
            return phone;
        }
        // A leading "+" after trimming whitespace skips the 8-to-+7 rewrite.
        if (StringsKt.startsWith((java.lang.CharSequence) StringsKt.trim((java.lang.CharSequence) phone).toString(), "+", false)) {
            return "+" + digitsOnly;
        }
        // 11-digit numbers with a leading 8 are rewritten to the +7 prefix
        if (digitsOnly.length() == 11 && StringsKt.startsWith(charSequence, "8", false)) {
            java.lang.String substring = digitsOnly.substring(1);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            return "+7" + substring;
        }
        return "+" + digitsOnly;
    }

    /**
     * Precedence is payment ref as a CodeDiscount, then RRN as a FixedDiscount, then client UDS id
     * as a PercentDiscount.
     */
    private static final DiscountValue resolveCustomerRef(Receipt doc) {
        String name = doc.getPaymentRef();
        if (name != null && name.length() != 0) {
            return new DiscountValue.CodeDiscount(name);
        }
        String rrn = doc.getPosCacheZposRrn();
        if (rrn != null && rrn.length() != 0) {
            return new DiscountValue.FixedDiscount(rrn);
        }
        String udsId = findClientName(doc);
        if (udsId != null && udsId.length() != 0) {
            return new DiscountValue.PercentDiscount(udsId);
        }
        String posCacheZposRrn = doc.getPosCacheZposRrn();
        // This is reached only when the RRN is null or empty, so it yields a FixedDiscount with an
        // empty string.
        return new DiscountValue.FixedDiscount(posCacheZposRrn == null ? "" : posCacheZposRrn);
    }

    /**
     * Checks the receipt target before the source entity. Each counts only when it is a Client
     * with a non-empty UDS id, and null is returned when neither qualifies.
     */
    private static final String findClientName(Receipt $this$findClientName) {
        Counterparty paymentTarget = $this$findClientName.getTarget();
        Client client = paymentTarget instanceof Client ? (Client) paymentTarget : null;
        if (client != null) {
            String udsId = client.getUdsId();
            if (udsId != null && udsId.length() > 0) {
                return udsId;
            }
        }
        Counterparty sourceEntity = $this$findClientName.getSourceEntity();
        Client client2 = sourceEntity instanceof Client ? (Client) sourceEntity : null;
        if (client2 != null) {
            String udsId = client2.getUdsId();
            if (udsId != null && udsId.length() > 0) {
                return udsId;
            }
        }
        return null;
    }

    public static final CalculationRequest toSnapshot(Receipt doc) {
        Intrinsics.checkNotNullParameter(doc, "doc");
        DiscountValue customerRef = resolveCustomerRef(doc);
        String sellerId = doc.getSellerId();
        String cardCodeNational = doc.getUserName();
        Double posCacheZposCati2 = doc.getPosCacheAmount();
        // Each null Double amount is sent as 0.0 rather than null.
        double posCacheZposCati3 = posCacheZposCati2 != null ? posCacheZposCati2.doubleValue() : 0.0d;
        Double paidAmount = doc.getPaidAmount();
        double amount2 = paidAmount != null ? paidAmount.doubleValue() : 0.0d;
        Double posCachePspRrn2 = doc.getPosCachePspRrn();
        double receiptRetry = posCachePspRrn2 != null ? posCachePspRrn2.doubleValue() : 0.0d;
        String number = doc.getNumber();
        java.lang.String str = number;
        // A null or empty receipt number is sent as null.
        String receiptNumber = (str != null ? str.length() : 0) <= 0 ? null : number;
        String uuid = doc.getUuid();
        java.lang.String str2 = uuid;
        String internalNumber = (str2 != null ? str2.length() : 0) <= 0 ? null : uuid;
        return new CalculationRequest(customerRef, sellerId, cardCodeNational, posCacheZposCati3, amount2, receiptRetry, receiptNumber, internalNumber);
    }
}
