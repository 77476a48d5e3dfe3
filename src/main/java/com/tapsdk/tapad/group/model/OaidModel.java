/*
 * Caches the device OAID fetched once from OaidService; getOaid returns null until prefetch has
 * run.
 */
package com.tapsdk.tapad.group.model;

import android.content.Context;

import oaid.OaidService;

public class OaidModel {
  private static volatile String oaid;

  public static void prefetchAllOaids(Context context) {
    // A null result leaves the field null, so a later prefetch tries again.
    if (oaid == null) {
      oaid = OaidService.getOaid(context.getApplicationContext());
    }
  }

  public static String getOaid() {
    return oaid;
  }
}
