package com.syvitia.sdk;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvitia.util.LocalStorage;

import java.util.UUID;

/**
 * The SDK's entry point: holds the application, the game's id and secret key, this device's register id and the
 * game's delegate. The host sets it up before any other SDK part is used.
 */
public class IGGSDK {
    private static IGGSDK instance;

    private Application application;
    private String gameId;
    private String secretKey;
    private DeviceRegisterId deviceRegisterId;
    private GameDelegate gameDelegate;

    /**
     * Synchronized so that threads racing on first use still share one instance.
     */
    public static synchronized IGGSDK sharedInstance() {
        if (instance == null) {
            instance = new IGGSDK();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * The Android id of this device; where the device has none, an id made once and kept in local storage.
     */
    public synchronized DeviceRegisterId getDeviceRegisterId() {
        if (deviceRegisterId == null) {
            String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty Android id both fall back to the stored id.
            if (TextUtils.isEmpty(id)) {
                LocalStorage storage = new LocalStorage(application, "igg_device");
                id = storage.readString("register_id");
                if (TextUtils.isEmpty(id)) {
                    // The UUID without its four dashes is 32 hex characters. It is stored at once,
                    // so later runs read back the same id.
                    id = UUID.randomUUID().toString().replace("-", "");
                    storage.writeString("register_id", id);
                }
            }
            // Cached for the life of the instance: the Android id and the storage are not read
            // again.
            deviceRegisterId = new DeviceRegisterId(id);
        }
        return deviceRegisterId;
    }

    public GameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(GameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public static class DeviceRegisterId {
        private final String id;

        public DeviceRegisterId(String id) {
            this.id = id;
        }

        /**
         * The guest device id is the register id exactly as it was found or made.
         */
        public String toGuestDeviceId() {
            return id;
        }
    }

    /**
     * What the game tells the SDK about the player's server and character.
     */
    public interface GameDelegate {
        ServerInfo getServerInfo();

        Character getCharacter();
    }

    public static class ServerInfo {
        private final int serverId;

        public ServerInfo(int serverId) {
            this.serverId = serverId;
        }

        public int getServerId() {
            return serverId;
        }
    }

    public static class Character {
        private final String charName;
        /**
         * The level is kept as text, not as a number.
         */
        private final String level;

        public Character(String charName, String level) {
            this.charName = charName;
            this.level = level;
        }

        public String getCharName() {
            return charName;
        }

        public String getLevel() {
            return level;
        }
    }
}
