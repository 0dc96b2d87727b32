package com.syvitia.sdk.service.request;

import java.util.Map;

/**
 * Builds the common headers of a call to an SDK server, for the path and parameters of the call.
 */
public interface IGGServiceCallCommonHeadsBuilder {
    /**
     * The returned headers depend on both the path and the parameters of the call.
     */
    Map<String, String> build(String path, Map<String, String> params);
}
