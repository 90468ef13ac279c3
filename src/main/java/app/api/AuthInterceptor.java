/*
 * Stamps every outgoing request with a Basic Authorization header built from the credentials given
 * at construction, replacing any Authorization header the request already carries.
 */
package app.api;

import app.bonus.BasicAuth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class AuthInterceptor implements Interceptor {
    private final BasicAuth auth;

    public AuthInterceptor(BasicAuth basicAuth) {
        this.auth = basicAuth;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        return chain.proceed(chain.request().newBuilder().header("Authorization", RequestUtils.basicAuthValue(auth)).build());
    }
}
