/*
 * Submits a diagnosis result to a collection server and retries across a fixed list of servers.
 * submitCheckResult copies the bean's values into a params map and its attachment lists into a
 * files map, stores both maps on the service, and starts an asynchronous POST to the first server.
 * SubmitCallback parses the reply; after a transport failure, an unparseable reply or a non-zero
 * server code it resends the same stored maps to the next server. The listener receives a failed
 * result only after the last server fails.
 */
package com.syvitia.diagnosis_tool.lib.net.service;

import android.util.Log;

import com.syvitia.diagnosis_tool.lib.net.service.base.IGGBaseHttpCallback;
import com.syvitia.diagnosis_tool.lib.net.service.base.IGGHttpFlow;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitBean;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGImageUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGDiagnosisToolService {
    private static final String TAG = "IGGNetworkCheckService";
    private static final String TW_BASE_URL = "http://collect.tw.example";
    private static final String QZ_BASE_URL = "http://collect.qz.example";
    private static final String EU_BASE_URL = "http://collect.eu.example";
    private static final String SG_BASE_URL = "http://collect.sg.example";
    private static final String JP_BASE_URL = "http://collect.jp.example";
    private static final String SND_BASE_URL = "http://collect.snd.example";

    // Servers tried in order; the next one is used when a submission fails
    private static final String[] SERVERS = new String[]{TW_BASE_URL, QZ_BASE_URL, EU_BASE_URL, SG_BASE_URL, JP_BASE_URL,SND_BASE_URL};

    private static final String API_SUBMIT = "/diagnosis/submit.php";

    private static final String API_SUBMIT_DEVICE_INFO_PARAM = "device_info";
    private static final String API_SUBMIT_REPORTS_PARAM = "reports";
    private static final String API_SUBMIT_ATTACHMENT_SCREEN_SHOTS_PARAM = "attachment_screen_shots";
    private static final String API_SUBMIT_ATTACHMENT_LOGS_PARAM = "attachment_logs";
    private static final String API_SUBMIT_ATTACHMENT_OTHERS_PARAM = "attachment_others";
    private static final String API_SUBMIT_IGGID_HEAD = "iggid";
    private static final String API_SUBMIT_GAMEID_HEAD = "game_id";
    private static final String API_SUBMIT_VERSION_PARAM = "app_version";


    private static final String RESULT_ERROR = "error";
    private static final String RESULT_ERROR_CODE = "code";
    private static final String RESULT_ERROR_MESSAGE = "message";
    private static final String RESULT_SN = "SN";
    private static final String RESULT_DATA = "data";

    private SubmitCallback submitCallback;

    private IGGHttpFlow httpFlow = new IGGHttpFlow();

    /**
     * Kept as fields, not locals, because SubmitCallback.handleError resends these same maps on
     * each retry.
     */
    private Map<String, String> params;

    private Map<String, String> heads;

    private Map<String, String> files;

    private IGGDiagnosisToolService() {
    }

    /**
     * Returns a new service on every call, so each submission has its own maps and callback and
     * two submissions cannot overwrite each other's state.
     */
    public static IGGDiagnosisToolService getInstance() {
        return new IGGDiagnosisToolService();
    }

    /**
     * Returns as soon as the request is started, and the outcome arrives later through the
     * listener. If building the maps throws, for example on a null bean, the listener is called at
     * once with a default IGGSubmitResult and no request is sent.
     */
    public void submitCheckResult(final IGGSubmitBean submitBean, SubmitResultListener submitResultListener) {
        try {
            heads = new HashMap<>();
            params = new HashMap<>();
            params.put(API_SUBMIT_DEVICE_INFO_PARAM, submitBean.getDeviceInfo());
            params.put(API_SUBMIT_REPORTS_PARAM, submitBean.getReports());
            // The iggid and game_id values go into the form params despite their _HEAD constant
            // names; heads stays empty.
            params.put(API_SUBMIT_IGGID_HEAD, submitBean.getIGGID());
            Log.i(TAG, "getGameID：" + submitBean.getGameID());
            params.put(API_SUBMIT_GAMEID_HEAD, submitBean.getGameID());
            params.put(API_SUBMIT_VERSION_PARAM, submitBean.getVersion());

            files = new HashMap<>();
            List<String> screenshots = submitBean.getScreenshots();
            // one field per file (name[0], name[1], ...), so that none replaces another
            if (screenshots != null) {
                for (int i = 0; i < screenshots.size(); i++) {
                    files.put(API_SUBMIT_ATTACHMENT_SCREEN_SHOTS_PARAM + "[" + i + "]", screenshots.get(i));
                }
            }
            // A null or empty list adds no entries. Two log files become the keys
            // attachment_logs[0] and attachment_logs[1].
            List<String> logs = submitBean.getLogs();
            if (logs != null)
                for (int i = 0; i < logs.size(); i++) {
                    files.put(API_SUBMIT_ATTACHMENT_LOGS_PARAM + "[" + i + "]", logs.get(i));
                }
            List<String> others = submitBean.getOthers();
            if (others != null) {
                for (int i = 0; i < others.size(); i++) {
                    files.put(API_SUBMIT_ATTACHMENT_OTHERS_PARAM + "[" + i + "]", others.get(i));
                }
            }
            // A new callback for each submission starts the retry position at 1, matching the
            // first attempt going to SERVERS[0].
            submitCallback = new SubmitCallback(submitResultListener);
            postRequestByURLConnection();
        } catch (Exception e) {
            e.printStackTrace();
            submitResultListener.onFinish(new IGGSubmitResult());
        }
    }

    private void postRequestByURLConnection() {
        IGGLogUtils.printInfo("post request url:");
        httpFlow.asyncPostRequestByURLConnection(SERVERS[0] + API_SUBMIT, heads, params, files, IGGImageUtils.MAX_SIZE, submitCallback);
    }

    public interface ErrorCode {
        int DATA_ERROR = 10001;
        int REQUEST_ERROR = 10002;
    }

    public interface SubmitResultListener {
        void onFinish(IGGSubmitResult result);
    }

    public class SubmitCallback implements IGGBaseHttpCallback {

        private SubmitResultListener submitResultListener;

        /**
         * Index of the next server to try after a failure; it starts at 1 because
         * postRequestByURLConnection already used index 0.
         */
        private int urlPos = 1;

        public SubmitCallback(SubmitResultListener submitResultListener) {
            this.submitResultListener = submitResultListener;
        }

        @Override
        public void onResponse(byte[] result) {
            String resultStr = new String(result);
            IGGLogUtils.printInfo("upload", "upload result:" + resultStr);
            try {
                JSONObject resultObj = new JSONObject(resultStr);
                // Both error.code and data.SN are read before the code is checked. A reply missing
                // either one therefore lands in the catch below and is treated as DATA_ERROR and
                // retried, even when the server reported its own error code.
                int code = resultObj.getJSONObject(RESULT_ERROR).getInt(RESULT_ERROR_CODE);
                String sn = resultObj.getJSONObject(RESULT_DATA).getString(RESULT_SN);
                // Code 0 is success. No retry follows, and if no listener was given the result is
                // not delivered.
                if (code == 0) {
                    if (submitResultListener != null) {
                        IGGSubmitResult submitResult = new IGGSubmitResult();
                        submitResult.isOK = true;
                        submitResult.errorCode = 0;
                        submitResult.message = "";
                        submitResult.sn = sn;
                        submitResultListener.onFinish(submitResult);
                    }

                } else {
                    String message = resultObj.getJSONObject(RESULT_ERROR).getString(RESULT_ERROR_MESSAGE);
                    handleError(message, code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON problems map to DATA_ERROR (10001), while transport failures in onFailure
                // map to REQUEST_ERROR (10002).
                handleError(e.getMessage(), ErrorCode.DATA_ERROR);
            }
        }

        @Override
        public void onFailure(Exception e) {
            handleError(e.getMessage(), ErrorCode.REQUEST_ERROR);
        }

        /**
         * Chooses between retrying and giving up. With six servers, the first post uses
         * SERVERS[0]. A failure with urlPos 1 posts to SERVERS[1] and moves urlPos to 2, and so
         * on, until a failure on SERVERS[5] finds urlPos 6, equal to SERVERS.length. At most six
         * attempts are made, and only the last error's code and message reach the listener.
         */
        private void handleError(String message, int errorCode) {
            if (urlPos == SERVERS.length) {
                if (submitResultListener != null) {
                    IGGSubmitResult submitResult = new IGGSubmitResult();
                    submitResult.isOK = false;
                    submitResult.errorCode = errorCode;
                    submitResult.message = message;
                    submitResultListener.onFinish(submitResult);
                }
            } else {
                // Passes this same callback again so that urlPos keeps counting across attempts;
                // the post-increment sends to the current index before advancing it.
                httpFlow.asyncPostRequestByURLConnection(SERVERS[urlPos++] + API_SUBMIT, heads, params, files, IGGImageUtils.MAX_SIZE, this);

            }
        }


    }


}
