/*
 * Tests for the pre-login terms screen: `sdkShowGameTerms` either opens
 * `PreLoginContractsActivity` or answers "ignore" at once, depending on the server's terms config
 * and on whether the user has already agreed. Each test starts from the config set in `config()`,
 * builds the started activity, ticks items or presses buttons, and checks the "accept", "refuse"
 * or "ignore" answer logged under the showterm tag. It also checks the agreement sync the server
 * receives and that the screen finishes.
 */
package com.calravik.figurestorygp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.gs.android.menu.PreLoginContractsActivity;
import com.gs.android.weblib.AgreementFullActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PreLoginContractsTest extends GameHarness {
    /**
     * Reassigned by each `open()`, so after a second open it refers to the new activity.
     */
    private PreLoginContractsActivity terms;

    /**
     * One terms row for the config. The HTML label becomes the checkbox text with tags removed
     * ("Terms 3"), and `mustSelect` 1 marks the row as needed to start.
     */
    private static Map<String, Object> item(int type, int mustSelect) {
        Map<String, Object> item = new HashMap<>();
        item.put("agreement_type", type);
        item.put("show_content", "<b>Terms " + type + "</b>");
        item.put("agreement_detail_url", "http://127.0.0.1:18086/terms/" + type);
        item.put("must_select", mustSelect);
        return item;
    }

    @Before
    public void config() {
        // With agreement state 0 and item state 1 the screen is shown. Types 3 and 4 are required
        // and type 6 is optional, in rows 0, 1 and 2.
        server.termsConfig.put("show_agreement_state", 0);
        server.termsConfig.put("show_item_state", 1);
        server.termsConfig.put("show_update", 1);
        server.termsConfig.put("item_version", "v1");
        server.termsConfig.put("agreement_config_list", Arrays.asList(item(3, 1), item(4, 1), item(6, 0)));
    }

    private void open() {
        game.sdkShowGameTerms("");
        // The SDK only starts an intent, so the activity is built from it here. The wait ends
        // either when the screen finishes itself (ignored) or when its start button is laid out.
        Intent intent = nextStarted();
        terms = Robolectric.buildActivity(PreLoginContractsActivity.class, intent).setup().get();
        waitFor(() -> terms.isFinishing() || terms.findViewById(R.id.gs_id_btn_start) != null);
    }

    private CheckBox item(int index) {
        ViewGroup itemView = (ViewGroup) ((LinearLayout) terms.findViewById(R.id.gs_id_terms_container)).getChildAt(index);
        return itemView.findViewById(R.id.gs_id_terms_name_checkbox);
    }

    private View start() {
        return terms.findViewById(R.id.gs_id_btn_start);
    }

    @Test
    public void startIsEnabledOnlyWithEveryRequiredItemAndTheAgreementIsKept() {
        open();
        assertEquals(3, ((LinearLayout) terms.findViewById(R.id.gs_id_terms_container)).getChildCount());
        // Only required rows gate the start button: it turns on once rows 0 and 1 are ticked, with
        // row 2 left unticked.
        assertEquals("Terms 3", item(0).getText().toString());
        assertFalse(start().isEnabled());
        item(0).setChecked(true);
        assertFalse(start().isEnabled());
        item(1).setChecked(true);
        assertTrue(start().isEnabled());
        start().performClick();
        waitFor(() -> logged("--xiaomengsdk showterm", "accept"));
        // The optional third row was left unticked, so night push is false and the sync sends
        // `night_agreement_status` 0 with both required statuses 1.
        assertTrue(logged("--xiaomengsdk nightPush", "false"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/gapi/client/sync_agreement_status")
                && r.contains("{\"night_agreement_status\":0,\"user_agreement_status\":1,\"privacy_agreement_status\":1}")));
        assertTrue(terms.isFinishing());
        // agreed to this version: the next open is ignored
        open();
        assertTrue(terms.isFinishing());
        assertTrue(logged("--xiaomengsdk showterm", "ignore"));
    }

    @Test
    public void allAgreeTicksEveryItem() throws InterruptedException {
        open();
        terms.findViewById(R.id.gs_id_btn_all_agree).performClick();
        assertTrue(item(0).isChecked() && item(1).isChecked() && item(2).isChecked());
        // a tap after the debounce, before the reply, sends no second sync
        Thread.sleep(1100);
        start().performClick();
        waitFor(() -> logged("--xiaomengsdk nightPush", "true"));
        // The extra wait gives a second reply time to be logged before the single showterm entry
        // is counted.
        Thread.sleep(300);
        waitFor(terms::isFinishing);
        assertEquals(1, org.robolectric.shadows.ShadowLog.getLogsForTag("--xiaomengsdk showterm").size());
    }

    @Test
    public void closeRefuses() {
        open();
        ((ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(logged("--xiaomengsdk showterm", "refuse"));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void termsNotNeededAreIgnored() {
        // Either an agreement state of 1 or an item state of 0 makes the screen finish unseen, and
        // each open logs one showterm answer.
        server.termsConfig.put("show_agreement_state", 1);
        open();
        assertTrue(terms.isFinishing());
        server.termsConfig.put("show_agreement_state", 0);
        server.termsConfig.put("show_item_state", 0);
        open();
        assertTrue(terms.isFinishing());
        assertEquals(2, org.robolectric.shadows.ShadowLog.getLogsForTag("--xiaomengsdk showterm").size());
    }

    @Test
    public void offlineShowsTheScreenWithoutItemsUntilAgreedOnce() {
        // With the server stopped no items load, so the list is empty and start stays disabled.
        // "All agree" still accepts, and that agreement is kept for the next open even while
        // offline.
        server.stop();
        open();
        assertFalse(terms.isFinishing());
        assertEquals(0, ((LinearLayout) terms.findViewById(R.id.gs_id_terms_container)).getChildCount());
        assertFalse(start().isEnabled());
        terms.findViewById(R.id.gs_id_btn_all_agree).performClick();
        waitFor(() -> logged("--xiaomengsdk showterm", "accept"));
        open();
        assertTrue(terms.isFinishing());
        assertTrue(logged("--xiaomengsdk showterm", "ignore"));
    }

    @Test
    public void detailOpensTheItemsPageAndNightPushHasNone() {
        open();
        ViewGroup usage = (ViewGroup) ((LinearLayout) terms.findViewById(R.id.gs_id_terms_container)).getChildAt(0);
        // The detail button opens the row's `agreement_detail_url` in the web activity.
        usage.findViewById(R.id.gs_id_terms_btn_detail).performClick();
        Intent detail = nextStarted();
        assertEquals(AgreementFullActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18086/terms/3", detail.getStringExtra("url"));
        ViewGroup nightPush = (ViewGroup) ((LinearLayout) terms.findViewById(R.id.gs_id_terms_container)).getChildAt(2);
        // Row 2 (type 6) hides its detail button even though its config has a URL.
        assertEquals(View.GONE, nightPush.findViewById(R.id.gs_id_terms_btn_detail).getVisibility());
    }
}
