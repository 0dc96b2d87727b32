/*
 * Drives IGGContainerActivity through the public scene API and the demo start activity against the
 * stub server. Hiding the scene moves the task back, closing finishes the container, and back
 * starts a new container at the FAQ entrance. A changed locale reaches the next container, a
 * refused game shows the error dialog, and the tip and sub-category screens show their content.
 * Before each test, setUp starts the stub server, resets TestCrm and builds the demo MainActivity.
 * Steps.await polls for the conditions that are reached asynchronously.
 */
package com.syvitia.crm.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGSence;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.common.component.activity.IGGTipActivity;
import com.syvitia.crm.module.faq.fragment.FAQPrimaryTypesFragment;
import com.syvitia.crm.module.faq.fragment.FAQSubTypesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import demo.MainActivity;
import demo.Steps;
import stubserver.StubServer;

/**
 * The container of the help centre's scene: the scene's hide, close and back, its locale, the error dialog, the tip
 * screen and the sub-categories screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGContainerActivityTest {
    private Activity start;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        TestCrm.reset();
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theSceneHidesClosesAndGoesBackToANewContainer() {
        IGGSence scene = IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).createSence(IGGCRM.FAQ_SENCE, TestCrm.scene(null, -1));
        scene.open();
        // The container is fetched once and kept, so the same instance is checked after hide and
        // after close.
        IGGContainerActivity container = TestCrm.container();
        scene.hide();
        Steps.await(() -> shadowOf(container).isTaskMovedToBack());
        // Hiding must only move the task to the back; the container must not be finishing.
        assertFalse(container.isFinishing());
        scene.close();
        Steps.await(container::isFinishing);
        // After close, back must start a new container, read here from the application's queue of
        // started activities, with the FAQ entrance extra.
        scene.back();
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IGGContainerActivity.ENTRANCE_FAQ, reopened.getIntExtra(IGGContainerActivity.ENTRANCE_EXTRA, 0));
    }

    @Test
    public void changeLocalAppliesToTheNextScene() {
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).changeLocal(start, Locale.FRENCH);
        IGGContainerActivity container = TestCrm.help(start);
        // The locale is changed before the container opens, so the container's resources must
        // already list French as their first locale.
        assertEquals(Locale.FRENCH, container.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void aRefusedGameGetsTheErrorDialog() throws Exception {
        TestCrm.player(null, "faq-" + System.nanoTime());
        TestCrm.help(start);
        // The dialog is awaited because it appears only once the refused request has returned.
        Steps.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content must be error_tip_content formatted with code 4003, and tapping OK must
        // close the dialog.
        assertEquals(start.getString(R.string.error_tip_content, 4003),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTipScreenShowsItsTextUntilOk() {
        IGGContainerActivity container = TestCrm.help(start);
        IGGContainerActivity.FragmentNavigator.getInstance().showTip(
                TestCrm.screen(container, FAQPrimaryTypesFragment.class), R.string.yes_evalation_faq_tip);
        // showTip starts IGGTipActivity; the test builds that intent into a real activity so it
        // can check the text and confirm that OK finishes it.
        Intent started = shadowOf(container).getNextStartedActivity();
        Activity tip = Robolectric.buildActivity(IGGTipActivity.class, started).setup().get();
        assertEquals(start.getString(R.string.yes_evalation_faq_tip), ((TextView) tip.findViewById(R.id.tv_finish_tip)).getText());
        tip.findViewById(R.id.bt_ok).performClick();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void theSubCategoriesScreenListsACategorysChildren() {
        IGGContainerActivity container = TestCrm.help(start);
        Bundle account = new Bundle();
        // The bundle gives parent id 1 and the name "Account". The title must become that name,
        // and the loading progress must be hidden once the child "Guest accounts" appears.
        account.putInt(FAQSubTypesFragment.KEY_PARENT_ID, 1);
        account.putString(FAQSubTypesFragment.KEY_CATEGORY_NAME, "Account");
        container.openFaqSubTypes(account);
        View screen = TestCrm.screen(container, FAQSubTypesFragment.class).getView();
        Steps.await(() -> Steps.find(screen, "Guest accounts") != null);
        assertEquals("Account", ((TextView) container.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(screen.findViewById(R.id.pb_load_faq_common_list).isShown());
    }
}
