package app.payment;

/**
 * Gives each payment screen its own PaymentRouter.
 */
public final class PaymentRouterFactory {

    private PaymentRouterFactory() {
    }

    public static PaymentRouter create() {
        return new PaymentRouter();
    }
}
