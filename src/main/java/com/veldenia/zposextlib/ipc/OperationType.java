/*
 * Enumerates operation kinds, each tied to a fixed integer code that getValue returns; the codes
 * run from 1 to 44 with none repeated.
 */
package com.veldenia.zposextlib.ipc;

public enum OperationType {
    OpenBatch(1),
    CloseBatch(2),
    Sale(3),
    Refund(4),
    Cancel(5),
    Correction(6),
    CashIn(7),
    CashOut(8),
    XReport(9),
    PKSAvailable(10),
    AuthToken(11),

    AuthUser(12),
    Logoff(13),

    TokenInfo(14),

    FiscalerInfo(15),

    TimeSync(16),
    ChangePIN(17),
    CloseBatchReceiptCopy(18),
    SaleReceiptCopy(19),
    RefundReceiptCopy(20),
    CancelReceiptCopy(21),
    CorrectionReceiptCopy(22),
    CashInReceiptCopy(23),
    CashOutReceiptCopy(24),


    PrintData(25),

    GetDeviceSN(26),
    GetQRCode(27),
    Init(28),
    MerchandisePurchase(29),
    CustomerReversal(30),
    Return(31),
    TechReversal(32),
    BatchClose(33),
    GetTID(34),
    PrintInfoKeys(35),
    EraseKeys(36),
    LoadKeys(37),
    ChangeXTMSParams(38),
    PrintInfoApp(39),
    /**
     * PrintConfig is declared before GetDeviceName but carries 44, so from here on code and
     * ordinal() part ways: PrintConfig has ordinal 39, while GetDeviceName has ordinal 40 and code
     * 40.
     */
    PrintConfig(44),
    GetDeviceName(40),
    GetAppInfo(41),
    SendEmail(42),
    Unknown(43);

    private final int value_;

    private OperationType(int value) {
        value_ = value;
    }

    public int getValue() {
        return value_;
    }
}
