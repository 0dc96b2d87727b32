/*
 * Base for a CRM page: subclasses call startFAQContainerActivity to launch the container activity
 * with a bundle built from the scene delegate and an optional locale. hide and close never touch
 * the activity directly; instead they send broadcasts with fixed action names to whatever receiver
 * listens for them. The entrance code a subclass passes is its scene constant from IGGCRM.
 */
package com.syvitia.crm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;

import java.util.Locale;

/**
 * 代表CRM的一个子页面。 通过这个类可以打开一个CRM下的视窗UI。
 * 
 */
public abstract class IGGSence {

	private Context context;
	private IGGCRMSenceDelegate iggCRMSenceConfigureDelegate;
	private Locale locale;

	public IGGSence(Context context, IGGCRMSenceDelegate iggCRMSenceConfigureDelegate) {
		this.context = context;
		this.iggCRMSenceConfigureDelegate = iggCRMSenceConfigureDelegate;
	}

	/**
	 * 隐藏当前页面
	 */
	public void hide() {
		Intent intent = new Intent();
		intent.setAction("Action_Hide_FAQContainerActivity");
		// Sent through the stored context, so it works from outside the activity.
		context.sendBroadcast(intent);
	}

	/**
	 * 关闭当前页面
	 */
	public void close(){
		Intent intent = new Intent();
		intent.setAction("Action_Close_FAQContainerActivity");
		context.sendBroadcast(intent);
	}

	/**
	 * 打开本页面
	 */
	public abstract void open();

	/**
	 * 从下一层页面返回当前页调用
	 */
	public abstract void back();

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	protected void startFAQContainerActivity(int entrance){
		Intent intent = new Intent();
		Bundle bundle = generateCommonParamBundle(entrance);
		// Each delegate getter is called twice, once for the check and once for the value, so it
		// should return the same result both times.
		if (null != iggCRMSenceConfigureDelegate.getServerId()) {
			setServerIdParam(bundle, iggCRMSenceConfigureDelegate.getServerId());
		}
		if (null != iggCRMSenceConfigureDelegate.getTicketId()) {
			setTicketIdParam(bundle, iggCRMSenceConfigureDelegate.getTicketId());
		}
		if (null != iggCRMSenceConfigureDelegate.getVipType()) {
			setVipTypeParam(bundle, iggCRMSenceConfigureDelegate.getVipType().ordinal());
		}else{
			// When the delegate gives no VIP type this falls back to PROFILE, so vip_level is
			// always present.
			setVipTypeParam(bundle, Constant.VIPType.PROFILE.ordinal());
		}
		// -1 means no preferred way and leaves goto_question_way out of the bundle.
		if (-1 != iggCRMSenceConfigureDelegate.getGotoTicketWay()) {
			setGotoTicketWay(bundle, iggCRMSenceConfigureDelegate.getGotoTicketWay());
		}
		if(!TextUtils.isEmpty(iggCRMSenceConfigureDelegate.getCategorySence())){
			setCategorySence(bundle, iggCRMSenceConfigureDelegate.getCategorySence());
		}
		if (null!=locale) {
			setLocale(bundle, locale);
		}
		intent.putExtras(bundle);
		// Required when starting an activity from a non-Activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, IGGContainerActivity.class);
		context.startActivity(intent);
	}

	private Bundle generateCommonParamBundle(int entrance){
		Bundle bundle = new Bundle();
		bundle.putInt("entrance", entrance);
		return bundle;
	}

	private void setServerIdParam(Bundle bundle ,String serverId){
		bundle.putString("server_id", serverId);
	}

	private void setTicketIdParam(Bundle bundle ,String ticketId){
		bundle.putString("ticket_id", ticketId);
	}

	private void setVipTypeParam(Bundle bundle ,int vipType){
		bundle.putInt("vip_level", vipType);
	}

	private void setGotoTicketWay(Bundle bundle ,int gotoType){
		bundle.putInt("goto_question_way", gotoType);
	}

	private void setCategorySence(Bundle bundle ,String categorySence){
		bundle.putString("category_sence", categorySence);
	}

	private void setLocale(Bundle bundle,Locale locale){
		// Locale is Serializable, so it travels as it is in the extras.
		bundle.putSerializable("locale", locale);
	}

	public interface IGGCRMSenceDelegate {
		/**
		 * 获取当前玩家所在服的服务器id;
		 * 
		 * @return The server's id where the player in now, or null;
		 */
		String getServerId();

		/**
		 * 获取工单的ID号。
		 * 
		 * @return The ticket's id, or null.
		 */
		String getTicketId();

		/**
		 * 获取当前玩家的VIP等级
		 * 
		 * @return The player's vip level, or null.
		 */
		Constant.VIPType getVipType();

		/**
		 * 通过选型确定用户进入问题时所在页面
		 * 
		 * @return 未指定时返回 -1
		 */
		int getGotoTicketWay();

		/**
		 * 问题提问分类
		 * 
		 * @return The category of ContactUs.
		 */
		String getCategorySence();
	}
}
