package pos.zpos;

/**
 * The payment application's answer to a ZPOS operation: the operation type sent, whether it
 * succeeded (status code "0"), the status code and its description, the transaction reference
 * (RRN), the CATI, the check text and the bank.
 */
public final class OperationResult {
    private final int operation;
    private final boolean success;
    private final String code;
    private final String message;
    private final String rrn;
    private final String cati;
    private final String check;
    private final String bank;

    public OperationResult(int operation, boolean success, String code, String message, String rrn, String cati, String check, String bank) {
        this.operation = operation;
        this.success = success;
        this.code = code;
        this.message = message;
        this.rrn = rrn;
        this.cati = cati;
        this.check = check;
        this.bank = bank;
    }

    public int getOperation() {
        return operation;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRrn() {
        return rrn;
    }

    public String getCati() {
        return cati;
    }

    @Override
    public String toString() {
        return "OperationResult(operation=" + operation + ", success=" + success + ", code=" + code + ", message=" + message + ", rrn=" + rrn + ", cati=" + cati + ", check=" + check + ", bank=" + bank + ")";
    }
}
