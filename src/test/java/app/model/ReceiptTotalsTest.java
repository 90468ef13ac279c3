/*
 * Checks Receipt.recalculate and its discount, bonus and tax methods on small sales with round
 * prices, so each expected total can be worked out by hand. Every test builds its receipt through
 * sale() from products made by product(). The cache is opened before each test, and the tax test
 * saves its store into it. Store and tax settings come from preferences, written with commit so
 * that recalculate sees them.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.model2.OperationType2;
import app.model2.OperationTypeInfo;

import com.mellelor.pos.lib.LibApp;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer2.LibCache;

/** The totals the sale screen takes from its receipt (Receipt.recalculate over its SaleItem lines). */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTotalsTest {

    @Before
    public void openCache() {
        LibCache.init(RuntimeEnvironment.getApplication(), "company-1");
    }

    @Test
    public void linesWithQuantityDiscountAndVatAddUp() {
        Product milk = product("Milk", 45, 20.0);
        Product apples = product("Apples", 10, null);
        SaleItem three = new SaleItem(milk);
        three.setQuantity(3);
        three.setDiscountPercent(10);
        SaleItem half = new SaleItem(apples);
        half.setQuantity(0.5);
        Receipt doc = sale(three, half);
        doc.recalculate();

        // 3 × 45 = 135, less 10%, is 121.5. With 20% VAT counted inside the price, that gives
        // 121.5 × 20 / 120 = 20.25. A line with no VAT rate has null VAT.
        assertEquals(121.5, three.getTotal(), 0.001);
        assertEquals(20.25, three.getVat(), 0.001);
        assertNull(half.getVat());
        // 135 + 0.5 × 10 = 140 before discount. The 13.5 discount is 9.64% of that, leaving 126.5.
        assertEquals(140.0, doc.getSubtotal(), 0.001);
        assertEquals(13.5, doc.getDiscountSum(), 0.001);
        assertEquals(9.64, doc.getDiscountPercent(), 0.001);
        assertEquals(126.5, doc.getSum(), 0.001);
        assertEquals(3.5, doc.getQty(), 0.001);
        assertEquals(20.25, doc.getVatSum(), 0.001);
    }

    @Test
    public void aReceiptDiscountIsSpreadOverTheLinesToTheCent() {
        Receipt doc = sale(new SaleItem(product("A", 33.33, null)), new SaleItem(product("B", 33.33, null)),
                new SaleItem(product("C", 33.34, null)));
        doc.recalculate();
        doc.applyDiscountPercentValue(10);
        // 10% of the 100 subtotal.
        assertEquals(10.0, doc.getDiscountSum(), 0.001);
        doc.applyDiscountPercentAll();
        doc.recalculate();
        // 3.33 on each line leaves a cent over, which the largest line takes
        assertEquals(3.34, doc.getProductsCopy().get(2).getDiscountSum(), 0.001);
        assertEquals(10.0, doc.getDiscountSum(), 0.001);
        assertEquals(90.0, doc.getSum(), 0.001);

        // a fixed discount beyond the subtotal is held to it
        doc.applyDiscountSum(250);
        // 250 against a 100 subtotal becomes a 100% discount and a zero sum.
        assertEquals(100.0, doc.getDiscountPercent(), 0.001);
        assertEquals(0.0, doc.getSum(), 0.001);
    }

    @Test
    public void bonusPointsAreSharedOverTheLinesAndTakenOffTheSum() {
        Receipt doc = sale(new SaleItem(product("A", 10, null)), new SaleItem(product("B", 10, null)),
                new SaleItem(product("C", 10, null)));
        doc.setBonusDiscount(1.0);
        doc.distributeBonuses(1.0, 1.0, 0.6);
        doc.recalculate();
        ArrayList<SaleItem> lines = doc.getProductsCopy();
        // a third each, the first of the equal lines taking the cent left over
        assertEquals(0.34, lines.get(0).getBonusSpent(), 0.001);
        assertEquals(0.33, lines.get(2).getBonusDiscount(), 0.001);
        assertEquals(0.2, lines.get(1).getBonusCashback(), 0.001);
        assertEquals(9.66, lines.get(0).getPayable(), 0.001);
        assertEquals(29.0, doc.getSum(), 0.001);
    }

    @Test
    public void storeTaxesAreTakenOutOfOrAddedToTheSum() throws Exception {
        LibApp.getPreferences().edit().putString("pref_store_id", "store-1").commit();
        Store store = new Store("store-1", "Main store");
        store.setTaxes(new ArrayList<>(Arrays.asList(tax("t1", "city", 10), tax("t2", "state", 10))));
        LibCache.saveStores(new ArrayList<>(Arrays.asList(store)));

        LibApp.getPreferences().edit().putString("pref_taxes_type", "include").commit();
        Receipt included = sale(new SaleItem(product("Tea", 120, null)));
        included.recalculate();
        // With taxes included, the two 10% taxes sit inside the 120 price: 120 − 120 / 1.2 = 20,
        // and the sum stays 120.
        assertEquals(20.0, included.getTaxTotal(), 0.001);
        assertEquals(120.0, included.getSum(), 0.001);
        assertEquals(2, included.getTaxes().size());

        LibApp.getPreferences().edit().putString("pref_taxes_type", "exclude").commit();
        Receipt added = sale(new SaleItem(product("Tea", 120, null)), new SaleItem(product("Tea", 80, null)));
        added.recalculate();
        // With taxes excluded, they are added on top: 20% of 200 is 40, giving 240. Each tax alone
        // is 10% of 200, that is 20.
        assertEquals(40.0, added.getTaxTotal(), 0.001);
        assertEquals(240.0, added.getSum(), 0.001);
        assertEquals(20.0, added.getTaxes().get(0).getTotal(), 0.001);
    }

    private static Product product(String name, double price, Double vat) {
        // The id is the lower-cased name, so lines share an id only when their names match, as the
        // two Tea lines do.
        Product product = new Product(name.toLowerCase(), name);
        product.setPrice(price);
        product.setVat(vat);
        return product;
    }

    private static Tax tax(String id, String code, double rate) throws Exception {
        return Tax.factory.fromJson(new JSONObject().put("_id", id).put("name", code).put("code", code).put("rate", rate));
    }

    private static Receipt sale(SaleItem... lines) {
        Receipt doc = new Receipt(new OperationTypeInfo(OperationType2.SALE));
        doc.setProducts(new ArrayList<>(Arrays.asList(lines)));
        return doc;
    }
}
