/*
 * Runs a network diagnosis and uploads its report from one screen. Launch extras fill the fields
 * in onCreate, and a button click hands the timeout and test beans to the task manager, whose
 * start, progress and completion callbacks move the screen through checking, pre-upload, uploading
 * and result states. On completion a background task gathers device details and turns each check
 * result into a report item, then configures and starts the upload with the activity as listener.
 * Each callback posts its view changes with runOnUiThread, and the upload result text waits in the
 * tip field until it is shown four seconds later. Close and hide broadcasts finish the screen or
 * send its task to the back.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.diagnosis_tool.lib.IGGDiagnaosisTaskManager;
import com.syvitia.diagnosis_tool.lib.IGGProgressCalculator;
import com.syvitia.diagnosis_tool.lib.IGGUploadBusiness;
import com.syvitia.diagnosis_tool.lib.R;
import com.syvitia.diagnosis_tool.lib.bean.IGGDeviceInfo;
import com.syvitia.diagnosis_tool.lib.bean.IGGReportItem;
import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGBaseServletResult;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadConfigure;
import com.syvitia.diagnosis_tool.lib.utils.IGGDeviceUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGTracerouteInstaller;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class IGGDiagnosisActivity extends Activity implements View.OnClickListener, IGGProgressCalculator.OnProgressChangeListener, IGGDiagnaosisTaskManager.CheckTasksStateListener, IGGUploadBusiness.UploadTaskStateListener {

    /**
     * Broadcast actions that IGGSence.close and hide send and that OperationMessageReceiver acts
     * on while it is registered.
     */
    public static final String CLOSE_ACTION = "Action_Close_NetworkCheckActivity";
    public static final String HIDE_ACTION = "Action_Hide_NetworkCheckActivity";

    /**
     * Extra keys shared with IGGSence and IGGDiagnosisSence, which write the launch bundle under
     * these names; obtainParams reads them back.
     */
    public static final String IGG_ID = "igg_id";
    public static final String GAME_ID = "game_id";
    public static final String VERSION = "version";
    public static final String TASK_TIMEOUT = "timeout";
    public static final String TEST_BEANS = "test_beans";

    public static final String SCREENSHOTS = "screenshots";
    public static final String LOGS = "logs";
    public static final String OTHERS = "others";


    private IGGLoadingAnimator loadingAnimator;
    private ImageView animation;
    private TextView otherTip;
    private TextView checkProgressTip;
    private Button operation;

    private String iggID;
    private String gameID;
    private String version;
    /**
     * This default survives only when the launching intent carries no extras at all.
     */
    private long timeout = IGGProgressCalculator.DEFAULT_TIMEOUT;

    /**
     * Read from the serialized TEST_BEANS extra and handed to the task manager on each click; it
     * is null if the launcher stored nothing under that key.
     */
    private List<IGGTestBean> testBeans;

    private List<String> screenshots;
    private List<String> logs;
    private List<String> others;


    private IGGDiagnaosisTaskManager taskManager;
    private IGGUploadBusiness uploadBusiness;

    private List<IGGBaseServletResult> checkTaskResults;

    /**
     * Created in onCreate on the main thread, so it posts to the main looper; it is used for the
     * delayed switch to the finished state.
     */
    private Handler handler;

    private OperationMessageReceiver operationMessageReceiver;

    /**
     * Upload outcome text, set by setUploadResultUI and put on screen only when setFinishUploadUI
     * runs; it starts empty.
     */
    private String tip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networkcheck);

        // ready for traceroute
        if (!IGGTracerouteInstaller.isTracerouteInstalled(getApplicationContext())) {
            IGGTracerouteInstaller.installExecutable(getApplicationContext());
        }

        loadingAnimator = new IGGLoadingAnimator(this);
        handler = new Handler();

        registerOperationMessageReceiver();

        obtainParams();
        IGGLogUtils.printInfo("cache:" + this.getFilesDir().getPath());

        animation = findViewById(R.id.iv_animation);

        checkProgressTip = findViewById(R.id.tv_progress_tip);
        otherTip = findViewById(R.id.tv_other_tip);

        operation = findViewById(R.id.bt_operation);
        operation.setOnClickListener(this);

        setupUI();

        // Both helpers are fetched with the application context rather than this activity, and
        // onDestroy stops both.
        taskManager = IGGDiagnaosisTaskManager.getInstance(getApplicationContext());
        uploadBusiness = IGGUploadBusiness.getInstance(getApplicationContext());
    }

    /**
     * One receiver listens for both actions, and the registration lasts until onDestroy
     * unregisters it.
     */
    private void registerOperationMessageReceiver() {
        operationMessageReceiver = new OperationMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLOSE_ACTION);
        filter.addAction(HIDE_ACTION);
        registerReceiver(operationMessageReceiver, filter);
    }

    /**
     * Copies every launch extra into a field; with no extras each field keeps its initial value.
     * The unchecked cast relies on the launcher storing a list of IGGTestBean under TEST_BEANS, as
     * IGGDiagnosisSence does with an ArrayList.
     */
    private void obtainParams() {
        Bundle params = getIntent().getExtras();
        if (params != null) {
            // getLong returns 0 when the key is absent, which replaces the default.
            timeout = params.getLong(TASK_TIMEOUT);
            testBeans = (List<IGGTestBean>) params.getSerializable(TEST_BEANS);
            iggID = params.getString(IGG_ID);
            gameID = params.getString(GAME_ID);
            version = params.getString(VERSION);
            screenshots = params.getStringArrayList(SCREENSHOTS);
            logs = params.getStringArrayList(LOGS);
            others = params.getStringArrayList(OTHERS);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's task manager and upload so their callbacks no longer reach this finished activity.
        taskManager.stop();
        uploadBusiness.stop();
        // Pairs with registerOperationMessageReceiver in onCreate; without it the receiver would
        // leak past the activity.
        unregisterReceiver(operationMessageReceiver);
    }

    @Override
    public void onClick(View v) {
        // Timeout and beans are set again on every click before start, and the activity itself is
        // passed as both listener arguments, so the callbacks below drive the screen.
        if (v.getId() == R.id.bt_operation) {
            taskManager.setTaskTimeout(timeout);
            taskManager.setTask(testBeans);
            taskManager.start(this, this);
        }
    }

    /**
     * 初始界面
     */
    private void setupUI() {
        // Idle state. Colour check_1 appears only here and in setFinishUploadUI; every other state
        // uses check_2, even setUploadUI, where the button is enabled.
        checkProgressTip.setVisibility(View.INVISIBLE);
        otherTip.setText("");

        operation.setEnabled(true);
        operation.setBackgroundColor(getResources().getColor(R.color.check_1));
        operation.setText(R.string.check);

    }

    /**
     * 诊断状态界面
     */
    private void setCheckingUI() {
        checkProgressTip.setVisibility(View.VISIBLE);
        otherTip.setText("");
        operation.setEnabled(false);
        operation.setBackgroundColor(getResources().getColor(R.color.check_2));

        // The view is made visible before the animator starts, so the first stage background shows
        // at once.
        animation.setVisibility(View.VISIBLE);
        loadingAnimator.start(animation);
    }

    /**
     * 上传前的准备状态界面
     */
    private void setUploadUI() {
        checkProgressTip.setVisibility(View.VISIBLE);
        otherTip.setText("");
        operation.setEnabled(true);
        operation.setBackgroundColor(getResources().getColor(R.color.check_2));

        // The check is over at this point, so the loading animation is hidden and all its stages
        // are stopped.
        animation.setVisibility(View.INVISIBLE);
        loadingAnimator.stop();

    }

    /**
     * 上传状态界面
     */
    private void setUploadingUI() {
        operation.setEnabled(false);
        operation.setBackgroundColor(getResources().getColor(R.color.check_2));
        // The progress text is cleared and the uploading message goes into the other tip line
        // instead.
        setProgressTip("");

        otherTip.setText(getString(R.string.uploading));

    }

    /**
     * 设置上传结果状态界面
     *
     * @param isSuccess
     */
    private void setUploadResultUI(boolean isSuccess, String serverKey) {
        operation.setEnabled(false);
        operation.setBackgroundColor(getResources().getColor(R.color.check_2));

        // The result is only stored in tip here, and otherTip keeps the uploading text until
        // setFinishUploadUI copies tip into it. For example, success with key ABC gives the
        // success string, two spaces and SN:ABC.
        if (isSuccess) {
            tip = getString(R.string.success) + "  SN:" + serverKey;
        } else {
            tip = getString(R.string.fail);
        }
        setProgressTip("");

    }

    /**
     * 设置上传完成状态界面
     */
    private void setFinishUploadUI() {
        operation.setEnabled(true);
        operation.setBackgroundColor(getResources().getColor(R.color.check_1));

        // This is the only place tip reaches the screen, so it must run after setUploadResultUI
        // has stored it.
        otherTip.setText(tip);
    }

    /**
     * 显示提示文本
     *
     * @param tip
     */
    private void setProgressTip(String tip) {
        // Writes only the progress view; the parameter shadows the tip field, which stays
        // unchanged.
        checkProgressTip.setText(tip);
    }

    /**
     * 设置提示文本颜色
     */
    private void setProgressTipColor(int color) {
        checkProgressTip.setTextColor(color);
    }

    /**
     * 诊断进度监听
     */
    @Override
    public void onProgress(final float progress) {
        // Wrapped in runOnUiThread so the view update runs on the main thread, whatever thread
        // reports progress.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Pattern ##0.0 gives at least one integer digit and exactly one decimal, so 5
                // shows as 5.0% and 12.34 as 12.3%.
                DecimalFormat decimalFormat = new DecimalFormat("##0.0");
                setProgressTip(decimalFormat.format(progress) + "%");
            }
        });
    }

    /**
     * 诊断开始回调
     */
    @Override
    public void onCheckTasksStart() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setCheckingUI();
            }
        });
    }

    /**
     * 诊断完成回调函数
     */
    @Override
    public void onCheckTasksComplete(final List<IGGBaseServletResult> taskResults) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The pre-upload state is set first on the main thread, and the upload preparation
                // then moves to an AsyncTask so the device lookups run off it.
                setUploadUI();

                new AsyncTask<Object, Integer, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        checkTaskResults = taskResults;

                        // Launch values go into the configuration as they were read, including
                        // lists that stay null when the extras lacked them.
                        IGGUploadConfigure configure = new IGGUploadConfigure();
                        configure.setGameID(gameID);
                        configure.setIGGID(iggID);
                        configure.setVersion(version);
                        configure.setScreenshots(screenshots);
                        configure.setLogs(logs);
                        configure.setOthers(others);

                        //set device info
                        IGGDeviceInfo deviceInfo = new IGGDeviceInfo();
                        deviceInfo.setCountry(IGGDeviceUtils.getCountry());
                        deviceInfo.setOSVersion(IGGDeviceUtils.getOSVersion());
                        deviceInfo.setModel(IGGDeviceUtils.getDeviceModel());
                        deviceInfo.setTimezone(IGGDeviceUtils.getTimeZone());
                        // Lookups that need a Context get the activity itself, not the application
                        // context.
                        deviceInfo.setCarrierCode(IGGDeviceUtils.getSimOperator(IGGDiagnosisActivity.this));
                        deviceInfo.setCarrierName(IGGDeviceUtils.getSimOperatorName(IGGDiagnosisActivity.this));
                        deviceInfo.setOSLanguage(IGGDeviceUtils.getLanguage());
                        deviceInfo.setAndroidID(IGGDeviceUtils.getAndroidID(IGGDiagnosisActivity.this));
                        deviceInfo.setAdID(IGGDeviceUtils.getAdID(IGGDiagnosisActivity.this));
                        deviceInfo.setNetType(IGGDeviceUtils.getNetWorkTypeOfStr(IGGDiagnosisActivity.this));
                        deviceInfo.setIp(IGGDeviceUtils.getIPAddress(true));
                        deviceInfo.setIpMask(IGGDeviceUtils.getNetmask(IGGDiagnosisActivity.this));
                        // Both DNS entries are joined with a comma into one string.
                        deviceInfo.setDnsServer(IGGDeviceUtils.getDns1(IGGDiagnosisActivity.this) + "," + IGGDeviceUtils.getDns2(IGGDiagnosisActivity.this));
                        IGGLogUtils.printInfo("commit device info:" + deviceInfo);
                        // The device info travels as its toString text, the same text logged
                        // above.
                        configure.setDeviceInfo(deviceInfo.toString());

                        //set tests
                        List<IGGReportItem> reports = new ArrayList<IGGReportItem>();
                        // Builds one report item per check result in the manager's order, copying
                        // success, subject, result and output; an empty result list yields an
                        // empty JSON array.
                        for (IGGBaseServletResult result : taskResults) {
                            IGGReportItem report = new IGGReportItem();
                            report.setSuccess(result.isSuccess());
                            report.setSubject(result.getSubject());
                            report.setResult(result.getResult());
                            report.setOutput(result.getOutput());

                            reports.add(report);
                        }

                        Gson gson = new Gson();
                        IGGLogUtils.printInfo("commit tests:" + gson.toJson(reports));
                        // The list is serialized a second time for the configuration, so the
                        // logged JSON and the stored JSON are identical.
                        configure.setReports(gson.toJson(reports));

                        // init must come before start so the upload uses this configuration; the
                        // activity becomes the upload listener.
                        uploadBusiness.init(configure);
                        uploadBusiness.start(IGGDiagnosisActivity.this);
                        return null;
                    }

                }.execute((Object) null);
            }
        });
    }

    /**
     * 上传任务开始回调
     */
    @Override
    public void onUploadTaskStart() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setUploadingUI();
            }
        });
    }

    /**
     * 上传结果回调
     */
    @Override
    public void onUploadTaskComplete(final boolean isSuccess, final String serverKey) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setUploadResultUI(isSuccess, serverKey);
                // The result stays in place with the button disabled for 4000 ms, then the
                // finished state re-enables it; the handler runs this on the main thread.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setFinishUploadUI();
                    }
                }, 4000);

            }
        });
    }

    private class OperationMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The two checks are separate ifs, but an intent has a single action, so at most one
            // branch runs per broadcast.
            if (CLOSE_ACTION.equals(action)) {
                finish();
            }
            if (HIDE_ACTION.equals(action)) {
                // moveTaskToBack(true) moves the whole task to the background even when this
                // activity is not its root, and the screen stays alive.
                moveTaskToBack(true);
            }
        }
    }

}
