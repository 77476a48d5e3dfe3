/*
 * Adapts a SplashAdListener to AdsLoadRunnable.Callback. A loaded ad, posted to the main thread,
 * reaches onSplashAdLoad.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdsLoadRunnable.Callback;
import com.tapsdk.tapad.group.DirichletAdNative.SplashAdListener;
import com.tapsdk.tapad.group.ads.AdInfo;

public class SplashAdListenerWrapper extends Callback<SplashAdListener> {
  public SplashAdListenerWrapper(SplashAdListener listener) {
    super(listener);
  }

  @Override
  protected void onAdLoad(AdInfo ad) {
    listener.onSplashAdLoad(ad);
  }
}
