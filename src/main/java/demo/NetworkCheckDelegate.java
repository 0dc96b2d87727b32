package demo;

import android.content.Context;

import com.syvitia.crm.common.utils.IGGDeviceUtils;
import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.sence.IGGDiagnosisSence;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletType;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;

import java.util.ArrayList;

/**
 * What the game tells the network diagnosis tool: the game, the player and the app version, no attachments, and one
 * check of each kind against the game's servers (the system's ping resolves names through the machine's own resolver,
 * so it is given the servers' address).
 */
class NetworkCheckDelegate implements IGGDiagnosisSence.DiagnosisSenceDelegate {
    private final Context context;

    NetworkCheckDelegate(Context context) {
        this.context = context;
    }

    @Override
    public String getGameID() {
        return IGGSDK.sharedInstance().getGameId();
    }

    @Override
    public String getIGGID() {
        return IGGSession.currentSession.getIGGId();
    }

    @Override
    public String getVersion() {
        return IGGDeviceUtils.getAppVersionName(context);
    }

    @Override
    public ArrayList<String> getScreenshots() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getLogs() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getOthers() {
        return new ArrayList<>();
    }

    @Override
    public long getTaskTimeout() {
        return 60 * 1000;
    }

    @Override
    public ArrayList<IGGTestBean> getNetworkCheckbeans() {
        ArrayList<IGGTestBean> beans = new ArrayList<>();
        beans.add(new IGGTestBean(IGGServletType.PING, "127.0.0.1", 0));
        beans.add(new IGGTestBean(IGGServletType.NSLOOKUP, "collect.tw.example", 0));
        beans.add(new IGGTestBean(IGGServletType.TRACEROUTE, "collect.tw.example", 0));
        beans.add(new IGGTestBean(IGGServletType.PORT_REACHABLE, "collect.tw.example", 80));
        return beans;
    }
}
