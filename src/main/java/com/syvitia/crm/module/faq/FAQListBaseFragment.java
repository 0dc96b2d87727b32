package com.syvitia.crm.module.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;

/**
 * Base of the FAQ list screens: a pull-to-refresh list (both directions), its loading spinner and
 * empty view. Taps reach subclasses as positions in their own item list, without the list's
 * header rows.
 */
public abstract class FAQListBaseFragment extends FAQBaseFragment
		implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	protected PullToRefreshListView pullToRefreshList;
	protected ListView listView;
	protected View emptyView;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_faq_general_list, container, false);
		pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_faq_common_list);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_load_faq_common_list);
		emptyView = rootView.findViewById(R.id.tv_empty);
		// With BOTH, pulling down and pulling up each reach their own OnRefreshListener2 method.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshList.setOnRefreshListener(this);
		// The empty view shows whenever the adapter has no rows.
		pullToRefreshList.setEmptyView(emptyView);
		listView = pullToRefreshList.getRefreshableView();
		listView.setOnItemClickListener(this);
		return rootView;
	}

	protected void setLoadingVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with 1 header, position 1 gives index 0. With 1 footer and a count of 12, only
		// indices 0 to 9 pass.
		int index = position - listView.getHeaderViewsCount();
		// Taps on header or footer rows fall outside this range and are dropped.
		if (index >= 0 && index < parent.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount()) {
			onListItemClick(parent, view, index);
		}
	}

	/**
	 * A tap on the item at this index of the subclass's list.
	 */
	public abstract void onListItemClick(AdapterView<?> parent, View view, int position);
}
