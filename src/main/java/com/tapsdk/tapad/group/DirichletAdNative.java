/*
 * Listener contracts for ad loads. Each ad type has its own listener with a type-specific load
 * callback, and all of them share onError. AdsLoadRunnable.Callback therefore reports failures
 * through the base interface, while the config wrappers route a loaded ad to the matching method.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.AdInfo;

public interface DirichletAdNative {
  interface AdErrorListener {
    /**
     * code is one of AdsLoadRunnable's ERROR_ constants, for example 40003 when the backend
     * returned no ads.
     */
    void onError(int code, String message);
  }

  interface SplashAdListener extends AdErrorListener {
    void onSplashAdLoad(AdInfo ad);
  }

  interface BannerAdListener extends AdErrorListener {
    void onBannerAdLoad(AdInfo ad);
  }

  interface InterstitialAdListener extends AdErrorListener {
    void onInterstitialAdLoad(AdInfo ad);
  }

  interface RewardVideoAdListener extends AdErrorListener {
    void onRewardVideoAdLoad(AdInfo ad);
  }

  interface NativeFeedAdListener extends AdErrorListener {
    void onNativeFeedAdLoad(AdInfo ad);
  }

  interface NativeExpressAdListener extends AdErrorListener {
    void onNativeExpressAdLoad(AdInfo ad);
  }
}
