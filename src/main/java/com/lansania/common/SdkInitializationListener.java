/*
 * Called at most once per AdapterConfigurationManager, when initialization ends.
 */
package com.lansania.common;

/**
 * Told once the SDK has finished initializing.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
