/*
 * Immutable pair of integer width and height with value equality, a hash and a "WxH" text form.
 */
package app.geometry;

public final class IntSize {

    private final int width;
    private final int height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof IntSize) {
            IntSize other = (IntSize) obj;
            return width == other.width
                    && height == other.height;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int bits = this.width;
        // Rotates width by 16 bits before the XOR with height, so swapped sizes usually hash
        // differently: 3x5 gives 196613 and 5x3 gives 327683.
        int result = bits << 16 | bits >>> 16;
        return result ^ height;
    }

    @Override
    public String toString() {
        // For example, width 3 and height 5 give "3x5".
        return this.width + "x" + this.height;
    }
}
