/*
 * Starts and stops the three push channels, GCM, ADM and GeTui, and reports registration through a
 * caller's callback. GCM and ADM register a broadcast receiver that reads an integer state extra,
 * treating 1 as success and -1 as failure and ignoring other values. GCM gets one retry and may
 * then fall back to GeTui when the shared configuration allows it. GeTui reports success as soon
 * as it is initialized.
 */
package com.syvitia.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.configure.IGGConfigure;
import com.syvitia.sdk.push.IGGADMPushNotification;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGGeTuiPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;

public class IGGPushServiceHelper {

	public interface IGGPushServerRegisterCallback {

		void onRegisterFinish();

		void onRegisterFail();
	}

	/**
	 * 开启GCM推送服务。
	 * 
	 * @param senderId
	 *            GCM的senderId。
	 * @param callback
	 *            开启服务的回调。
	 * @throws NullPointerException
	 *             如果 senderId or callback为null 或空。
	 */
	public static final void startGCMPushServer(final String senderId,
			final IGGPushServerRegisterCallback callback) {
		// Empty or null arguments are rejected with NullPointerException before any service is
		// touched.
		if (TextUtils.isEmpty(senderId) || callback == null) {
			throw new NullPointerException("param not be null or empty!");
		}
		if (IGGGCMPushNotification.sharedInstance().isSupported()) {
			((IGGGCMPushNotification) IGGPushNotification.sharedInstance()).initialize(senderId);
			((IGGGCMPushNotification) IGGPushNotification.sharedInstance())
					.registerReceiver(new GcmPushReceiver(senderId, callback));
		} else {
			// When GCM is unsupported and GeTui is disabled, nothing starts and the callback is
			// never called. On fallback, the GCM sender id is passed on as the GeTui app id.
			if (IGGConfigure.sharedInstance().isUseGeTui()) {
				startGeTuiPushServer(senderId, callback);
			}
		}
	}

	/**
	 * 关闭GCM推送服务
	 */
	public static final void stopGCMPushServer() {
		// Uninitializes the object returned by IGGPushNotification's shared instance, the same
		// object that startGCMPushServer casts to the GCM type.
		IGGPushNotification.sharedInstance().uninitialize();
	}

	/**
	 * 开启ADM推送服务。
	 * 
	 * @param appId
	 *            ADM的appId。
	 * @param callback
	 *            开启服务的回调。
	 * @throws NullPointerException
	 *             如果 appId or callback为null 或空。
	 */
	public static final void startADMPushServer(final String appId,
			final IGGPushServerRegisterCallback callback) {
		if (TextUtils.isEmpty(appId) || callback == null) {
			throw new NullPointerException("param not be null or empty!");
		}
		// Unlike GCM there is no retry or fallback, and if ADM is unsupported the callback is
		// never called.
		if (IGGADMPushNotification.sharedInstance().isSupported()) {
			IGGADMPushNotification.sharedInstance().initialize(appId);
			IGGADMPushNotification.sharedInstance().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int state = intent.getExtras().getInt("com.syvitia.sdk.push.PUSH_SERVICE_STATE");
					IGGLogUtils.printInfo("state:" + state);
					switch (state) {
					case 1:
						callback.onRegisterFinish();
						break;
					case -1:
						callback.onRegisterFail();
						break;
					}
				}
			});
		}
	}

	/**
	 * 关闭ADM推送服务
	 */
	public static final void stopADMPushServer() {
		IGGADMPushNotification.sharedInstance().uninitialize();
	}

	/**
	 * 启动GETUI推送服务
	 * 
	 * @param appId
	 * @param callback
	 */
	public static final void startGeTuiPushServer(String appId,
			IGGPushServerRegisterCallback callback) {
		if (TextUtils.isEmpty(appId) || callback == null) {
			throw new NullPointerException("param not be null or empty!");
		}
		IGGGeTuiPushNotification.sharedInstance().initialize(appId);
		// Success is reported right after initialize returns, without waiting for any registration
		// result.
		callback.onRegisterFinish();
	}

	/**
	 * 停止GETUI推送服务
	 */
	public static final void stopGeTuiPushServer() {
		IGGGeTuiPushNotification.sharedInstance().uninitialize();
	}

	private static final class GcmPushReceiver extends BroadcastReceiver {
		private IGGPushServerRegisterCallback callback;
		private String senderId;
		/**
		 * Counts retries for this receiver only; each startGCMPushServer call creates a new
		 * receiver and so gets its own single retry.
		 */
		private int retryCount = 0;

		public GcmPushReceiver(String senderId, IGGPushServerRegisterCallback callback) {
			this.callback = callback;
			this.senderId = senderId;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getExtras().getInt("com.syvitia.sdk.push.PUSH_SERVICE_STATE");
			IGGLogUtils.printInfo("state:" + state);
			switch (state) {
			case 1:
				IGGLogUtils.printInfo("GCM SUCCESS.");
				callback.onRegisterFinish();
				break;
			case -1:
				// 失败时先重试一次，再失败则改用GETUI或回调失败
				if (retryCount < 1) {
					IGGLogUtils.printInfo("GCM try.");
					retryCount++;
					// Example: the first -1 sets retryCount to 1 and re-initializes with the same
					// sender id; a second -1 goes to the GeTui fallback or to onRegisterFail.
					IGGPushNotification.sharedInstance().uninitialize();
					IGGPushNotification.sharedInstance().initialize(senderId);
				} else {
					if (IGGConfigure.sharedInstance().isUseGeTui()) {
						IGGLogUtils.printInfo("GCM FAIL, start GeTui");
						startGeTuiPushServer(senderId, callback);
					} else {
						IGGLogUtils.printInfo("GCM FAIL.");
						callback.onRegisterFail();
					}
				}
				break;
			}
		}
	}
}
