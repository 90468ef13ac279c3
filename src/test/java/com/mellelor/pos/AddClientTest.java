/*
 * Runs the add-client flow against a local PosServer built from the seed. A sale is started, the
 * add-client button shows a notice, and OK opens the Compose form. Pressing Add while the form is
 * empty must show the required-field error. The name is then typed through Compose semantics, and
 * the server's client list is polled until the name appears. The helpers walk each window's views
 * down into the semantics tree to find the first node that accepts text.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.text.AnnotatedString;

import com.mellelor.pos.lib.LibUtils;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/**
 * The add-client form, opened by the cash desk's add-client button after its notice, refuses a
 * client without a name and creates a named one on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AddClientTest {

    private PosServer server;

    /**
     * Stops the server that the test started, so its port and thread do not outlive the test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addingAClientCreatesItOnTheServer() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        server = PosServer.start(0, seed);
        ActMain main = CashDesk.saleStarted(server, seed);

        // Despite its id, this button is the one that brings up the add-client notice checked
        // next.
        CashDesk.screen(main).findViewById(R.id.favorites_enable_edit).performClick();
        assertTrue(Screen.waitFor(() -> Screen.shows(main.getString(R.string.add_client)), 5000));
        Screen.press(main.getString(R.string.action_ok));
        assertTrue(Screen.waitFor(() -> Screen.shows(main.getString(R.string.title_add_client)), 5000));
        Screen.press(main.getString(R.string.button_add));
        // The required-field error must appear before any text is typed, which shows a nameless
        // client is refused.
        assertTrue(Screen.waitFor(() -> Screen.shows(main.getString(R.string.error_field_required)), 5000));
        typeIntoFirstField("Test Client");
        // Gives the form time to take in the typed text before Add is pressed again.
        Screen.settle(200);
        Screen.press(main.getString(R.string.button_add));

        // Creation reaches the server asynchronously, so its client list for LibUtils.getClient()
        // is polled for up to 20 s.
        assertTrue(Screen.waitFor(() -> hasClient(server.getClients(LibUtils.getClient()), "Test Client"), 20000));
    }

    private static boolean hasClient(JSONArray clients, String name) {
        for (int i = 0; i < clients.length(); i++) {
            // A client with no "name" yields an empty string, so it never matches a non-empty
            // name.
            if (name.equals(clients.optJSONObject(i).optString("name"))) {
                return true;
            }
        }
        return false;
    }

    /** Types the text into the first Compose text field on screen (the form's name field). */
    private static void typeIntoFirstField(String text) {
        // Windows are tried in the order Screen.windows returns them, and the first one holding an
        // editable node wins.
        for (View window : Screen.windows()) {
            SemanticsNode field = findField(window);
            if (field != null) {
                AccessibilityAction<Function1<AnnotatedString, Boolean>> setText =
                        field.getConfig().get(SemanticsActions.INSTANCE.getSetText());
                // Invoking the SetText action with a plain AnnotatedString (no span or paragraph
                // styles) sets the field's text the way an accessibility service would.
                setText.getAction().invoke(new AnnotatedString(text, java.util.Collections.emptyList(), java.util.Collections.emptyList()));
                return;
            }
        }
        throw new AssertionError("no text field on screen");
    }

    private static SemanticsNode findField(View view) {
        if (view instanceof ViewRootForTest) {
            // A Compose host switches the search from views to its unmerged semantics tree, so the
            // field's own node is not folded into its parent.
            return findField(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SemanticsNode found = findField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode findField(SemanticsNode node) {
        // A node counts as a text field when its semantics config carries the SetText action.
        // Otherwise children are searched depth first, in order.
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = findField(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
