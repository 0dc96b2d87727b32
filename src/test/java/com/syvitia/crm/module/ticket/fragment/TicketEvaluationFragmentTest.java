/*
 * Tests the evaluation flow: the player confirms ticket 900 as solved in the chat, the evaluation
 * form first refuses a low score without a suggestion, then sends the score to the stub and closes
 * the container with a thank-you tip. TicketScreens.start must run before the scene is opened.
 */
package com.syvitia.crm.module.ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.common.component.activity.IGGTipActivity;
import com.syvitia.crm.module.IGGContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import demo.Steps;
import stubserver.CrmServer;

/**
 * The evaluation of a ticket its player confirmed solved in the chat: sent as a reply, then the container closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketEvaluationFragmentTest {

    @After
    public void tearDown() {
        // Stops TicketScreens after the test whatever its outcome.
        TicketScreens.stop();
    }

    @Test
    public void aSolvedTicketsEvaluationIsSentAndTheContainerCloses() throws Exception {
        // ticket 900 of the start's player: support marked it solved
        TicketScreens.start("eldetia-access-key");
        IGGContainerActivity container = IGGCRMTest.assertScene(IGGCRM.CHAT_SENCE, "900", TicketChatFragment.class);
        TestCrm.screen(container, TicketChatFragment.class);
        // The solved prompt appears only after the chat has loaded, so "Yes" is tapped only after
        // this wait.
        Steps.await(() -> Steps.find(container.getWindow().getDecorView(), "Is your problem solved?") != null);
        TicketScreens.tap(container, "Yes");

        View evaluation = TestCrm.screen(container, TicketEvaluationFragment.class).getView();
        // Answering "Yes" already sets the stub's state to "Resolved", before any evaluation is
        // sent.
        assertEquals("Resolved", CrmServer.ticket("900").get("state").getAsString());
        evaluation.findViewById(R.id.rb_service_less_five).performClick(); // a low score wants a suggestion
        TicketScreens.tap(container, "Submit");
        // A service score below five with an empty suggestion is refused, and the toast asks for a
        // suggestion.
        assertEquals("Please tell us what we can do better", Steps.toast("Please tell us"));
        ((TextView) evaluation.findViewById(R.id.et_suggest_info)).setText("Answer sooner");
        TicketScreens.tap(container, "Submit");

        // Submitting with a suggestion finishes the container activity.
        Steps.await(container::isFinishing);
        JsonObject sent = CrmServer.ticket("900").getAsJsonObject("evaluation");
        // The stub stores the rb_service_less_five choice as service 2, and solution stays at its
        // 5.
        assertEquals(2, sent.get("service").getAsInt());
        assertEquals(5, sent.get("solution").getAsInt());
        assertEquals("Answer sooner", sent.get("suggestion").getAsString());
        // The container starts IGGTipActivity, and its EXTRA_TIP_INFO begins with the thank-you
        // text.
        Intent tip = shadowOf(container).getNextStartedActivity();
        assertEquals(IGGTipActivity.class.getName(), tip.getComponent().getClassName());
        assertTrue(tip.getStringExtra(IGGTipActivity.EXTRA_TIP_INFO).startsWith("Thank you for your evaluation"));
    }
}
