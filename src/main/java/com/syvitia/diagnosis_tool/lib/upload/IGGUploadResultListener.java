package com.syvitia.diagnosis_tool.lib.upload;

/**
 * Told once, on a worker thread, how an upload ended.
 */
public interface IGGUploadResultListener {
    /**
     * Called on a worker thread, so any UI work must be posted to the main thread.
     */
    void onUploadResult(IGGUploadResult uploadResult);
}
