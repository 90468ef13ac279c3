/*
 * Hosts an AccountFragment for one Product in the activity's content area, without a layout of its
 * own. onCreate prepares LibCache, then takes the product and the modification flag from saved
 * state or, failing that, from intent extras, and hands both to the fragment. onSaveInstanceState
 * stores them under the same keys so recreation reads them back. Requests through showFragment do
 * nothing here.
 */
package com.mellelor.pos;

import android.content.Intent;
import android.os.Bundle;

import app.main.AccountFragment;
import app.model.Product;

import com.mellelor.pos.lib.LibUtils;

import printer2.LibCache;

import app.callback.DialogCallback;

public class ActDialogProduct extends BaseDialogActivity implements DialogCallback {

    private Product product;
    private boolean isModificationBase;

    @Override
    public void showFragment(int fragmentId, Bundle args) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LibCache is initialised before the fragment is created.
        LibCache.init(this, LibUtils.getClient());
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            product = (Product) savedInstanceState.getSerializable("arg_object");
            isModificationBase = savedInstanceState.getBoolean("arg_is_modification_base", false);
        } else if (intent != null) {
            product = (Product) intent.getSerializableExtra("arg_object");
            isModificationBase = intent.getBooleanExtra("arg_is_modification_base", false);
        }
        // A missing product still reaches the fragment as a null "arg_object", with the flag
        // defaulting to false.
        Bundle args = new Bundle();
        args.putSerializable("arg_object", product);
        args.putBoolean("arg_is_modification_base", isModificationBase);
        getSupportFragmentManager().
                beginTransaction().
                replace(android.R.id.content, AccountFragment.newInstance(args)).
                commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (product != null) {
            outState.putSerializable("arg_object", product);
        }
        // The flag is always saved; the product only when present.
        outState.putBoolean("arg_is_modification_base", isModificationBase);
        super.onSaveInstanceState(outState);
    }
}
