/*
 * Checks whether a TCP port on a configured host accepts a connection and answers, then reports
 * the outcome and its timing to a listener. start() arms the inherited timer with the clamped
 * timeout and queues run() on the shared AsyncTask pool. run() connects, writes a probe, reads one
 * line and builds a result. Meanwhile onTimeout() from the timer, or an outside stop(), can build
 * a failure result. Whichever path calls takeListener() first delivers its result, and every path
 * stores its result in the field read by getResult(). setConfigure() has to come before start(),
 * setTimeout() and stop(), since each of them reads the configure.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPortReachableServlet extends IGGAbstractServlet<IGGPortReachableConfigure> {
    private Context context;

    private IGGPortReachableConfigure configure;
    private IGGIServletResult result;

    /**
     * Milliseconds; setTimeout() clamps requests into the minimum to maximum range, 20000 to 40000
     * unless the setters change those bounds.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    private static final long DEFAULT_MIN_TIMEOUT = 20000;
    private static final long DEFAULT_MAX_TIMEOUT = 40000;
    private long timeout = DEFAULT_TIMEOUT;
    private long minTimeout = DEFAULT_MIN_TIMEOUT;
    private long maxTimeout = DEFAULT_MAX_TIMEOUT;
    /**
     * With the default 30000 ms, connect may take up to 9000 ms and the read gets the other 0.7,
     * or 21000 ms.
     */
    private static final float CONNECT_OCCUPY = 0.3f;

    private IGGServletResultListener servletResultListener;

    public IGGPortReachableServlet(Context context, IGGServletResultListener listener) {
        this.context = context;
        this.servletResultListener = listener;
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("PortReachable start");

        Socket socket = new Socket();
        // The host name is resolved when this address is built, so the log entry below can already
        // tell a resolved IP from an unresolved name.
        InetSocketAddress socketAddress = new InetSocketAddress(configure.getDomain(),configure.getPort());
        IGGPortReachableResult result = getPortReachableResult();
        StringBuilder outputBuilder = new StringBuilder("");
        // These stay 0 until reached and are only read on the success path, where all four have
        // been set.
        long startConnect = 0;
        long endConnect = 0;
        long startResponse = 0;
        long endResponse = 0;

        try  {
            outputBuilder.append(getDateTime() + " Connecting to " + configure.getDomain() + " on port " + configure.getPort()+"\n");
            outputBuilder.append(getDateTime() + " socket:" + socket + " didConnectToHost:" + (socketAddress.isUnresolved() ? "Unable to resolve host "+configure.getDomain() : socketAddress.getAddress().getHostAddress()) + " port:" + configure.getPort()+"\n");

            startConnect = System.currentTimeMillis();
            // An unresolved address makes connect throw, which lands in the catch with finish
            // reason EXCEPTION.
            socket.connect(socketAddress, (int) (timeout * CONNECT_OCCUPY));
            endConnect = System.currentTimeMillis();

            // The probe only has to reach the peer; whatever line comes back afterwards counts as
            // reachable.
            socket.getOutputStream().write("test".getBytes());
            outputBuilder.append(getDateTime() + " socket:" + socket + " didWriteDataWithTag:test\n");
            // the remaining share of the timeout is spent waiting for the response
            socket.setSoTimeout((int) (timeout * 0.7f));

            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            startResponse = System.currentTimeMillis();
            // Blocks until a newline, end of stream or the socket timeout. A peer that closes
            // without sending returns null, which still counts as success, while a read timeout
            // throws SocketTimeoutException into the catch.
            String data = reader.readLine();
            endResponse = System.currentTimeMillis();
            outputBuilder.append(getDateTime() + " socket:" + socket + " didReadData:" + data +"\n");

            IGGLogUtils.printInfo("PortReachable-reach data: "+data);

            result.setFinishReason(IGGServletFinishReason.COMPLETE);
            result.setSuccess(true);

            // seconds spent connecting and waiting for the response
            SecondsElapsed secondsElapsed = new SecondsElapsed();
            TimeInfo timeInfo = new TimeInfo();
            // Millisecond differences become seconds, e.g. 1234 ms connecting gives 1.234.
            timeInfo.connecting = (float)((endConnect - startConnect) / 1000.0);
            timeInfo.response = (float)((endResponse - startResponse) / 1000.0);
            secondsElapsed.timeInfo = timeInfo;
            // SecondsElapsed renders through toString as
            // {"seconds_elapsed":{"connecting":1.234,"response":0.05}}.
            result.setResult(secondsElapsed);
            result.setOutput(outputBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();

            result.setFinishReason(IGGServletFinishReason.EXCEPTION);
            result.setSuccess(false);
            result.setOutput(outputBuilder.append(getDateTime() + " socket:" + socket + " Exception:" + e.getClass().getSimpleName() + "  withError:" + e.getMessage() + "\n").toString());
        } finally {
            try {
                // Closing in finally releases the socket on every path, including after an
                // exception.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The local result shadows the field; assigning it here makes it visible through
        // getResult().
        this.result = result;

        // If the timer or stop() already delivered, nothing is sent here, though this result still
        // replaces theirs in the field.
        IGGServletResultListener listener = takeListener();
        if (listener != null) {
            listener.onServletResult(result);
        }

        // Cancelling after delivery keeps a timer that has not fired yet from reporting a timeout
        // for a finished probe.
        cancelTimer();

        IGGLogUtils.printInfo("timeout", "PORTREACHABLE(" + configure.getDomain() + "," + configure.getPort() + ") complete");

        IGGLogUtils.printInfo("PortReachable complete");
    }

    /**
     * Builds a fresh result carrying domain, port and subject, shared by run, stop and onTimeout;
     * each caller then sets finish reason, success and output.
     */
    private IGGPortReachableResult getPortReachableResult() {
        IGGPortReachableResult result = new IGGPortReachableResult();
        result.setDomain(configure.getDomain());
        result.setPort(configure.getPort());
        result.setSubject("Test connectivity of " + configure.getDomain() + ":" + configure.getPort());

        return result;
    }

    @Override
    public void start() {
        // The timer starts before the task is queued, so time spent waiting in the pool counts
        // toward the timeout.
        startTimer(timeout);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    /**
     * Cancels the timer so onTimeout() cannot follow, then delivers a STOP result with an empty
     * payload through stopServlet().
     */
    @Override
    public void stop() {
        IGGLogUtils.printInfo("timeout", "PORTREACHABLE(" + configure.getDomain() + "," + configure.getPort() + ") stop");

        cancelTimer();

        IGGPortReachableResult result = getPortReachableResult();
        result.setFinishReason(IGGServletFinishReason.STOP);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " force stop for timeout");

        this.result = result;

        stopServlet(result);
    }

    @Override
    public void setConfigure(IGGPortReachableConfigure configure) {
        this.configure = configure;
    }

    @Override
    public IGGIServletResult getResult() {
        return result;
    }

    @Override
    public void setTimeout(long timeout) {
        // With the default bounds, 10000 becomes 20000, 50000 becomes 40000 and 25000 stays
        // unchanged.
        timeout = timeout <= minTimeout ? minTimeout : timeout;
        this.timeout = timeout >= maxTimeout ? maxTimeout : timeout;

        IGGLogUtils.printInfo("timeout", "PORTREACHABLE(" + configure.getDomain() + "," + configure.getPort() + ") timeout:" + this.timeout);
    }

    /**
     * Runs from the timer while run() may still be blocked in connect or read; a run() that
     * finishes later finds the listener taken and only overwrites the result field.
     */
    @Override
    public void onTimeout() {
        IGGLogUtils.printInfo("timeout", "PORTREACHABLE(" + configure.getDomain() + "," + configure.getPort() + ") timeout");

        cancelTimer();

        IGGPortReachableResult result = getPortReachableResult();
        result.setFinishReason(IGGServletFinishReason.TIMEOUT);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " timeout");

        this.result = result;

        stopServlet(result);
    }

    private void stopServlet(IGGIServletResult portReachableResult) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // remove() drops the task only while it is still queued; a run() already in progress keeps
        // going until its socket call returns or times out.
        executor.remove(this);
        IGGServletResultListener listener = takeListener();
        if (listener != null) {
            listener.onServletResult(portReachableResult);
        }
    }

    // run (pool thread) and onTimeout (timer) may finish at once: only the first one takes the listener
    private synchronized IGGServletResultListener takeListener() {
        IGGServletResultListener listener = servletResultListener;
        servletResultListener = null;
        return listener;
    }

    /**
     * New bounds apply only to later setTimeout() calls; the current timeout is not re-clamped.
     */
    @Override
    public void setMinTimeout(long minTimeout) {
        this.minTimeout = minTimeout;
    }

    @Override
    public void setMaxTimeout(long maxTimeout) {
        this.maxTimeout = maxTimeout;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    @Override
    public void complete() {

    }

    @Override
    public void fail() {

    }

    @Override
    public int getServletType() {
        return IGGServletType.PORT_REACHABLE;
    }

    /**
     * Payload of a successful probe; toString nests the JSON text of TimeInfo under
     * seconds_elapsed by parsing it back into a JSONObject.
     */
    private static class SecondsElapsed {
        private static final String SECONDS_ELAPSED = "seconds_elapsed";

        @SerializedName(SECONDS_ELAPSED)
        public TimeInfo timeInfo;

        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                // If parsing throws, put is skipped and toString returns an empty object {}.
                jsonObject.put("seconds_elapsed", new JSONObject(timeInfo.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }
    }

    /**
     * Connect and response durations in seconds, written with Gson's JsonObject under the keys
     * connecting and response.
     */
    private static class TimeInfo {
        private static final String RESPONSE = "response";
        private static final String CONNECTING = "connecting";

        public float connecting;
        public float response;

        @Override
        public String toString() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(CONNECTING, connecting);
            jsonObject.addProperty(RESPONSE, response);

            return jsonObject.toString();
        }
    }
}
