/*
 * Debug logging under tag DirichletAD, silent until setIsDebug(true).
 */
package com.tapsdk.tapad.group.utils;

import android.util.Log;

public class DirichletADLogger {
  private static final String TAG = "DirichletAD";
  /**
   * volatile so a flag set on the app's thread is seen by SDK background threads.
   */
  private static volatile boolean isDebug = false;

  public static void setIsDebug(boolean debug) {
    isDebug = debug;
  }

  public static void d(String msg) {
    if (isDebug) {
      Log.d(TAG, msg);
    }
  }
}
