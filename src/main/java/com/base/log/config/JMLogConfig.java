/*
 * Process-wide singleton that copies the values out of a JMConfiguration in init and serves them
 * through LogConfigProvider. init fills in defaults: a blank puid is replaced by one derived from
 * the context through Puid, and a blank host falls back to a fixed gateway and always ends with a
 * slash. Until init runs, cpid, gameid, host and puid are empty strings, while the URLs and the
 * mask key are null.
 */
package com.base.log.config;

import android.content.Context;

import com.base.id.Puid;
import com.base.log.config.provider.LogConfigProvider;
import com.base.util.DebugInfoUtil;
import com.base.util.StringUtil;

/**
 * 统计配置
 */
public class JMLogConfig implements LogConfigProvider {

  private static final JMLogConfig instance = new JMLogConfig();
  //cpid
  private String cpid = "";
  //游戏id
  private String gameid = "";
  private String postMaskKey;
  //上传地址域名
  private String host = "";
  //游客标识
  private String puid = "";
  //时间接口地址
  private String timeUrl;
  //上传接口地址
  private String postUrl;
  private long lastTime = -1;

  public static JMLogConfig getInstance() {
    return instance;
  }

  public void init(Context context, JMConfiguration builder) {

    puid = builder.getPuid();
    if (StringUtil.isBlank(puid)) {
      puid = Puid.getPuid(context);
    }
    postUrl = builder.getPostUrl();
    timeUrl = builder.getTimeUrl();
    postMaskKey = builder.getPostMaskKey();

    host = builder.getHost();
    if (StringUtil.isBlank(host)) {
      host = "https://apigateway.analytics.example/prod/";
    }
    // Guarantees a trailing slash so paths can be appended directly, e.g. "api/v1" becomes
    // "api/v1/".
    if(!host.endsWith("/")){
      host = host + "/";
    }
    cpid = builder.getCpid();
    gameid = builder.getGameid();

    DebugInfoUtil.init(context);
  }


  /**
   * Fixed values that init does not change: debug and upload are off, and the server URL and app
   * key are null.
   */
  @Override
  public boolean isDebug() {
    return false;
  }

  @Override
  public String getServerUrl() {
    return null;
  }

  @Override
  public boolean isUploadEnabled() {
    return false;
  }

  @Override
  public String getAppKey() {
    return null;
  }

  @Override
  public String getCpid() {
    return cpid;
  }

  @Override
  public String getGameid() {
    return gameid;
  }

  @Override
  public String getPuid() {
    return puid;
  }

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public String getPostUrl() {
    return postUrl;
  }

  @Override
  public String getTimeUrl() {
    return timeUrl;
  }

  /**
   * 获取接口密钥
   */
  public String getPostMaskKey() {
    return postMaskKey;
  }
}
