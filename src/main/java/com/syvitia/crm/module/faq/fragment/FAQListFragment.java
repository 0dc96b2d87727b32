/*
 * Shows the FAQ questions of one category, whose id comes from the arguments, in a pull-to-refresh
 * list loaded ten at a time. The first load shows a loading indicator. A pull down reloads from
 * offset 0 and replaces the items, and a pull up requests from the current item count and appends.
 * Every path goes through requestFaqList, which changes faqItems on the UI thread and then runs a
 * finish Runnable that ends the indicator and notifies the adapter. Tapping an item opens
 * FAQContentFragment with that FAQInfo.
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
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.list.GeneralListAdapter;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.callback.FAQInfoListCallback;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.FAQListBaseFragment;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

/**
 * 显示常见问题的列表（下级列表），顶级列表为FAQPrimaryTypesFragment。
 */
public class FAQListFragment extends FAQListBaseFragment {
	/**
	 * Created in onCreate, so it outlives view re-creation. The adapter wraps this same list, so
	 * changes appear only after notifyDataSetChanged. Its elements are cast to FAQInfo when
	 * tapped.
	 */
	private ArrayList<GeneralListAdapter.TextContentItem> faqItems;
	private GeneralListAdapter faqAdapter;

	/** FAQ类型ID **/
	public static final String KEY_CATEGORY_ID = "category_id";

	/** FAQ类型名称 **/
	public static final String KEY_CATEGORY_NAME = "categoryname";
	private View rootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init list adapter
		faqItems = new ArrayList<GeneralListAdapter.TextContentItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached root view keeps its adapter and items, and no request is made.
		if (rootView != null) {
			// 使用root view;
			return rootView;
		}
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// init data adapter
		faqAdapter = new GeneralListAdapter(getTitleActivity(), faqItems);
		listView.setAdapter(faqAdapter);
		// load first page data
		if (faqItems.size() == 0) {
			loadFirstPage();
		} else {
			setLoadingVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position) {
		openFaqDetail(parent, position);
	}

	private void openFaqDetail(AdapterView<?> parent, int position) {
		Bundle bundle = new Bundle();
		// The position indexes faqItems directly, so it relies on the adapter showing the list in
		// the same order.
		FAQInfo faqInfo = (FAQInfo) faqItems.get(position);
		bundle.putSerializable(FAQContentFragment.KEY_FAQ_INFO, faqInfo);
		IGGContainerActivity.FragmentNavigator.getInstance().openFaqContent(this, bundle);
	}

	private void updateRefreshTime(PullToRefreshBase<ListView> refreshView, int start) {
		String label = DateUtils.formatDateTime(getTitleActivity(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A pull down reloads from the first item; a pull up fetches the next page after the
		// current items.
		refreshList(start);
	}

	@Override
	public void onResume() {
		super.onResume();
		getTitleActivity().setPopTwice(false);
	}

	/**
	 * 向服务器请求FAQ帮助列表【带分类】
	 * @param start
	 *            起始条目位置
	 * @param finish
	 *            请求完成的回调
	 */
	private void requestFaqList(final int start, final Runnable finish) {
		// getInt returns 0 when KEY_CATEGORY_ID is absent.
		int categoriesId = getArguments().getInt(KEY_CATEGORY_ID);
		FAQInfoListCallback resultCallback = new FAQInfoListCallback() {

			@Override
			public void onSuccess(IGGException exception,
					final ArrayList<FAQInfo> info) {
				IGGLogUtils.printInfo("requestFAQListByCategoriesId result:"
						+ info);
				// The list is changed on the UI thread with its notify, as a ListView requires.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (info != null) {
							// refresh to clear the former items
							if (start == 0) {
								faqItems.clear();
							}
							faqItems.addAll(info);
						}
						// finish runs even when info is null, and onFailure runs it too, so the
						// loading or refresh state always ends.
						finish.run();
					}
				});
			}

			@Override
			public void onFailure(IGGException exception,
					Exception innerException) {
				runOnUiThread(finish);
			}
		};
		ModelRegistry.getInstance()
				.getFaqApi()
				.getCategoryQuestions(start, 10, categoriesId, resultCallback);
	}

    /**
     * 第一页异步加载前调用，并开启异步加载，结束后显示数据列表。
     */
    private void loadFirstPage() {
        // set loading indicator
        setLoadingVisibility(View.VISIBLE);
        // The empty view is removed during the first load so it does not flash before the result
        // arrives, and it is restored in the finish step.
        pullToRefreshList.setEmptyView(null);
        requestFaqList(0, new Runnable() {
            @Override
            public void run() {
                setLoadingVisibility(View.GONE);
                pullToRefreshList.setEmptyView(emptyView);
                faqAdapter.notifyDataSetChanged();
            }
        });
    }

	/**
	 * 异步加载列表数据，并显示刷新后数据列表。
	 */
	private void refreshList(int start) {
        requestFaqList(start, new Runnable() {
            @Override
            public void run() {
                // Ends the pull animation started by onPullDownToRefresh or onPullUpToRefresh.
                pullToRefreshList.onRefreshComplete();
                faqAdapter.notifyDataSetChanged();
            }
        });
	}

	@Override
	public void onMenuChanged() {
		super.onMenuChanged();
		hideSearchButton();
	}

	@Override
	public String getMenuTitle() {
		return getString(R.string.question_category_desc);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
		IGGLogUtils.printInfo("FAQListFragment->PullDownToRefresh");
		updateRefreshTime(pullToRefreshBase, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
		IGGLogUtils.printInfo("FAQListFragment->PullUpToRefresh");
		// The next page starts at the current item count, so pages of 10 follow each other.
		updateRefreshTime(pullToRefreshBase, faqItems.size());
	}
}
