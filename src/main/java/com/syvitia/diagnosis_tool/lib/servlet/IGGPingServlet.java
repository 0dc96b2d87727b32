/*
 * Runs a three-packet system ping to the configured domain on the AsyncTask pool and hands one
 * IGGPingResult to the listener. start arms the inherited countdown timer with the clamped timeout
 * and queues run. run executes ping, parses the min/avg/max/mdev summary into the result and
 * cancels the timer, while onTimeout or stop build a failed result and drop this task from the
 * pool queue. Only the first finish to obtain the listener through the synchronized takeListener
 * reports. setConfigure must precede the other calls, since each finish path and setTimeout read
 * configure.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPingConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPingResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ThreadPoolExecutor;

public class IGGPingServlet extends IGGAbstractServlet<IGGPingConfigure> {
    private IGGIServletResult result;
    private IGGServletResultListener servletResultListener;
    private Context context;
    private IGGPingConfigure configure;
    /**
     * The timeout also sets ping's -W wait for each of the 3 replies in seconds through timeout/3000.
     */
    private long timeout = DEFAULT_TIMEOUT;
    private long minTimeout = DEFAULT_MIN_TIMEOUT;
    private long maxTimeout = DEFAULT_MAX_TIMEOUT;
    private static final long DEFAULT_TIMEOUT = 5 * 1000;
    private static final long DEFAULT_MIN_TIMEOUT = 3 * 1000;
    private static final long DEFAULT_MAX_TIMEOUT = 8 * 1000;
    public IGGPingServlet(Context context, IGGServletResultListener listener){
        this.context = context;
        servletResultListener = listener;
    }

    @Override
    public void start() {
        // The timer is armed before queuing, so time spent waiting for a pool thread counts toward
        // the timeout; a repeated start queues another ping but keeps the first timer.
        startTimer(timeout);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void stop() {
        // This path goes through the same takeListener handoff as the others, so it reports
        // nothing if run or onTimeout has already taken the listener.
        IGGLogUtils.printInfo("timeout", "PING("+configure.getDomain()+","+configure.getPort()+") stop");
        cancelTimer();
        IGGPingResult pingResult = getPingResult();
        pingResult.setFinishReason(IGGServletFinishReason.STOP);
        pingResult.setSuccess(false);
        pingResult.setResult("");
        pingResult.setOutput(getDateTime() + " force stop for timeout");
        result = pingResult;
        stopServlet(pingResult);
    }

    /**
     * Removing from the queue only prevents a ping that has not started; a running ping process
     * keeps going, but takeListener later hands run null, so this result is the only one reported.
     */
    private void stopServlet(IGGIServletResult result){
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR;
        threadPoolExecutor.remove(this);
        IGGServletResultListener listener = takeListener();
        if( listener != null){
            listener.onServletResult(result);
        }
    }

    // run (pool thread) and onTimeout (timer) may finish at once: only the first one takes the listener
    private synchronized IGGServletResultListener takeListener() {
        IGGServletResultListener listener = servletResultListener;
        servletResultListener = null;
        return listener;
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("ping start");
        // The current timeout is passed in, so the -W value matches the one in the subject from
        // getPingResult.
        String reply = ping(timeout,configure.getDomain());
        IGGLogUtils.printInfo("ping("+configure.getDomain()+"):" + reply);
        // Cancelling here stops the timer from later calling onTimeout for a ping that has already
        // returned.
        cancelTimer();
        IGGPingResult pingResult = getPingResult();
        pingResult.setFinishReason(IGGServletFinishReason.COMPLETE);
        pingResult.setOutput(getDateTime() + " " + reply);
        // Every failure string from ping() starts with "E:", so its absence means exit code 0 with
        // non-empty standard output.
        if (!reply.contains("E:")) {
            // Output lines are joined without breaks, so this keeps everything from the summary
            // label to the end, e.g. "min/avg/max/mdev = 17.448/17.448/17.448/0.000 ms".
            pingResult.setResult(reply.substring(reply.indexOf("min/avg/max/mdev")));
            pingResult.setSuccess(true);
            String minRTT = getMinRTT(reply);
            IGGLogUtils.printInfo("min:" + minRTT);
            pingResult.setMin(minRTT);
            String avgRTT = getAvgRTT(reply);
            IGGLogUtils.printInfo("avg:" + avgRTT);
            pingResult.setAvg(avgRTT);
            String maxRTT = getMaxRTT(reply);
            IGGLogUtils.printInfo("max:" + maxRTT);
            pingResult.setMax(maxRTT);
            String mdevRTT = getMdevRTT(reply);
            IGGLogUtils.printInfo("mdev:" + mdevRTT);
            pingResult.setMdev(mdevRTT);
        } else {
            pingResult.setSuccess(false);
            pingResult.setResult("");
        }
        result = pingResult;
        IGGServletResultListener listener = takeListener();
        if( listener != null){
            listener.onServletResult(pingResult);
        }
        IGGLogUtils.printInfo("timeout", "PING("+configure.getDomain()+","+configure.getPort()+") complete");
        IGGLogUtils.printInfo("ping complete");
    }

    /**
     * A fresh result is built for each finish path, and the subject reads the current timeout, so
     * it always shows the same -W value that ping() used.
     */
    private IGGPingResult getPingResult(){
        IGGPingResult pingResult = new IGGPingResult();
        pingResult.setDomain(configure.getDomain());
        pingResult.setPort(configure.getPort());
        // Integer division: 5000 gives -W 1 and 8000 gives -W 2, matching the command that ping()
        // runs.
        pingResult.setSubject("ping -c 3 -W " + timeout/3000 + " "+configure.getDomain());
        return pingResult;
    }

    /**
     * Offset 19 skips the 16-character label plus " = ", and splitting on "/" gives four fields,
     * e.g. "17.448", "17.448", "17.448" and "0.000 ms"; min is field 0. An empty log or any parse
     * exception gives "-1".
     */
    private String getMinRTT(String log) {
        if (!TextUtils.isEmpty(log)) {
            String result = "-1";

            try {
                String summary = log.substring(log.indexOf("min/avg/max/mdev"));

                /*
                 * summary is something like
                 * min/avg/max/mdev = 17.448/17.448/17.448/0.000 ms
                 */

                // 17.448/17.448/17.448/0.000 ms
                String times = summary.substring(19);
                String[] fields = times.split("/");
                result = fields[0];
            } catch (Exception e) {
                e.printStackTrace();
                result = "-1";
            }

            return result;
        } else {
            return "-1";
        }
    }

    /**
     * Uses the same parse as getMinRTT and takes field 1, e.g. "17.448", or "-1" on empty input or
     * failure.
     */
    private String getAvgRTT(String log) {
        if (!TextUtils.isEmpty(log)) {
            String result = "-1";

            try {
                String summary = log.substring(log.indexOf("min/avg/max/mdev"));

                /*
                 * summary is something like
                 * min/avg/max/mdev = 17.448/17.448/17.448/0.000 ms
                 */
                String times = summary.substring(19);
                String[] fields = times.split("/");
                result = fields[1];
            } catch (Exception e) {
                e.printStackTrace();
                result = "-1";
            }

            return result;
        } else {
            return "-1";
        }
    }

    /**
     * Uses the same parse and takes field 2, the maximum, or "-1" on empty input or failure.
     */
    private String getMaxRTT(String log) {
        if (!TextUtils.isEmpty(log)) {
            String result = "-1";

            try {
                String summary = log.substring(log.indexOf("min/avg/max/mdev"));

                /*
                 * summary is something like
                 * min/avg/max/mdev = 17.448/17.448/17.448/0.000 ms
                 */
                String times = summary.substring(19);
                String[] fields = times.split("/");
                result = fields[2];
            } catch (Exception e) {
                e.printStackTrace();
                result = "-1";
            }

            return result;
        } else {
            return "-1";
        }
    }

    /**
     * Field 3 still carries the unit, so its last three characters are cut off: "0.000 ms" becomes
     * "0.000".
     */
    private String getMdevRTT(String log) {
        if (!TextUtils.isEmpty(log)) {
            String result = "-1";

            try {
                String summary = log.substring(log.indexOf("min/avg/max/mdev"));

                /*
                 * summary is something like
                 * min/avg/max/mdev = 17.448/17.448/17.448/0.000 ms
                 */
                String times = summary.substring(19);
                String[] fields = times.split("/");
                result = fields[3].substring(0, fields[3].length() - 3);
            } catch (Exception e) {
                e.printStackTrace();
                result = "-1";
            }

            return result;

        } else {
            return "-1";
        }
    }

    /**
     * Waits for the process to exit, then reads all of stdout and then stderr, each joined without
     * line separators. A non-zero exit gives "E:" + stdout + " " + stderr, and an exception gives
     * "E:<message> Exception:<class>".
     */
    private String ping(long timeout,String domain){

        String result = "";
        int exitValue = 0;
        Process process = null;
        StringBuffer sb = new StringBuffer();
        StringBuffer err = new StringBuffer();
        try {
            // arguments passed separately so the domain cannot add extra ping options
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "3", "-W", String.valueOf(timeout/3000), domain});
            // This blocks the pool thread until ping exits; meanwhile the timer runs on its own
            // and can report TIMEOUT first.
            exitValue = process.waitFor();
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String read = "";
            while((read = reader.readLine()) != null){
                sb.append(read);
            }
            InputStream errorStream = process.getErrorStream();
            BufferedReader err_reader = new BufferedReader(new InputStreamReader(errorStream));
            read = "";
            while((read = err_reader.readLine()) != null){
                err.append(read);
            }
            if(exitValue==0){
                result = sb.toString();
            }else{
                result = "E:"+sb.toString()+ " " + err.toString();
            }
            // Covers exit code 0 with empty stdout, so that a success never carries an empty
            // reply.
            if(TextUtils.isEmpty(result)){
                result = "E:"+err.toString();
            }
            IGGLogUtils.printInfo("Return ============" + sb.toString());
            IGGLogUtils.printInfo("Return ============" + err.toString());
        } catch (Exception e) {
            e.printStackTrace();
            result = "E:"+ e.getLocalizedMessage()+" Exception:"+e.getClass().getSimpleName();
        } finally {
            // closes its streams and ends it if it still runs
            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }

    @Override
    public void setConfigure(IGGPingConfigure configure) {
        this.configure = configure;
    }

    @Override
    public IGGIServletResult getResult() {
        return result;
    }

    @Override
    public void onTimeout() {
        IGGLogUtils.printInfo("timeout", "PING("+configure.getDomain()+","+configure.getPort()+") timeout");
        cancelTimer();
        IGGPingResult pingResult = getPingResult();
        pingResult.setFinishReason(IGGServletFinishReason.TIMEOUT);
        pingResult.setSuccess(false);
        pingResult.setResult("");
        pingResult.setOutput(getDateTime() + " timeout");
        result = pingResult;
        stopServlet(result);
    }

    @Override
    public void setTimeout(long time) {
        // With the default bounds of 3000 and 8000, 2000 becomes 3000 (-W 1) and 10000 becomes
        // 8000 (-W 2); the log line reads configure, so setConfigure must come first.
        if(time <= minTimeout){
            time = minTimeout;
        }
        if(time >= maxTimeout){
            time = maxTimeout;
        }
        timeout = time;
        IGGLogUtils.printInfo("timeout", "PING("+configure.getDomain()+","+configure.getPort()+") timeout:" + timeout);
    }

    @Override
    public void setMinTimeout(long miniTimeout){
        minTimeout = miniTimeout;
    }

    @Override
    public void setMaxTimeout(long maxTimeout){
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
        return IGGServletType.PING;
    }
}
