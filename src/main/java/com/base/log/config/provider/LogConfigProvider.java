/*
 * Read-only view of the analytics settings. LogUrls reads the host, post URL and time URL, and
 * EventTracker skips uploads while the host is blank.
 */
package com.base.log.config.provider;

/**
 * The analytics settings read by the log pipeline (JMLogConfig holds them).
 */
public interface LogConfigProvider {

  boolean isDebug();

  String getServerUrl();

  boolean isUploadEnabled();

  String getAppKey();

  String getCpid();

  String getGameid();

  String getPuid();

  String getHost();

  String getPostUrl();

  String getTimeUrl();
}
