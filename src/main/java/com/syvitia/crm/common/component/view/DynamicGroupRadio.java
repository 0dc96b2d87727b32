/*
 * Builds a single-choice list of radio buttons inside one RadioGroup from a list of strings. A
 * shared listener records the chosen text and position, and callers read them through the getters.
 * setRadioItems runs once, preselects an item and then adds the group to this layout.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicGroupRadio extends LinearLayout {

	private Context context;
	private RadioGroup radioGroup;
	private List<RadioButton> radioButtons;
	private String selectedContent;
	private int selectedIndex;

	public DynamicGroupRadio(Context context) {
		this(context, null);
	}

	public DynamicGroupRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		this.context = context;
		radioButtons = new ArrayList<RadioButton>();
		radioGroup = new RadioGroup(context);
		// Stays empty until setRadioItems runs; selectedIndex starts at 0.
		selectedContent = "";
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking also fires this listener, so only the newly checked button updates the
			// selection.
			if (isChecked) {
				selectedContent = buttonView.getText().toString();
				selectedIndex = radioGroup.indexOfChild(buttonView);
				IGGLogUtils.printInfo(selectedContent + ":" + selectedIndex);
			}
		}
	};

	/**
	 * Set LinearLayout's orientation.
	 * 
	 * @param orientation
	 */
	private void applyOrientation(int orientation) {
		setOrientation(orientation);
	}
	
	public String getSelectedRadioButtonContent(){
		return selectedContent;
	}
	
	public int getSelectedRadioButtonIndex(){
		return selectedIndex;
	}

	/**
	 * @param contents
	 * @param currentChecked
	 */
	public void setRadioItems(List<String> contents, int currentChecked) {
		// Only the first non-null call builds; currentChecked must be a valid index into contents
		// or get throws.
		if(contents==null || !radioButtons.isEmpty()){
			return;
		}
		selectedIndex = currentChecked;
		selectedContent = contents.get(currentChecked);
		int count = contents.size();
		applyOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < count; i++) {
			addRadioButton(contents.get(i), i);
		}
		// Each button's id is its index, so checking id 2 selects the third button; this also
		// fires the listener, which writes back the same values.
		radioGroup.check(selectedIndex);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		addView(radioGroup, params);
	}

	private void addRadioButton(String content, int id) {
		RadioButton rb = new RadioButton(context);
		// The id equals the button's position in the group, which check and indexOfChild depend
		// on.
		rb.setId(id);
		rb.setText(content);
		rb.setTextSize(15);
		rb.setTextColor(Color.parseColor("#88000000"));
		rb.setOnCheckedChangeListener(checkedChangeListener);
		radioButtons.add(rb);
		radioGroup.addView(rb, id);
	}

}
