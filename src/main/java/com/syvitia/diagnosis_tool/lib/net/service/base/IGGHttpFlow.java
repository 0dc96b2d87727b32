/*
 * Sends GET, URL-encoded form POST, raw-string POST and multipart upload requests over
 * URLConnection; GET, form POST and upload also come in a blocking form that returns the response
 * body. The asynchronous forms wrap the same steps in a task on a shared pool of three threads and
 * report through IGGBaseHttpCallback. Each request escapes spaces in the URL, applies the 10 s
 * connect and 30 s read timeouts, copies caller headers, writes any body and passes the response
 * stream to readStream. The pool is the only shared state; after cancelAllRequest, further
 * asynchronous calls on this instance are rejected by the executor.
 */
package com.syvitia.diagnosis_tool.lib.net.service.base;

import com.syvitia.diagnosis_tool.lib.ext.configure.IGGConfigure;
import com.syvitia.diagnosis_tool.lib.utils.IGGImageUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGPathUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 网络访问（Get和Post请求）
 */
public class IGGHttpFlow {

    /* HttpURLConnection使用到的线程池，固定3个线程
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);

    // 回车换行符
    private static final String CRLF = "\r\n";
    // 两个连字符
    private static final String TWO_HYPHENS = "--";

    public IGGHttpFlow() {

    }

    /**
     * 同步的Get请求
     *
     * @param urlPath 请求路径
     * @param headers 请求header
     * @return 请求响应结果
     */
    public byte[] syncGetRequestByURLConnection(String urlPath,
                                                Map<String, String> headers) throws Exception {
        // 空格编码为%20
        urlPath = urlPath.replaceAll(" ", "%20");
        // Only spaces are escaped; other reserved or non-ASCII characters pass through unchanged,
        // and a malformed path throws MalformedURLException to the caller.
        URL url = new URL(urlPath);
        URLConnection urlConnection = url.openConnection();

        // 设置超时时间
        setURLConnectionTimeout(urlConnection);
        // A null or empty map adds no headers; setRequestProperty replaces any value already set
        // for the same key.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }
        // For an http URL, getInputStream throws an IOException when the status is 400 or above,
        // so the caller gets an exception rather than the error body.
        urlConnection.connect();
        return readStream(urlConnection.getInputStream());
    }


