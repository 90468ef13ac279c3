package sunmi.ds.data;

import java.util.List;

/**
 * Stand-in for the SUNMI customer display SDK's DSFiles (vendor SDK, not served by any registry):
 * several files the customer display sends back at once.
 */
public class DSFiles {
    public final List<DSFile> files;

    public DSFiles(List<DSFile> files) {
        this.files = files;
    }
}
