/*
 * The interface UdsClientFactory returns for both backends; each concrete client it builds takes a
 * UdsApi and the shared Json.
 */
package app.api;

import kotlin.coroutines.Continuation;

import uds.dto.CompanySettingsDto;
import uds.dto.CustomerResponseDto;
import uds.dto.UdsPurchaseRequestDto;
import uds.dto.UdsRefundRequestDto;
import uds.dto.UdsTransactionResponseDto;

/**
 * Annotation-free view of UdsApi. Results come back through the Continuation, typed as in UdsApi.
 */
public interface UdsService {
    /**
     * Each call returns either its result or the coroutine suspension marker, following the Kotlin
     * suspend convention, so it is meant to be called from Kotlin coroutines.
     */
    Object findCustomerByPhone(String phone, double total, Continuation<? super CustomerResponseDto> continuation);

    Object findCustomerByCode(String code, double total, Continuation<? super CustomerResponseDto> continuation);

    Object createOperation(UdsPurchaseRequestDto udsPurchaseRequestDto, Continuation<? super UdsTransactionResponseDto> continuation);

    Object refundOperation(String id, UdsRefundRequestDto udsRefundRequestDto, Continuation<? super UdsTransactionResponseDto> continuation);

    Object getOperation(String id, Continuation<? super UdsTransactionResponseDto> continuation);

    Object getSettings(String uid, Continuation<? super CompanySettingsDto> continuation);
}
