/*
 * Runs an installed traceroute binary against a configured host and reports the hop lines to a
 * listener. start() arms the inherited timer and queues run() on the AsyncTask pool. run()
 * resolves the host to an IP, runs the binary through traceroute(), and turns its output into a
 * result with one route entry per hop line. onTimeout() from the timer, and stop(), instead build
 * a failure result and hand it over through stopServlet(). Each delivery clears the listener
 * field, so a path that runs after another has delivered sends nothing. setConfigure() must be
 * called before start(), setTimeout() or stop().
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGTraceRouteConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGTracerouteResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGTracerouteInstaller;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ThreadPoolExecutor;

public class IGGTraceRouteServlet extends IGGAbstractServlet<IGGTraceRouteConfigure> {
    private Context context;
    private IGGTraceRouteConfigure configure;
    private IGGIServletResult result;

    /**
     * Milliseconds; start() arms the timer with timeout after setTimeout() has clamped it into the
     * minimum to maximum range.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    private static final long DEFAULT_MIN_TIMEOUT = 20000;
    private static final long DEFAULT_MAX_TIMEOUT = 60000;
    private long timeout = DEFAULT_TIMEOUT;
    private long minTimeout = DEFAULT_MIN_TIMEOUT;
    private long maxTimeout = DEFAULT_MAX_TIMEOUT;

    private IGGServletResultListener servletResultListener;


    public IGGTraceRouteServlet(Context context, IGGServletResultListener resultListener) {
        this.context = context;
        this.servletResultListener = resultListener;
    }

    @Override
    public void complete() {

    }

    @Override
    public void fail() {

    }

    @Override
    public void start() {
        // The timer is armed before the task is queued, so time spent waiting in the pool counts
        // toward the timeout.
        startTimer(timeout);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void stop() {
        IGGLogUtils.printInfo("timeout", "TRACEROUTE(" + configure.getDomain() + "," + configure.getPort() + ") stop");

        cancelTimer();

        IGGTracerouteResult result = getTracerouteResult();
        result.setFinishReason(IGGServletFinishReason.STOP);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " force stop for timeout");

        this.result = result;

        stopServlet(result);
    }

    @Override
    public int getServletType() {
        return IGGServletType.TRACEROUTE;
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("traceroute start");

        try {
            // Resolving up front turns an unknown host into UnknownHostException, the only
            // exception caught here; traceroute() handles its own failures and returns them as
            // text.
            InetAddress inetAddress = InetAddress.getByName(configure.getDomain());
            String ip = inetAddress.getHostAddress();
            String route = traceroute(ip);
            IGGLogUtils.printInfo("traceroute(" + configure.getDomain() + "):" + route);

            // Cancelled before the result is built, so the timer cannot fire onTimeout() while the
            // hops are parsed.
            cancelTimer();

            IGGTracerouteResult result = getTracerouteResult();
            result.setFinishReason(IGGServletFinishReason.COMPLETE);
            // traceroute() prefixes every failure with E:, so such output gives success false
            // while the finish reason stays COMPLETE, unlike a run cut off by timeout or stop.
            if (route.contains("E:")) {
                result.setSuccess(false);
            } else {
                result.setSuccess(true);
            }
            // Output keeps the full raw text, including the header line that the route list skips.
            result.setOutput(getDateTime() + " " + route);
            result.setResult("");

            try {
                BufferedReader reader = new BufferedReader(new StringReader(route));
                String line;
                int i = 0;
                // Each later line goes to addRoute() as one hop, in order. An error built from
                // stderr is a single line, since stderr lines are joined without breaks, so it
                // adds no routes.
                while ((line = reader.readLine()) != null) {
                    // 跳过第一行（traceroute的标题行）
                    if (i++ != 0) {
                        IGGLogUtils.printInfo("line:" + line);
                        result.addRoute(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.result= result;
            // Delivers once and clears the field, so a later stopServlet() call reports nothing.
            if (servletResultListener != null) {
                servletResultListener.onServletResult(this.result);
                servletResultListener = null;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();

            // Resolution failed, so no process is started; the result carries reason EXCEPTION
            // with the message and class name.
            cancelTimer();

            IGGTracerouteResult result = getTracerouteResult();
            result.setFinishReason(IGGServletFinishReason.EXCEPTION);
            result.setSuccess(false);
            result.setOutput(getDateTime() + " error:" + e.getLocalizedMessage() + " Exception:" + e.getClass().getSimpleName());
            result.setResult("");

            this.result = result;

            if (servletResultListener != null) {
                servletResultListener.onServletResult(this.result);
                servletResultListener = null;
            }
        }

        IGGLogUtils.printInfo("timeout", "TRACEROUTE(" + configure.getDomain() + "," + configure.getPort() + ") complete");

        IGGLogUtils.printInfo("traceroute complete");
    }

    /**
     * Fresh result with domain, port and the subject "traceroute <domain>", shared by run, stop
     * and onTimeout.
     */
    private IGGTracerouteResult getTracerouteResult() {
        IGGTracerouteResult result = new IGGTracerouteResult();
        result.setDomain(configure.getDomain());
        result.setPort(configure.getPort());
        result.setSubject("traceroute " + configure.getDomain());

        return result;
    }



    /**
     * Runs the binary at the path from IGGTracerouteInstaller with the IP as its only argument,
     * waits for it to exit, then reads stdout and stderr in full. Stdout is returned only when the
     * exit code is 0 and stdout is not empty. Otherwise the result is E: plus stderr, e.g. exit 1
     * with stderr "no route" gives "E:no route", and a thrown exception gives E: with its message
     * and class name.
     */
    private String traceroute(String ip) {
        IGGLogUtils.printInfo("ip:" + ip);
        String result = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            String cmd = IGGTracerouteInstaller.getTraceroutePath(context) + " " + ip;
            java.lang.Process process = runtime.exec(cmd);
            int exitValue = process.waitFor();

            // 获取输入
            InputStream inputStream = process.getInputStream();
            InputStream errorStream = process.getErrorStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            BufferedReader error = new BufferedReader(new InputStreamReader(errorStream));

            // 输出结果
            String line;
            StringBuffer output = new StringBuffer();
            while ((line = in.readLine()) != null) {
                output.append(line + "\n");
            }

            StringBuffer errorBuffer = new StringBuffer();
            while ((line = error.readLine()) != null) {
                // Stderr lines are concatenated without separators, so a multi-line error becomes
                // one line.
                errorBuffer.append(line);
            }

            if (exitValue == 0) {
                result = output.toString();
            }

            // Also covers exit code 0 with empty stdout, which then reports stderr, leaving just
            // "E:" if stderr was empty too.
            if (TextUtils.isEmpty(result)) {
                result = "E:" + errorBuffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "E:" + e.getLocalizedMessage() + " Exception:" + e.getClass().getSimpleName();
        }

        return result;
    }

    @Override
    public void setConfigure(IGGTraceRouteConfigure configure) {
        this.configure = configure;
    }

    @Override
    public IGGIServletResult getResult() {
        return result;
    }

    @Override
    public void setTimeout(long timeout) {
        // With the defaults, 5000 becomes 20000, 90000 becomes 60000 and 45000 stays; bounds set
        // earlier through setMinTimeout() or setMaxTimeout() replace these.
        timeout = timeout <= minTimeout ? minTimeout : timeout;
        this.timeout = timeout >= maxTimeout ? maxTimeout : timeout;

        IGGLogUtils.printInfo("timeout", "TRACEROUTE(" + configure.getDomain() + "," + configure.getPort() + ") timeout:" + this.timeout);
    }

    /**
     * Delivers a TIMEOUT result; a run() already executing carries on, then finds the listener
     * cleared and only overwrites the result field.
     */
    @Override
    public void onTimeout() {
        IGGLogUtils.printInfo("timeout", "TRACEROUTE(" + configure.getDomain() + "," + configure.getPort() + ") timeout");

        cancelTimer();

        IGGTracerouteResult result = getTracerouteResult();
        result.setFinishReason(IGGServletFinishReason.TIMEOUT);
        result.setSuccess(false);
        result.setResult("");
        result.setOutput(getDateTime() + " timeout");

        this.result = result;

        stopServlet(result);
    }

    private void stopServlet(IGGIServletResult tracerouteResult) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // remove() only drops a task still waiting in the queue; a started run() is unaffected.
        executor.remove(this);
        if (servletResultListener != null) {
            servletResultListener.onServletResult(tracerouteResult);
            servletResultListener = null;
        }
    }

    /**
     * New bounds affect only later setTimeout() calls; the current timeout keeps its value.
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
}
