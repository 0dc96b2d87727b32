/*
 * Runs a batch of network check servlets built from test beans and reports the combined outcome.
 * setTask turns the beans into servlets whose results all flow into handleCheckTasksResult, then
 * splits the progress calculator's timeout across them. start must follow, because it creates the
 * completion counter, starts the calculator and then starts each servlet. The calculator's
 * progress callback is the only path to completion: once it reports 99.9 percent or more, every
 * servlet and the timer are stopped and the collected results go to the state listener.
 */
package com.syvitia.diagnosis_tool.lib;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.servlet.IGGIServlet;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletFactory;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletResultListener;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletType;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGBaseServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletConfigure;
import com.syvitia.diagnosis_tool.lib.utils.IGGBeanTransformHelper;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class IGGDiagnaosisTaskManager {

    private Context context;

    /**
     * Servlets of the current batch, rebuilt by each setTask; its size is the total that completed
     * and remaining counts are measured against.
     */
    private List<IGGIServlet> concurrenceCheckTask = new ArrayList<>();

    // Written from the servlets' threads while the progress callback reads it
    private List<IGGBaseServletResult> checkTaskResult = new CopyOnWriteArrayList<>();

    private IGGProgressCalculator progressCalculator;
    private IGGProgressCalculator.OnProgressChangeListener onProgressChangeListener;
    /**
     * Recreated by each start so a new run counts from zero; handleCheckTasksResult increments it
     * for every result.
     */
    private AtomicInteger completeCount;

    private CheckTasksStateListener checkTasksStateListener;

    public interface CheckTasksStateListener{
        void onCheckTasksComplete(List<IGGBaseServletResult> results);
        void onCheckTasksStart();
    }

    private IGGDiagnaosisTaskManager(Context context){
        this.context = context;
        progressCalculator = IGGProgressCalculator.getInstance(context);
    }

    public static IGGDiagnaosisTaskManager getInstance(Context context){
        return new IGGDiagnaosisTaskManager(context);
    }

    /**
     * The calculator ignores values of 60000 ms or less and keeps its current timeout.
     */
    public void setTaskTimeout(long timeout){
        progressCalculator.setTimeout(timeout);
    }

    public <T> void setTask(List<IGGTestBean> tests){
        // Both lists are cleared first; if the transform returns null the batch stays empty and
        // the timeout split is skipped.
        concurrenceCheckTask.clear();
        checkTaskResult.clear();
        List<IGGServletConfigure> servletConfigures = IGGBeanTransformHelper.testBeansToServletConfigures(tests);
        if (servletConfigures != null){
            for (IGGServletConfigure servletConfigure:servletConfigures){
                // Each servlet gets its own listener instance, but all of them feed the same
                // counter and result list.
                IGGIServlet servlet = IGGServletFactory.shareInstance(context).getServlet(servletConfigure, new IGGServletResultListener() {
                    @Override
                    public void onServletResult(IGGIServletResult result) {
                        handleCheckTasksResult(result);
                    }
                });
                concurrenceCheckTask.add(servlet);
            }
            confirmAllTimeout();
        }
    }

    // Splits the overall timeout across the rounds of servlets that can run concurrently
    private void confirmAllTimeout() {
        long taskTimeout = progressCalculator.getTimeout();
        int corePoolSize = Runtime.getRuntime().availableProcessors();
        int servletsSize = concurrenceCheckTask.size();
        // Number of rounds if servlets run corePoolSize at a time; the +1 keeps it above zero.
        // Example: 10 servlets on 4 processors give 10/4+1 = 3 rounds, and a 60000 ms timeout
        // gives 20000 ms per servlet.
        int per = servletsSize/corePoolSize+1;
        int servletPerTime = (int)(taskTimeout/per);
        IGGLogUtils.printInfo("timeout", "pre taskTimeout:" + taskTimeout + ",corePoolSize:" + corePoolSize + ",servletSize:" + servletsSize + ",per:" + per + ",servletPerTime:" + servletPerTime);
        int sumTime = 0;
        for(IGGIServlet servlet:concurrenceCheckTask) {
            // Only these four types take the computed share; a servlet of any other type keeps the
            // timeout it already has, which still counts toward sumTime.
            switch (servlet.getServletType()) {
                case IGGServletType.PING:
                    servlet.setTimeout(servletPerTime);
                    break;
                case IGGServletType.NSLOOKUP:
                    servlet.setTimeout(servletPerTime);
                    break;
                case IGGServletType.TRACEROUTE:
                    servlet.setTimeout(servletPerTime);
                    break;
                case IGGServletType.PORT_REACHABLE:
                    servlet.setTimeout(servletPerTime);
                    break;
            }

            sumTime += servlet.getTimeout();
        }

        // Continuing the example, 10 servlets at 20000 ms sum to 200000, and 200000/3 = 66666
        // exceeds 60000, so the calculator's timeout is raised to 66666.
        int taskNeedTime = sumTime/per;
        IGGLogUtils.printInfo("timeout", "sumTime:" + sumTime + ",taskNeedTime:" + taskNeedTime);
        if (taskNeedTime > taskTimeout){
            progressCalculator.setTimeout(taskNeedTime);
        }

    }

    public void start(CheckTasksStateListener checkTasksStateListener, IGGProgressCalculator.OnProgressChangeListener onProgressChangeListener){
        startCheckTasks(checkTasksStateListener, onProgressChangeListener);
    }

    public void stop(){
        stopCheckTasks();
    }


    private void startCheckTasks(CheckTasksStateListener checkTasksStateListener, IGGProgressCalculator.OnProgressChangeListener onProgressChangeListener){

        this.checkTasksStateListener = checkTasksStateListener;
        this.onProgressChangeListener = onProgressChangeListener;
        // Counts are reset and pushed to the calculator before the timer starts, so the first tick
        // sees zero complete out of the full batch.
        completeCount = new AtomicInteger(0);
        progressCalculator.setCompleteAndRemainCount(completeCount.get(), concurrenceCheckTask.size() - completeCount.get());

        if (this.checkTasksStateListener != null) this.checkTasksStateListener.onCheckTasksStart();

        // Wraps the caller's listener so completion is detected here even when no progress
        // listener is given; without a state listener the completion branch never runs and
        // servlets stop only through stop.
        progressCalculator.start(new IGGProgressCalculator.OnProgressChangeListener() {
            @Override
            public void onProgress(float percent) {
                if (IGGDiagnaosisTaskManager.this.onProgressChangeListener != null) IGGDiagnaosisTaskManager.this.onProgressChangeListener.onProgress(percent);

                // Reached when every servlet has reported, when the timer finishes, or near the
                // end of the countdown when the estimate climbs past 99.9, so the same branch
                // handles success and timeout.
                if (IGGDiagnaosisTaskManager.this.checkTasksStateListener != null && percent >= 99.9) {
                    IGGLogUtils.printInfo("timeout", "task timeout");
                    // Stopping first cancels the timer and clears the calculator's listener, so no
                    // later tick repeats the completion call.
                    stopCheckTasks();
                    for (IGGIServletResult result : checkTaskResult) {
                        IGGLogUtils.printInfo("result", "result:" + (result != null ? result.toString() : ""));
                    }
                    IGGDiagnaosisTaskManager.this.checkTasksStateListener.onCheckTasksComplete(checkTaskResult);
                }
            }
        });

        // Servlets start last, after the counter and timer exist, since their results update both.
        for (IGGIServlet servlet:concurrenceCheckTask){
            if (servlet != null){
                servlet.start();
            }
        }

    }


    /**
     * Used by the completion branch and by stop; stopping from outside ends the run without
     * calling onCheckTasksComplete.
     */
    private void stopCheckTasks(){

        for (IGGIServlet servlet:concurrenceCheckTask){
            if (servlet != null){
                servlet.stop();
            }
        }
        progressCalculator.stop();
    }

    private void handleCheckTasksResult(IGGIServletResult result) {
        // Counts reach the calculator before the result is stored, and once remaining hits zero a
        // tick reports 100; the cast requires every servlet result to be an IGGBaseServletResult.
        int resultCompleteCount = completeCount.addAndGet(1);
        progressCalculator.setCompleteAndRemainCount(resultCompleteCount, concurrenceCheckTask.size() - resultCompleteCount);
        checkTaskResult.add((IGGBaseServletResult) result);
    }

}
