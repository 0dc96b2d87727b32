/*
 * Turns a countdown timer and a running count of finished tasks into a progress percentage. On
 * every 200 ms tick, finished tasks contribute their full share and unfinished ones a share scaled
 * by elapsed time. The tick and setCompleteAndRemainCount lock the same object, so the two counts
 * are read as a pair. Progress is forced to 100 when no task remains or when the timer runs out.
 */
package com.syvitia.diagnosis_tool.lib;

import android.content.Context;
import android.os.CountDownTimer;

import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

public class IGGProgressCalculator {

    private Context context;
    public static final long DEFAULT_TIMEOUT = 60 * 1000;
    /**
     * Threshold above which progress jumps to 100 once nothing remains.
     */
    public static final int MAX_PERCENT = 98;
    private static final long COUNTDOWN_INTERVAL = 200;

    private long timeout = DEFAULT_TIMEOUT;
    private int completeCount;
    private int remainCount;
    private TimeoutTimer timeoutTimer;
    private OnProgressChangeListener onProgressChangeListener;

    public interface OnProgressChangeListener{
        void onProgress(float percent);
    }

    private class TimeoutTimer extends CountDownTimer{

        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            synchronized (IGGProgressCalculator.this){

                // Percent of time still remaining: with a 60000 ms timeout and 30000 ms left it is
                // 50.
                float percent = millisUntilFinished*100.0F/timeout;
                // Example with 1 complete and 3 remaining at half time: 25 + 3*25*0.5 = 62.5. With
                // both counts zero the progress stays 0 (no NaN) until onFinish sends 100.
                float perTaskPercent = 100/(float)Math.max(1, completeCount+remainCount);
                float completePercent = completeCount*perTaskPercent;
                float realPercent = completePercent + remainCount*perTaskPercent*(100-percent)/100;
                IGGLogUtils.printInfo("completeCount:" + completeCount + ",remainCount:" + remainCount);
                IGGLogUtils.printInfo("percent:" + percent + ", perTaskPercent:" + perTaskPercent + ",completePercent:" + completePercent + ", realPercent:" + realPercent);
                // With every task done the sum is 100, above 98, so the timer is cancelled and no
                // later tick or onFinish follows.
                if (realPercent > MAX_PERCENT && remainCount == 0){
                    timeoutTimer.cancel();
                    realPercent = 100;
                }
                if (onProgressChangeListener != null){
                    onProgressChangeListener.onProgress(realPercent);
                }

            }

        }

        @Override
        public void onFinish() {
            // Sends 100 when the whole timeout elapses, whatever the counts, which the task
            // manager treats as the end of the run.
            if (onProgressChangeListener != null){
                onProgressChangeListener.onProgress(100);
            }
        }

    }

    private IGGProgressCalculator(Context context){
        this.context = context;
    }

    public static IGGProgressCalculator getInstance(Context context){
        return new IGGProgressCalculator(context);
    }

    public void setTimeout(long timeout){
        // Only timeouts above 60000 ms are kept, so the timeout never drops below the default;
        // 30000, for example, is logged and ignored.
        if (timeout > DEFAULT_TIMEOUT){
            this.timeout = timeout;
        }else{
            IGGLogUtils.printInfo("timeout less than min");
        }
    }

    public long getTimeout(){
        return timeout;
    }

    public void start(OnProgressChangeListener onProgressChangeListener){
        // The timer's length is fixed from the timeout at this call.
        timeoutTimer = new TimeoutTimer(timeout, COUNTDOWN_INTERVAL);
        timeoutTimer.start();

        this.onProgressChangeListener = onProgressChangeListener;
    }

    public void stop(){
        if (timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // stop also zeroes the counts, so they must be set again before the next start.
        onProgressChangeListener = null;
        completeCount = 0;
        remainCount = 0;
    }

    public void setCompleteAndRemainCount(int completeCount, int remainCount){
        synchronized (this) {
            this.completeCount = completeCount;
            this.remainCount = remainCount;
        }

    }

}
