/*
 * Robolectric tests that drive DirichletSdkImpl against a local Backend fixture. Each test clears
 * the SDK singleton and records listener calls through dynamic proxies. They then assert on the
 * text of those calls and on the JSON bodies the backend received. Init, request ids, config
 * updates, global settings, every load method, load errors and the thread factory's crash
 * reporting are all covered. Waits use Backend.await, because remote init and ad loads finish on
 * background threads.
 */
package com.tapsdk.tapad.group.config;

import static backend.Backend.MEDIA_ID;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import backend.Backend;

import com.tapsdk.tapad.group.*;
import com.tapsdk.tapad.group.DirichletAdNative.*;
import com.tapsdk.tapad.group.ads.AdInfo;
import com.tapsdk.tapad.group.model.OaidModel;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DirichletSdkImplTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Copy-on-write lists, because the main looper and background threads append while the test
   * thread reads.
   */
  private final List<AdInfo> ads = new CopyOnWriteArrayList<>();
  private final List<String> heard = new CopyOnWriteArrayList<>();
  private Backend backend;
  private DirichletSdkImpl sdk;

  @Before
  public void setUp() throws Exception {
    backend = Backend.start();
    // Only DirichletSdkImpl's singleton is cleared; ConfigHelper and the other singletons keep
    // state across tests.
    Field instance = DirichletSdkImpl.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    sdk = DirichletSdkImpl.getInstance();
  }

  /** Records what a listener hears; ad listeners hear on the main thread only. */
  private <T> T listen(Class<T> type) {
    // Any listener interface becomes a recorder. AdInfo arguments go to ads; other calls are
    // recorded as text, e.g. "onError 40001 no config for space 99" or a bare "onInitSuccess".
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      // Init callbacks are exempt, since remote init calls them on ThreadManager's thread.
      assertTrue(method.getName().startsWith("onInit") || Looper.myLooper() == Looper.getMainLooper());
      if (args != null && args[0] instanceof AdInfo) {
        ads.add((AdInfo) args[0]);
      } else {
        heard.add(method.getName() + (args == null ? "" : " " + args[0] + " " + args[1]));
      }
      return null;
    }));
  }

  private static DirichletAdConfig config(long mediaId) {
    DirichletAdConfig config = new DirichletAdConfig();
    config.mMediaId = mediaId;
    // Debug on, so DirichletADLogger output appears under tag DirichletAD.
    config.mIsDebug = true;
    return config;
  }

  private JSONObject json(String path) throws Exception {
    return new JSONObject(backend.last(path));
  }

  private String init(long mediaId, boolean remote) throws Exception {
    heard.clear();
    sdk.init(context, config(mediaId), listen(DirichletSdk.InitListener.class), remote);
    // Local init reports before returning, so only remote init needs the wait.
    Backend.await(() -> !remote || !heard.isEmpty());
    // The first call heard is the init result.
    return heard.remove(0);
  }

  @Test
  public void initFetchesAndCachesTheMediaConfigAndFailsForAnUnknownMedia() throws Exception {
    ShadowLog.clear();
    assertEquals("onInitSuccess", init(MEDIA_ID, true));
    assertEquals(MEDIA_ID, json("/media/config").getLong("media_id"));
    assertFalse(ShadowLog.getLogsForTag("DirichletAD").isEmpty());
    int fetches = backend.received("/media/config").size();
    // A local init must not contact the backend, so the fetch count is unchanged and the earlier
    // space map still answers.
    assertEquals("onInitSuccess", init(MEDIA_ID, false));
    assertEquals(fetches, backend.received("/media/config").size());
    assertEquals(AdType.RewardedAd, ConfigHelper.getInstance().getSpaceAdType(4));
    // The backend's msg for an unknown media reaches onInitFail unchanged.
    assertEquals("onInitFail 30001 unknown media 999", init(999, true));
    // Media 998 was never cached, so the default message is reported.
    assertEquals("onInitFail 30001 no media config", init(998, false));
  }

  @Test
  public void requestIdsAndSdkVersions() throws Exception {
    init(MEDIA_ID, true);
    String id = sdk.createAdRequestId(123);
    // The random suffix makes two ids for the same local id differ.
    assertTrue(id, id.startsWith("1001_123_") && !id.equals(sdk.createAdRequestId(123)));
    sdk.setThirdSdkVersion(AdNetworkType.CSJ, "1", "1a");
    sdk.setThirdSdkVersion(AdNetworkType.CSJ, "2", "2a");
    // The later call wins for CSJ; GDT was never set and gives two empty strings.
    assertEquals("2 2a ", sdk.getSdkVersion(AdNetworkType.CSJ) + " " + sdk.getSdkAdapterVersion(AdNetworkType.CSJ)
        + " " + sdk.getSdkVersion(AdNetworkType.GDT) + sdk.getSdkAdapterVersion(AdNetworkType.GDT));
  }

  @Test
  public void updateRebuildsConfigsForAnotherMediaIdAndIsIgnoredBeforeInit() throws Exception {
    // Before init, update is ignored and no config is stored.
    sdk.update(config(Backend.OTHER_MEDIA_ID));
    assertNull(sdk.getDirichletAdConfig());
    init(Backend.OTHER_MEDIA_ID, true);
    init(MEDIA_ID, true);
    // Changing the media id rebuilds the space map: space 21 appears, and the first media's space
    // 1 disappears.
    sdk.update(config(Backend.OTHER_MEDIA_ID));
    assertEquals(AdType.SplashAd, ConfigHelper.getInstance().getSpaceAdType(21));
    assertNull(ConfigHelper.getInstance().getSpaceAdType(1));
    DirichletAdConfig same = config(Backend.OTHER_MEDIA_ID);
    // Even with an unchanged media id, the new config object is stored.
    sdk.update(same);
    assertSame(same, sdk.getDirichletAdConfig());
  }

  @Test
  public void mediaGlobalSettingsAreForwardedAfterInitOnlyAndSentWithAdRequests() throws Exception {
    // Set before init, this reaches the SDK's map but not the cached media config, which ends up
    // holding only "level"; the empty key is rejected.
    sdk.putMediaGlobalSettings("channel", "store");
    init(MEDIA_ID, true);
    sdk.putMediaGlobalSettings("level", "3");
    sdk.putMediaGlobalSettings("", "x");
    assertEquals("3 store 2", sdk.getMediaGlobalSettingsJson().get("level") + " "
        + sdk.getMediaGlobalSettingsMap().get("channel") + " " + sdk.getMediaGlobalSettingsMap().size());
    String kept = ConfigHelper.getInstance().getMediaConfig(MEDIA_ID).getString(DirichletSdkImpl.MEDIA_GLOBAL_SETTINGS);
    assertEquals("{\"level\":\"3\"}", kept);
    sdk.loadBannerAd(context, new DirichletAdRequest(2), listen(BannerAdListener.class));
    Backend.await(() -> !ads.isEmpty());
    // The ad request carries the same settings text as the cache.
    assertEquals(kept, json("/ad").getString(DirichletSdkImpl.MEDIA_GLOBAL_SETTINGS));
  }

  @Test
  public void eachLoadMethodHandsTheHighestPricedAdToTheListener() throws Exception {
    init(MEDIA_ID, true);
    sdk.loadSplashAd(context, new DirichletAdRequest(1), listen(SplashAdListener.class));
    sdk.loadBannerAd(context, new DirichletAdRequest(2), listen(BannerAdListener.class));
    sdk.loadInterstitialAd(context, new DirichletAdRequest(3), listen(InterstitialAdListener.class));
    sdk.loadRewardVideoAd(context, new DirichletAdRequest(4), listen(RewardVideoAdListener.class));
    sdk.loadNativeFeedAd(context, new DirichletAdRequest(5), listen(NativeFeedAdListener.class));
    sdk.loadExpressFeedAd(context, new DirichletAdRequest(6), "my-id", listen(NativeExpressAdListener.class));
    Backend.await(() -> ads.size() == 6);
    for (AdInfo ad : ads) {
      // Spaces 1 to 6 are configured with AdType's constants in declaration order, and the
      // backend's highest price is 30.
      assertEquals(AdType.values()[(int) ad.spaceId - 1] + " 30", ad.adType + " " + ad.price);
      // The express feed load takes "my-id" as its request id prefix; the others use media id and
      // space.
      assertTrue(ad.requestId, ad.requestId.startsWith(ad.spaceId == 6 ? "my-id" : MEDIA_ID + "_" + ad.spaceId + "_"));
    }
    JSONObject body = json("/ad");
    // The test expects the express feed request to be the last /ad body received.
    assertEquals("my-id 1001 6 ExpressFeedAd " + OaidModel.getOaid(), body.getString("request_id") + " "
        + body.get("media_id") + " " + body.get("space_id") + " " + body.get("ad_type") + " " + body.get("oaid"));
    assertFalse(body.getString("user_agent").isEmpty());
  }

  @Test
  public void loadErrorsReachOnErrorAndANullContextCallsNothing() throws Exception {
    init(MEDIA_ID, true);
    // A null context produces no callback at all, which is why only four calls are heard.
    sdk.loadBannerAd(null, new DirichletAdRequest(2), listen(BannerAdListener.class));
    sdk.loadSplashAd(context, new DirichletAdRequest(2), listen(SplashAdListener.class));
    for (long space : new long[] {99, 7, 8}) {
      sdk.loadBannerAd(context, new DirichletAdRequest(space), listen(BannerAdListener.class));
    }
    Backend.await(() -> heard.size() == 4);
    // In order: 40002 for a type mismatch, 40001 for the unconfigured space 99, 40003 for space
    // 7's empty answer, 40004 for the backend error on space 8.
    assertEquals("[onError 40002 space 2 is Banner, not SplashAd, onError 40001 no config for space 99, "
        + "onError 40003 no ad for space 7, onError 40004 unknown space 8]", heard.toString());
    assertTrue(ads.isEmpty());
  }

  @Test
  public void threadFactoryNamesItsThreadsAndReportsWhatFails() throws Exception {
    init(MEDIA_ID, true);
    DirichletThreadFactory factory = new DirichletThreadFactory("tag");
    Thread thread = factory.newThread(() -> {
      throw new IllegalStateException("boom");
    });
    // The first thread is "tag_1", non-daemon and at normal priority 5.
    assertEquals("tag_1 false 5", thread.getName() + " " + thread.isDaemon() + " " + thread.getPriority());
    thread.start();
    // An uncaught exception on the thread is posted once to /track.
    Backend.await(() -> backend.received("/track").size() == 1);
    JSONObject event = json("/track");
    assertEquals("DIRICHLET_THREAD_POOL_EXCEPTION boom tag_1", event.get("event") + " " + event.get("error_msg")
        + " " + event.get("thread_name"));
    assertTrue(event.getString("error_stack_trace").startsWith("java.lang.IllegalStateException: boom\n\tat "));
    assertFalse(event.getJSONObject("device").getString("model").isEmpty());
    Thread next = factory.newThread(() -> { });
    // Calling the handler directly also reports, with the name of the thread passed in.
    next.getUncaughtExceptionHandler().uncaughtException(next, new RuntimeException("outside"));
    Backend.await(() -> backend.received("/track").size() == 2);
    assertEquals("tag_2", json("/track").getString("thread_name"));
  }
}
