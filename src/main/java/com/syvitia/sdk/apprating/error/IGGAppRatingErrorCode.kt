/*
 * Exposes the app-rating error codes as read-only String properties on the interface's companion
 * object, with each getter returning its own private backing field.
 */
package com.syvitia.sdk.apprating.error

interface IGGAppRatingErrorCode {


    companion object {

        private var unknownErrorCode = "310101"
        private var systemNetworkErrorCode = "310102"
        private var remoteDataErrorCode = "310103"

        val APPRATING_ERROR_FOR_UNKNOW : String
            get() = unknownErrorCode

        val APPRATING_ERROR_FOR_SYSTEM_NETWORK : String
            get() = systemNetworkErrorCode

        val APPRATING_ERROR_FOR_REMOTE_DATA : String
            get() = remoteDataErrorCode

    }

}
