package app.main;

/**
 * Holds the callback of the shift closing flow, which the fiscal services call when the shift
 * (day) has been closed on the register or the closing failed.
 */
public final class ShiftFragment {

    private ShiftFragment() {
    }

    public interface PaymentCallback {

        void onSuccess();

        void onError2(String errorMessage);
    }
}
