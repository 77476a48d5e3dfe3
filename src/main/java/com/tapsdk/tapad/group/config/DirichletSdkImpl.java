/*
 * Holds process-wide ad SDK state in a lazily created singleton and sends every ad load through
 * one shared pattern. init must run before loads and updates. It records the media ID and config,
 * sets up storage, device-ID, user-agent and tracking helpers, and then has ConfigHelper build
 * media and space configs. Each loadXxxAd pair makes a request ID from the media ID and the
 * request's space ID when none is given. It then wraps the caller's listener and runs a new
 * AdsLoadRunnable with its own AdsPool inside ThreadManager.syncExecute. Third-party SDK versions
 * and media-wide settings are kept apart for later lookup.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.util.Pair;

import com.tapsdk.tapad.bg;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.AdsLoadRunnable;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.ads.AdsPool;
import com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge;
import com.tapsdk.tapad.group.http.infos.DirichletRequest;
import com.tapsdk.tapad.group.model.OaidModel;
import com.tapsdk.tapad.group.storage.SafeSP;
import com.tapsdk.tapad.group.tracking.TrackingManager;
import com.tapsdk.tapad.group.utils.ApplicationLifecycleMonitor;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.group.utils.LuaScriptManager;
import com.tapsdk.tapad.group.utils.UserAgentStrategy;
import com.tapsdk.tapad.m1;
import com.tapsdk.tapad.zd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Dirichlet 基础配置
 */
public class DirichletSdkImpl {

  /**
   * Set by init and changed by update, but read without the lock by createAdRequestId, so volatile
   * lets loader threads see a new value.
   */
  public volatile long mMediaId;
  // 媒体全局配置参数字段
  public static final String MEDIA_GLOBAL_SETTINGS = "media_global_settings";
  /**
   * Stays null until init runs; update returns early while it is null, so update does nothing
   * before init.
   */
  private volatile DirichletAdConfig dirichletAdConfig = null;
  public ConfigHelper configHelper;
  /**
   * volatile so that the double-checked lock in getInstance hands other threads a fully
   * constructed object.
   */
  private volatile static DirichletSdkImpl instance;
  boolean isAggregated = false;
  /**
   * Keyed by network: first holds the third-party SDK version and second the adapter version; a
   * later put for the same network replaces the pair.
   */
  private final Map<AdNetworkType, Pair<String, String>> versionMap = new ConcurrentHashMap<>();
  /**
   * Guarded by this object's monitor through the synchronized accessors below.
   */
  private final zd mediaGlobalSettings = new zd();

  public static long minaId = 0;

  /**
   * 初始化
   */
  public synchronized void init(
      Context context,
      DirichletAdConfig dirichletAdConfig,
      DirichletSdk.InitListener initListener,
      boolean fetchConfigFromRemote
  ) {
    // This call only turns debug logging on; a later init with mIsDebug false leaves an earlier
    // true in place.
    if (dirichletAdConfig.mIsDebug) {
      DirichletADLogger.setIsDebug(true);
    }
    SafeSP.initialize(context);
    MediationDynamicParamManager.getInstance().init(context);
    // Stored before configs are built, so request IDs made from now on carry this media ID.
    this.mMediaId = dirichletAdConfig.mMediaId;
    this.dirichletAdConfig = dirichletAdConfig;
    configHelper = ConfigHelper.getInstance();
    DirichletAdCustomController customController = dirichletAdConfig.mCustomController;
    // Passes true only when a custom controller exists and it allows phone-state use; a null
    // controller counts as not allowed.
    bg.a.a.a(customController != null && customController.isCanUsePhoneState());
    OaidModel.prefetchAllOaids(context);
    UserAgentStrategy.get().init(context);
    UserAgentStrategy.get().getUASync();
    TrackingManager.getInstance().init(context, null, null);
    TrackingManager.getInstance().registerSiriusDeviceDecisions(
        MediationDynamicParamManager.getInstance().getDeviceDecisionContext());
    // 初始化 配置
    configHelper.initMediaConfigs(context, dirichletAdConfig, initListener, fetchConfigFromRemote);
    // Space configs are built after media configs from the same config object; initListener goes
    // only to the media step.
    configHelper.initSpaceConfigs(context, dirichletAdConfig);

    // Called only to create the singleton now; the returned instance is dropped.
    LuaScriptManager.getInstance();
    ApplicationLifecycleMonitor.getInstance().init(context);
    RewardCapsuleProcessBridge.getInstance().init(context);
  }

  /**
   * 单例
   */
  public static DirichletSdkImpl getInstance() {
    // The outer check skips the lock once the instance exists; the inner check stops two threads
    // that both saw null from building two instances.
    if (instance == null) {
      synchronized (DirichletSdkImpl.class) {
        if (instance == null) {
          instance = new DirichletSdkImpl();
        }
      }
    }
    return instance;
  }

