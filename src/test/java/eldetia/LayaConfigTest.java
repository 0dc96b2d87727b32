/*
 * Robolectric tests of the LayaConfig that a started MainActivity hands out. They cover two
 * behaviours: which device value becomes the device tip, and whether saved key values can be read
 * back. Each test gets a fresh activity from startTheApp. The device values are planted through
 * Robolectric shadows before each call, so only the config's choice among them is checked.
 */
package eldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import demo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LayaConfigTest {
    private MainActivity activity;
    private LayaConfig config;

    @Before
    public void startTheApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        config = activity.getLayaConfig();
        // READ_PHONE_STATE is granted so that the config may read the IMEI through
        // TelephonyManager in the fallback test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * All three sources are set on every call, so a value planted by an earlier step cannot leak
     * into the next case.
     */
    private void setDevice(String androidId, String imei, String mac) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        // The MAC is set on a fresh WifiInfo. That WifiInfo is then installed as the connection
        // info of the application context's WifiManager, where the config can query it.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress(mac);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifiInfo);
    }

    @Test
    public void deviceTipFallsBackFromAndroidIdToImeiToMacToTheDigest() {
        setDevice("a1b2c3", "356938035643809", "02:00:00:aa:bb:cc");
        assertEquals("a1b2c3", config.GetDeveiceTip());

        setDevice("", "356938035643809", "02:00:00:aa:bb:cc");
        assertEquals("356938035643809", config.GetDeveiceTip());

        setDevice(null, null, "02:00:00:aa:bb:cc");
        assertEquals("02:00:00:aa:bb:cc", config.GetDeveiceTip());

        // With every source empty or null, the tip must be 32 uppercase hex digits. The tip is
        // also the assertion message, so a wrong value is printed.
        setDevice(null, "", "");
        String tip = config.GetDeveiceTip();
        assertTrue(tip, tip.matches("[0-9A-F]{32}"));
    }

    @Test
    public void storedValueIsReadBackAndTheDefaultStandsForAnAbsentKey() {
        // The value is read back through a new LayaConfig over the same activity, which proves it
        // outlives the instance that saved it. "gold" was never saved, so its default "0" comes
        // back.
        config.SaveDataToAnroid("level", "12");
        assertEquals("12", new LayaConfig(activity).GetDataToAndroid("level", "0"));
        assertEquals("0", config.GetDataToAndroid("gold", "0"));
    }
}
