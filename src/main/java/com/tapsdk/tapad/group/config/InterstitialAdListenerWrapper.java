/*
 * Adapts an InterstitialAdListener to AdsLoadRunnable.Callback. A loaded ad, posted to the main
 * thread, reaches onInterstitialAdLoad.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdsLoadRunnable.Callback;
import com.tapsdk.tapad.group.DirichletAdNative.InterstitialAdListener;
import com.tapsdk.tapad.group.ads.AdInfo;

public class InterstitialAdListenerWrapper extends Callback<InterstitialAdListener> {
  public InterstitialAdListenerWrapper(InterstitialAdListener listener) {
    super(listener);
  }

  @Override
  protected void onAdLoad(AdInfo ad) {
    listener.onInterstitialAdLoad(ad);
  }
}