  /**
   * 生成请求 ID
   */
  public String createAdRequestId(long localID) {
    // Example: with mMediaId 1000 and localID 42, this passes 1000 and "42"; before init, mMediaId
    // is still 0.
    return DirichletRequest.createRequestId(mMediaId, String.valueOf(localID));
  }

  public DirichletAdConfig getDirichletAdConfig() {
    return dirichletAdConfig;
  }

  /**
  * 开屏广告
  */
  public void loadSplashAd(Context context, DirichletAdRequest dirichletAdRequest, DirichletAdNative.SplashAdListener listener) {
    // A null request throws here on the caller's thread, before the null-context check inside the
    // task.
    loadSplashAd(context, dirichletAdRequest, createAdRequestId(dirichletAdRequest.spaceId), listener);
  }
  public void loadSplashAd(Context context, DirichletAdRequest dirichletAdRequest, String requestId, DirichletAdNative.SplashAdListener listener) {
    // A null context ends the task without calling the listener.
    ThreadManager.syncExecute(() -> {
      if (context == null) {
        return;
      }
      // Each load gets a new pool, so no loaded ads are shared between requests.
      AdsPool adPool = new AdsPool<>();
      AdsLoadRunnable adLoadRunnable = new AdsLoadRunnable<>(
              context, AdType.SplashAd, dirichletAdRequest, new SplashAdListenerWrapper(listener), adPool, requestId);
      // run() is called directly, so the load runs on whatever thread syncExecute uses for this
      // lambda.
      adLoadRunnable.run();
    });
  }

  /**
   * 横幅广告
   */
  public void loadBannerAd(Context context, DirichletAdRequest dirichletAdRequest, DirichletAdNative.BannerAdListener listener) {
    loadBannerAd(context, dirichletAdRequest, createAdRequestId(dirichletAdRequest.spaceId), listener);
  }
  /**
   * Same flow as loadSplashAd, with AdType.Banner and a banner listener wrapper.
   */
  public void loadBannerAd(Context context, DirichletAdRequest dirichletAdRequest, String requestId, DirichletAdNative.BannerAdListener listener) {
    ThreadManager.syncExecute(() -> {
      if (context == null) {
        return;
      }
      AdsPool adPool = new AdsPool<>();
      AdsLoadRunnable adLoadRunnable = new AdsLoadRunnable<>(
              context, AdType.Banner, dirichletAdRequest, new BannerAdListenerWrapper(listener), adPool, requestId);
      adLoadRunnable.run();
    });
  }

  /**
   * 插屏广告
   */
  public void loadInterstitialAd(Context context, DirichletAdRequest dirichletAdRequest, DirichletAdNative.InterstitialAdListener listener) {
    loadInterstitialAd(context, dirichletAdRequest, createAdRequestId(dirichletAdRequest.spaceId), listener);
  }
  /**
   * Same flow as loadSplashAd, with AdType.InterstitialAd and an interstitial wrapper.
   */
  public void loadInterstitialAd(Context context, DirichletAdRequest dirichletAdRequest, String requestId, DirichletAdNative.InterstitialAdListener listener) {
    ThreadManager.syncExecute(() -> {
      if (context == null) {
        return;
      }
      AdsPool adPool = new AdsPool<>();
      AdsLoadRunnable adLoadRunnable = new AdsLoadRunnable<>(
              context, AdType.InterstitialAd, dirichletAdRequest, new InterstitialAdListenerWrapper(listener), adPool, requestId);
      adLoadRunnable.run();
    });
  }

  /**
   * 激励视频广告
   */
  public void loadRewardVideoAd(Context context, DirichletAdRequest dirichletAdRequest, DirichletAdNative.RewardVideoAdListener listener) {
    loadRewardVideoAd(context, dirichletAdRequest, createAdRequestId(dirichletAdRequest.spaceId), listener);
  }
  /**
   * Same flow as loadSplashAd, with AdType.RewardedAd and a reward video wrapper.
   */
  public void loadRewardVideoAd(Context context, DirichletAdRequest dirichletAdRequest, String requestId, DirichletAdNative.RewardVideoAdListener listener) {
    ThreadManager.syncExecute(() -> {
      if (context == null) {
        return;
      }
      AdsPool adPool = new AdsPool<>();
      AdsLoadRunnable adLoadRunnable = new AdsLoadRunnable<>(
              context, AdType.RewardedAd, dirichletAdRequest, new RewardVideoAdListenerWrapper(listener), adPool, requestId);
      adLoadRunnable.run();
    });
  }

