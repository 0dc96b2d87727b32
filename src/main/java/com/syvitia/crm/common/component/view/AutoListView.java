package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.DateUtils;

/**
 * The listView can pull down to refresh and scroll up to load more
 * 1. the footer shows "more..." when there is a next page
 * 2. onLoad() call back method can load more items
 */
public class AutoListView extends ListView implements
		AbsListView.OnScrollListener {

	private LayoutInflater inflater;

	private View footerView;
	private View headerView;
	private TextView loadFullView;
	private TextView noDataView;
	private TextView moreView;
	private ProgressBar loadingBar;

	private ImageView arrowView;
	private TextView tipView;
	private TextView lastUpdateView;
	private ProgressBar refreshingBar;

	private RotateAnimation arrowUpAnimation;
	private RotateAnimation arrowDownAnimation;

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_LOAD = 1; // can load more load mode

	// normal
	private static final int NONE = 0;
	// pulling down
	private static final int STATE_PULL = 1;
	// pulled far enough, release to refresh
	private static final int STATE_RELEASE = 2;
	// Refreshing status
	private static final int STATE_REFRESHING = 3;

	private int state;
	private boolean loadEnabled = true; // can load more switch, default open

	private int pageSize = 10; // one page size

	private int firstVisibleItem;
	private int scrollState;

	private int headerHeight;
	private int headerInitialPadding;
	private int startY;
	private boolean pulling;
	private boolean loading;
	// No more data
	private boolean noMoreData;

	// spacing distance（>0）
	private static final int SPACE = 20;

	private RefreshListener refreshListener;
	private LoadListener loadListener;

	/**
	 * pull to refresh listener
	 */
	public interface RefreshListener {
		/**
		 * Refresh data to reload
		 */
		void onRefresh();
	}

	/**
	 * load more
	 */
	public interface LoadListener {
		/**
		 * load more
		 */
		void onLoad();
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AutoListView(Context context) {
		super(context);
		initViews(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * set pull refresh listener
	 */
	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Set loading more listener
	 * @param listener
	 */
	public void setOnLoadListener(LoadListener listener) {
		loadEnabled = true;
		loadListener = listener;
	}

	/**
	 * query whether loading more is enabled
	 * 
	 * @return
	 */
	public boolean isLoadEnabled() {
		return loadEnabled;
	}

	/**
	 * Set whether loading more is enabled; removes the footer
	 * @param loadEnabled
	 */
	public void setLoadEnable(boolean loadEnabled) {
		this.loadEnabled = loadEnabled;
		removeFooterView(footerView);
	}

	/**
	 * Get a page of data
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Set a page size
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	private void initViews(Context context) {
		// arrow turn up animation
		arrowUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		arrowUpAnimation.setInterpolator(new LinearInterpolator());
		arrowUpAnimation.setDuration(100);
		arrowUpAnimation.setFillAfter(true);
		// arrow turn down animation
		arrowDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		arrowDownAnimation.setInterpolator(new LinearInterpolator());
		arrowDownAnimation.setDuration(100);
		arrowDownAnimation.setFillAfter(true);

		inflater = LayoutInflater.from(context);
		// bottom load more
		footerView = inflater.inflate(R.layout.listview_footer, null);
		loadFullView = (TextView) footerView.findViewById(R.id.loadFull);
		noDataView = (TextView) footerView.findViewById(R.id.noData);
		moreView = (TextView) footerView.findViewById(R.id.more);
		loadingBar = (ProgressBar) footerView.findViewById(R.id.loading);

		// Refresh
		headerView = inflater.inflate(R.layout.pull_to_refresh_header, null);
		arrowView = (ImageView) headerView.findViewById(R.id.arrow);
		tipView = (TextView) headerView.findViewById(R.id.tip);
		lastUpdateView = (TextView) headerView.findViewById(R.id.lastUpdate);
		refreshingBar = (ProgressBar) headerView.findViewById(R.id.refreshing);
		// Saved so the refreshing state can return the header to its natural padding.
		headerInitialPadding = headerView.getPaddingTop();

		// measure header
		measureView(headerView);
		headerView.setTag("HEADER");
		footerView.setTag("FOOTER");

		headerHeight = headerView.getMeasuredHeight();

		// A top padding of -headerHeight keeps the header fully above the list.
		setHeaderPadding(-headerHeight);
		addHeaderView(headerView);
		addFooterView(footerView);

		setOnScrollListener(this);
	}

	/**
	 * notify the refresh listener
	 */
	public void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Loading data
	 */
	public void notifyLoad() {
		if (loadListener != null) {
			loadListener.onLoad();
		}
	}

	/**
	 * Update the last refresh time and reset the header
	 * @param lastLoadTime
	 */
	public void updateLastUpdateTime(String lastLoadTime) {
		// The argument is ignored. The current time is always shown.
		lastUpdateView.setText(getContext().getString(R.string.lastUpdateTime, DateUtils.getCurrentTime()));

		// Returning to NONE hides the header again.
		state = NONE;
		updateHeaderView();
	}

	/**
	 * pull to refresh complete
	 */
	public void onRefreshComplete() {
		updateLastUpdateTime(DateUtils.getCurrentTime());// last refresh time
	}

	/**
	 * loading block set to false
	 */
	public void finishLoading() {
		loading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		checkLoadMore(view, scrollState);
	}

	/**
	 * check whether to load more data and invoke notifyLoad method
	 * @param view
	 * @param scrollState
	 */
	private void checkLoadMore(AbsListView view, int scrollState) {
		// not open load more, return directly
		if (!loadEnabled) {
			return;
		}

		try {
			// Fires once per idle stop with the footer as the last visible row. loading stays true
			// until finishLoading(), which blocks repeat loads. A detached footer can make the
			// position lookup throw, which is caught below.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !loading && view.getLastVisiblePosition() == view.getPositionForView(footerView) && !noMoreData) {
				notifyLoad();
				loading = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the gesture starts with the first row at the top.
			if (firstVisibleItem == 0) {
				pulling = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			handleMove(event);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing before the threshold collapses the header. Releasing past it starts the
			// refresh.
			if (state == STATE_PULL) {
				state = NONE;
				updateHeaderView();
			} else if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				updateHeaderView();
				onRefresh();
			}

			pulling = false;
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * touch the screen to move
	 * @param event
	 */
	private void handleMove(MotionEvent event) {
		if (!pulling) {
			return;
		}

		int currentY = (int) event.getY();
		int offsetY = currentY - startY;
		// current top distance
		int topPadding = offsetY - headerHeight;

		switch (state) {
		case STATE_RELEASE: // pulled far enough
			setHeaderPadding(topPadding);
			// The state changes back to pulling once the drag falls below headerHeight + SPACE,
			// and collapses at zero or above the start point.
			if (offsetY > 0 && offsetY < headerHeight + SPACE) {
				state = STATE_PULL;
				updateHeaderView();
			} else if (offsetY <= 0) {
				state = NONE;
				updateHeaderView();
			}
			break;

		case STATE_PULL: // pulling down
			setHeaderPadding(topPadding);
			// The release state is reached only past headerHeight + SPACE (for example 80 px when
			// the height is 60) while the list is scrolling under touch.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL && offsetY > headerHeight + SPACE) {
				state = STATE_RELEASE;
				updateHeaderView();
			}
			break;

		case NONE: // start of the pull
			if (offsetY > 0) {
				state = STATE_PULL;
				updateHeaderView();
			}
			break;
		}
	}

	/**
	 * set header padding
	 * @param top
	 */
	private void setHeaderPadding(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
		headerView.invalidate();
	}

	/**
	 * set result size
	 * @param resultSize
	 */
	public void setResultSize(int resultSize) {
		// Any other count, such as one larger than pageSize or a negative one, leaves the footer
		// and noMoreData unchanged.
		if (resultSize == 0) {
			// no data
			noMoreData = true;
			loadFullView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);

		} else if (resultSize > 0 && resultSize < pageSize) {
			// full load
			noMoreData = true;
			loadFullView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);

		} else if (resultSize == pageSize) {
			// the next page
			noMoreData = false;
			loadFullView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * update the header views for the current state
	 */
	private void updateHeaderView() {
		switch (state) {
		case STATE_RELEASE:
			arrowView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.VISIBLE);
			lastUpdateView.setVisibility(View.VISIBLE);
			refreshingBar.setVisibility(View.GONE);

			tipView.setText(R.string.pull_to_refresh);
			tipView.setText(R.string.release_to_refresh);

			arrowView.clearAnimation();
			// fillAfter keeps the arrow rotated once the animation ends.
			arrowView.setAnimation(arrowUpAnimation);
			break;

		case STATE_PULL:
			arrowView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.VISIBLE);
			lastUpdateView.setVisibility(View.VISIBLE);
			refreshingBar.setVisibility(View.GONE);

			tipView.setText(R.string.pull_to_refresh);

			arrowView.clearAnimation();
			arrowView.setAnimation(arrowDownAnimation);
			break;

		case STATE_REFRESHING:
			setHeaderPadding(headerInitialPadding);

			refreshingBar.setVisibility(View.VISIBLE);

			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
			lastUpdateView.setVisibility(View.GONE);
			break;

		case NONE:
			setHeaderPadding(-headerHeight);

			tipView.setText(R.string.pull_to_refresh);
			refreshingBar.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setImageResource(R.drawable.pull_to_refresh_arrow);
			break;
		}
	}

	/**
	 * measure header 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A width spec of size 0 means MATCH_PARENT measures to 0 wide here. Only the height is
		// used.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			// When no fixed height is given, the header measures to its content.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
