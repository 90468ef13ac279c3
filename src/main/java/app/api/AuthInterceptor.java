package app.api;

import app.bonus.BasicAuth;

import t7.C_2;
import t7.u_2;

final class AuthInterceptor implements u_2 {
    private final BasicAuth auth;

    public AuthInterceptor(BasicAuth basicAuth) {
        this.auth = basicAuth;
    }

    @Override
    public C_2 a(u_2.a_2 chain) {

        return chain.d(chain.o().h().f("Authorization", RequestUtils.basicAuthValue(auth)).a());
    }
}
