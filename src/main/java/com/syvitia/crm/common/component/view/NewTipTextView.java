/*
 * Text view that can draw a small filled white circle to the right of its text as a badge.
 * setIsDrawBadge turns the badge on or off and forces a redraw, and onDraw paints the badge after
 * the normal text.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvitia.crm.common.utils.DensityUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;

public class NewTipTextView extends TextView {

    private boolean drawBadge;
    private Paint paint;
    //Radius of badge drawn.
    private static final int BADGE_RADIUS = DensityUtils.dpToPx(5);

    public NewTipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NewTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewTipTextView(Context context) {
        super(context);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(BADGE_RADIUS);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawBadge){
            String text = getText().toString();
            Rect rect = new Rect();
            getPaint().getTextBounds(text, 0, text.length(), rect);
            IGGLogUtils.printInfo("rect:"+rect);
            // Text bounds are relative to the text origin: with a width of 100 and bounds 0 to 40
            // this gives 40 + 30 = 70, and the circle is centered one radius further right.
            int centerX = rect.right + (getMeasuredWidth() - (rect.right - rect.left)) / 2;
            // rect.top is negative above the baseline, so negating it gives a positive y roughly
            // the text height down from the view's top.
            canvas.drawCircle(centerX+BADGE_RADIUS, -rect.top, BADGE_RADIUS, paint);
        }
    }

    public void setIsDrawBadge(boolean drawBadge){
        this.drawBadge = drawBadge;
        // Forces a redraw so the change shows at once.
        invalidate();
    }

}
