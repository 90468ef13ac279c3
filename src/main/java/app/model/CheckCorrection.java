package app.model;

import java.io.Serializable;

/**
 * A correction receipt as filled in on the correction form: the operation (1 or 2), the cash and
 * card amounts and three further amounts as decimal strings, the taxation bit, the correction
 * kind (0 or 1), the two texts of the form, the base document date in epoch millis and the VAT
 * code (0 to 11). It travels between activities as a Serializable extra.
 */
public class CheckCorrection implements Serializable {
    private final int operation;
    private final String cashAmount;
    private final String cardAmount;
    private final String prepaidAmount;
    private final String creditAmount;
    private final String otherAmount;
    private final int taxSystem;
    private final int correctionType;
    private final String firstValue;
    private final long docDate;
    private final String secondValue;
    private final int vat;

    public CheckCorrection(int operation, String cashAmount, String cardAmount, String prepaidAmount,
                           String creditAmount, String otherAmount, int taxSystem, int correctionType,
                           String firstValue, long docDate, String secondValue, int vat) {
        this.operation = operation;
        this.cashAmount = cashAmount;
        this.cardAmount = cardAmount;
        this.prepaidAmount = prepaidAmount;
        this.creditAmount = creditAmount;
        this.otherAmount = otherAmount;
        this.taxSystem = taxSystem;
        this.correctionType = correctionType;
        this.firstValue = firstValue;
        this.docDate = docDate;
        this.secondValue = secondValue;
        this.vat = vat;
    }

    public int getOperation() {
        return operation;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public String getCardAmount() {
        return cardAmount;
    }

    public String getPrepaidAmount() {
        return prepaidAmount;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public int getTaxSystem() {
        return taxSystem;
    }

    public int getCorrectionType() {
        return correctionType;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public long getDocDate() {
        return docDate;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public int getVat() {
        return vat;
    }
}
