package sunmi.ds;

/**
 * Stand-in for the SUNMI customer display SDK's SF constants (vendor SDK, not served by any
 * registry): the package name commands for the customer display are addressed to, as
 * app/printer/SunmiDisplay.java sends them through DSKernel.sendCMD.
 */
public class SF {
    public static final String DSD_PACKNAME = "sunmi.ds.display";

    private SF() {
    }
}
