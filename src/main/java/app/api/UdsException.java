/*
 * Carries a failed call's HTTP code, error type, message and field errors, together with the
 * UdsErrorCode they map to.
 */
package app.api;

import uds.UdsErrorCode;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class UdsException extends RuntimeException {
    private final int code;
    private final UdsErrorCode operationError;
    private final List errors;
    private final String message;
    private final String type;


    public UdsException(int i, String type, String str, List errors, UdsErrorCode error) {
        super(str);
        Intrinsics.checkNotNullParameter(errors, "errors");
        Intrinsics.checkNotNullParameter(error, "operationError");
        this.code = i;
        this.type = type;
        this.message = str;
        this.errors = errors;
        this.operationError = error;
    }

    /**
     * Kotlin default-argument entry point: bit 8 of the mask replaces errors with an empty list,
     * and bit 16 derives the error through ErrorMapper from type and message. With mask 24 and
     * type "badRequest", the result is BadRequest with no items.
     */
    public UdsException(int i, String str, String str2, List list, UdsErrorCode error, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(i, str, str2, (i2 & 8) != 0 ? CollectionsKt.emptyList() : list, (i2 & 16) != 0 ? ErrorMapper.instance.toOperationError(str, str2, (i2 & 8) != 0 ? CollectionsKt.emptyList() : list) : error);
    }

    public final UdsErrorCode getOperationError() {
        return this.operationError;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

}
