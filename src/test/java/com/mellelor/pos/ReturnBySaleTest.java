/*
 * Covers the documents row of the drawer in three tests, each run against a PosServer seeded with
 * an open shift and one held sale. The first test opens the sale from the list, starts its return
 * from the detail screen's action menu, and expects the server to hold a return_sales document
 * pointing back at the sale. The second test replaces the search endpoint so that it counts which
 * pages are asked for: the first page is full, the second is held and then refused. The third test
 * queues the documents' background load, switches to the logs screen, and only then runs the load,
 * which must leave the logs screen in place.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.main.LogsFragment;
import posserver.PosServer;
import printer2.LibCache;

/**
 * A sale the server holds, listed under the drawer's documents row, opened and returned; a search
 * there pages through the server's documents, each page asked for once, and a load that ends after
 * the screen was left draws nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnBySaleTest {

    private static final String CLIENT = "5f0000000000000000000001";
    private PosServer server;
    /**
     * Kept so that each test can sign in as the seed's first user.
     */
    private JSONObject seed;

    @Before
    public void startServer() throws Exception {
        seed = PosServer.readSeed(null);
        JSONObject user = seed.getJSONArray("users").getJSONObject(0);
        JSONObject company = seed.getJSONObject("companies").getJSONObject(CLIENT);
        // An open shift (closed is null) for the first user on the register, so signing in finds a
        // shift already running.
        company.getJSONArray("shifts").put(new JSONObject()
                .put("_id", "5f0000000000000000000901").put("_client", CLIENT).put("_user", user.getString("_id"))
                .put("_register", "5f0000000000000000000501").put("_store", "5f0000000000000000000201")
                .put("number", "1").put("open", 1704067200L).put("closed", JSONObject.NULL).put("money_start", 5000));
        company.getJSONArray("docs").put(CashDesk.heldSale(user));
        server = PosServer.start(0, seed);
        Screen.useServer(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSaleFromTheDocumentsRowIsReturned() throws Exception {
        // Signing in waits until the document cache holds at least one document.
        ActMain main = CashDesk.signIn(seed, () -> !LibCache.getDocuments().isEmpty());

        // the drawer's documents row lists the sale under today
        CashDesk.pressDrawerRow(main, R.id.menu_docs);
        // Waits until the list exists, has its adapter, and lists one child in its first group.
        assertTrue(Screen.waitFor(() -> main.findViewById(R.id.doc_list) != null
                && ((ExpandableListView) main.findViewById(R.id.doc_list)).getExpandableListAdapter() != null
                && ((ExpandableListView) main.findViewById(R.id.doc_list)).getExpandableListAdapter().getChildrenCount(0) == 1, 20000));
        ExpandableListView docs = main.findViewById(R.id.doc_list);

        // the sale opens in the detail screen, whose menu starts its return
        docs.performItemClick(null, docs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // Robolectric only records the started intent, so the test builds the detail screen from
        // it.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActDetail.class.getName(), detail.getComponent().getClassName());
        ActDetail detailScreen = Robolectric.buildActivity(ActDetail.class, detail).setup().get();
        Screen.settle(2000);
        detailScreen.findViewById(R.id.btn_action).performClick();
        Screen.settle(300);
        Screen.pressRow(R.id.action_return);
        // The return screen is started for a result, so it is read from
        // getNextStartedActivityForResult.
        Intent returnIntent = shadowOf(detailScreen).getNextStartedActivityForResult().intent;
        assertEquals(ActReturnBySale.class.getName(), returnIntent.getComponent().getClassName());

        // the return of the checked line ends as a sale return the server holds
        ActivityController<ActReturnBySale> controller = Robolectric.buildActivity(ActReturnBySale.class, returnIntent).setup();
        controller.get().findViewById(R.id.btn_return).performClick();
        // The return screen finishes once the return is done.
        assertTrue(Screen.waitFor(() -> controller.get().isFinishing(), 20000));
        JSONObject saved = null;
        // Scans every document the server holds and keeps the last one whose type is return_sales.
        JSONArray held = server.getDocuments(CLIENT);
        for (int i = 0; i < held.length(); i++) {
            if ("return_sales".equals(held.getJSONObject(i).optString("type"))) saved = held.getJSONObject(i);
        }
        assertNotNull(saved);
        // The return must point back at the held sale through sale_doc_id.
        assertEquals("5f0000000000000000000a01", saved.getString("sale_doc_id"));
        assertEquals(178, saved.getDouble("sum"), 0.001);
    }

    @Test
    public void theDocumentsListAsksForEachPageOnce() throws Exception {
        ActMain main = CashDesk.signIn(seed, () -> !LibCache.getDocuments().isEmpty());
        // the list's searches ask for pages of 50: a first page is full, the second is held back and then refused
        List<String> skips = Collections.synchronizedList(new ArrayList<>());
        // Holds back the reply to the second page until the test counts the latch down.
        CountDownLatch held = new CountDownLatch(1);
        // The held sale serves as the template for each document on a page.
        JSONObject sale = server.getDocuments(CLIENT).getJSONObject(0);
        // Replaces the company's search endpoint with this handler for the rest of the test.
        server.mount("/api/" + CLIENT + "/docs/search", exchange -> {
            // Reads the request body to its end before any reply is written.
            exchange.getRequestBody().readAllBytes();
            String query = exchange.getRequestURI().getQuery();
            JSONObject page = new JSONObject();
            try {
                // Records the skip of each request for 50 documents; for example,
                // "...skip=50&limit=50" records "50".
                if (query.endsWith("limit=50")) skips.add(query.replaceAll(".*skip=(\\d+).*", "$1"));
                // The second page waits up to 10 s for the latch and is then refused with status
                // false.
                if (query.contains("skip=50&")) {
                    held.await(10, TimeUnit.SECONDS);
                    page.put("status", false).put("message", "Busy");
                } else {
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < 50; i++) {
                        // Fifty copies with distinct _id and uuid values, so that the page counts
                        // as full.
                        data.put(new JSONObject(sale.toString()).put("_id", "5f0000000000000000000b" + (10 + i)).put("uuid", "sale-" + i));
                    }
                    page.put("status", true).put("objects", 50).put("data", data);
                }
            } catch (Exception e) {
                // The handler may only throw IOException, so any other exception is wrapped in
                // one.
                throw new IOException(e);
            }
            CashDesk.reply(exchange, page.toString());
        });

        // the register holds no documents, so the list starts empty
        LibCache.updateDocuments(new ArrayList<>());
        CashDesk.pressDrawerRow(main, R.id.menu_docs);
        assertTrue(Screen.waitFor(() -> main.findViewById(R.id.doc_list) != null
                && ((ExpandableListView) main.findViewById(R.id.doc_list)).getExpandableListAdapter() != null, 20000));
        ExpandableListAdapter docs = ((ExpandableListView) main.findViewById(R.id.doc_list)).getExpandableListAdapter();
        EditText number = searchField(main.findViewById(R.id.doc_search));
        // Typing a number into the field starts a search.
        number.setText("1");
        assertTrue(Screen.waitFor(() -> docs.getGroupCount() == 1 && docs.getChildrenCount(0) == 50, 20000));

        // the last row, bound again while the next page is on its way, asks for that page once
        docs.getChild(0, 49);
        assertTrue(Screen.waitFor(() -> skips.size() == 2, 10000));
        // This second bind happens while that page is still held back, so it must not ask for the
        // page again.
        docs.getChild(0, 49);
        Screen.settle(1000);
        assertEquals(Arrays.asList("0", "50"), new ArrayList<>(skips));

        // after the refused page, a new search starts again from the first page
        held.countDown();
        Screen.settle(1000);
        // Counts how many requests were recorded before the new search.
        int before = skips.size();
        number.setText("2");
        assertTrue(Screen.waitFor(() -> skips.size() > before, 10000));
        // The new search must ask for skip 0 again rather than going on from 50.
        assertEquals("0", skips.get(before));
    }

    @Test
    public void theDocumentsLoadEndingAfterTheScreenWasLeftDrawsNothing() throws Exception {
        ActMain main = CashDesk.signIn(seed, () -> !LibCache.getDocuments().isEmpty());
        // the documents' load is held until the logs row has replaced the screen
        Queue<Runnable> loads = new ConcurrentLinkedQueue<>();
        // AsyncTask work is queued here instead of running, which keeps the load from finishing.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        CashDesk.pressDrawerRow(main, R.id.menu_docs);
        assertTrue(Screen.waitFor(() -> !loads.isEmpty(), 20000));
        // Restores the default executor, so that later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        CashDesk.pressDrawerRow(main, R.id.menu_logs);
        assertTrue(Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("content") instanceof LogsFragment, 20000));

        // Runs the held loads only after the logs screen has replaced the documents screen.
        loads.forEach(Runnable::run);
        Screen.settle(1000);
        // The late load must not bring the documents screen back.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("content") instanceof LogsFragment);
    }

    /**
     * Returns the first direct child of the search view that is an EditText, and throws
     * AssertionError if it has none.
     */
    private static EditText searchField(ViewGroup search) {
        for (int i = 0; i < search.getChildCount(); i++) {
            if (search.getChildAt(i) instanceof EditText) return (EditText) search.getChildAt(i);
        }
        throw new AssertionError("no search field");
    }
}
