package com.syvitia.sdk.service.request;

import java.util.Map;

/**
 * The headers that an SDK service sends with a request.
 */
public interface IGGRequestHeaders {
    /**
     * Called on the background thread, once for each request, just before it is sent.
     */
    Map<String, String> getHeaders();
}
