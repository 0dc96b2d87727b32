/*
 * Plays three frame animations in turn as a view's background. Stage one starts in start, a
 * main-looper handler message swaps to stage two after 100 ms, and a second message swaps to stage
 * three 100 ms later, where it stays until stop. The handler holds this timing, so stop removes
 * its pending messages as well as stopping the drawables.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syvitia.diagnosis_tool.lib.R;

/**
 *
 * 简易的loading效果
 */
public class IGGLoadingAnimator {
    /**
     * Delay in milliseconds before each stage switch; with 100, stage two begins about 100 ms
     * after start and stage three about 200 ms after it.
     */
    private final static int DURATING = 100;

    private final static int LOADING_1_END = 1;
    private final static int LOADING_2_END = 2;
    private final static int LOADING_3_END = 3;

    private Context context;
    private View target;
    private AnimationDrawable loading1;
    private AnimationDrawable loading2;
    private AnimationDrawable loading3;
    private LoadingHandler loadingHandler;

    @SuppressWarnings("deprecation")
    public IGGLoadingAnimator(Context context) {
        this.context = context;

        // Bound to the main looper, so stage switches touch the view on the main thread even if
        // the animator is built elsewhere.
        loadingHandler = new LoadingHandler(Looper.getMainLooper());
        loading1 = (AnimationDrawable) this.context.getResources()
                .getDrawable(R.drawable.loading_animation_1);
        loading2 = (AnimationDrawable) this.context.getResources()
                .getDrawable(R.drawable.loading_animation_2);
        loading3 = (AnimationDrawable) this.context.getResources()
                .getDrawable(R.drawable.loading_animation_3);
    }

    public void start(View target) {
        if (target == null) {
            // The target is stored for the handler, so a null view would otherwise only fail
            // later, inside handleMessage.
            throw new RuntimeException("target can not be null");
        }

        this.target = target;

        this.target.setBackgroundDrawable(loading1);
        loading1.start();

        loadingHandler.sendEmptyMessageDelayed(LOADING_1_END, DURATING);
    }

    /**
     * Stops all three stages, whichever is current, and drops the pending stage message.
     */
    public void stop() {
        loadingHandler.removeCallbacksAndMessages(null);
        loading1.stop();
        loading2.stop();
        loading3.stop();
    }

    private class LoadingHandler extends Handler {
        public LoadingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADING_1_END:
                    loading1.stop();
                    target.setBackgroundDrawable(loading2);
                    loading2.start();

                    loadingHandler.sendEmptyMessageDelayed(LOADING_2_END,
                            DURATING);
                    break;

                case LOADING_2_END:
                    loading2.stop();
                    target.setBackgroundDrawable(loading3);
                    loading3.start();
                    // No message is queued after stage three, so it keeps running until stop.
                    break;

                default:
                    break;
            }
        }
    }
}
