/*
 * Asks the user for a star rating. OK reads the bar and passes the value to handleRating, which
 * sends it to the server as a user property, opens the store listing for high ratings and shows a
 * thank-you toast. Cancel has no action of its own.
 */
package app.diagnostics;

import kotlin.Unit;

import app.dialog4.BaseDialog;

import ui.DefaultButton;
import ui.Sentiment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import printer2.Defaults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RateDialog extends BaseDialog {

    @NotNull
    private final Context context;

    @NotNull
    private final RatingBar ratingBar;

    public RateDialog(@NotNull Context context, @Nullable Bundle args) {
        super();

        this.context = context;

        setId(R.id.dialog_rate_application);
        setArgs(args != null ? args : new Bundle());
        setTitle(context.getString(R.string.require_rate_txt));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null, false);

        ratingBar = view.findViewById(R.id.rating);
        // A step size of 1 keeps the bar to whole stars, so the value passed on is 0 through 5.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);

        setView(view);

        getButtons().add(new DefaultButton(
            context.getString(R.string.ok),
            Sentiment.POSITIVE,
            () -> {
                float rating = ratingBar.getRating();
                handleRating(rating);
                return Unit.INSTANCE;
            },
            false,
            null,
            24,
            null
        ));

        getButtons().add(new DefaultButton(
            context.getString(R.string.cancel),
            Sentiment.NEGATIVE,
            null,
            false,
            null,
            28,
            null
        ));
    }

    /**
     * Both callbacks are empty, so the upload is fire-and-forget and the dialog never learns
     * whether the rating was stored.
     */
    public static final class RateResponseListener implements ApiClient.ResponseCallback {
        @Override
        public void onResponse(JSONObject response) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    private void sendRatingToServer(float rating) {
        String userId = LibUtils.getUser();
        // Without a user id nothing is sent, but the store prompt and the toast in handleRating
        // still happen.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        // The payload is a one-element array holding an update_or_create operation, for example op
        // update_or_create, key papp_rating, value 4. If building it throws, the array is sent
        // empty.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op", "update_or_create");
            jsonObject.put("key", "papp_rating");
            jsonObject.put("value", Float.valueOf(rating));
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.updateUserProperties(
            "DialogRate",
            userId,
            jsonArray,
            new RateResponseListener()
        );
    }

    private void openStoreReview(float rating) {
        // Only ratings of 4 or 5 open the store; a 3 is uploaded and thanked but opens nothing. A
        // failure to open the store is caught, so the toast still shows.
        if (rating >= 4) {
            try {
                LibUtils.openAppInStoreOrMarket(context, Defaults.STORE_APP_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleRating(float rating) {
        sendRatingToServer(rating);
        openStoreReview(rating);
        LibUtils.showToast(context, R.string.thanks_for_rate, 0);
    }
}
