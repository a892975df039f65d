package com.lansania.mobileads;

/**
 * An ad error as the reporting reads it: its message through toString().
 */
public interface LansaNiaError {
}
