package sunmi.ds.callback;

import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

/**
 * Stand-in for the SUNMI customer display SDK's receive callback (vendor SDK, not served by any
 * registry): what the customer display sends back to the app.
 */
public interface IReceiveCallback {

    void onReceiveData(DSData data);

    void onReceiveFile(DSFile file);

    void onReceiveFiles(DSFiles files);

    void onReceiveCMD(DSData data);
}
