/*
 * Mutable builder for analytics settings. init creates it with a cpid and gameid, and each setter
 * returns the same instance so calls can be chained. The protected getters let readers in the same
 * package, such as JMLogConfig.init, copy the values out. Nothing is validated here, so any field
 * that is never set stays null.
 */
package com.base.log.config;

import com.base.IPublic;

public class JMConfiguration implements IPublic {

  private String postMaskKey;
  private String postUrl;
  private String host;
  private String cpid;
  private String gameid;
  private String puid;

  protected String getHost() {
    return host;
  }

  protected String getCpid() {
    return cpid;
  }

  protected String getGameid() {
    return gameid;
  }

  protected String getPuid() {
    return puid;
  }

  protected String getPostUrl() {
    return postUrl;
  }

  protected String getTimeUrl() {
    return timeUrl;
  }

  /**
   * Declared after its getter; field order does not affect access, so getTimeUrl still returns
   * this value.
   */
  private String timeUrl;

  protected String getPostMaskKey() {
    return postMaskKey;
  }


  /**
   * Static entry point for chaining; it only forwards to the package-private constructor.
   */
  public static JMConfiguration init(String cpid,String gameid) {
    return new JMConfiguration(cpid,gameid);
  }

  JMConfiguration(String cpid,String gameid) {
    this.cpid = cpid;
    this.gameid = gameid;
  }

  /**
   * 设置CPID
   */
  public JMConfiguration setCPID(String cpid) {
    this.cpid = cpid;
    return this;
  }

  /**
   * 设置游戏id
   */
  public JMConfiguration setGameID(String gameid) {
    this.gameid = gameid;
    return this;
  }

  /**
   * 设置puid
   */
  public JMConfiguration setPUID(String puid) {
    this.puid = puid;
    return this;
  }

  /**
   * 设置上报域名
   */
  public JMConfiguration setAnalyticsUploadHost(String host) {
    this.host = host;
    return this;
  }

  public JMConfiguration setPostUrl(String postUrl) {
    this.postUrl = postUrl;
    return this;
  }

  public JMConfiguration setTimeUrl(String timeUrl) {
    this.timeUrl = timeUrl;
    return this;
  }

  public JMConfiguration setPostMaskKey(String postMaskKey) {
    this.postMaskKey = postMaskKey;
    return this;
  }
}
