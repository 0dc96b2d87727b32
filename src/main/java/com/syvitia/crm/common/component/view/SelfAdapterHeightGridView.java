/*
 * A GridView whose height, when its layout height is wrap_content, is capped at the screen height
 * minus 300 dp instead of the height its parent offered. Any other layout height passes straight
 * through to GridView's own measuring.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import com.syvitia.crm.common.utils.DensityUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;

/**
 * 自动适配高度的GridView
 * 注意：layout_height 一定要指定 为wrap_content
 */
public class SelfAdapterHeightGridView extends GridView {
    public SelfAdapterHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelfAdapterHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfAdapterHeightGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The layout params must already exist when measuring starts, which holds once the view
        // sits in a parent.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            IGGLogUtils.printInfo("delete height:" + DensityUtils.dpToPx(100));
            // Example: if the display is 1920 px tall and dpToPx(300) gives 900 px, the grid may
            // grow to at most 1020 px. AT_MOST lets GridView size itself to its rows up to that
            // bound.
            int max = height - DensityUtils.dpToPx(300);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
