package app.api;

import F6.Unit;

import T6.Intrinsics;

import U7.G_2;

import java.util.concurrent.TimeUnit;

import app.bonus.BasicAuth;
import app.bonus.BonusSystemConfig;

import t7.u_2;
import t7.v_2;
import t7.x_2;

// Фабрика для создания http клиента

public final class UdsClientFactory {
    public static final UdsClientFactory instance = new UdsClientFactory();
    /**
     * One shared JSON instance serves both as the response converter and as the one passed to each
     * client.
     */
    private static final q7.a_2 json = q7.l_2.b(null, options -> configureJson((q7.c_2) options), 1, null);

    public static final int retryCount = 8;

    /**
     * The base URL must end with '/' for the relative paths in UdsApi to resolve under it.
     */
    public final UdsService createUdsService(BonusSystemConfig config) {
        boolean debugLogging = config.isDebugLogging();
        BasicAuth auth = config.getAuth();

        x_2 client = buildHttpClient(debugLogging, new AuthInterceptor(auth));
        G_2 retrofit =
                new G_2.b_2()
                        .b("https://api.uds.app/partner/v2/")
                        .f(client)
                        .a(m6.c_2.a(json, v_2.g.a("application/json")))
                        .d();
        UdsApi api = (UdsApi) retrofit.b(UdsApi.class);
        return new WeatherApiClient(api, json);
    }

    public final UdsService createAinurService(BonusSystemConfig config) {
        boolean debugLogging = config.isDebugLogging();
        BasicAuth auth = config.getAuth();

        x_2 client = buildHttpClient(debugLogging, new AuthInterceptor(auth));
        String clientId = config.getClientId();
        String loyaltyIntegrationId = config.getLoyaltyIntegrationId();
        // A null client id or integration id becomes empty, which leaves an empty path segment
        // such as "loyalty//".
        String baseUrl = "https://api.ainur.app/" +
                (clientId != null ? clientId : "") +
                "/integration/loyalty/" +
                (loyaltyIntegrationId != null ? loyaltyIntegrationId : "") +
                "/";
        G_2 retrofit =
                new G_2.b_2()
                        .b(baseUrl)
                        .f(client)
                        .a(m6.c_2.a(json, v_2.g.a("application/json")))
                        .d();
        UdsApi api = (UdsApi) retrofit.b(UdsApi.class);
        return new ApiClient(api, json);
    }

    private UdsClientFactory() {
    }

    /**
     * Interceptors run in the order added: common headers, then auth, then the logger when z is
     * set. The logger therefore sees both sets of headers.
     */
    private x_2 buildHttpClient(boolean z, u_2 u_2Var) {
        x_2.a_2 builder = new x_2.a_2()
                .a(HeadersInterceptor.instance)
                .a(u_2Var);

        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.d(20, timeUnit)
                .G(20, timeUnit);

        if (z) {
            F7.a_2 loggingInterceptor = new F7.a_2(new HttpLogger());
            // Body-level logging includes request headers; HttpLogger masks the Authorization
            // line.
            loggingInterceptor.c(F7.a_2.a_3.BODY);
            builder.a(loggingInterceptor);
        }

        return builder.c();
    }


    private static final Unit configureJson(q7.c_2 c_2Var) {
        Intrinsics.checkNotNullParameter(c_2Var, "$this$Json");
        c_2Var.d(true);
        c_2Var.c(true);
        return Unit.INSTANCE;
    }
}
