/*
 * onCreate sets up state in a fixed order: first the SDK's application, game id, key and game
 * delegate, then the session, app profile and CRM, then the screen. Each button on the screen
 * starts one SDK call and shows its answer as a toast through report. IGGPay owns the store list
 * and is offered each activity result before the login manager. The static inst lets other code
 * reach this activity and its LayaConfig.
 */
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
import android.widget.Toast;

import com.syvitia.diagnosis_tool.lib.IGGSenceFactory;
import com.syvitia.diagnosis_tool.lib.bean.IGGSenceBean;
import com.syvitia.diagnosis_tool.lib.sence.IGGSenceType;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGPushServiceHelper;
import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.realname.IGGRealNameVerification;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.general_iap.IGGCashierDesk;

import eldetia.LayaConfig;
import eldetia.act.IGGPay;

/**
 * The app's start. It sets up the SDK and the session for this device, and stands in for the game engine's UI with
 * one button for each SDK entry that the game calls.
 */
public class MainActivity extends Activity {
    /**
     * Set in onCreate and null before it; a later instance of the activity replaces it.
     */
    private static MainActivity inst;

    private LayaConfig layaConfig;
    private LinearLayout buttons;
    /**
     * Created with the activity, so onActivityResult can always forward to it.
     */
    private final IGGPassportLoginManager loginManager = new IGGPassportLoginManager();
    private final IGGRealNameVerification realNameVerification = new IGGRealNameVerification();
    /**
     * Assigned in onCreate, which runs before any onActivityResult of this activity.
     */
    private IGGPay iggPay;

    public static MainActivity getInst() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;

        IGGSDK sdk = IGGSDK.sharedInstance();
        // The application goes in first, because IGGUserAgentGenerator reads it back through
        // getApplication.
        sdk.setApplication(getApplication());
        // IGGDefaultRequestHeaders reads the game id on every request and sends an empty X-Game-Id
        // until it is set.
        sdk.setGameId(getString(R.string.game_id));
        sdk.setSecretKey(getString(R.string.secret_key));
        // Built once from resources; the delegate returns these same objects for as long as it is
        // set.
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
        // the session above is this start's sign-in
        IGGAppProfile.sharedInstance().updateLastLoginTime();
        // the CRM help centre with its default delegate (this SDK session and game): its first ping runs now
        try {
            // The FileProvider authority is the package name plus ".fileprovider", e.g.
            // demo.app.fileprovider for package demo.app.
            IGGCRM.sharedInstance(getApplicationContext()).init(() -> Log.i("MainActivity", "CRM initialised"),
                    getPackageName() + ".fileprovider");
        } catch (Exception e) {
            // A failed init is only logged: the screen is still built, and the CRM buttons still
            // call the shared instance.
            Log.e("MainActivity", "CRM init failed", e);
        }

        // Created after the SDK setup above and reachable through getLayaConfig.
        layaConfig = new LayaConfig(this);

        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // Reads the session set above, so that line must stay before this one.
        title.setText(getString(R.string.app_name) + " (IGG ID " + IGGSession.currentSession.getIGGId() + ")");
        buttons.addView(title);
        // The scroll view holds the button column, so every button stays reachable on small
        // screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(buttons);
        setContentView(scrollView);

        // The login's answer comes back through onActivityResult, where it reaches the login
        // manager only if IGGPay declines it.
        addButton(R.string.account_login, v -> loginManager.startLogin(IGGPassportLoginManager.REQUEST_CODE_LOGIN, this,
                (e, result) -> report("Login", e, result == null ? null : "token " + result.getToken())));
        addButton(R.string.real_name_state, v -> realNameVerification.requestState(
                (e, result) -> report("Real-name state", e, result)));
        addButton(R.string.real_name_verification, v -> realNameVerification.showPanel(this,
                () -> report("Real-name panel", IGGException.noneException(), "closed")));
        // Each tap checks with a new IGGCompliance; the answer arrives at one of
        // complianceListener's five callbacks.
        addButton(R.string.compliance_check, v -> new IGGCompliance().check(complianceListener));

