/*
 * Opens the product card with a product from the server seed data, passed as an intent extra, and
 * checks the name line and the per-store stock rows the card builds. Only the first seeded store
 * is saved to the cache, so exactly one stock row is expected.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.Product;
import app.model.Store;

import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;
import printer2.LibCache;

/** The product card, opened as the sale screen opens it on a long press, shows the product and its stock per store. */
@RunWith(RobolectricTestRunner.class)
public class ActDialogProductTest {

    @Test
    public void theCardShowsTheProductAndItsStock() throws Exception {
        // The seed's first company supplies the first store and the first catalog product that
        // feed the card.
        JSONObject company = PosServer.readSeed(null).getJSONObject("companies").getJSONObject("5f0000000000000000000001");
        LibCache.init(RuntimeEnvironment.getApplication(), LibUtils.getClient());
        ArrayList<Store> stores = new ArrayList<>();
        stores.add(Store.fromJson(company.getJSONArray("stores").getJSONObject(0)));
        LibCache.saveStores(stores);
        Product milk = Product.fromJson(company.getJSONArray("catalog").getJSONObject(0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActDialogProduct.class);
        intent.putExtra("arg_object", milk);
        ActDialogProduct activity = Robolectric.buildActivity(ActDialogProduct.class, intent).setup().get();

        // Not finishing means the card accepted the extra rather than closing at once.
        assertFalse(activity.isFinishing());
        assertEquals("Milk 1 l", ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
        ViewGroup stock = activity.findViewById(R.id.single_item_items_container);
        assertEquals(1, stock.getChildCount());
        assertEquals("Main store", ((TextView) stock.getChildAt(0).findViewById(R.id.item_name_text)).getText().toString());
        // Everything from the first non-digit on is dropped, so a shown value such as "40.000 pcs"
        // compares as 40.
        assertEquals("40", ((TextView) stock.getChildAt(0).findViewById(R.id.item_value_text)).getText().toString().replaceAll("[^0-9].*", ""));
    }
}
