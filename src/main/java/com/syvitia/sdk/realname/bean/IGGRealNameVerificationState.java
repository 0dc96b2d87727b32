package com.syvitia.sdk.realname.bean;

/**
 * The verification state of an account, in the order of the real-name service's values (0, 1, 2).
 */
public enum IGGRealNameVerificationState {
    /**
     * Service value n maps to values()[n], so reordering these changes the mapping.
     */
    IGGRealNameVerificationNone,
    IGGRealNameVerificationSumbitted,
    IGGRealNameVerificationAuthorized
}
