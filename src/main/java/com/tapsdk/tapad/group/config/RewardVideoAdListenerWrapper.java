/*
 * Adapts a RewardVideoAdListener to AdsLoadRunnable.Callback. A loaded ad, posted to the main
 * thread, reaches onRewardVideoAdLoad.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdsLoadRunnable.Callback;
import com.tapsdk.tapad.group.DirichletAdNative.RewardVideoAdListener;
import com.tapsdk.tapad.group.ads.AdInfo;

public class RewardVideoAdListenerWrapper extends Callback<RewardVideoAdListener> {
  public RewardVideoAdListenerWrapper(RewardVideoAdListener listener) {
    super(listener);
  }

  @Override
  protected void onAdLoad(AdInfo ad) {
    listener.onRewardVideoAdLoad(ad);
  }
}
