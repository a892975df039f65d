/*
 * Cannot be instantiated; checkNotNull throws NullPointerException with a fixed message and
 * returns nothing to chain on.
 */
package com.lansania.common;

/**
 * Argument checks.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
