/*
 * Runs a barcode scan with the HMS scan kit's RemoteView placed in the rim frame layout. onCreate
 * builds the view with a square scanning box centred on the screen and routes its results to
 * onScanResult. The first scan with a non-empty original value is saved and closes the activity;
 * any other result resumes scanning. scanView and the feedback, saving and button helpers come
 * from BaseScanActivity.
 */
package com.mellelor.pos;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

public class ActHmsBC extends BaseScanActivity {

    private void onScanResult(HmsScan[] hmsScans) {
        // Scanning is paused while a result is checked, so no second result arrives during
        // handling.
        scanView.pauseContinuouslyScan();
        if (hmsScans != null && hmsScans.length > 0 &&
                hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            finishScanFeedback();
            saveBarcode(hmsScans[0].getOriginalValue());
            // The callback is cleared before finishing so no further results reach this activity.
            scanView.setOnResultCallback(null);
            finish();
        } else {
            scanView.resumeContinuouslyScan();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hms_bc);
        initScanView(savedInstanceState, this::onScanResult);
        setupCloseButton();
        setupFlashButton();
    }

    protected void initScanView(Bundle savedInstanceState, OnResultCallback onScanResult) {
        // Adapt to the screen density.
        float density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        // The box is 300 density-independent pixels square around the screen centre, e.g. density
        // 2.0 on 1080 x 1920 gives 600 px: left 240, right 840, top 660, bottom 1260.
        rect.left = width / 2 - ((int) (300 * density)) / 2;
        rect.right = width / 2 + ((int) (300 * density)) / 2;
        rect.top = height / 2 - ((int) (300 * density)) / 2;
        rect.bottom = height / 2 + ((int) (300 * density)) / 2;

        scanView = new RemoteView.Builder().setContext(this).setBoundingBox(rect)
                // Set the decoding format.
                .setFormat(0)
                .build();

        // Set results listener
        scanView.setOnResultCallback(onScanResult);

        // Load the customView to activity.
        scanView.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.rim);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(scanView, params);
    }
}
