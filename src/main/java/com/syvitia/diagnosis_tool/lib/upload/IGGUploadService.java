package com.syvitia.diagnosis_tool.lib.upload;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.net.service.IGGDiagnosisToolService;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitResult;

/**
 * Submits one report through IGGDiagnosisToolService and hands its result on. The submission can't be cancelled:
 * stop only drops the listener. Created and started on a worker thread, so it uses no Handler or timer.
 */
public class IGGUploadService {
    private IGGUploadConfigure configure;
    private IGGUploadResultListener listener;

    public IGGUploadService(Context context, IGGUploadConfigure configure, IGGUploadResultListener listener) {
        this.configure = configure;
        this.listener = listener;
    }

    /**
     * Each call submits the report again; nothing here prevents a second start.
     */
    public void start() {
        IGGDiagnosisToolService service = IGGDiagnosisToolService.getInstance();
        service.submitCheckResult(configure, new IGGDiagnosisToolService.SubmitResultListener() {
            @Override
            public void onFinish(IGGSubmitResult result) {
                // Read once into a local, so a stop() between the check and the call can't turn it
                // null.
                IGGUploadResultListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onUploadResult(new IGGUploadResult(result.isOK, result.sn));
                }
            }
        });
    }

    public void stop() {
        // The submission still goes on, and its result is then discarded.
        listener = null;
    }
}
