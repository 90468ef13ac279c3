package app.api;

import java.util.UUID;

import t7.A_2;
import t7.C_2;
import t7.u_2;

final class HeadersInterceptor implements u_2 {
    /**
     * Holds no state, so one shared instance serves every client.
     */
    public static final HeadersInterceptor instance = new HeadersInterceptor();

    private HeadersInterceptor() {
    }

    @Override
    public C_2 a(u_2.a_2 chain) {
        A_2.a_2 builder = chain.o().h()
                .f("Accept", "application/json")
                .f("Accept-Language", "ru-ru");

        // A fresh random id is generated for each request that passes through.
        String requestId = UUID.randomUUID().toString();
        builder.f("X-Origin-Request-Id", requestId);
        builder.f("X-Timestamp", RequestUtils.currentTimestamp());

        return chain.d(builder.a());
    }
}
