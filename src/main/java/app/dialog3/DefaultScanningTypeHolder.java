/*
 * Provides the scanning type assumed when no scanning preference has been saved.
 */
package app.dialog3;

public abstract class DefaultScanningTypeHolder {

    private static final ScanningType defaultScanningType = ScanningType.Huawei;

    public static final ScanningType getDefaultScanningType() {
        return defaultScanningType;
    }
}
