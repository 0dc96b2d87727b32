/*
 * Walks the help centre from the demo start screen against the stub server and a few local fakes.
 * Categories open a question list that pages on pull-up and reloads on pull-down, and an answer's
 * Yes and No votes are counted on the server. Search highlights the keyword, and Contact us opens
 * the ticket form or chat, or refuses with a toast. The helpers answer, search and routedTo move
 * between screens; search types into the field and lets the main looper run past the typing pause.
 * One test replaces ApiClient and another replaces the default proxy selector, and each puts the
 * original back in finally.
 */
package com.syvitia.crm.module.faq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.faq.api.FaqApi;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQKeywordSearchResult;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.callback.FAQInfoCallback;
import com.syvitia.crm.model.faq.callback.FAQInfoListCallback;
import com.syvitia.crm.model.faq.callback.FAQSearchCallback;
import com.syvitia.crm.model.faq.callback.FAQTypeCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.fragment.TicketChatFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionFormFragment;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import demo.MainActivity;
import demo.Steps;
import stubserver.CrmServer;
import stubserver.StubServer;

/**
 * The help centre from the start's "Help": categories, a category's questions, an answer and its vote, the search,
 * and "contact us".
 */
@RunWith(RobolectricTestRunner.class)
public class FAQScreensTest {
    private Activity start;

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub server, resets TestCrm and builds a new start activity, from
        // which TestCrm.help opens the help centre.
        StubServer.start();
        TestCrm.reset();
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aCategoryOpensItsQuestionsTenAtATimeReloadedByAPullDownAndAQuestionItsAnswerWhereYesIsThanked() {
        IGGContainerActivity container = TestCrm.help(start);
        Steps.tapRow(TestCrm.screen(container, FAQPrimaryTypesFragment.class).getView(), "Account");
        FAQListFragment questions = TestCrm.screen(container, FAQListFragment.class);
        PullToRefreshListView list = questions.getView().findViewById(R.id.ptrlv_faq_common_list);
        // items counts data rows only: the first page holds 10, and the pull-up adds the remaining
        // 2, giving 12.
        Steps.await(() -> items(list.getRefreshableView()) == 10);
        questions.onPullUpToRefresh(list);
        Steps.await(() -> items(list.getRefreshableView()) == 12);
        // a pull down reloads them from the first
        questions.onPullDownToRefresh(list);
        Steps.await(() -> items(list.getRefreshableView()) == 10);

        Steps.tapRow(questions.getView(), "How do I bind my account?");
        View answer = TestCrm.screen(container, FAQContentFragment.class).getView();
        WebView page = answer.findViewById(R.id.wv_faq_content);
        // The answer arrives as HTML data with a base URL once its request returns, so the test
        // waits for it before checking the markup.
        Steps.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("choose <b>Bind</b>"));
        // Votes are read before and after, so the check is an increase of one and does not depend
        // on votes from earlier tests; index 0 holds the useful count.
        int useful = CrmServer.votes("11")[0];
        Steps.find(answer, "Yes").performClick();
        // ll_operation_three appears once the Yes vote has been accepted, with the thank-you tip.
        Steps.await(() -> answer.findViewById(R.id.ll_operation_three).isShown());
        assertEquals(useful + 1, CrmServer.votes("11")[0]);
        assertEquals(start.getString(R.string.yes_evalation_faq_tip), text(answer, R.id.tv_ifhelp_tip));
    }

    @Test
    public void anEmptyReplyReachesEachFaqCallbackAsANullResponse() {
        List<String> codes = new ArrayList<>();
        Replies replies = new Replies(codes);
        // The fake calls back at once on the calling thread with an empty body; the assertion
        // right after the calls depends on each callback having run by then.
        ApiClient.setInstance(new ApiClient() {
            @Override
            public void getRequest(String version, String path, Map<String, String> headers, Map<String, String> params,
                                   ResponseCallback callback) {
                callback.onSuccess("");
            }
        });
        try {
            FaqApi faqs = ModelRegistry.getInstance().getFaqApi();
            faqs.getQuestionDetail(11, replies);
            faqs.searchQuestions("bind", replies);
            faqs.getCategoryQuestions(0, 10, 1, replies);
            faqs.getCategories(FaqApi.ROOT_PARENT_ID, new FAQTypeCallback() {
                @Override
                public void onSuccess(IGGException exception, ArrayList<FAQType> list) {
                    codes.add(exception.getCode() + (list == null ? "" : " with data"));
                }

                @Override
                public void onFailure(IGGException exception, Exception error) {
                    codes.add("failed");
                }
            });
        } finally {
            // Resetting the instance in finally keeps the fake away from other tests, even if a
            // call throws.
            ApiClient.setInstance(null);
        }
        // One code per call, in call order: question detail, search, category questions and then
        // categories. None carries data and none fails, so each empty reply arrives as a success
        // with a null response and its own error code.
        assertEquals(Arrays.asList("260507", "260507", "260407", "260107"), codes);
    }

    @Test
    public void noOffersTheContactOptionsAndContactUsOpensTheNewQuestionForm() throws Exception {
        TestCrm.player("1051029902", "faq-" + System.nanoTime());
        IGGContainerActivity container = TestCrm.help(start);
        View answer = answer(container, "Payment", "I paid but did not receive my items");
        // Index 1 holds the useless count; No must raise it by one and show ll_operation_one with
        // the no tip.
        int useless = CrmServer.votes("21")[1];
        Steps.find(answer, "No").performClick();
        Steps.await(() -> answer.findViewById(R.id.ll_operation_one).isShown());
        assertEquals(useless + 1, CrmServer.votes("21")[1]);
        assertEquals(start.getString(R.string.no_evalation_faq_tip), text(answer, R.id.tv_ifhelp_tip));

        Steps.find(answer, "Contact us").performClick();
        // Contact us must end on the question form screen; routedTo stops as soon as that screen
        // is in place.
        routedTo(container, TicketQuestionFormFragment.class);
    }

    @Test
    public void aVoteThatCannotReachTheServerShowsTheErrorToast() {
        View answer = answer(TestCrm.help(start), "Account", "I cannot log in");
        // The default proxy selector is shared by the whole process, so the original is saved here
        // and restored in finally.
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // every connection goes to a closed port
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            Steps.find(answer, "Yes").performClick();
            // The failure toast is matched up to its opening parenthesis, because the error detail
            // after it varies; ll_operation_two must stay visible after the failed vote.
            assertNotNull(Steps.toast(start.getString(R.string.commit_fail) + "("));
            assertTrue(answer.findViewById(R.id.ll_operation_two).isShown());
        } finally {
            ProxySelector.setDefault(proxies);
        }
    }

    @Test
    public void searchHighlightsTheKeywordAndContactUsRefusesAPlayerWithTenUnfinishedTickets() throws Exception {
        String session = "faq-" + System.nanoTime();
        TestCrm.player("1051029902", session);
        // Ten committed tickets on this session leave the player with ten unfinished tickets,
        // which Contact us must refuse with the more_uncompleted_ticket toast.
        for (int i = 0; i < 10; i++) {
            IGGCRMTest.commitTicket(IGGCRMTest.player(session));
        }
        IGGContainerActivity container = TestCrm.help(start);
        View results = search(container, "bind").getView();
        Steps.await(() -> Steps.find(results, "How do I bind my account?") != null);
        Spanned title = (Spanned) ((TextView) Steps.find(results, "How do I bind my account?")).getText();
        // Exactly one red foreground span must cover only "bind" in the title.
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(Color.RED, marks[0].getForegroundColor());
        assertEquals("bind", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());

        // The second search reuses the open search screen, since the field now exists; a keyword
        // with no match shows the no-result view with its own Contact us.
        search(container, "nothing-like-this");
        Steps.await(() -> results.findViewById(R.id.rl_no_result).isShown());
        Steps.find(results, "Contact us").performClick();
        assertNotNull(Steps.toast(start.getString(R.string.more_uncompleted_ticket)));
    }

    @Test
    public void contactUsOnWayOneOpensTheLatestTicket() throws Exception {
        String session = "faq-" + System.nanoTime();
        TestCrm.player("1051029902", session);
        IGGCRMTest.commitTicket(IGGCRMTest.player(session));
        // The scene opens with TestCrm.scene(null, 1); with one committed ticket on the session,
        // Contact us must lead to the chat screen and not the form.
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).createSence(IGGCRM.FAQ_SENCE, TestCrm.scene(null, 1)).open();
        IGGContainerActivity container = TestCrm.container();
        View results = search(container, "nothing-like-this").getView();
        Steps.await(() -> results.findViewById(R.id.rl_no_result).isShown());
        Steps.find(results, "Contact us").performClick();
        routedTo(container, TicketChatFragment.class);
    }

    /** The answer to this question of this category. */
    private static View answer(IGGContainerActivity container, String category, String question) {
        Steps.tapRow(TestCrm.screen(container, FAQPrimaryTypesFragment.class).getView(), category);
        Steps.tapRow(TestCrm.screen(container, FAQListFragment.class).getView(), question);
        return TestCrm.screen(container, FAQContentFragment.class).getView();
    }

    /** Types the keyword into the search screen (opened from the categories' "Search" the first time). */
    private static FAQSearchFragment search(IGGContainerActivity container, String keyword) {
        // The search field exists only when the search screen is open, so if it is missing, Search
        // is tapped on the categories screen first.
        if (container.findViewById(R.id.et_search_text) == null) {
            TestCrm.screen(container, FAQPrimaryTypesFragment.class);
            Steps.find(container.getWindow().getDecorView(), "Search").performClick();
        }
        FAQSearchFragment search = TestCrm.screen(container, FAQSearchFragment.class);
        ((EditText) container.findViewById(R.id.et_search_text)).setText(keyword);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the search waits for typing to pause
        return search;
    }

    /** Runs the main thread task by task until the container holds a screen of this type (the ticket screens are
     * another part's: the test stops before they draw). */
    private static void routedTo(IGGContainerActivity container, Class<?> type) throws InterruptedException {
        // The deadline is 15 seconds of wall-clock time. Each pass runs one queued main-thread
        // task, or sleeps 20 ms when the queue is empty so that background replies can post
        // theirs. The loop stops as soon as fl_content holds the type, leaving later tasks unrun.
        long end = System.currentTimeMillis() + 15000;
        while (!type.isInstance(container.getSupportFragmentManager().findFragmentById(R.id.fl_content))) {
            assertTrue("not routed", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Notes the code of each reply (and whether it carried data). */
    private static final class Replies implements FAQInfoCallback, FAQSearchCallback, FAQInfoListCallback {
        private final List<String> codes;

        Replies(List<String> codes) {
            this.codes = codes;
        }

        /**
         * Each onSuccess overload records the error code and adds " with data" only when a
         * response came, so a null FAQInfo with code 260507 is recorded as "260507".
         */
        @Override
        public void onSuccess(IGGException exception, FAQInfo info) {
            codes.add(exception.getCode() + (info == null ? "" : " with data"));
        }

        @Override
        public void onSuccess(IGGException exception, FAQKeywordSearchResult result) {
            codes.add(exception.getCode() + (result == null ? "" : " with data"));
        }

        @Override
        public void onSuccess(IGGException exception, ArrayList<FAQInfo> list) {
            codes.add(exception.getCode() + (list == null ? "" : " with data"));
        }

        /**
         * onFailure records "failed", a value the expected list does not contain.
         */
        @Override
        public void onFailure(IGGException exception, Exception error) {
            codes.add("failed");
        }
    }

    /**
     * The adapter count includes header and footer views; for example, 10 rows with one header and
     * one footer give 12 - 1 - 1 = 10.
     */
    private static int items(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
