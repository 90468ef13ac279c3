package app.model;

/**
 * Registration data of a fiscal register: organisation, addresses, the register's serial and
 * registration number, tax data, agent and transfer operator details and the OFD connection.
 * FiscalService's register reads fill it positionally with what the register answers (its OFD
 * tax id also in the last text, which the form does not show; the rest empty), RegisterTask
 * reads it back through the getters, and ActKktRegistrationData edits it in the same positional
 * order and hands it over in intents, hence Serializable. The form's own rules give each
 * position its meaning: the fields it always requires (name, INN, the addresses, the FNS site,
 * the registration number and the serial its checksum is built from), the OFD fields it skips in
 * autonomous mode (flag 2) and the vending serial of automatic mode (flag 4), as RegisterTask
 * does, and the agent fields each agent kind requires, in the order RegisterTask sends them. The
 * organisation registers under its name, in its place of settlement with its sender e-mail.
 */
public class FiscalInfo implements java.io.Serializable {
    private final String orgName;
    private final String regInn;
    private final String orgAddress;
    private final String physicalAddress;
    private final String senderEmail;
    private final String serialNumber;
    private final String vendingSerial;
    private final int regTaxSystem;
    private final boolean autonomous;
    private final boolean encrypted;
    private final String transferOperatorName;
    private final int flags;
    private final int taxation;
    private final int serviceModes;
    private final String paymentAgentOperation;
    private final String commissionAgentTelNum;
    private final String contractorTelNum;
    private final String regNumber;
    private final String paymentAgentTelNum;
    private final String transferOperatorTaxId;
    private final String transferOperatorTelNum;
    private final String transferOperatorAddress;
    private final String ofdName;
    private final String ofdHost;
    private final String ofdPort;
    private final String ofdTaxId;
    private final String fnsServerAddress;
    private final int timeZone;

    /**
     * Empty strings, zeros and false throughout.
     */
    public FiscalInfo() {
        this("", "", "", "", "", "", "", 0, false, false, "", 0, 0, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", 0);
    }

    public FiscalInfo(String orgName, String regInn, String orgAddress, String physicalAddress,
                      String senderEmail, String serialNumber, String vendingSerial, int regTaxSystem,
                      boolean autonomous, boolean encrypted, String transferOperatorName, int flags,
                      int taxation, int serviceModes, String paymentAgentOperation,
                      String commissionAgentTelNum, String contractorTelNum, String regNumber,
                      String paymentAgentTelNum, String transferOperatorTaxId,
                      String transferOperatorTelNum, String transferOperatorAddress, String ofdName,
                      String ofdHost, String ofdPort, String ofdTaxId, String fnsServerAddress,
                      int timeZone) {
        this.orgName = orgName;
        this.regInn = regInn;
        this.orgAddress = orgAddress;
        this.physicalAddress = physicalAddress;
        this.senderEmail = senderEmail;
        this.serialNumber = serialNumber;
        this.vendingSerial = vendingSerial;
        this.regTaxSystem = regTaxSystem;
        this.autonomous = autonomous;
        this.encrypted = encrypted;
        this.transferOperatorName = transferOperatorName;
        this.flags = flags;
        this.taxation = taxation;
        this.serviceModes = serviceModes;
        this.paymentAgentOperation = paymentAgentOperation;
        this.commissionAgentTelNum = commissionAgentTelNum;
        this.contractorTelNum = contractorTelNum;
        this.regNumber = regNumber;
        this.paymentAgentTelNum = paymentAgentTelNum;
        this.transferOperatorTaxId = transferOperatorTaxId;
        this.transferOperatorTelNum = transferOperatorTelNum;
        this.transferOperatorAddress = transferOperatorAddress;
        this.ofdName = ofdName;
        this.ofdHost = ofdHost;
        this.ofdPort = ofdPort;
        this.ofdTaxId = ofdTaxId;
        this.fnsServerAddress = fnsServerAddress;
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

    public String getSerialNumber() {
        return serialNumber;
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
        return orgName;
    }

    public int getFlags() {
        return flags;
    }

    public int getTaxation() {
        return taxation;
    }

    public String getPaymentAgentOperation() {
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

    public String getRegPlace() {
        return physicalAddress;
    }

    public String getRegEmail() {
        return senderEmail;
    }
}
