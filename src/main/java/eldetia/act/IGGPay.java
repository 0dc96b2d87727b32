/*
 * Drives an in-app store through an IGGPayment client: initPayment builds the client for the
 * current session and game, and its listener forwards each result to a private handler that
 * reports it as a toast. When preparation ends, loadItems is called with or without Google Play
 * prices. testReLoadItems stores the loaded list in productItems and only then calls init, which
 * binds it to the ListView, whose order buttons start a purchase. A locale change tears down and
 * rebuilds the client on a background thread, and the host activity must pass its activity results
 * to onActivityResult.
 */
package eldetia.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

import java.util.List;

public class IGGPay {
    public static final String TAG = "===IGGPAY===";

    private LocaleChangeReceiver localeChangeReceiver;
    private GooglePlayItemAdapter googlePlayItemAdapter;
    private IGGPayment payment;

    private TextView test;
    private ListView mListView;
    private boolean paymentReady = false;
    /**
     * Filled only by testReLoadItems; init and the order-button callback index into it, so init
     * runs only after it is set.
     */
    List<IGGGameItem> productItems;

    /**
     * The store items are listed in listView; the payment is rebuilt when the locale changes.
     */
    public IGGPay(ListView listView) {
        mListView = listView;
        localeChangeReceiver = new LocaleChangeReceiver();
        // The receiver recreates the payment client after each locale change broadcast.
        demo.MainActivity.getInst().registerReceiver(localeChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    public class LocaleChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "mReceiver onReceive intent.getAction(): " + intent.getAction());
            // Teardown, a one-second pause and re-initialisation run on a new thread so the
            // broadcast callback returns at once; destoryPayment calls into payment, so
            // initPayment must have run before a locale change arrives.
            if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                new Thread(new Runnable() {
                    public void run() {
                        destoryPayment();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        initPayment();
                    }
                }).start();
            }
        }
    }



    public void initPayment() {
        Log.e(TAG, "游戏ID："+IGGSDK.sharedInstance().getGameId());
        ///IGGSession.currentSession.getIGGId() 自己游戏账号的 IGGID
        ///IGGSDK.sharedInstance().getGameId() 自己游戏的 游戏ID
        payment = new IGGPayment(demo.MainActivity.getInst(), IGGSDK.sharedInstance().getGameId(), IGGSession.currentSession.getIGGId(), true);
        // Each listener callback passes only the argument its handler uses to the IGGPay method of
        // the same name; the preparing callback is what starts the first item load.
        payment.initialize(new IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException error) {
                Log.e(TAG, "支付初始化完毕：");
                IGGPay.this.onIGGPurchasePreparingFinished(error);
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException error) {
                IGGPay.this.onIGGPurchaseStartingFinished(error);
            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem paymentItem) {
                IGGPay.this.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(paymentItem);
            }

            @Override
            public void onIGGPurchaseFinished(IGGException error, IGGPaymentClientPurchase clientPurchase,
                                              IGGPaymentGatewayResult gatewayResult) {
                IGGPay.this.onIGGPurchaseFinished(gatewayResult);
            }

            @Override
            public void onIGGPurchaseFailed(IGGException error, IGGPayment.IGGPurchaseFailureType type,
                                            IGGPaymentClientPurchase clientPurchase) {
                IGGPay.this.onIGGPurchaseFailed(type);
            }
        });
    }

    public static void main(){

    }
    private void init(){
        // A tapped button's tag holds its row position, which selects the item whose id is passed
        // to fraudPay with an empty second argument.
        googlePlayItemAdapter = new GooglePlayItemAdapter(demo.MainActivity.getInst(), productItems,
                v -> payment.fraudPay(productItems.get((Integer) v.getTag()).getId(), ""));
        mListView.setAdapter(googlePlayItemAdapter);
    }



    private void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType type) {
        // Maps the failure type to a message: per the text, a gateway failure means the purchase
        // went through but the gateway exchange did not; any type not listed shows "unknow".
        if(type == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
            showToast("Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway");
        }
        else if(type == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
            showToast("Failed to make a purchase");
        }
        else if(type == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
            showToast("User cancels the purchase");
        }
        else {
            showToast("unknow");
        }
    }

    private void onIGGPurchaseFinished(IGGPaymentGatewayResult gatewayResult) {
        // A null result shows nothing, and so does any delivery state not named in the switch.
        if(gatewayResult != null) {
            IGGPaymentDeliveryState state = gatewayResult.deliveryState();
            switch (state) {
                case PENDING_DELIVER:
                    showToast("Waiting for payment to finish");
                    break;

                case DELIVERED:
                case REQUEST_ACK:
                    String iggID = gatewayResult.getIGGID();
                    // An ID that differs from the signed-in session's is reported as the receiving
                    // account; an empty ID is shown as "(Consume)".
                    if (iggID != null && !TextUtils.equals(iggID, IGGSession.currentSession.getIGGId())) {
                        showToast("Pay for success, but subscribe to the IGGID:" + iggID);
                    }
                    else {
                        showToast("Payment succeeded:" + (TextUtils.isEmpty(iggID) ? "(Consume)" : iggID));
                    }
                    break;
                case PROCESSING:
                    showToast("Payment succeeded, Please wait for a goods to be sent");
                    break;
            }
        }
    }

    private void onIGGPurchaseStartingFinished(IGGException error) {
        // Only three error codes get named messages; any other code is shown raw after "unknow
        // error:".
        if(error.isOccurred()) {
            String errorCode = error.getCode();
            if (TextUtils.equals(errorCode, "120305")) {
                showToast("error:" + "PAYMENT_ERROR_FOR_HAS_SUBSCRIBED_BY_IGGID");
            }
            else if (TextUtils.equals(errorCode, "120303")) {
                showToast("error:" + "PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE");
            }
            else if (TextUtils.equals(errorCode, "120304")) {
                showToast("error:" + "PAYMENT_ERROR_FOR_LAST_TASK_UNCOMPLETE");
            }
            else{
                showToast("unknow error:" + errorCode);
            }
        }
    }

    private void onIGGPurchasePreparingFinished(IGGException error) {
        // Even after a failed preparation the items are still loaded, just without Google Play
        // prices; success loads them with those prices.
        if (error.isOccurred()) {
            this.paymentReady = false;

            this.loadItems(false);
            Log.d(TAG, "onIGGPurchasePreparingFinished error: " + error.getCode());
            showToast("Initialization failed, cannot purchase");
        }
        else {
            this.paymentReady = true;
            this.loadItems(true);
        }
    }

    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem paymentItem) {
        showToast("Use inapp instead of subscription!");
    }
    private void loadItems(final boolean getGooglePlayPrice) {
        // The price flag is global configuration set before the load; this listener only reports
        // whether the list came from the cache and does not keep the items.
        IGGPaymentConfigure.sharedInstance().setGetGooglePlayPrice(getGooglePlayPrice);
        Log.e(TAG, "获取物品列表");

        payment.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException iggException, List<IGGGameItem> iggGameItems) {
                showToast("Not Cache Payment Items");
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> iggGameItems) {
                showToast("Cache Payment Items");
            }
        });
    }

    public void testReLoadItems() {
        IGGPaymentConfigure.sharedInstance().setGetGooglePlayPrice(true);
        boolean result = payment.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException iggException, List<IGGGameItem> iggGameItems) {
                // On success the fresh list replaces productItems and the adapter is rebuilt; on
                // failure productItems is cleared while the adapter already set on the list is
                // left in place.
                if (iggException.isNone()) {
                    Log.e(TAG, "get product successfully");
                    productItems = iggGameItems;
                    init();
                } else {
                    productItems = null;
                    showToast("login Failed. Initialization get product failed, " +
                            "please try again later");
                }
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> iggGameItems) {
                // The cached list is bound at once through the same init path as a fresh load.
                productItems = iggGameItems;
                init();
                showToast("Cache Payment Items");
            }
        });
        // A false return from loadItems is reported as a load already in progress.
        if(result ){
            showToast("start load.");
        }else {
            showToast("loading, try later.");
        }
    }

    private void destoryPayment() {
        payment.destroy();
        // Clearing the field makes onActivityResult return false until initPayment creates a new
        // client.
        payment = null;
    }

    /**
     * The host activity hands its results on to the payment; true when the payment took it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false while no client exists, such as between teardown and re-initialisation
        // after a locale change.
        return payment != null && payment.onActivityResult(requestCode, resultCode, data);
    }

    private void testIabHelperConcurrent() {

    }

    private void showToast(final String message){
        // Toasts are posted to the UI thread because callers include the locale-change background
        // thread.
        demo.MainActivity.getInst().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(demo.MainActivity.getInst(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
