/*
 * Resolves the configured domain to IP addresses with the qiniu DnsManager over the Android system
 * resolver and hands one IGGNSLookupResult to the listener. start arms the inherited countdown
 * timer with the clamped timeout and queues run on the AsyncTask pool. run cancels the timer and
 * reports a COMPLETE result, while the timer's onTimeout or an outside stop reports a failed
 * TIMEOUT or STOP result and drops this task from the pool queue. setConfigure must be called
 * first, since start's run, stop, onTimeout and setTimeout all read configure.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;

import java.util.concurrent.ThreadPoolExecutor;

public class IGGNSLookupServlet extends IGGAbstractServlet<IGGNSLookupConfigure> {
    private IGGIServletResult result;
    private IGGServletResultListener servletResultListener;
    private Context context;
    private IGGNSLookupConfigure configure;
    /**
     * setTimeout clamps this into [minTimeout, maxTimeout]; the 6000 ms default is used unclamped
     * if setTimeout is never called, and only the value held when start runs reaches the timer.
     */
    private long timeout = DEFAULT_TIMEOUT;
    private long minTimeout = DEFAULT_MIN_TIMEOUT;
    private long maxTimeout = DEFAULT_MAX_TIMEOUT;
    private static final long DEFAULT_TIMEOUT = 6 * 1000;
    private static final long DEFAULT_MIN_TIMEOUT = 3 * 1000;
    private static final long DEFAULT_MAX_TIMEOUT = 15 * 1000;

    public IGGNSLookupServlet(Context context, IGGServletResultListener listener){
        this.context = context;
        servletResultListener = listener;
    }

    @Override
    public void start() {
        // The timer is armed before the task is queued, so the countdown also covers time spent
        // waiting for a pool thread; startTimer ignores repeat calls, so a second start queues
        // another lookup without a new timer.
        startTimer(timeout);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void stop() {
        IGGLogUtils.printInfo("timeout", "NSLOOKUP("+configure.getDomain()+","+configure.getPort()+") stop");
        cancelTimer();
        IGGNSLookupResult nsLookupResult = getNSLookupResult();
        nsLookupResult.setFinishReason(IGGServletFinishReason.STOP);
        nsLookupResult.setSuccess(false);
        nsLookupResult.setResult("");
        nsLookupResult.setOutput(getDateTime() + " force stop for timeout");
        result = nsLookupResult;
        stopServlet(result);
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("nslookup start");
        String output = getData(configure.getDomain());
        IGGLogUtils.printInfo("NSLookup("+configure.getDomain()+"):" + output);
        cancelTimer();
        IGGNSLookupResult nsLookupResult = getNSLookupResult();
        nsLookupResult.setFinishReason(IGGServletFinishReason.COMPLETE);
        nsLookupResult.setIPs(output);
        nsLookupResult.setOutput(getDateTime() + " " + output);
        // Both error forms built by getData contain "E:", so this marker alone separates a failure
        // from a comma-joined address list.
        if (!output.contains("E:")) {
            Result result = new Result();
            result.records = output;
            nsLookupResult.setResult(result);
            nsLookupResult.setSuccess(true);
        } else {
            nsLookupResult.setResult("");
            nsLookupResult.setSuccess(false);
        }
        result = nsLookupResult;
        // The field is cleared after the callback, so a stop or timeout that checks it afterwards
        // finds null and does not report again.
        if( servletResultListener != null){
            servletResultListener.onServletResult(result);
            servletResultListener = null;
        }
        IGGLogUtils.printInfo("timeout", "NSLOOKUP("+configure.getDomain()+","+configure.getPort()+") complete");
        IGGLogUtils.printInfo("nslookup complete");
    }

    private IGGNSLookupResult getNSLookupResult(){
        IGGNSLookupResult nsLookupResult = new IGGNSLookupResult();
        nsLookupResult.setDomain(configure.getDomain());
        nsLookupResult.setPort(configure.getPort());
        nsLookupResult.setSubject("nslookup " + configure.getDomain());
        return nsLookupResult;
    }

    private String getData(String domain){
        String result = null;
        try {
            IResolver[] resolvers = new IResolver[1];
            resolvers[0] = AndroidDnsServer.defaultResolver();
            NetworkInfo networkInfo = NetworkInfo.normal;
            DnsManager dnsManager = new DnsManager(networkInfo, resolvers);
            String[] addresses = dnsManager.query(domain);
            if(addresses != null){
                result = "";
                for(int i=0;i<addresses.length;i++){
                    result += addresses[i];
                    if(i < addresses.length-1){
                        result += ",";
                    }
                }
            }else{
                result = "E:unresolve " + domain;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "E: Exception:" + e.getClass().getSimpleName() + " Message:" + e.getLocalizedMessage();
        }

        return result;
    }

    @Override
    public void setConfigure(IGGNSLookupConfigure configure) {
        this.configure = configure;
    }

    @Override
    public IGGIServletResult getResult() {
        return result;
    }

    @Override
    public void setTimeout(long time) {
        // With the default bounds of 3000 and 15000, 1000 becomes 3000, 20000 becomes 15000 and
        // 9000 stays; the log line reads configure, so setConfigure must come first.
        if(time <= minTimeout){
            time = minTimeout;
        }
        if(time >= maxTimeout){
            time = maxTimeout;
        }
        timeout = time;
        IGGLogUtils.printInfo("timeout", "NSLOOKUP("+configure.getDomain()+","+configure.getPort()+") timeout:" + timeout);
    }

    @Override
    public void onTimeout() {
        IGGLogUtils.printInfo("timeout", "NSLOOKUP("+configure.getDomain()+","+configure.getPort()+") timeout");
        cancelTimer();
        IGGNSLookupResult nsLookupResult = getNSLookupResult();
        nsLookupResult.setFinishReason(IGGServletFinishReason.TIMEOUT);
        nsLookupResult.setSuccess(false);
        nsLookupResult.setResult("");
        nsLookupResult.setOutput(getDateTime() + " timeout");
        result = nsLookupResult;
        stopServlet(result);
    }

    /**
     * ThreadPoolExecutor.remove only drops this task while it is still queued; a lookup already
     * running continues to its own end.
     */
    private void stopServlet(IGGIServletResult result){
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR;
        threadPoolExecutor.remove(this);
        if( servletResultListener != null){
            servletResultListener.onServletResult(result);
            servletResultListener = null;
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void fail() {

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

    private static class Result {
        private static final String RECORDS = "records";

        public String records;

        @Override
        public String toString() {
            JsonObject json = new JsonObject();
            json.addProperty(RECORDS, records);

            return json.toString();
        }
    }

    @Override
    public int getServletType() {
        return IGGServletType.NSLOOKUP;
    }
}
