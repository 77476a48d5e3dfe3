/*
 * Persistent string storage under preferences file "dirichlet_sp". It reaches Android through the
 * context stored in m1.a.
 */
package com.tapsdk.tapad.group.storage;

import android.content.Context;

import com.tapsdk.tapad.m1;

/**
 * SharedPreferences whose failures never reach the caller.
 */
public class SafeSP {
  private static final String NAME = "dirichlet_sp";

  /**
   * Must run first; until then m1.a is null, the resulting exception is caught, reads return
   * defValue and writes are dropped.
   */
  public static void initialize(Context context) {
    m1.a = context.getApplicationContext();
  }

  public static String getString(String key, String defValue) {
    try {
      return m1.a.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    } catch (Throwable e) {
      return defValue;
    }
  }

  public static void putString(String key, String value) {
    try {
      // apply() writes to disk asynchronously but updates the in-memory values immediately.
      m1.a.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    } catch (Throwable ignored) {
    }
  }
}
