package app.api;

import J6.Continuation;

import V7.a_2;
import V7.f_2;
import V7.o_2;
import V7.s_2;
import V7.t_2;

import uds.dto.CompanySettingsDto;
import uds.dto.CustomerResponseDto;
import uds.dto.UdsPurchaseRequestDto;
import uds.dto.UdsRefundRequestDto;
import uds.dto.UdsTransactionResponseDto;

/**
 * Paths are relative to the base URL the factory sets. Each call returns through its Continuation.
 */
public interface UdsApi {
    /**
     * Both lookups use the same endpoint and differ only in the code or phone query parameter;
     * total is also sent as a query parameter.
     */
    @f_2("customers/find")
    Object findCustomerByCode(@t_2("code") String code, @t_2("total") double total, Continuation<? super CustomerResponseDto> continuation);

    @f_2("customers/find")
    Object findCustomerByPhone(@t_2("phone") String phone, @t_2("total") double total, Continuation<? super CustomerResponseDto> continuation);

    @f_2("settings")
    Object getSettings(@t_2("uid") String str, Continuation<? super CompanySettingsDto> continuation);

    @o_2("operations")
    Object createOperation(@a_2 UdsPurchaseRequestDto udsPurchaseRequestDto, Continuation<? super UdsTransactionResponseDto> continuation);

    /**
     * id is substituted into the path.
     */
    @o_2("operations/{id}/refund")
    Object refundOperation(@s_2("id") String str, @a_2 UdsRefundRequestDto udsRefundRequestDto, Continuation<? super UdsTransactionResponseDto> continuation);

    @f_2("operations/{id}")
    Object getOperation(@s_2("id") String str, Continuation<? super UdsTransactionResponseDto> continuation);
}
