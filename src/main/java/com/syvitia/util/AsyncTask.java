package com.syvitia.util;

/**
 * The SDK's background task: the work runs off the main thread and can be cancelled.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
