package com.syvitia.sdk.account.iggpassport.bean;

import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;

/**
 * What the account portal is opened for; its value is the request code that asks for it.
 */
public enum IGGPassportScenario {
    IGGPassportScenarioLogin(IGGPassportLoginManager.REQUEST_CODE_LOGIN),
    IGGPassportScenarioBinding(IGGPassportLoginManager.REQUEST_CODE_BINDING);

    /**
     * The two request codes must differ, or the scenarios cannot be told apart by the code that
     * comes back.
     */
    private final int scenario;

    IGGPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
