package app.router;

/**
 * Stand-in for the payment terminal SDK's factory of PaymentRouter.
 */
public final class PaymentRouterFactory {

    private PaymentRouterFactory() {
    }

    public static PaymentRouter create() {
        return new PaymentRouter();
    }
}
