/*
 * Adds a JSONObject check for missing, null or empty-string values.
 */
package com.syvitia.util

import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun JSONObject.isNullOrEmpty(key: String): Boolean {
    // isNull covers both an absent key and JSONObject.NULL.
    if (isNull(key)) {
        return true
    }
    return "" == getString(key)
}
