/*
 * Builds a vertical list of check boxes from a list of strings and tracks which boxes are ticked.
 * One shared listener keeps the ticked texts and their child positions in two parallel lists.
 * setCheckBoxs fills the list once, and the getters return the live lists, ordered by when each
 * box was ticked.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicCheckBoxList extends LinearLayout {

	private Context context;
	private List<CheckBox> checkBoxes;
	private List<String> selectedContents;
	private List<Integer> selectedIndexes;
	

	public DynamicCheckBoxList(Context context) {
		this(context,null);
	}

	public DynamicCheckBoxList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		checkBoxes = new  ArrayList<CheckBox>();
		selectedContents = new ArrayList<String>();
		selectedIndexes = new  ArrayList<Integer>();
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String content = buttonView.getText().toString();
			// The child position equals the index passed to addCheckBox, because boxes are the
			// only children and are added in order.
			int index = DynamicCheckBoxList.this.indexOfChild(buttonView);
			IGGLogUtils.printInfo(content + ":" + index);
			if(isChecked){
				selectedContents.add(content);
				selectedIndexes.add(index);
			}else{
				// Removes by value: the first equal string, and the Integer object rather than a
				// position for the index list; with duplicate texts the first matching text is
				// dropped.
				selectedContents.remove(content);
				selectedIndexes.remove(Integer.valueOf(index));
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
	
	public List<String> getSelectedBoxContents(){
		// Returns the live list, so later ticks change what the caller holds.
		return selectedContents;
	}
	
	public List<Integer> getSelectedBoxIndexs(){
		return selectedIndexes;
	}

	/**
	 * @param contents
	 */
	public void setCheckBoxs(List<String> contents) {
		// Does nothing for null or once boxes exist, so only the first non-null call builds the
		// list; an empty list adds no boxes.
		if(contents==null || !checkBoxes.isEmpty()){
			return;
		}
		int count = contents.size();
		applyOrientation(LinearLayout.VERTICAL);
		
		for (int i = 0; i < count; i++) {
			addCheckBox(contents.get(i), i);
		}
	}
	
	private void addCheckBox(String content,int index){
		CheckBox checkbox = new CheckBox(context);
		checkbox.setText(content);
		checkbox.setTextSize(15);
		checkbox.setTextColor(Color.parseColor("#88000000"));
		checkbox.setOnCheckedChangeListener(checkedChangeListener);
		checkBoxes.add(checkbox);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		// Inserted at its index, which is the end of the children because boxes are added in
		// order.
		addView(checkbox, index, params);
	}
}
