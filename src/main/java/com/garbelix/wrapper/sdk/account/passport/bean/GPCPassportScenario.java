package com.garbelix.wrapper.sdk.account.passport.bean;

/**
 * What the passport page is opened for; the engine passes the number.
 */
public enum GPCPassportScenario {
    /**
     * getScenario() sends the numbers 1-3, and the engine passes the same numbers, so they must
     * stay as they are.
     */
    GPCPassportScenarioLogin(1),
    GPCPassportScenarioBinding(2),
    GPCPassportScenarioAuth(3);

    private final int scenario;

    GPCPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
