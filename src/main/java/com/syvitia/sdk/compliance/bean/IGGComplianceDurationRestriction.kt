package com.syvitia.sdk.compliance.bean

/**
 * Carries the allowed online duration plus display text for the player.
 */
class IGGComplianceDurationRestriction {
    /**
     * The allowed online duration.
     *
     * <p> [UNLIMITED] if no limits.
     */
    var duration : Double = UNLIMITED

    /**
     * Message shown when this restriction applies.
     */
    var tips : String = ""
    companion object {
        /**
         * No limits.
         */
        val UNLIMITED = 0.0
    }
}
