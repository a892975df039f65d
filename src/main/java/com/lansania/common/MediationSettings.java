package com.lansania.common;

/**
 * Network-specific settings handed along with a rewarded video load.
 */
public interface MediationSettings {
}
