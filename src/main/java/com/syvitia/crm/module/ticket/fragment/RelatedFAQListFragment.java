/*
 * Lists the FAQs whose ids arrive in the fragment arguments and opens one when tapped.
 * onCreateView builds the list once, then loadRelatedFaqs fires one detail request per id. Each
 * reply appends its FAQInfo to faqInfos on the UI thread, then hides the progress bar and
 * refreshes the adapter. Tapping the empty view runs the loading again. Item clicks are shifted
 * past list header rows into an index of faqInfos and opened on the FAQ content screen.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.component.list.GeneralListAdapter;
import com.syvitia.crm.common.component.list.GeneralListAdapter.TextContentItem;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.callback.FAQInfoCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.fragment.FAQContentFragment;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public class RelatedFAQListFragment extends IGGBaseMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument key for the int array of FAQ ids to load.
     */
    public static final String RELATED_FAQ_IDS = "related_faq_ids";

    /**
     * Cached root; onCreateView returns it on later calls, so views, adapter and the first load
     * are set up only once.
     */
    private View rootView = null;

    protected ProgressBar progressBar;
    protected TextView emptyView;
    protected PullToRefreshListView pullToRefreshListView;
    protected ListView listView;

    private GeneralListAdapter faqAdapter;
    /**
     * Backing list shared with faqAdapter; entries are appended in the order replies arrive, not
     * in id order, and click positions index into it.
     */
    private ArrayList<TextContentItem> faqInfos;

    private int[] relatedFaqIds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faqInfos = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_faq_general_list, container, false);
        // init views
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_load_faq_common_list);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_faq_common_list);

        emptyView.setOnClickListener(this);
        // Pull-to-refresh is turned off; loading again happens only through a tap on the empty
        // view.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);

        faqAdapter = new GeneralListAdapter(getTitleActivity(), faqInfos);
        listView.setAdapter(faqAdapter);

        loadRelatedFaqs();
        return rootView;
    }

    @Override
    public String getMenuTitle() {
        return getResources().getString(R.string.related_faq);
    }

    @Override
    public View getMenuView() {
        return null;
    }

    @Override
    public void onClick(View view) {
        loadRelatedFaqs();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The inner list of a pull-to-refresh view may wrap the adapter with header and footer
        // rows, so positions count headers first; with one header, position 1 becomes index 0, and
        // taps on header or footer rows are ignored.
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
            if (!headerViewListAdapter.isEmpty()) {
                position -= headerViewListAdapter.getHeadersCount();
                if (position < 0 || position >= headerViewListAdapter.getCount() - headerViewListAdapter.getHeadersCount() - headerViewListAdapter.getFootersCount()) {
                    return;
                }
                onFaqSelected(parent, view, position);
            }
        } else {
            onFaqSelected(parent, view, position);
        }
    }

    private void openFaqDetail(int position) {
        Bundle bundle = new Bundle();
        // The cast holds because only loadFaq adds to faqInfos, and it adds FAQInfo objects.
        bundle.putSerializable(FAQContentFragment.KEY_FAQ_INFO, (FAQInfo) faqInfos.get(position));
        IGGContainerActivity.FragmentNavigator.getInstance().openFaqContent(this, bundle);
    }

    private void onFaqSelected(AdapterView<?> parent, View view, int position) {
        openFaqDetail(position);
    }

    private void loadRelatedFaqs() {
        // Ids are read again from the arguments on each call; a missing or empty array returns
        // before the progress bar shows.
        relatedFaqIds = getArguments().getIntArray(RELATED_FAQ_IDS);
        if (relatedFaqIds == null || relatedFaqIds.length <= 0) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Requests are independent: the first reply hides the progress bar, and each reply
        // refreshes the list with the items gathered so far.
        for (int i = 0; i < relatedFaqIds.length; i++) {
            loadFaq(relatedFaqIds[i], new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    faqAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void loadFaq(int id, final Runnable runnable) {
        ModelRegistry.getInstance().getFaqApi().getQuestionDetail(id, new FAQInfoCallback() {
            @Override
            public void onSuccess(IGGException exception, final FAQInfo faqInfo) {
                // Callbacks may come off the main thread; the adapter's list changes on the UI
                // thread, where the adapter is notified.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null FAQInfo adds nothing, but the callback still runs, so the
                        // progress bar still hides.
                        if (faqInfo != null) {
                            faqInfos.add(faqInfo);
                        }
                        runnable.run();
                    }
                });
            }

            @Override
            public void onFailure(IGGException exception, Exception error) {
                // A failure adds nothing but still runs the callback on the UI thread, hiding the
                // progress bar.
                runOnUiThread(runnable);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getTitleActivity().setPopTwice(false);
    }
}
