package app.main;

// releases the poll lock and polls again unless the payment is done
class PollResetRunnable implements Runnable {
    private final PaymentFragment.PaymentCallback callback;

    PollResetRunnable(PaymentFragment.PaymentCallback mainPaymentProcessor) {
        this.callback = mainPaymentProcessor;
    }

    @Override
    public void run() {
        // busy is cleared first, because onPollStart skips while it is still set.
        callback.busy = false;

        if (callback.paid == false) {
            callback.onYandexIdle();
        }
    }
}
