package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Vision's BarcodeDetector (play-services-vision, not served by Maven
 * Central). It has no image decoder: a camera frame yields no codes (so codes seen before go
 * missing and their trackers end). Codes read by other means come in through onDecoded, which
 * runs one detection pass with them; the same text keeps the same tracking id.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private final Map<String, Integer> trackingIds = new HashMap<>();

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        return new SparseArray<>();
    }

    /** One detection pass holding these codes, as if a frame had shown them. */
    public void onDecoded(Barcode... barcodes) {
        SparseArray<Barcode> items = new SparseArray<>();
        synchronized (trackingIds) {
            for (Barcode barcode : barcodes) {
                Integer id = trackingIds.get(barcode.rawValue);
                if (id == null) {
                    id = trackingIds.size();
                    trackingIds.put(barcode.rawValue, id);
                }
                items.put(id, barcode);
            }
        }
        deliver(items);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
