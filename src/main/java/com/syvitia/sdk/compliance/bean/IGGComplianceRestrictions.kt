/*
 * Groups optional time, duration and purchase restrictions; only code in this module can construct
 * one.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction

class IGGComplianceRestrictions internal constructor() {
    var time : IGGComplianceTimeRestriction? = null

    var duration : IGGComplianceDurationRestriction? = null

    var purchase : IGGPurchaseRestriction? = null
}
