package atol;

/**
 * Device settings of an ATOL fiscal register as read from it: the user's tax id, taxation, the
 * operator's name and id, the settlement address, the OFD channel, the security and online flags,
 * the saved taxation system, the set of taxation systems the fiscal storage allows (a bit mask)
 * and the FFD version.
 */
public class SettingsInfo {
    private final String inn;
    private final int taxSystem;
    private final String operatorName;
    private final int operatorId;
    private final String address;
    private final int ofdChannel;
    private final boolean securityFlag;
    private final boolean onlineFlag;
    private final int sno;
    private final int snoSet;
    private final int ffd;

    public SettingsInfo(String inn, int taxSystem, String operatorName, int operatorId, String address,
                        int ofdChannel, boolean securityFlag, boolean onlineFlag, int sno, int snoSet,
                        int ffd) {
        this.inn = inn;
        this.taxSystem = taxSystem;
        this.operatorName = operatorName;
        this.operatorId = operatorId;
        this.address = address;
        this.ofdChannel = ofdChannel;
        this.securityFlag = securityFlag;
        this.onlineFlag = onlineFlag;
        this.sno = sno;
        this.snoSet = snoSet;
        this.ffd = ffd;
    }

    public String getInn() {
        return inn;
    }

    public int getTaxSystem() {
        return taxSystem;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public String getAddress() {
        return address;
    }

    public int getOfdChannel() {
        return ofdChannel;
    }

    public boolean isSecurityFlag() {
        return securityFlag;
    }

    public boolean isOnlineFlag() {
        return onlineFlag;
    }

    public int getSno() {
        return sno;
    }

    public int getSnoSet() {
        return snoSet;
    }
}
