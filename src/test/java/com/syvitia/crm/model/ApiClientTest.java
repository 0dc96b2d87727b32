/*
 * Runs the CRM transport against the stub server and a local JDK HTTP server. ApiClient commits a
 * ticket as multipart, with and without an attached image, reads it back and posts a reply, and
 * HttpFlow's blocking and async multipart posts are checked at the byte level. Before each test,
 * setUp starts the stub server and fills the shared headers with a game id, a new random session
 * and a device id. commit posts the ticket fields and returns the new ticket's id, which later
 * steps use to look the ticket up on the stub server.
 */
package com.syvitia.crm.model;

import static com.syvitia.crm.IGGCRMTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.common.http.HttpFlow;
import com.syvitia.crm.common.http.ResponseCallback;
import com.syvitia.crm.common.utils.ImageUtils;
import com.syvitia.crm.ext.configure.IGGConfigure;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.model.ticket.bean.TicketDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.CrmServer;
import stubserver.StubServer;

/**
 * The CRM transport (ApiClient over HttpFlow) against the stub server: a ticket's multipart commit, stored whole;
 * the multipart bodies HttpFlow writes and the image it compresses for an upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Gson gson = new Gson();
    /**
     * Each test instance has its own map, so each test's session header is new and its tickets
     * stay apart from those of earlier tests.
     */
    private final Map<String, String> headers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        headers.put(ApiClient.HEADER_GAME_ID, "1051029902");
        headers.put(ApiClient.HEADER_SESSION, "session-" + UUID.randomUUID());
        headers.put(ApiClient.HEADER_DEVICE_ID, "device-1");
    }

    @Test
    public void ticketWithAnAttachmentIsStoredWhole() throws Exception {
        // A blank 40 by 30 bitmap written as a lossless PNG gives a small real image file to
        // upload.
        File png = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, String> fields = ticketFields();
        // form_data is a JSON array whose second entry names the file part image0 as its value;
        // the ampersand checks that the text passes through form encoding unchanged.
        fields.put("form_data", "[{\"id\":\"1001\",\"type\":\"text\",\"value\":\"Hero & co\"},"
                + "{\"id\":\"1004\",\"type\":\"file\",\"value\":\"image0\"}]");
        Map<String, String> files = new HashMap<>();
        files.put("image0", png.getPath());

        String id = commit(fields, files);

        JsonObject stored = CrmServer.ticket(id);
        // The stub server's copy of the fields must equal the fields sent, entry for entry.
        assertEquals(fields, gson.fromJson(stored.get("fields"), new TypeToken<Map<String, String>>() {}.getType()));
        ResultData<TicketDetail> detail = gson.fromJson(await(cb -> ApiClient.getInstance().getRequest("/v2",
                "/support/ticket/" + id, headers, null, cb)), new TypeToken<ResultData<TicketDetail>>() {}.getType());
        FormItem file = detail.getData().getFormFields().get(1);
        assertEquals("Hero & co", detail.getData().getFormFields().get(0).getValue());
        // The expected bytes come from compressing the same file with the limit 2048 and
        // IGGConfigure's sample size and quality. The file stored on the server, fetched from the
        // URL in the second form field, must match these bytes exactly.
        byte[] sent = ImageUtils.compressImageToMaxSize(png.getPath(), 2048, IGGConfigure.sharedInstance().getInSampleSize(),
                IGGConfigure.sharedInstance().getQuality()).readAllBytes();
        try (InputStream in = new URL(file.getValue()).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
    }

    @Test
    public void aFormReplyReachesTheServerAsWritten() throws Exception {
        String id = commit(ticketFields(), null);
        // The reply content is a JSON string literal, so the stored content is the text without
        // its quotes; the percent sign, ampersand and plus check that nothing is decoded or
        // re-encoded on the way.
        IGGCRMTest.reply(headers, id, "text", "\"50% off & 1+1=2\"");
        JsonArray context = CrmServer.ticket(id).getAsJsonArray("context");
        assertEquals("50% off & 1+1=2", context.get(context.size() - 1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void multipartBodiesCloseOnceAfterTheirLastPart() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the OS choose a free port. The handler keeps each raw body, decoded as
        // ISO-8859-1 so each byte becomes exactly one char, and answers 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        HttpFlow flow = new HttpFlow();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // One blocking post and one async post are made; the future waits up to 10 seconds for
            // the async one, so both bodies have arrived before the server stops.
            flow.postMultipart(url, null, ticketFields(), null, 2048);
            CompletableFuture<byte[]> sent = new CompletableFuture<>();
            flow.postMultipartAsync(url, null, ticketFields(), null, 2048, new ResponseCallback() {
                public void onSuccess(byte[] response) { sent.complete(response); }
                public void onError(Exception e) { sent.completeExceptionally(e); }
            });
            sent.get(10, TimeUnit.SECONDS);
        } finally {
            flow.shutdown();
            server.stop(0);
        }
        // indexOf finds the first occurrence, so this holds only if the marker appears just once,
        // as the last 20 characters with its CRLF: in a 500-character body it must start at 500 -
        // 20 = 480.
        for (String body : bodies) {
            assertEquals(body.length() - "-------igg---crm--\r\n".length(), body.indexOf("-------igg---crm--"));
        }
        // The count guards the loop above, which would pass on an empty list.
        assertEquals(2, bodies.size());
    }

    @Test
    public void anImageCompressedForUploadIsReadFromItsFirstByte() throws Exception {
        File png = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // decodeStream returns null when the data cannot be decoded, so a non-null bitmap shows
        // that the returned stream starts at the image's first byte.
        assertNotNull(BitmapFactory.decodeStream(ImageUtils.compressImageForUpload(png.getPath(), 2048)));
    }

    /**
     * These fields are sent with every commit; the returned map can be changed, so a caller can
     * add form_data.
     */
    private Map<String, String> ticketFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("category_id", "101");
        fields.put("server_id", "1");
        fields.put("vip_level", "2");
        fields.put("device_info", "{\"dev_model\":\"robolectric\"}");
        fields.put("game_info", "{\"characterName\":\"Hero\"}");
        fields.put("iggid", "1000001");
        fields.put("email", "hero@player.example");
        return fields;
    }

    /**
     * Posts the fields and files as a new ticket through await and parses the reply as a list of
     * commit responses. It requires status 200 and returns the id of the first entry.
     */
    private String commit(Map<String, String> fields, Map<String, String> files) throws Exception {
        ResultData<ArrayList<CommitTicketRepose>> result = gson.fromJson(await(cb -> ApiClient.getInstance().postWithOptions(
                "/v2", "/support/ticket/new", headers, fields, files, 2048, cb)),
                new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {}.getType());
        assertEquals(200, result.getStatus());
        return result.getData().get(0).getId();
    }
}
