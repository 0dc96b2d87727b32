/*
 * Lists the sub-categories of one FAQ category, whose id and name come from the fragment
 * arguments. The list is fetched again from the FAQ API on every resume. Results are copied on the
 * UI thread into subTypes, which the adapter shares. Pull-to-refresh in either direction sends no
 * request: it only sets the last-updated label and ends the animation after four seconds.
 */
package com.syvitia.crm.module.faq.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.syvitia.crm.common.component.list.GeneralListAdapter;
import com.syvitia.crm.common.component.list.GeneralListAdapter.TextContentItem;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.callback.FAQTypeCallback;
import com.syvitia.crm.module.faq.FAQListBaseFragment;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public class FAQSubTypesFragment extends FAQListBaseFragment {
	private GeneralListAdapter subTypesAdapter;
	private ArrayList<TextContentItem> subTypes;
	private View rootView;
	/*The key of ARGS*/
	public static final String KEY_PARENT_ID = "parent_id";
	/**
	 * Argument key for the category name shown as the menu title.
	 */
	public static final String KEY_CATEGORY_NAME = "categoryname";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is reused after the first creation, so the list and the adapter are
		// created and attached once.
		if(null != rootView){
			return rootView;
		}

		rootView = super.onCreateView(inflater, container, savedInstanceState);

		subTypes = new ArrayList<TextContentItem>();
		subTypesAdapter = new GeneralListAdapter(getTitleActivity(), subTypes);	
		// listView is used only after super.onCreateView returns, which must have set it by then.
		listView.setAdapter(subTypesAdapter);
		
		return rootView;
	}
	
	@Override
	public void onListItemClick(AdapterView<?> adapterView, View view,
			int position) {
		onSubTypeClick(adapterView, position);
	}
	
	/**
	 * 请求父级分类下的子分类
	 * */
	private void loadSubTypes(){
		// Bundle.getInt returns 0 when the key is absent, so a missing id requests category 0; the
		// arguments bundle itself must be set.
		int parentId = getArguments().getInt(KEY_PARENT_ID);

		FAQTypeCallback callback = new FAQTypeCallback() {
			@Override
			public void onSuccess(IGGException exception,final ArrayList<FAQType> result) {
				IGGLogUtils.printInfo("requestFAQCategories result:" + result);

				if (null != result) {
					// The adapter shares this list, so it is refilled in place, on the UI thread
					// with its notify.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							subTypes.clear();
							// FAQType items go straight into a list of TextContentItem, so each
							// FAQType is a TextContentItem.
							subTypes.addAll(result);
							subTypesAdapter.notifyDataSetChanged();
						}
					});
				}
			}

			// On failure the previous entries stay on screen.
			@Override
			public void onFailure(IGGException exception, Exception exClient) {

			}
		};

		ModelRegistry.getInstance().getFaqApi().getCategories(parentId,callback);
	}

	@Override
	public void onResume() {
		super.onResume();
		getTitleActivity().setPopTwice(false);
		// Reloads on each resume, so returning from another screen refreshes the categories.
		loadSubTypes();
	}

	@Override
	public void onMenuChanged() {
		super.onMenuChanged();
		// Runs after the base menu update so the search button ends up hidden on this screen.
		hideSearchButton();
	}

	@Override
	public String getMenuTitle() {
		// The name is read with get and cast, so a non-String value under this key throws
		// ClassCastException.
		String title = (String)getArguments().get(KEY_CATEGORY_NAME);
		IGGLogUtils.printInfo("FAQSubTypesFragment->" + KEY_CATEGORY_NAME + ":" + title);
		return title;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		IGGLogUtils.printInfo("FAQSubTypesFragment->PullDownToRefresh");
		onRefreshRequested(refreshView);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		IGGLogUtils.printInfo("FAQSubTypesFragment->PullUpToRefresh");
		onRefreshRequested(refreshView);
	}

	private void onRefreshRequested(PullToRefreshBase<ListView> refreshView){
		String label = DateUtils.formatDateTime(getTitleActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		// No request is made here; after 4000 ms the refresh ends and the adapter is notified of
		// whatever subTypes holds then.
		pullToRefreshList.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pullToRefreshList.onRefreshComplete();
				subTypesAdapter.notifyDataSetChanged();
			}
		}, 4000L);
	}

	/**
	 * Handles a click on an item of the sub type list; currently does nothing.
	 */
	private void onSubTypeClick(AdapterView<?> adapterView, int position) {

	}

}
