package app.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pos.trans.BaseRequest;
import pos.trans.BaseResponse;
import pos.trans.RefundResponse;
import pos.trans.SaleResponse;

/**
 * Stand-in for the payment terminal SDK's router (the PAX PSP terminal app): send starts the
 * terminal app named by the request (its app name is the intent action, its package the target)
 * with the request's bundle; parseResponse reads the app's answer back into a response.
 */
public class PaymentRouter {

    /** The request code send starts the terminal app with. */
    public static final int REQUEST_CODE = 0x5053;

    public void send(Activity activity, BaseRequest request) {
        if (activity == null || request == null) return;
        Intent intent = new Intent(request.getAppName());
        intent.setPackage(request.getAppPackage());
        intent.putExtras(request.toBundle(new Bundle()));
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Null for any other request code or without an answer. A sale (command 2) answers as a
     * SaleResponse, a refund (command 4) as a RefundResponse.
     */
    public BaseResponse parseResponse(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || data == null || data.getExtras() == null) return null;
        Bundle bundle = data.getExtras();
        if (bundle.getInt("command_type", 2) == 4) return new RefundResponse(bundle);
        return new SaleResponse(bundle);
    }
}
