/*
 * Sends HTTP GET, URL-encoded form, raw-body and multipart image-upload requests through
 * URLConnection, and returns each response body as one byte array. The synchronous methods return
 * the bytes and throw on failure. The Async variants run the same steps on a shared three-thread
 * pool and report through ResponseCallback. Every request follows one path: spaces in the URL
 * become %20, a custom User-Agent is added when the URL names a listed domain, fixed timeouts are
 * applied, caller headers are set, any body is written, and readAll drains and closes the response
 * stream. The app name and game id used in the User-Agent are static, so every instance shares
 * them.
 */
package com.syvitia.crm.common.http;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.crm.common.CommonConstants;
import com.syvitia.crm.common.utils.ImageUtils;
import com.syvitia.crm.common.utils.PathUtils;
import com.syvitia.crm.ext.configure.IGGConfigure;
import com.syvitia.util.VersionUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpFlow {

    private static final String TAG = "IGGHttpFlow";
    private static final String boundaryPrefix = "--";
    /**
     * Line terminator that multipart framing needs after each delimiter and header line, and after
     * each part body.
     */
    private static final String CRLF = "\r\n";
    /**
     * Shared by all async methods of this instance, so at most three requests run at once and
     * later ones wait in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    // hosts for which the SDK user agent is sent
    private static final List<String> trustedDomains = new ArrayList<String>();

    static {
        // Matched by substring against the whole URL text, so a domain counts wherever it appears
        // in the URL, including the path or query.
        trustedDomains.add("vendor-one.example");
        trustedDomains.add("vendor-two.example");
        trustedDomains.add("vendor-three.example");
        trustedDomains.add("vendor-four.example");
        trustedDomains.add("vendor-five.example");
    }

    /**
     * Static, so it is shared by every HttpFlow. It stays "" until setAppName is called, and then
     * the User-Agent has nothing after the slash.
     */
    private static String appName = "";

    public static void setAppName(String name) {
        appName = name;
    }

    /**
     * Static and shared like appName. With the default "" the User-Agent starts with the slash.
     */
    private static String gameId = "";

    public static void setGameId(String id) {
        gameId = id;
    }

    /**
     * Returns "" when no listed domain occurs in the URL, and the loop stops at the first match.
     * For example, gameId "123" and appName "Demo" give "123/Demo <http.agent property>
     * IGGSDK/<SDK version>".
     */
    private String buildUserAgent(String url) {
        String userAgent = "";
        for (String item : trustedDomains) {
            if (url.contains(item)) {
                Log.i(TAG, url + " contains " + item);
                userAgent = gameId + "/" + appName + " " + System.getProperty("http.agent") + " IGGSDK/" + VersionUtil.getIGGSDKVersion();
                break;
            }
        }
        return userAgent;
    }

    private void applyUserAgent(String url, URLConnection conn) {
        String userAgent = buildUserAgent(url);
        // An empty agent means no domain matched, so the connection keeps the User-Agent it would
        // send anyway.
        if (!TextUtils.isEmpty(userAgent)) {
            Log.i(TAG, url + ":" + userAgent);
            conn.setRequestProperty("User-Agent", userAgent);
        }
    }

    public byte[] get(String url, Map<String, String> headers) throws Exception {
        // Only spaces are escaped, so "a b.png" becomes "a%20b.png" and other characters pass
        // through unchanged. The domain check in applyUserAgent still sees the unmodified url.
        String modifyUrl = url.replaceAll(" ", "%20");
        URLConnection connection = (new URL(modifyUrl)).openConnection();
        applyUserAgent(url, connection);
        applyTimeouts(connection);
        // Caller headers are set after the User-Agent, so a caller-supplied User-Agent replaces
        // the computed one.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }
        connection.connect();

        // readAll closes the response stream, so the connection's input is used up here.
        return readAll(connection.getInputStream());
    }

    /**
     * Writes the params as a key=value&... body, keys and values URL-encoded as UTF-8.
     */
    public byte[] postForm(String url, Map<String, String> headers, Map<String, String> params)
            throws Exception {
        String modifyUrl = url.replaceAll(" ", "%20");
        URLConnection connection = (new URL(modifyUrl)).openConnection();
        applyUserAgent(url, connection);
        applyTimeouts(connection);
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }
        // Output must be enabled before getOutputStream is called, or URLConnection throws
        // ProtocolException. For HTTP this also turns the request into a POST.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        StringBuilder paramBuilder = buildQuery(params);
        // getOutputStream opens the connection itself, so no connect call is needed before the
        // body is written.
        PrintWriter writer = new PrintWriter(connection.getOutputStream());
        writer.print(paramBuilder.toString());
        // Flushing pushes the whole encoded body to the connection before getInputStream waits for
        // the response.
        writer.flush();

        return readAll(connection.getInputStream());
    }

    /**
     * Each field and file is wrapped in its own part; the closing boundary line follows the last
     * part.
     */
    public byte[] postMultipart(String url, Map<String, String> headers, Map<String, String> params,
                                Map<String, String> files, int maxSize) throws Exception {
        String modifyUrl = url.replaceAll(" ", "%20");
        URLConnection connection = (new URL(modifyUrl)).openConnection();
        applyUserAgent(url, connection);
        applyTimeouts(connection);
        connection.setUseCaches(false);
        connection.setDoOutput(true);

        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");
        // The header declares the boundary "-----igg---crm". Each part delimiter below prefixes it
        // with "--", giving "-------igg---crm", and the final delimiter also adds a trailing "--".
        connection.setRequestProperty(HttpConstants.HeaderNames.contentType,
                HttpConstants.ContentTypes.multipartFormData + ";boundary=-----igg---crm");

        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Caller headers come after the fixed ones, so they can replace Content-Type. A replaced
        // Content-Type would no longer declare the boundary the body uses.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }

        DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
        // Each text field becomes one part: the delimiter line, a Content-Disposition line naming
        // the key, a blank line, the value's bytes, then CRLF.
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                ds.writeBytes("-------igg---crm" + CRLF);
                ds.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + CRLF);
                ds.writeBytes(CRLF);
                ds.write(params.get(key).getBytes());
                ds.writeBytes(CRLF);
            }
        }
        if (files != null && files.size() > 0) {
            for (String key : files.keySet()) {
                ds.writeBytes("-------igg---crm" + CRLF);
                // The filename sent is the map value exactly as given, so the server sees the
                // local path string.
                ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + key + "\";"
                        + "filename=\"" + files.get(key) + "\"" + CRLF);
                ds.writeBytes(CRLF);

                // Each file is compressed through ImageUtils to maxSize, using the sample size and
                // quality from IGGConfigure. The compressed stream, not the original file, is what
                // gets uploaded.
                InputStream input = ImageUtils.compressImageToMaxSize(files.get(key),
                        maxSize, IGGConfigure.sharedInstance().getInSampleSize(),
                        IGGConfigure.sharedInstance().getQuality());

                byte[] data = new byte[input.available()];

                input.read(data);
                ds.write(data);

                input.close();

                ds.writeBytes(CRLF);
            }
        }
        // The closing delimiter ends the multipart body, and without it the server cannot tell
        // that the last part is complete.
        ds.writeBytes("-------igg---crm--" + CRLF);
        ds.flush();

        // Reading the input stream completes the request and blocks until the server answers or
        // the read timeout expires.
        return readAll(connection.getInputStream());
    }

    public void getAsync(final String url, final Map<String, String> headers, final ResponseCallback callback)
            throws IOException {
        // The method returns as soon as the task is queued. onSuccess and onError then run on a
        // pool thread, not on the caller's thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String modifyUrl = url.replaceAll(" ", "%20");
                    URLConnection connection = (new URL(modifyUrl)).openConnection();
                    applyUserAgent(url, connection);
                    applyTimeouts(connection);
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, headers.get(key));
                        }
                    }
                    connection.connect();

                    InputStream inputStream = connection.getInputStream();
                    byte[] resData = readAll(inputStream);
                    callback.onSuccess(resData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is passed here, including timeouts and the IOException that
                    // getInputStream raises for HTTP error statuses. onSuccess is not called in
                    // that case.
                    callback.onError(e);
                }
            }
        });
    }

    public void postFormAsync(final String url, final Map<String, String> headers,
                              final Map<String, String> params, final ResponseCallback callback)
            throws IOException {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String modifyUrl = url.replaceAll(" ", "%20");
                    URLConnection connection = (new URL(modifyUrl)).openConnection();
                    applyUserAgent(url, connection);
                    applyTimeouts(connection);
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, headers.get(key));
                        }
                    }
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    StringBuilder paramBuilder = buildQuery(params);

                    PrintWriter writer = new PrintWriter(connection.getOutputStream());
                    writer.print(paramBuilder.toString());
                    writer.flush();

                    InputStream inputStream = connection.getInputStream();
                    byte[] resData = readAll(inputStream);
                    callback.onSuccess(resData);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends params as the raw body exactly as given, with no encoding. Any Content-Type for it
     * must come from headers.
     */
    public void postBodyAsync(final String url, final Map<String, String> headers, final String params,
                              final ResponseCallback callback) throws IOException {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String modifyUrl = url.replaceAll(" ", "%20");
                    URLConnection connection = (new URL(modifyUrl)).openConnection();
                    applyUserAgent(url, connection);
                    applyTimeouts(connection);
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, headers.get(key));
                        }
                    }
                    connection.setDoOutput(true);
                    connection.setDoInput(true);

                    PrintWriter writer = new PrintWriter(connection.getOutputStream());
                    writer.print(params);
                    writer.flush();

                    InputStream inputStream = connection.getInputStream();
                    byte[] resData = readAll(inputStream);
                    callback.onSuccess(resData);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }

    public void postMultipartAsync(final String url, final Map<String, String> headers, final Map<String, String> params,
                                   final Map<String, String> files, final int maxSize, final ResponseCallback callback)
            throws IOException {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String modifyUrl = url.replaceAll(" ", "%20");
                    URLConnection connection = (new URL(modifyUrl)).openConnection();
                    applyUserAgent(url, connection);
                    applyTimeouts(connection);
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setRequestProperty(HttpConstants.HeaderNames.contentType,
                            HttpConstants.ContentTypes.multipartFormData + ";boundary=-----igg---crm");

                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            connection.setRequestProperty(key, headers.get(key));
                        }
                    }

                    DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
                    if (params != null && params.size() > 0) {
                        for (String key : params.keySet()) {
                            ds.writeBytes("-------igg---crm" + CRLF);
                            ds.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + CRLF);
                            ds.writeBytes(CRLF);
                            ds.write(params.get(key).getBytes());
                            ds.writeBytes(CRLF);
                        }
                    }
                    if (files != null && files.size() > 0) {
                        for (String key : files.keySet()) {
                            ds.writeBytes("-------igg---crm" + CRLF);
                            // Unlike postMultipart, the filename sent here is the path after
                            // PathUtils.replaceSuffix has been applied with the jpg extension.
                            ds.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";"
                                    + "filename=\"" + PathUtils.replaceSuffix(CommonConstants.ImageExtensions.jpgExtension, files.get(key)) + "\"" + CRLF);
                            ds.writeBytes(CRLF);

                            InputStream input = ImageUtils.compressImageToMaxSize(files.get(key),
                                    maxSize, IGGConfigure.sharedInstance().getInSampleSize(),
                                    IGGConfigure.sharedInstance().getQuality());

                            byte[] data = new byte[input.available()];

                            input.read(data);
                            ds.write(data);

                            input.close();

                            ds.writeBytes(CRLF);
                        }
                    }
                    ds.writeBytes("-------igg---crm--" + CRLF);
                    ds.flush();

                    InputStream inputStream = connection.getInputStream();
                    byte[] resData = readAll(inputStream);
                    callback.onSuccess(resData);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. After that, the executor rejects
     * any later async call on this instance with RejectedExecutionException.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined; an empty or null map yields "". For {a=1,
     * b=2} the result is "a=1&b=2", in the map's iteration order.
     */
    private StringBuilder buildQuery(Map<String, String> params) throws IOException {
        StringBuilder paramBuilder = new StringBuilder("");
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                paramBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
            }
        }
        if (paramBuilder.length() > 0) {
            paramBuilder.deleteCharAt(paramBuilder.length() - 1); // 去掉&
        }
        return paramBuilder;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes the input stream,
     * so callers must not use it afterwards. An empty response gives an empty array.
     */
    public byte[] readAll(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inputStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Exceeding either limit (10 s to connect, 30 s between reads) raises SocketTimeoutException.
     * Synchronous callers receive it as an exception, and async callers receive it through
     * onError.
     */
    private void applyTimeouts(URLConnection connection) {
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(30 * 1000);
    }
}
