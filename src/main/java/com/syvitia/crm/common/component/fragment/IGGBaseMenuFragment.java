package com.syvitia.crm.common.component.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.syvitia.crm.common.component.activity.IGGTitleActivity;
import com.syvitia.crm.common.utils.IGGLogUtils;

/**
 * MenuFragment
 */
public class IGGBaseMenuFragment extends Fragment {
	
	@Override
	public void onResume() {
		super.onResume();
		IGGLogUtils.printInfo("MenuFragment->onResume");
		String title = getMenuTitle();
		// The cast throws if the host is not an IGGTitleActivity. A null title or menu view is
		// passed on as it is.
		getTitleActivity().setTitleText(title);
		View menuView = getMenuView();
		getTitleActivity().changeMenu(menuView);
		onMenuChanged();
	}

	/**
	 * get Root Activity
	 * @return the hosting title activity
	 */
	public IGGTitleActivity getTitleActivity(){
		return (IGGTitleActivity) getActivity();
	}

	/**
	 * run the runnable on the UI thread of the root Activity.
	 * @param r
	 */
	public void runOnUiThread(Runnable r){
		IGGTitleActivity rootActivity = getTitleActivity();
		// Returns quietly when the fragment is detached, since getActivity() is null then.
		if(rootActivity == null){
			return;
		}
		if(r != null){
			rootActivity.runOnUiThread(r);
		}
	}
	
	/**
	 * Title for the menu, null by default
	 * @return
	 */
	public String getMenuTitle() {
		return null;
	}

	/**
	 * Return custom menu view, null by default; invoked in onResume
	 * @return
	 */
	public View getMenuView() {
		return null;
	}

	/**
	 * Invoked in onResume after the title and menu are set.
	 * Can use this method to update view.
	 */
	public void onMenuChanged() {
		
	}
	
	
	
}
