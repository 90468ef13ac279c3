/*
 * Retrofit description of the loyalty HTTP endpoints, resolved against whichever base URL
 * UdsClientFactory supplies, so one interface serves both services it builds. Each method is a
 * Kotlin suspend function: it takes a Continuation and returns either the decoded body or the
 * coroutine suspension marker.
 */
package app.api;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import uds.dto.CompanySettingsDto;
import uds.dto.CustomerResponseDto;
import uds.dto.UdsPurchaseRequestDto;
import uds.dto.UdsRefundRequestDto;
import uds.dto.UdsTransactionResponseDto;

public interface UdsApi {
    /**
     * Both customer lookups hit the same path and differ only in identifying the customer by code
     * or by phone; total is sent alongside as a query value.
     */
    @GET("customers/find")
    Object findCustomerByCode(@Query("code") String code, @Query("total") double total, Continuation<? super CustomerResponseDto> continuation);

    @GET("customers/find")
    Object findCustomerByPhone(@Query("phone") String phone, @Query("total") double total, Continuation<? super CustomerResponseDto> continuation);

    @GET("settings")
    Object getSettings(@Query("uid") String str, Continuation<? super CompanySettingsDto> continuation);

    @POST("operations")
    Object createOperation(@Body UdsPurchaseRequestDto udsPurchaseRequestDto, Continuation<? super UdsTransactionResponseDto> continuation);

    @POST("operations/{id}/refund")
    Object refundOperation(@Path("id") String str, @Body UdsRefundRequestDto udsRefundRequestDto, Continuation<? super UdsTransactionResponseDto> continuation);

    @GET("operations/{id}")
    Object getOperation(@Path("id") String str, Continuation<? super UdsTransactionResponseDto> continuation);
}
