/*
 * Stand-in for the old WeChat SDK and the WeChat app: there is no WeChat here. The stand-in app takes every payment
 * request and answers it at once, unpaid (errCode -1), the way WeChat answers: by starting the app's
 * <package>.wxapi.WXPayEntryActivity with the answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final int PAY_ERR_CODE = -1;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                // Reports WeChat as installed without checking the device, unlike the real SDK,
                // which looks for the WeChat app.
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Also fixed at true, whereas the real SDK compares the installed WeChat's
                // supported API level.
                return true;
            }

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Answer answer = new Answer(5);
                answer.errCode = PAY_ERR_CODE;
                Bundle bundle = new Bundle();
                answer.toBundle(bundle);
                String entry = context.getPackageName() + ".wxapi.WXPayEntryActivity";
                context.startActivity(new Intent().setClassName(context, entry).putExtras(bundle)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_type")) {
                    return false;
                }
                Answer answer = new Answer(intent.getIntExtra("wx_type", 0));
                answer.fromBundle(intent.getExtras());
                handler.onResp(answer);
                return true;
            }
        };
    }

    private static class Answer extends BaseResp {
        private final int type;

        Answer(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public boolean checkArgs() {
            return true;
        }
    }
}
