/*
 * Process-wide singleton that stores the application context once init has run.
 */
package com.tapsdk.tapad.group.ads;

import android.content.Context;

public class RewardCapsuleProcessBridge {
  private static final RewardCapsuleProcessBridge INSTANCE = new RewardCapsuleProcessBridge();
  private Context context;

  public static RewardCapsuleProcessBridge getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    // Keeping the application context means the stored reference does not tie the singleton to a
    // caller's Activity.
    this.context = context.getApplicationContext();
  }
}
