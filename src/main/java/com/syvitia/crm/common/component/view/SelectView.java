/*
 * Shows a caption TextView above a Spinner in a vertical layout, with the spinner's entries taken
 * from a list of strings. Every constructor runs init, which builds both child views, so setTip,
 * getTipView, setContents and getContent can be called right after construction. setContents keeps
 * the list it was given and passes it to an ArrayAdapter, and getContent maps the spinner's
 * selected position back into that same list.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.DensityUtils;

import java.util.List;

/**
 * 下拉框选择
 */
public class SelectView extends LinearLayout {
    private static final int TIP_WIDTH = DensityUtils.dpToPx(50);
    /**
     * Left margin for the spinner, converted from 10 dp to pixels once, when the class loads.
     */
    private static final int spinnerMargin = DensityUtils.dpToPx(10);
    private TextView tipView;
    private Spinner spinner;
    private List<String> contents;

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        Context context = getContext();
        tipView = new TextView(context);
        tipView.setSingleLine(false);
        tipView.setTextColor(getResources().getColor(R.color.txt_black_color));
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(tipView, tipParams);
        spinner = new Spinner(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = spinnerMargin;
        addView(spinner, layoutParams);

    }

    /**
     * 设置提示
     */
    public void setTip(String text) {
        // An empty or null tip leaves the previous caption in place instead of clearing it.
        if (!TextUtils.isEmpty(text)) {
            tipView.setText(text);
        }
    }

    /**
     * 得到提示View
     */
    public TextView getTipView() {
        return this.tipView;
    }

    /**
     * 设置内容
     */
    public void setContents(List<String> contents) {
        // The list is kept so getContent can turn the spinner's selected position back into a
        // string.
        this.contents = contents;
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, contents);
        // The closed spinner uses the platform simple_spinner_item row, while the open drop-down
        // list uses the app's own row layout.
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item_view);
        spinner.setAdapter(adapter);
    }

    public String getContent() {
        int index = spinner.getSelectedItemPosition();
        // Returns null before setContents is called, and with an empty list, where the selected
        // position is invalid (-1).
        return this.contents != null && index >= 0 ? this.contents.get(index) : null;
    }
}
