/*
 * Adapts a NativeExpressAdListener to AdsLoadRunnable.Callback. A loaded ad, posted to the main
 * thread, reaches onNativeExpressAdLoad.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdsLoadRunnable.Callback;
import com.tapsdk.tapad.group.DirichletAdNative.NativeExpressAdListener;
import com.tapsdk.tapad.group.ads.AdInfo;

public class ExpressFeedAdListenerWrapper extends Callback<NativeExpressAdListener> {
  public ExpressFeedAdListenerWrapper(NativeExpressAdListener listener) {
    super(listener);
  }

  @Override
  protected void onAdLoad(AdInfo ad) {
    listener.onNativeExpressAdLoad(ad);
  }
}
