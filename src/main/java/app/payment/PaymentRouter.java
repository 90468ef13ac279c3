package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pos.trans.BaseRequest;
import pos.trans.BaseResponse;
import pos.trans.RefundResponse;
import pos.trans.SaleResponse;
import pos.trans.VoidResponse;

/**
 * Hands a pos.trans request to the payment terminal's app and reads its answer. send starts the
 * app named by the request (its appName as the action, appPackage as the package) with the
 * request's bundle; parseResponse turns the bundle that comes back for REQUEST_CODE into the
 * response of the request's command type: 2 (amount) a sale, 3 (original reference) a void,
 * 4 (amount and original reference) a refund.
 */
public class PaymentRouter {

    public static final int REQUEST_CODE = 100;

    /** Command type of the last request sent; the answer is read as its response. */
    private int commandType;

    public void send(Activity activity, BaseRequest request) {
        if (activity == null) {
            return;
        }
        Bundle bundle = request.toBundle(new Bundle());
        commandType = bundle.getInt("command_type");
        Intent intent = new Intent(request.getAppName());
        intent.setPackage(request.getAppPackage());
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Null for another request code or when no answer came back. */
    public BaseResponse parseResponse(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || data == null || data.getExtras() == null) {
            return null;
        }
        Bundle bundle = data.getExtras();
        switch (bundle.getInt("command_type", commandType)) {
            case 2:
                return new SaleResponse(bundle);
            case 3:
                return new VoidResponse(bundle);
            case 4:
                return new RefundResponse(bundle);
            default:
                return null;
        }
    }
}
