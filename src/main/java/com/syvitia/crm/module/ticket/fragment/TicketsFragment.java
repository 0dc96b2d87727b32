/*
 * Loads the player's tickets page by page through the ticket API and shows them in a
 * pull-to-refresh list. One ArrayList, tickets, is shared with the adapter. loadTickets requests a
 * page at an offset, and the API callback hands the page to showTickets. showTickets switches to
 * the UI thread, replaces the rows when the offset is 0 or appends them otherwise, then stops the
 * spinners. A tap maps the list position to a ticket and opens its chat through the navigator,
 * from the parent fragment.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.callback.TicketBriefsCallback;
import com.syvitia.crm.model.ticket.protocol.SortOrder;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.Constant;
import com.syvitia.crm.module.ticket.adapter.TicketBriefAdapter;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

/**
 * One tab of "my tickets" (a child of TicketQuestionListFragment): the player's tickets for the
 * tab's "ticket_filter", newest first, 10 a page; pulling down reloads, pulling up loads the next
 * page, and a tap opens the ticket's chat.
 */
public class TicketsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    /**
     * Each request asks for up to 10 tickets; with 20 already loaded, pulling up asks for offset
     * 20, count 10.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * The adapter holds this same list; it is changed only inside the runOnUiThread block, which
     * then calls notifyDataSetChanged so the view stays in step.
     */
    private final ArrayList<TicketBrief> tickets = new ArrayList<>();
    private TicketBriefAdapter adapter;
    private PullToRefreshListView pullToRefreshList;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_questions, container, false);
        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_questions);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_question_loading);
        // BOTH turns on pulling down, which reloads from 0, and pulling up, which loads the next
        // page.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshList.setOnRefreshListener(this);
        adapter = new TicketBriefAdapter(getActivity(), tickets);
        pullToRefreshList.getRefreshableView().setAdapter(adapter);
        pullToRefreshList.getRefreshableView().setOnItemClickListener(this);
        // The first page is requested as soon as the view exists; the loading bar is hidden by the
        // first showTickets, whether the request succeeds or fails.
        loadTickets(0);
        return rootView;
    }

    private void loadTickets(final int from) {
        // The email comes from the CACHE_INFO preferences and is null when none was saved; the
        // fragment's arguments must carry "ticket_filter" because getArguments() is used
        // unchecked.
        String email = getActivity().getSharedPreferences(Constant.CACHE_INFO, Activity.MODE_PRIVATE).getString(Constant.CACHE_EMAIL, null);
        ModelRegistry.getInstance().getTicketApi().getTicketList(email, getArguments().getString("ticket_filter"),
                from, PAGE_SIZE, SortOrder.ORDER_DESC, new TicketBriefsCallback() {
                    @Override
                    public void onSuccess(IGGException exception, ArrayList<TicketBrief> list) {
                        showTickets(from, list);
                    }

                    @Override
                    public void onFailure(IGGException exception, Exception error) {
                        // Failure passes null, so the rows already shown are kept and only the
                        // spinners stop.
                        showTickets(from, null);
                    }
                });
    }

    private void showTickets(final int from, final ArrayList<TicketBrief> list) {
        Activity activity = getActivity();
        // The response can arrive after the fragment is detached; getActivity() is then null and
        // the page is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Offset 0 means a reload, so the old rows are cleared first; with 10 rows shown,
                // pulling down leaves the 10 fresh ones, while pulling up appends the next page
                // for 20 rows.
                if (list != null) {
                    if (from == 0) {
                        tickets.clear();
                    }
                    tickets.addAll(list);
                }
                // Runs on success and on failure alike, so neither the first-load bar nor a pull
                // animation is left spinning.
                progressBar.setVisibility(View.GONE);
                pullToRefreshList.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadTickets(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The offset is the number of rows already loaded, so each page continues where the last
        // one ended; an empty page adds nothing.
        loadTickets(tickets.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list's header rows, so subtracting them gives the index into
        // tickets; taps outside that range, such as on headers or footers, are ignored.
        int index = position - pullToRefreshList.getRefreshableView().getHeaderViewsCount();
        if (index >= 0 && index < tickets.size()) {
            // getParentFragment() is cast unchecked, so the parent must be an IGGBaseMenuFragment.
            IGGContainerActivity.FragmentNavigator.getInstance().openTicketChatById(
                    (IGGBaseMenuFragment) getParentFragment(), tickets.get(index).getId());
        }
    }
}
