package com.syvitia.sdk.compliance.bean

import android.util.Log

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult

import java.util.Calendar
import java.util.Date

/**
 * Data compliance information.
 */
class IGGComplianceStatus {
    /**
     * Account real name verification result.

     * <p> The value may be `null`.
     */
    var realNameVerificationResult: IGGRealNameVerificationResult? = null

    /**
     * @return `true` if real name verification feature is enabled.
     */
    var isRealNameVerficationEnable = false

    /**
     * Milliseconds since the epoch; checkViolation reads it as the current time in the device's
     * default time zone.
     */
    var timestamp:Long = 0

    /**
     * check current playing time.
     * @return true representing the current time is a forbidden playing time. false representing the current time is an allowed playing time.
     */
    fun checkViolation(time: IGGComplianceTimeRestriction?): Boolean {

        // A missing restriction never counts as a violation.
        if (time == null) {
            Log.d("IGGCompliance","Unlimit time.")
            return false
        }
        // Malformed start or end makes isInAllowedTime return false, so a bad restriction reports
        // a violation.
        return !isInAllowedTime(time.start, time.end, timestamp)
    }

    /**
     *
     * isInAllowedTime
     * @param start local time. Format :HH:MM. For example, 08:20
     * @param end local time. Format :HH:MM. For example, 14:10
     * @param time the current time, in milliseconds
     * @return true if current time is allowed playing time else false
     */
    private fun isInAllowedTime(start: String, end: String, time: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.time = Date(time)
        val allowStartMinute: Int
        val allowEndMinute: Int
        // Minutes since local midnight, 0..1439; for example 14:10 gives 850.
        val nowMinute: Int = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        try {
            allowStartMinute = parseMinutes(start)
            allowEndMinute = parseMinutes(end)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return false
        }
        if (allowStartMinute < 0 || allowEndMinute < 0) {
            return false
        }
        // Equal bounds fall into this branch too, so "8:00" to "8:00" allows the whole day.
        if (allowEndMinute <= allowStartMinute) {
            /*
                cross 0:00
             */

            if (nowMinute in 0..allowEndMinute) {
                return true
            } else if (nowMinute in allowStartMinute..1440) {
                return true
            }
        } else {
            // Both bounds are inclusive, so the end minute itself is still allowed.
            return allowStartMinute <= nowMinute && allowEndMinute >= nowMinute
        }

        return false
    }


    private fun parseMinutes(timeStr: String): Int {
        val timeStrs = timeStr.split(":")
        if (timeStrs.size != 2) {
            return -1
        }
        // toInt throws NumberFormatException on non-digits; the caller catches it and treats the
        // time as disallowed.
        var hours = timeStrs[0].toInt()
        if (hours < 0 || hours > 24) {
            return -1
        }
        val minutes = timeStrs[1].toInt()
        if (minutes < 0 || minutes > 60) {
            return -1
        }
        // For example "24:00" gives 1440, the upper bound used for the overnight range.
        return hours * 60 + minutes
    }

}
