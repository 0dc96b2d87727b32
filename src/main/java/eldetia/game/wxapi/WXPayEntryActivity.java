package eldetia.game.wxapi;

import com.syvitia.sdk.R;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPayEntryActivityStub;

/**
 * The game's WeChat Pay entry: WeChat hands its payment answers to this activity of the app's package.
 */
public class WXPayEntryActivity extends IGGWXPayEntryActivityStub {
    @Override
    public String appId() {
        return getString(R.string.wx_app_id);
    }
}
