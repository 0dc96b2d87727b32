package com.syvitia.sdk.service.request;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers every SDK request carries: the game id and the SDK version.
 */
public class IGGDefaultRequestHeaders implements IGGRequestHeaders {
    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call, so callers may change it freely.
        Map<String, String> headers = new HashMap<>();
        String gameId = IGGSDK.sharedInstance().getGameId();
        // A missing game id is sent as an empty header rather than left out, so the header is
        // always present.
        headers.put("X-Game-Id", gameId == null ? "" : gameId);
        headers.put("X-SDK-Version", VersionUtil.getIGGSDKVersion());
        return headers;
    }
}
