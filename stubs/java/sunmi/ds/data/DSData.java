package sunmi.ds.data;

/**
 * Stand-in for the SUNMI customer display SDK's DSData (vendor SDK, not served by any registry):
 * data or a command the customer display sends back.
 */
public class DSData {
    public final String data;

    public DSData(String data) {
        this.data = data;
    }
}
