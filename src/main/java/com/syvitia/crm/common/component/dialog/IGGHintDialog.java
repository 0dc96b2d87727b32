/*
 * Wraps one platform AlertDialog that shows a layout resource, sizes its window as fractions of
 * the display and places it either centered or at the bottom. Each show() call stores the caller's
 * callback, shows the dialog, sets the content, then adjusts the window attributes and passes the
 * window to onWindowReady. The same stored callback is also asked by the dialog's key handler
 * whether a key is consumed. In focus mode the layout is inflated before showing, so an on-show
 * listener can focus the given EditText and open the soft keyboard.
 */
package com.syvitia.crm.common.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 描述：自定义弹窗
 */
public class IGGHintDialog {

    /**
     * Created once in the constructor and reused by every show() call, so settings such as the
     * on-show listener stay on it between calls.
     */
    Dialog dialog = null;
    private Activity activity = null;
    /**
     * Replaced on each show() call that has a non-zero layout and read later by the key handler;
     * when it is null the platform key result is returned.
     */
    private DialogCallback callback = null;
    private View contentView;

    /**
     * 定义对话框位置
     */
    public static enum DialogPositions {
        /**
         centered on the screen
         */
        HORIZONTAL_MIDDLE,
        /**
         horizontally centered at the bottom of the screen
         */
        HORIZONTAL_BOTTOM
    }

    /**
     * The theme id goes straight to the AlertDialog, which the back key and a touch outside can
     * cancel.
     */
    public IGGHintDialog(Activity activity, int themeResId) {
        this.activity = activity;
        dialog = new AlertDialog(activity, themeResId) {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The platform handling runs first, but the callback's return value, when there
                // is a callback, decides whether the key counts as consumed.
                boolean handled = super.onKeyDown(keyCode, event);
                return callback != null ? callback.onKeyDown(keyCode, event) : handled;
            }
        };
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Dialog显示到屏幕上
     *
     * @param contentSrc
     * @param layoutPosition
     * @param widthRatio
     * @param heightRatio
     */
    public void show(int contentSrc, final DialogPositions layoutPosition, double widthRatio, double heightRatio, DialogCallback dialogCallback) {
        // Delegates with isFocus false and etId 0, so the layout is set by resource id and no
        // field gets focus.
        show(contentSrc, layoutPosition, widthRatio, heightRatio, false, 0, dialogCallback);
    }


    public void show(int contentSrc, final DialogPositions layoutPosition, double widthRatio, double heightRatio, boolean isFocus, int etId, DialogCallback dialogCallback) {
        // A layout id of 0 makes the whole call do nothing, and the previous callback is kept.
        if (dialog != null && contentSrc != 0) {
            callback = dialogCallback;
            Window window;

            if (isFocus && etId != 0) {
                // The dialog is given this inflated view after show(), so the EditText found here
                // is the one it displays.
                contentView = View.inflate(activity, contentSrc, null);
                final EditText editText = (EditText) contentView.findViewById(etId);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Log.e("HintDialog", "showDialog->>setOnShowListener");
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        // 延迟弹出软键盘
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }, 50);
                    }
                });
            }
            // The content is set only after show(), once the dialog has been created, so it
            // replaces the AlertDialog's own layout.
            dialog.show();
            if (isFocus && etId != 0) {
                dialog.setContentView(contentView);
            } else {
                dialog.setContentView(contentSrc);
            }
            window = dialog.getWindow();
            //允许模式对话框直接键入
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width and height are fractions of the display's, for example 1080 px × 0.8 = 864 px.
            layoutParams.width = (int)(activity.getWindowManager().getDefaultDisplay().getWidth() * widthRatio);
            // The height works the same way, for example 1920 px × 0.5 = 960 px.
            layoutParams.height = (int)(activity.getWindowManager().getDefaultDisplay().getHeight() * heightRatio);

            // 定义对话框位置
            if (layoutPosition == DialogPositions.HORIZONTAL_BOTTOM) {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                // With BOTTOM gravity, y is a 10 px offset up from the bottom edge.
                layoutParams.y = 10;
            } else {
                // Any other value, including null, centers the dialog.
                layoutParams.gravity = Gravity.CENTER;
            }
            dialog.getWindow().setAttributes(layoutParams);
            if (callback != null) {
                // Runs after the size and gravity are applied, so the callback can still override
                // them.
                callback.onWindowReady(window);
            }

        }

    }

    public static interface DialogCallback {
        void onWindowReady(Window window);

        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * Does nothing when the dialog is already hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;

    }

}
