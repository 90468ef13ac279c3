/*
 * Turns a Page into a bitmap in two passes. The first pass converts every item of every line into
 * Rows (images scaled to the width, text wrapped into one Row per output line, spacers as empty
 * Rows) and sums their heights. The second allocates a bitmap that tall and draws the Rows top to
 * bottom, each placed horizontally by left. getInstance shares one renderer, which keeps nothing
 * between calls.
 */
package app.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a Page into a white bitmap with black text, for printers that take images.
 */
public final class PageRenderer {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed renderer
     * to other threads.
     */
    private static volatile PageRenderer instance;

    private PageRenderer() {
    }

    public static PageRenderer getInstance(Context context) {
        if (instance == null) {
            synchronized (PageRenderer.class) {
                if (instance == null) {
                    instance = new PageRenderer();
                }
            }
        }
        return instance;
    }

    public Page createPage() {
        return new Page();
    }

    /**
     * The page as a bitmap of the given width; its height is that of the content.
     */
    public Bitmap renderBitmap(Page page, int width) {
        Typeface base = loadTypeface(page.typeface);
        List<Row> rows = new ArrayList<>();
        int height = 0;
        for (Page.Line line : page.lines) {
            for (Page.Item item : line.items) {
                if (item.image != null) {
                    Bitmap image = item.image;
                    if (image.getWidth() > width) {
                        // Keeps the aspect ratio: an 800x200 image on a 384-pixel page becomes
                        // 384x96, and the height never drops below 1.
                        int h = Math.max(1, image.getHeight() * width / image.getWidth());
                        image = Bitmap.createScaledBitmap(image, width, h, true);
                    }
                    rows.add(new Row(null, null, image, item.align, image.getHeight()));
                    height += image.getHeight();
                } else {
                    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(Math.max(1, item.size));
                    paint.setTypeface(Typeface.create(base, item.style == 1 ? Typeface.BOLD : Typeface.NORMAL));
                    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                    // Ascent is negative, so this is the font's full height plus the line space:
                    // ascent -20, descent 5 and line space -3 give 22, and never less than 1.
                    int lineHeight = Math.max(1, metrics.descent - metrics.ascent + page.lineSpace);
                    if (item.spacer) {
                        rows.add(new Row(null, null, null, item.align, lineHeight));
                        height += lineHeight;
                        continue;
                    }
                    for (String part : wrap(item.text, paint, width)) {
                        rows.add(new Row(part, paint, null, item.align, lineHeight));
                        height += lineHeight;
                    }
                }
            }
        }
        // Both sides are at least 1, as createBitmap rejects zero sizes; an empty page gives a 1x1
        // white bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Row row : rows) {
            if (row.image != null) {
                canvas.drawBitmap(row.image, left(row.align, row.image.getWidth(), width), y, null);
            } else if (row.text != null) {
                int textWidth = (int) Math.ceil(row.paint.measureText(row.text));
                // drawText places the baseline, so subtracting the negative ascent puts the top of
                // the glyphs at the Row's top.
                canvas.drawText(row.text, left(row.align, textWidth, width), y - row.paint.getFontMetricsInt().ascent, row.paint);
            }
            y += row.height;
        }
        return bitmap;
    }

    private static int left(Page.Align align, int contentWidth, int width) {
        // Wider content is clamped to 0 and cut on the right; a 100-pixel text on a 384-pixel page
        // starts at 142 when centred and 284 when right-aligned.
        switch (align) {
            case CENTER:
                return Math.max(0, (width - contentWidth) / 2);
            case RIGHT:
                return Math.max(0, width - contentWidth);
            default:
                return 0;
        }
    }

    /**
     * Splits the text at line breaks and wherever it would pass the width, preferring spaces.
     */
    private static List<String> wrap(String text, Paint paint, int width) {
        List<String> parts = new ArrayList<>();
        // The limit -1 keeps trailing empty strings, so a text ending in a line break keeps its
        // blank last row.
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            // Stops when one character is left, so a glyph wider than the page goes out alone
            // instead of looping forever.
            while (paint.measureText(rest) > width && rest.length() > 1) {
                int count = paint.breakText(rest, true, width, null);
                count = Math.max(1, count);
                // Searches back from the first character that does not fit: for "hello world" with
                // 7 fitting characters the cut falls on the space at 5, giving "hello" and, with
                // one leading space dropped, "world".
                int space = rest.lastIndexOf(' ', count);
                int cut = space > 0 ? space : count;
                parts.add(rest.substring(0, cut));
                rest = rest.substring(cut).replaceFirst("^ ", "");
            }
            parts.add(rest);
        }
        return parts;
    }

    private static Typeface loadTypeface(String path) {
        if (path != null && new File(path).isFile()) {
            try {
                return Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                // the monospace font below
            }
        }
        return Typeface.MONOSPACE;
    }

    private static final class Row {
        final String text;
        final Paint paint;
        final Bitmap image;
        final Page.Align align;
        final int height;

        Row(String text, Paint paint, Bitmap image, Page.Align align, int height) {
            this.text = text;
            this.paint = paint;
            this.image = image;
            this.align = align;
            this.height = height;
        }
    }
}