        // the game's store: IGGPay prepares the payment, and lists the store items below the buttons
        final ListView storeItems = new ListView(this);
        // IGGPay gets the list it fills before initPayment runs.
        iggPay = new IGGPay(storeItems);
        iggPay.initPayment();
        addButton(R.string.pay_store_items, v -> iggPay.testReLoadItems());
        // Checks out the first row of the store list, with the wx_app_id resource.
        addButton(R.string.pay_cashier_desk, v -> new IGGCashierDesk(getString(R.string.wx_app_id)).checkout(this, (IGGGameItem) storeItems.getItemAtPosition(0), null));
        addButton(R.string.network_check, v -> IGGSenceFactory.shareInstance(getApplicationContext()).getIGGSence(
                new IGGSenceBean(IGGSenceType.NETWORK_CHECK_SENCE, new NetworkCheckDelegate(this))).open());
        addButton(R.string.crm_help, v -> openCrm(IGGCRM.FAQ_SENCE));
        addButton(R.string.push_registration, v -> IGGPushServiceHelper.startGCMPushServer(getString(R.string.push_sender_id), pushCallback));
        addButton(R.string.crm_contact_us, v -> openCrm(IGGCRM.TICKET_SENCE));
        addButton(R.string.crm_my_tickets, v -> openCrm(IGGCRM.FAILED_LOADING_SENCE));
        // The list goes last, below every button, at a fixed 1000 pixels, since a list inside a
        // ScrollView does not size itself to its rows.
        buttons.addView(storeItems, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IGGPay sees each result first, and only when it returns false do the super call and the
        // login manager see it. A request code that IGGPay claims therefore never reaches login.
        if (!iggPay.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows what an SDK call answered.
     */
    private void report(String call, IGGException e, Object result) {
        // Shows the result when e is none, else e's readable code; a null result prints as "null",
        // e.g. "Login: null".
        Toast.makeText(this, call + ": " + (e.isNone() ? result : "error " + e.getReadableUniqueCode()), Toast.LENGTH_LONG).show();
    }

    private final IGGCompliance.IGGComplianceClearListener complianceListener = new IGGCompliance.IGGComplianceClearListener() {
        @Override
        public void onAdult(IGGComplianceStatus status) {
            report("Compliance", IGGException.noneException(), "adult");
        }

        @Override
        public void onPostponing(IGGComplianceStatus status) {
            report("Compliance", IGGException.noneException(), "postponed");
        }

        @Override
        public void onUnverified(IGGComplianceStatus status) {
            report("Compliance", IGGException.noneException(), "unverified");
        }

        @Override
        public void onError(IGGException e) {
            report("Compliance", e, null);
        }

        @Override
        public void onFoundMinor(IGGComplianceStatus status, IGGComplianceRestrictions restrictions) {
            IGGComplianceTimeRestriction time = restrictions.getTime();
            IGGPurchaseRestriction purchase = restrictions.getPurchase();
            // For a minor with purchases of 50 each and 200 a month, the tail reads ", purchases
            // up to 50.0 each, 200.0 a month", since doubles print with a decimal. A missing time,
            // duration or purchase drops its part.
            report("Compliance", IGGException.noneException(), "minor, " + (status.checkViolation(time) ? "outside" : "within")
                    + " play time" + (time == null ? "" : " " + time.getStart() + "-" + time.getEnd())
                    + (restrictions.getDuration() == null ? "" : ", " + restrictions.getDuration().getDuration() + " min a day")
                    + (purchase == null ? "" : ", purchases up to " + purchase.getSingle() + " each, " + purchase.getMonthly() + " a month"));
        }
    };

    private final IGGPushServiceHelper.IGGPushServerRegisterCallback pushCallback = new IGGPushServiceHelper.IGGPushServerRegisterCallback() {
        @Override
        public void onRegisterFinish() {
            report("Push registration", IGGException.noneException(), "registered");
        }

        @Override
        public void onRegisterFail() {
            // A failure is reported with a none error, so the toast shows "failed" as the result
            // rather than an error code.
            report("Push registration", IGGException.noneException(), "failed");
        }
    };

    /**
     * One button of the screen: a call of an SDK entry that the game makes.
     */
    private void addButton(int text, View.OnClickListener action) {
        // Buttons appear in the order addButton is called, each below the last.
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(action);
        buttons.addView(button);
    }

    /**
     * Opens a scene of the CRM (help centre, tickets) with the game's delegate.
     */
    private void openCrm(int sence) {
        // Each opening builds a new CrmSceneDelegate.
        IGGCRM.sharedInstance(getApplicationContext()).createSence(sence, new CrmSceneDelegate()).open();
    }

    /**
     * The device and storage bridge that the game's script layer calls.
     */
    public LayaConfig getLayaConfig() {
        // Null until onCreate has run.
        return layaConfig;
    }
}
