package sunmi.ds.callback;

/**
 * Stand-in for the SUNMI customer display SDK's send callback (vendor SDK, not served by any
 * registry): told whether a command given to DSKernel.sendCMD went out.
 */
public interface ISendCallback {

    void onSendSuccess(long taskId);

    void onSendFail(long taskId, String error);
}