  /**
   * 原生广告
   */
  public void loadNativeFeedAd(Context context, DirichletAdRequest dirichletAdRequest, DirichletAdNative.NativeFeedAdListener listener) {
    loadNativeFeedAd(context, dirichletAdRequest, createAdRequestId(dirichletAdRequest.spaceId), listener);
  }
  /**
   * Same flow as loadSplashAd, with AdType.NativeFeedAd and a native feed wrapper.
   */
  public void loadNativeFeedAd(Context context, DirichletAdRequest dirichletAdRequest, String requestId, DirichletAdNative.NativeFeedAdListener listener) {
    ThreadManager.syncExecute(() -> {
      if (context == null) {
        return;
      }
      AdsPool adPool = new AdsPool<>();
      AdsLoadRunnable adLoadRunnable = new AdsLoadRunnable<>(
              context, AdType.NativeFeedAd, dirichletAdRequest, new NativeFeedAdListenerWrapper(listener), adPool, requestId);
      adLoadRunnable.run();
    });
  }

  /**
   * 信息流
   */
  public void loadExpressFeedAd(Context context, DirichletAdRequest dirichletAdRequest, DirichletAdNative.NativeExpressAdListener listener) {
    loadExpressFeedAd(context, dirichletAdRequest, createAdRequestId(dirichletAdRequest.spaceId), listener);
  }
  /**
   * Same flow as loadSplashAd, with AdType.ExpressFeedAd and an express feed wrapper.
   */
  public void loadExpressFeedAd(Context context, DirichletAdRequest dirichletAdRequest, String requestId, DirichletAdNative.NativeExpressAdListener listener) {
    ThreadManager.syncExecute(() -> {
      if (context == null) {
        return;
      }
      AdsPool adPool = new AdsPool<>();
      AdsLoadRunnable adLoadRunnable = new AdsLoadRunnable<>(
              context, AdType.ExpressFeedAd, dirichletAdRequest, new ExpressFeedAdListenerWrapper(listener), adPool, requestId);
      adLoadRunnable.run();
    });
  }

  public boolean isAggregated() {
    return isAggregated;
  }

  /**
   * 设置第三方版本号
   */
  public void setThirdSdkVersion(
      AdNetworkType type, String thirdPartySdkVersion, String adapterVersion
  ) {
    // ConcurrentHashMap rejects null keys and values, so a null type throws here; null version
    // strings inside the Pair are allowed.
    versionMap.put(type, new Pair<>(thirdPartySdkVersion, adapterVersion));
  }
  /**
  * 获取第三方 sdk 版本
  */
  public String getSdkVersion(AdNetworkType type) {
    Pair<String, String> pair = null;
    if (versionMap.containsKey(type)) {
      pair = versionMap.get(type);
    }
    // Returns "" when the network was never registered, but returns null if the stored pair holds
    // a null SDK version.
    return pair == null ? "" : pair.first;
  }

  /**
  * 获取第三方 adapter 版本
  */
  public String getSdkAdapterVersion(AdNetworkType type) {
    Pair<String, String> pair = null;
    if (versionMap.containsKey(type)) {
      pair = versionMap.get(type);
    }
    // Gives the adapter half of the same pair, with the same "" fallback.
    return pair == null ? "" : pair.second;
  }

  public synchronized void update(DirichletAdConfig adConfig) {
    // m1.a is the context passed on below; if init has not run or m1.a is null, the new config is
    // dropped entirely.
    if (this.dirichletAdConfig == null || m1.a == null) {
      return;
    }
    // Configs are rebuilt only when the media ID changes, with no listener and no remote fetch.
    // Example: at media 1000, an update with 1000 only swaps the stored config, while 2000
    // rebuilds both config sets.
    if (this.mMediaId != adConfig.mMediaId) {
      this.mMediaId = adConfig.mMediaId;
      configHelper.initMediaConfigs(
          m1.a,
          adConfig,
          null,
          false
      );
      configHelper.initSpaceConfigs(m1.a, adConfig);
    }
    this.dirichletAdConfig = adConfig;
  }


  public synchronized zd getMediaGlobalSettings() {
    return mediaGlobalSettings;
  }

  public synchronized JSONObject getMediaGlobalSettingsJson() {
    return mediaGlobalSettings.a();
  }

  public synchronized Map<String, String> getMediaGlobalSettingsMap() {
    return mediaGlobalSettings.b();
  }

  /**
   * 插入新的媒体全局配置
   *
   * @param key   配置字段
   * @param value 配置值
   */
  public synchronized void putMediaGlobalSettings(String key, String value) {
    // When zd.a returns false, nothing is sent to ConfigHelper.
    if (!mediaGlobalSettings.a(key, value)) {
      return;
    }
    // Before init sets configHelper, or while m1.a is null, the value stays only in memory.
    if (configHelper != null && m1.a != null) {
      configHelper.updateMediaGlobalSetting(m1.a, key, value);
    }
  }
}
