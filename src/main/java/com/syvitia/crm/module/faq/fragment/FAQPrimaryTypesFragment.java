/*
 * Shows the top-level FAQ categories, those under FaqApi.ROOT_PARENT_ID, in a pull-to-refresh
 * list. Tapping one opens FAQListFragment with that category's id and name. Every load goes
 * through requestCategories, which replaces typeItems on the UI thread when a result arrives and
 * then runs a finish Runnable that ends the loading or refresh state and notifies the adapter.
 * Categories are not paged, so a pull in either direction reloads the whole set. This page shows
 * the search button, which the sub-list and content pages hide.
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
import com.syvitia.crm.model.faq.api.FaqApi;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.callback.FAQTypeCallback;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.FAQListBaseFragment;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

/**
 * 显示常见问题类型的列表（顶级列表），下级列表从顶级项目进入。
 */
public class FAQPrimaryTypesFragment extends FAQListBaseFragment {
    /**
     * Created in onCreate, so items survive view re-creation. The adapter wraps this same list,
     * and its elements are cast to FAQType on tap.
     */
    private ArrayList<GeneralListAdapter.TextContentItem> typeItems;
    private GeneralListAdapter typeAdapter;
    private View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeItems = new ArrayList<GeneralListAdapter.TextContentItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached root view is returned with its current items, and no new request is made.
        if (rootView != null) {
            // 使用root view;
            return rootView;
        }

        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // init data adapter
        typeAdapter = new GeneralListAdapter(getTitleActivity(), typeItems);
        listView.setAdapter(typeAdapter);

        // load first page data
        if (typeItems.size() == 0) {
            loadFirstPage();
        } else {
            setLoadingVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position) {
        IGGLogUtils.printInfo("FAQPrimaryTypesFragment->position:" + position);
        openTypeCategory(parent, position);
    }

    private void openTypeCategory(AdapterView<?> parent, int position) {
        Bundle bundle = new Bundle();
        // The id and name are passed under FAQListFragment's keys. That fragment reads
        // KEY_CATEGORY_ID to request its questions.
        FAQType faqType = (FAQType) typeItems.get(position);
        int categoryId = faqType.getId();
        bundle.putInt(FAQListFragment.KEY_CATEGORY_ID, categoryId);
        bundle.putString(FAQListFragment.KEY_CATEGORY_NAME, faqType.getName());

        IGGContainerActivity.FragmentNavigator.getInstance().openFaqList(this, bundle);
    }

    /**
     * Stamps the current date and time as the last-updated label, then reloads every category.
     */
    private void updateRefreshTime(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        refreshList();
    }

    /**
     * 向服务器请求帮助类型【带分类】
     *
     * @param finish 请求完成的回调
     */
    private void requestCategories(final Runnable finish) {
        FAQTypeCallback categoriesCallback = new FAQTypeCallback() {

            @Override
            public void onSuccess(IGGException exception,
                                  final ArrayList<FAQType> result) {
                IGGLogUtils.printInfo("requestFAQCategories result:" + result);
                // The list is changed on the UI thread with its notify, as a ListView requires.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the old items. A non-null one replaces them
                        // completely, so a refresh never duplicates entries.
                        if (result != null) {
                            typeItems.clear();
                            typeItems.addAll(result);
                        }
                        // finish runs on success, even with a null result, and onFailure also runs
                        // it, so the indicator and pull state always end.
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
                .getCategories(FaqApi.ROOT_PARENT_ID, categoriesCallback);
    }

    /**
     * 第一页异步加载前调用,并开启异步加载，结束后显示数据列表。
     */
    private void loadFirstPage() {
        setLoadingVisibility(View.VISIBLE);
        // The empty view is cleared during the first request so it does not show before data
        // arrives, and it is set back in the finish step.
        pullToRefreshList.setEmptyView(null);
        requestCategories(new Runnable() {
            @Override
            public void run() {
                setLoadingVisibility(View.GONE);
                pullToRefreshList.setEmptyView(emptyView);
                typeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 异步加载列表数据，并显示刷新后数据列表。
     */
    private void refreshList() {
        requestCategories(new Runnable() {
            @Override
            public void run() {
                pullToRefreshList.onRefreshComplete();
                typeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getTitleActivity().setPopTwice(false);
    }

    @Override
    public void onMenuChanged() {
        super.onMenuChanged();
        showSearchButton();
    }

    @Override
    public String getMenuTitle() {
        return getResources().getString(R.string.help_desc);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        IGGLogUtils.printInfo("FAQPrimaryTypesFragment->PullDownToRefresh");
        updateRefreshTime(pullToRefreshBase);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        IGGLogUtils.printInfo("FAQPrimaryTypesFragment->PullUpToRefresh");
        // A pull up does the same full reload as a pull down, since the category request takes no
        // offset.
        updateRefreshTime(pullToRefreshBase);
    }
}
