/*
 * The class passed back is matched by name against the manager's waiting set, so it must be the
 * configuration's own class.
 */
package com.lansania.common;

import com.lansania.mobileads.LansaNiaErrorCode;

/**
 * Told by an adapter configuration once its network SDK has been initialized.
 */
public interface OnNetworkInitializationFinishedListener {
    void onNetworkInitializationFinished(Class<?> clazz, LansaNiaErrorCode lansaNiaErrorCode);
}
