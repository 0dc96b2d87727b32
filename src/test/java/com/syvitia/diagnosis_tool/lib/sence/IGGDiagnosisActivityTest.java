/*
 * Tests the network check under Robolectric: setUp starts StubServer, points the device's first
 * DNS server at the local machine and clears the two factory singletons, then the screen tests
 * open IGGDiagnosisActivity through the start screen's button and the intent it fires. The full
 * check is driven by runUntil, which lets real time and the main looper's clock advance together,
 * and the uploaded report is then looked up in CollectServer by the serial number the screen
 * shows. Three tests call the upload service, the HTTP flow and the utilities directly, and the
 * last one drives the scene's hide and close.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.diagnosis_tool.lib.IGGSenceFactory;
import com.syvitia.diagnosis_tool.lib.R;
import com.syvitia.diagnosis_tool.lib.bean.IGGSenceBean;
import com.syvitia.diagnosis_tool.lib.net.service.IGGDiagnosisToolService;
import com.syvitia.diagnosis_tool.lib.net.service.base.Constant;
import com.syvitia.diagnosis_tool.lib.net.service.base.IGGBaseHttpCallback;
import com.syvitia.diagnosis_tool.lib.net.service.base.IGGHttpFlow;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitResult;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletFactory;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadConfigure;
import com.syvitia.diagnosis_tool.lib.utils.IGGImageUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGMD5Util;
import com.syvitia.diagnosis_tool.lib.utils.IGGPathUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import demo.MainActivity;
import demo.Steps;
import stubserver.CollectServer;
import stubserver.StubServer;

/**
 * The network check as the start opens it: one check of each kind against the stub hosts (dnsmasq on 127.0.0.1:53
 * answers the DNS lookup, as .ci/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class IGGDiagnosisActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The DNS lookup check then asks the local resolver, and the report's DNS_SERVER entry
        // comes out as asserted in the check test.
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        // as in a new process: the factories keep the first context they are given
        ReflectionHelpers.setStaticField(IGGSenceFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(IGGServletFactory.class, "instance", null);
    }

    /** Clicks the start's "Network check" and opens the screen it asks for. */
    private static IGGDiagnosisActivity openFromStart() {
        // setup() takes the start through create, start and resume, so its views exist for the
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Steps.find(main.getWindow().getDecorView(), "Network check").performClick();
        // Robolectric records the launch but does not start the activity, so the recorded intent
        // is replayed into a built IGGDiagnosisActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(IGGDiagnosisActivity.class, intent).setup().get();
    }

    /** Lets real time pass, the main looper's clock in step, until done (at most 60 s). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 100 ms give the 60 s limit; the loop stops as soon as done is true and
        // does not fail on timeout, leaving that to the caller's assertions.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            // Sleeping lets the background work (the check tools, the upload) run in real time,
            // while idleFor moves the paused main looper's clock by the same 100 ms so posted and
            // delayed messages run too.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void theStartOpensTheScreenWithTheCheckButton() {
        IGGDiagnosisActivity activity = openFromStart();

        Button check = activity.findViewById(R.id.bt_operation);
        assertEquals("Check", check.getText().toString());
        assertTrue(check.isEnabled());
        // Four beans, matching the four report items checked in the next test.
        assertEquals(4, ((List<?>) activity.getIntent().getSerializableExtra(IGGDiagnosisActivity.TEST_BEANS)).size());
        // Setup must leave a traceroute executable in the app's files directory.
        assertTrue(new File(activity.getFilesDir(), "traceroute").canExecute());
    }

    @Test
    public void checkRunsEveryCheckWithProgressThenUploadsTheReportAndShowsItsSerialNumber() throws Exception {
        IGGDiagnosisActivity activity = openFromStart();
        Button check = activity.findViewById(R.id.bt_operation);
        TextView progress = activity.findViewById(R.id.tv_progress_tip);
        TextView tip = activity.findViewById(R.id.tv_other_tip);

        check.performClick();
        // The progress text stays empty until the first update, so any text means the check has
        // begun.
        runUntil(() -> progress.getText().length() > 0);
        // One decimal and a percent sign, e.g. "37.5%"; the text itself is the failure message.
        assertTrue(progress.getText().toString(), progress.getText().toString().matches("\\d+\\.\\d%"));
        assertFalse(check.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_animation).getVisibility());

        runUntil(() -> tip.getText().toString().contains("SN:"));
        // The greedy .* drops everything through the last "SN:" on the line, so a tip ending
        // "SN:ABC" yields "ABC".
        String sn = tip.getText().toString().replaceFirst(".*SN:", "");
        // CollectServer keeps each received report by serial number; null means the upload never
        // arrived, and the tip text is the failure message.
        Map<String, String> report = CollectServer.REPORTS.get(sn);
        assertNotNull(tip.getText().toString(), report);
        // The button is enabled again only after the run has ended.
        assertTrue(check.isEnabled());
        assertEquals("1051029902", report.get("game_id"));
        // DNS_SERVER is a list with each server followed by a comma; with only the overridden
        // server it is that one entry and a comma.
        assertEquals("127.0.0.1,", JsonParser.parseString(report.get("device_info")).getAsJsonObject()
                .get("DNS_SERVER").getAsString());
        // every check gave its result from the real tool: ping, DNS lookup (dnsmasq), traceroute, port connect
        JsonArray items = JsonParser.parseString(report.get("reports")).getAsJsonArray();
        assertEquals(4, items.size());
        // Items are told apart by their subject prefix, so their order in the report is not
        // checked; the last branch is the port check.
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            String subject = item.get("subject").getAsString();
            assertTrue(item.toString(), item.get("success").getAsBoolean());
            if (subject.startsWith("ping")) {
                assertTrue(item.get("result").getAsString().startsWith("min/avg/max/mdev = "));
            } else if (subject.startsWith("nslookup")) {
                assertEquals("127.0.0.1", item.getAsJsonObject("result").get("records").getAsString());
            } else if (subject.startsWith("traceroute")) {
                assertTrue(item.get("output").getAsString().contains("traceroute to 127.0.0.1"));
            } else {
                assertEquals("Test connectivity of collect.tw.example:80", subject);
                // The elapsed-seconds map must at least have a connecting phase.
                assertTrue(item.getAsJsonObject("result").getAsJsonObject("seconds_elapsed").has("connecting"));
            }
        }
    }

    /** A picture file in the app's files. */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap written as PNG, enough for a real image file the upload and the
            // utilities can read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void aReportWithTwoScreenshotsAndALogUploadsThemAll() throws Exception {
        StubServer.start();
        // The report is filled by hand, so no check runs; "{}" and "[]" keep device info and
        // reports minimal.
        IGGUploadConfigure report = new IGGUploadConfigure();
        report.setDeviceInfo("{}");
        report.setReports("[]");
        report.setIGGID("1000001");
        report.setGameID("1051029902");
        report.setVersion("1.0");
        // Two screenshots and one log make the three files counted on CollectServer below.
        report.setScreenshots(Arrays.asList(picture("one.png"), picture("two.png")));
        File log = File.createTempFile("game", ".log");
        Files.write(log.toPath(), "started\n".getBytes(StandardCharsets.UTF_8));
        report.setLogs(Arrays.asList(log.getPath()));
        // The service answers through a callback, so a blocking queue hands the result to this
        // thread; poll gives null after 30 s, and the test then fails at result.isOK.
        BlockingQueue<IGGSubmitResult> results = new LinkedBlockingQueue<>();

        IGGDiagnosisToolService.getInstance().submitCheckResult(report, results::add);

        IGGSubmitResult result = results.poll(30, TimeUnit.SECONDS);
        assertTrue(result.isOK);
        assertEquals(3, CollectServer.FILES.get(result.sn).size());
        // The log is stored under the field name attachment_logs[0] with its bytes unchanged.
        assertEquals("started\n", new String(CollectServer.FILES.get(result.sn).get("attachment_logs[0]"), StandardCharsets.UTF_8));
    }

    @Test
    public void theFlowSendsOneClosingBoundaryAndEncodedFormValues() throws Exception {
        // a server that answers with the body it is sent
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 above lets the system pick a free port, read back for the URL; the handler echoes
        // the request body so the test can inspect what the flow sent.
        echo.createContext("/", e -> {
            byte[] body = e.getRequestBody().readAllBytes();
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "Tom & Jerry");
        params.put("game_id", "1051029902");
        IGGHttpFlow flow = new IGGHttpFlow();
        BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        try {
            // The overloads that take the 2048 size send multipart bodies; the three-argument call
            // below sends a plain form, as the assertions show.
            String multipart = new String(flow.syncPostRequestByURLConnection(url, null, params, null, 2048));
            // onFailure queues an empty array so the poll returns at once and the boundary check
            // fails, rather than waiting out the 10 s.
            flow.asyncPostRequestByURLConnection(url, null, params, null, 2048, new IGGBaseHttpCallback() {
                @Override
                public void onResponse(byte[] data) {
                    replies.add(data);
                }

                @Override
                public void onFailure(Exception e) {
                    replies.add(new byte[0]);
                }
            });
            String asyncMultipart = new String(replies.poll(10, TimeUnit.SECONDS));
            String form = new String(flow.syncPostRequestByURLConnection(url, null, params));

            // the closing boundary comes once, after the last part; the form's values are URL-encoded
            String close = "--" + Constant.BOUNDARY + "--";
            // The closing boundary must begin exactly its length plus two characters (the line
            // break after it) before the end; as indexOf finds the first match, equality there
            // also proves it occurs only once.
            assertEquals(multipart.length() - close.length() - 2, multipart.indexOf(close));
            assertEquals(asyncMultipart.length() - close.length() - 2, asyncMultipart.indexOf(close));
            // "Tom & Jerry" becomes Tom+%26+Jerry, space as + and & as %26, with the pairs in
            // insertion order from the LinkedHashMap.
            assertEquals("name=Tom+%26+Jerry&game_id=1051029902", form);
        } finally {
            // Stops the server with no grace period, also when an assertion failed.
            echo.stop(0);
        }
    }

    @Test
    public void theUtilitiesGiveTheImageBytesTheHexMd5AndTheRenamedFile() throws Exception {
        // 2048 is passed as the size limit; only a non-empty stream is required.
        assertTrue(IGGImageUtils.compressImageByQuality(picture("shot.png"), 2048).available() > 0);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IGGMD5Util.getMD5("abc"));
        // The suffix comes first and the path second.
        assertEquals("shot.jpg", IGGPathUtils.replaceFileSuffix("jpg", "shot.png"));
    }

    @Test
    public void theSceneHidesAndClosesTheScreen() {
        IGGDiagnosisActivity activity = openFromStart();
        // Asks the factory, given the activity, for the network-check scene; the bean's second
        // value is null.
        IGGSence sence = IGGSenceFactory.shareInstance(activity)
                .getIGGSence(new IGGSenceBean(IGGSenceType.NETWORK_CHECK_SENCE, null));

        sence.hide();
        // Hide and close take effect only once the main looper runs, so it is idled before each
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Hiding moves the task to the back without finishing the activity; only close finishes
        // it.
        assertFalse(activity.isFinishing());

        sence.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
