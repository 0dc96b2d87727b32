package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvitia.crm.IGGCRM;
import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.general_iap.IGGCashierDesk;

import eldetia.LayaConfig;
import eldetia.act.IGGPay;

/**
 * The app's start. It sets up the SDK and the session for this device, and stands in for the game engine's UI with
 * one button for each SDK entry that the game calls.
 */
public class MainActivity extends Activity {
    private static MainActivity inst;

    private LayaConfig layaConfig;
    private LinearLayout buttons;
    private IGGPay iggPay;

    public static MainActivity getInst() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;

        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setApplication(getApplication());
        sdk.setGameId(getString(R.string.game_id));
        sdk.setSecretKey(getString(R.string.secret_key));
        final IGGSDK.ServerInfo serverInfo = new IGGSDK.ServerInfo(getResources().getInteger(R.integer.server_id));
        final IGGSDK.Character character = new IGGSDK.Character(getString(R.string.char_name), getString(R.string.char_level));
        sdk.setGameDelegate(new IGGSDK.GameDelegate() {
            @Override
            public IGGSDK.ServerInfo getServerInfo() {
                return serverInfo;
            }

            @Override
            public IGGSDK.Character getCharacter() {
                return character;
            }
        });
        // sign-in services are not part of the app: the account of this device comes from its settings
        IGGSession.currentSession = new IGGSession(getString(R.string.igg_id), getString(R.string.access_key));
        IGGAppProfile.sharedInstance().initialize();
        // the CRM help centre with its default delegate (this SDK session and game): its first ping runs now
        try {
            IGGCRM.sharedInstance(getApplicationContext()).init(() -> Log.i("MainActivity", "CRM initialised"),
                    getPackageName() + ".fileprovider");
        } catch (Exception e) {
            Log.e("MainActivity", "CRM init failed", e);
        }

        layaConfig = new LayaConfig(this);

        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getString(R.string.app_name) + " (IGG ID " + IGGSession.currentSession.getIGGId() + ")");
        buttons.addView(title);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(buttons);
        setContentView(scrollView);

        // the game's store: IGGPay prepares the payment, and lists the store items below the buttons
        final ListView storeItems = new ListView(this);
        iggPay = new IGGPay(storeItems);
        iggPay.initPayment();
        addButton(R.string.pay_store_items, v -> iggPay.testReLoadItems());
        addButton(R.string.pay_cashier_desk, v -> new IGGCashierDesk(getString(R.string.wx_app_id)).checkout(this, (IGGGameItem) storeItems.getItemAtPosition(0), null));
        buttons.addView(storeItems, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!iggPay.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One button of the screen: a call of an SDK entry that the game makes.
     */
    private void addButton(int text, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(action);
        buttons.addView(button);
    }

    /**
     * The device and storage bridge that the game's script layer calls.
     */
    public LayaConfig getLayaConfig() {
        return layaConfig;
    }
}
