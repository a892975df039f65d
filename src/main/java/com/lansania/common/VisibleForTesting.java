package com.lansania.common;

/**
 * Marks a member whose visibility is wider than the code itself needs, for tests.
 */
public @interface VisibleForTesting {
}
