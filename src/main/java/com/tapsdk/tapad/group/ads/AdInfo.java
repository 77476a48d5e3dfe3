/*
 * One ad parsed from the backend's answer, tagged with the request, space and type it was loaded
 * for. AdsPool ranks instances by price.
 */
package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.AdType;

import org.json.JSONObject;

public class AdInfo {
  public final String requestId;
  public final long spaceId;
  public final AdType adType;
  public final long price;
  public final String title;
  public final String imageUrl;
  public final String clickUrl;

  /**
   * opt getters never throw, so a missing price becomes 0 and a missing text field becomes "".
   */
  public AdInfo(String requestId, long spaceId, AdType adType, JSONObject ad) {
    this.requestId = requestId;
    this.spaceId = spaceId;
    this.adType = adType;
    this.price = ad.optLong("price");
    this.title = ad.optString("title");
    this.imageUrl = ad.optString("image_url");
    this.clickUrl = ad.optString("click_url");
  }
}
