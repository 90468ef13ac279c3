package payment;

/**
 * Kinds of payment: cash, card, voucher and QR are fiscal kinds; loan and installment are credit.
 */
public interface PaymentType {
    interface Cash extends PaymentType {
    }

    interface Card extends PaymentType {
    }

    interface Voucher extends PaymentType {
    }

    interface Qr extends PaymentType {
    }

    interface Loan extends PaymentType {
    }

    interface Installment extends PaymentType {
    }
}
