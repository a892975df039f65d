package com.lansania.mobileads;

/**
 * An ad error as the reporting reads it: a numeric code, and its message through toString().
 */
public interface LansaNiaError {
    int getIntCode();
}
