/*
 * Routes every settings read of the log pipeline to the JMLogConfig singleton, so readers see the
 * values from the latest JMData.init.
 */
package com.base.log.config;

import com.base.log.config.provider.LogConfigProvider;

/**
 * Where the log pipeline reads its settings: the values JMData.init stored in JMLogConfig.
 */
public class LogConfig {

  public static LogConfigProvider getInstance() {
    return JMLogConfig.getInstance();
  }
}
