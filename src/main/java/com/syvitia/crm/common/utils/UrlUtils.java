/*
 * Appends "?key=value&..." built from a map to a URL; a null or empty map leaves the URL
 * unchanged.
 */
package com.syvitia.crm.common.utils;

import java.util.Map;

public class UrlUtils {
    public static String buildUrl(String url, Map<String, String> params) {
        return url + buildQuery(params);
    }

    private static String buildQuery(Map<String, String> params){
        if(null==params || 0==params.size()){
            return "";
        }
        StringBuilder sb = new StringBuilder("?");
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }

        // The builder always starts with "?", so this just drops the trailing "&", e.g. {a=1, b=2}
        // gives "?a=1&b=2" in map iteration order.
        return sb.length() > 0 ? sb.substring(0,sb.length()-1) : sb.toString() ;
    }
}
