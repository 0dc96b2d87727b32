/*
 * Tests the "my tickets" screen under Robolectric: one tab page per ticket state, new-marks on
 * rows and badges on tabs, "+" to a new question, and a late ping answer after the screen has
 * closed. Helpers look into the child fragments and private fields by reflection: page finds a tab
 * page by its "ticket_filter" argument, row finds a ticket's row view, badge reads a tab's
 * drawBadge, and supportListeners counts SUPPORT listeners on IGGMessageManager.
 */
package com.syvitia.crm.module.ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.IGGMessageManager;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.module.IGGContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import demo.Steps;

/**
 * My tickets as the ticket scene opens them: a tab per state with its tickets, marks on what is new, and "+" to a new
 * question.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketQuestionListFragmentTest {

    @After
    public void tearDown() {
        // Stops TicketScreens after each test whatever its outcome.
        TicketScreens.stop();
    }

    @Test
    public void eachStateHasItsTabWithNewMarksAndPlusAsksANewQuestion() throws Exception {
        String player = TicketScreens.newPlayer();
        TicketScreens.start(player);
        String open = TicketScreens.commit(player);
        // look marks this open ticket as seen, so its row should show no new-mark.
        TicketScreens.look(player, open);
        String solved = TicketScreens.commit(player);
        // A "solved" confirmation moves the ticket to the waiting-for-evaluation tab.
        TicketScreens.reply(player, solved, "confirmation", "\"solved\"");
        String done = TicketScreens.commit(player);
        TicketScreens.reply(player, done, "confirmation", "\"solved\"");
        // An evaluation after the confirmation moves the ticket to the finished tab.
        TicketScreens.reply(player, done, "evaluation", "{\"service\":5,\"solution\":5,\"suggestion\":\"\"}");

        IGGContainerActivity container = IGGCRMTest.assertScene(IGGCRM.TICKET_SENCE, null, TicketQuestionListFragment.class);
        TicketQuestionListFragment list = TestCrm.screen(container, TicketQuestionListFragment.class);

        assertEquals(View.GONE, row(list, "unresolved", open).findViewById(R.id.iv_point).getVisibility());
        assertEquals(View.VISIBLE, row(list, "resolved_and_unevaluated", solved).findViewById(R.id.iv_point).getVisibility());
        assertEquals(View.VISIBLE, row(list, "finish", done).findViewById(R.id.iv_point).getVisibility());
        // A ticket appears only on its own state's tab, so the solved one is missing from
        // "unresolved".
        assertNull(Steps.find(page(list, "unresolved").getView(), solved));
        // Tabs are indexed 0 unresolved, 1 to evaluate and 2 finished. Only the tabs holding
        // unseen tickets get a badge, and those are awaited because they appear asynchronously.
        Steps.await(() -> badge(list, 1) && badge(list, 2));
        assertFalse(badge(list, 0));
        TicketScreens.tap(container, "To evaluate");
        // Opening the "To evaluate" tab clears its badge.
        assertFalse(badge(list, 1));

        TicketScreens.tap(container, "New question");
        TestCrm.screen(container, TicketQuestionFormFragment.class);
    }

    @Test
    public void aPingAnsweredAfterTheListLeftSubscribesNothing() throws Exception {
        TicketScreens.start("eldetia-access-key");
        List<ResponseCallback> pings = new CopyOnWriteArrayList<>();
        // Ping requests are held rather than answered, so the test chooses when, and after what,
        // they complete. All other GETs go through the default client.
        ApiClient.setInstance(new ApiClient() {
            @Override
            public void getRequest(String apiVersionPath, String path, Map<String, String> headers,
                                   Map<String, String> params, ResponseCallback callback) throws IOException {
                if (path.endsWith("/ping")) {
                    pings.add(callback); // answered later
                } else {
                    super.getRequest(apiVersionPath, path, headers, params, callback);
                }
            }
        });
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).createSence(IGGCRM.TICKET_SENCE, TestCrm.scene(null, -1)).open();
        ActivityController<IGGContainerActivity> scene = Robolectric.buildActivity(IGGContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestCrm.screen(scene.get(), TicketQuestionListFragment.class);
        Steps.await(() -> !pings.isEmpty());
        // The count is taken while the list is alive, to compare against after the late answer.
        int subscribed = supportListeners();

        // The container is destroyed while the pings are still unanswered.
        scene.pause().stop().destroy(); // the player leaves before the ping's answer
        for (ResponseCallback ping : pings) {
            // Each held ping now fails, after the list has gone.
            ping.onFailure(new IOException("late"));
        }

        // An unchanged count means that the late answer added no SUPPORT listener.
        assertEquals(subscribed, supportListeners());
    }

    private static int supportListeners() {
        // clientListeners is a private map keyed by message type, read by reflection.
        Map<IGGMessageType, List<?>> listeners = ReflectionHelpers.getField(IGGMessageManager.sharedInstance(), "clientListeners");
        // A missing entry counts as zero listeners.
        return listeners.get(IGGMessageType.SUPPORT) == null ? 0 : listeners.get(IGGMessageType.SUPPORT).size();
    }

    private static Fragment page(TicketQuestionListFragment list, String filter) {
        // The three tab pages are child fragments, and they are awaited before the search so that
        // none is missed.
        Steps.await(() -> list.getChildFragmentManager().getFragments().size() == 3);
        for (Fragment page : list.getChildFragmentManager().getFragments()) {
            if (filter.equals(page.getArguments().getString("ticket_filter"))) {
                return page;
            }
        }
        // A missing filter fails the test and names the filter.
        throw new AssertionError("no tab for " + filter);
    }

    /** The row of this ticket on the tab of this filter. */
    private static View row(TicketQuestionListFragment list, String filter, String ticketId) {
        Fragment page = page(list, filter);
        Steps.await(() -> page.getView() != null && Steps.find(page.getView(), ticketId) != null);
        // The id's text view sits two levels below the row view, which holds iv_point.
        return (View) Steps.find(page.getView(), ticketId).getParent().getParent();
    }

    private static boolean badge(TicketQuestionListFragment list, int tab) {
        // The first child of siv_questions holds one view per tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) list.getView().findViewById(R.id.siv_questions)).getChildAt(0);
        // The private drawBadge field of the tab view tells whether its badge is drawn.
        return ReflectionHelpers.getField(tabs.getChildAt(tab), "drawBadge");
    }
}
