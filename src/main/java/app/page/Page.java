package app.page;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A receipt page laid out as lines of text, blank space and images, which PageRenderer draws into
 * one bitmap for the printer. Text sizes are in pixels of that bitmap.
 */
public class Page {

    public enum Align {
        LEFT, CENTER, RIGHT
    }

    /**
     * One part of a line: a text, a blank space or an image.
     */
    static final class Item {
        final String text;
        final int size;
        final Align align;
        final int style;
        final Bitmap image;
        final boolean spacer;

        Item(String text, int size, Align align, int style, Bitmap image, boolean spacer) {
            this.text = text;
            this.size = size;
            this.align = align;
            this.style = style;
            this.image = image;
            this.spacer = spacer;
        }
    }

    /**
     * A line of the page; each add call appends to it and returns it, so calls can be chained.
     */
    public static final class Line {
        final List<Item> items = new ArrayList<>();

        /**
         * Text of the given size; style 1 is bold, 0 regular. A text wider than the page wraps.
         */
        public Line addText(String text, int size, Align align, int style) {
            items.add(new Item(text != null ? text : "", size, align != null ? align : Align.LEFT, style, null, false));
            return this;
        }

        /**
         * Blank space as high as a line of the given text size.
         */
        public Line addSpacer(String text, int size) {
            items.add(new Item(text, size, Align.LEFT, 0, null, true));
            return this;
        }

        /**
         * An image, scaled down when it is wider than the page.
         */
        public Line addImage(Bitmap image, Align align) {
            if (image != null) {
                items.add(new Item(null, 0, align != null ? align : Align.LEFT, 0, image, false));
            }
            return this;
        }
    }

    final List<Line> lines = new ArrayList<>();
    int lineSpace = 0;
    String typeface;

    public Line addLine() {
        Line line = new Line();
        lines.add(line);
        return line;
    }

    /**
     * Pixels added to (or, when negative, taken from) the height of every text line.
     */
    public void adjustLineSpace(int pixels) {
        this.lineSpace = pixels;
    }

    /**
     * Path of a font file to draw the text with; the system monospace font is used when it is
     * missing or cannot be loaded.
     */
    public void setTypeface(String fontPath) {
        this.typeface = fontPath;
    }
}
