package app.api;

import kotlin.coroutines.Continuation;

import uds.dto.UdsPurchaseRequestDto;
import uds.dto.UdsRefundRequestDto;

/**
 * Annotation-free view of UdsApi. Results come back through a raw Continuation, so their type is
 * not checked here.
 */
public interface UdsService {
    Object findCustomerByPhone(String phone, double total, Continuation continuation);

    Object findCustomerByCode(String code, double total, Continuation continuation);

    Object createOperation(UdsPurchaseRequestDto udsPurchaseRequestDto, Continuation continuation);

    Object refundOperation(String id, UdsRefundRequestDto udsRefundRequestDto, Continuation continuation);

    Object getOperation(String id, Continuation continuation);

    Object getSettings(String uid, Continuation continuation);
}
