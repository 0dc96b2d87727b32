/*
 * Shows one ticket's conversation as a chat list and lets the user send text and images, answer
 * the resolved or helpful question, delete items and open the evaluation page. onCreateView calls
 * initialLoad, which fetches the ticket detail, fills chatContents with form items, an
 * auto-response and the history, and then picks a bottom panel with updateBottomPanel. A
 * background HandlerThread runs three kinds of load: a periodic refresh every REFRESH_INTERVAL, a
 * load when a push message arrives, and a pull-to-refresh load of older pages. Each load takes
 * loadLock and waits on the fragment's monitor until its onFinish notifies. chatContents is the
 * same list the adapter shows, and the flags ticketState, showHelp, confirmState and
 * autoResponseShown together choose which bottom panel is visible.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.IGGMessageManager;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.toast.RepeatingToast;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.component.view.ExtendRelativeLayout;
import com.syvitia.crm.common.component.view.PasteEditText;
import com.syvitia.crm.common.utils.ChatTextUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.common.utils.TipDialog;
import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.model.ticket.bean.LocalChatContent;
import com.syvitia.crm.model.ticket.bean.ReplyId;
import com.syvitia.crm.model.ticket.bean.TicketChatContent;
import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.crm.model.ticket.callback.ReplyCallback;
import com.syvitia.crm.model.ticket.callback.TicketChatCallback;
import com.syvitia.crm.model.ticket.callback.TicketDetailCallback;
import com.syvitia.crm.model.ticket.protocol.MessageType;
import com.syvitia.crm.model.ticket.protocol.ResolutionFeedback;
import com.syvitia.crm.model.ticket.protocol.SenderRole;
import com.syvitia.crm.model.ticket.protocol.SortOrder;
import com.syvitia.crm.model.ticket.protocol.TicketStateLabels;
import com.syvitia.crm.module.Constant.IGGCRMGotoQuestionWayTypes;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.adapter.ChatMessageAdapter;
import com.syvitia.crm.module.ticket.dynamicform.FormViewFactory;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.syvitia.sdk.error.IGGException;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 聊天详情页面
 */
public class TicketChatFragment extends IGGBaseMenuFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        IGGContainerActivity.ContextMenuCloseListener {

    private static final String TAG = "TicketChatFragment";

    /**
     * Request code for the storage permission; onRequestPermissionsResult opens the photo selector
     * only for a granted result under this code.
     */
    private static final int    REQUEST_PERMISSION_CODE   = 10001;

    /**
     * Delay in milliseconds between periodic loads. The runnable reposts itself only after its
     * load finishes, so the real period is this value plus the load time.
     */
    private static final long   REFRESH_INTERVAL          = 15000L;


    /**
     * Keys of the argument bundle; TICKET_ID_KEY holds the ticket id as a string, which is parsed
     * to int when subscribing to pushes.
     */
    public static final String  SHOW_IF_HELP_LAYOUT_KEY   = "show_if_help_layout";
    public static final String  TICKET_ID_KEY             = "ticketId";
    public static final String  AUTO_RESPONSE_KEY         = "auto_response";
    public static final String  IS_FROM_COMMIT_TICKET_KEY = "is_from_commit_ticket";


    /**
     * 底部面板状态 0：是否有帮助/解决 1：评价 2：不显示底部面板
     */
    private int                 confirmState;
    /**
     * Kept in a field so that onDestroy can unsubscribe the same listener instance that onCreate
     * registered.
     */
    private IGGMessageManager.IGGCRMMessageListener crmMessageListener;
    /**
     * Built over chatContents itself, so every change to that list must be followed by
     * notifyDataSetChanged for the view to match.
     */
    private ChatMessageAdapter  chatAdapter;
    /**
     * 提交聊天内容区域
     */
    private TextView            moreTipView;
    private PasteEditText       inputEditText;
    private ImageButton         sendButton;
    private ImageView           sendPicView;
    private Button              evaluateButton;
    private Button              yesButton;
    private Button              noButton;
    private TextView            helpTipView;

    // 聊天内容和底部三种聊天面板
    private LinearLayout        chatLayout;

    private RelativeLayout      evaluateLayout;
    private RelativeLayout      helpLayout;
    private RelativeLayout      helpAndEvaluateLayout;

    /**
     * 是否显示了autoResponse
     */
    private boolean             autoResponseShown;

    /**
     * 聊天列表中是否已添加自动回复项
     */
    private boolean             hasAutoResponseItem;

    /**
     * Background looper for every load: periodic, push-triggered and pull-to-refresh loads are all
     * posted here and so run one after another.
     */
    private HandlerThread       refreshThread;
    private Handler             refreshHandler;
    /**
     * Reposts itself after each run; removeCallbacks on it stops the cycle in onPause and during
     * the initial detail fetch.
     */
    private Runnable            refreshRunnable;

    /**
     * True when the fetched ticket state is resolved. It is written from API callbacks and read on
     * the UI thread by updateBottomPanel, hence volatile.
     */
    private volatile boolean    showHelp;

    /**
     * Set by onPause so that onResume knows to restart the periodic refresh; cleared again when
     * the refresh is reposted.
     */
    private boolean             pendingRefresh;
    /**
     * The item layout marked as long-pressed while the context menu is open; onContextMenuClosed
     * clears the mark and the field.
     */
    private ExtendRelativeLayout longPressLayout;
    private PullToRefreshListView refreshListView;
    private ProgressBar         loadProgressBar;

    private ListView            chatListView;
    /**
     * Shared with the adapter. Items with id "0" are local only (form items, auto-response, unsent
     * messages); the others carry server ids used to page and to drop duplicates.
     */
    private List<LocalChatContent>      chatContents  = new ArrayList();

    /**
     * Starts as resolved, so until the first state fetch the text watcher enables or disables the
     * send button by input length.
     */
    private String              ticketState   = TicketStateLabels.LABEL_RESOLVED;

    private View rootView                     = null;

    /**
     * Held by each of the three loaders for the whole of a load, including the wait for its
     * onFinish.
     */
    private Lock loadLock = new ReentrantLock();

    /**
     * Navigator used for keyboard, loading dialogs, tips and opening other pages.
     */
    private IGGContainerActivity.FragmentNavigator containerController = IGGContainerActivity.FragmentNavigator.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IGGLogUtils.printInfo("FAQChatFragment->onCreate");

