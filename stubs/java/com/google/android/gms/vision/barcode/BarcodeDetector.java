package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import app.printer.parcel.BarcodeResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Vision's BarcodeDetector (play-services-vision, not served by Maven
 * Central). Its codes are the project's app.printer.parcel.BarcodeResult (the library's Barcode
 * under the project's name). It has no image decoder: a camera frame yields no codes (so codes seen before go
 * missing and their trackers end). Codes read by other means come in through onDecoded, which
 * runs one detection pass with them; the same text keeps the same tracking id.
 */
public class BarcodeDetector extends Detector<BarcodeResult> {
    private final Map<String, Integer> trackingIds = new HashMap<>();

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<BarcodeResult> detect(Frame frame) {
        return new SparseArray<>();
    }

    /** One detection pass holding these codes, as if a frame had shown them. */
    public void onDecoded(BarcodeResult... barcodes) {
        SparseArray<BarcodeResult> items = new SparseArray<>();
        synchronized (trackingIds) {
            for (BarcodeResult barcode : barcodes) {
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
