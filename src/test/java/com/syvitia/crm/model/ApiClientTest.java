package com.syvitia.crm.model;

import static com.syvitia.crm.IGGCRMTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubserver.CrmServer;
import stubserver.StubServer;

/**
 * The CRM transport (ApiClient over HttpFlow) against the stub server: a ticket's multipart commit, stored whole.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Gson gson = new Gson();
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
        File png = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, String> fields = ticketFields();
        fields.put("form_data", "[{\"id\":\"1001\",\"type\":\"text\",\"value\":\"Hero & co\"},"
                + "{\"id\":\"1004\",\"type\":\"file\",\"value\":\"image0\"}]");
        Map<String, String> files = new HashMap<>();
        files.put("image0", png.getPath());

        String id = commit(fields, files);

        JsonObject stored = CrmServer.ticket(id);
        assertEquals(fields, gson.fromJson(stored.get("fields"), new TypeToken<Map<String, String>>() {}.getType()));
        ResultData<TicketDetail> detail = gson.fromJson(await(cb -> ApiClient.getInstance().getRequest("/v2",
                "/support/ticket/" + id, headers, null, cb)), new TypeToken<ResultData<TicketDetail>>() {}.getType());
        FormItem file = detail.getData().getFormFields().get(1);
        assertEquals("Hero & co", detail.getData().getFormFields().get(0).getValue());
        byte[] sent = ImageUtils.compressImageToMaxSize(png.getPath(), 2048, IGGConfigure.sharedInstance().getInSampleSize(),
                IGGConfigure.sharedInstance().getQuality()).readAllBytes();
        try (InputStream in = new URL(file.getValue()).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
    }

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

    private String commit(Map<String, String> fields, Map<String, String> files) throws Exception {
        ResultData<ArrayList<CommitTicketRepose>> result = gson.fromJson(await(cb -> ApiClient.getInstance().postWithOptions(
                "/v2", "/support/ticket/new", headers, fields, files, 2048, cb)),
                new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {}.getType());
        assertEquals(200, result.getStatus());
        return result.getData().get(0).getId();
    }
}
