/*
 * Uploads a new client and returns it to the host under a progress dialog. sendClient reads the
 * Client from arg_object, marks it inactive and posts its JSON. On a status-true answer it takes
 * the server's _id, marks the client active and tracks an event, then requests that client back
 * and returns the server copy when it parses, otherwise the local object. Both requests run in
 * nested callbacks, and each branch calls finish exactly once.
 */
package app.actions;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;

import app.analytics.EventTracker;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;
import app.model.Client;
import printer2.ErrorMessageHelper;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Create client on server, then reload it
 * Pass the client back in the result bundle
 */

public abstract class SendClientAction {

    public static final void start(BaseDialogActivity host, Bundle args) {
        DialogRunner.show(host, R.id.dialog_send_client, args, (Function2) (pd, finish)
                -> sendClient(args,
                (ProgressDialog) pd,
                (Function2<Integer, Bundle, Unit>) finish));
    }

    /**
     * Creates the client on the server, then reloads it. Only a missing or unserialisable client
     * and a status=false answer finish with 2131362225. Transport errors on either request still
     * finish with R.id.dialog_result_ok and the local client.
     */
    private static final Unit sendClient(Bundle bundle, ProgressDialog pd,
                                         Function2<Integer, Bundle, Unit> finish) {
        // Anything absent or not a Client under arg_object cancels, passing the incoming bundle
        // back.
        Object obj = bundle.getSerializable("arg_object");
        Client client = null;
        if (obj instanceof Client) {
            client = (Client) obj;
        }

        if (client == null) {
            finish.invoke(R.id.dialog_result_cancel, bundle);
            return Unit.INSTANCE;
        }
        // The client is sent as inactive and only becomes active once the server reports an id, so
        // a client without a server id stays marked inactive.
        client.setActive(false);
        JSONObject jData = client.toJson();
        if (jData == null) {
            finish.invoke(R.id.dialog_result_cancel, bundle);
            return Unit.INSTANCE;
        }

        final Client finalClient = client;
        // A new random UUID is generated on each call, so starting the action again sends a
        // different value.
        ApiClient.createClient("SendClient", jData, UUID.randomUUID()
                .toString(), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject serverResponse) {
                if (serverResponse == null || !serverResponse.optBoolean("status", false)) {
                    ErrorMessageHelper.showErrorFromJson(serverResponse);
                    finish.invoke(R.id.dialog_result_cancel, bundle);
                    return;
                }

                // Without data, or with an empty _id, the client keeps its previous id and stays
                // inactive, yet the reload below still runs with that id and the result is still
                // OK.
                JSONObject jClient = serverResponse.optJSONObject("data");
                if (jClient != null) {
                    final String clientId = jClient.optString("_id", "");
                    if (!TextUtils.isEmpty(clientId)) {
                        finalClient.setId(clientId);
                        finalClient.setActive(true);

                        // The event is only tracked when the server assigned an id.
                        EventTracker.trackEventPairs("papp_client_created",
                                "name", finalClient.getName());
                    }
                }
                ApiClient.getClient("SendClient", finalClient.getId(), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject serverResponse) {
                        // The local client is the default; it is replaced only when the reload
                        // answer has status true, carries data and Client.fromJson parses it, and
                        // any other answer still finishes OK.
                        Bundle args = new Bundle();
                        args.putSerializable("arg_object", finalClient);
                        if (serverResponse != null && serverResponse.optBoolean("status", false)) {
                            JSONObject jData = serverResponse.optJSONObject("data");
                            if (jData != null) {
                                Client client = Client.fromJson(jData);
                                if (client != null) {
                                    args.putSerializable("arg_object", client);
                                }
                            }
                        }
                        finish.invoke(R.id.dialog_result_ok, args);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        AppLogger.logVolleyError(volleyError);
                        Bundle args = new Bundle();
                        args.putSerializable("arg_object", finalClient);
                        finish.invoke(R.id.dialog_result_ok, args);
                    }
                });
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The create request failed in transport, yet the result uses R.id.dialog_result_ok; the
                // returned client still reads as unsynced.
                AppLogger.logVolleyError(volleyError);
                Bundle args = new Bundle();
                args.putSerializable("arg_object", finalClient);
                finish.invoke(R.id.dialog_result_ok, args);
            }
        });
        return Unit.INSTANCE;
    }
}
