/*
 * Turns an error reported by the service (its type string, message and per-field entries) into one
 * UdsErrorCode value; UdsException uses it to fill its error when the caller gives none. Known
 * types map to shared singleton codes. The exception is "badRequest", which carries the field
 * entries converted one by one.
 */
package app.api;

import uds.UdsErrorCode;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uds.dto.UdsErrorBodyDto;

public final class ErrorMapper {
    public static final ErrorMapper instance = new ErrorMapper();

    private ErrorMapper() {
    }

    /**
     * Copies the code, message and field of one response entry into an ErrorItem, in that order.
     */
    private final UdsErrorCode.ErrorItem toErrorItem(UdsErrorBodyDto.UdsErrorBodyEntry udsErrorBodyEntry) {
        return new UdsErrorCode.ErrorItem(udsErrorBodyEntry.getErrorCode(), udsErrorBodyEntry.getMessage(), udsErrorBodyEntry.getField());
    }

    /**
     * Maps the service's error type string to an UdsErrorCode. Matching is exact and
     * case-sensitive. A null or unrecognised type becomes Other, carrying both the type and the
     * message. Only "badRequest" reads errors.
     */
    public final UdsErrorCode toOperationError(String str, String str2, List errors) {
        // Throws for a null list even when the type never reads it, so callers pass an empty list
        // instead.
        Intrinsics.checkNotNullParameter(errors, "errors");
        // A String switch throws on null, so a null type skips it and falls through to Unknown
        // with the type and message.
        if (str != null) {
            switch (str) {
                case "badRequest":
                    // Presized to the number of entries; their order is kept in the result.
                    List arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(errors, 10));
                    Iterator it = errors.iterator();
                    while (it.hasNext()) {
                        arrayList.add(toErrorItem((UdsErrorBodyDto.UdsErrorBodyEntry) it.next()));
                    }
                    return new UdsErrorCode.BadRequest(arrayList);
                case "cashierNotFound":
                    return UdsErrorCode.CashierNotFound.INSTANCE;
                // The spelling must match exactly: "discountLimitExceeded" would not match here
                // and would end as Unknown.
                case "discountLimitExceed":
                    return UdsErrorCode.DiscountLimitExceeded.INSTANCE;
                case "insufficientFunds":
                    return UdsErrorCode.InsufficientFunds.INSTANCE;
                case "invalidChecksum":
                    return UdsErrorCode.InvalidChecksum.INSTANCE;
                case "notFound":
                    return UdsErrorCode.NotFound.INSTANCE;
                case "priceListOnly":
                    return UdsErrorCode.PriceListOnly.INSTANCE;
                case "purchaseByPhoneDisabled":
                    return UdsErrorCode.PurchaseByPhoneDisabled.INSTANCE;
                case "unauthorized":
                    return UdsErrorCode.Unauthorized.INSTANCE;
                case "withdrawNotPermitted":
                    return UdsErrorCode.WithdrawNotPermitted.INSTANCE;
            }
        }
        return new UdsErrorCode.Unknown(str, str2);
    }
}
