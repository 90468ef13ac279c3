package sunmi.ds.data;

/**
 * Stand-in for the SUNMI customer display SDK's DSFile (vendor SDK, not served by any registry):
 * a file the customer display sends back.
 */
public class DSFile {
    public final String path;

    public DSFile(String path) {
        this.path = path;
    }
}
