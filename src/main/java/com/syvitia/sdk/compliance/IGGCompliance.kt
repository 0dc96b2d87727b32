/*
 * Sorts a player into a compliance outcome by chaining two asynchronous lookups. check first loads
 * the remote "compliance" app config and parses it, then asks the shared real-name verification
 * object for the player's state. It reports the outcome through an IGGComplianceClearListener
 * callback. For a verified minor with anti-addiction on, buildRestrictions turns the parsed minors
 * config and the verification result into duration, time-window and purchase limits, and check
 * stamps the status with either device or server time. The same verification object also backs the
 * panel show and close methods.
 */
package com.syvitia.sdk.compliance

import android.content.Context
import android.util.Log

import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.compliance.bean.IGGComplianceConfig
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction
import com.syvitia.sdk.realname.IGGRealNameVerification
import com.syvitia.sdk.realname.IGGVerificationPanelListener
import com.syvitia.sdk.realname.IGGVerificationStateListener
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState
import com.syvitia.sdk.service.IGGAppConfigService

class IGGCompliance {
    companion object {
        const val TAG = "IGGCompliance"
        /**
         * This is the key passed to IGGAppConfigService.load, and the loaded config's raw string
         * is what IGGComplianceConfig.parseFromJson reads.
         */
        const val CONFIG_NAME = "compliance"
    }

    /**
     * There is one instance per IGGCompliance, shared by the panel methods and check, so panel
     * actions and state requests all go through the same object.
     */
    private val realNameVerification = IGGRealNameVerification()

    fun showRealNameVerificationPanel(context: Context, listener: IGGVerificationPanelListener) {
        realNameVerification.showPanel(context, listener)
    }

    fun closeRealNameVerificationPanel() {
        realNameVerification.closePanel()
    }

    /**
     * Nothing is returned, and the outcome arrives later on the listener. A null listener still
     * runs both lookups but reports nothing. Error codes are 330102 when the config load fails,
     * 330103 when parsing yields no config, and 330101 when the verification request fails. The
     * first and last of these wrap the underlying exception.
     */
    fun check(clearListener: IGGComplianceClearListener?) {
        val service = IGGAppConfigService()
        service.load(CONFIG_NAME, object: IGGAppConfigService.AppConfigListener {
            override fun onAppConfigLoadFinished(
                    ex: IGGException,
                    appConfig: IGGAppConfig?) {
                if (ex.isOccurred) {
                    clearListener?.onError(
                            IGGException.exception(
                                    "330102",
                                    null,
                                    "20",
                                    ex
                            )
                    )
                    return
                }

                // Only a null parse result stops the flow here. appConfig itself may still be null
                // and is checked again later to pick the time source.
                val complianceConfig = IGGComplianceConfig.parseFromJson(appConfig?.rawString ?: "")
                if (complianceConfig == null) {
                    clearListener?.onError(
                            IGGException.exception(
                                    "330103",
                                    "20"
                            )
                    )
                    return
                }

                Log.d(TAG, "RealName Verification request.")
                realNameVerification.requestState(object: IGGVerificationStateListener {
                    override fun onResult(
                            ex: IGGException,
                            realNameVerificationResult: IGGRealNameVerificationResult?) {
                        if (ex.isOccurred) {
                            clearListener?.onError(
                                    IGGException.exception(
                                            "330101",
                                            null,
                                            "20",
                                            ex
                                    )
                            )
                            return
                        }

                        // A null result without an error ends the check without calling any
                        // listener method, so the caller gets no callback at all.
                        if (realNameVerificationResult == null) {
                            return
                        }

                        // isValid becomes true only when a minors section exists and its
                        // antiAddiction flag is set. Everything past the next block depends on
                        // that.
                        var isValid = false
                        val minorsSetup = complianceConfig.minorsComplianceConfig
                        if (minorsSetup != null && minorsSetup.antiAddiction) {
                            // Anti addiction
                            isValid = true
                        }

                        val complianceStatus = IGGComplianceStatus()
                        complianceStatus.isRealNameVerficationEnable = complianceConfig.realName

                        // With anti-addiction off, the outcome is always onPostponing. The
                        // verification result is attached only when realName is enabled, so
                        // realName false gives a status whose result is null.
                        if (!isValid) {
                            if (complianceStatus.isRealNameVerficationEnable) {
                                complianceStatus.realNameVerificationResult = realNameVerificationResult
                            } else {
                                complianceStatus.realNameVerificationResult = null
                            }
                            clearListener?.onPostponing(complianceStatus)
                            return
                        }

                        // From here on the result is attached whatever the realName flag says. The
                        // state is checked before age, so a non-authorized minor gets
                        // onUnverified, not onFoundMinor.
                        complianceStatus.realNameVerificationResult = realNameVerificationResult
                        if (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != realNameVerificationResult.state) {
                            clearListener?.onUnverified(complianceStatus)
                            return
                        }

                        // Adults get no restrictions and no timestamp, because restrictions are
                        // built only on the minor path below.
                        if (!realNameVerificationResult.isMinor) {
                            Log.d(TAG, "player is adult.")
                            clearListener?.onAdult(complianceStatus)
                            return
                        }

                        val complianceRestrictions = buildRestrictions(realNameVerificationResult, complianceConfig)

                        // Server time is used only for a config that came from the server. A null
                        // or locally sourced config falls back to the device clock.
                        var serverTimeJudge = true
                        if (appConfig == null
                                || appConfig.isLocalConfig) {
                            serverTimeJudge = false
                        }

                        val currentTime: Long
                        if (!serverTimeJudge) {
                            Log.d(TAG, "using local time judge.")
                            currentTime = System.currentTimeMillis()
                        } else {
                            Log.d(TAG, "using server time judge.")
                            // serverTimestamp is treated as seconds and scaled by 1000 to match
                            // the millisecond clock of System.currentTimeMillis; for example, 1000
                            // becomes 1,000,000.
                            currentTime = appConfig?.serverTimestamp!!*1000
                        }

                        // Only the minor outcome sets timestamp, so statuses passed to the other
                        // callbacks keep whatever default IGGComplianceStatus gives it.
                        complianceStatus.timestamp = currentTime

                        clearListener?.onFoundMinor(
                                complianceStatus,
                                complianceRestrictions
                        )
                    }
                })
            }
        })
    }


