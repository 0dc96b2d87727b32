/*
 * Keeps one process-wide payment option, whether prices are fetched in the Google Play region's
 * currency, in a lazily created singleton. Callers get the shared object from sharedInstance() and
 * read or set the flag on it. The flag is false until it is set.
 */
package com.syvitia.sdk.payment.configure;

/**
 * 海外支付配置类，此类配置为单例模式，调用接口为：sharedInstance()
 */
public class IGGPaymentConfigure
{   
	/**LOG 标签*/
	private static final String TAG = "IGGPaymentConfigure";
	
	/**海外支付配置属性对象*/
	private static IGGPaymentConfigure instance = null;
	
	/**是否获取谷歌地区的货币价格*/
	private boolean googlePlayPrice;
    
	/**  
     * 构造函数
     */  
	private IGGPaymentConfigure()
    {}
    
	/**  
     * 获取IGGPaymentConfigure单例
     * @return IGGPaymentConfigure 单例
     */ 
	public static synchronized IGGPaymentConfigure sharedInstance()
    {
        // The method is synchronized, so threads racing on the first call still get the same
        // instance.
        if(instance == null)
        {
            instance = new IGGPaymentConfigure();
        }
        return instance;
    }
	
	/**
     * 是否获取谷歌地区的货币价格
     * @return  true获取谷歌地区的货币价格，false未获取谷歌地区的货币价格
     */
	public boolean isGetGooglePlayPrice() {
		return googlePlayPrice;
	}

	/**
     * 设置获取谷歌地区的货币价格
     * @param isGoogleEnable true(获取),false (不获取)
     */
	public void setGetGooglePlayPrice(boolean isGoogleEnable) {
		this.googlePlayPrice = isGoogleEnable;
	}
}
