/*
 * Shared constants: a Play services Feature named CLIENT_TELEMETRY at version 1, and a one-element
 * array holding that same instance.
 */
package ipc;

/**
 * Описание клиентской телеметрии и массив с ним.
 */
public abstract class TelemetryConstants {
    public static final com.google.android.gms.common.Feature clientTelemetry = new com.google.android.gms.common.Feature("CLIENT_TELEMETRY", 1L);
    public static final com.google.android.gms.common.Feature[] clientTelemetryValues = new com.google.android.gms.common.Feature[]{clientTelemetry};
}
