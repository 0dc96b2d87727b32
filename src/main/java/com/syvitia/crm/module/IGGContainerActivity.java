/*
 * Hosts the CRM help screens in one activity. It reads the launch extras, registers a receiver for
 * close, hide and error-dialog broadcasts, and then opens a first fragment chosen from the
 * entrance and question-way extras. Each open method creates a fragment, sets any Bundle arguments
 * and adds it with addFragment. Fragments reach the activity through the FragmentNavigator
 * singleton, which casts their host to this class and calls its open, loading, tip and keyboard
 * helpers. Two paths ask the ticket API before choosing a screen, and they post the fragment
 * transaction to the UI thread.
 */
package com.syvitia.crm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.activity.IGGTipActivity;
import com.syvitia.crm.common.component.activity.IGGTitleActivity;
import com.syvitia.crm.common.component.dialog.IGGProgressDialog;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.common.utils.LocaleUtils;
import com.syvitia.crm.common.utils.TipDialog;
import com.syvitia.crm.ext.compat.LowVersionCRMFragment;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.crm.model.ticket.callback.TicketBriefsCallback;
import com.syvitia.crm.model.ticket.callback.TicketDetailCallback;
import com.syvitia.crm.model.ticket.protocol.CategorySence;
import com.syvitia.crm.model.ticket.protocol.SortOrder;
import com.syvitia.crm.model.ticket.protocol.TicketStatusValues;
import com.syvitia.crm.module.Constant.IGGCRMGotoQuestionWayTypes;
import com.syvitia.crm.module.faq.fragment.FAQContentFragment;
import com.syvitia.crm.module.faq.fragment.FAQListFragment;
import com.syvitia.crm.module.faq.fragment.FAQPrimaryTypesFragment;
import com.syvitia.crm.module.faq.fragment.FAQSearchFragment;
import com.syvitia.crm.module.faq.fragment.FAQSubTypesFragment;
import com.syvitia.crm.module.ticket.fragment.OrderBriefFragment;
import com.syvitia.crm.module.ticket.fragment.RelatedFAQListFragment;
import com.syvitia.crm.module.ticket.fragment.TicketChatFragment;
import com.syvitia.crm.module.ticket.fragment.TicketEvaluationFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionFormFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionListFragment;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

public class IGGContainerActivity extends IGGTitleActivity {
    /**
     * Intent extra keys and broadcast actions. The three ACTION_ values are the only ones
     * ActionReceiver listens for.
     */
    public final static String SERVER_ID_KEY = "server_id";
    public final static String CATEGORY_SENCE_EXTRA = "category_sence";
    public final static String TICKET_ID_EXTRA = "ticket_id";
    public final static String ACTION_CLOSE_FAQ = "Action_Close_FAQContainerActivity";
    public final static String ACTION_HIDE_FAQ = "Action_Hide_FAQContainerActivity";
    public static final String ACTION_SHOW_ERROR_DIALOG = "Show_Error_Dialog_FAQContainerActivity";
    /**
     * Extra holding a java.util.Locale as a Serializable, which applyLocale reads.
     */
    public static final String LOCALE = "locale";

    private ActionReceiver actionReceiver;

    /**
     * Values of ENTRANCE_EXTRA that openEntrance switches on. The field default of 0 matches none
     * of them, so nothing is opened.
     */
    public static final int ENTRANCE_MY_TICKETS = 1;
    public static final int ENTRANCE_FAQ = 2;
    public static final int ENTRANCE_NEW_QUESTION = 3;
    public static final int ENTRANCE_TICKET_DETAIL = 4;
    public static final String ENTRANCE_EXTRA = "entrance";
    public static final String EXTRA_ERROR_CODE = "error_code";
    /**
     * Created on first use by showErrorDialog and reused for later broadcasts.
     */
    private TipDialog errorTipDialog;

