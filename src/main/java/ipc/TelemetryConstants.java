package ipc;

/**
 * Описание клиентской телеметрии и массив с ним.
 */
public abstract class TelemetryConstants {
    /**
     * The array holds only this same instance.
     */
    public static final t3.d_2 clientTelemetry = new t3.d_2("CLIENT_TELEMETRY", 1L);
    public static final t3.d_2[] clientTelemetryValues = new t3.d_2[]{clientTelemetry};
}
