/*
 * Holds the details of a card transaction as read from a response Bundle. readBundle first fills
 * the base response fields. It then copies merchant, terminal, card, voucher, batch, reference,
 * amount, signature and original-transaction data, each from its own key. Only amount and refNo
 * have getters. toString prints every field, showing the two signature byte arrays element by
 * element.
 */
package pos.trans;

import android.os.Bundle;

import java.util.Arrays;

public abstract class TransResponse extends BaseResponse {
    private String merchantName;
    private String merchantId;
    private String terminalId;
    private String cardNo;
    /**
     * The initial 0 does not survive construction, because readBundle, which every shown subclass
     * constructor calls, always assigns cardType from BundleUtil.getInt.
     */
    private int cardType = 0;
    private long voucherNo;
    private long batchNo;
    private String issuerName;
    private String acquirerName;
    private String refNo;
    private String checkNo;
    private String transTime;
    /**
     * Kept as the String read from the Bundle, unlike the long amount that requests send.
     */
    private String amount;
    private String authCode;
    /**
     * Both signature fields hold raw byte arrays read under the response_cardholder_signature
     * keys.
     */
    private byte[] signatureJbig;
    private byte[] signaturePath;
    private String transactionNo;  //交易流水号
    private String tradeNo;  //交易订单号
    private String tradeType;  //交易类型
    private String issuerCode;  //发卡行代码
    private String acqCode; //收单机构代码
    private String origAuthNo; //原始授权号
    private String origVoucherNo;  //原凭证号
    private String origRefNo;  //原参号
    private String origTransTime;  //原交易时间
    private String origTransactionNo;  //原交易流水号
    private String origTradeNo;  //原交易订单号
    private String transactionType;   //交易类型
    private String oriTransactionType;  //原交易类型

    /**
     * Package-private, so instances come only from the subclasses in this package, each built
     * through its Bundle constructor.
     */
    TransResponse() {

    }

    @Override
    void readBundle(Bundle bundle) {
        // Reads the code, message, app id and extra Bundle into the base class from the same
        // Bundle before the transaction fields are read.
        super.readBundle(bundle);

        merchantName = BundleUtil.getString(bundle, "response_merchant_name");
        merchantId = BundleUtil.getString(bundle, "response_merchant_id");
        terminalId = BundleUtil.getString(bundle, "response_terminal_id");
        cardNo = BundleUtil.getString(bundle, "response_card_no");
        // cardType is read as an int, and voucherNo and batchNo as longs; every other field here
        // is read as a String or a byte array.
        cardType = BundleUtil.getInt(bundle, "response_card_type");
        voucherNo = BundleUtil.getLong(bundle, "response_voucher_no");
        batchNo = BundleUtil.getLong(bundle, "response_batch_no");
        issuerName = BundleUtil.getString(bundle, "response_issuer_name");
        acquirerName = BundleUtil.getString(bundle, "response_acquirer_name");
        refNo = BundleUtil.getString(bundle, "response_ref_no");
        transTime = BundleUtil.getString(bundle, "response_trans_time");
        amount = BundleUtil.getString(bundle, "response_amount");
        authCode = BundleUtil.getString(bundle, "response_auth_code");
        signatureJbig = BundleUtil.getBytes(bundle,
                "response_cardholder_signature");
        signaturePath = BundleUtil.getBytes(bundle,
                "response_cardholder_signature_path");

        // From here on the keys are plain camel-case names without the response_ prefix. checkNo
        // is also read here, even though its field is declared with the earlier group.
        transactionNo = BundleUtil.getString(bundle, "transactionNo");
        tradeNo =BundleUtil.getString(bundle, "tradeNo");
        checkNo = BundleUtil.getString(bundle, "checkNo");
        tradeType =  BundleUtil.getString(bundle, "tradeType");
        issuerCode =BundleUtil.getString(bundle, "issuerCode");
        acqCode =BundleUtil.getString(bundle, "acqCode");
        origAuthNo =BundleUtil.getString(bundle, "origAuthNo");
        origVoucherNo =BundleUtil.getString(bundle, "origVoucherNo");
        origRefNo =BundleUtil.getString(bundle, "origRefNo");
        origTransTime =BundleUtil.getString(bundle, "origTransTime");
        origTransactionNo =BundleUtil.getString(bundle, "origTransactionNo");
        origTradeNo =BundleUtil.getString(bundle, "origTradeNo");
        transactionType =BundleUtil.getString(bundle, "transactionType");
        oriTransactionType =BundleUtil.getString(bundle, "oriTransactionType");


    }

    /**
     * Returns the amount text as received, without parsing.
     */
    public String getAmount() {
        return amount;
    }

    public String getRefNo() {
        return refNo;
    }

    @Override
    public String toString() {
        return "TransResponse{" +
                "merchantName='" + merchantName + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardType=" + cardType +
                ", voucherNo=" + voucherNo +
                ", batchNo=" + batchNo +
                ", issuerName='" + issuerName + '\'' +
                ", acquirerName='" + acquirerName + '\'' +
                ", refNo='" + refNo + '\'' +
                ", checkNo='" + checkNo + '\'' +
                ", transTime='" + transTime + '\'' +
                ", amount='" + amount + '\'' +
                ", authCode='" + authCode + '\'' +
                ", signatureJbig=" + Arrays.toString(signatureJbig) +
                ", signaturePath=" + Arrays.toString(signaturePath) +
                ", transactionNo='" + transactionNo + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", tradeType='" + tradeType + '\'' +
                ", issuerCode='" + issuerCode + '\'' +
                ", acqCode='" + acqCode + '\'' +
                ", origAuthNo='" + origAuthNo + '\'' +
                ", origVoucherNo='" + origVoucherNo + '\'' +
                ", origRefNo='" + origRefNo + '\'' +
                ", origTransTime='" + origTransTime + '\'' +
                ", origTransactionNo='" + origTransactionNo + '\'' +
                ", origTradeNo='" + origTradeNo + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", oriTransactionType='" + oriTransactionType + '\'' +
                '}';
    }
}
