package com.huawei.hms.ml.scan;

/**
 * Stand-in for the HUAWEI scan kit's HmsScan (vendor SDK, not served by any registry): one decoded
 * code, of which com/mellelor/pos/ActHmsBC.java reads the text.
 */
public class HmsScan {
    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
