/*
 * Sets Accept and Accept-Language headers on every request, then adds a random request id and a
 * timestamp from RequestUtils, both made anew on each call. It keeps no state, so one shared
 * instance serves every client UdsClientFactory builds.
 */
package app.api;

import java.util.UUID;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class HeadersInterceptor implements Interceptor {
    public static final HeadersInterceptor instance = new HeadersInterceptor();

    private HeadersInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Accept-Language", "ru-ru");

        String requestId = UUID.randomUUID().toString();
        builder.header("X-Origin-Request-Id", requestId);
        builder.header("X-Timestamp", RequestUtils.currentTimestamp());

        return chain.proceed(builder.build());
    }
}