    /**
     * 同步的Post请求
     *
     * @param urlPath       请求路径
     * @param headers       请求集合
     * @param postParamsMap 请求参数集合
     * @return 请求响应结果
     */
    public byte[] syncPostRequestByURLConnection(String urlPath,
                                                 Map<String, String> headers,
                                                 Map<String, String> postParamsMap) throws Exception {
        urlPath = urlPath.replaceAll(" ", "%20");
        URL url = new URL(urlPath);
        URLConnection urlConnection = url.openConnection();
        // 设置超时时间
        setURLConnectionTimeout(urlConnection);

        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }
        // setDoOutput must be set before getOutputStream is called, and for an http URL it turns
        // the default GET into a POST. No Content-Type is set here, so the caller's headers decide
        // it.
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        // Body is key=value pairs joined by "&", each URL-encoded as UTF-8, so it is plain ASCII.
        StringBuilder params = getPostParam(postParamsMap);
        // The writer is only flushed; getInputStream then completes the request and blocks until
        // the response arrives or the read timeout expires.
        PrintWriter printWriter = new PrintWriter(urlConnection.getOutputStream());
        printWriter.print(params.toString());
        printWriter.flush();
        return readStream(urlConnection.getInputStream());
    }

    /**
     * 上传文件
     *
     * @param urlPath       请求路径
     * @param headers       请求集合
     * @param postParamsMap 请求参数集合
     * @param files         文件
     * @param imageMaxSize  图片最大
     * @return 请求响应结果
     */
    public byte[] syncPostRequestByURLConnection(String urlPath,
                                                 Map<String, String> headers,
                                                 Map<String, String> postParamsMap,
                                                 Map<String, String> files,
                                                 int imageMaxSize) throws Exception {
        urlPath = urlPath.replaceAll(" ", "%20");
        URL url = new URL(urlPath);
        URLConnection urlConnection = url.openConnection();

        // 设置超时时间
        setURLConnectionTimeout(urlConnection);
        urlConnection.setUseCaches(false);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("Cache-Control", "no-cache");
        // The boundary in this header has to match the separators written in the body, and both
        // come from Constant.BOUNDARY.
        urlConnection.setRequestProperty("Content-Type", Constant.ContentTypeValues.MULTIPART_FORM_DATA + ";boundary=" + Constant.BOUNDARY);
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        // Fixed headers go first and caller headers after them, so a caller-supplied Content-Type
        // would replace the multipart one and its boundary.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }

        // DataOutputStream.writeBytes keeps only the low byte of each char, so boundary lines,
        // keys and file names come out correctly only when ASCII; parameter values are encoded by
        // getBytes with the platform default charset.
        DataOutputStream requestStream = new DataOutputStream(urlConnection.getOutputStream());

        /* multipart body格式:
         * --boundary
         * Content-Disposition: form-data; name="map_key_5"
         *
         * map_value_5
         * --boundary
         * Content-Disposition: form-data; name="map_key_3"
         *
         * map_value_3
         * --boundary--
         * 不过需要注意参数间换行符，\r\n
         */
        // 存储请求参数
        if (postParamsMap != null && postParamsMap.size() > 0) {
            // Each pair becomes one part. Example: key 'uid' with value '7' writes the separator
            // line, the line Content-Disposition: form-data; name="uid"; then a blank line, then 7
            // and CRLF. A null value throws NullPointerException and aborts the request.
            for (String key : postParamsMap.keySet()) {
                requestStream.writeBytes(TWO_HYPHENS + Constant.BOUNDARY + CRLF);
                requestStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + CRLF);
                requestStream.writeBytes(CRLF);
                requestStream.write(postParamsMap.get(key).getBytes());
                requestStream.writeBytes(CRLF);

            }
        }

        // 存储文件
        if (files != null && files.size() > 0) {
            for (String key : files.keySet()) {
                requestStream.writeBytes(TWO_HYPHENS + Constant.BOUNDARY + CRLF);
                // Each entry maps a form field name to a local file path, and that path itself is
                // sent as the filename attribute.
                requestStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";filename=\"" + files.get(key) + "\"" + CRLF);
                requestStream.writeBytes(CRLF);
                // An image at this path is compressed using the configured sample size and
                // quality before upload; another file (a log) goes as it is.
                InputStream compressInputStream = IGGImageUtils.compressImage(files.get(key), imageMaxSize,
                        IGGConfigure.sharedInstance().getInSampleSize(),
                        IGGConfigure.sharedInstance().getQuality());
                // The whole compressed stream is taken in one step: the buffer is sized by
                // available() and filled by a single read(), so the part holds exactly what those
                // two calls yield.
                byte[] bytes = new byte[compressInputStream.available()];
                compressInputStream.read(bytes);
                requestStream.write(bytes);
                compressInputStream.close();
                requestStream.writeBytes(CRLF);
            }
        }
        // Only the last part is followed by the closing boundary "--BOUNDARY--".
        requestStream.writeBytes(TWO_HYPHENS + Constant.BOUNDARY + TWO_HYPHENS + CRLF);

        // flush pushes the body out before getInputStream sends the request and waits for the
        // response.
        requestStream.flush();
        return readStream(urlConnection.getInputStream());
    }

    /**
     * 异步的Get请求
     *
     * @param urlPath         请求路径
     * @param headers         请求header集合
     * @param iggBaseHttpCallback 请求回调
     */
    public void asyncGetRequestByURLConnection(final String urlPath,
                                               final Map<String, String> headers,
                                               final IGGBaseHttpCallback iggBaseHttpCallback) throws IOException {
        // 把请求任务添加到线程池
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, and both callbacks are called there, not on the caller's
                // thread. If onResponse itself throws, that exception is caught here too and
                // onFailure is then called, so one request can reach both callbacks.
                try {
                    String encodeUrlPath = urlPath.replaceAll(" ", "%20");
                    URL url = new URL(encodeUrlPath);
                    URLConnection urlConnection = url.openConnection();

                    // 设置超时时间
                    setURLConnectionTimeout(urlConnection);
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            urlConnection.setRequestProperty(key, headers.get(key));
                        }
                    }
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    byte[] responseBytes = readStream(inputStream);
                    iggBaseHttpCallback.onResponse(responseBytes);
                } catch (Exception e) {
                    // The stack trace is printed before onFailure for every failure, including a
                    // bad URL, a timeout or an error status.
                    e.printStackTrace();
                    iggBaseHttpCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * Post请求
     *
     * @param urlPath             请求路径
     * @param headers             请求header集合
     * @param postParamsMap       post请求参数集合
     * @param iggBaseHttpCallback 请求回调
     */
    public void asyncPostRequestByURLConnection(final String urlPath,
                                                final Map<String, String> headers,
                                                final Map<String, String> postParamsMap,
                                                final IGGBaseHttpCallback iggBaseHttpCallback) throws IOException {
        // Post请求的参数要放在http正文内，因此需要设为true
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Same steps as the blocking form POST, run on a pool thread; failures and
                // exceptions from onResponse reach onFailure as in the asynchronous GET.
                try {
                    String encodeUrlPath = urlPath.replaceAll(" ", "%20");
                    URL url = new URL(encodeUrlPath);
                    URLConnection urlConnection = url.openConnection();
                    setURLConnectionTimeout(urlConnection);
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            urlConnection.setRequestProperty(key, headers.get(key));
                        }
                    }

                    // 使用URL连接进行输出
                    urlConnection.setDoOutput(true);
                    // 使用URL连接进行输入
                    urlConnection.setDoInput(true);
                    // Same URL-encoded key=value&... body as the synchronous POST.
                    StringBuilder params = getPostParam(postParamsMap);
                    PrintWriter printWriter = new PrintWriter(urlConnection.getOutputStream());
                    printWriter.print(params.toString());
                    // 写入参数到请求中
                    printWriter.flush();
                    InputStream inputStream = urlConnection.getInputStream();
                    byte[] responseBytes = readStream(inputStream);
                    iggBaseHttpCallback.onResponse(responseBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    iggBaseHttpCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * Post请求
     *
     * @param urlPath             请求路径
     * @param headers             请求header集合
     * @param postParams     post请求参数
     * @param iggBaseHttpCallback 请求回调
     */
    public void asyncPostRequestByURLConnection(final String urlPath,
                                                final Map<String, String> headers,
                                                final String postParams,
                                                final IGGBaseHttpCallback iggBaseHttpCallback) {
        // Post请求的参数要放在http正文内，因此需要设为true
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String encodeUrlPath = urlPath.replaceAll(" ", "%20");
                    URL url = new URL(encodeUrlPath);
                    URLConnection urlConnection = url.openConnection();
                    setURLConnectionTimeout(urlConnection);
                    // No Content-Type is set in this method, so a JSON body relies on the caller
                    // passing HeadKey.HEAD_CONTENT_TYPE_KEY with ContentTypeValues.JSON_DATA in
                    // these headers.
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            urlConnection.setRequestProperty(key, headers.get(key));
                        }
                    }

                    // 使用URL连接进行输出
                    urlConnection.setDoOutput(true);

                    // 使用URL连接进行输入
                    urlConnection.setDoInput(true);

                    PrintWriter printWriter = new PrintWriter(urlConnection.getOutputStream());
                    // The string goes out as given, with no URL-encoding, in the platform default
                    // charset; PrintWriter prints a null string as the text null.
                    printWriter.print(postParams);
                    // 写入参数到请求中
                    printWriter.flush();
                    InputStream inputStream = urlConnection.getInputStream();

                    byte[] responseBytes = readStream(inputStream);
                    iggBaseHttpCallback.onResponse(responseBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    iggBaseHttpCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * 上传文件
     *
     * @param urlPath             请求路径
     * @param headers             请求header集合
     * @param postParamsMap       请求参数集合
     * @param files               文件
     * @param imageMaxSize        请求图片最大值
     * @param iggBaseHttpCallback 请求回调
     */
    public void asyncPostRequestByURLConnection(final String urlPath,
                                                final Map<String, String> headers,
                                                final Map<String, String> postParamsMap,
                                                final Map<String, String> files,
                                                final int imageMaxSize,
                                                final IGGBaseHttpCallback iggBaseHttpCallback) {
        // 文件上传要新建一个HttpURLConnection实例
        // 每个实例执行一次访问请求，比如post、get
        // 不支持同一链接执行多次，比如同时多次get
        // 通过DataOutputStream得到OutputStream实例来实现这一需要
        // 同时需要必要的请求头和严格的文件格式
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Same body layout as the blocking upload except for the file parts' filename;
                // failures and exceptions from onResponse reach onFailure as in the asynchronous
                // GET.
                try {
                    String encodeUrlPath = urlPath.replaceAll(" ", "%20");
                    URL url = new URL(encodeUrlPath);
                    URLConnection urlConnection = url.openConnection();

                    // 设置超时时间
                    setURLConnectionTimeout(urlConnection);

                    // 不使用缓存
                    urlConnection.setUseCaches(false);

                    // 设置长连接，现在的http版本大多默认使用长连接了
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.setRequestProperty("Cache-Control", "no-cache");
                    // 设置为多媒体类型
                    urlConnection.setRequestProperty("Content-Type", Constant.ContentTypeValues.MULTIPART_FORM_DATA + ";boundary=" + Constant.BOUNDARY);
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    // As in the blocking upload, caller headers come after the fixed ones and can
                    // replace the multipart Content-Type.
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            urlConnection.setRequestProperty(key, headers.get(key));
                        }
                    }

                    DataOutputStream requestStream = new DataOutputStream(urlConnection.getOutputStream());

                    /* multipart body格式:
                     * --boundary
                     * Content-Disposition: form-data; name="map_key_5"
                     *
                     * map_value_5
                     * --boundary
                     * Content-Disposition: form-data; name="map_key_3"
                     *
                     * map_value_3
                     * --boundary--
                     * 不过需要注意参数间换行符，\r\n
                     */
                    // 存储请求参数
                    if (postParamsMap != null && postParamsMap.size() > 0) {
                        for (String key : postParamsMap.keySet()) {
                            requestStream.writeBytes(TWO_HYPHENS + Constant.BOUNDARY + CRLF);
                            requestStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + CRLF);
                            requestStream.writeBytes(CRLF);
                            requestStream.write(postParamsMap.get(key).getBytes());
                            requestStream.writeBytes(CRLF);
                        }
                    }

                    // 存储文件
                    if (files != null && files.size() > 0) {
                        for (String key : files.keySet()) {
                            requestStream.writeBytes(TWO_HYPHENS + Constant.BOUNDARY + CRLF);
                            // The filename attribute is the path returned by
                            // IGGPathUtils.replaceFileSuffix with the JPG suffix, whereas the
                            // blocking upload sends the path unchanged; the content is still the
                            // compressed stream below.
                            requestStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + "filename=\"" +
                                    IGGPathUtils.replaceFileSuffix(Constant.PictureFileType.JPG, files.get(key)) + "\"" + CRLF);
                            requestStream.writeBytes(CRLF);
                            InputStream compressInputStream = IGGImageUtils.compressImage(files.get(key), imageMaxSize,
                                    IGGConfigure.sharedInstance().getInSampleSize(),
                                    IGGConfigure.sharedInstance().getQuality());
                            // Same one-shot available() and read() copy as the blocking upload.
                            byte[] bytes = new byte[compressInputStream.available()];
                            compressInputStream.read(bytes);
                            requestStream.write(bytes);
                            compressInputStream.close();
                            requestStream.writeBytes(CRLF);
                        }
                    }
                    // The closing boundary ends with two extra hyphens; it is written even when
                    // both maps are null or empty, giving a body of just that line.
                    requestStream.writeBytes(TWO_HYPHENS + Constant.BOUNDARY + TWO_HYPHENS + CRLF);

                    requestStream.flush();
                    InputStream inputStream = urlConnection.getInputStream();
                    byte[] responseBytes = readStream(inputStream);
                    iggBaseHttpCallback.onResponse(responseBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    iggBaseHttpCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * 取消所有请求，不能保证每条请求都立刻能停止
     */
    public void cancelAllRequest() {
        // shutdownNow drops queued tasks without calling their callbacks and interrupts running
        // ones, which a blocking URLConnection read need not honour, so a running request may
        // still finish and call back. The executor cannot be restarted, so this instance no longer
        // accepts asynchronous requests.
        executorService.shutdownNow();
    }

    /**
     * 拼接POST请求参数
     *
     * @param postParamsMap Params
     * @return StringBuilder
     */
    private StringBuilder getPostParam(Map<String, String> postParamsMap) throws UnsupportedEncodingException {
        // Pairs follow the map's iteration order. Example: a map of a to "1 2" and b to "x&y"
        // gives a=1+2&b=x%26y, since URLEncoder turns a space into + and & into %26. A null or
        // empty map gives an empty builder, and a null value throws NullPointerException.
        StringBuilder params = new StringBuilder("");
        if (postParamsMap != null && postParamsMap.size() > 0) {
            for (String key : postParamsMap.keySet()) {
                params.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(postParamsMap.get(key), "UTF-8")).append("&");
            }
        }
        // Every pair ends with &, so dropping the last character removes the trailing separator;
        // the length check skips this when nothing was appended.
        if (params.length() > 0) {
            params.deleteCharAt(params.length() - 1);
        }
        return params;
    }

    /**
     * 把输入流转成byte数组返回
     *
     * @param inputStream 输入流
     * @return byte[]
     */
    public byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream. Example: a
        // 2500-byte body might arrive as reads of 1024, 1024 and 452 bytes, though read may return
        // fewer at any step.
        while ((length = inputStream.read(buffer)) != -1) {
            byteOutputStream.write(buffer, 0, length);
        }
        // The input stream is closed here, so callers must not use it afterwards; closing the
        // ByteArrayOutputStream has no effect on toByteArray.
        byteOutputStream.close();
        inputStream.close();

        return byteOutputStream.toByteArray();
    }

    /**
     * Connect gets 10 s; the 30 s read limit applies to each blocking read rather than to the
     * whole response, and either expiry throws SocketTimeoutException.
     */
    private void setURLConnectionTimeout(URLConnection urlConnection) {
        // 设置超时时间
        urlConnection.setConnectTimeout(10 * 1000);
        urlConnection.setReadTimeout(30 * 1000);
    }

}
