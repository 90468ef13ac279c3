/*
 * Saves changes to an existing Client on the server and returns the server's copy to the caller.
 * updateClient reads the Client from "arg_object", marks it inactive, serialises it and posts it
 * with ApiClient.updateClient. ClientUpdateListener handles that reply and, on an accepted update,
 * asks ApiClient.getClient for the stored record, which ClientRefreshListener places under
 * "arg_object" in the result Bundle. Every path ends in one finish call, made either in
 * updateClient or in one of the two listeners. The call gets dialog_result_cancel only when the
 * client is missing, cannot be serialised or the server rejects the update.
 */
package app.actions;

import kotlin.jvm.functions.Function2;
import android.os.Bundle;
import android.text.TextUtils;
import app.analytics.EventTracker;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;
import app.model.Client;
import com.android.volley.VolleyError;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import java.io.Serializable;
import kotlin.Unit;
import org.json.JSONObject;
import printer2.ErrorMessageHelper;

/**
 * Обновление контакта.
 *
 * <p>Encapsulates the flow of updating an existing contact on the server:
 * <ol>
 *   <li>Reads the {@link Client} from {@code args}.</li>
 *   <li>Posts the update to the server.</li>
 *   <li>Handles success ({@link EventTracker}) and error scenarios.</li>
 * </ol>
 */
public abstract class ClientUpdater {

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static void launch(final BaseDialogActivity host, final Bundle args) {
        DialogRunner.show(
                host,
                R.id.dialog_client_update,
                args,
                (dialog, finish) -> updateClient(args, (ProgressDialog) dialog, (Function2) finish)
        );
    }

    // -------------------------------------------------------------------------
    // Implementation
    // -------------------------------------------------------------------------

    private static Unit updateClient(final Bundle args, final ProgressDialog dialog, final Function2 finish) {
        final Serializable serializable = args.getSerializable("arg_object");
        // A missing or non-Client value cancels with the original args unchanged.
        final Client client = serializable instanceof Client
                ? (Client) serializable : null;
        if (client == null) {
            finish.invoke(R.id.dialog_result_cancel, args);
            return Unit.INSTANCE;
        }
        // The client is marked inactive before toJson, so the posted payload carries that state;
        // it is set back to active only once the server returns a non-empty _id.
        client.setActive(false);
        final JSONObject clientJson = client.toJson();
        // A null from toJson stops the flow before any request is sent.
        if (clientJson == null) {
            finish.invoke(R.id.dialog_result_cancel, args);
            return Unit.INSTANCE;
        }
        ApiClient.updateClient(
                "UpdateClient",
                client.getId(),
                clientJson,
                new ClientUpdateListener(client, finish, args));
        return Unit.INSTANCE;
    }

    // -------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------

    public static final class ClientUpdateListener implements ApiClient.ResponseCallback {

        /**
         * These fields are kept for the callbacks: client is updated in place and forwarded to the
         * refresh, and args is returned unchanged on a rejected update.
         */
        final Client   client;
        final Function2      finish;
        final Bundle   args;

        ClientUpdateListener(
                final Client client,
                final Function2 finish,
                final Bundle args) {
            this.client = client;
            this.finish = finish;
            this.args   = args;
        }

        public void handleResult(final JSONObject response) {
            // optBoolean defaults to false, so a null reply or one without "status" takes the
            // rejection branch.
            if (response != null && response.optBoolean("status", false)) {
                if (response.optJSONObject("data") != null) {
                    final String id = response.optJSONObject("data").optString("_id", "");
                    // An empty or missing _id leaves the local id and inactive flag as they were,
                    // yet the refresh below still runs with the current id.
                    if (!TextUtils.isEmpty(id)) {
                        client.setId(id);
                        client.setActive(true);
                        EventTracker.trackEventPairs("papp_client_updated", "name", client.getName());
                    }
                }
                // Fetch the updated client from the server.
                ApiClient.getClient("UpdateClient", client.getId(),
                        new ClientRefreshListener(client, finish));
            } else {
                ErrorMessageHelper.showErrorFromJson(response);
                // Cancels with the original request args rather than with a result Bundle.
                finish.invoke(R.id.dialog_result_cancel, args);
            }
        }

        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            // A transport error finishes with R.id.dialog_result_ok and returns the local client, which still
            // has synced false.
            AppLogger.logVolleyError(volleyError);
            final Bundle result = new Bundle();
            result.putSerializable("arg_object", client);
            finish.invoke(R.id.dialog_result_ok, result);
        }

        @Override
        public void onResponse(final Object response) {
            // ApiClient must deliver a JSONObject here, because the cast happens before
            // handleResult sees the value.
            handleResult((JSONObject) response);
        }

        public static final class ClientRefreshListener implements ApiClient.ResponseCallback {

            final Client   client;
            final Function2      finish;

            ClientRefreshListener(final Client client, final Function2 finish) {
                this.client = client;
                this.finish = finish;
            }

            public void handleResult(final JSONObject clientResponse) {
                // The local client is stored first as a fallback and is replaced only when the
                // reply parses with Client.fromJson into a non-null object.
                final Bundle result = new Bundle();
                result.putSerializable("arg_object", client);
                if (clientResponse != null && clientResponse.optBoolean("status", false)) {
                    if (clientResponse.optJSONObject("data") != null) {
                        final Client refreshed = Client.fromJson(clientResponse.optJSONObject("data"));
                        if (refreshed != null) {
                            result.putSerializable("arg_object", refreshed);
                        }
                    }
                }
                // Every refresh outcome, including a failed status, finishes with R.id.dialog_result_ok,
                // because the update itself was already accepted.
                finish.invoke(R.id.dialog_result_ok, result);
            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                AppLogger.logVolleyError(error);
                // A transport error on the refresh returns the local client, which by now holds
                // any id set from the update reply.
                final Bundle result = new Bundle();
                result.putSerializable("arg_object", client);
                finish.invoke(R.id.dialog_result_ok, result);
            }

            @Override
            public void onResponse(final Object response) {
                handleResult((JSONObject) response);
            }
        }
    }
}
