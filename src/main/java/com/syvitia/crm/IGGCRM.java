/*
 * Entry point that sets up the CRM and opens its screens. A single shared instance is created from
 * the first context passed in, then initialized with a delegate that supplies game and user data.
 * Initialization pushes that data into the HTTP layer and the photo selector config, then starts
 * the message manager. After init, createSence builds one of four scene objects; each opens the
 * same container activity with its scene constant as the entrance value. destory tears down the
 * message manager and the API client.
 */
package com.syvitia.crm;

import android.content.Context;

import com.syvitia.crm.common.http.HttpFlow;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.configure.IGGConfigure;
import com.syvitia.crm.ext.server_center.IGGCRMServerCenterConfigure;
import com.syvitia.crm.ext.server_center.IGGCRMServerCenterSelector;
import com.syvitia.crm.ext.tap.TapEventReporter;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.DeviceUtil;
import com.photoselector.PhotoSelectorConfig;

import java.util.Locale;

/**
 * 通过这个类向用户呈现IGGCRM的UI<br/> 一般情况下，这个类将会提供UI的切入方法应用程序开发人员。
 */
public class IGGCRM {

	/**
	 * Scene codes accepted by createSence; the chosen code is also passed to the container
	 * activity as its entrance value.
	 */
	public static final int FAILED_LOADING_SENCE = 1;
	public static final int FAQ_SENCE = 2;
	public static final int TICKET_SENCE = 3;
	public static final int CHAT_SENCE = 4;

	private static IGGCRM iggCRM;
	/**
	 * Static, so getApplicationContext works without holding the instance; the constructor sets
	 * it, and the singleton means that happens once.
	 */
	private static Context applicationCxt;
	/**
	 * Static delegate returned to every caller of getIGGCRMDelegate; it is null until init or
	 * setIGGCRMDelegate runs.
	 */
	private static IGGCRMDelegate iggcrmDelegate;
	private Context context;
	private Locale locale;

	private IGGCRM(Context context) {
		this.context = context;
		applicationCxt = context.getApplicationContext();
		IGGLogUtils.printInfo("default useragent:" + System.getProperty("http.agent"));
	}

	/**
	 * Double-checked creation: only the first call's context is used, and later calls return the
	 * existing instance whatever context they pass.
	 */
	public static IGGCRM sharedInstance(Context context) {
		if (null == iggCRM) {
			synchronized (IGGCRM.class) {
				if (null == iggCRM) {
					iggCRM = new IGGCRM(context);
				}
			}
		}
		return iggCRM;
	}

	public static Context getApplicationContext() {
		return applicationCxt;
	}

	/**
	 * 初始化IGGCRM，使用默认的IGGCRMDelegate（数据来自IGGSDK）。
	 * 
	 * @param initListener
	 *            初始化的监听器
	 * @param googlePlayRegistMobileFileProviderAuthority 
	 *            上传头像所用FileProvider的Authority。
	 * @throws Exception
	 */
	public void init(IGGMessageManager.IGGMessageManagerInitializationListener initListener, String googlePlayRegistMobileFileProviderAuthority) throws Exception {
		IGGLogUtils.printInfo("IGGID:" + (null != IGGSession.currentSession ? IGGSession.currentSession.getIGGId() : ""));
		// Keeps the SDK-backed defaults and adds only the file provider authority passed in, so
		// all other data comes from DefaultCRMDelegate.
		iggcrmDelegate = new DefaultCRMDelegate() {
			@Override
			public String getPhotoSelectorFileproviderAuthority() {
				return googlePlayRegistMobileFileProviderAuthority;
			}
		};
		init(iggcrmDelegate, initListener);
	}

	/**
	 * 初始化IGGCRM。
	 * 
	 * @param iggCRMdelegate
	 *            初始化需要的用户数据
	 * @param initListener
	 *            初始化回调监听器。
	 * @throws Exception
	 */
	public void init(IGGCRMDelegate iggCRMdelegate, IGGMessageManager.IGGMessageManagerInitializationListener initListener) throws Exception {
		// The delegate is stored before anything else, so getIGGCRMDelegate returns it even if a
		// later step throws; the game id and player id read below come from it.
		iggcrmDelegate = iggCRMdelegate;
		HttpFlow.setAppName(DeviceUtil.getAppVersionName(applicationCxt));
		HttpFlow.setGameId(iggcrmDelegate.getGameId());
		/*设置上传SDK用户头像的FileProvider授权文件路口ID*/
		PhotoSelectorConfig.PHOTO_SELECTOR_FILEPROVIDER_AUTHORITY = iggcrmDelegate.getPhotoSelectorFileproviderAuthority();
		// Runs last, with the player id taken from the delegate; an exception from here reaches
		// the caller after the earlier settings have already been applied.
		IGGMessageManager.sharedInstance().initialize(context, iggcrmDelegate.getIGGId(), initListener);
	}

	/**
	 * 设置是否使用GETUI推送模式。
	 * 
	 * @param isGeTui
	 *            若为true则在用户的手机系统不支持GCM服务时，CRM将使用GETUI。
	 */
	public void setUseGeTuiMode(boolean isGeTui) {
		IGGConfigure.sharedInstance().setUseGeTui(isGeTui);
	}

