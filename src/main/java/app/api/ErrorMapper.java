package app.api;

import app.operation.OperationError;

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

    private final OperationError.ErrorItem toErrorItem(UdsErrorBodyDto.UdsErrorBodyEntry udsErrorBodyEntry) {
        return new OperationError.ErrorItem(udsErrorBodyEntry.getErrorCode(), udsErrorBodyEntry.getMessage(), udsErrorBodyEntry.getField());
    }

    /**
     * Maps the service's error type string to an OperationError. Matching is exact and
     * case-sensitive. A null or unrecognised type becomes Other, carrying both the type and the
     * message. Only "badRequest" reads errors.
     */
    public final OperationError toOperationError(String str, String str2, List errors) {
        Intrinsics.checkNotNullParameter(errors, "errors");
        if (str != null) {
            switch (str) {
                case "badRequest":
                    // Each entry becomes an ErrorItem of code, message and field, keeping the
                    // input order.
                    List arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(errors, 10));
                    Iterator it = errors.iterator();
                    while (it.hasNext()) {
                        arrayList.add(toErrorItem((UdsErrorBodyDto.UdsErrorBodyEntry) it.next()));
                    }
                    return new OperationError.BadRequest(arrayList);
                case "cashierNotFound":
                    return OperationError.CashierNotFound.instance;
                case "discountLimitExceed":
                    return OperationError.DiscountLimitExceed.instance;
                case "insufficientFunds":
                    return OperationError.InsufficientFunds.instance;
                case "invalidChecksum":
                    return OperationError.InvalidChecksum.instance;
                case "notFound":
                    return OperationError.NotFound.instance;
                case "priceListOnly":
                    return OperationError.PriceListOnly.instance;
                case "purchaseByPhoneDisabled":
                    return OperationError.PurchaseByPhoneDisabled.instance;
                case "unauthorized":
                    return OperationError.Unauthorized.instance;
                case "withdrawNotPermitted":
                    return OperationError.WithdrawNotPermitted.instance;
            }
        }
        return new OperationError.Other(str, str2);
    }
}
