/*
 * A TextView that runs the normal touch handling but always reports the event as unconsumed.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ChatTextView extends TextView {

	public ChatTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatTextView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called for its side effects only; its result is ignored.
		super.onTouchEvent(event);
		return false;                                     // never consume the event, so the parent view can handle it
	}
}
