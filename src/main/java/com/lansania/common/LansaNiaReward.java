package com.lansania.common;

/**
 * The reward a rewarded video grants.
 */
public final class LansaNiaReward {
    public static final String NO_REWARD_LABEL = "";
    public static final int DEFAULT_REWARD_AMOUNT = 0;

    private final boolean success;
    private final String label;
    private final int amount;

    private LansaNiaReward(boolean success, String label, int amount) {
        this.success = success;
        this.label = label;
        this.amount = amount;
    }

    public static LansaNiaReward success(String label, int amount) {
        return new LansaNiaReward(true, label, amount);
    }

    public static LansaNiaReward failure() {
        return new LansaNiaReward(false, NO_REWARD_LABEL, DEFAULT_REWARD_AMOUNT);
    }

    public boolean isSuccessful() {
        return success;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return success + ":" + label + ":" + amount;
    }
}
