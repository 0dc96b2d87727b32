/*
 * Exercises the payment flows reachable from the start: the cashier desk activity paying by
 * Alipay, paying by WeChat and cancelling; the direct Alipay and WeChat payment classes; and the
 * new and old purchase restriction processors. Each test begins from IGGPayTest.start(). Payments
 * report back through result intents or through callbacks into the shared codes list. The
 * restriction helpers clear that list first and then wait until one code has arrived. The gateway
 * test takes a host down through StubServer.DOWN and restores it in a finally block.
 */
package com.syvitia.sdk.payment.general_iap;

import static demo.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.syvitia.sdk.R;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;
import demo.Steps;
import eldetia.act.IGGPayTest;
import eldetia.game.wxapi.WXPayEntryActivity;
import stubserver.StubServer;

/**
 * The cashier desk from the start, the direct Alipay and WeChat payments, and the purchase restriction processors,
 * against the stand-ins (which answer unpaid) and the payment gateway stub.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralPaymentTest {
    private static final String GAME = "1051029902";
    private static final String IGG_ID = "1000001";

    private MainActivity main;
    /**
     * Result codes in arrival order; the restriction helpers read their answer from index 0.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Error passed with the last code by the new restriction processor; the old processor's helper
     * leaves it unchanged.
     */
    private IGGException error;

    @Before
    public void start() throws Exception {
        // the start's first load of the items (a tap while it runs loads nothing)
        main = IGGPayTest.start();
    }

    @Test
    public void cashierDeskAlipayAnswersFailedAndCancelCancels() throws Exception {
        Intent desk = openCashierDesk();
        IGGCashierDeskActivity alipay = Robolectric.buildActivity(IGGCashierDeskActivity.class, desk).setup().get();
        assertEquals("Pay(￥6.00)", ((android.widget.TextView) alipay.findViewById(R.id.tv_pay)).getText().toString());
        alipay.findViewById(R.id.tv_pay).performClick();
        // The desk sets its result only as it finishes, so the test waits for that before reading
        // the code.
        await(alipay::isFinishing);
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseFailed, payResultCode(alipay));

        // A second desk built from the same intent tests cancel without the first payment's state;
        // its result is read at once, without waiting.
        IGGCashierDeskActivity cancelled = Robolectric.buildActivity(IGGCashierDeskActivity.class, desk).setup().get();
        cancelled.findViewById(R.id.tv_cancel).performClick();
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseCancel, payResultCode(cancelled));
    }

    @Test
    public void cashierDeskWeChatPayAnswersFailed() throws Exception {
        IGGCashierDeskActivity desk = Robolectric.buildActivity(IGGCashierDeskActivity.class, openCashierDesk())
                .setup().get();
        // Selecting the WeChat row before tapping pay sends the payment through WeChat.
        desk.findViewById(R.id.rl_wxpay).performClick();
        desk.findViewById(R.id.tv_pay).performClick();
        // The payment's answer reaches the desk only once the WXPayEntryActivity started for it
        // has been built.
        answerFromWeChat(desk);
        await(desk::isFinishing);
        assertEquals(IGGPayResultCode.IGGPaymentPurchaseFailed, payResultCode(desk));
    }

    @Test
    public void directAlipayAndWeChatPaymentsAnswerFailed() throws Exception {
        // The null restriction is cast to pick the pay overload that takes an
        // IGGPurchaseRestriction; codes::add collects the result code.
        new IGGAlipayPayment(main).pay(item(1001, 0.99, 6), (IGGPurchaseRestriction) null, codes::add);
        // Waiting for the Alipay code before starting WeChat keeps the order of the two codes
        // fixed.
        await(() -> codes.size() == 1);
        IGGWXPayment weChat = new IGGWXPayment(main);
        weChat.pay(item(1001, 0.99, 6), "wx5e1c0a7d3b9f2468", (IGGPurchaseRestriction) null, codes::add);
        answerFromWeChat(main);
        await(() -> codes.size() == 2);
        weChat.destroy();
        assertEquals(List.of(-1, -1), codes);
    }

    /**
     * In these cases the new processor decides from the limits and the item alone, so no host has
     * to be taken down.
     */
    @Test
    public void restrictionRulesDecideLocally() throws Exception {
        assertEquals(-7, restrict(item(1002, 4.99, 30), 1, 0));   // single above the item's price
        assertEquals(-7, restrict(item(1002, 4.99, 30), 0, -1));  // monthly closed
        assertEquals(1, restrict(item(9999, 4.99, 30), 0, 0));    // monthly unlimited: the gateway is not asked
    }

    @Test
    public void gatewayLimitStatesWithOneRetry() throws Exception {
        assertEquals(-7, restrict(item(1002, 4.99, 30), 0, 10));   // its price (30 RMB) runs out of the monthly quota
        assertEquals(4, restrictOld(1002, true, 10));
        // With the gateway host down, the request moves to the other route; there a monthly quota
        // of 100 lets the 30 RMB item through.
        StubServer.DOWN.add("pay.sdk.example");
        try {   // answered on the accelerated route
            assertEquals(1, restrict(item(1002, 4.99, 30), 0, 100));
            assertEquals(0, restrictOld(1002, true, 100));
        } finally {
            StubServer.DOWN.remove("pay.sdk.example");
        }
        // With the gateway back, item 9999 against a monthly quota of 100 answers -5, and the
        // callback's error reports that one occurred.
        assertEquals(-5, restrict(item(9999, 4.99, 30), 0, 100));
        assertTrue(error.isOccurred());
        assertEquals(-1, restrictOld(9999, false, 0));
    }

    private Intent openCashierDesk() throws Exception {
        // mListView is private, so it is read by reflection from the object held in main's iggPay
        // field.
        ListView storeItems = (ListView) IGGPayTest.field(IGGPayTest.field(main, "iggPay"), "mListView");
        Steps.find(main.getWindow().getDecorView(), "Store items").performClick();
        // The desk is opened from the loaded items, so the test waits until the list has an
        // adapter.
        await(() -> storeItems.getAdapter() != null);
        Steps.find(main.getWindow().getDecorView(), "Cashier desk").performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The desk must be started for a result under REQUEST_PAY_CODE, since the pay code comes
        // back in that result.
        assertEquals(IGGCashierDesk.REQUEST_PAY_CODE, started.requestCode);
        // Takes the same start off main's plain queue of started activities, so that queue holds
        // only later starts.
        shadowOf(main).getNextStartedActivity();
        // The tests build the desk from this intent themselves, because Robolectric records the
        // start without launching the activity.
        return started.intent;
    }

    /**
     * The WeChat stand-in answers by starting the game's WXPayEntryActivity.
     */
    private static void answerFromWeChat(Activity payer) throws Exception {
        // The answer is started asynchronously, so the helper waits until the payer has a start
        // queued.
        await(() -> shadowOf(payer).peekNextStartedActivity() != null);
        Intent answer = shadowOf(payer).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Setting up the entry activity delivers the answer, as the waits that follow it in the
        // tests show.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }

    private static int payResultCode(Activity desk) {
        // Both failed and cancelled payments come back as RESULT_OK; the pay code sits in the
        // extra and reads 0 if it is absent.
        assertEquals(Activity.RESULT_OK, shadowOf(desk).getResultCode());
        return shadowOf(desk).getResultIntent().getIntExtra(IGGCashierDesk.PAY_RESULT_CODE_KEY, 0);
    }

    private static IGGGameItem item(int id, double usd, double rmb) {
        // Doubles concatenate with a decimal point, so item(1002, 4.99, 30) yields a JSON price
        // object of {"USD":4.99,"RMB":30.0} for id 1002.
        return new Gson().fromJson("{\"id\":" + id + ",\"title\":\"Gems\",\"purchase\":{\"prices\":{\"USD\":" + usd
                + ",\"RMB\":" + rmb + "}}}", IGGGameItem.class);
    }

    /**
     * Runs the new processor with the given single and monthly limits and returns its one code; in
     * these tests a monthly limit of 0 means unlimited and -1 means closed.
     */
    private int restrict(IGGGameItem item, double single, double monthly) throws Exception {
        IGGPurchaseRestriction restriction = new IGGPurchaseRestriction();
        restriction.setSingle(single);
        restriction.setMonthly(monthly);
        codes.clear();
        new IGGPurchaseRestrictionProcessor(GAME, IGG_ID, item, restriction).process((e, code) -> {
            error = e;
            codes.add(code);
        });
        await(() -> codes.size() == 1);
        return codes.get(0);
    }

    /**
     * Same for the old processor, which takes an item id, an anti-addiction flag and a quota
     * instead of an item and limits; its error is not kept.
     */
    private int restrictOld(int itemId, boolean antiAddiction, double quota) throws Exception {
        codes.clear();
        new IGGPaymentPurchaseRestrictionProcessor(GAME, IGG_ID, itemId,
                new IGGPaymentPurchaseRestriction(antiAddiction, quota)).process((e, code) -> codes.add(code));
        await(() -> codes.size() == 1);
        return codes.get(0);
    }
}
