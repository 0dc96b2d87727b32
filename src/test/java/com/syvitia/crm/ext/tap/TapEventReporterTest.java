/*
 * Reports a new-ticket tap through TapEventReporter and waits until the stub server has recorded
 * an event for this test's game. A random game id keeps this event apart from events that other
 * tests send to the same server. The timestamp, in seconds, must fall between the time taken
 * before the report and the time after the event arrived.
 */
package com.syvitia.crm.ext.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syvitia.crm.TestCrm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import demo.Steps;
import stubserver.CrmServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TapEventReporterTest {

    @Test
    public void newTicketTapReachesTheServerWithItsGameAndTime() throws Exception {
        StubServer.start();
        String game = UUID.randomUUID().toString();
        TestCrm.player(game, "session-" + game);
        long before = System.currentTimeMillis() / 1000;

        TapEventReporter.reportNewTicketTap();

        // A one-element array lets the lambda keep the matching event, because a lambda can only
        // capture effectively final locals.
        JsonObject[] event = new JsonObject[1];
        Steps.await(() -> (event[0] = CrmServer.events().stream().filter(e -> game.equals(e.get("game").getAsString()))
                .findFirst().orElse(null)) != null);
        assertEquals("tap.new_ticket", event[0].get("name").getAsString());
        long time = Long.parseLong(event[0].get("timestamp").getAsString());
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
    }
}
