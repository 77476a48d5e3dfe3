/*
 * Collects device facts for decisions: model and OS release from Build, and package name from the
 * stored application context. init must run before getDeviceDecisionContext, because without it
 * the context is null.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class MediationDynamicParamManager {
  private static final MediationDynamicParamManager INSTANCE = new MediationDynamicParamManager();
  private Context context;

  public static MediationDynamicParamManager getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    this.context = context.getApplicationContext();
  }

  public Map<String, String> getDeviceDecisionContext() {
    // Builds a new map on each call, so callers may keep or change it without affecting later
    // results.
    Map<String, String> facts = new HashMap<>();
    facts.put("model", Build.MODEL);
    facts.put("os_version", Build.VERSION.RELEASE);
    facts.put("package_name", context.getPackageName());
    return facts;
  }
}
