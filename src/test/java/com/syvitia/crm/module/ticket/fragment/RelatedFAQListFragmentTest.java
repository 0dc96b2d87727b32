/*
 * Tests the related-FAQ flow under Robolectric: a new player with no tickets lands on the question
 * form, "See more" opens the full related list, and tapping a row opens that FAQ's answer.
 * TicketScreens.start comes before any scene is opened, and tearDown stops it after each test.
 */
package com.syvitia.crm.module.ticket.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.fragment.FAQContentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import demo.Steps;

/**
 * The related FAQs of the new-question form's category: all of them from its "See more", each opening its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedFAQListFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the next test's TicketScreens.start begins
        // from a stopped state.
        TicketScreens.stop();
    }

    @Test
    public void seeMoreListsEveryRelatedFaqAndATapOpensItsAnswer() throws Exception {
        TicketScreens.start(TicketScreens.newPlayer());
        // A new player has no tickets, so the scene that shows is the failed-loading one, and it
        // holds the question form directly.
        IGGContainerActivity container = IGGCRMTest.assertScene(IGGCRM.FAILED_LOADING_SENCE, null, TicketQuestionFormFragment.class);
        View form = TestCrm.screen(container, TicketQuestionFormFragment.class).getView();
        // "See more" shows only once the form's related FAQs have loaded, so tapping before this
        // wait could find nothing.
        Steps.await(() -> Steps.find(form, "See more") != null);
        TicketScreens.tap(container, "See more");

        View list = TestCrm.screen(container, RelatedFAQListFragment.class).getView();
        for (String title : new String[] {"I cannot log in", "How do I bind my account?", "Will I lose my guest progress?"}) {
            // Each title is awaited on its own because the list fills in asynchronously.
            Steps.await(() -> Steps.find(list, title) != null);
        }
        Steps.tapRow(list, "Will I lose my guest progress?");

        FAQContentFragment answer = TestCrm.screen(container, FAQContentFragment.class);
        // The tapped FAQ reaches its answer screen as the serialized "faq_info" argument, and 13
        // is the id this title has in the stub data.
        assertEquals(13, ((FAQInfo) answer.getArguments().getSerializable("faq_info")).getId());
    }
}
