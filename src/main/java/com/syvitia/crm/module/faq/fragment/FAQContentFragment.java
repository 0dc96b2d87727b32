/*
 * Shows one FAQ entry: its title, and its HTML body in a WebView, either from the passed FAQInfo
 * or fetched from the server by id when the content is null. Below the body, three operation
 * layouts take turns being visible. Yes and No submit an evaluation, and the reply switches the
 * layouts or pops back when go_back is set. Contact Us either opens the latest ticket or first
 * asks the server for unfinished tickets, then shows a toast or the new question form. Server
 * callbacks post their view work through runOnUiThread.
 */
package com.syvitia.crm.module.faq.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.ext.tap.TapEventReporter;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.callback.FAQInfoCallback;
import com.syvitia.crm.model.faq.callback.FAQWordsCallback;
import com.syvitia.crm.model.faq.constant.FaqConstants;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.callback.TicketBriefsCallback;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.FAQBaseFragment;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public class FAQContentFragment extends FAQBaseFragment {

	/**
	 * Holds the inflated view across onCreateView calls, so a returning fragment gets the same
	 * views and loaded page without reading KEY_FAQ_INFO or loading again.
	 */
	private View contentView = null;
	private TextView titleView, tipView;
	private WebView webView;
	private ProgressBar progressBar;
	private Button btnYes, btnNo, btnContactUs, btnBackGame, btnBackGameOther;
	private LinearLayout operationOneLayout, operationTwoLayout,
			operationThreeLayout;
	private IGGContainerActivity.FragmentNavigator containerHelper = IGGContainerActivity.FragmentNavigator
			.getInstance();
	private FAQInfo faqInfo;

	/**
	 * When true, a "useless" evaluation pops the back stack instead of showing the useless tip and
	 * operation layout one.
	 */
	private boolean goBack;

	/** 是否返回上层界面 **/
	public static final String KEY_GO_BACK = "go_back";
	/** 传参中标题和内容的关键词 **/
	public static final String KEY_FAQ_INFO = "faq_info";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Read before the cache check, so goBack follows the current arguments even when the
		// cached view is returned.
		goBack = getArguments().getBoolean(KEY_GO_BACK, false);
		if (contentView != null) {
			// 从缓存中读取
			return contentView;
		}

		contentView = inflater.inflate(R.layout.fragment_faq_content,
				container, false);

		tipView = (TextView) contentView.findViewById(R.id.tv_ifhelp_tip);

		btnYes = (Button) contentView.findViewById(R.id.bt_yes);
		btnNo = (Button) contentView.findViewById(R.id.bt_no);
		btnBackGame = (Button) contentView.findViewById(R.id.bt_back_game);
		btnBackGameOther = (Button) contentView
				.findViewById(R.id.bt_back_game_other);
		btnContactUs = (Button) contentView.findViewById(R.id.bt_contact_us);

		titleView = (TextView) contentView.findViewById(R.id.tv_faq_title);

		progressBar = (ProgressBar) contentView
				.findViewById(R.id.pb_load_faq_content);
		webView = (WebView) contentView.findViewById(R.id.wv_faq_content);

		// operation for three layouts
		operationOneLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_operation_one);
		operationTwoLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_operation_two);
		operationThreeLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_operation_three);

		// The progress bar is hidden only when loading reaches 100; smaller progress values are
		// just logged.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView webview, int progress) {
				IGGLogUtils.printInfo("progress:" + progress);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		btnBackGame.setOnClickListener(this);
		btnBackGameOther.setOnClickListener(this);
		btnContactUs.setOnClickListener(this);

		// display single operation
		showDefaultOperations();

		// read data passed in the arguments
		faqInfo = (FAQInfo) getArguments().getSerializable(KEY_FAQ_INFO);
		// KEY_FAQ_INFO must be present in the arguments, since getTitle is called on it without a
		// check.
		titleView.setText(faqInfo.getTitle());
		if (faqInfo.getContent() != null) {
			// The content is rendered as an HTML string in UTF-8 with a null base URL and no
			// history URL.
			webView.loadDataWithBaseURL(null, faqInfo.getContent(), "text/html",
					"UTF-8", null);
		} else {
			// content is null, load it from server
			loadContentFromServer();
		}
		return contentView;
	}

	private void showDefaultOperations() {
		operationOneLayout.setVisibility(View.INVISIBLE);
		operationTwoLayout.setVisibility(View.VISIBLE);
		operationThreeLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * On success with a non-null info, the page is loaded and the bar is later hidden by
	 * onProgressChanged. On a null info or a failure, the bar is hidden directly. faqInfo.getId()
	 * must identify the entry shown.
	 */
	private void loadContentFromServer() {

		ModelRegistry.getInstance()
				.getFaqApi()
				.getQuestionDetail(faqInfo.getId(), new FAQInfoCallback() {

					@Override
					public void onSuccess(IGGException exception,
							final FAQInfo info) {
						if (info != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									webView.loadDataWithBaseURL(null,
											info.getContent(), "text/html",
											"UTF-8", null);
								}
							});

						} else {
							hideProgressBar();
						}
					}

					@Override
					public void onFailure(IGGException exception,
							Exception innerException) {
						hideProgressBar();
					}
				});
	}

	/**
	 * Posted to the UI thread because it is called from server callbacks.
	 */
	private void hideProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the container's pop-twice flag each time this page resumes.
		getTitleActivity().setPopTwice(false);
	}

	@Override
	public void onMenuChanged() {
		super.onMenuChanged();
		hideSearchButton();
	}

	@Override
	public String getMenuTitle() {

		return getResources().getString(R.string.content_desc);
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		final int vid = v.getId();
		// Each click id matches at most one of these separate checks.
		if (vid == R.id.bt_yes) {
			submitEvaluation(FaqConstants.USEFUL);
		}

		if (vid == R.id.bt_no) {
			submitEvaluation(FaqConstants.USELESS);
		}

		// back to game;
		if (vid == R.id.bt_back_game || vid == R.id.bt_back_game_other) {
			getTitleActivity().finish();
		}

		if (vid == R.id.bt_contact_us) {
			// 根据进入提问的方式处理
			TapEventReporter.reportContactUsTap();
			// A way of 1 opens the latest ticket at once. Any other value first checks the user's
			// unfinished tickets.
			int type = containerHelper.getGotoQuestionWay(this);
			if (type == 1) {
				containerHelper.openLatestTicket(this);
			} else {
				/**
				 * 检查未完成的工单
				 */
				TicketBriefsCallback myHelpTicketsCallback = new TicketBriefsCallback() {

					@Override
					public void onSuccess(IGGException exception, ArrayList<TicketBrief> info) {
						// A null list (the lookup failed on the server) opens the form, as a failed
						// lookup does.
						int count = info != null ? info.size() : 0;
						if (info != null) {
                            if(count>=10){
                                showUncompletedTicketToast();
                            }else{
                                openContactTicket();
                            }
						} else {
							openContactTicket();
						}
					}

					@Override
					public void onFailure(IGGException exception, Exception innerException) {
                        openContactTicket();
					}
				};
				// The email is null when nothing is cached under "cache_email", and it is passed
				// to the ticket request as it is.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cache_info", Context.MODE_PRIVATE);
				String email = sharedPreferences.getString("cache_email", null);
				ModelRegistry.getInstance()
						.getTicketApi()
						.getTicketList(email, "unfinish", 0, 10, "asc", myHelpTicketsCallback);
			}
		}
	}

	private void showUncompletedTicketToast() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				IGGToast.sharedInstance(getActivity()).show(R.string.more_uncompleted_ticket);
			}
		});
	}


	/**
	 * Posted to the UI thread because it is called from the ticket callbacks.
	 */
	private void openContactTicket() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				containerHelper.openNewQuestionForm(FAQContentFragment.this);
			}
		});
	}

	/**
	 * Shows the container's loading indicator with the committing text. hideCommitting pairs with
	 * it on every outcome of submitEvaluation.
	 */
	private void showCommitting() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				containerHelper.showLoading(FAQContentFragment.this,
						R.string.commiting);
			}
		});
	}

	private void hideCommitting() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				containerHelper.dismissLoading(FAQContentFragment.this);
			}
		});
	}

	@Override
	protected Constant.VIPType getVipType() {
		// The VIP level is used directly as an ordinal into VIPType: level 0 gives the first
		// constant, level 1 the second.
		int level = containerHelper.getVipLevel(this);
		return Constant.VIPType.values()[level];
	}

	/**
	 * Useful result: the thanks tip is shown, and only operationThreeLayout stays visible.
	 */
	private void showUsefulThanks() {
		tipView.setText(R.string.yes_evalation_faq_tip);
		operationOneLayout.setVisibility(View.INVISIBLE);
		operationTwoLayout.setVisibility(View.INVISIBLE);
		operationThreeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Useless result: the tip is shown, only operationOneLayout stays visible, and then
	 * loadTicketCounts is called.
	 */
	private void showUselessTip() {
		tipView.setText(R.string.no_evalation_faq_tip);
		operationOneLayout.setVisibility(View.VISIBLE);
		operationTwoLayout.setVisibility(View.INVISIBLE);
		operationThreeLayout.setVisibility(View.INVISIBLE);

		loadTicketCounts();
	}

	/**
	 * Shows loading before sending the evaluation for faqInfo's id. The success handler compares
	 * the evaluation string to USEFUL and USELESS, so any other string only hides the loading.
	 */
	private void submitEvaluation(final String evaluation) {
		showCommitting();
		ModelRegistry.getInstance()
				.getFaqApi().replyQuestion(faqInfo.getId(), "evaluation", evaluation,
				new FAQWordsCallback() {

					@Override
					public void onSuccess(IGGException exception,
							ArrayList<String> words) {
						getTitleActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideCommitting();
								if (FaqConstants.USEFUL.equals(evaluation)) {
									showUsefulThanks();
								}

								if (FaqConstants.USELESS.equals(evaluation)) {
									if (!goBack) {
										showUselessTip();
									} else {
										getTitleActivity().popBackStack();
									}
								}
							}
						});
					}

					@Override
					public void onFailure(final IGGException exception,
							Exception innerException) {
						// On failure, the toast reads the commit_fail text followed by the
						// exception's readable unique code in parentheses, for example
						// "text(code)".
						hideCommitting();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								IGGToast.sharedInstance(getContext()).show(
										getContext().getString(
												R.string.commit_fail)
												+ "("
												+ exception
														.getReadableUniqueCode()
												+ ")");
							}
						});
					}

				});

	}

    @Override
    protected boolean isVipOnly() {
        // The page is open to all users, not only VIP users.
        return false;
    }
}
