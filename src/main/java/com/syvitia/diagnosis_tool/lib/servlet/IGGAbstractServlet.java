package com.syvitia.diagnosis_tool.lib.servlet;

import android.os.CountDownTimer;
import android.text.format.DateFormat;

import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.util.Date;

/**
 * 执行transaction的abstract类
 * Servlet为单个请求,每个请求类代表一个独立的请求
 * 例如ping,nslookup等命令
 */
public abstract class IGGAbstractServlet<T> implements IGGIServlet<T>{
    private IGGAbstractServlet.TimeoutTimer timeoutTimer;
    private long timeout;
    private final static long COUNTDOWN_INTERVAL = 1000;
    /**
     * Only the first call creates and starts the timer and stores the time. Later calls just log,
     * even after cancelTimer, because that method never clears the field.
     */
    public void startTimer(long time){
        if(timeoutTimer == null){
            timeout = time;
            timeoutTimer = new TimeoutTimer(timeout,COUNTDOWN_INTERVAL);
            timeoutTimer.start();
        }else{
            IGGLogUtils.printInfo("repeability  start timer ");
        }
    }

    public void cancelTimer(){
        if (timeoutTimer != null){
            timeoutTimer.cancel();
        }
    }

    private class TimeoutTimer extends CountDownTimer{
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {

        }
        /**
         * The end of the countdown is turned into the subclass's onTimeout.
         */
        public void onFinish() {
            onTimeout();
        }
    }

    public String getDateTime(){
        DateFormat format = new DateFormat();
        // The HH pattern gives a 24-hour clock. The result is the prefix used on every output
        // line.
        return format.format("yyyy-MM-dd HH:mm:ss", new Date()) + "";
    }

    public abstract void onTimeout();
}
