package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for the HUAWEI scan kit's RemoteView (vendor SDK, not served by any registry), the
 * camera scanning view com/mellelor/pos/ActHmsBC.java and BaseScanActivity.java use. There is no
 * camera or decoder behind it: it is an empty view that keeps the state the callers set and read
 * (lifecycle step, continuous scanning paused or not, the light, the bounding box and formats).
 * Decoded codes come in through onDecoded, the one entry a camera decoder would use; they reach the
 * result callback only while the view is resumed and scanning is not paused.
 */
public class RemoteView extends FrameLayout {

    public static class Builder {
        private Context context;
        private Rect boundingBox;
        private int[] formats = new int[0];

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setFormat(int... formats) {
            this.formats = formats.clone();
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, formats);
        }
    }

    private final Rect boundingBox;
    private final int[] formats;
    private OnResultCallback callback;
    private boolean resumed;
    private boolean paused;
    private boolean lightOn;

    private RemoteView(Context context, Rect boundingBox, int[] formats) {
        super(context);
        this.boundingBox = boundingBox != null ? new Rect(boundingBox) : null;
        this.formats = formats;
    }

    public Rect getBoundingBox() {
        return boundingBox != null ? new Rect(boundingBox) : null;
    }

    public int[] getFormats() {
        return formats.clone();
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        callback = null;
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    /** Turns the light over; answers the new state. */
    public boolean switchLight() {
        lightOn = !lightOn;
        return lightOn;
    }

    /** Hands decoded codes to the result callback; false when they were not taken. */
    public boolean onDecoded(HmsScan[] result) {
        if (!resumed || paused || callback == null)
            return false;
        callback.onResult(result);
        return true;
    }
}
