/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.pay.model;

public class Quantity {
    private final int value;

    public Quantity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
