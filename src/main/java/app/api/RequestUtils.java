/*
 * Builds per-request header values: the Basic credential string for AuthInterceptor and the
 * timestamp for HeadersInterceptor.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.bonus.BasicAuth;

public abstract class RequestUtils {
    public static final String basicAuthValue(BasicAuth auth) {
        return buildBasicAuth(auth);
    }

    public static final String currentTimestamp() {
        return formatTimestamp();
    }

    private static final String buildBasicAuth(BasicAuth auth) {
        String username = auth.getUsername();
        String password = auth.getPassword();
        // A null username or password becomes empty, so user "a" with no password encodes "a:" and
        // gives "Basic YTo=".
        byte[] raw = ((username == null ? "" : username) + ':' + (password != null ? password : ""))
                .getBytes(kotlin.text.Charsets.UTF_8);
        StringBuilder sb = new StringBuilder("Basic ");
        // Flag 2 is Base64.NO_WRAP, which keeps the header value on one line with no trailing
        // newline.
        sb.append(Base64.encodeToString(raw, 2));
        return sb.toString();
    }

    private static final String formatTimestamp() {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across request threads. Z writes the device zone's offset, such as +0300.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
        String value = format.format(new Date());
        Intrinsics.checkNotNullExpressionValue(value, "format(...)");
        return value;
    }

}
