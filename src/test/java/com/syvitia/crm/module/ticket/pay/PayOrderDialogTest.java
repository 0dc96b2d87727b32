/*
 * Drives the repayment dialog through the real chat screen: each test signs in the start's player,
 * opens ticket 901's chat, taps the pay row, then works the orders grid, the unpaid prompt or the
 * load-failure tip. The orders load asynchronously, so every check waits with Steps.await, and the
 * outcome is read from the state dialog's failure view and the toast. tearDown puts the shared
 * ExternalApiClient and the TicketScreens state back so that neither a replaced client nor a
 * session leaks into the next test.
 */
package com.syvitia.crm.module.ticket.pay;

import static demo.Steps.await;
import static demo.Steps.find;
import static demo.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.R;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.fragment.TicketChatFragment;
import com.syvitia.crm.module.ticket.fragment.TicketScreens;
import com.syvitia.crm.model.ExternalApiClient;
import com.syvitia.crm.model.ResponseCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Map;

/**
 * The repayment dialog opened from a ticket chat's pay row: support's latest message on ticket 901 asks for 4.99 USD of
 * repayment record 77 (crm-data.json: two unpaid orders).
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderDialogTest {

    @After
    public void tearDown() {
        // Drops the client that aFailedLoadShowsTheTipAndATapLoadsAgain installs, so its failing
        // first call cannot reach later tests.
        ExternalApiClient.setInstance(null);
        TicketScreens.stop();
    }

    @Test
    public void payRowListsTheUnpaidOrdersAndTheStoreAnswersUnpaid() throws Exception {
        Dialog dialog = openFromPayRow();
        View orders = dialog.findViewById(R.id.sahgv_orders);
        // Waits until the grid is visible and shows the $9.99 order, so the clicks below act on
        // loaded rows.
        await(() -> orders.isShown() && find(orders, "$9.99") != null);
        assertNotNull(find(dialog.getWindow().getDecorView(),
                "Amount to pay: 4.99 USD. Still unpaid: 4.99 USD. Tap an order to pay it."));
        assertNotNull(find(orders, "Unpaid"));

        // The row is found by its price text and then clicked as item 0 of the grid.
        View first = find(orders, "$4.99");
        ((GridView) orders).performItemClick(first, 0, 0);

        // The purchase opens a new dialog; it is taken right away, and the wait is for its failure
        // layout, which appears only once the store answers.
        Dialog state = ShadowDialog.getLatestDialog();
        await(() -> state.findViewById(R.id.rl_fail).isShown());
        assertEquals("The purchase failed.", toast("The purchase failed"));
    }

    @Test
    public void aReturnThroughTheUnpaidPromptStillPays() throws Exception {
        Dialog dialog = openFromPayRow();
        View orders = dialog.findViewById(R.id.sahgv_orders);
        await(() -> orders.isShown() && find(orders, "$9.99") != null);
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Cancel on the orders dialog does not simply close it: it raises the unpaid prompt on
        // top, checked here by its exact class.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(UnpayTipDialog.class, prompt.getClass());

        prompt.findViewById(R.id.tv_cancel).performClick(); // back to the orders
        // The orders dialog must be showing again before the item click, or the click would act on
        // a hidden grid.
        await(dialog::isShowing);
        ((GridView) orders).performItemClick(find(orders, "$4.99"), 0, 0);

        assertEquals("The purchase failed.", toast("The purchase failed"));
    }

    @Test
    public void aFailedLoadShowsTheTipAndATapLoadsAgain() throws Exception {
        // A one-element array holds the counter because the anonymous class can only capture
        // effectively final locals.
        int[] calls = {0};
        ExternalApiClient.setInstance(new ExternalApiClient() {
            @Override
            public void getSupportRequest(String path, Map<String, String> headers, Map<String, String> params,
                                          ResponseCallback callback) throws IOException {
                // Post-increment: the first call sees 0 and throws, so the dialog's first load
                // fails; the second call, from the tip tap, sees 1 and makes the real request.
                if (calls[0]++ == 0) {
                    throw new IOException("no network");
                }
                super.getSupportRequest(path, headers, params, callback);
            }
        });
        Dialog dialog = openFromPayRow();
        View tip = dialog.findViewById(R.id.tv_load_fail_tip);
        await(tip::isShown);

        tip.performClick();

        GridView orders = dialog.findViewById(R.id.sahgv_orders);
        // A count of 2 is the two unpaid orders of the data the class names.
        await(() -> orders.isShown() && orders.getAdapter().getCount() == 2);
    }

    /** Ticket 901 of the start's player (support asks for 4.99 USD of repayment 77), its chat open, its pay row tapped. */
    private static Dialog openFromPayRow() throws Exception {
        TicketScreens.start("eldetia-access-key");
        IGGContainerActivity container = IGGCRMTest.assertScene(IGGCRM.CHAT_SENCE, "901", TicketChatFragment.class);
        View[] amount = new View[1];
        // The lambda stores the view it finds in the array, so the view can be used once await
        // returns.
        await(() -> (amount[0] = find(container.getWindow().getDecorView(), "$4.99")) != null);
        ((View) amount[0].getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(PayOrderDialog.class, dialog.getClass());
        return dialog;
    }
}
