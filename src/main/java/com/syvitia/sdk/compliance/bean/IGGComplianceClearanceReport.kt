/*
 * Pairs optional restrictions with a real-name verification result; only code in this module can
 * construct it.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult

class IGGComplianceClearanceReport internal constructor() {

    var restrictions: IGGComplianceRestrictions? = null

    var realNameVerificationResult: IGGRealNameVerificationResult? = null
}
