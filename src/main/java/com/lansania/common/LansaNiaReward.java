/*
 * Immutable and created only through success; toString joins label and amount, so coins with 5
 * prints coins:5.
 */
package com.lansania.common;

/**
 * The reward a rewarded video grants.
 */
public final class LansaNiaReward {
    private final String label;
    private final int amount;

    private LansaNiaReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static LansaNiaReward success(String label, int amount) {
        return new LansaNiaReward(label, amount);
    }

    @Override
    public String toString() {
        return label + ":" + amount;
    }
}
