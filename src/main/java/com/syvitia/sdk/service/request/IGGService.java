/*
 * getRequest builds the URL with its query, runs the request on the shared thread pool through the
 * SDK's AsyncTask, and packs error, response headers and body into an Object array. onPostExecute
 * unpacks that array for the listener on the main thread. Subclasses build their queries with
 * params and read the error first: on success the body is present, otherwise it is null.
 */
package com.syvitia.sdk.service.request;

import android.net.Uri;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the SDK's services: HTTP requests made off the main thread, whose result (error, response headers and
 * body) is handed to the listener on the main thread.
 */
public class IGGService {
    /** The request could not be made or answered (network, HTTP status). */
    public static final String ERROR_CODE_REQUEST = "100001";

    public interface HeadersRequestListener {
        void onHeadersRequestFinished(IGGException error, Map<String, List<String>> headers, String content);
    }

    /** A query of these keys and values, in their order. */
    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Keys and values alternate, so the count must be even, and an odd count throws at i + 1.
        // params("a", "1", "b", "2") gives a=1 then b=2; a repeated key keeps its first place and
        // takes the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * GET url with params as its query; the response headers are keyed without regard to case.
     */
    protected AsyncTask getRequest(final String url, final Map<String, String> params, final int timeout,
                                   final IGGRequestHeaders headers, final HeadersRequestListener listener) {
        AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                // Filled as the response arrives, so on a failure it holds whatever headers were
                // read; lookups ignore case, e.g. "content-type" finds Content-Type.
                Map<String, List<String>> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                try {
                    Uri.Builder uri = Uri.parse(url).buildUpon();
                    if (params != null) {
                        for (Map.Entry<String, String> param : params.entrySet()) {
                            // Uri.Builder encodes each key and value.
                            uri.appendQueryParameter(param.getKey(), param.getValue());
                        }
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // Sends the request and waits for the status, so request headers must be set
                    // before this line.
                    int status = connection.getResponseCode();
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        // HttpURLConnection files the status line under a null key, which this
                        // case-insensitive TreeMap can't hold.
                        if (header.getKey() != null) {
                            responseHeaders.put(header.getKey(), header.getValue());
                        }
                    }
                    // Any status outside 200..299 is an error. For example, 404 / 100 = 4 gives
                    // ERROR_CODE_REQUEST with "404" beneath and no body.
                    if (status / 100 != 2) {
                        return new Object[] {IGGException.exception(ERROR_CODE_REQUEST).underlyingException(
                                IGGException.exception(String.valueOf(status))), responseHeaders, null};
                    }
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        // The body is decoded as UTF-8 whatever charset the response names.
                        return new Object[] {IGGException.noneException(), responseHeaders,
                                new String(body.toByteArray(), StandardCharsets.UTF_8)};
                    }
                } catch (Exception e) {
                    // Any exception, network or otherwise, gives ERROR_CODE_REQUEST with nothing
                    // beneath it.
                    return new Object[] {IGGException.exception(ERROR_CODE_REQUEST), responseHeaders, null};
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object[] result) {
                listener.onHeadersRequestFinished((IGGException) result[0], (Map<String, List<String>>) result[1],
                        (String) result[2]);
            }
        };
        // The thread pool lets requests run side by side rather than queuing behind each other;
        // the returned task lets the caller cancel it.
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}
