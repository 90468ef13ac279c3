/*
 * Sends OkHttp's log lines to logcat under the tag "UdsHttp". It masks any Authorization header
 * line and splits long lines into pieces of at most 3500 characters.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

public final class HttpLogger implements okhttp3.logging.HttpLoggingInterceptor.Logger {
    HttpLogger() {
    }

    @Override
    public void log(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Учётные данные авторизации в logcat не пишем
        if (message.regionMatches(true, 0, "Authorization:", 0, 14)) {
            message = "Authorization: ***";
        }
        int position = 0;
        int maxChunk = 3500;
        // An 8000-character message goes out as pieces of 3500, 3500 and 1000 characters.
        while (position < message.length()) {
            int end = Math.min(position + maxChunk, message.length());
            String chunk = message.substring(position, end); // Логгер сам разбивает сообщение для logcat при слишком длинных

            Intrinsics.checkNotNullExpressionValue(chunk, "substring(...)");
            Log.i("UdsHttp", chunk);
            position = end;
        }
    }
}
