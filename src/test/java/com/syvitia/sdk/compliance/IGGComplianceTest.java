/*
 * Drives the compliance check against the stub server started before each test, and checks which
 * listener callback each account and game reach, what a minor's restrictions hold, and how a time
 * window is judged. The check helper switches the current session and game id, runs the check, and
 * blocks until a callback has stored its result in the shared fields that the next assertions
 * read. The session and game id are global, so the teardown puts back the ones the start set up.
 */
package com.syvitia.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import demo.MainActivity;
import demo.Steps;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IGGComplianceTest {
    private MainActivity start;
    /**
     * Name of the callback that fired, or the error's readable unique code; it stays null until
     * the running check answers.
     */
    private String outcome;
    /**
     * Status from the last callback that carries one; an error leaves the previous check's status
     * in place.
     */
    private IGGComplianceStatus status;
    private IGGComplianceRestrictions restrictions;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the start's account and game again, for the tests that follow
        IGGSession.currentSession = new IGGSession("1000001", "eldetia-access-key");
        IGGSDK.sharedInstance().setGameId("1051029902");
    }

    /**
     * Runs one check as account iggId, with an access key derived from it (for example
     * key-1000002), in game gameId, and returns only once outcome is set.
     */
    private void check(String iggId, String gameId) {
        IGGSession.currentSession = new IGGSession(iggId, "key-" + iggId);
        IGGSDK.sharedInstance().setGameId(gameId);
        // Cleared so the wait below ends on this check's answer and not on the previous one's.
        outcome = null;
        new IGGCompliance().check(new IGGCompliance.IGGComplianceClearListener() {
            public void onAdult(IGGComplianceStatus s) {
                outcome = "adult";
                status = s;
            }

            public void onPostponing(IGGComplianceStatus s) {
                outcome = "postponed";
                status = s;
            }

            public void onUnverified(IGGComplianceStatus s) {
                outcome = "unverified";
                status = s;
            }

            public void onError(IGGException e) {
                outcome = e.getReadableUniqueCode();
            }

            public void onFoundMinor(IGGComplianceStatus s, IGGComplianceRestrictions r) {
                outcome = "minor";
                status = s;
                restrictions = r;
            }
        });
        Steps.await(() -> outcome != null);
    }

    @Test
    public void theStartFindsItsMinorAndTheRestrictionsOfTheConfig() {
        Steps.find(start.getWindow().getDecorView(), "Compliance check").performClick();
        String shown = Steps.toast("Compliance:");
        // The start reports whether the current time lies in the play window, so either word is
        // accepted and the wall clock decides which one appears.
        assertTrue(shown, shown.matches("Compliance: minor, "
                + "(within|outside) play time 8:00-22:00, 90.0 min a day, purchases up to 50.0 each, 200.0 a month"));
    }

    @Test
    public void adultUnverifiedAndPostponedAccounts() {
        check("1000002", "1051029902");
        assertEquals("adult", outcome);
        check("1000003", "1051029902");
        assertEquals("unverified", outcome);
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationSumbitted, status.getRealNameVerificationResult().getState());
        // The start's own account, but in another game, reaches the postponed branch, while its
        // status still reports verification as enabled and the account as a minor.
        check("1000001", "1051029903");
        assertEquals("postponed", outcome);
        assertTrue(status.isRealNameVerficationEnable());
        assertTrue(status.getRealNameVerificationResult().isMinor());
    }

    @Test
    public void aMinorsLimitsComeFromTheStageOfTheirLevelAndTheHolidayAllowance() {
        check("1000004", "1051029902");
        assertEquals("minor", outcome);
        IGGPurchaseRestriction purchase = restrictions.getPurchase();
        assertEquals(100.0, purchase.getSingle(), 0);
        assertEquals(400.0, purchase.getMonthly(), 0);
        assertEquals("Under 18: at most 100 a purchase and 400 a month.", purchase.getTips());
        assertEquals(180.0, restrictions.getDuration().getDuration(), 0);
        // The status is stamped in milliseconds when the check runs; a minute's slack covers the
        // wait.
        assertTrue(Math.abs(status.getTimestamp() - System.currentTimeMillis()) < 60000);
    }

    /**
     * Stamps a new status with today's date and the given hour and minute, keeping the seconds and
     * milliseconds of now, and asks whether that moment falls outside window.
     */
    private static boolean violates(IGGComplianceTimeRestriction window, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        IGGComplianceStatus status = new IGGComplianceStatus();
        status.setTimestamp(at.getTimeInMillis());
        return status.checkViolation(window);
    }

    @Test
    public void aTimeWindowMayCrossMidnight() {
        IGGComplianceTimeRestriction night = new IGGComplianceTimeRestriction();
        night.setStart("22:00");
        night.setEnd("2:00");
        // A window that ends before it starts wraps past midnight: 23:30 and 1:00 lie inside it,
        // while 2:01 and 12:00 lie outside.
        assertFalse(violates(night, 23, 30));
        assertFalse(violates(night, 1, 0));
        assertTrue(violates(night, 2, 1));
        assertTrue(violates(night, 12, 0));
        // With the end equal to the start, the window covers the whole day, so 12:00 no longer
        // violates it.
        night.setEnd("22:00");
        assertFalse(violates(night, 12, 0));
    }
}
