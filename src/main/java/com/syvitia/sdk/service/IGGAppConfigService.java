/*
 * Loads a named app config by trying up to three network addresses in order: the static CDN
 * address, then the dynamic CDN address, then the plain config URL. If all three fail, it falls
 * back to a Base64-encoded serialized copy kept in local storage. Each step stores a
 * ConfigRequestListener in its own field and schedules a 5-second LoadTimeoutTask; whichever of
 * the response or the timeout first takes that field under the service's lock moves on, while the
 * other finds null and stops. A response counts only when it has no error, non-empty content and
 * an X-IGG header. A good response is parsed, posted as a notification, cached and passed to the
 * caller's listener, and after the last address fails the cached copy, or an error, is reported.
 */
package com.syvitia.sdk.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.AsyncTask;
import com.syvitia.util.Base64;
import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.LocalStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 Loads the app config, trying the static address, the dynamic address and the direct address in turn, then the local cache.
 */
public class IGGAppConfigService extends IGGService {
    private static String TAG = "IGGAppConfigService";

    /**
     * These step codes tag which step a listener or timeout belongs to, and the switches use them
     * to choose the next step.
     */
    private  static  final int TYPE_DEFAULT = 1;
    private  static  final int TYPE_CDN = 2;
    private  static  final int TYPE_SND = 3;

    /**
     * Holds only the static request started by load; the timeout task cancels it after running.
     */
    AsyncTask loadTask;
    /**
     * Canceled by the first response that gets handled. loadDynamic and loadDirect assign a new
     * Timer because a canceled Timer rejects new tasks.
     */
    Timer timer = new Timer();
    private AppConfigListener listener;
    public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
    /**
     * Uses the application from the IGGSDK singleton when the service is constructed, so the SDK
     * must already be set up by then.
     */
    private LocalStorage storage= new LocalStorage(IGGSDK.sharedInstance().getApplication(),"app_config_file");
    /**
     * Each step has its own field. A non-null value means that step is still waiting, and
     * whichever of the response or the timeout clears it first, under the service lock, handles
     * the step.
     */
    ConfigRequestListener defaultRequestListener;
    ConfigRequestListener cdnRequestListener;
    ConfigRequestListener sndRequestListener;
   /*
   load configuration from internet, or from local
    */
    public void load(String name, AppConfigListener listener) {
        // Uses the DEFAULT content format.
        load(name, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, listener);
    }

