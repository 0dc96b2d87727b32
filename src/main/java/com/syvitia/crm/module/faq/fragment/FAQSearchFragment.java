/*
 * Searches FAQ entries as the user types and lists the matching titles with the keyword
 * highlighted. The search box lives in the menu view. Each edit clears the results and schedules a
 * search through the handler after a 1500 ms pause, so only the last edit of a quick burst reaches
 * the FAQ API. Replies are checked against the current keyword, copied into faqList (which the
 * adapter reads directly), and then the list or the no-result layout is shown. Pulling the list in
 * either direction reruns the same search, and the contact button leads to the ticket screens.
 */
package com.syvitia.crm.module.faq.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.common.utils.KeywordHighlighter;
import com.syvitia.crm.ext.tap.TapEventReporter;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQKeywordSearchResult;
import com.syvitia.crm.model.faq.callback.FAQSearchCallback;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.callback.TicketBriefsCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;
import java.util.List;

public class FAQSearchFragment extends IGGBaseMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = "FAQSearchFragment";
	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
    private List<FAQInfo> faqList;
    /**
     * Runs performSearch when MSG_SEARCH comes due; it is created in onCreate, so it exists before
     * any text edit can queue a message.
     */
    private Handler handler; 
    private RelativeLayout noResultLayout;
    private ProgressBar progressBar;
    
    private FAQResultAdapter resultAdapter;
    private EditText searchEditText;
    private ImageView clearTextButton;
    private Button linkUsButton;
    /**
     * Text last read from the search box; each search sends it and the adapter highlights it, and
     * it changes only on edits and on the clear button.
     */
    private String keyword = "";
    
    private View rootView = null;
	private View menuView;
    /**
     * Debounce delay: typing "f", "fa" and "faq" each within 1500 ms of the last removes the
     * earlier queued search each time, so one request goes out for "faq" 1500 ms after the final
     * key.
     */
    private static final int SEARCH_DELAY_MS = 1500;

	/**
	 * Shared navigation helper used for the keyboard, for opening FAQ content and for the ticket
	 * screens.
	 */
	private IGGContainerActivity.FragmentNavigator containerHelper = IGGContainerActivity.FragmentNavigator.getInstance();
    private static final int MSG_SEARCH = 1;

    @Override
    public void onCreate(Bundle savedInstance) {
    	super.onCreate(savedInstance);
    	// faqList is the one list handed to the adapter in setupListView; it is only cleared and
    	// refilled, never replaced, so the adapter always reads the current results.
    	faqList = new ArrayList<FAQInfo>();
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
            	if(msg.what == MSG_SEARCH){
            		performSearch();
            	}
            }
        };
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated tree is kept across view recreation, so listeners and the adapter are set
		// up once and a later call returns the same views with their current contents.
		if(null != rootView){
			return rootView;
		}
		
		rootView = inflater.inflate(R.layout.fragment_faq_search, container, false);
        
		pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_search_result);
		progressBar = (ProgressBar)rootView.findViewById(R.id.pb_load_search_result);
		noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_result);
		linkUsButton = (Button) rootView.findViewById(R.id.bt_link_us);
		
		// BOTH lets pull-down and pull-up each trigger a refresh, and both handlers run the same
		// search.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshList.setOnRefreshListener(this);
		
		linkUsButton.setOnClickListener(this);

		setupListView();

		return rootView;
	}

	/**
	 * 初始化Adapter与List
	 */ 
	private void setupListView() {
		listView = pullToRefreshList.getRefreshableView();
		resultAdapter = new FAQResultAdapter(getTitleActivity(),faqList);
		listView.setAdapter(resultAdapter);

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getTitleActivity().setPopTwice(false);

		// searchEditText is set only in getMenuView, so the menu view must be built before this
		// runs; clearing the text fires the watcher, which empties the list and drops any queued
		// search.
		searchEditText.setText("");

		containerHelper.showKeyboardForView(FAQSearchFragment.this, searchEditText);
	}

	@Override
	public void onPause() {
		super.onPause();
		containerHelper.hideKeyboardForView(FAQSearchFragment.this, searchEditText);
	}

	@Override
	public View getMenuView() {
		if (null == menuView) {
			// Inflated once and reused, so the search box setup, including its text watcher,
			// happens once per fragment instance.
			menuView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_activity_faq_search, null, false);

			searchEditText = (EditText) menuView.findViewById(R.id.et_search_text);
			clearTextButton = (ImageView) menuView.findViewById(R.id.iv_deletetext);

			setupSearchBox();
		}

		return menuView;
	}

	private void setLoadingVisibility(int visibility){
		progressBar.setVisibility(visibility);
	}
	private void setupSearchBox(){
		clearTextButton.setVisibility(View.GONE);
		clearTextButton.setOnClickListener(this);

		buildEditText();

	}

	private void buildEditText() {
		// Done before the watcher is added, so this reset runs none of the search logic.
		searchEditText.setText("");

		searchEditText.requestFocus();
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onSearchTextChanged(s);
			}
		});
	}

	/**
	 * 当搜索文字改变时
	 * */
	private void onSearchTextChanged(Editable s) {
		if (s.length() == 0) {
			clearTextButton.setVisibility(View.GONE);
		} else {
			clearTextButton.setVisibility(View.VISIBLE);
		}
		Log.i(TAG, "FAQSearchFragment->>afterTextChanged");
		// Old results are removed at once so titles for an earlier keyword are not shown while the
		// new search waits.
		if(faqList.size()>0){
			faqList.clear();
			resultAdapter.notifyDataSetChanged();
		}
		keyword = searchEditText.getText().toString();
		// Removes any queued search and hides the spinner and the no-result layout; for empty text
		// nothing is queued again, so the view stays blank.
		cancelPendingSearch();
		
		if(!TextUtils.isEmpty(keyword)){
			setLoadingVisibility(View.VISIBLE);
			// The spinner stays visible through the whole 1500 ms wait plus the request.
			handler.sendEmptyMessageDelayed(MSG_SEARCH, SEARCH_DELAY_MS);
		}
	}

	/**
	 * 取消未执行的搜索工作
	 */
	private void cancelPendingSearch() {
		handler.removeMessages(MSG_SEARCH);
		noResultLayout.setVisibility(View.GONE);
		setLoadingVisibility(View.GONE);
	}

	/**
	 * 启动实际搜索工作
	 *
	 *@param onComplete 搜索结束后所执行的操作 
	 */
	private void searchFaq(final Runnable onComplete){
		// Keyword at request time, compared on reply to spot an outdated answer.
		final String searched = keyword;
		FAQSearchCallback searchCallback = new FAQSearchCallback() {
			
			@Override
			public void onSuccess(IGGException exception, final FAQKeywordSearchResult result) {
				// The callback may arrive off the UI thread, so the list and the views are updated
				// on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A reply for a keyword no longer in the box is dropped: the edit already
						// cleared the list and queued any new search.
						if (!searched.equals(keyword)) {
							// Ends any running pull refresh, since onComplete, which would
							// otherwise end it, is skipped here.
							pullToRefreshList.onRefreshComplete();
							return;
						}
						// A null result keeps the list as it was, and onComplete still updates the
						// views.
						if (null != result) {
							faqList.clear();
							faqList.addAll(result.getList());
						}
						onComplete.run();
					}
				});
			}
			
			@Override
			public void onFailure(IGGException exception, Exception exClient) {
				// A failure leaves faqList unchanged and runs the same completion step on the UI
				// thread, without the keyword check.
				runOnUiThread(onComplete);
			}
		};
		
		// Sends the keyword field, which equals searched at this point.
		ModelRegistry.getInstance().getFaqApi().searchQuestions(keyword, searchCallback);
	}
	
	/**
	 * 在下拉刷新的请求中调用
	 * 当搜索完成后，1. 更新结果视图，2.停止刷新
	 */
	private void refreshFaqs(){
		// Completion for pull-to-refresh: besides updating the views, it ends the refresh
		// animation.
		searchFaq(new Runnable() {
			@Override
			public void run() {
				updateResultVisibility();
				setLoadingVisibility(View.GONE);
				pullToRefreshList.onRefreshComplete();
			}
		});
	}
	
	/**
	 * 在搜索框输入文字的请求中调用。
	 * 无下拉刷新操作，所以只需要更新结果视图。
	 */
	private void performSearch(){
		// Completion for a debounced search: no pull refresh is running, so only the views and the
		// spinner change.
		searchFaq(new Runnable() {
			@Override
			public void run() {
				updateResultVisibility();
				setLoadingVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 更新结果视图
	 */
	private void updateResultVisibility(){
		// Both branches notify the adapter; with no results the list itself is hidden and the
		// no-result layout takes its place.
		if (faqList.size() > 0) {
			pullToRefreshList.setVisibility(View.VISIBLE);
			noResultLayout.setVisibility(View.GONE);
			resultAdapter.notifyDataSetChanged();
		} else {
			pullToRefreshList.setVisibility(View.GONE);
			noResultLayout.setVisibility(View.VISIBLE);
			resultAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		FAQInfo info = (FAQInfo) parent.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		// The chosen FAQInfo is passed to the content screen as a Serializable under
		// FAQContentFragment's key.
		bundle.putSerializable(FAQContentFragment.KEY_FAQ_INFO, info);
		containerHelper.openFaqContent(FAQSearchFragment.this, bundle);
	}
	
	private class ViewHolder {
		TextView titleView;
	}

	/**
	 * Adapter over the shared faqList; it keeps the reference given in the constructor and reads
	 * it on every call.
	 */
	public class FAQResultAdapter extends BaseAdapter {

		private Context context;
		private List<FAQInfo> items;

		public FAQResultAdapter(Context context, List<FAQInfo> items) {
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, giving zero rows.
			if (null == items) {
				return 0;
			}

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (null == items) {
				return null;
			}

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated, with its title view cached in a ViewHolder
			// tag, only when no old row is passed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.faq_message, null);
				holder.titleView = ((TextView) convertView
						.findViewById(R.id.title));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FAQInfo info = items.get(position);
			// Uses the keyword field at draw time, so rows drawn after an edit highlight the new
			// text in red.
			holder.titleView.setText(KeywordHighlighter.highlight(keyword, info.getTitle(), Color.RED));
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_link_us) {
			/* -------- tap event -------- */
			TapEventReporter.reportContactUsTap();
			/* -------- tap event -------- */
			if(containerHelper.getGotoQuestionWay(FAQSearchFragment.this) == 1){
				containerHelper.openLatestTicket(FAQSearchFragment.this);
			}else {
				TicketBriefsCallback callback = new TicketBriefsCallback() {
					@Override
					public void onSuccess(IGGException exception, ArrayList<TicketBrief> result) {
						if(null != result){
							// The request asks for at most 10 tickets, so a count of 10 means the
							// limit is reached, and a toast is shown instead of the new question
							// form.
							if(result.size()>=10){
								//打开未完成的 ticket 个数太多
								showTooManyTicketsToast();
							}else{
								openTicketCreation();
							}
						}else {
							openTicketCreation();
						}
					}

					@Override
					public void onFailure(IGGException exception, Exception exClient) {
						//假如出现异常.仍旧允许用户进入 new question view
						openTicketCreation();
					}
				};

				// Email cached in the private preferences file "cache_info"; it is null if never
				// stored and is passed on as is.
				SharedPreferences preferences = getActivity().getSharedPreferences("cache_info",
						Context.MODE_PRIVATE);
				String email = preferences.getString("cache_email", null);
				// Fetches unfinished tickets from offset 0, at most 10 of them, in ascending
				// order.
				ModelRegistry.getInstance().getTicketApi().getTicketList(email, "unfinish", 0, 10, "asc",callback);
			}
		}

		if (id == R.id.iv_deletetext) {
			// Clearing the box fires the watcher, which empties the list and cancels any queued
			// search.
			searchEditText.setText("");
			keyword = "";
		}
	}
	private void showTooManyTicketsToast(){
		// Ticket callbacks are not assumed to run on the UI thread, so the toast is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IGGToast.sharedInstance(getActivity()).show(R.string.more_uncompleted_ticket);
			}
		});
	}

	private void openTicketCreation(){
		// Posted to the UI thread for the same reason, since the ticket callbacks call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				containerHelper.openNewQuestionForm(FAQSearchFragment.this);
			}
		});
	}


	private void onRefreshRequested(PullToRefreshBase<ListView> refreshView){
		// The label shows the current date and time, abbreviated, as the last update time.
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		refreshFaqs();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		IGGLogUtils.printInfo("FAQSearchFragment->PullDownToRefresh");
		onRefreshRequested(refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		IGGLogUtils.printInfo("FAQSearchFragment->PullUpToRefresh");
		onRefreshRequested(refreshView);
	}
	@Override
	public String getMenuTitle() {
		return "";
	}

}
