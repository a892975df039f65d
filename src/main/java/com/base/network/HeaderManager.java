/*
 * Lazily created singleton holding one shared, mutable map of HTTP header values. init fills in
 * the device and app identity headers from a context. putHeader and removeHeader change entries
 * such as the session token later. getHeadersMap returns the live field, so callers see and share
 * every change.
 */
package com.base.network;

import android.content.Context;

import com.base.id.Puid;
import com.base.util.PackageUtil;

import java.util.HashMap;
import java.util.Map;

public class HeaderManager {

  Map<String, String> headers = new HashMap<>();

  public static final String HEADER_KEY_SESSION_TOKEN = "session-token";

  private HeaderManager(){}


  private static class Instance {
    static HeaderManager instance = new HeaderManager();
  }

  public static HeaderManager getInstance() {
    return Instance.instance;
  }

  public void init(Context context,String gameId) {
    // A null context leaves the map untouched, so no identity headers are added.
    if (context == null) {

    } else {
      headers.put("game-id", gameId);
      headers.put("package-name", context.getPackageName());
      headers.put("device-id", Puid.getPuid(context));
      headers.put("system", "android");
      headers.put("package_version",
          String.valueOf(PackageUtil.getPackageInfo(context, context.getPackageName()).versionCode));
    }
  }

  public void putHeader(String key, String value) {
    headers.put(key, value);
  }

  public void removeHeader(String key) {
    if (key == null) {
      return;
    }
    headers.remove(key);
  }

  public Map<String, String> getHeadersMap() {
    return headers;
  }

}
