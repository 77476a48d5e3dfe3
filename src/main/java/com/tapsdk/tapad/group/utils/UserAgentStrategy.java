/*
 * Supplies the user agent for ad requests, computed once and then cached.
 */
package com.tapsdk.tapad.group.utils;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentStrategy {
  private static final UserAgentStrategy INSTANCE = new UserAgentStrategy();
  private Context context;
  private volatile String userAgent;

  public static UserAgentStrategy get() {
    return INSTANCE;
  }

  public void init(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * synchronized so concurrent first callers compute once. If WebView's default agent fails, it
   * falls back to the http.agent property or "".
   */
  public synchronized String getUASync() {
    if (userAgent == null) {
      try {
        userAgent = WebSettings.getDefaultUserAgent(context);
      } catch (Throwable e) {
        userAgent = System.getProperty("http.agent", "");
      }
    }
    return userAgent;
  }
}
