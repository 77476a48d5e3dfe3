/*
 * Adapts a NativeFeedAdListener to AdsLoadRunnable.Callback. A loaded ad, posted to the main
 * thread, reaches onNativeFeedAdLoad.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdsLoadRunnable.Callback;
import com.tapsdk.tapad.group.DirichletAdNative.NativeFeedAdListener;
import com.tapsdk.tapad.group.ads.AdInfo;

public class NativeFeedAdListenerWrapper extends Callback<NativeFeedAdListener> {
  public NativeFeedAdListenerWrapper(NativeFeedAdListener listener) {
    super(listener);
  }

  @Override
  protected void onAdLoad(AdInfo ad) {
    listener.onNativeFeedAdLoad(ad);
  }
}