        // Order matters: the refresh thread must exist before subscribeMessages, because the push
        // listener posts to refreshHandler.
        resetFlags();
        initRefreshThread();
        subscribeMessages();
    }

    /**
     * Starts the "refreshChat" HandlerThread and builds the self-reposting periodic runnable. The
     * runnable is not posted here; fetchTicketDetail and onResume post it.
     */
    private void initRefreshThread() {
        refreshThread = new HandlerThread("refreshChat");
        refreshThread.start();
        refreshHandler = new Handler(refreshThread.getLooper());
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshPeriodically();
                // refreshPeriodically blocks until its load ends, so this delay is counted from
                // the end of a load: a load taking 2 s makes the next start about 17 s after the
                // previous one began.
                refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
            }
        };
    }

    private void resetFlags() {
        autoResponseShown = false;
        hasAutoResponseItem = false;
        showHelp = false;
    }

    /**
     * Registers a push listener for support messages of this ticket. Each push only posts
     * loadNewMessages to the refresh thread, so it never overlaps a periodic or pull-to-refresh
     * load.
     */
    public void subscribeMessages() {
        crmMessageListener = new IGGMessageManager.IGGCRMMessageListener() {
            @Override
            public void onMessageReceive(boolean isSuccess, IGGPushCommonMessageInfo msgInfo, Message crmMsgIfno, Support crmSupport) {
                // The push payload is not used; the new messages are fetched again from the
                // server.
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadNewMessages();
                    }
                });
            }
        };
        // Integer.parseInt throws NumberFormatException if the ticket id argument is not a number.
        IGGMessageManager.sharedInstance().subscribeMessage(IGGMessageType.SUPPORT,
                Integer.parseInt(getArguments().getString(TICKET_ID_KEY)), crmMessageListener);
    }

    /**
     * 定时拉取新的聊天内容，等待加载完成
     */
    private synchronized void refreshPeriodically() {
        IGGLogUtils.printInfo(TAG, "doPeriodGetResponse");
        // Because this method holds the fragment's monitor until wait() releases it, an onFinish
        // on another thread blocks at its synchronized block until the wait has begun, so its
        // notify cannot be missed. isQueryState is true here, so the ticket state is not fetched
        // on periodic loads.
        loadLock.lock();
        loadChatContent(SortOrder.ORDER_ASC, true, new Runnable() {
            @Override
            public void run() {
                synchronized (TicketChatFragment.this) {
                    IGGLogUtils.printInfo(TAG, "doPeriodGetResponse notify");
                    TicketChatFragment.this.notify();
                }
            }
        });
        // Blocks the refresh thread until onFinish runs; an interrupt is logged and the lock is
        // released as normal.
        try {
            wait();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        loadLock.unlock();
    }

    /**
     * Same wait-and-notify pattern as refreshPeriodically, but passes false, so the ticket state
     * and the bottom panel are reloaded as well. Runs for each push message.
     */
    private synchronized void loadNewMessages() {
        IGGLogUtils.printInfo(TAG, "doMessageRec");
        loadLock.lock();
        loadChatContent(SortOrder.ORDER_ASC, false, new Runnable() {
            @Override
            public void run() {
                synchronized (TicketChatFragment.this) {
                    IGGLogUtils.printInfo(TAG, "doMessageRec notify");
                    TicketChatFragment.this.notify();
                }
            }
        });
        try {
            wait();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        loadLock.unlock();
    }

    /**
     * Pull-to-refresh handler that loads one older page ("desc") and then ends the pull animation
     * in its onFinish, before notifying the waiting thread.
     */
    private synchronized void refreshChat() {
        IGGLogUtils.printInfo(TAG, "doRefreshChat");
        // NORMAL transcript mode keeps the list from jumping to the bottom when older items are
        // put in at the top.
        chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        loadLock.lock();
        loadChatContent(SortOrder.ORDER_DESC, false, new Runnable() {
            @Override
            public void run() {
                synchronized (TicketChatFragment.this) {
                    IGGLogUtils.printInfo(TAG, "doRefreshChat notify");
                    refreshListView.onRefreshComplete();
                    TicketChatFragment.this.notify();
                }
            }
        });

        try {
            wait();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        loadLock.unlock();
    }

    /**
     * Nothing is fetched when the list holds no server message yet. With an auto-response item,
     * that item alone does not count, hence the size > 1 check; onFinish then runs at once. The
     * ticket state is re-queried unless isQueryState is set.
     */
    private void loadChatContent(String orderType, boolean isQueryState, Runnable onFinish) {
        // Default start point (id 0, user role); it is used only if findStartIdPair is not
        // reached.
        Pair<Integer, String> startIdPair = new Pair<>(0, SenderRole.USER);
        // Both branches require at least one item that is not the auto-response. In the empty case
        // onFinish runs at once, so a waiting loader is still released.
        if (hasAutoResponseItem) {

            // 包含自动回复项时，需要跳过该项再设置开始ID
            if (chatContents.size() > 1) {
                try {
                    startIdPair = findStartIdPair(orderType);
                    fetchChatPage(startIdPair.first, 10, startIdPair.second, orderType, onFinish);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    runOnUiThread(onFinish);
                }
            } else {
                runOnUiThread(onFinish);
            }
        } else {
            // Example: an empty list ends at once, while a list holding one fetched message asks
            // the server for up to 10 items after or before that message.
            if (chatContents.size() > 0) {
                try {
                    startIdPair = findStartIdPair(orderType);
                    fetchChatPage(startIdPair.first, 10, startIdPair.second, orderType, onFinish);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    runOnUiThread(onFinish);
                }
            } else {
                runOnUiThread(onFinish);
            }
        }
        if (!isQueryState) {
            loadTicketState();
        }
    }

    /**
     * 查找起始ID
     * @param orderType 排序类型:"asc","desc"
     * @return pair
     */
    private Pair<Integer, String> findStartIdPair(String orderType) {
        // Falls back to (0, USER) when every scanned item has a null or "0" id, for example a list
        // of only unsent messages.
        Pair<Integer, String> pair = new Pair<>(0, SenderRole.USER);
        int startId = 0;
        String customerType;

        // For "asc" the scan runs from the end toward the start, so the newest item with a server
        // id is found; new messages are asked for after it.
        if (SortOrder.ORDER_ASC.equals(orderType)) {
            // Index 0 is left out of the scan when an auto-response item exists.
            for (int i = chatContents.size() - 1; i >= (hasAutoResponseItem ? 1 : 0); i--) {
                String id = chatContents.get(i).getTicketChatContent().getId();
                customerType = chatContents.get(i).getChatType() == ChatMessageAdapter.DIRECTION_RECEIVE ? SenderRole.ROLE_CS : SenderRole.USER;
                // Skips local items. Example: ids [auto "0", "101" from support, "102" from user,
                // unsent "0"] give (102, USER) for "asc" and (101, ROLE_CS) for "desc".
                if (null != id && !"0".equals(id)) {
                    startId = Integer.parseInt(id);
                    pair = new Pair<>(startId, customerType);
                    break;
                }
            }
        } else {
            // For "desc" the scan runs from the start, so the oldest item with a server id is
            // found; the older page is asked for before it.
            for (int i = hasAutoResponseItem ? 1 : 0, len = chatContents.size(); i < len; i++) {
                String id = chatContents.get(i).getTicketChatContent().getId();
                customerType = chatContents.get(i).getChatType() == ChatMessageAdapter.DIRECTION_RECEIVE ? SenderRole.ROLE_CS : SenderRole.USER;
                if (null != id && !"0".equals(id)) {
                    startId = Integer.parseInt(id);
                    pair = new Pair<>(startId, customerType);
                    break;
                }
            }
        }
        IGGLogUtils.printInfo("startid:" + startId);
        return pair;
    }
    /**
     * Returns the cached view when the fragment's view is created again, so bindViews and
     * initialLoad run only once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        IGGLogUtils.printInfo("FAQChatFragment->onCreateView");
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_faq_chat, container, false);
        bindViews(rootView);
        initialLoad();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        containerController.hideKeyboardForView(this, inputEditText);
        // Stops the periodic refresh while the page is paused; onResume posts it again.
        refreshHandler.removeCallbacks(refreshRunnable);
        // Makes onResume post the periodic refresh again.
        pendingRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is unsubscribed and the refresh thread quit here, in onDestroy, matching
        // what onCreate made.
        unsubscribeMessages();
        refreshThread.quit();
    }

    /**
     * Removes the listener registered in subscribeMessages; crmMessageListener must still hold
     * that instance.
     */
    public void unsubscribeMessages() {
        IGGMessageManager.sharedInstance().unsubscribeMessage(IGGMessageType.SUPPORT,
                crmMessageListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IGGLogUtils.printInfo("FAQChatFragment->onActivityCreated");
    }

    /**
     * 添加AutoResponse到聊天列表中，只在加载ticketDetail时调用。
     * 参数中带有autoResponse时使用参数中的，否则使用服务端返回的autoResponse
     */
    private void addAutoResponseOrForm(Bundle args, String autoResponse, long time) {
        // A non-empty auto-response in the arguments wins and also sets autoResponseShown. The
        // server's text is added through addAutoResponseText only, which leaves autoResponseShown
        // false, so the bottom panel then asks whether the problem is resolved.
        String argsAutoResponse = args.getString(AUTO_RESPONSE_KEY);
        if (args == null
                || TextUtils.isEmpty(argsAutoResponse)) {
            addAutoResponseText(autoResponse, time);
        } else {
            addAutoResponse(args, time);
        }
    }

    /**
     * 获取工单详情失败时，添加参数中的autoResponse
     */
    private void addLocalFallback(Bundle args) {
        if (args != null) {
            // Current time in seconds, the unit every chat item uses for its time.
            long time = (new Date()).getTime()/1000;
            addAutoResponse(args, time);
        }
    }

    /**
     * Adds the argument auto-response and switches the panel into "was this helpful" mode:
     * autoResponseShown changes which feedback values the yes and no buttons send and what
     * follows.
     */
    private void addAutoResponse(Bundle args, long time) {
        String autoResponse = args.getString(AUTO_RESPONSE_KEY);
        if (!TextUtils.isEmpty(autoResponse)) {
            addAutoResponseText(autoResponse, time);
            // Read by updateBottomPanel and both confirmation callbacks; only this method sets it
            // to true.
            autoResponseShown = true;
            yesButton.setText(R.string.yes);
            noButton.setText(R.string.no);
        }
    }

    /**
     * Adds a received, already-sent text item named as the auto-response. Empty text adds nothing
     * and leaves hasAutoResponseItem unchanged.
     */
    private void addAutoResponseText(String autoResponse, long time) {
        if (!TextUtils.isEmpty(autoResponse)) {
            LocalChatContent content = new LocalChatContent();
            content.setChatType(ChatMessageAdapter.DIRECTION_RECEIVE);
            content.setStatus(ChatMessageAdapter.STATUS_SENT);
            TicketChatContent ticketChatContent = new TicketChatContent();
            content.setTicketChatContent(ticketChatContent);
            ticketChatContent.setContentType(MessageType.TYPE_TEXT);
            ticketChatContent.setContent(autoResponse);
            ticketChatContent.setTime(time);
            // Id "0" marks the item as local: findStartIdPair skips it and a "desc" merge keeps it
            // among the pending items.
            ticketChatContent.setId("0");
            ticketChatContent.setName(getString(R.string.auto_reponse));
            chatContents.add(content);
            hasAutoResponseItem = true;
        }
    }

    /**
     * Turns the submitted form into chat items sent by the user: each file field adds one image
     * item at once, and all other non-empty fields are joined into a single text item added after
     * them.
     */
    private void addFormItems(ArrayList<FormItem> formItems, long time) {
        if (formItems != null && formItems.size() > 0) {
            LocalChatContent content = new LocalChatContent();
            content.setChatType(ChatMessageAdapter.DIRECTION_SEND);
            content.setStatus(ChatMessageAdapter.STATUS_SENT);
            TicketChatContent ticketChatContent = new TicketChatContent();
            content.setTicketChatContent(ticketChatContent);
            ticketChatContent.setId("0");
            ticketChatContent.setContentType(MessageType.TYPE_TEXT);
            ticketChatContent.setTime(time);

            // Fields with an empty value add nothing, neither a text line nor images.
            for (FormItem formItem : formItems) {
                String value = formItem.getValue();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                // Example: a file value "a.png,b.png" adds two image items with contents "a.png"
                // and "b.png", both with id "0" and the detail's time.
                if (FormViewFactory.TYPE_FILE.equals(formItem.getType())) {
                    String[] fileUrls = value.split(",");

                    // 每个文件单独作为一条图片消息
                    if (fileUrls != null && fileUrls.length > 0) {
                        for (int j = 0; j < fileUrls.length; j++) {
                            LocalChatContent fileChatContent = new LocalChatContent();
                            fileChatContent.setChatType(ChatMessageAdapter.DIRECTION_SEND);
                            fileChatContent.setStatus(ChatMessageAdapter.STATUS_SENT);
                            TicketChatContent imageContent = new TicketChatContent();
                            fileChatContent.setTicketChatContent(imageContent);
                            imageContent.setId("0");
                            imageContent.setContentType(MessageType.TYPE_IMAGE);
                            imageContent.setContent(fileUrls[j]);
                            imageContent.setTime(time);
                            chatContents.add(fileChatContent);
                        }
                    }
                    continue;
                }

                // For date-time fields the text from the first "(" on is dropped; a value starting
                // with "(" is kept whole, since idx must be above 0.
                if (formItem.getType() != null
                        && formItem.getType().equals(FormViewFactory.TYPE_DATETIME)) {
                    int idx = value.indexOf("(");
                    if (idx > 0) {
                        value = value.substring(0, idx);
                    }
                }

                // Each field adds "title:value" and a newline. Example: two fields give
                // "Level:35\nServer:S2\n" as the content of one item.
                String fieldValue;
                if (TextUtils.isEmpty(ticketChatContent.getContent())) {
                    fieldValue = formItem.getTitle() + ':' + value + '\n';
                    ticketChatContent.setContent(fieldValue);
                } else {
                    fieldValue = ticketChatContent.getContent() + formItem.getTitle() + ':' + value
                            + '\n';
                    ticketChatContent.setContent(fieldValue);
                }
            }

            // The text item is added only if at least one non-file field had a value.
            if (!TextUtils.isEmpty(ticketChatContent.getContent())) {
                chatContents.add(content);
            }
        }
    }
    /**
     * 绑定控件
     */
    protected void bindViews(View view) {
        // Finds every view in the layout and wires listeners; setupChatAdapter at the end needs
        // chatListView, which is set part way through here.
        moreTipView = (TextView) view.findViewById(R.id.tv_more_tip);
        inputEditText = (PasteEditText) view.findViewById(R.id.pet_sendmessage);
        loadProgressBar = (ProgressBar) view.findViewById(R.id.pb_load_chat_list);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.ptrlv_chat_content);
        sendPicView = (ImageView) view.findViewById(R.id.iv_chat_send_pic);
        sendButton = (ImageButton) view.findViewById(R.id.bt_send);
        evaluateButton = (Button) view.findViewById(R.id.bt_evaluate);
        yesButton = (Button) view.findViewById(R.id.bt_yes);
        noButton = (Button) view.findViewById(R.id.bt_no);
        helpTipView = (TextView) view.findViewById(R.id.tv_ifhelp_tip);

        //根据状态码三种布局切换
        chatLayout = (LinearLayout) view.findViewById(R.id.ll_chat);
        helpLayout = (RelativeLayout) view.findViewById(R.id.rl_ifhelp);
        evaluateLayout = (RelativeLayout) view.findViewById(R.id.rl_evaluate);
        helpAndEvaluateLayout = (RelativeLayout) view.findViewById(R.id.rl_ifhelp_and_evalution);
        // Touching the input switches the list to ALWAYS_SCROLL so the newest message stays
        // visible while typing; returning false lets the edit text handle the touch itself.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                return false;
            }
        });

        // Only pulling from the top is allowed; onRefresh then loads older messages.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        chatListView = refreshListView.getRefreshableView();

        /**
         * 设置把聊天内容总在刷新的时候条整列表的方法
         */
        chatListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so the stacking choice below is
                // made once, on the first draw.
                chatListView.getViewTreeObserver().removeOnPreDrawListener(this);
                // 最后一个子项的底部超出列表高度时从底部排列，否则从顶部排列
                int childCount = chatListView.getChildCount();
                int lastChildBottom = chatListView.getChildAt(childCount - 1).getBottom();
                IGGLogUtils.printInfo("lastChildBottom:"+lastChildBottom+",Height:"+chatListView.getHeight());
                // Example: with a list height of 800, a last child ending at 790 is past 788, so
                // the items are stacked from the bottom; ending at 700 they stay at the top.
                if((lastChildBottom) > chatListView.getHeight()-12 ){
                    chatListView.setStackFromBottom(true);
                }else {
                    chatListView.setStackFromBottom(false);
                }
                chatListView.requestLayout();
                return true;
            }
        });
        // 聊天内容列表ListView 单击事件
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IGGLogUtils.printInfo(TAG, "chatContentList onItemClickclick");
                containerController.hideKeyboardForView(TicketChatFragment.this, inputEditText);
            }
        });

        // The button starts enabled; the text watcher and the state fetches change it later.
        enableSendButton();

        /**
         * 设置输入框的各种事件
         */
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input length toggles the button only while the ticket is resolved; for any other
                // state the button keeps whatever the state fetch set.
                if (TicketStateLabels.LABEL_RESOLVED.equals(ticketState)) {
                    if (TextUtils.isEmpty(s)) {
                        disableSendButton();
                    } else {
                        enableSendButton();
                    }
                }
            }
        });

        // 设置点击事件
        sendPicView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        evaluateButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // INVISIBLE keeps the tip's space in the layout; fetchChatPage shows it after a "desc"
        // load.
        moreTipView.setVisibility(View.INVISIBLE);

        //设置聊天的适配器
        setupChatAdapter();
    }

    /**
     * 激活按钮
     */
    private void enableSendButton() {
        // Both enable and disable go through runOnUiThread because they are also called from API
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setBackgroundResource(R.drawable.chat_send_btn_selector);
                sendButton.setEnabled(true);
            }
        });
    }

    /**
     * 禁用按钮
     */
    private void disableSendButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setBackgroundColor(0xFF888888); // set gray color
                sendButton.setEnabled(false);
            }
        });
    }

    /**
     * 根据情景更新底部面板的状态
     */
    private void updateBottomPanel() {
        // The prompt asks whether the content helped when an argument auto-response was shown, and
        // whether the problem is solved otherwise.
        if(autoResponseShown){
            helpTipView.setText(R.string.is_help_tip);// 是否内容对您有帮助？
        }else{
            helpTipView.setText(R.string.is_resolve_tip);// 请确认问题是否已解决
        }
        IGGLogUtils.printInfo("changeBottomPanelState--ifShowHelp:" + showHelp);
        if ((!autoResponseShown) && !showHelp) {
            // 未显示自动回复且工单未解决时，显示聊天面板
            showChatPanel();
        } else {
            // Chosen only when an auto-response was shown or the ticket is resolved. Example:
            // resolved and confirmState 1 shows the evaluate panel. A value other than 0, 1 or 2
            // leaves the panels as they are.
            switch (confirmState) {
                case 0:
                    showHelpPanel();
                    break;
                case 1:
                    showConfirmPanel();
                    break;
                case 2:
                    hideBottomPanels();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the adapter over chatContents and wires resend, the info click and the scroll
     * behaviour; must run after chatListView is set.
     */
    private void setupChatAdapter() {
        chatAdapter = new ChatMessageAdapter(getActivity(), chatContents);
        chatAdapter.setItemActionListener(new ChatMessageAdapter.ChatItemActionListener() {
            @Override
            public void onItemAction(View view, Object data) {
                // Resend path for an item the adapter offers again; NORMAL mode keeps the list
                // from jumping while the item changes in place.
                chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                LocalChatContent content = (LocalChatContent) data;
                // STATUS_SENDING is set while a message is being sent. Success sets STATUS_SENT and
                // failure STATUS_FAILED, which lets the adapter offer resend.
                content.setStatus(ChatMessageAdapter.STATUS_SENDING);
                TicketChatContent ticketChatContent = content.getTicketChatContent();
                // The resent item gets the current time in seconds, so it shows as just sent.
                long timestamp = (new Date()).getTime()/1000;
                ticketChatContent.setTime(timestamp);

                notifyChatChanged();

                if (MessageType.TYPE_TEXT.equals(content.getTicketChatContent().getContentType())) {
                    sendReply(content.getTicketChatContent().getContentType(), content.getTicketChatContent().getContent(), content);
                }

                if (MessageType.TYPE_IMAGE.equals(content.getTicketChatContent().getContentType())) {
                    // 2048 is passed as the timeout, the same value sendPhoto uses.
                    sendImageReply(content.getTicketChatContent().getContentType(), content.getTicketChatContent().getContent(), 2048, content);
                }
            }
        });
        // The info element of an item opens the ticket brief page.
        chatAdapter.setInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerController.openOrderBrief(TicketChatFragment.this);
            }
        });
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once the user starts dragging, automatic scrolling to new items stops; the input
                // touch and the picture button turn it back on.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    chatListView
                            .setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        IGGLogUtils.printInfo("FAQChatFragment->onResume");
        Bundle args = getArguments();
        // Missing arguments count as not coming from the submit page. From there, going back pops
        // two pages.
        boolean isFromCommitTicket = args != null && args.getBoolean(IS_FROM_COMMIT_TICKET_KEY, false);
        if (isFromCommitTicket) {
            getTitleActivity().setPopTwice(true);
        } else {
            getTitleActivity().setPopTwice(false);
        }
        // Restarts the periodic cycle only after a pause; the first start is posted by
        // fetchTicketDetail once the detail request ends.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
        }
    }

    /**
     * 页面标题
     */
    @Override
    public String getMenuTitle() {
        return getString(R.string.contact_service);
    }

    /**
     * 生成ContextMenu的item并显示
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The long-pressed item layout is marked so it looks pressed while the menu is open;
        // onContextMenuClosed clears it.
        AdapterView.AdapterContextMenuInfo adapterContentMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        longPressLayout = (ExtendRelativeLayout) adapterContentMenuInfo.targetView
                .findViewById(R.id.rl_chat_content);
        longPressLayout.setLongPressState(true);
        menu.setHeaderTitle(R.string.context_menu_title);
        // Menu item id 1 is the delete action handled in onContextItemSelected.
        menu.add(0, 1, 0, R.string.delete);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterContentMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The item is taken from the list view's own adapter at the menu position and then removed
        // from chatContents by object.
        LocalChatContent chatContent = (LocalChatContent) chatListView.getAdapter().getItem(adapterContentMenuInfo.position);
        switch (item.getItemId()) {
            case 1:
                // Only the local list changes; nothing is deleted on the server, and a fetched
                // message whose id is no longer listed is not caught by the duplicate check of
                // later merges.
                chatContents.remove(chatContent);
                chatAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Both loading helpers go through runOnUiThread because hideLoading is also called from API
     * callbacks.
     */
    private void showLoading(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                containerController.showLoadingMessage(TicketChatFragment.this, str);
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                containerController.dismissLoading(TicketChatFragment.this);
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        // The view id picks the action; each of the five clickable views is checked in turn.
        int viewId = v.getId();
        // 发送文字
        if (viewId == R.id.bt_send) {
            IGGLogUtils.printInfo("bt_send");

            String textContent = inputEditText.getText().toString();

            // The input is cleared before the check, so blank text is also removed from the box.
            inputEditText.setText("");

            // 如果发送内容不为空，则发送该内容
            if (!ChatTextUtils.isBlank(textContent)) {
                sendText(textContent);
            } else {
                // 发送的内容不能为空
                IGGToast.sharedInstance(getTitleActivity()).show(R.string.no_txt_send);
            }
        }

        // 发送图片聊天内容
        if (viewId == R.id.iv_chat_send_pic) {
            IGGLogUtils.printInfo("iv_chat_send_pic");
            // 设置聊天列表始终停靠底部
            chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            selectPicFromLocal();
        }
        if (viewId == R.id.bt_evaluate) {
            openEvaluate();
        }
        // Yes sends a confirmation whose feedback depends on autoResponseShown: useful for an
        // auto-response, solved otherwise. The result arrives in onStringListSuccess; onSuccess is
        // left empty here.
        if (viewId == R.id.bt_yes) {
            showLoading(getString(R.string.commiting));
            submitConfirmation(MessageType.TYPE_CONFIRMATION, autoResponseShown ? ResolutionFeedback.FEEDBACK_USEFUL : ResolutionFeedback.FEEDBACK_SOLVED,
                    new ReplyCallback() {
                        @Override
                        public void onSuccess(IGGException exception, ReplyId data) {
                        }

                        @Override
                        public void onStringListSuccess(IGGException error, final ArrayList<String> stringArrayList) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Solved: the evaluate panel is shown and the evaluation page
                                    // opened. Useful: the whole page closes and a tip is shown.
                                    if (!autoResponseShown) {
                                        showConfirmPanel();
                                        openEvaluate();
                                    } else {
                                        getTitleActivity().finish();
                                        containerController.showTip(TicketChatFragment.this, R.string.useless_tip);
                                    }
                                }
                            });
                            hideLoading();
                        }

                        @Override
                        public void onFailure(IGGException exception, Exception e) {
                            hideLoading();
                        }

                    });
        }

        // No sends useless for an auto-response and unsolved otherwise; in the unsolved case a
        // 4000 ms toast is shown at once, before the reply comes back.
        if (viewId == R.id.bt_no) {
            showLoading(getString(R.string.commiting));
            if (!autoResponseShown) {
                RepeatingToast toast = new RepeatingToast(getContext());
                toast.setText(getContext().getString(R.string.unhelp_tip));
                toast.show(4000);
            }
            submitConfirmation(MessageType.TYPE_CONFIRMATION, autoResponseShown ? ResolutionFeedback.FEEDBACK_USELESS : ResolutionFeedback.FEEDBACK_UNSOLVED,
                    new ReplyCallback() {
                        @Override
                        public void onSuccess(IGGException exception, ReplyId data) {

                        }

                        @Override
                        public void onStringListSuccess(IGGException error, ArrayList<String> stringArrayList) {
                            hideLoading();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Unsolved returns to the chat panel so the user can keep
                                    // writing. Useless leaves the page, either by finishing the
                                    // activity or by popping two back-stack entries, depending on
                                    // the navigator's setting.
                                    if (!autoResponseShown) {
                                        showChatPanel();
                                    } else {
                                        int gotoType = containerController.getGotoQuestionWay(TicketChatFragment.this);
                                        if(gotoType == IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_1) {
                                            getTitleActivity().finish();
                                        } else {
                                            getTitleActivity().popBackStack();
                                            getTitleActivity().popBackStack();
                                        }
                                        containerController.showTip(TicketChatFragment.this, R.string.finish_ticket_tip);
                                    }
                                    // Reset after either branch, so later panel updates no longer
                                    // treat the page as an auto-response page.
                                    autoResponseShown = false;
                                }
                            });
                        }

                        @Override
                        public void onFailure(IGGException exception, Exception e) {
                            hideLoading();
                        }
                    });
        }
    }
    /**
     * 跳转评价页面
     *
     */
    private void openEvaluate(){
        Bundle args = new Bundle();
        // The evaluation page reads the id under its own TICKET_ID ("ticket_id"), not TICKET_ID_KEY.
        args.putString(TicketEvaluationFragment.TICKET_ID,getArguments().getString(TICKET_ID_KEY));
        containerController.openTicketEvaluation(this,args);
    }
    /**
     * 下拉刷新列表
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Do work to refresh the list here.
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // The pull header shows the time of this pull as its last-updated label.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // The load runs on the refresh thread because refreshChat waits and must not block the UI
        // thread.
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshChat();
            }
        });
    }


    /**
     * Shows the input bar and hides the container of the help and evaluate panels; the inner
     * panels keep their own visibility.
     */
    private void showChatPanel() {
        chatLayout.setVisibility(View.VISIBLE);
        helpAndEvaluateLayout.setVisibility(View.GONE);
    }

    private void hideBottomPanels() {
        chatLayout.setVisibility(View.GONE);
        helpAndEvaluateLayout.setVisibility(View.GONE);
    }

    private void showConfirmPanel() {
        // Storing 1 makes later calls to updateBottomPanel keep the evaluate panel in place of the
        // help question.
        confirmState = 1;
        chatLayout.setVisibility(View.GONE);
        helpAndEvaluateLayout.setVisibility(View.VISIBLE);
        evaluateLayout.setVisibility(View.VISIBLE);
        helpLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike showConfirmPanel, this leaves confirmState unchanged.
     */
    private void showHelpPanel() {
        chatLayout.setVisibility(View.GONE);
        helpAndEvaluateLayout.setVisibility(View.VISIBLE);
        helpLayout.setVisibility(View.VISIBLE);
        evaluateLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only a granted result under this fragment's code opens the selector; any other outcome
        // shows the error toast.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhotoSelector();
        } else {
            IGGToast.sharedInstance(getTitleActivity()).show("Error:10001");
        }
    }

    public void selectPicFromLocal() {
        // The write-storage permission is asked for first; the selector then opens from
        // onRequestPermissionsResult once it is granted.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请授权
            requestPermissions(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
            return;
        }
        openPhotoSelector();
    }


    private void openPhotoSelector() {
        // Request code 0 here is the one onActivityResult checks.
        Intent intent = new Intent(getTitleActivity(), PhotoSelectorActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Adds the image as a sending item, uploads it on a new thread and refreshes the list again
     * 600 ms later, on the calling thread's looper, to show status changes.
     */
    private void sendPhoto(final String photoPath, final boolean fromCamera) {
        final LocalChatContent chatItem = new LocalChatContent();
        chatItem.setChatType(ChatMessageAdapter.DIRECTION_SEND);
        chatItem.setStatus(ChatMessageAdapter.STATUS_SENDING);
        TicketChatContent chatContent = new TicketChatContent();
        chatItem.setTicketChatContent(chatContent);
        chatContent.setContentType(MessageType.TYPE_IMAGE);
        chatContent.setContent(photoPath);
        // Time in seconds, matching the other items.
        chatContent.setTime((new Date()).getTime()/1000);
        chatContents.add(chatItem);
        chatAdapter.notifyDataSetChanged();

        // The upload runs off the UI thread; sendImageReply sets the item's final status and
        // server id in its callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendImageReply(MessageType.TYPE_IMAGE,photoPath, 2048, chatItem);
            }
        }).start();
        // The plain Handler uses the looper of the calling thread, here the UI thread through
        // onActivityResult.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.notifyDataSetChanged();
                    }
                }, 600);
    }

    /**
     * 发送一条发送状态的文本聊天内容
     */
    private void sendText(String text) {
        // The item is added with status sending and id unset; sendReply later sets the server id
        // and the final status.
        LocalChatContent chatItem = new LocalChatContent();
        chatItem.setChatType(ChatMessageAdapter.DIRECTION_SEND);
        chatItem.setStatus(ChatMessageAdapter.STATUS_SENDING);
        TicketChatContent chatContent = new TicketChatContent();
        chatItem.setTicketChatContent(chatContent);
        chatContent.setContentType(MessageType.TYPE_TEXT);
        chatContent.setContent(text);
        chatContent.setTime((new Date()).getTime()/1000);
        chatContents.add(chatItem);

        // 更新聊天内容展示
        chatAdapter.notifyDataSetChanged();
        // The same item object goes to sendReply, so its callback updates the row already shown.
        sendReply(MessageType.TYPE_TEXT, text, chatItem);
    }

    /**
     * 发送选择的图片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * 拿到图片地址并处理
         */
        if (requestCode == 0) {
            // Results without data or extras are ignored, as are cancelled picks.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                // The "photos" extra is a serialized list of picked photos; each one is sent in
                // list order.
                @SuppressWarnings("unchecked")
                List<PhotoModel> list = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (list != null && !list.isEmpty()) {
                    for (PhotoModel item : list) {
                        sendPhoto(item.getOriginalPath(), false);
                    }
                }
            }
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        // Null when no long press is active.
        if (longPressLayout != null) {
            longPressLayout.setLongPressState(false);
            longPressLayout = null;
        }
    }

    @Override
    public View getMenuView() {
        return null;
    }

    /**
     * Adds fetched messages to chatContents. "asc" appends new ones at the end. "desc" rebuilds
     * the list as local id-"0" items, then the fetched older page, then the items that already had
     * server ids. Messages whose id is already listed are dropped, and items with a positive
     * amount also get a payment entry.
     */
    private void mergeChatContents(String orderType, ArrayList<TicketChatContent> ticketChatContents) {
        if (ticketChatContents == null) {
            return;
        }

        int size = ticketChatContents.size();
        if (size <= 0) {
            return;
        }

        // The fetched page is sorted with TicketChatContent's own ordering before it is used.
        Collections.sort(ticketChatContents);
        // For "desc" this collects the local id-"0" items and then the new older messages; for
        // "asc" it is not used.
        List<LocalChatContent> pendingMessages = new ArrayList<>();
        List<LocalChatContent> existItems = new ArrayList<>();
        // Reference comparison. It matches because every caller passes SortOrder's constant, and
        // equal constant strings are the same interned object.
        if (orderType == SortOrder.ORDER_DESC) {
            // Splits the current list by id: "0" marks local items, any other value a message
            // already fetched.
            int contentSize = chatContents.size();
            for (int i = 0; i < contentSize; i++) {
                LocalChatContent item = chatContents.get(i);
                if (item.getTicketChatContent().getId().equals("0")) {
                    pendingMessages.add(item);
                } else {
                    existItems.add(item);
                }
            }
        }

        // Every fetched entry gets a fixed display name and a direction: user messages as sent,
        // any other role as received.
        for (int i = 0; i < size; i++) {
            TicketChatContent chatContent = ticketChatContents.get(i);
            chatContent.setName("IGG Support");

            LocalChatContent chatItem = new LocalChatContent();
            boolean isListed = false;

            if (SenderRole.USER.equals(chatContent.getType())) {
                chatItem.setChatType(ChatMessageAdapter.DIRECTION_SEND);
            } else {
                chatItem.setChatType(ChatMessageAdapter.DIRECTION_RECEIVE);
            }

            chatItem.setStatus(ChatMessageAdapter.STATUS_SENT);
            chatItem.setTicketChatContent(chatContent);
            // Duplicate check against the current list. Example: a message just sent got id "205"
            // from sendReply, so when "205" arrives from the server it is dropped and not shown
            // twice.
            int chatSize = chatContents.size();
            // isListed is set when an item with the same id is already in the list, and the
            // fetched entry is then dropped. When an auto-response item exists, index 1 is not compared.
            for (int j = 0; j < chatSize; j++) {
                if (hasAutoResponseItem && j == 1) {
                    continue;
                }

                if (chatContents.get(j).getTicketChatContent().getId().equals(chatItem.getTicketChatContent().getId())) {
                    isListed = true;
                    break;
                }
            }

            // Entries with empty content add no text item but can still add a payment entry.
            if (!isListed) {
                if (!TextUtils.isEmpty(chatItem.getTicketChatContent().getContent())) {
                    if(orderType == SortOrder.ORDER_ASC) {
                        chatContents.add(chatItem);
                    } else {
                        pendingMessages.add(chatItem);
                    }
                }
                // A payment entry is added whenever amount > 0, after its message: at the end of
                // chatContents for "asc", with the older page for "desc".
                addPaymentItem(chatContent, orderType == SortOrder.ORDER_ASC ? chatContents : pendingMessages);
            }
        }

        if(orderType == SortOrder.ORDER_DESC) {
            pendingMessages.addAll(existItems);
            chatContents.clear();
            chatContents.addAll(pendingMessages);
        }
    }

    private void addPaymentItem(TicketChatContent ticketChatContent, List<LocalChatContent> items) {
        float amount = 0;
        // Amount text that does not parse is treated as 0, so no payment item is added; "12.5"
        // gives one.
        try {
            amount = Float.parseFloat(ticketChatContent.getAmount());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (amount > 0) {
            LocalChatContent payContent = new LocalChatContent();
            if (SenderRole.USER.equals(ticketChatContent.getType())) {
                payContent.setChatType(ChatMessageAdapter.DIRECTION_SEND);
            } else {
                payContent.setChatType(ChatMessageAdapter.DIRECTION_RECEIVE);
            }
            payContent.setStatus(ChatMessageAdapter.STATUS_SENT);
            // The payment item is a copy of the message with only its content type changed to pay.
            TicketChatContent payTicketContent = new TicketChatContent(ticketChatContent);
            payTicketContent.setContentType(MessageType.TYPE_PAY);
            payContent.setTicketChatContent(payTicketContent);
            items.add(payContent);
        }
    }

    /**
     * 通知聊天消息的适配器，刷新页面
     */
    private void notifyChatChanged() {
        // Posts the adapter refresh to the UI thread, so callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Fetches the ticket detail only to update the state flags and the send button; the chat list
     * is not changed. onFinish runs on success and on failure.
     */
    private void fetchTicketState(final Runnable onFinish) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        ModelRegistry.getInstance().getTicketApi().getTicketDetail(10, ticketId, new TicketDetailCallback() {
            @Override
            public void onSuccess(IGGException exception, TicketDetail detailInfo) {
                // A null detail leaves showHelp, confirmState and ticketState as they were.
                if (detailInfo != null) {
                    String state = detailInfo.getState();
                    IGGLogUtils.printInfo("state:" + state);

                    if (TicketStateLabels.LABEL_RESOLVED.equals(state)) {
                        disableSendButton();
                        showHelp = true;
                    } else {
                        enableSendButton();
                        showHelp = false;
                    }

                    IGGLogUtils.printInfo("ifShowHelp:" + showHelp);

                    // The server value feeds the switch in updateBottomPanel.
                    confirmState = detailInfo.getConfirmState();
                    ticketState = state;
                }

                runOnUiThread(onFinish);
            }

            @Override
            public void onFailure(IGGException error, Exception e) {
                // On failure onFinish still runs, so the caller's panel update happens with the
                // old flags.
                runOnUiThread(onFinish);
            }

        });
    }

    /**
     * First load of the page: sets the state flags, fills the list from the detail, then starts
     * the periodic refresh. onFinish runs for success and failure alike.
     */
    private void fetchTicketDetail(final Runnable onFinish) {
        final String ticketId = getArguments().getString(TICKET_ID_KEY);
        loadProgressBar.setVisibility(View.VISIBLE);
        // Stops a periodic load from running before the first list is in place; the cycle is
        // reposted once the request ends.
        refreshHandler.removeCallbacks(refreshRunnable);
        ModelRegistry.getInstance().getTicketApi().getTicketDetail(10, ticketId, new TicketDetailCallback() {
            @Override
            public void onSuccess(IGGException exception, final TicketDetail detailInfo) {
                // State handling matches fetchTicketState, but ticketState is set before the send
                // button changes.
                if (detailInfo != null) {
                    String state = detailInfo.getState();
                    ticketState = state;
                    if (TicketStateLabels.LABEL_RESOLVED.equals(state)) {
                        IGGLogUtils.printInfo("state:" + state);
                        disableSendButton();
                        showHelp = true;
                    } else {
                        IGGLogUtils.printInfo("state:" + state);
                        showHelp = false;
                        enableSendButton();
                    }

                    confirmState = detailInfo.getConfirmState();
                    IGGLogUtils.printInfo("AutoResponse:" + detailInfo.getAutoResponse());

                    // Form items are added before the auto-response and before the merged history,
                    // so they appear at the top of the list. The list is the adapter's: it changes
                    // on the UI thread, where the adapter is told of it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addFormItems(detailInfo.getFormFields(), detailInfo.getTime());
                            addAutoResponseOrForm(getArguments(), detailInfo.getAutoResponse(), detailInfo.getTime());
                            ArrayList<TicketChatContent> ticketChatContents = detailInfo.getContext();
                            mergeChatContents(SortOrder.ORDER_ASC, ticketChatContents);
                            notifyChatChanged();
                        }
                    });
                } else {
                    // With no detail, only the auto-response from the arguments is shown, stamped
                    // with the current time.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addLocalFallback(getArguments());
                            notifyChatChanged();
                        }
                    });
                }
                // Reposted in both outcomes, so the periodic cycle starts whether or not the
                // detail arrived.
                refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
                runOnUiThread(onFinish);
            }

            @Override
            public void onFailure(IGGException error, Exception e) {
                refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
                runOnUiThread(onFinish);
            }

        });
    }

    /**
     * Sends a text reply for an item already in the list and updates that item's status and id
     * from the callback.
     */
    private void sendReply(String type, String content, final LocalChatContent item) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        ModelRegistry.getInstance().getTicketApi().sendReply(ticketId, type, content, new ReplyCallback() {
            @Override
            public void onSuccess(IGGException exception, ReplyId data) {
                // When no reply id comes back the item keeps id "0", so it still counts as local.
                int id = 0;
                if (data != null) {
                    id = data.getId();
                }
                item.getTicketChatContent().setId("" + id);
                // The status comes from the exception object in onSuccess: isNone marks success,
                // and anything else marks the item failed so it can be resent.
                if (exception.isNone()) {
                    item.setStatus(ChatMessageAdapter.STATUS_SENT);
                    // A reply on a resolved ticket reloads the state, since the server may change
                    // it, and then refreshes the bottom panel.
                    reloadIfResolved();

                } else {
                    item.setStatus(ChatMessageAdapter.STATUS_FAILED);
                }
                notifyChatChanged();

                // Checked on every success callback; the dialog appears only for the one error
                // code tested there.
                showEditErrorDialog(exception);
            }

            @Override
            public void onStringListSuccess(IGGException error, ArrayList<String> stringArrayList) {

            }

            @Override
            public void onFailure(IGGException exception, Exception e) {
                // A failed request marks the item failed; its id stays as it was.
                item.setStatus(ChatMessageAdapter.STATUS_FAILED);
                notifyChatChanged();
            }
        });
    }

    private void reloadIfResolved(){
        // Nothing happens for tickets that are not resolved.
        if (TicketStateLabels.LABEL_RESOLVED.equals(ticketState)) {
            loadTicketState();
        }
    }

    /**
     * Fetches the state and then recomputes the bottom panel on the UI thread.
     */
    private void loadTicketState() {
        fetchTicketState(new Runnable() {
            @Override
            public void run() {
                updateBottomPanel();
            }
        });
    }
    /**
     * Hides the progress bar and sets the bottom panel once the detail request ends, then updates
     * the unread message count.
     */
    private void initialLoad() {
        fetchTicketDetail(new Runnable() {
            @Override
            public void run() {
                loadProgressBar.setVisibility(View.GONE);
                updateBottomPanel();
                IGGMessageManager.sharedInstance().updateMessageUnreadCount();
            }
        });
    }

    /**
     * Image version of sendReply: uploads the file with the given timeout and updates the item the
     * same way.
     */
    private void sendImageReply(String type, String fileName, int timeout,
                                final LocalChatContent item) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        ModelRegistry.getInstance().getTicketApi().replyWithImage(ticketId, type, fileName, timeout, new ReplyCallback() {
            @Override
            public void onSuccess(IGGException exception, ReplyId data) {
                // A missing reply id gives "0", so the item stays local for paging and merging.
                item.getTicketChatContent().setId("" + (data != null ? data.getId() : 0));
                if (exception.isNone()) {
                    item.setStatus(ChatMessageAdapter.STATUS_SENT);
                    reloadIfResolved();
                } else {
                    item.setStatus(ChatMessageAdapter.STATUS_FAILED);
                }
                notifyChatChanged();

                showEditErrorDialog(exception);
            }

            @Override
            public void onStringListSuccess(IGGException error, ArrayList<String> stringArrayList) {

            }

            @Override
            public void onFailure(IGGException exception, Exception e) {
                item.setStatus(ChatMessageAdapter.STATUS_FAILED);
                notifyChatChanged();
            }

        });
    }

    private void showEditErrorDialog(IGGException exception) {
        if (exception != null && exception.getUnderlyingException() != null
                && TextUtils.equals(exception.getUnderlyingException().getCode(), "5205")) {
            // For that code a dialog explains the ticket can no longer be edited, and closing it
            // pops this page off the back stack.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TipDialog tipDialog = TipDialog.create(getActivity());
                    tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getTitleActivity().popBackStack();
                        }
                    });
                    tipDialog.show(getActivity().getString(R.string.error_tip_title), getActivity().getString(R.string.cannot_edit_ticket_tip), "");
                }
            });
        }
    }

    /**
     * Sends the yes or no answer as a reply of confirmation type, with the feedback value as its
     * content; the caller's callback handles the result.
     */
    private void submitConfirmation(String type, String feedback,
                                    ReplyCallback callback) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        ModelRegistry.getInstance().getTicketApi().sendReply(ticketId, type, feedback, callback);
    }

    /**
     * Asks for up to size messages before or after startId, merges them on the UI thread and then
     * runs onFinish; onFinish runs on failure too.
     */
    private void fetchChatPage(int startId, int size, String senderType,
                               final String orderType, final Runnable onFinish) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        ModelRegistry.getInstance().getTicketApi().getTicketContext(startId, size, senderType, orderType, ticketId, new TicketChatCallback() {
            @Override
            public void onSuccess(IGGException exception, final ArrayList<TicketChatContent> list) {
                if (list != null) {
                    // Only "desc" loads change the "more" tip. Example: 7 returned items, fewer
                    // than 10, show no more; exactly 10 show pull for more.
                    if (SortOrder.ORDER_DESC.equals(orderType)) {
                        moreTipView.post(new Runnable() {
                            @Override
                            public void run() {
                                moreTipView.setVisibility(View.VISIBLE);

                                /**
                                 * 设置翻看聊天记录的提示语
                                 */
                                if (10 > list.size()) {
                                    moreTipView.setText(R.string.no_more);
                                } else {
                                    moreTipView.setText(R.string.pull_more);
                                }
                            }
                        });
                    }
                    // on the UI thread, before onFinish: the list is the adapter's
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mergeChatContents(orderType, list);
                            notifyChatChanged();
                        }
                    });
                } else {
                    // A null page on a "desc" load also shows that there is nothing more.
                    if (SortOrder.ORDER_DESC.equals(orderType)) {
                        moreTipView.post(new Runnable() {
                            @Override
                            public void run() {
                                moreTipView.setVisibility(View.VISIBLE);
                                moreTipView.setText(R.string.no_more);
                            }
                        });
                    }
                }

                // Posted after the merge, so the merge runs first if both go to the UI thread in
                // posting order.
                runOnUiThread(onFinish);
            }

            @Override
            public void onFailure(IGGException error, Exception ex) {
                runOnUiThread(onFinish);
            }

        });
    }
}
