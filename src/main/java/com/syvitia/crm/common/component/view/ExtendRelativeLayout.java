/*
 * Relative layout that can add a custom long-press drawable state, so state-list backgrounds can
 * show a distinct look while a caller holds it in that state.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syvitia.crm.R;

public class ExtendRelativeLayout extends RelativeLayout {

	private static final int[] LONG_PRESS_STATE = { R.attr.state_long_press };

	private boolean longPressed;

	public ExtendRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ExtendRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExtendRelativeLayout(Context context) {
		super(context);
		init();
	}

	private void init() {

	}

	public void setLongPressState(boolean isLongPressed) {
		// Refreshes only on a real change, which avoids needless drawable updates.
		if (longPressed != isLongPressed) {
			longPressed = isLongPressed;
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {

		if (!longPressed) {
			return super.onCreateDrawableState(extraSpace);
		}

		// Asks for one extra slot so the single long-press state fits in the array when merged.
		int[] ds = super.onCreateDrawableState(extraSpace + 1);

		mergeDrawableStates(ds, LONG_PRESS_STATE);

		return ds;
	}

}
