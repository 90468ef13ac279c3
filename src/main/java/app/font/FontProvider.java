package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Preconditions;

/**
 * Public entry points that fetch a font family from a provider and turn it into a Typeface.
 */
public abstract class FontProvider {

    /** Result of {@link #fetchFontFamily}: a status code and the fonts of the family. */
    public static class FontFamilyResult {
        /**
         * 0 means success. FontLoader maps 1 to -2 and other nonzero values to -3.
         */
        private final int statusCode;
        private final FontInfo[] fonts;

        static FontFamilyResult create(int statusCode,
                                       FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public FontFamilyResult(int statusCode,
                                FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        /** Returns the status code of the request. */
        public int getStatusCode() {
            return statusCode;
        }

        /** Returns the fonts of the family. */
        public FontInfo[] getFonts() {
            return fonts;
        }
    }

    /** Used by the fetchFonts API in {@link #fetchFonts}. */
    public static class FontInfo extends FontsContractCompat.FontInfo {
        private final Uri uri;
        private final int weight;
        private final int ttcIndex;
        private final boolean italic;
        /**
         * 0 means this font loaded. FontLoader turns negative values into -3 and passes positive
         * values through.
         */
        private final int resultCode;

        static FontInfo create(Uri uri, int weight, int ttcIndex,
                               boolean italic,
                               int resultCode) {
            return new FontInfo(uri, weight, ttcIndex, italic, resultCode);
        }

        public FontInfo(Uri uri, int weight, int ttcIndex, boolean italic,
                        int resultCode) {
            super(uri, ttcIndex, weight, italic, resultCode);
            this.uri = (Uri) Preconditions.checkNotNull(uri);
            this.weight = weight;
            this.ttcIndex = ttcIndex;
            this.italic = italic;
            this.resultCode = resultCode;
        }

        /** Returns the result code for the font requested. */
        public int getResultCode() {
            return resultCode;
        }

        /** Returns the weight value for the requested font. */
        public int getWeight() {
            return weight;
        }

        /** Returns the URI associated with the requested font. */
        public Uri getUri() {
            return uri;
        }

        /**
         * Returns the index in a font collection (a single ttf file can include a collection of
         * fonts) of the font family to be included in the Typeface.
         */
        public int getTtcIndex() {
            return ttcIndex;
        }

        /** Returns whether italic font is requested. */
        public boolean isItalic() {
            return italic;
        }
    }

    /**
     * Creates a Typeface object from the fonts specified in the given {@link FontInfo} array.
     * @param context A valid {@link Context} object of your application.
     * @param cancellationSignal A {@link CancellationSignal} used to cancel the request.
     * @param fonts An array of {@link FontInfo} objects specifying the fonts and variations to be
     *     retrieved.
     * @return A valid Typeface object or null in case of an error.
     */

    public static Typeface fetchFonts(Context context,
                                      CancellationSignal cancellationSignal, final FontInfo[] fonts) {
        // Always built with Typeface.NORMAL, and this path never reads or fills the FontLoader
        // cache.
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, fonts, Typeface.NORMAL);
    }

    /**
     * This method fetches all fonts from the font provider as part of the same font family.
     *
     * @param context A valid {@link Context} object of your application.
     * @param cancellationSignal A {@link CancellationSignal} used to cancel the request.
     * @param request An {@link FontRequest} object specifying the request to the provider.
     * @return A {@link FontFamilyResult} structure with each FontInfo objects representing a font
     *     that was retrieved as part of the family.
     * @throws PackageManager.NameNotFoundException in case the font provider specified on the
     *     request is not found.
     */

    public static FontProvider.FontFamilyResult fetchFontFamily(Context context,
                                                                CancellationSignal cancellationSignal,
                                                                FontRequest request)
            throws PackageManager.NameNotFoundException {
        // Unlike FontLoader.loadTypeface, this passes the cancellation signal through and caches
        // nothing.
        return FontProviderHelper.getFontFamily(context, request,
                cancellationSignal);
    }

    /**
     * Callback used to report the result of {@link FontProvider#requestFont}.
     */

    public abstract static class FontResultCallback {
        /**
         * callbacks method used to return the object requested.
         *
         * @param typeface An instance of the requested typeface object.
         */
        public abstract void onTypefaceRetrieved(Typeface typeface);

        /**
         * callbacks method used to indicate that the request failed.
         *
         * @param reason the error code of the failed request.
         */
        public abstract void onTypefaceRequestFailed(
                                                     int reason);
    }

    /**
     * Loads the requested font, creates a Typeface instance and reports it to the given callback
     * through the handler.
     *
     * @param context A valid {@link Context} object of your application.
     * @param request An {@link FontRequest} object specifying the request to the provider.
     * @param blockingFetch If true the caller waits until the fetch operation finishes.
     *     Otherwise the font is fetched in background and the result is sent to the callback.
     * @param timeout The timeout in milliseconds for a blocking fetch; -1 loads the font on the
     *     calling thread.
     * @param handler Handler wrapped together with the callback to receive the results.
     * @param cb The callback that receives the result.
     */

    public static Typeface requestFont(Context context, FontRequest request,
                                       int style, boolean blockingFetch, int timeout,
                                       Handler handler, FontProvider.FontResultCallback cb) {
        // Every result from either path is delivered through this wrapper of cb and handler.
        HandlerFontCallback callback = new HandlerFontCallback(cb, handler);
        if (blockingFetch) {
            // A blocking fetch returns the typeface and also delivers it to the callback. Timeout
            // -1 loads on the calling thread.
            return FontLoader.getTypefaceSync(context, request, callback, style,
                    timeout);
        } else {
            // A null executor selects the shared font pool. The return value is non-null only on a
            // cache hit.
            return FontLoader.getTypefaceAsync(context, request, style, null,
                    callback);
        }
    }
}
