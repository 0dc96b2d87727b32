/*
 * Stacks three children in a vertical layout: a black title line, a gray hint line and a
 * full-width BottomLineEditText. addContentView builds all three once, from the constructor. The
 * single-line choice is fixed at construction and applied to the edit field. Callers set the title
 * with setTip and the hint line with setHintContent, and they read or write the field through
 * getContent, setContent, setInputType and addEditViewTextChangedListener. The children exist once
 * the constructor returns, so all of these can be called straight away.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.DensityUtils;

/**
 * 带提示的自定义EditText View
 */
public class TipEditText extends LinearLayout {
    private TextView titleView;
    private TextView tipView;
    private BottomLineEditText editView;
    private static final int TIP_WIDTH = DensityUtils.dpToPx(50);// 提示字符宽度
    private static final int EDIT_VIEW_MARGIN_TIP_VIEW_PX = DensityUtils.dpToPx(10);// 请输入内容View于提示View
    /**
     * Whether the edit field keeps its text on one line; it is read only once, in addContentView.
     */
    private boolean isSingleLine;
    private Context context;

    public TipEditText(Context context, boolean isSingleLine) {
        // The view is built in code only. Both constructors take the isSingleLine flag, and layout
        // inflation needs a (Context, AttributeSet) constructor, which this class does not
        // declare.
        this(context, null, isSingleLine);
    }

    public TipEditText(Context context, AttributeSet attrs, boolean isSingleLine) {
        super(context, attrs);
        this.context = context;
        this.isSingleLine = isSingleLine;
        setOrientation(VERTICAL);
        addContentView();
    }

    /**
     * 得到编辑框中的内容
     */
    public String getContent() {
        // Null only when editView is absent; once the field is built, an empty field gives an
        // empty string.
        String content = null;
        if (editView != null) {
            content = editView.getText().toString();
        }
        return content;
    }

    /**
     * 设置提示
     */
    public void setTip(String text) {
        // Unlike SelectView.setTip, an empty or null text here does clear the title.
        titleView.setText(text);
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    /**
     * 设置编辑框中的提示内容
     */
    public void setHintContent(String text) {
        // An empty hint hides the hint line; a later non-empty hint shows it again.
        if (TextUtils.isEmpty(text)) {
            tipView.setVisibility(GONE);
        } else {
            // The text is set as the TextView's hint, and tipView is never given text, so the hint
            // is what the line shows.
            tipView.setHint(text);
            tipView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置显示内容
     */
    public void setContent(String contents) {
        editView.setText(contents);
    }

    public void setInputType(int inputType) {
        editView.setInputType(inputType);
    }

    /**
     * 添加内容布局
     */
    private void addContentView() {
        LayoutParams titleViewLayoutParams;

        titleView = new TextView(context);
        titleView.setSingleLine(false);
        titleView.setTextColor(getResources().getColor(R.color.txt_black_color));
        titleViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        tipView = new TextView(context);
        tipView.setSingleLine(false);
        tipView.setTextColor(getResources().getColor(R.color.btn_gray_normal));
        LayoutParams hintViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        editView = new BottomLineEditText(context);
        editView.setSingleLine(isSingleLine);
        editView.setGravity(Gravity.LEFT);
        LayoutParams contentViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Children are added as title, hint, then edit field, and this order is their
        // top-to-bottom order on screen.
        addView(titleView, titleViewLayoutParams);
        addView(tipView, hintViewLayoutParams);
        addView(editView, contentViewLayoutParams);
    }

    /**
     * 给编辑框添加文本变化事件监听
     */
    public void addEditViewTextChangedListener(TextWatcher textWatcher) {
        editView.addTextChangedListener(textWatcher);
    }
}
