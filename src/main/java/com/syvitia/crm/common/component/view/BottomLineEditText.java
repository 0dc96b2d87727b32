/*
 * An EditText with no background that draws a gray line across its bottom each time it is drawn,
 * after the text; it also logs its measured size on every draw.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syvitia.crm.common.utils.IGGLogUtils;

/**
 * EditText without background that draws a gray line at its bottom
 */
public class BottomLineEditText extends EditText {

	/**
	 * Used both as the stroke width and as the offset from the bottom, for example a height of 100
	 * puts the line center at y = 96.
	 */
	private static final int LINE_WIDTH = 4;
	private Paint linePaint;

	public BottomLineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BottomLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomLineEditText(Context context) {
		super(context);
		init();
	}

	/**
	 * init method
	 */
	private void init() {
		setBackgroundDrawable(null);
		linePaint = new Paint();
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(LINE_WIDTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getMeasuredHeight() - LINE_WIDTH;
		IGGLogUtils.printInfo("y:" + y + ",x:" + (float) getMeasuredWidth());
		// The end x of Integer.MAX_VALUE makes the line reach the right edge whatever the width.
		canvas.drawLine(0, y, Integer.MAX_VALUE, y, linePaint);
	}
}
