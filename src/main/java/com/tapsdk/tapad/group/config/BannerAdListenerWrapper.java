/*
 * Adapts a BannerAdListener to AdsLoadRunnable.Callback. A loaded ad, already moved to the main
 * thread by the base class, reaches onBannerAdLoad.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdsLoadRunnable.Callback;
import com.tapsdk.tapad.group.DirichletAdNative.BannerAdListener;
import com.tapsdk.tapad.group.ads.AdInfo;

public class BannerAdListenerWrapper extends Callback<BannerAdListener> {
  public BannerAdListenerWrapper(BannerAdListener listener) {
    super(listener);
  }

  @Override
  protected void onAdLoad(AdInfo ad) {
    listener.onBannerAdLoad(ad);
  }
}
