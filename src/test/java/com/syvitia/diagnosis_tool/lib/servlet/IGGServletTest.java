/*
 * Runs two diagnosis servlets without any screen and collects each result through a callback that
 * appends to a shared list; result() insists on exactly one and parses its toString as JSON. The
 * ping test runs on the test thread and compares the parsed fields with the summary line of the
 * system ping; the port test starts the check and advances the main looper by the check's own
 * timeout.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPingConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IGGServletTest {
    /**
     * A thread-safe list, as a started servlet can report from another thread while the test
     * thread reads.
     */
    private final List<IGGIServletResult> results = new CopyOnWriteArrayList<>();

    private JsonObject result() {
        // Exactly one result per check, so a missing or a repeated callback fails here.
        assertEquals(1, results.size());
        return JsonParser.parseString(results.get(0).toString()).getAsJsonObject();
    }

    @Test
    public void pingTakesTheRoundTripTimesFromTheSummaryOfTheSystemPing() {
        IGGPingServlet ping = new IGGPingServlet(RuntimeEnvironment.getApplication(), results::add);
        ping.setConfigure(new IGGPingConfigure("127.0.0.1", 0));

        // run() rather than start(), so the ping has finished on this thread before the result is
        // read.
        ping.run();

        JsonObject result = result();
        // The four groups are min, avg, max and mdev; a line "min/avg/max/mdev =
        // 0.03/0.05/0.07/0.01 ms" gives min "0.03" and mdev "0.01".
        Matcher summary = Pattern.compile("min/avg/max/mdev = ([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+) ms")
                .matcher(result.get("output").getAsString());
        assertTrue(result.toString(), summary.find());
        assertTrue(result.get("success").getAsBoolean());
        assertEquals(summary.group(1), result.get("min").getAsString());
        assertEquals(summary.group(2), result.get("avg").getAsString());
        assertEquals(summary.group(3), result.get("max").getAsString());
        assertEquals(summary.group(4), result.get("mdev").getAsString());
    }

    @Test
    public void aCheckWithNoAnswerInItsTimeEndsAsATimeout() throws Exception {
        StubServer.start();
        // the stub server holds a stalled request for 2 s: on the device's clock the check's time runs out first
        IGGPortReachableServlet port = new IGGPortReachableServlet(RuntimeEnvironment.getApplication(), results::add);
        port.setConfigure(new IGGPortReachableConfigure("collect.tw.example", 80));

        port.start();
        // Advancing the looper's clock by getTimeout() fires the check's timer, while in real time
        // the stalled request is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(port.getTimeout()));

        JsonObject result = result();
        assertEquals(IGGServletFinishReason.TIMEOUT, result.get("finishReason").getAsInt());
        assertFalse(result.get("success").getAsBoolean());
        assertTrue(result.get("output").getAsString().endsWith(" timeout"));
    }
}
