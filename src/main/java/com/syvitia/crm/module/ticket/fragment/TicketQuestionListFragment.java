/*
 * Shows the user's tickets in three tabs (unresolved, awaiting evaluation and resolved), each
 * backed by a TicketsFragment with its own filter, and badges tabs when support data reports
 * matching tickets. On creation it pings the message API; the ping's support state sets the first
 * badges. Then, on success or error, it subscribes to support messages, whose later payloads
 * update badges by the same rules. tabBadges and current are shared with the pager adapter, which
 * redraws tab views from them, and selecting tab 1 or 2 clears its badge. onDestroy marks the
 * fragment destroyed and unsubscribes; a subscription made after that is removed at once.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.crm.IGGMessageManager;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.component.view.NewTipTextView;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.ext.tap.TapEventReporter;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.model.message.bean.Ticket;
import com.syvitia.crm.model.message.listener.PingListener;
import com.syvitia.crm.model.ticket.protocol.TicketStateLabels;
import com.syvitia.crm.model.ticket.protocol.TicketStatusValues;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

public class TicketQuestionListFragment extends IGGBaseMenuFragment implements View.OnClickListener, IndicatorViewPager.OnIndicatorPageChangeListener {

    /**
     * Index order matches page positions: entries 0, 1 and 2 pair with the filters chosen in
     * getFragmentForPage.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.unresolved_problem, R.string.pending_evaluation_problem, R.string.resolved_problem};

    private ViewPager viewPager;
    private ScrollIndicatorView indicatorView;
    private IndicatorViewPager indicatorViewPager;
    private TicketPagerAdapter pagerAdapter;
    private LayoutInflater inflater;

    //标签上的新消息标志
    private boolean[] tabBadges = new boolean[]{false, false, false};
    private int current = 0;    //当前tab下标

    private ImageButton createButton;
    private View menuView;

    private View rootView = null;

    /**
     * Created in onCreate, so it posts to the thread that ran onCreate; updateTicketBadges uses it
     * to refresh the tabs from callback code.
     */
    private Handler handler;

    /**
     * Volatile because subscribeMessages writes it from the ping callback and onDestroy reads it.
     */
    private volatile IGGMessageManager.IGGCRMMessageListener messageListener;

    /**
     * Set in onDestroy and checked by subscribeMessages, so a ping that returns late does not
     * leave a listener subscribed.
     */
    private volatile boolean destroyed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_faq_my_question_list, container, false);

        // init view
        this.inflater = inflater;
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_questions);
        indicatorView = (ScrollIndicatorView) rootView.findViewById(R.id.siv_questions);

        // A limit of 3 exceeds the three pages' reach, so every page stays alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        // 设置滚动条
        indicatorView.setScrollBar(new ColorBar(getTitleActivity(), Color.rgb(248, 231, 28), 10));
        indicatorView.setBackgroundColor(getResources().getColor(R.color.tab_top_bg));
        // 设置标签文字的颜色
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(getTitleActivity(), R.color.tab_top_text_selected, R.color.tab_top_text_selected));
        indicatorView.setSplitAuto(true);

        pagerAdapter = new TicketPagerAdapter(getChildFragmentManager());
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        indicatorViewPager.setAdapter(pagerAdapter);
        indicatorViewPager.setOnIndicatorPageChangeListener(this);

        // 加载初始状态
        loadSupportState();

        return rootView;
    }

    // init tab badges
    private void loadSupportState() {
        // Subscription waits until the ping finishes, so the first badges come from the ping; it
        // subscribes on error too, so live updates still arrive.
        ModelRegistry.getInstance().getMessageApi().ping(new PingListener() {

            @Override
            public void onSuccess(State state) {
                if (state != null) {
                    Support support = state.getSupport();
                    updateTicketBadges(support);
                }

                subscribeMessages();
            }

            @Override
            public void onError(Exception error) {
                subscribeMessages();
            }
        });
    }

    /**
     * Synchronized so that calls from the ping and message callbacks, which both write tabBadges,
     * do not interleave; badges are only ever set here and are cleared in onIndicatorPageChange.
     */
    private synchronized void updateTicketBadges(Support support) {
        if (support != null) {
            ArrayList<Ticket> tickets = support.getTickets();
            if (tickets != null && tickets.size() > 0) {
                for (Ticket ticket : tickets) {
                    // Only tickets labelled resolved count: confirm state 0 or 1 badges tab 1,
                    // state 2 badges tab 2, and the tab being shown is never badged; on tab 1, a
                    // resolved ticket with state 2 badges tab 2 only.
                    if (TicketStateLabels.LABEL_RESOLVED.equals(ticket.getState())) {
                        int selectIndex = viewPager.getCurrentItem();
                        if (selectIndex != 1) {
                            // 待评价
                            if (ticket.getConfirmState() == 1 || ticket.getConfirmState() == 0) {
                                tabBadges[1] = true;
                            }
                        }
                        if (selectIndex != 2) {
                            // 已解决
                            if (ticket.getConfirmState() == 2) {
                                tabBadges[2] = true;
                            }

                        }
                    }
                }
                // Tab views are redrawn on the handler's thread, and only when the ticket list is
                // non-empty.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerAdapter.getIndicatorAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Each support message hands its Support to updateTicketBadges, so live messages badge tabs by
     * the same rules as the ping.
     */
    public void subscribeMessages() {
        messageListener = new IGGMessageManager.IGGCRMMessageListener() {
            @Override
            public void onMessageReceive(boolean fromIGGPush, IGGPushCommonMessageInfo pushMessageInfo, Message message, Support support) {
                updateTicketBadges(support);
            }
        };
        IGGMessageManager.sharedInstance().subscribeMessage(IGGMessageType.SUPPORT, messageListener);
        // A ping answered after onDestroy: nothing would unsubscribe this listener later.
        if (destroyed) {
            unsubscribeMessages();
        }
    }

    public void unsubscribeMessages() {
        // If onDestroy runs before the ping returns, messageListener is still null here, and
        // subscribeMessages later removes its own listener through the destroyed flag.
        IGGMessageManager.sharedInstance().unsubscribeMessage(IGGMessageType.SUPPORT, messageListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getTitleActivity().setPopTwice(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IGGLogUtils.printInfo("FAQQuestionListFragment onDestroy");
        // The flag is set before unsubscribing, so a subscribeMessages that runs afterwards sees
        // it and undoes its subscription.
        destroyed = true;
        unsubscribeMessages();
    }

    @Override
    public String getMenuTitle() {
        return getResources().getString(R.string.question_list_desc);
    }

    @Override
    public View getMenuView() {
        if (menuView == null) {
            // The menu view is inflated once and reused; its create button reports the tap and
            // opens the new-question form.
            menuView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_activity_faqmy_question_list, null);
            createButton = (ImageButton) menuView.findViewById(R.id.ib_create);
            createButton.setOnClickListener(this);
        }
        return menuView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_create) {
            IGGLogUtils.printInfo("FAQPrimaryTypesFragment click ib_search");
            TapEventReporter.reportContactUsTap();
            IGGContainerActivity.FragmentNavigator.getInstance().openNewQuestionForm(this);
        }
    }

    @Override
    public void onIndicatorPageChange(int preItemPosition, int currentItemPosition) {
        // current decides which tab is drawn bold; tab 0 needs no clearing because
        // updateTicketBadges only sets indexes 1 and 2.
        current = currentItemPosition;
        if (currentItemPosition == 1 || currentItemPosition == 2) {
            tabBadges[currentItemPosition] = false;
        }
        pagerAdapter.getIndicatorAdapter().notifyDataSetChanged();
    }

    private class TicketPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TicketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the badge array, so there are three pages.
            return tabBadges.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // The tab_top root must be a NewTipTextView, since it is cast to both TextView and
                // NewTipTextView below.
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;

            if (tabBadges[position]) {
                ((NewTipTextView) textView).setIsDrawBadge(true);
            } else {
                ((NewTipTextView) textView).setIsDrawBadge(false);
            }
            if (position == current) {
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.getPaint().setFakeBoldText(false);
            }

            textView.setText(TAB_TITLES[position]);
            // Text size is 13 sp with 20-pixel horizontal padding, reapplied each time the
            // indicator adapter refreshes.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setPadding(20, 0, 20, 0);
            return convertView;

        }

        @Override
        public Fragment getFragmentForPage(int position) {
            TicketsFragment ticketsFragment = new TicketsFragment();
            Bundle bundle = new Bundle();
            // Each page gets a filter string and a category from 1 to 3 by position; any position
            // after 1 falls through to the finished filter.
            bundle.putBoolean("intent_boolean_lazyLoad", false);
            if (position == 0) {        // Unresolved
                bundle.putString("ticket_filter", TicketStatusValues.STATUS_UNRESOLVED);
                bundle.putInt("ticket_list_category", 1);
            } else if (position == 1) {    // Resolved and unevaluated
                bundle.putString("ticket_filter", TicketStatusValues.STATUS_RESOLVED_AND_UNEVALUATED);
                bundle.putInt("ticket_list_category", 2);
            } else {        // Finished Tickets
                bundle.putString("ticket_filter", TicketStatusValues.STATUS_FINISH);
                bundle.putInt("ticket_list_category", 3);
            }
            ticketsFragment.setArguments(bundle);
            return ticketsFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager to drop and rebuild every page whenever this adapter's
            // notifyDataSetChanged runs.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
