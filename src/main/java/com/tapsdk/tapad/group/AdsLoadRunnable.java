/*
 * Loads one ad for one space and reports the result to an app listener. run() first checks the
 * space's ad type in ConfigHelper, then posts an ad request to the backend. It adds each returned
 * ad to the shared AdsPool, which keeps them ordered by price, and delivers the pool's top ad. The
 * four 4000x codes tell the listener which step failed. Callback always hands results to the main
 * looper, so run() can execute on any thread while listeners hear only on the UI thread.
 */
package com.tapsdk.tapad.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.group.ads.AdInfo;
import com.tapsdk.tapad.group.ads.AdsPool;
import com.tapsdk.tapad.group.config.ConfigHelper;
import com.tapsdk.tapad.group.http.DirichletHttp;
import com.tapsdk.tapad.group.http.infos.DirichletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsLoadRunnable<T extends AdInfo> implements Runnable {
  public static final int ERROR_NO_SPACE_CONFIG = 40001;
  public static final int ERROR_AD_TYPE_MISMATCH = 40002;
  public static final int ERROR_NO_FILL = 40003;
  public static final int ERROR_REQUEST_FAILED = 40004;

  /**
   * Hands the outcome of a load to the app's listener on the main thread.
   */
  public abstract static class Callback<L extends DirichletAdNative.AdErrorListener> {
    /**
     * Every listener type extends AdErrorListener, so error() can reach onError without knowing
     * the concrete type, while subclasses route success to the type-specific method.
     */
    protected final L listener;

    protected Callback(L listener) {
      this.listener = listener;
    }

    protected abstract void onAdLoad(AdInfo ad);

    /**
     * Each call posts a fresh Handler message to the main looper, so onAdLoad runs later on the UI
     * thread, never inside run().
     */
    void loaded(AdInfo ad) {
      new Handler(Looper.getMainLooper()).post(() -> onAdLoad(ad));
    }

    void error(int code, String message) {
      new Handler(Looper.getMainLooper()).post(() -> listener.onError(code, message));
    }
  }

  private final AdType adType;
  private final DirichletAdRequest request;
  private final Callback<?> callback;
  private final AdsPool<T> pool;
  private final String requestId;

  public AdsLoadRunnable(Context context, AdType adType, DirichletAdRequest request, Callback<?> callback,
      AdsPool<T> pool, String requestId) {
    this.adType = adType;
    this.request = request;
    this.callback = callback;
    this.pool = pool;
    this.requestId = requestId;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void run() {
    // The type map is filled by ConfigHelper.initSpaceConfigs; before that, or for a space missing
    // from the media config, it is null and the load stops with 40001.
    AdType spaceType = ConfigHelper.getInstance().getSpaceAdType(request.spaceId);
    if (spaceType == null) {
      callback.error(ERROR_NO_SPACE_CONFIG, "no config for space " + request.spaceId);
      return;
    }
    // Example: space 2 configured as Banner but loaded through a SplashAd call gives 40002 "space
    // 2 is Banner, not SplashAd" without any network call.
    if (spaceType != adType) {
      callback.error(ERROR_AD_TYPE_MISMATCH, "space " + request.spaceId + " is " + spaceType + ", not " + adType);
      return;
    }
    try {
      JSONObject data = DirichletHttp.post("/ad", DirichletRequest.adRequest(requestId, request.spaceId, adType));
      // A null data object or a missing "ads" array adds nothing, which later surfaces as 40003
      // rather than as an exception.
      JSONArray ads = data == null ? null : data.optJSONArray("ads");
      for (int i = 0; ads != null && i < ads.length(); i++) {
        // Each ad JSON becomes an AdInfo tagged with this request's id, space and type before
        // insertion in price order.
        pool.add((T) new AdInfo(requestId, request.spaceId, adType, ads.getJSONObject(i)));
      }
    } catch (Exception e) {
      // String.valueOf turns an exception without a message into the text "null"; the pool is not
      // consulted on this path.
      callback.error(ERROR_REQUEST_FAILED, String.valueOf(e.getMessage()));
      return;
    }
    // best() returns the highest-priced ad; for ties, the earliest added.
    T best = pool.best();
    if (best == null) {
      callback.error(ERROR_NO_FILL, "no ad for space " + request.spaceId);
    } else {
      callback.loaded(best);
    }
  }
}
