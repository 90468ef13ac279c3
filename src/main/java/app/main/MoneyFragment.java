/*
 * Cash-operation menu with four buttons. Three of them open ActMoney with a Document wrapping a
 * PaymentMethod of type DEBIT, CREDIT or MOVE. The fourth checks network access and opens either a
 * failure dialog or the checkout dialog. showMoneyCheck takes the account and register from that
 * flow, logs the register total and shows a confirmation dialog carrying both objects. onCreate
 * initializes AppSession and the customer display; onStart and onResume refresh the action bar
 * title with the stored store name.
 */
package app.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.log.AppLogger;
import app.model.Account;
import app.model.Document;
import app.model.Receipt2;
import app.model2.PaymentMethod;
import app.model2.TransactionType;
import app.printer.SunmiDisplay;

import com.mellelor.pos.ActMoney;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import printer2.AnalyticsLogger;
import printer2.AppSession;
import printer2.Money;

public class MoneyFragment extends BaseFragment implements View.OnClickListener {
    public static MoneyFragment newInstance(Bundle bundle) {
        MoneyFragment f = new MoneyFragment();
        if (bundle != null) {
            f.setArguments(bundle);
        }
        return f;
    }

    /**
     * Builds "<menu_money> (<store>)". Example: store name "Main" gives the suffix " (Main)". With
     * no preferences the ellipsis string is used, and an empty stored name adds no parentheses.
     */
    private void updateTitle() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                SharedPreferences preferences = LibApp.getPreferences();
                Resources resources = LibApp.getResourcesFromApp();
                String home = resources.getString(R.string.ellipsis);
                if (preferences != null) {
                    home = preferences.getString("pref_store_name", resources.getString(R.string.ellipsis));
                }
                if (!TextUtils.isEmpty(home)) {
                    home = " (" + home + ")";
                }

                String title = resources.getString(R.string.menu_money) + home;
                ab.setTitle(title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = 0;
        if (v != null) {
            id = v.getId();
        }
        switch (id) {
            case R.id.bt_money_out: {
                Intent intent = new Intent(getActivity(), ActMoney.class);
                // Money out is a DEBIT; the next two buttons pass CREDIT and MOVE to the same
                // activity under the same extra key.
                intent.putExtra("arg_object", new Document(new PaymentMethod(TransactionType.DEBIT)));
                startActivity(intent);
                break;
            }
            case R.id.bt_money_in: {
                Intent intent = new Intent(getActivity(), ActMoney.class);
                intent.putExtra("arg_object", new Document(new PaymentMethod(TransactionType.CREDIT)));
                startActivity(intent);
                break;
            }
            case R.id.bt_internal_move: {
                Intent intent = new Intent(getActivity(), ActMoney.class);
                intent.putExtra("arg_object", new Document(new PaymentMethod(TransactionType.MOVE)));
                startActivity(intent);
                break;
            }
            case R.id.bt_money_check: {
                // Does not start the check directly; requestPermission first checks the network.
                requestPermission();
                break;
            }
            default: {
                // Any unhandled id, including 0 for a null view, is only logged.
                AppLogger.logWarning("default: " + id);
                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is initialized before the customer display is used, and connect runs before
        // a bitmap is sent to it.
        AppSession.init(LibApp.getAppContext(), LibUtils.getClient());
        SunmiDisplay.connect();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_exchange2);
        SunmiDisplay.showBitmap(bitmap);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_money, container, false);
        v.findViewById(R.id.bt_internal_move).setOnClickListener(this);
        v.findViewById(R.id.bt_money_in).setOnClickListener(this);
        v.findViewById(R.id.bt_money_out).setOnClickListener(this);
        v.findViewById(R.id.bt_money_check).setOnClickListener(this);
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }


    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
        // Replaces the bitmap shown in onCreate with the welcome content each time the screen
        // starts.
        SunmiDisplay.showWelcome();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels requests tagged "FrgMoney" when the screen stops.
        ApiClient.cancelRequests("FrgMoney");
    }

    /**
     * Opens the money check dialog, or a failure dialog when no network is available.
     */
    public void requestPermission() {
        // Without network a failure dialog is shown with title and message passed in its
        // arguments. Otherwise the checkout dialog opens with an empty bundle.
        if (!LibUtils.isNetworkAvailable()) {
            Resources rs = LibApp.getResourcesFromApp();

            Bundle args = new Bundle();
            args.putString("arg_dialog_title", rs.getString(R.string.failure_name));
            args.putString("arg_dialog_msg", rs.getString(R.string.failure_network));
            showDialog(R.id.dialog_failure, args);

        } else {
            Bundle args = new Bundle();
            showDialog(R.id.frg_dialog_money_checkout, args);
        }
    }

    public void showMoneyCheck(Account accountDatabase, Receipt2 containerDatabase) {
        // A null register only shows a toast; any exception from showing it is printed and the
        // method still returns.
        if (containerDatabase == null) {
            try {
                LibUtils.showToast(getContext(), R.string.register_doesnt_exists, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Example: a total of 150 is logged as "money_sum" and formatted with Money.formatMoney
        // into the confirm_money_checkout text.
        double totalMoney = containerDatabase.getMoney();
        AnalyticsLogger.logAsync("money_check", "money_sum", totalMoney);
        Resources resources = LibApp.getResourcesFromApp();
        String message = String.format(resources.getString(R.string.confirm_money_checkout), Money.formatMoney(totalMoney));

        Bundle args = new Bundle();
        args.putString("arg_dialog_title", containerDatabase.getName());
        args.putString("arg_dialog_msg", message);
        // Account and register travel in the dialog arguments so the dialog can act on them after
        // confirmation.
        args.putSerializable("arg_account", accountDatabase);
        args.putSerializable("arg_register", containerDatabase);

        showDialog(R.id.dialog_money_checkout, args);
    }
}
