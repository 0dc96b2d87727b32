/*
 * Keeps the CRM's ticket messages flowing to subscribers. initialize registers a push listener,
 * builds an MQTT monitor and starts a periodic ping. Each ping result turns the monitor on while
 * unfinished tickets exist and off when none do, and passes the support state to subscribers. Push
 * and MQTT payloads are parsed as JSON; for support codes they trigger a fresh state check before
 * every support subscriber is notified. Subscriptions live in a map keyed by message type that
 * uninitialize clears, so initialize must run before subscribing, and subscribers must subscribe
 * again after any reinitialization.
 */
package com.syvitia.crm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.ext.message.PingController;
import com.syvitia.crm.ext.message.monitor.IGGMqttMessageMonitor;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IGGMessageManager {

	/**
	 * Inclusive range of message codes treated as support messages; for example code 101 or 200 is
	 * delivered, while 201 is dropped.
	 */
	private static final int SUPPORT_TYPE_START = 101;

	private static final int SUPPORT_TYPE_END = 200;

	private static final String TAG = "IGGMessageManager";

	private Context context;

	private static IGGMessageManager sharedInstance;

	private PingController pingController;
	/**
	 * Tracks whether the monitor was started, so start and stop are each called only when the
	 * state changes.
	 */
	private boolean isMessageServiceActive = false;

	private boolean initialized;

	/**
	 * Subscribers per message type; a listener subscribed twice appears twice and is notified
	 * twice.
	 */
	private Map<IGGMessageType, List<ClientListener>> clientListeners = new HashMap<>();

	private IGGMqttMessageMonitor messageMonitor;
	private IGGMessageManagerInitializationListener initializationListener;

	private IGGMessageManager() {
	}

	public static IGGMessageManager sharedInstance() {
		if (sharedInstance == null) {
			synchronized (IGGMessageManager.class) {
				if (sharedInstance == null) {
					sharedInstance = new IGGMessageManager();
				}
			}
		}
		return sharedInstance;
	}

	public void initialize(Context context, String iggId , IGGMessageManagerInitializationListener listener) throws Exception {
		// Re-initializing first tears down the previous push listener, monitor and ping
		// controller, which also drops all existing subscriptions.
		if (initialized) {
			uninitialize();
		}
		this.context = context;
		initializationListener = listener;
		listenPushMessage();
		messageMonitor = new IGGMqttMessageMonitor(context, iggId, "imq.syvitia.com",
			"imq.igotgames.net", 2883);
		messageMonitor.setMqttMessageListener(new IGGMqttMessageMonitor.MessageListener() {
			@Override
			public void onMessage(String topic, String payload) {
				// Monitor payloads reach handleReceive with no push info, so on this path
				// listeners get null for pushMessageInfo.
				handleReceive(null, payload);
			}
		});
		pingController = new PingController(new PingController.PingListener() {

			@Override
			public void onPing(State state) {
				// A failed ping yields null, a state may lack support data; the monitor state and
				// subscribers are then left unchanged.
				if (state != null && state.getSupport() != null) {
					toggleMessageMonitorState(state.getSupport().getTicketAmountUnfinish());
					// Scheduled results are dispatched with available set to false, unlike
					// updateMessageUnreadCount, which sends true.
					dispatchMessages(state, clientListeners, false);
				}
			}
		});
		pingController.schedule();

		// Runs one immediate state check, so the monitor is set up and the initialization listener
		// hears back without waiting for the schedule.
		initMessageCache();
		initialized = true;
	}

	public void uninitialize() {
		if (!initialized) {
			return;
		}
		clientListeners.clear();
		IGGNotificationMessageCenter.sharedInstance().removePushMessageLister
			(IGGSDKConstant.PushMessageBusinessType.CRM);
		messageMonitor.stop();
		messageMonitor.uninitialize();
		pingController.destory();
		initialized = false;
		isMessageServiceActive = false;
	}

	/**
	 * 加载消息缓存
	 */
	private void initMessageCache() {
		pingController.checkState(new PingController.PingListener() {

			@Override
			public void onPing(State state) {
				if (state != null && state.getSupport() != null) {
					toggleMessageMonitorState(state.getSupport().getTicketAmountUnfinish());
				}
				if (null != initializationListener) {
					// Called whether or not the check returned a state, so completion does not
					// mean that data was loaded.
					initializationListener.onComplete();
				}
			}
		});
	}

	private void dispatchMessages(State state, Map<IGGMessageType, List<ClientListener>> clientListeners, boolean available) {
		if (state.getSupport() != null) {
			List<ClientListener> supportListeners = clientListeners.get(IGGMessageType.SUPPORT);
			if (supportListeners != null && supportListeners.size() > 0) {
				for (ClientListener clientListener : supportListeners) {
					// Only listeners with filter code 0 receive state dispatches; that includes
					// every listener added through the two-argument subscribeMessage. Listeners
					// with a nonzero code get only parsed messages through handleReceive.
					if (clientListener.filterCode == 0) {
						clientListener.listener.onMessageReceive(available, null, null, state.getSupport());
					}
				}
			}
		}
	}

	/**
	 * 订阅消息
	 * 
	 * @param type
	 *            消息类型
	 * @param listener
	 *            消息监听器
	 */
	public void subscribeMessage(IGGMessageType type, IGGCRMMessageListener listener) {
		if (!initialized) {
			throw new RuntimeException("IGGMessageManager is not init, please init it before you use it.");
		}
		// The list for a type is created on its first subscription and stays in the map even after
		// it becomes empty.
		if (clientListeners.get(type) == null) {
			clientListeners.put(type, new ArrayList<ClientListener>());
		}
		List<ClientListener> clientlisteners = clientListeners.get(type);
		ClientListener clientListener = new ClientListener();
		clientListener.listener = listener;
		clientlisteners.add(clientListener);
	}

	/**
	 * 订阅消息
	 * 
	 * @param type
	 *            消息类型
	 * @param filterCode
	 *            消息过滤代码
	 * @param listener
	 *            消息监听器
	 */
	public void subscribeMessage(IGGMessageType type, int filterCode, IGGCRMMessageListener listener) {
		if (!initialized) {
			throw new RuntimeException("IGGMessageManager is not init, please init it before you use it.");
		}
		if (clientListeners.get(type) == null) {
			clientListeners.put(type, new ArrayList<ClientListener>());
		}
		List<ClientListener> clientlisteners = clientListeners.get(type);
		ClientListener clientListener = new ClientListener();
		clientListener.filterCode = filterCode;
		clientListener.listener = listener;
		clientlisteners.add(clientListener);
	}

	/**
	 * 取消消息订阅
	 * 
	 * @param listener
	 */
	public void unsubscribeMessage(IGGMessageType type, IGGCRMMessageListener listener) {
		if (!initialized) {
			return;
		}
		List<ClientListener> clientlisteners = clientListeners.get(type);
		if (clientlisteners != null) {
			for (ClientListener clientListener : clientlisteners) {
				if (clientListener.listener == listener) {
					clientlisteners.remove(clientListener);
					// Removes only the first entry holding this exact listener instance. Breaking
					// out right after the removal keeps the for-each loop from touching the
					// changed list.
					break;
				}
			}
		}
	}

	public void getMessages(IGGMessageType type, IGGCRMMessageListener listener) {
		if (!initialized) {
			throw new RuntimeException("IGGCRMMessageManager is not init, please init it before you use it.");
		}
		// Answers at once from the last cached ping state instead of querying; available is true
		// only when that state has support data.
		State state = pingController.getState();
		if (state != null && state.getSupport() != null) {
			listener.onMessageReceive(true, null, null, state.getSupport());
		} else {
			listener.onMessageReceive(false, null, null, null);
		}
	}

	/**
	 * 加载工单消息
	 */
	public void updateMessageUnreadCount() {
		// Forces a fresh check and dispatches with available set to true; a null state or missing
		// support data notifies nobody.
		pingController.checkState(new PingController.PingListener() {

			@Override
			public void onPing(State state) {
				if (state != null) {
					if (state.getSupport() != null) {
						dispatchMessages(state, clientListeners, true);
					}
				}
			}
		});
	}

	/**
	 * 注册接收推送监听
	 */
	private void listenPushMessage() {
		IGGNotificationMessageCenter.sharedInstance().addPushMessageLister(IGGSDKConstant.PushMessageBusinessType.CRM,
				new IGGNotificationMessageCenter.IGGPushMesageListener() {
					@Override
					public void handleMessage(final IGGPushCommonMessageInfo pushMessageInfo,
							final String payload) {
						IGGLogUtils.printInfo(TAG, "message:" + payload);
						// With no subscribers of any type the payload is only logged, which skips
						// parsing and the extra state check.
						if (clientListeners == null || clientListeners.size() == 0) {
							return;
						}
						handleReceive(pushMessageInfo, payload);
					}
				});
	}

	/**
	 * 更改消息服务开关
	 * @param size
	 */
	private void toggleMessageMonitorState(int size) {
		// Example: counts of 2 and then 3 start the monitor once, a later 0 stops it, and a
		// negative count is treated like 0.
		if (size > 0) {
			if (!isMessageServiceActive) {
				isMessageServiceActive = true;
				messageMonitor.start();
			}
		} else {
			if (isMessageServiceActive) {
				isMessageServiceActive = false;
				messageMonitor.stop();
			}
		}
	}

	/**
	 * 调用监听器接口
	 * 
	 * @param pushMessageInfo
	 * @param payload
	 */
	private void handleReceive(final IGGPushCommonMessageInfo pushMessageInfo,
							   final String payload) {
		Message message = null;
		try {
			// A malformed payload is logged and dropped without notifying anyone.
			message = new Gson().fromJson(payload, Message.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		final int code = message.getCode();
		final Message msg = message;
		IGGLogUtils.printInfo(TAG, "code:" + code +",ticketId:"+message.getId());
		// Example: code 150 with two support subscribers triggers one state check. Both
		// subscribers then receive the message with the fresh support data, whatever their filter
		// codes are.
		if (code >= SUPPORT_TYPE_START && code <= SUPPORT_TYPE_END) {
			final List<ClientListener> supportListeners = clientListeners.get(IGGMessageType.SUPPORT);
			if (supportListeners != null && supportListeners.size() > 0) {
				pingController.checkState(new PingController.PingListener() {

					@Override
					public void onPing(State state) {
						// a failed ping (null state) still hands the message on, without support data
						for (ClientListener clientListener : supportListeners) {
							clientListener.listener.onMessageReceive(true, pushMessageInfo,
								msg, state != null ? state.getSupport() : null);
						}
					}
				});
			}
		}
	}

	public interface IGGMessageManagerInitializationListener {

		void onComplete();
	}
	public interface IGGCRMMessageListener {

		/**
		 * 
		 * @param available
		 *            数据是否可用
		 * @param pushMessageInfo
		 *            推送消息
		 * @param messageEntity
		 * @param support
		 */
		void onMessageReceive(boolean available, IGGPushCommonMessageInfo pushMessageInfo,
			Message messageEntity, Support support);
	}
	
	/**
	 * filterCode stays 0 for subscriptions made without a code.
	 */
	private class ClientListener {

		public int filterCode;
		public IGGCRMMessageListener listener;
	}
}
