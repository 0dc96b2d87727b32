/*
 * Turns a compliance configuration JSON string into a tree of mutable holder objects. Parsing
 * starts at the outer companion parseFromJson(String), which reads realname and hands the root
 * object to MinorsComplianceConfig. That parser passes the same "minors" object to TimeAllowed,
 * DurationAllowed and StagedLimit, and StagedLimit builds one Stage per stageN key, each handing
 * its object to Purchase. Every nested parser receives its parent object, looks up its own key and
 * returns null when that key is missing or JSON null. A JSONException thrown at any depth is
 * caught only at the top level, so one malformed nested value makes the whole result null.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.util.isNullOrEmpty

import org.json.JSONException
import org.json.JSONObject

internal class IGGComplianceConfig {

    class MinorsComplianceConfig {

        /**
         * Set to true when the antiAddiction value is any nonzero integer; stays false when
         * isNullOrEmpty reports the key.
         */
        var antiAddiction = false

        /**
         * Allow playing or not.
         */
        var timeAllowed: TimeAllowed? = null

        /**
         * Allowed Duration.
         */
        var durationAllowed: DurationAllowed? = null

        var stagedLimit: StagedLimit? = null

        override fun toString(): String {
            return "MinorsComplianceConfig(antiAddiction=$antiAddiction, timeAllowed=$timeAllowed, durationAllowed=$durationAllowed, stagedLimit=$stagedLimit)"
        }

        companion object {

            /**
             * Receives the root object, not the minors object, and returns null when "minors" is
             * absent or JSON null; a non-object value makes getJSONObject throw, which the
             * top-level parser turns into a null config.
             */
            fun parseFromJson(jsonObject: JSONObject): MinorsComplianceConfig? {
                if (jsonObject.isNull("minors")) {
                    return null
                }

                val minorsObject = jsonObject.getJSONObject("minors")

                val minorsComplianceConfig = MinorsComplianceConfig()
                if (!minorsObject.isNullOrEmpty("antiAddiction")) {
                    minorsComplianceConfig.antiAddiction =
                        minorsObject.getInt("antiAddiction") != 0
                }
                // The three limits are parsed independently from the same minors object, so any of
                // them may be null while the others are set.
                minorsComplianceConfig.timeAllowed =
                    TimeAllowed.parseFromJson(minorsObject)
                minorsComplianceConfig.durationAllowed =
                    DurationAllowed.parseFromJson(minorsObject)
                minorsComplianceConfig.stagedLimit =
                    StagedLimit.parseFromJson(minorsObject)

                return minorsComplianceConfig
            }
        }
    }

    /**
     * Allow playing or not.
     */
    class TimeAllowed {

        var text: String = ""

        /**
         * 00:00
         */
        var from: String = ""

        /**
         * 24:00
         */
        var to: String = ""

        /**
         * Check the time format.
         *
         * @return true representing the current format is correct.
         */
        fun isValid(): Boolean {
            // Both ends must pass, so a malformed value on either side makes parseFromJson drop
            // the whole time window.
            return this.isValidTimeFormat(this.from) && this.isValidTimeFormat(this.to)
        }

        /**
         * Accepts exactly one colon with integer parts in the inclusive ranges 0..24 and 0..60;
         * for example "08:30" passes, while "8" (one part) or "8:3:0" (three parts) fail on the
         * size check.
         */
        private fun isValidTimeFormat(timeStr: String): Boolean {
            val timeStrs = timeStr.split(":")
            if (timeStrs.size != 2) {
                return false
            }

            // toInt throws on non-digit text such as "ab" or on the empty part from ":30", and
            // that is reported as an invalid format instead of escaping.
            try {
                var number = timeStrs[0].toInt()
                if (number < 0 || number > 24) {
                    return false
                }
                number = timeStrs[1].toInt()
                if (number < 0 || number > 60) {
                    return false
                }
            } catch (e: NumberFormatException) {
                return false
            }

            return true
        }

        override fun toString(): String {
            return "TimeAllowed(text='$text', from='$from', to='$to')"
        }

        companion object {

            /**
             * Returns null when the key is missing and also when the parsed window fails isValid,
             * so callers cannot tell the two cases apart.
             */
            fun parseFromJson(jsonObject: JSONObject): TimeAllowed? {
                if (jsonObject.isNull("timeAllowed")) {
                    return null
                }

                val timeAllowdObject = jsonObject.getJSONObject("timeAllowed")

                val timeAllowd = TimeAllowed()
                if (!timeAllowdObject.isNull("text")) {
                    timeAllowd.text = timeAllowdObject.getString("text")
                }
                // A missing or empty bound gets the full-day default, so an object with neither
                // bound yields the window 0:00 to 24:00.
                if (!timeAllowdObject.isNullOrEmpty("from")) {
                    timeAllowd.from = timeAllowdObject.getString("from")
                } else {
                    timeAllowd.from = "0:00"
                }
                if (!timeAllowdObject.isNullOrEmpty("to")) {
                    timeAllowd.to = timeAllowdObject.getString("to")
                } else {
                    timeAllowd.to = "24:00"
                }

                if (timeAllowd.isValid()) {
                    return timeAllowd
                }
                return null
            }
        }
    }

    /**
     * Allowed Duration.
     */
    class DurationAllowed {

        var text: String = ""

        /**
         * Allowed duration for ordinary days; 0.0, the companion's UNLIMITED, means no limit.
         */
        var general = 0.0

        /**
         * Read from the JSON key legal_holidays; 0.0 means no limit.
         */
        var legalHolidays = 0.0

        override fun toString(): String {
            return "DurationAllowed(text='$text', general=$general, legalHolidays=$legalHolidays)"
        }

        companion object {

            const val UNLIMITED = 0.0

            fun parseFromJson(jsonObject: JSONObject): DurationAllowed? {
                if (jsonObject.isNull("durationAllowed")) {
                    return null
                }

                val durationAllowedObject = jsonObject.getJSONObject("durationAllowed")

                val durationAllowed = DurationAllowed()
                if (!durationAllowedObject.isNull("text")) {
                    durationAllowed.text = durationAllowedObject.getString("text")
                }
                // A missing or empty value falls back to UNLIMITED; for example {"general": 120}
                // gives general 120.0 and legalHolidays 0.0.
                if (!durationAllowedObject.isNullOrEmpty("general")) {
                    durationAllowed.general = durationAllowedObject.getDouble("general")
                } else {
                    durationAllowed.general = UNLIMITED
                }
                if (!durationAllowedObject.isNullOrEmpty("legal_holidays")) {
                    durationAllowed.legalHolidays =
                        durationAllowedObject.getDouble("legal_holidays")
                } else {
                    durationAllowed.legalHolidays = UNLIMITED
                }
                return durationAllowed
            }
        }
    }

    class StagedLimit {

        /**
         * Keyed by the number taken from the stageN key, starting at 1; numbers whose key was
         * missing or null have no entry.
         */
        var stages: MutableMap<Int, Stage> = mutableMapOf()

        override fun toString(): String {
            return "StagedLimit(stages=$stages)"
        }

        companion object {

            fun parseFromJson(jsonObject: JSONObject): StagedLimit? {
                if (jsonObject.isNull("stagedLimit")) {
                    return null
                }

                val stagedLimitObject = jsonObject.getJSONObject("stagedLimit")

                val stagedLimit = StagedLimit()
                // The key count bounds the loop, so only stage1 through stageN are read for N
                // keys; with keys stage1 and stage3, N is 2 and stage3 is never looked up, and
                // keys with other names still count toward N.
                val size = stagedLimitObject.length()

                for (index in 1..size) {
                    // isNull is also true for a missing key, so gaps in the numbering are skipped
                    // rather than throwing.
                    if (!stagedLimitObject.isNull("stage$index")) {
                        val stageObject = stagedLimitObject.getJSONObject("stage$index")
                        stagedLimit.stages[index] = Stage.parseFromJson(stageObject)
                    }
                }
                return stagedLimit
            }
        }
    }

    class Stage {

        var text: String = ""

        var purchase: Purchase? = null

        override fun toString(): String {
            return "Stage(text='$text', purchase=$purchase)"
        }

        companion object {
            /**
             * Always returns a Stage; text stays empty when absent and purchase is null when the
             * stage has no purchase key, as with stage3 in the example JSON.
             */
            fun parseFromJson(stageObject: JSONObject): Stage {
                val stage = Stage()
                if (!stageObject.isNull("text")) {
                    stage.text = stageObject.getString("text")
                }
                stage.purchase = Purchase.parseFromJson(stageObject)
                return stage
            }
        }
    }

    class Purchase {

        /**
         * Each limit starts at this class's UNLIMITED (0.0), so a period left out of the purchase
         * object has no limit.
         */
        var single = UNLIMITED

        var daily = UNLIMITED

        var weekly = UNLIMITED

        var monthly = UNLIMITED

        override fun toString(): String {
            return "Purchase(single=$single, daily=$daily, weekly=$weekly, monthly=$monthly)"
        }

        companion object {

            /**
             * Closed purchase.
             */
            const val DISABLE = -1.0

            /**
             * No purchase limit.
             */
            const val UNLIMITED = 0.0

            /**
             * Returns null when the stage has no purchase key; getDouble throws JSONException on
             * non-numeric values, which ends the whole parse at the top level.
             */
            fun parseFromJson(jsonObject: JSONObject): Purchase? {
                if (jsonObject.isNull("purchase")) {
                    return null
                }

                val purchaseObject = jsonObject.getJSONObject("purchase")

                val purchase = Purchase()
                if (!purchaseObject.isNullOrEmpty("single")) {
                    purchase.single = purchaseObject.getDouble("single")
                }
                if (!purchaseObject.isNullOrEmpty("daily")) {
                    purchase.daily = purchaseObject.getDouble("daily")
                }
                if (!purchaseObject.isNullOrEmpty("weekly")) {
                    purchase.weekly = purchaseObject.getDouble("weekly")
                }
                if (!purchaseObject.isNullOrEmpty("monthly")) {
                    purchase.monthly = purchaseObject.getDouble("monthly")
                }

                return purchase
            }
        }
    }

    /**
     * Real name verification or not.
     */
    var realName = false

    /**
     * Minors Compliance Config.
     */
    var minorsComplianceConfig: MinorsComplianceConfig? = null

    override fun toString(): String {
        return "IGGComplianceConfig(realName=$realName, minorsComplianceConfig=$minorsComplianceConfig)"
    }

    companion object {

        const val TAG = "IGGComplianceConfig"

        /**
         * Create an {@code IGGComplianceConfig} object from the given json string.
         *
         * @param json
         *  The JSON string in the following example format.
         *  <pre class="prettyprint">
            {

                // Real name verification or not.
                // Correspond with the isRealNameVerficationEnable attribute of IGGComplianceStatus
                "realname": 1,

                // Minors Compliance Config
                "minors":
                {
                    "antiAddiction":1,

                    // Allow playing or not.
                    "timeAllowed":
                    {
                        "text": "",
                        "from": "0:00",
                        "to": "24:00"
                    },

                    // Allowed Duration
                    "durationAllowed":
                    {
                        "text": "",
                        "general": 120,
                        "legal_holidays": 240
                    },

                    // Allow payment or not.
                    "stagedLimit":
                    {
                        "stage1":
                        {
                            "text": "",
                            "purchase":
                            {

                                "single": -1.0,   // Closed purchase
                                "daily": 0.0,     // No purchase limit
                                "weekly": 0.0,    // No purchase limit
                                "monthly": 100.0
                            }
                        },
                        "stage2":
                        {
                            "text": "",
                            "purchase":
                            {
                                "single": 0.0,
                                "daily": 0.0,
                                "weekly": 0.0,
                                "monthly": 1000.0
                            }
                        },
                        "stage3":
                        {
                            "text": ""
                        }
                    }
                }
            }
         * </pre>
         *
         * @return An {@link IGGComplianceConfig} object containing the parsed data, or null if the JSON is invalid.
         */
        fun parseFromJson(json: String): IGGComplianceConfig? {
            // A JSONException from the constructor or from any nested getJSONObject, getInt or
            // getDouble lands in the single catch below.
            try {
                val jsonObject = JSONObject(json)

                val iggComplianceConfig = IGGComplianceConfig()
                // Any nonzero integer enables real name verification; a missing or empty value
                // leaves it false.
                if (!jsonObject.isNullOrEmpty("realname")) {
                    iggComplianceConfig.realName = jsonObject.getInt("realname") != 0
                }
                // Receives the root object, because MinorsComplianceConfig looks up the minors key
                // itself.
                iggComplianceConfig.minorsComplianceConfig =
                    MinorsComplianceConfig.parseFromJson(jsonObject)

                return iggComplianceConfig
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }
        }
    }
}