    /**
     * Builds a new restrictions object for each call from the minors section of the config.
     * Duration, time and purchase are each filled or left null on their own, so a caller can
     * receive any mix of them.
     */
    private fun buildRestrictions(
            realNameVerificationResult: IGGRealNameVerificationResult,
            complianceConfig: IGGComplianceConfig): IGGComplianceRestrictions {

        /**
         * Build restrictions.
         */
        val complianceRestrictions = IGGComplianceRestrictions()
        // check calls this only after confirming that the minors section exists with
        // anti-addiction on. Without that section, all three restrictions come back null.
        if (complianceConfig.minorsComplianceConfig == null) {
            Log.d(TAG, "Do not find minors compliance config.")
            complianceRestrictions.duration = null
            complianceRestrictions.time = null
            complianceRestrictions.purchase = null
            return complianceRestrictions
        } else {
            val minorsComplianceConfig = complianceConfig.minorsComplianceConfig
            if (minorsComplianceConfig == null) {
                return complianceRestrictions
            }

            if (minorsComplianceConfig.durationAllowed == null) {
                complianceRestrictions.duration = null
            } else {
                val durationAllowed = minorsComplianceConfig.durationAllowed
                if (durationAllowed != null) {
                    val durationRestriction = IGGComplianceDurationRestriction()
                    complianceRestrictions.duration = durationRestriction
                    // The tips text is set before the duration, and the object is already attached
                    // to complianceRestrictions, so later field writes show through that
                    // reference.
                    durationRestriction.tips = durationAllowed.text

                    // The holiday flag comes from the verification result, not the config, and
                    // selects legalHolidays over general. A config UNLIMITED value is mapped to
                    // the restriction's own UNLIMITED constant, and any other value is copied
                    // unchanged.
                    if (realNameVerificationResult.isHoliday) {
                        if (IGGComplianceConfig.DurationAllowed.UNLIMITED == durationAllowed.legalHolidays) {
                            durationRestriction.duration = IGGComplianceDurationRestriction.UNLIMITED
                        } else {
                            durationRestriction.duration = durationAllowed.legalHolidays
                        }
                    } else {
                        if (IGGComplianceConfig.DurationAllowed.UNLIMITED == durationAllowed.general) {
                            durationRestriction.duration = IGGComplianceDurationRestriction.UNLIMITED
                        } else {
                            durationRestriction.duration = durationAllowed.general
                        }
                    }
                }
            }

            if (minorsComplianceConfig.timeAllowed == null) {
                complianceRestrictions.time = null
            } else {
                val timeAllowed = minorsComplianceConfig.timeAllowed
                if (timeAllowed != null) {
                    // The from and to values are copied unchanged into start and end, with no
                    // ordering check between them.
                    val timeRestriction = IGGComplianceTimeRestriction()
                    timeRestriction.start = timeAllowed.from
                    timeRestriction.end = timeAllowed.to
                    timeRestriction.tips = timeAllowed.text
                    complianceRestrictions.time = timeRestriction
                }
            }

            if (minorsComplianceConfig.stagedLimit == null) {
                complianceRestrictions.purchase = null
            } else {
                val stagedLimit = minorsComplianceConfig.stagedLimit
                if (stagedLimit != null) {
                    // Purchase limits are keyed by the player's juvenilesLevel. A level missing
                    // from stages is logged and gives no purchase restriction, not an error.
                    if (!stagedLimit.stages.containsKey(realNameVerificationResult.juvenilesLevel)) {
                        Log.e(TAG, "Do not find stage in config." + realNameVerificationResult.juvenilesLevel)
                        complianceRestrictions.purchase = null
                    } else {
                        val purchaseStage = stagedLimit.stages[realNameVerificationResult.juvenilesLevel]
                        if (purchaseStage != null) {
                            if (purchaseStage.purchase == null) {
                                complianceRestrictions.purchase = null
                            } else {
                                // A purchase restriction is created only when the matched stage
                                // carries purchase data, and its tips come from the stage text.
                                val purchaseLimit = IGGPurchaseRestriction()
                                complianceRestrictions.purchase = purchaseLimit
                                purchaseLimit.tips = purchaseStage.text

                                // The single limit ends up equal to the stage value in every
                                // branch, with 0.0 and -1.0 carried through unchanged. For
                                // example, 50.0 stays 50.0 and -1.0 stays -1.0.
                                if (purchaseStage.purchase!= null && purchaseStage.purchase!!.single == 0.0) {
                                    purchaseLimit.single = 0.0
                                } else if (purchaseStage.purchase!= null && purchaseStage.purchase!!.single == -1.0) {
                                    purchaseLimit.single = -1.0
                                } else {
                                    if (purchaseStage.purchase != null) {
                                        purchaseLimit.single = purchaseStage.purchase!!.single
                                    } else {
                                        purchaseLimit.single = 0.0
                                    }
                                }

                                // The monthly limit follows the same rule as single, so a stage
                                // monthly of 200.0 gives a restriction monthly of 200.0.
                                if (purchaseStage.purchase!= null && purchaseStage.purchase!!.monthly == 0.0) {
                                    purchaseLimit.monthly = 0.0
                                } else if (purchaseStage.purchase!= null && purchaseStage.purchase!!.monthly == -1.0) {
                                    purchaseLimit.monthly = -1.0
                                } else {
                                    if (purchaseStage.purchase != null) {
                                        purchaseLimit.monthly = purchaseStage.purchase!!.monthly
                                    } else {
                                        purchaseLimit.monthly = 0.0
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return complianceRestrictions
    }

    /**
     * check invokes at most one of these methods per verification result it receives, and none
     * when that result is null. A config load or parse failure goes straight to onError without
     * any verification request.
     */
    interface IGGComplianceClearListener {
        /**
         * 认证是通过的，但是没有找到未成年人，是成年人或者审核通过的
         *
         * @param complianceStatus status
         */
        fun onAdult(complianceStatus: IGGComplianceStatus)

        /**
         * 没有开启防沉迷
         *
         * @param complianceStatus status
         */
        fun onPostponing(complianceStatus: IGGComplianceStatus)

        /**
         * 没有实名认证
         *
         * @param complianceStatus status
         */
        fun onUnverified(complianceStatus: IGGComplianceStatus)

        /**
         * 检查过程中出错
         *
         * @param ex error
         */
        fun onError(ex: IGGException)

        /**
         * 找到了未成年人，并且发现了对应的限制
         *
         * @param complianceStatus status
         * @param complianceRestrictions restrictions
         */
        fun onFoundMinor(
                complianceStatus: IGGComplianceStatus,
                complianceRestrictions: IGGComplianceRestrictions
        )
    }
}
