/*
 * Robolectric tests of the game's store as reached from the start screen. start() launches
 * StubServer and MainActivity and waits for the first item load to report "Not Cache Payment
 * Items". setUp then pulls the private IGGPay and its ListView out by reflection. The tests tap
 * the "Store items" button, read rows straight from the list's adapter and order the first item.
 * They also call IGGPay's private purchase callbacks directly and compare the latest toast.
 * PlayStore.answer is static state shared by every test; it is UNPAID unless one test switches it
 * to PAID for a single order.
 */
package eldetia.act;

import static demo.Steps.await;
import static demo.Steps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.sdk.R;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPayment.IGGPurchaseFailureType;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;
import playstore.PlayStore;
import stubserver.StubServer;

/**
 * The game's store from the start: IGGPay prepares the payment, lists the items, buys and reports.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGPayTest {
    private MainActivity activity;
    private IGGPay pay;
    private ListView storeItems;

    @Before
    public void setUp() throws Exception {
        activity = start();
        // The field names "iggPay", "mListView" and "payment" are read reflectively. Renaming any
        // of them fails each test with an AssertionError from field().
        pay = (IGGPay) field(activity, "iggPay");
        storeItems = (ListView) field(pay, "mListView");
    }

    /**
     * The start, once the store is prepared and has made its first load of the items (nothing cached yet).
     */
    public static MainActivity start() throws Exception {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tests rely on the start's own first load having finished before they run. That load
        // found no cache, so any later load in the same test sees the cached items.
        await(() -> ShadowToast.showedToast("Not Cache Payment Items"));
        return activity;
    }

    @Test
    public void storeItemsLoadCachedThenFreshAndAreListed() throws Exception {
        List<String> loads = new ArrayList<>();
        // loadItems returns true once a load has started. The listener records the cached answer
        // and the fresh answer in the order they arrive.
        assertTrue(((IGGPayment) field(pay, "payment")).loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> items) {
                loads.add("fresh " + items.size());
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
                loads.add("cached " + items.size());
            }
        }));
        // The click comes while that load is still under way, so IGGPay answers "loading, try
        // later." instead of listing.
        click("Store items");
        assertTrue(ShadowToast.showedToast("loading, try later."));
        await(() -> loads.size() == 2);
        // The cached list (3 items, saved by the start's load) must be reported before the fresh
        // one.
        assertEquals(List.of("cached 3", "fresh 3"), loads);

        // Now nothing is loading, so the click starts a load that ends by setting the list's
        // adapter.
        click("Store items");
        assertTrue(ShadowToast.showedToast("start load."));
        await(() -> storeItems.getAdapter() != null);
        // getView with a null convertView builds a detached row, so its texts can be checked
        // without laying out the list. Row 1 is the 330-gem item; row 2's button reads "subscibe",
        // spelled as the screen shows it.
        View row = storeItems.getAdapter().getView(1, null, storeItems);
        assertEquals("330 Gems", text(row, R.id.item_title));
        assertEquals("point:330", text(row, R.id.item_point));
        assertTrue(text(row, R.id.item_price).startsWith("plateForm Price: USD 4.99"));
        assertEquals("order", text(row, R.id.order_button));
        assertEquals("subscibe", text(storeItems.getAdapter().getView(2, null, storeItems), R.id.order_button));
    }

    @Test
    public void purchaseAnsweredUnpaidIsReportedAsFailed() throws Exception {
        order();
        assertEquals("Failed to make a purchase", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureTypesAndDeliveryStatesMapToMessages() throws Exception {
        // The static answer is restored in finally, so a timeout here cannot leave later tests
        // with paid purchases.
        PlayStore.answer = PlayStore.Answer.PAID;
        try {
            order();
            await(() -> "Waiting for payment to finish".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PlayStore.answer = PlayStore.Answer.UNPAID;
        }
        // The private callbacks are called through reflection, one call per enum value.
        Method failed = IGGPay.class.getDeclaredMethod("onIGGPurchaseFailed", IGGPurchaseFailureType.class);
        failed.setAccessible(true);
        // failures is indexed by ordinal, so its order must follow IGGPurchaseFailureType's
        // declaration order. An added enum value would run past the end of the array.
        String[] failures = {"Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway",
                "Failed to make a purchase", "User cancels the purchase"};
        for (IGGPurchaseFailureType type : IGGPurchaseFailureType.values()) {
            failed.invoke(pay, type);
            assertEquals(failures[type.ordinal()], ShadowToast.getTextOfLatestToast());
        }
        Method finished = IGGPay.class.getDeclaredMethod("onIGGPurchaseFinished", IGGPaymentGatewayResult.class);
        finished.setAccessible(true);
        // Each row is a state, the iggId as a JSON literal, and the expected toast. Gson builds
        // the result from that JSON. The same DELIVERED state gives different messages for iggId
        // 1000001 and 42.
        String[][] states = {{"DELIVERED", "\"1000001\"", "Payment succeeded:1000001"},
                {"REQUEST_ACK", "null", "Payment succeeded:(Consume)"},
                {"DELIVERED", "\"42\"", "Pay for success, but subscribe to the IGGID:42"},
                {"PROCESSING", "null", "Payment succeeded, Please wait for a goods to be sent"}};
        for (String[] state : states) {
            finished.invoke(pay, new Gson().fromJson("{\"state\":\"" + state[0] + "\",\"iggId\":" + state[1] + "}",
                    IGGPaymentGatewayResult.class));
            assertEquals(state[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void localeChangeRebuildsThePayment() throws Exception {
        Object before = field(pay, "payment");
        // Earlier toasts are cleared, so only a load caused by the broadcast can satisfy the wait
        // below.
        ShadowToast.reset();
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        await(() -> ShadowToast.showedToast("Cache Payment Items"));
        // assertNotSame demands a new IGGPayment object, not the old one reloaded.
        assertNotSame(before, field(pay, "payment"));
    }

    /**
     * Lists the items, then orders the first.
     */
    private void order() throws Exception {
        // The wait is for a different adapter than the one before the click. This works whether or
        // not a list was already shown.
        Adapter before = storeItems.getAdapter();
        click("Store items");
        await(() -> storeItems.getAdapter() != before);
        storeItems.getAdapter().getView(0, null, storeItems).findViewById(R.id.order_button).performClick();
        // Idling runs the work the order click posts to the main thread, so callers can check its
        // toast right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the start's button showing text.
     */
    private void click(String text) {
        // find returns null when no shown view has this text, so a missing button ends in a
        // NullPointerException.
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static Object field(Object object, String name) {
        try {
            // getDeclaredField only looks at the object's own class, not its superclasses. Any
            // reflective failure becomes an AssertionError.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
