/*
 * Checks a loyalty sale end to end against an in-process UdsApiServer. The setup seeds one
 * customer and the program settings and points the app's preferences at the server. The test looks
 * the customer up by code, applies points to a receipt and posts it. Each service call returns
 * LiveData, which awaitValue observes while running the main looper until a non-Idle value
 * arrives. The server's request log then fixes the order of the three HTTP calls.
 */
package app.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import app.customer.DocumentUtils;
import app.model.Client;
import app.model2.OperationTypeInfo;
import app.model.Receipt;
import app.model2.OperationType2;
import com.mellelor.pos.lib.LibApp;
import printer2.LibCache;
import result.model.Result;
import uds.PurchaseInfo;
import uds.UdsResult;
import uds.server.UdsApiServer;

/** The bonus job: a UDS customer found by card code, points applied and the purchase posted. */
@RunWith(RobolectricTestRunner.class)
public class UdsBonusPurchaseTest {
    private UdsApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new UdsApiServer();
        server.setCredentials("company-1", "key-1");
        server.addCustomer(new UdsApiServer.Customer("u-1001", "123456789", "+79123456789", "Ivan", 1001L, 300.0, 0.0, 5.0, null));
        server.setSettings(new JSONObject("{\"baseDiscountPolicy\":\"CHARGE_SCORES\",\"purchaseByPhone\":true,"
                + "\"usePointsByPhone\":true,\"loyaltyProgramSettings\":{\"maxScoresDiscount\":30,\"rate\":1}}"));
        server.start();
        // commit writes synchronously, so the service created later in the test already sees a
        // company id and key that match the server's credentials, and the server's URL.
        LibApp.getPreferences().edit()
                .putString("pref_uds_company_id", "company-1")
                .putString("pref_uds_api_key", "key-1")
                .putString("pref_uds_api_url", server.getBaseUrl())
                .commit();
    }

    @After
    public void stopServer() {
        // Stopped after each test so no server outlives its test.
        server.stop();
    }

    @Test
    public void customerFoundByCodeAndPurchasePosted() throws Exception {
        LibCache.init(RuntimeEnvironment.getApplication(), "shop-1");
        Client known = new Client("client-1", "Ivan");
        known.setUdsId("u-1001");
        LibCache.addClient(known);
        BonusService service = BonusServiceProvider.instance.create(BonusSystemConfig.create());

        Object lookup = awaitValue(service.calculateBonus(new BonusQuery.ByCode("123456789"), 1000.0));
        BonusLookupResult.Found found = (BonusLookupResult.Found) lookup;
        assertEquals("u-1001", found.getCustomer().getCustomerId());
        // 300 agrees with both the customer's 300-point balance and 30% of the 1000 total under
        // maxScoresDiscount.
        assertEquals(300.0, found.getMaxRedeemable(), 0.001);

        Receipt doc = new Receipt(new OperationTypeInfo(OperationType2.SALE));
        doc.setSubtotal(1000.0);
        doc.applyDiscountPercentValue(0.0);
        doc.setUserName("Anna");
        service.applyAmount(150.0, doc);
        // 150 points off the 1000 subtotal leaves 850 to pay, which is also the cash the posted
        // purchase must show.
        assertEquals(850.0, doc.getPaidAmount(), 0.001);

        UdsResult.Success posted = (UdsResult.Success) awaitValue(service.observeLoyalty(DocumentUtils.toSnapshot(doc)));
        PurchaseInfo purchase = posted.getValue();
        assertEquals(150.0, purchase.getPoints(), 0.001);
        assertEquals(850.0, purchase.getCash(), 0.001);
        // 300 - 150 spent + 5% of 850 earned
        assertEquals(192.5, server.findCustomer("u-1001", null, null).points, 0.001);

        List<String> requests = server.getRequests();
        // Only the starts of the logged requests are checked: lookup, then settings, then the
        // operation post. The whole log is printed if one fails.
        assertTrue(requests.toString(), requests.get(0).startsWith("GET customers/find?code=123456789&total=1000.0"));
        assertTrue(requests.toString(), requests.get(1).equals("GET settings"));
        assertTrue(requests.toString(), requests.get(2).startsWith("POST operations {"));
    }

    /** The first value after Idle, running the main looper while the HTTP call answers. */
    private static Object awaitValue(LiveData<Result> data) throws InterruptedException {
        final Result[] last = new Result[1];
        Observer<Result> observer = value -> last[0] = value;
        data.observeForever(observer);
        long end = System.currentTimeMillis() + 10000;
        // Loops until a value other than Idle arrives or ten seconds pass. Each pass runs the main
        // looper's queued work and sleeps 10 ms, so work posted from the HTTP call can reach the
        // observer.
        while ((last[0] == null || last[0] instanceof Result.Idle) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        data.removeObserver(observer);
        // A Failure is rethrown with its message and cause, so the test reports the service error.
        // On timeout the last value is still null or Idle, and the line below fails the test.
        if (last[0] instanceof Result.Failure) {
            throw new AssertionError(((Result.Failure) last[0]).getMessage(), ((Result.Failure) last[0]).getCause());
        }
        return ((Result.Success) last[0]).getValue();
    }
}
