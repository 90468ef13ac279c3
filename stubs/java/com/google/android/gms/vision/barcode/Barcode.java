package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

/**
 * Stand-in for Google Mobile Vision's Barcode (play-services-vision, not served by Maven Central):
 * a decoded code, its text as read (rawValue) and where it was seen in the frame.
 */
public class Barcode {
    public String rawValue;
    private final Rect boundingBox;

    public Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
