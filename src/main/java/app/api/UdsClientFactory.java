/*
 * Builds UdsService implementations for two loyalty backends that share the UdsApi endpoint set,
 * one JSON configuration and the same OkHttp setup. Each build reads debug logging and credentials
 * from the BonusSystemConfig and wraps them in an OkHttp client. The client's interceptors add
 * headers, authorization and, optionally, body logging. Retrofit then generates UdsApi, which is
 * handed to a backend-specific client. Base addresses can be overridden through app preferences.
 */
package app.api;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;

import com.jakewharton.retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;

import java.util.concurrent.TimeUnit;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

import app.bonus.BasicAuth;
import app.bonus.BonusSystemConfig;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

// Фабрика для создания http клиента

public final class UdsClientFactory {
    public static final UdsClientFactory instance = new UdsClientFactory();
    /**
     * Shared by both services and their clients. Unknown keys in responses are ignored, and
     * lenient parsing accepts non-strict JSON such as unquoted strings.
     */
    private static final Json json = JsonKt.Json(Json.Default, options -> configureJson(options));

    public static final int retryCount = 8;

    public final UdsService createUdsService(BonusSystemConfig config) {
        boolean debugLogging = config.isDebugLogging();
        BasicAuth auth = config.getAuth();

        OkHttpClient client = buildHttpClient(debugLogging, new AuthInterceptor(auth));
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(baseAddress("pref_uds_api_url", "https://api.uds.app/partner/v2/"))
                        .client(client)
                        .addConverterFactory(KotlinSerializationConverterFactory.create(json, MediaType.get("application/json")))
                        .build();
        UdsApi api = (UdsApi) retrofit.create(UdsApi.class);
        return new UdsApiClient(api, json);
    }

    public final UdsService createAinurService(BonusSystemConfig config) {
        boolean debugLogging = config.isDebugLogging();
        BasicAuth auth = config.getAuth();

        OkHttpClient client = buildHttpClient(debugLogging, new AuthInterceptor(auth));
        String clientId = config.getClientId();
        String loyaltyIntegrationId = config.getLoyaltyIntegrationId();
        // Missing ids become empty path segments; clientId "c1" and integration id "7" give
        // ".../c1/integration/loyalty/7/" on the default address. The trailing slash is needed, as
        // Retrofit rejects a base URL that does not end in one.
        String baseUrl = baseAddress("pref_ainur_api_url", "https://api.ainur.app/") +
                (clientId != null ? clientId : "") +
                "/integration/loyalty/" +
                (loyaltyIntegrationId != null ? loyaltyIntegrationId : "") +
                "/";
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(KotlinSerializationConverterFactory.create(json, MediaType.get("application/json")))
                        .build();
        UdsApi api = (UdsApi) retrofit.create(UdsApi.class);
        return new AinurApiClient(api, json);
    }

    private UdsClientFactory() {
    }

    /**
     * The service address kept under key in the app's preferences (so a test can point it at this
     * machine), else the given address.
     */
    private static String baseAddress(String key, String defaultAddress) {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(key, defaultAddress) : defaultAddress;
    }

    private OkHttpClient buildHttpClient(boolean z, Interceptor u_2Var) {
        // Interceptors run in the order added: headers first, then credentials. The logging
        // interceptor, added last, therefore sees and logs the finished request, and HttpLogger
        // masks its Authorization line.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(HeadersInterceptor.instance)
                .addInterceptor(u_2Var);

        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Connect and read each time out after 20 seconds; write and call timeouts keep OkHttp's
        // defaults.
        builder.connectTimeout(20, timeUnit)
                .readTimeout(20, timeUnit);

        if (z) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
            // BODY level logs the headers and full bodies of both requests and responses.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        return builder.build();
    }


    private static final Unit configureJson(JsonBuilder c_2Var) {
        Intrinsics.checkNotNullParameter(c_2Var, "$this$Json");
        c_2Var.setIgnoreUnknownKeys(true);
        c_2Var.setLenient(true);
        return Unit.INSTANCE;
    }
}
