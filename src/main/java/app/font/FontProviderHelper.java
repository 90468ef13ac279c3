package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

/**
 * Queries the font provider that a FontRequest names, through androidx's FontsContractCompat, and
 * returns the answer as a FontProvider.FontFamilyResult.
 */
final class FontProviderHelper {
    private FontProviderHelper() {
    }

    /**
     * @throws PackageManager.NameNotFoundException when the provider package named by the request
     *     is not installed.
     */
    static FontProvider.FontFamilyResult getFontFamily(Context context, FontRequest request, CancellationSignal cancellationSignal)
            throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, cancellationSignal, request);
        FontsContractCompat.FontInfo[] found = result.getFonts();
        FontProvider.FontInfo[] fonts = null;
        if (found != null) {
            fonts = new FontProvider.FontInfo[found.length];
            for (int i = 0; i < found.length; i++) {
                FontsContractCompat.FontInfo font = found[i];
                fonts[i] = FontProvider.FontInfo.create(font.getUri(), font.getWeight(), font.getTtcIndex(), font.isItalic(), font.getResultCode());
            }
        }
        return FontProvider.FontFamilyResult.create(result.getStatusCode(), fonts);
    }
}