    /**
     * Lets one fragment hear when a context menu closes. setContextMenuCloseListener replaces any
     * earlier listener.
     */
    public interface ContextMenuCloseListener {
        void onContextMenuClosed(Menu menu);
    }
    private ContextMenuCloseListener contextMenuListener;
    /**
     * Set up only by initContent on API 14 and above. showLoading and dismissLoading need it.
     */
    private IGGProgressDialog loadingDialog;
    private int entrance;
    /**区服Id*/
    private String serverId = "10110";
    /**
     * Stays empty unless TICKET_ID_EXTRA is given, and openEntrance then opens nothing for the
     * ticket-detail entrance.
     */
    private String ticketId = "";
    public static final String VIP_LEVEL_EXTRA = "vip_level";
    /**
     * Holds an ordinal of Constant.VIPType. PROFILE (2) remains only when the intent has no extras
     * at all.
     */
    private int vipLevel = Constant.VIPType.PROFILE.ordinal();
    /**
     * Set by setPayment. While it is null, onActivityResult does nothing beyond the framework
     * call.
     */
    private IGGPayment payment;
    public static final String GOTO_QUESTION_WAY_EXTRA = "goto_question_way";
    /**
     * 新问题或问题管理入口按钮点击，且存在未完结工单时，入口参数
     * 1：省略问题列表，直接打开最新问题
     * 2：打开问题列表界面
     */
    private int gotoQuestionWay = IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2;
    /**
     * 提交问题场景
     */
    private String categorySence = CategorySence.LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because openEntrance, run from initContent, depends on entrance,
        // gotoQuestionWay, categorySence and ticketId. The receiver is registered on every API
        // level, which matches the unconditional unregister in onDestroy.
        readIntentExtras();
        registerActionReceiver();
        initContent();
        applyLocale();
    }

    /**
     * Applies the Locale passed under LOCALE. A missing bundle or key leaves the current locale
     * unchanged.
     */
    private void applyLocale() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Locale locale = (Locale) extras.getSerializable(LOCALE);
            if (locale != null) {
                LocaleUtils.setLocale(this, locale);
            }
        }
    }

    private void initContent() {
        // API 13 and below get only the low-version fragment. The image loader, loading dialog and
        // entrance screen are not set up there, so loadingDialog stays null.
        if (Build.VERSION.SDK_INT <= 13) {
            addFragment(new LowVersionCRMFragment(), true);
        } else {
            initImageLoader();
            initLoadingDialog();
            openEntrance(entrance);
        }
    }

    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE_FAQ);
        filter.addAction(ACTION_HIDE_FAQ);
        filter.addAction(ACTION_SHOW_ERROR_DIALOG);
        registerReceiver(actionReceiver, filter);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras, every field keeps its initializer: entrance 0 opens nothing and serverId
        // stays "10110".
        if (extras != null) {
            entrance = extras.getInt(ENTRANCE_EXTRA);
            // With extras present, a missing or null server or ticket id becomes an empty string,
            // not the field default.
            serverId = extras.getString(SERVER_ID_KEY);
            serverId = null == serverId ? "" : serverId;
            ticketId = extras.getString(TICKET_ID_EXTRA);
            ticketId = null == ticketId ? "" : ticketId;
            // getInt defaults to 0, so a bundle without VIP_LEVEL_EXTRA gives VIP's ordinal rather
            // than PROFILE's.
            vipLevel = extras.getInt(VIP_LEVEL_EXTRA);
            // A missing way falls back to GOTO_QUESTION_WAY_2 and a missing scene to LOGIN, the
            // same as the field initializers.
            gotoQuestionWay = extras.getInt(GOTO_QUESTION_WAY_EXTRA,
                    IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2);
            categorySence = extras.getString(CATEGORY_SENCE_EXTRA,
                    CategorySence.LOGIN);
        }
    }

    private void initLoadingDialog() {
        loadingDialog = new IGGProgressDialog(this);
        // Not cancelable, so only dismissLoading closes it.
        loadingDialog.setCancelable(false);
    }

    public void showLoading(final String msg) {
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void dismissLoading() {
        loadingDialog.dismiss();
    }

    private void initImageLoader() {
        // Images load with EXIF rotation applied, memory and disk caching, and the loading and
        // failure drawables as placeholders.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .delayBeforeLoading(0).build();
        // Caps bitmaps held in the memory cache at 480 by 800 and loads with five threads. This
        // configures the process-wide ImageLoader singleton.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(options)
                .memoryCacheExtraOptions(480, 800).threadPoolSize(5).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        IGGLogUtils.printInfo("onContextMenuClosed");
        super.onContextMenuClosed(menu);
        // Forwarded after the framework handler runs, to at most one listener.
        if (contextMenuListener != null)
            contextMenuListener.onContextMenuClosed(menu);
    }

    public void setContextMenuCloseListener(ContextMenuCloseListener listener) {
        contextMenuListener = listener;
    }

    /**
     * Example: ENTRANCE_MY_TICKETS with way 2 queries unfinished tickets first, while
     * ENTRANCE_NEW_QUESTION with way 2 opens the question list without a query. Way 1 opens the
     * latest ticket for both. An unknown way or entrance opens nothing.
     */
    private void openEntrance(int entrance) {
        switch (entrance) {
        case ENTRANCE_FAQ:
            openFaqPrimaryTypes();
            break;
        case ENTRANCE_MY_TICKETS:
            switch (this.gotoQuestionWay) {
            case IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_1:
                openLatestTicket(categorySence);
                break;
            case IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2:
                openUnfinishedTickets();
                break;
            }
            break;
        case ENTRANCE_NEW_QUESTION:
            switch (this.gotoQuestionWay) {
            case IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_1:
                openLatestTicket(categorySence);
                break;
            case IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2:
                openTicketQuestionList();
                break;
            }
            break;
        case ENTRANCE_TICKET_DETAIL:
            if (!TextUtils.isEmpty(ticketId)) {
                openTicketChat(ticketId);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerActionReceiver in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super has already run. Without a payment, nothing more happens.
        if (payment == null) {
            return;
        }
        // The payment sees every result once it is set. When it returns false,
        // super.onActivityResult is invoked a second time with the same arguments.
        if (!payment.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setPayment(IGGPayment payment) {
        this.payment = payment;
    }

    public void showTip(String info) {
        Intent intent = new Intent(this, IGGTipActivity.class);
        intent.putExtra(IGGTipActivity.EXTRA_TIP_INFO, info);
        startActivity(intent);
    }

    /**
     * Returns an empty string when the launch extras had no server id.
     */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getGotoQuestionWay() {
        return gotoQuestionWay;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Stateless helper that lets fragments drive this activity. Each method casts the fragment's
     * host activity to IGGContainerActivity, so a fragment hosted elsewhere fails with a
     * ClassCastException.
     */
    public static final class FragmentNavigator {
        private static FragmentNavigator instance;

        private FragmentNavigator() {
        }

        /**
         * Created lazily with double-checked locking. The instance holds no fields, so sharing it
         * is harmless.
         */
        public static FragmentNavigator getInstance() {
            if (null == instance) {
                synchronized (FragmentNavigator.class) {
                    if (null == instance) {
                        instance = new FragmentNavigator();
                    }
                }
            }
            return instance;
        }

        public void openNewQuestionForm(IGGBaseMenuFragment fragment) {
            IGGContainerActivity titleActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            // Passes an empty category name, unlike the automatic paths, which pass the scene
            // value.
            titleActivity.openQuestionForm("");
        }

        public void openTicketQuestionList(IGGBaseMenuFragment fragment) {
            IGGContainerActivity titleActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            titleActivity.openTicketQuestionList();
        }

        public void openTicketChatWithAutoResponse(IGGBaseMenuFragment fragment,
                                                   String ticketId, String autoResponse) {
            Bundle extras = new Bundle();
            extras.putString(TicketChatFragment.TICKET_ID_KEY, ticketId);
            extras.putString(TicketChatFragment.AUTO_RESPONSE_KEY, autoResponse);
            // Marks the chat as reached from a ticket commit and carries the auto response.
            // openTicketChatById sets only the id.
            extras.putBoolean(TicketChatFragment.IS_FROM_COMMIT_TICKET_KEY, true);
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.openTicketChatWithExtras(extras);
        }

        public void openTicketChatWithExtras(IGGBaseMenuFragment fragment,
                                             Bundle extras) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getActivity();
            containerActivity.openTicketChatWithExtras(extras);
        }

        public void openTicketChatById(IGGBaseMenuFragment fragment,
                                       String ticketId) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.openTicketChat(ticketId);
        }

        /**
         * 打开FAQ列表页
         */
        public void openFaqList(IGGBaseMenuFragment fragment, Bundle extras) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.openFaqList(extras);
        }

        /**
         * 打开FAQ内容页
         */
        public void openFaqContent(IGGBaseMenuFragment fragment, Bundle extras) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.openFaqContent(extras);
        }

        public void openTicketEvaluation(IGGBaseMenuFragment fragment,
                                         Bundle extras) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.openTicketEvaluation(extras);
        }

        public void openRelatedFaqs(IGGBaseMenuFragment fragment, int[] ids) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.openRelatedFaqs(ids);
        }

        public void openOrderBrief(IGGBaseMenuFragment fragment) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.openOrderBrief();
        }

        public void openLatestTicket(IGGBaseMenuFragment fragment) {
            IGGContainerActivity titleActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            // Passes an empty scene, so the fallback to the question form gets "" rather than the
            // activity's categorySence field.
            titleActivity.openLatestTicket("");
        }

        public void showTip(IGGBaseMenuFragment fragment, int stringId) {
            IGGContainerActivity titleActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            // Resolves stringId through the fragment and shows the text in IGGTipActivity through
            // an intent extra.
            titleActivity.showTip(fragment.getString(stringId));
        }

        public int getGotoQuestionWay(IGGBaseMenuFragment fragment) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            // These getters return the values read from the launch intent, or whatever the setters
            // stored later.
            return containerActivity.getGotoQuestionWay();
        }

        public int getVipLevel(IGGBaseMenuFragment fragment) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            return containerActivity.getVipLevel();
        }

        public String getServerId(IGGBaseMenuFragment fragment) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            return containerActivity.getServerId();
        }

        public void dismissLoading(IGGBaseMenuFragment fragment) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.dismissLoading();
        }

        public void showLoading(IGGBaseMenuFragment fragment, int stringId) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            // Uses the dialog from initLoadingDialog, not the title activity's own loading view.
            containerActivity.showLoading(fragment.getString(stringId));
        }

        public void showLoadingMessage(IGGBaseMenuFragment fragment, String msg) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.showLoading(msg);
        }

        public void openFaqSearch(IGGBaseMenuFragment fragment) {
            IGGContainerActivity containerActivity = (IGGContainerActivity) fragment
                    .getTitleActivity();
            containerActivity.openFaqSearch();
        }

        public void hideKeyboard(IGGBaseMenuFragment fragment) {
            InputMethodManager imm = (InputMethodManager) fragment.getTitleActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides only when some view has focus and is attached to a window. HIDE_NOT_ALWAYS
            // keeps a keyboard open that was shown with SHOW_FORCED.
            if (fragment.getActivity().getCurrentFocus() != null
                    && fragment.getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        public void hideKeyboardForView(IGGBaseMenuFragment fragment, EditText editText) {
            InputMethodManager imm = (InputMethodManager) fragment.getTitleActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the given field's own window token, so no focus lookup is needed.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        public void showKeyboardForView(IGGBaseMenuFragment fragment, EditText edit) {
            InputMethodManager imm = (InputMethodManager) fragment
                    .getTitleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit, 0);
        }

        public void toggleKeyboard(IGGBaseMenuFragment fragment) {
            InputMethodManager imm = (InputMethodManager) fragment.getTitleActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard implicitly when it is hidden, and hides it only if it was shown
            // implicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Opens the chat with only the ticket id in its arguments: no auto response and no commit
     * flag.
     */
    public void openTicketChat(final String ticketId) {
        Bundle extras = new Bundle();
        extras.putString(TicketChatFragment.TICKET_ID_KEY, ticketId);
        openTicketChatWithExtras(extras);
    }

    public void openFaqPrimaryTypes() {
        addFragment(new FAQPrimaryTypesFragment(), true);
    }

    public void openRelatedFaqs(int[] ids) {
        RelatedFAQListFragment relatedFAQListFragment = new RelatedFAQListFragment();
        Bundle bundle = new Bundle();
        // The id array travels unchanged in the fragment arguments.
        bundle.putIntArray(RelatedFAQListFragment.RELATED_FAQ_IDS, ids);
        relatedFAQListFragment.setArguments(bundle);
        addFragment(relatedFAQListFragment, true);
    }

    public void openFaqSearch() {
        addFragment(new FAQSearchFragment(), true);
    }

    public void openFaqSubTypes(Bundle bundle) {
        FAQSubTypesFragment fragment = new FAQSubTypesFragment();
        fragment.setArguments(bundle);
        addFragment(fragment, true);
    }

    public void openFaqList(Bundle extras) {
        FAQListFragment fragment = new FAQListFragment();
        fragment.setArguments(extras);
        addFragment(fragment, true);
    }

    public void openFaqContent(Bundle bundle) {
        FAQContentFragment faqContentFragment = new FAQContentFragment();
        faqContentFragment.setArguments(bundle);
        addFragment(faqContentFragment, true);
    }

    public void openQuestionForm(String selectedCategoryNames) {
        TicketQuestionFormFragment questionFormFragment = new TicketQuestionFormFragment();
        Bundle bundle = new Bundle();
        // The scene strings from openLatestTicket and openUnfinishedTickets arrive here as the
        // selected category name.
        bundle.putString(TicketQuestionFormFragment.ARG_SELECT_CATEGORY_NAME,
                selectedCategoryNames);
        questionFormFragment.setArguments(bundle);
        addFragment(questionFormFragment, true);
    }

    public void openTicketChatWithExtras(Bundle extras) {
        TicketChatFragment fragment = new TicketChatFragment();
        fragment.setArguments(extras);
        addFragment(fragment, true);
    }

    public void openTicketQuestionList() {
        addFragment(new TicketQuestionListFragment(), true);
    }

    public void openTicketEvaluation(Bundle bundle) {
        TicketEvaluationFragment fragment = new TicketEvaluationFragment();
        fragment.setArguments(bundle);
        addFragment(fragment, true);
    }

    public void openOrderBrief() {
        addFragment(new OrderBriefFragment(), true);
    }

    /**
     * The parameter categorySence shadows the field, and the callbacks below use the parameter.
     */
    public void openLatestTicket(final String categorySence) {
        // showLoading() and hideLoading() are IGGTitleActivity's loading view, not the dialog of
        // showLoading(String) and dismissLoading().
        showLoading();
        // Asks for the last ticket, then opens either its chat or a new question form.
        ModelRegistry.getInstance().getTicketApi()
                .getLastTicket(new TicketDetailCallback() {
                    @Override
                    public void onSuccess(IGGException e,
                                          final TicketDetail ticketDetail) {
                        // The fragment transactions run on the UI thread, like the loading view's.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != ticketDetail) {
                                    // Confirm state 0 or 1 opens the chat, with the numeric id
                                    // turned into a string. Any other state, or no ticket at all,
                                    // opens the form. Example: state 2 leads to
                                    // openQuestionForm(categorySence).
                                    if(ticketDetail.getConfirmState() == 1 || ticketDetail.getConfirmState() == 0) {
                                        openTicketChat(ticketDetail.getId() + "");
                                    } else {
                                        openQuestionForm(categorySence);
                                    }
                                } else {
                                    openQuestionForm(categorySence);
                                }
                            }
                        });
                        // Posted after the navigation runnable, so the loading view is hidden only
                        // after the chosen fragment transaction has run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final IGGException e, Exception e2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast shows the network-error string followed by the
                                // readable code in parentheses. No fragment is opened on failure.
                                IGGToast.sharedInstance(IGGContainerActivity.this).show(getString(R.string.net_error) + "(" + e.getReadableUniqueCode() + ")");
                            }
                        });
                        dismissLoading();
                    }
                });
    }

    private void openUnfinishedTickets() {
        // A missing cached email passes null to getTicketList.
        final String email = getSharedPreferences(
                "cache_info", Context.MODE_PRIVATE).getString(
                "cache_email", null);
        // Requests unfinished tickets with arguments 0 and 10, in ascending order. Only the size
        // of the result is used.
        ModelRegistry.getInstance().getTicketApi()
                .getTicketList(email, TicketStatusValues.STATUS_UNFINISH, 0, 10, SortOrder.ORDER_ASC, new TicketBriefsCallback() {
                    @Override
                    public void onSuccess(IGGException e, ArrayList<TicketBrief> ticketBriefList) {
                        Runnable runnable = null;
                        // A null list counts as empty. Example: three unfinished tickets open the
                        // question list, while none open the form with the activity's
                        // categorySence field.
                        int size = null != ticketBriefList ? ticketBriefList.size() : 0;
                        if (size > 0) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    openTicketQuestionList();
                                }
                            };
                        } else {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    openQuestionForm(categorySence);
                                }
                            };
                        }
                        runOnUiThread(runnable);
                    }

                    @Override
                    public void onFailure(IGGException e, Exception e2) {
                        // A failed query falls back to the question form, so both callback
                        // outcomes open a screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openQuestionForm(categorySence);
                            }
                        });
                    }
                });
    }

    private void showErrorDialog(Context context, Intent i) {
        // Created lazily and kept, so repeated broadcasts reuse one dialog. If it is already
        // showing, it is left as is.
        if (errorTipDialog == null) {
            errorTipDialog = TipDialog.create(this);
        }
        if (!errorTipDialog.isShowing()) {
            // The content format gets EXTRA_ERROR_CODE, or 0 when the broadcast lacks it.
            errorTipDialog.show(context.getString(R.string.error_tip_title),
                    String.format(context.getString(R.string.error_tip_content),
                            i.getIntExtra(EXTRA_ERROR_CODE, 0)), "");
        }
    }

    /**
     * Handles the three actions registered in registerActionReceiver.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            // Each action is checked on its own, but an intent carries one action, so at most one
            // branch runs.
            if (ACTION_CLOSE_FAQ.equals(action)) {
                finish();
            }
            if (ACTION_HIDE_FAQ.equals(action)) {
                // Passing true moves the task back even when this activity is not the task's root.
                moveTaskToBack(true);
            }
            if (ACTION_SHOW_ERROR_DIALOG.equals(action)) {
                showErrorDialog(context, i);
            }
        }
    }
}
