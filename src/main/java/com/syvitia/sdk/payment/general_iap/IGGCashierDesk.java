/*
 * Launches the cashier desk activity for one item and restriction, passing along the WeChat app id
 * given at construction. The outcome returns to the calling activity's onActivityResult under
 * REQUEST_PAY_CODE, with the IGGPayResultCode stored in the PAY_RESULT_CODE_KEY extra.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;

public class IGGCashierDesk {
    private String wxAppId;

    public static final String PAY_RESULT_CODE_KEY = "pay_result_code";

    public static final int REQUEST_PAY_CODE = 10001;

    public IGGCashierDesk(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    /**
     * The item and restriction travel as Serializable extras; a null restriction is passed along
     * as is and means no check.
     */
    public void checkout(Activity activity, IGGGameItem currentItem, IGGPurchaseRestriction restriction) {
        Intent intent = new Intent(activity, IGGCashierDeskActivity.class);
        intent.putExtra(IGGCashierDeskActivity.CURRENT_ITEM_KEY, currentItem);
        intent.putExtra(IGGCashierDeskActivity.WX_APPID_KEY, this.wxAppId);
        intent.putExtra(IGGCashierDeskActivity.PURCHASE_RESTRICTION_KEY, restriction);

        activity.startActivityForResult(intent, REQUEST_PAY_CODE);
    }
}
