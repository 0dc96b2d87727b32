/*
 * Holds start and end time strings and tips text, all empty by default.
 */
package com.syvitia.sdk.compliance.bean

class IGGComplianceTimeRestriction {
    /**
     * HH:mm
     */
    var start: String = ""
    /**
     * HH:mm
     */
    var end: String = ""

    var tips: String = ""
}
