/*
 * Six ad format constants, kept in a fixed declaration order.
 */
package com.tapsdk.tapad.group;

public enum AdType {
  SplashAd, Banner, InterstitialAd, RewardedAd, NativeFeedAd, ExpressFeedAd
}
