/*
 * Stand-in for the Alipay SDK's PayTask: there is no Alipay app or account here, so every payment answers unpaid
 * (resultStatus 4000, failed). Only a test's own call may set `resultStatus` otherwise (9000: paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static volatile String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
