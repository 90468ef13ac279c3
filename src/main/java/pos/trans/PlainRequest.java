/*
 * Request with no fields of its own, sent as command type 5 and reported as synchronous.
 */
package pos.trans;

public class PlainRequest extends BaseRequest {
    @Override
    public boolean isSync() {
        return true;
    }

    @Override
    int getCommandType() {
        return 5;
    }
}
