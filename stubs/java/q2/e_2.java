// Stand-in for the ESC/POS thermal printer library (shrunk packages l2, n2, o2, p2, q2; no registry
// serves it): turns a bitmap into the hexadecimal text of an <img> tag of the formatted text.
package q2;

import android.graphics.Bitmap;
import android.graphics.Color;

import l2.d_2;

public class e_2 {

    /**
     * The bitmap, scaled down to the printer's width when wider, as an ESC/POS raster image
     * (GS v 0): dots darker than middle grey are printed. Written as hexadecimal digits.
     */
    public static String b(d_2 size, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxWidth = size.getWidthPx();
        if (width > maxWidth) {
            height = Math.max(1, Math.round(height * (float) maxWidth / width));
            width = maxWidth;
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int bytesPerRow = (width + 7) / 8;
        byte[] raster = new byte[8 + bytesPerRow * height];
        raster[0] = 0x1D;
        raster[1] = 0x76;
        raster[2] = 0x30;
        raster[3] = 0;
        raster[4] = (byte) (bytesPerRow & 0xFF);
        raster[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        raster[6] = (byte) (height & 0xFF);
        raster[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int grey = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                boolean dark = Color.alpha(pixel) > 127 && grey < 128;
                if (dark) {
                    raster[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        StringBuilder hex = new StringBuilder(raster.length * 2);
        for (byte value : raster) {
            hex.append(Character.forDigit((value >> 4) & 0xF, 16)).append(Character.forDigit(value & 0xF, 16));
        }
        return hex.toString().toUpperCase();
    }
}
