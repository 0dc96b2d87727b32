/*
 * Tests the new-question form under Robolectric: category choice, the dynamic fields of the chosen
 * category and their checks, guest email and id, and an attached picture. The stub's stored ticket
 * is read back to check what was sent, and the chat that opens is checked after submission.
 * newQuestion goes from the ticket list through "New question" and selects category 1. formShown
 * waits until four dynamic fields have been built, and both tests rely on that count.
 */
package com.syvitia.crm.module.ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.dynamicform.FormSubmitHelper;
import com.syvitia.crm.module.ticket.dynamicform.FormViewFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import demo.Steps;
import stubserver.CrmServer;

/**
 * The new-question form: its categories, the dynamic form of the chosen one with its checks, the guest's email and
 * id, an attached picture; the ticket it sends to the stub server and the chat it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketQuestionFormFragmentTest {

    @After
    public void tearDown() {
        // Stops TicketScreens after each test whatever its outcome.
        TicketScreens.stop();
    }

    @Test
    public void aGuestsQuestionGoesWithItsFormPictureEmailAndIdAndOpensItsChat() throws Exception {
        TicketScreens.start("");
        // The ticket scene first shows the ticket list, and newQuestion goes on from there to the
        // form.
        IGGContainerActivity container = IGGCRMTest.assertScene(IGGCRM.TICKET_SENCE, null, TicketQuestionListFragment.class);
        View form = newQuestion(container);
        // the category's first two related FAQs, and its fields: those of every player, and a guest's email and id
        Steps.await(() -> Steps.find(form, "I cannot log in") != null && Steps.find(form, "How do I bind my account?") != null);
        // The email row is shown on this first question, and the id row is filled in below as
        // well.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_email).getVisibility());
        Steps.field(form, "* Email").setText("guest@player.example");
        Steps.field(form, "Account id").setText("1000003");
        Steps.field(form, "Your character's name").setText("Hero");
        Steps.field(form, "What happens when you log in?").setText("It says wrong password");
        Steps.find(form.findViewById(1004), ImageView.class).performClick(); // the screenshot's empty slot
        TicketScreens.pickPicture(container);
        TicketScreens.tap(container, "Submit");

        // Submitting replaces the form with the chat, and the new ticket's id comes in its
        // "ticketId" argument.
        TicketChatFragment chat = TestCrm.screen(container, TicketChatFragment.class);
        JsonObject ticket = CrmServer.ticket(chat.getArguments().getString("ticketId"));
        JsonObject fields = ticket.getAsJsonObject("fields");
        assertEquals("guest@player.example", fields.get("email").getAsString());
        assertEquals("1000003", fields.get("iggid").getAsString());
        assertEquals("101", fields.get("category_id").getAsString());
        // form_data is a JSON string held inside the field, so only a substring is checked.
        assertTrue(fields.get("form_data").getAsString().contains("\"value\":\"Hero\""));
        // device_info is itself a JSON string, so it is parsed before dev_os_version is read.
        assertEquals("Android " + Build.VERSION.RELEASE, JsonParser.parseString(fields.get("device_info").getAsString())
                .getAsJsonObject().get("dev_os_version").getAsString());
        // The picked picture reaches the stub as the "image0" file part.
        assertTrue(ticket.getAsJsonObject("files").has("image0"));
        Steps.await(() -> Steps.find(chat.getView(), "Did this help you?") != null);
        // Row 1 shows the submitted form as text, beginning with the character name line.
        assertTrue(TicketScreens.rows(chat).get(1).startsWith("user:Character name:Hero\n"));

        // the next question: email and id are known
        View next = newQuestion(IGGCRMTest.assertScene(IGGCRM.TICKET_SENCE, null, TicketQuestionListFragment.class));
        // Once email and id have been sent, the next form hides both rows.
        assertEquals(View.GONE, next.findViewById(R.id.ll_email).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.ll_iggid).getVisibility());
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefusedWithTheFormsMessage() throws Exception {
        TicketScreens.start(TicketScreens.newPlayer());
        // A player without tickets gets the failed-loading scene, which shows the form directly.
        IGGContainerActivity container = IGGCRMTest.assertScene(IGGCRM.FAILED_LOADING_SENCE, null, TicketQuestionFormFragment.class);
        // a player without tickets gets the form, its login category chosen
        View form = formShown(container);
        // Only one required field is filled, and the character name field is left empty.
        Steps.field(form, "What happens when you log in?").setText("It says wrong password");
        TicketScreens.tap(container, "Submit");

        // The toast names the first empty required field, using the form's own message.
        assertEquals("Please fill in: Character name", Steps.toast("Please fill in"));
        // The refused submit keeps the form on screen.
        assertTrue(TicketScreens.shown(container) instanceof TicketQuestionFormFragment);
    }

    @Test
    public void anOptionalEmailFieldMayBeLeftEmpty() {
        // The item has an email filter but no required flag, so empty input must pass the check.
        FormItem email = new Gson().fromJson("{\"id\":\"3001\",\"type\":\"text\",\"title\":\"Email\",\"filter\":[\"email\"]}",
                FormItem.class);
        LinearLayout form = new LinearLayout(RuntimeEnvironment.getApplication());
        // FormViewFactory builds the field view the same way the form does, so buildSubmitData can
        // read it back from the layout.
        form.addView(FormViewFactory.getInstance().createView(RuntimeEnvironment.getApplication(), email));

        // The first value of the result says whether the checks passed.
        assertTrue(FormSubmitHelper.buildSubmitData(form, Collections.singletonList(email)).first);
    }

    /** "+" on my tickets, then the login category chosen: the form's view once its fields are built. */
    private static View newQuestion(IGGContainerActivity container) throws Exception {
        TestCrm.screen(container, TicketQuestionListFragment.class);
        TicketScreens.tap(container, "New question");
        View form = TestCrm.screen(container, TicketQuestionFormFragment.class).getView();
        Spinner primary = form.findViewById(R.id.s_faq_primary_type);
        // A count above 1 means the categories have loaded beyond the entry at position 0, so
        // selecting position 1 is valid.
        Steps.await(() -> primary.getCount() > 1);
        primary.setSelection(1);
        return formShown(container);
    }

    private static View formShown(IGGContainerActivity container) {
        View form = TestCrm.screen(container, TicketQuestionFormFragment.class).getView();
        // The chosen category's form has four fields. Waiting for four children means they are all
        // built before any field is filled.
        Steps.await(() -> ((LinearLayout) form.findViewById(R.id.ll_dynamic_info)).getChildCount() == 4);
        return form;
    }
}
