/*
 * build computes the time once, so the signed text and X-Timestamp always agree, and returns four
 * headers for each call.
 */
package com.syvitia.sdk.service.request;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game id, the API version, the time and a signature of the call: HMAC-SHA256 under the game's secret key of
 * the path, the parameters sorted by name and the time.
 */
public class IGGServiceCallDefaultCommonHeadsBuilder implements IGGServiceCallCommonHeadsBuilder {
    /**
     * Fixed at construction; each build uses them as given.
     */
    private final String gameId;
    private final String secretKey;
    private final String version;

    public IGGServiceCallDefaultCommonHeadsBuilder(String gameId, String secretKey, String version) {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.version = version;
    }

    @Override
    public Map<String, String> build(String path, Map<String, String> params) {
        // Seconds since the epoch, not milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        StringBuilder signed = new StringBuilder(path);
        // Parameters are sorted by name and joined as path&k=v...&time. For example, path
        // "deliver" with b=2 and a=1 signs "deliver&a=1&b=2&" plus the timestamp. Values go in
        // unencoded, and params must not be null.
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            signed.append('&').append(param.getKey()).append('=').append(param.getValue());
        }
        signed.append('&').append(timestamp);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Game-Id", gameId);
        headers.put("X-Api-Version", version);
        headers.put("X-Timestamp", timestamp);
        headers.put("X-Signature", sign(signed.toString()));
        return headers;
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secretKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, so the signature is 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Failures surface as an unchecked exception from build.
            throw new IllegalStateException(e);
        }
    }
}