	public void setIGGCRMDelegate(IGGCRMDelegate delegate) {
		iggcrmDelegate = delegate;
	}

	/**
	 * 设置工单的服务器中心配置。
	 * 
	 * @param configure
	 *            服务中心配置类IGGCRMServerCenterConfigure的实现类
	 */
	public void setIGGCRMServerCenterConfigure(IGGCRMServerCenterConfigure configure) {
		IGGCRMServerCenterSelector.sharedInstance().setConfigure(configure);
	}

	/**
	 * 切换CRM语言环境
	 * @param context
	 * @param locale
	 */
	public void changeLocal(Context context, Locale locale) {
		// Only stored: it takes effect on scenes created afterwards, which copy it in createSence,
		// while scenes already created keep their old locale.
		this.locale = locale;
	}
	
	/**
	 * 当应用程序结束的时候，该方法释放一些IGGCRM使用的资源
	 * 
	 */
	public void destory() {
		// Through the message manager this removes the push listener, stops the MQTT monitor and
		// destroys the ping controller, then the API client is released.
		IGGMessageManager.sharedInstance().uninitialize();
		ApiClient.getInstance().release();
	}

	/**
	 * 创建一个IGGCRM页面视窗
	 * 
	 * @param iggCRMSence
	 *            CRM页面类型
	 * @param iggCRMSenceConfigureDelegate
	 * @return 未知类型时返回null
	 */
	public IGGSence createSence(int iggCRMSence, IGGSence.IGGCRMSenceDelegate iggCRMSenceConfigureDelegate) {
		IGGSence mIggSence = null;
		// Unknown codes match no case and leave the result null; for example createSence(5, d)
		// returns null and nothing is opened.
		switch (iggCRMSence) {
			case FAQ_SENCE:
				mIggSence = new FaqSence(context, iggCRMSenceConfigureDelegate);
				break;
			case TICKET_SENCE:
				mIggSence = new TicketSence(context, iggCRMSenceConfigureDelegate);
				break;
			case CHAT_SENCE:
				mIggSence = new ChatSence(context, iggCRMSenceConfigureDelegate);
				break;
			case FAILED_LOADING_SENCE:
				mIggSence = new FailedLoadingSence(context, iggCRMSenceConfigureDelegate);
				break;
		}
		if (mIggSence!=null) {
			mIggSence.setLocale(locale);
		}
		return mIggSence;
	}

	public static IGGCRMDelegate getIGGCRMDelegate() {
		return iggcrmDelegate;
	}

	private static class FaqSence extends IGGSence {

		public FaqSence(Context context, IGGSence.IGGCRMSenceDelegate iggCRMSenceConfigureDelegate) {
			super(context, iggCRMSenceConfigureDelegate);
		}

		@Override
		public void open() {
			// Only the FAQ scene reports a help tap; the other three scenes report a contact-us
			// tap.
			TapEventReporter.reportHelpTap();
			startFAQContainerActivity(FAQ_SENCE);
		}

		@Override
		public void close() {
			super.close();
		}

		@Override
		public void back() {
			// Returning from a deeper page simply reopens the container activity with the same
			// entrance and extras.
			open();
		}
	}

	private static class TicketSence extends IGGSence {

		public TicketSence(Context context, IGGSence.IGGCRMSenceDelegate iggCRMSenceConfigureDelegate) {
			super(context, iggCRMSenceConfigureDelegate);
		}
		@Override
		public void open() {
			TapEventReporter.reportContactUsTap();
			startFAQContainerActivity(TICKET_SENCE);
		}

		@Override
		public void close() {
			super.close();
		}
		@Override
		public void back() {
			open();
		}
	}

	private static class ChatSence extends IGGSence {

		public ChatSence(Context context, IGGSence.IGGCRMSenceDelegate iggCRMSenceConfigureDelegate) {
			super(context, iggCRMSenceConfigureDelegate);
		}

		@Override
		public void open() {
			TapEventReporter.reportContactUsTap();
			startFAQContainerActivity(CHAT_SENCE);
		}

		@Override
		public void back() {
			open();
		}
		
		@Override
		public void close() {
			super.close();
		}
	}
	
	private static class FailedLoadingSence extends IGGSence {

		public FailedLoadingSence(Context context, IGGSence.IGGCRMSenceDelegate iggCRMSenceConfigureDelegate) {
			super(context, iggCRMSenceConfigureDelegate);
		}

		@Override
		public void open() {
			TapEventReporter.reportContactUsTap();
			startFAQContainerActivity(FAILED_LOADING_SENCE);
		}

		@Override
		public void back() {
			open();
		}
		
		@Override
		public void close() {
			super.close();
		}
	}

	/**
	 * Base for callers that do not track a server: getServerId returns null, so no server_id extra
	 * is sent, and the other delegate methods remain abstract.
	 */
	public static abstract class FAQSenceDelegate implements IGGSence.IGGCRMSenceDelegate {

		@Override
		public String getServerId() {
			return null;
		}

	}

}
