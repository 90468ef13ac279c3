package app.model;

/**
 * Registration data of a fiscal register: organisation, addresses, registration number and tax
 * data, agent and transfer operator details and the OFD connection. The register reads fill it
 * positionally; the registration task reads it back through the getters. The registration place
 * and e-mail are the physical address and the sender e-mail. ActKktRegistrationData edits it (in
 * the same positional order) and hands it over in intents, hence Serializable.
 */
public class FiscalInfo implements java.io.Serializable {
    private final String orgName;
    private final String regInn;
    private final String orgAddress;
    private final String physicalAddress;
    private final String senderEmail;
    private final String regNumber;
    private final String vendingSerial;
    private final int regTaxSystem;
    private final boolean autonomous;
    private final boolean encrypted;
    private final String regName;
    private final int flags;
    private final int taxation;
    private final int paymentAgentOperation;
    private final String fnsServerAddress;
    private final String commissionAgentTelNum;
    private final String paymentAgentTelNum;
    private final String contractorTelNum;
    private final String transferOperatorName;
    private final String transferOperatorTaxId;
    private final String transferOperatorTelNum;
    private final String transferOperatorAddress;
    private final String ofdName;
    private final String ofdHost;
    private final String ofdPort;
    private final String ofdTaxId;
    private final String ofdInn;
    private final int timeZone;

    /**
     * Empty strings, zeros and false throughout.
     */
    public FiscalInfo() {
        this("", "", "", "", "", "", "", 0, false, false, "", 0, 0, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", 0);
    }

    public FiscalInfo(String orgName, String regInn, String orgAddress, String physicalAddress,
                      String senderEmail, String regNumber, String vendingSerial, int regTaxSystem,
                      boolean autonomous, boolean encrypted, String regName, int flags,
                      int taxation, int paymentAgentOperation, String fnsServerAddress,
                      String commissionAgentTelNum, String paymentAgentTelNum,
                      String contractorTelNum, String transferOperatorName,
                      String transferOperatorTaxId, String transferOperatorTelNum,
                      String transferOperatorAddress, String ofdName, String ofdHost,
                      String ofdPort, String ofdTaxId, String ofdInn, int timeZone) {
        this.orgName = orgName;
        this.regInn = regInn;
        this.orgAddress = orgAddress;
        this.physicalAddress = physicalAddress;
        this.senderEmail = senderEmail;
        this.regNumber = regNumber;
        this.vendingSerial = vendingSerial;
        this.regTaxSystem = regTaxSystem;
        this.autonomous = autonomous;
        this.encrypted = encrypted;
        this.regName = regName;
        this.flags = flags;
        this.taxation = taxation;
        this.paymentAgentOperation = paymentAgentOperation;
        this.fnsServerAddress = fnsServerAddress;
        this.commissionAgentTelNum = commissionAgentTelNum;
        this.paymentAgentTelNum = paymentAgentTelNum;
        this.contractorTelNum = contractorTelNum;
        this.transferOperatorName = transferOperatorName;
        this.transferOperatorTaxId = transferOperatorTaxId;
        this.transferOperatorTelNum = transferOperatorTelNum;
        this.transferOperatorAddress = transferOperatorAddress;
        this.ofdName = ofdName;
        this.ofdHost = ofdHost;
        this.ofdPort = ofdPort;
        this.ofdTaxId = ofdTaxId;
        this.ofdInn = ofdInn;
        this.timeZone = timeZone;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getRegInn() {
        return regInn;
    }

    public String getOrgAddress() {
        return orgAddress;
    }

    public String getPhysicalAddress() {
        return physicalAddress;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public String getVendingSerial() {
        return vendingSerial;
    }

    public int getRegTaxSystem() {
        return regTaxSystem;
    }

    public String getRegName() {
        return regName;
    }

    public int getFlags() {
        return flags;
    }

    public int getTaxation() {
        return taxation;
    }

    public int getPaymentAgentOperation() {
        return paymentAgentOperation;
    }

    public String getFnsServerAddress() {
        return fnsServerAddress;
    }

    public String getCommissionAgentTelNum() {
        return commissionAgentTelNum;
    }

    public String getPaymentAgentTelNum() {
        return paymentAgentTelNum;
    }

    public String getContractorTelNum() {
        return contractorTelNum;
    }

    public String getTransferOperatorName() {
        return transferOperatorName;
    }

    public String getTransferOperatorTaxId() {
        return transferOperatorTaxId;
    }

    public String getTransferOperatorTelNum() {
        return transferOperatorTelNum;
    }

    public String getTransferOperatorAddress() {
        return transferOperatorAddress;
    }

    public String getOfdName() {
        return ofdName;
    }

    public String getOfdHost() {
        return ofdHost;
    }

    public String getOfdPort() {
        return ofdPort;
    }

    public String getOfdTaxId() {
        return ofdTaxId;
    }

    public String getOfdInn() {
        return ofdInn;
    }

    public String getRegPlace() {
        return physicalAddress;
    }

    public String getRegEmail() {
        return senderEmail;
    }
}
