package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for the HUAWEI scan kit's OnResultCallback (vendor SDK, not served by any registry):
 * receives the codes RemoteView decoded.
 */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
