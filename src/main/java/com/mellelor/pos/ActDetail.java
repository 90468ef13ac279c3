/*
 * Shows the detail screen for one object received as a TaggedValue under "arg_object", either from
 * saved state or from the launching intent's extras. onCreate picks a title and a fragment from
 * the value's kind and passes only the payload on to showFragment, which puts the matching
 * fragment into the fragment_menu container. onSaveInstanceState writes the TaggedValue back under
 * the same key, so a recreated activity rebuilds the same screen. If no value arrives or its kind
 * is not handled, the activity finishes at once.
 */
package com.mellelor.pos;

import app.main.BaseFragment;
import app.main.PaymentFragment;
import app.main.ReceiptFragment;
import app.main.ShiftDetailFragment;
import app.model.CashShift;
import app.model.Client;
import app.model.Receipt;
import app.model.TaggedValue;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.mellelor.pos.lib.LibApp;

import app.callback.DialogCallback;

public class ActDetail extends BaseDialogActivity implements DialogCallback {

    private TaggedValue detailObject;

    /**
     * Adds the fragment id to args (creating a bundle when null) and replaces whatever sits in
     * fragment_menu; an id outside the three cases commits nothing.
     */
    @Override
    public void showFragment(int fragmentId, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("arg_fragment_id", fragmentId);
        BaseFragment f = null;
        switch (fragmentId) {
            case R.id.action_receipt_detail:
                f = ReceiptFragment.newInstance(args);
                break;
            case R.id.action_shift_detail:
                f = ShiftDetailFragment.newInstance(args);
                break;
            case R.id.action_payment:
                f = PaymentFragment.newInstance(args);
                break;
        }
        if (f != null) {
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.fragment_menu, f).
                    commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Saved state takes precedence; intent extras are used only on first creation, and both
        // use the "arg_object" key.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            detailObject = (TaggedValue) savedInstanceState.getSerializable("arg_object");
        }
        if (detailObject == null) {
            finish();
        } else switch (detailObject.getKind()) {
            // Title joins name and number with a space, e.g. name "Receipt" and number 12 give
            // "Receipt 12"; the fragment receives the Receipt itself, not the TaggedValue.
            case DOC:
                Receipt receipt = (Receipt) detailObject.getPayload();
                String title = receipt.getName() + " " + receipt.getNumber();
                setTitle(title);
                Bundle args = new Bundle();
                args.putSerializable("arg_object", receipt);
                showFragment(R.id.action_receipt_detail, args);
                break;
            case SHIFT:
                CashShift shift = (CashShift) detailObject.getPayload();
                // A null shift only skips the title; the shift fragment is still shown with a null
                // "arg_object".
                if (shift != null) {
                    title = LibApp.getResourcesFromApp().getString(
                            R.string.lib_app_name_cash_shift,
                            shift.getNumber());
                    setTitle(title);
                }
                args = new Bundle();
                args.putSerializable("arg_object", shift);
                showFragment(R.id.action_shift_detail, args);
                break;
            case CLIENT:
                setTitle(R.string.lib_app_name_act_payment);
                Client client = (Client) detailObject.getPayload();
                args = new Bundle();
                args.putSerializable("arg_object", client);
                showFragment(R.id.action_payment, args);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation closes the activity instead of going to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key onCreate reads, so after recreation the saved object wins over the
        // intent extras.
        if (detailObject != null) {
            outState.putSerializable("arg_object", detailObject);
        }
        super.onSaveInstanceState(outState);
    }
}
