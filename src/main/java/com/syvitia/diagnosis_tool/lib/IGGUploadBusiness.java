/*
 * Wraps an upload service and relays its outcome to a listener as a success flag and the result's
 * SN. init must come before start, since start calls the service that init creates; stop discards
 * the service, so each run after a stop needs another init.
 */
package com.syvitia.diagnosis_tool.lib;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.upload.IGGUploadConfigure;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadResult;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadResultListener;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadService;

public class IGGUploadBusiness {

    private Context context;
    private IGGUploadService upload;
    private UploadTaskStateListener uploadTaskStateListener;

    public interface UploadTaskStateListener{
        void onUploadTaskComplete(boolean isOk, String machineCode);
        void onUploadTaskStart();
    }

    private IGGUploadBusiness(Context context){
        this.context = context;

    }

    public static IGGUploadBusiness getInstance(Context context){
        return new IGGUploadBusiness(context);
    }

    public void init(IGGUploadConfigure configure){
        upload = new IGGUploadService(context, configure, new IGGUploadResultListener() {
            @Override
            public void onUploadResult(IGGUploadResult uploadResult) {
                // Reads the field when the result arrives, so the listener passed to the latest
                // start receives the outcome.
                if (uploadTaskStateListener != null) uploadTaskStateListener.onUploadTaskComplete(uploadResult.isOK(), uploadResult.getSN());
            }
        });

    }

    public void start(UploadTaskStateListener uploadTaskStateListener){
        this.uploadTaskStateListener = uploadTaskStateListener;
        if (this.uploadTaskStateListener != null) this.uploadTaskStateListener.onUploadTaskStart();
        upload.start();
    }

    public void stop(){
        if (upload != null){
            upload.stop();
            upload = null;
        }
    }
}
