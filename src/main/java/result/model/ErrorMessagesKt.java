/*
 * Turns UdsErrorCode values into text in two ways: a short code name and a multi-line description.
 * Both functions reject a null argument. They match BadRequest and Unknown by type and every other
 * case by equality with its singleton INSTANCE. A value that matches none of these throws
 * NoWhenBranchMatchedException.
 */
package result.model;

import uds.UdsErrorCode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class ErrorMessagesKt {
    public static final String codeName(UdsErrorCode error) {
        String code;
        Intrinsics.checkNotNullParameter(error, "<this>");
        // BadRequest is matched by type, and its error list plays no part in the code name.
        if (error instanceof UdsErrorCode.BadRequest) {
            code = "badRequest";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.InvalidChecksum.INSTANCE)) {
            code = "invalidChecksum";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.WithdrawNotPermitted.INSTANCE)) {
            code = "withdrawNotPermitted";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.InsufficientFunds.INSTANCE)) {
            code = "insufficientFunds";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.PriceListOnly.INSTANCE)) {
            code = "priceListOnly";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.DiscountLimitExceeded.INSTANCE)) {
            code = "discountLimitExceed";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.PurchaseByPhoneDisabled.INSTANCE)) {
            code = "purchaseByPhoneDisabled";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.Unauthorized.INSTANCE)) {
            code = "unauthorized";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.NotFound.INSTANCE)) {
            code = "notFound";
        } else if (Intrinsics.areEqual(error, UdsErrorCode.CashierNotFound.INSTANCE)) {
            code = "cashierNotFound";
        } else if (error instanceof UdsErrorCode.Unknown) {
            code = ((UdsErrorCode.Unknown) error).getCode();
            if (code == null) {
                code = "";
            }
        } else {
            // Reached only by a UdsErrorCode that none of the branches above covers.
            throw new NoWhenBranchMatchedException();
        }
        return code;
    }
    
    /**
     * Builds the text in a single StringBuilder. BadRequest gives a numbered block for each error
     * item, Unknown gives its code and message, and each singleton gives just its name.
     */
    public static final String describe(UdsErrorCode error) {
        Intrinsics.checkNotNullParameter(error, "<this>");
        StringBuilder builder = new StringBuilder();
        if (error instanceof UdsErrorCode.BadRequest) {
            // Worked layout for one item with code E1, message m and a null field:
            // "badRequest\n\nErrors is >>\nerrorCode[0] >> E1\nmessage[0] >> m\nfield[0] >> \n\n".
            builder.append("badRequest\n");
            if (((UdsErrorCode.BadRequest) error).getErrors().isEmpty()) {
                // An empty list adds only this line after the header.
                builder.append("\nErrors[] is empty");
            } else {
                builder.append("\nErrors is >>\n");
                // Items are numbered from 0, and the same index labels the code, message and field
                // lines of an item.
                int index = 0;
                for (Object item : ((UdsErrorCode.BadRequest) error).getErrors()) {
                    int next = index + 1;
                    // The index can only be negative after an int overflow; throwIndexOverflow
                    // then throws instead of printing wrapped numbers.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    // Each element is cast to ErrorItem, so an element of another type fails with
                    // ClassCastException.
                    UdsErrorCode.ErrorItem error2 = (UdsErrorCode.ErrorItem) item;
                    StringBuilder line = builder;
                    line.append("errorCode[");
                    line.append(index);
                    line.append("] >> ");
                    String value = error2.getCode();
                    // Null parts are printed as empty text after the "] >> " label; the code,
                    // message and field lines all do this.
                    if (value == null) {
                        value = "";
                    }
                    line.append(value);
                    line.append("\n");
                    line = builder;
                    line.append("message[");
                    line.append(index);
                    line.append("] >> ");
                    String value2 = error2.getMessage();
                    if (value2 == null) {
                        value2 = "";
                    }
                    line.append(value2);
                    line.append("\n");
                    line = builder;
                    line.append("field[");
                    line.append(index);
                    line.append("] >> ");
                    String value3 = error2.getField();
                    if (value3 == null) {
                        value3 = "";
                    }
                    line.append(value3);
                    line.append("\n\n");
                    index = next;
                }
                Unit unit = Unit.INSTANCE;
            }
        } else if (error instanceof UdsErrorCode.Unknown) {
            // Unknown prints its code line, then its message with no trailing newline. Null parts
            // become empty, so a fully null Unknown gives "\n".
            StringBuilder codeLine = builder;
            String value4 = ((UdsErrorCode.Unknown) error).getCode();
            if (value4 == null) {
                value4 = "";
            }
            codeLine.append(value4);
            codeLine.append("\n");
            StringBuilder messageLine = builder;
            String value5 = ((UdsErrorCode.Unknown) error).getMessage();
            if (value5 == null) {
                value5 = "";
            }
            messageLine.append(value5);
        } else if (Intrinsics.areEqual(error, UdsErrorCode.InvalidChecksum.INSTANCE)) {
            // Each singleton case is described by its name alone, with no newline.
            builder.append("invalidChecksum");
        } else if (Intrinsics.areEqual(error, UdsErrorCode.WithdrawNotPermitted.INSTANCE)) {
            builder.append("withdrawNotPermitted");
        } else if (Intrinsics.areEqual(error, UdsErrorCode.InsufficientFunds.INSTANCE)) {
            builder.append("insufficientFunds");
        } else if (Intrinsics.areEqual(error, UdsErrorCode.PriceListOnly.INSTANCE)) {
            builder.append("priceListOnly");
        } else if (Intrinsics.areEqual(error, UdsErrorCode.DiscountLimitExceeded.INSTANCE)) {
            builder.append("discountLimitExceed");
        } else if (Intrinsics.areEqual(error, UdsErrorCode.PurchaseByPhoneDisabled.INSTANCE)) {
            builder.append("purchaseByPhoneDisabled");
        } else if (Intrinsics.areEqual(error, UdsErrorCode.Unauthorized.INSTANCE)) {
            builder.append("unauthorized");
        } else if (Intrinsics.areEqual(error, UdsErrorCode.NotFound.INSTANCE)) {
            builder.append("notFound");
        } else if (Intrinsics.areEqual(error, UdsErrorCode.CashierNotFound.INSTANCE)) {
            builder.append("cashierNotFound");
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return builder.toString();
    }
}