    /*
    first attempt: static CDN address
     */
    @Deprecated
    public void load(final String name, IGGSDKConstant.IGGAppConfigContentFormat format, AppConfigListener listener) {
        this.listener = listener;
        // The timeout is armed before the request starts, so a request that never answers still
        // moves on after 5000 ms.
        LoadTimeoutTask task = new LoadTimeoutTask(TYPE_DEFAULT);
        timer.schedule(task, 5000);
        defaultRequestListener = new ConfigRequestListener(TYPE_DEFAULT,name,format,listener);
        loadTask = super.getRequest(IGGURLHelper.getAppConfigURL(name, format, IGGSDKConstant.CDNType.STATIC_ADDRESS), null, 5000, new IGGDefaultRequestHeaders(), new HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(IGGException error, Map<String, List<String>> headers, String content) {
                // The timeout task sets defaultRequestListener to null, so a response that arrives after the
                // timeout is ignored here; the response sets it to null too, so only one of them acts.
                final ConfigRequestListener requestListener;
                // The take-and-clear runs under the same lock the timeout task uses, so the two
                // paths cannot both get the listener.
                synchronized (IGGAppConfigService.this) { requestListener = defaultRequestListener; defaultRequestListener = null; }
                if (requestListener != null) {
                    Log.i(TAG, "defaultRequestListener is not null");
                    requestListener.onHeadersRequestFinished(error, headers, content);
                }else {
                    Log.i(TAG, "defaultRequestListener is null");
                }
            }
        });
    }

    /*
    second attempt: dynamic CDN address
     */
    private void loadDynamic(String name, final IGGSDKConstant.IGGAppConfigContentFormat format, AppConfigListener listener) {
            LoadTimeoutTask task = new LoadTimeoutTask(TYPE_CDN);
            // A fresh Timer is needed because the response handler may already have canceled the
            // previous one.
            timer = new Timer();
            timer.schedule(task, 5000);
            cdnRequestListener = new ConfigRequestListener(TYPE_CDN,name,format,listener);
            getRequest(IGGURLHelper.getAppConfigURL(name, format, IGGSDKConstant.CDNType.DYNAMIC_ADDRESS), null, 5000, new IGGDefaultRequestHeaders(), new HeadersRequestListener() {
                @Override
                public void onHeadersRequestFinished(IGGException error, Map<String, List<String>> headers, String content) {
                    Log.i(TAG, "dynamicLoad");
                    final ConfigRequestListener requestListener;
                    synchronized (IGGAppConfigService.this) { requestListener = cdnRequestListener; cdnRequestListener = null; }
                    if (requestListener != null) {
                        Log.i(TAG, "cdnRequestListener is not null");
                        requestListener.onHeadersRequestFinished(error, headers, content);
                    }else {
                        Log.i(TAG, "cdnRequestListener is null");
                    }

                }
            });
    }

    /*
    last network attempt, before falling back to the local cache
     */
    private void loadDirect(String name, IGGSDKConstant.IGGAppConfigContentFormat format, AppConfigListener listener) {
        LoadTimeoutTask task = new LoadTimeoutTask(TYPE_SND);
        timer = new Timer();
        timer.schedule(task, 5000);
        sndRequestListener = new ConfigRequestListener(TYPE_SND,name,format,listener);
        // Calling getAppConfigURL without a CDN type gives the third address, the one tried last
        // before the cache.
        getRequest(IGGURLHelper.getAppConfigURL(name, format), null, 5000, new IGGDefaultRequestHeaders(), new HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(IGGException error, Map<String, List<String>> headers, String content) {
                Log.i(TAG, "sndLoad");
                final ConfigRequestListener requestListener;
                synchronized (IGGAppConfigService.this) { requestListener = sndRequestListener; sndRequestListener = null; }
                if (requestListener != null) {
                    Log.i(TAG, "sndRequestListener is not null");
                    requestListener.onHeadersRequestFinished(error, headers, content);
                }else {
                    Log.i(TAG, "sndRequestListener is null");
                }
            }
        });

    }
    /*
    handles a request result; on failure moves on to the next source
     */
    private class ConfigRequestListener implements IGGService.HeadersRequestListener{
        private  int type;
       private String name;
       private IGGSDKConstant.IGGAppConfigContentFormat format;
        private AppConfigListener listener;

        public ConfigRequestListener(int type, String name, IGGSDKConstant.IGGAppConfigContentFormat format, AppConfigListener listener) {
            this.type = type;
            this.name = name;
            this.format = format;
            this.listener = listener;
        }

        @Override
        public void onHeadersRequestFinished(IGGException error, Map<String, List<String>> headers, String content) {
            Log.e(TAG, "timer.cancel");
            // Stops the pending timeout of the current step, since the timer field always refers
            // to the latest Timer.
            timer.cancel();
            boolean isIggCdn = false;
            switch (type){
                case TYPE_DEFAULT:
                    // All three checks must pass; for example, a reply with content but no X-IGG
                    // header counts as a failure and moves on to the dynamic address.
                    isIggCdn = error.isNone() && content!=null && !content.equals("") && headers.get("X-IGG")!=null;
                    if (isIggCdn) {
                        onConfigLoaded(error, headers, content, name,listener);
                    } else {
                        loadDynamic(name,format, listener);
                    }
                    break;

                case TYPE_CDN:
                    isIggCdn = error.isNone() && content!=null && !content.equals("")&& headers.get("X-IGG")!=null;
                    if (isIggCdn) {
                        onConfigLoaded(error, headers, content, name,listener);
                    } else {
                        loadDirect(name,format, listener);
                    }
                    break;

                case TYPE_SND:
                    isIggCdn = error.isNone() && content!=null && !content.equals("")&& headers.get("X-IGG")!=null;
                    if (isIggCdn) {
                        onConfigLoaded(error, headers, content,name,listener);
                    }else {
                        // Once the last address fails, the cached copy is reported, and
                        // notifyListener turns a missing cache into an error.
                        notifyListener(listener, loadLocalConfig(name));
                    }
                    break;
            }

        }

        public AppConfigListener getListener() {
            return listener;
        }

        public IGGSDKConstant.IGGAppConfigContentFormat getFormat() {
            return format;
        }

        public String getName() {
            return name;
        }
    }

    /*
    fires after 5 s without a response and moves on to the next source
     */
    private class LoadTimeoutTask extends TimerTask{
        int type;

        public LoadTimeoutTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type){
                case TYPE_DEFAULT:
                    Log.i(TAG, "LOADDEFAULT");
                    // This runs on the Timer thread, so the next request is started from that
                    // thread, unless the response has taken the step already.
                    final ConfigRequestListener curDefault;
                    // Same swap as in the response handler: if the response has already taken the
                    // field, curDefault is null and the timeout does nothing more.
                    synchronized (IGGAppConfigService.this) { curDefault = defaultRequestListener; defaultRequestListener = null; }
                    if (curDefault == null) break;
                    loadDynamic(curDefault.getName(),curDefault.getFormat(), curDefault.getListener());
                    break;

                case TYPE_CDN:
                    Log.i(TAG, "LOADCDN");
                    final ConfigRequestListener curCdn;
                    synchronized (IGGAppConfigService.this) { curCdn = cdnRequestListener; cdnRequestListener = null; }
                    if (curCdn == null) break;
                    loadDirect(curCdn.getName(),curCdn.getFormat(), curCdn.getListener());
                    break;

                case TYPE_SND:
                    Log.i(TAG, "LOADSND");
                    final  ConfigRequestListener curSnd;
                    synchronized (IGGAppConfigService.this) { curSnd = sndRequestListener; sndRequestListener = null; }
                    if (curSnd == null) break;
                    // The cache is read on the Timer thread, and the listener is then called on
                    // the main thread through the Handler.
                    final IGGAppConfig config = loadLocalConfig(curSnd.name);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(curSnd != null){
                                notifyListener(curSnd.getListener(), config);
                            }else {
                                notifyListener(listener, config);
                            }

                        }
                    });
                    break;
            }
            // loadTask refers only to the static request from load, so this cancels that request
            // whichever step timed out.
            loadTask.cancel(true);
        }
    }



    private void onConfigLoaded(IGGException error, Map<String, List<String>> headers, String content, String name, AppConfigListener listener) {
        // Observers are notified first, then the config is cached for later fallback, and finally
        // the listener gets the response's own error object.
        IGGAppConfig config = IGGAppConfig.create(headers, content);
        postConfigNotification(config);
        saveConfig(name,config);
        logLoadSuccess();
        listener.onAppConfigLoadFinished(error, config);
    }

    private void saveConfig(String name,IGGAppConfig config) {

        try {
            Log.i(TAG, "saveLocalConfig");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(config);
            String content = new String(Base64.encode(bos.toByteArray()));
            // The key joins the SDK game ID with the config name, so configs with different names
            // are kept apart; for example, game "1051" and name "main" give "1051_main.cache".
            String cacheKey = IGGSDK.sharedInstance().getGameId()+"_"+name+".cache";

            storage.writeString(cacheKey,content);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private IGGAppConfig loadLocalConfig(String name) {
        try {
            Log.i(TAG, "getLocalConfig");
            String cacheKey = IGGSDK.sharedInstance().getGameId()+"_"+name+".cache";
            String store = storage.readString(cacheKey);
            if(null == store || store.equals("")){//fall back to the "app_config" key and clear it
                store = storage.readString("app_config");
                // Clearing this key means its value is used at most once; later loads that have no
                // named cache find nothing there.
                storage.writeString("app_config", "");
            }
            IGGAppConfig config = null;
            if (null != store && !store.equals("")) {
                byte[] bytes = Base64.decode(store.getBytes());
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                config = (IGGAppConfig) ois.readObject();
            }
            // Posts even when config is null, so observers also learn that no cache was found.
            postConfigNotification(config);
            return config;
        } catch (Exception e) {
        }
        // Reached when any exception occurs while reading or deserializing; the null result makes
        // notifyListener report an error.
        return null;
    }

    /*
    reports the result to the listener
     */
    protected void notifyListener(AppConfigListener listener, IGGAppConfig config) {
        // A null listener is simply not told anything.
        if (listener == null) {
            return;
        }
        if (null != config) {
            logLoadSuccess();
            listener.onAppConfigLoadFinished(IGGException.noneException(), config);
        } else {
            logLoadFailure();
            // A null config is reported with the error built here, and the config argument itself
            // stays null.
            listener.onAppConfigLoadFinished(IGGExceptionUtils.instantiatedIGGException("100101", "10", 101), config);
        }

    }

    private void logLoadSuccess() {
        IGGBusinessFlowLogger.logi("AppConfig", "AppConfig Load Success");
    }

    private void logLoadFailure() {
        IGGBusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");
    }

    private void postConfigNotification(IGGAppConfig config) {
        Log.i(TAG, "postAppConfigNotification:" + config);
        IGGNotification notification = new IGGNotification(APP_CONFIG_NOTIFICATION_NAME, config);
        // Posted through the shared notification center under APP_CONFIG_NOTIFICATION_NAME and
        // carries the config, or null.
        IGGNotificationCenter.sharedInstance().postNotification(notification);
    }

    /**
     * Callback for app config loading.
     */
    public interface AppConfigListener {
        /**
         * After network success, this gets the response's error object and the parsed config.
         * After the cache fallback, it gets a none exception with the cached config, or a built
         * error with null. It may be called on the network callback thread or the main thread.
         */
        void onAppConfigLoadFinished(IGGException error, IGGAppConfig config);

    }

}
