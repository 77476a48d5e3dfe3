/*
 * Fetches the media config from the backend, caches it as JSON text in SafeSP under a per-media
 * key, and derives a space-id-to-AdType map from it. Init success is decided by whether a cached
 * config exists afterwards, not by whether the fetch worked. AdsLoadRunnable reads the map and
 * DirichletRequest reads the cache, so both depend on init having run first. Global settings edits
 * rewrite the same cached JSON.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;

import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.http.DirichletHttp;
import com.tapsdk.tapad.group.storage.SafeSP;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The media config, fetched from the ad backend and cached per media id, and its space configs.
 */
public class ConfigHelper {
  /**
   * Sent to onInitFail with the fetch error text, such as the backend's "unknown media 999", or
   * with "no media config" when nothing was fetched.
   */
  public static final int ERROR_NO_MEDIA_CONFIG = 30001;
  /**
   * Media id is appended, e.g. "media_config_1001", so each media id keeps its own cached config.
   */
  private static final String MEDIA_CONFIG_KEY = "media_config_";
  private static final ConfigHelper INSTANCE = new ConfigHelper();
  /**
   * Replaced wholesale by initSpaceConfigs and never changed in place, so readers on other threads
   * see either the old map or the new one.
   */
  private volatile Map<Long, AdType> spaceAdTypes = new HashMap<>();

  public static ConfigHelper getInstance() {
    return INSTANCE;
  }

  public void initMediaConfigs(
      Context context, DirichletAdConfig config, DirichletSdk.InitListener listener, boolean fetchRemote) {
    // A failed fetch leaves any earlier cache in place, so init can still succeed on an older
    // cached config.
    Runnable load = () -> {
      String error = "no media config";
      if (fetchRemote) {
        try {
          JSONObject mediaConfig = DirichletHttp.post("/media/config", new JSONObject().put("media_id", config.mMediaId));
          // The config must be cached before initSpaceConfigs runs, because that method reads the
          // config back from SafeSP rather than taking it as an argument.
          SafeSP.putString(MEDIA_CONFIG_KEY + config.mMediaId, mediaConfig.toString());
          DirichletADLogger.d("media config: " + mediaConfig);
          initSpaceConfigs(context, config);
        } catch (Exception e) {
          error = String.valueOf(e.getMessage());
        }
      }
      // Example: init(998, false) with no cache reports 30001 "no media config". Without a fetch
      // the space map is left as it was.
      if (listener != null && getMediaConfig(config.mMediaId) == null) {
        listener.onInitFail(ERROR_NO_MEDIA_CONFIG, error);
      } else if (listener != null) {
        listener.onInitSuccess();
      }
    };
    // The remote path runs on ThreadManager's thread, so its listener is called there; the local
    // path calls the listener before initMediaConfigs returns.
    if (fetchRemote) {
      ThreadManager.syncExecute(load);
    } else {
      load.run();
    }
  }

  public void initSpaceConfigs(Context context, DirichletAdConfig config) {
    Map<Long, AdType> types = new HashMap<>();
    JSONObject mediaConfig = getMediaConfig(config.mMediaId);
    JSONArray spaces = mediaConfig == null ? null : mediaConfig.optJSONArray("spaces");
    for (int i = 0; spaces != null && i < spaces.length(); i++) {
      try {
        JSONObject space = spaces.getJSONObject(i);
        // getLong and getString throw on missing keys, and valueOf throws on an unknown name, so
        // such entries are skipped; a repeated space_id keeps the later entry.
        types.put(space.getLong("space_id"), AdType.valueOf(space.getString("ad_type")));
      } catch (Exception ignored) {
        // a space of an unknown ad type is left out
      }
    }
    // With no cached config the new map is empty, so every space then fails with 40001.
    spaceAdTypes = types;
  }

  /**
   * Null for a space missing from the map, including every space before init.
   */
  public AdType getSpaceAdType(long spaceId) {
    return spaceAdTypes.get(spaceId);
  }

  /**
   * Parses the stored text on each call, so callers get a new object and edits persist only once
   * written back; unparsable text yields null.
   */
  public JSONObject getMediaConfig(long mediaId) {
    try {
      String cached = SafeSP.getString(MEDIA_CONFIG_KEY + mediaId, null);
      return cached == null ? null : new JSONObject(cached);
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * synchronized keeps two concurrent calls from each reading the old config and dropping the
   * other's key. Example: settings {"level":"3"} plus ("a", "b") are stored as
   * {"level":"3","a":"b"}.
   */
  public synchronized void updateMediaGlobalSetting(Context context, String key, String value) {
    long mediaId = DirichletSdkImpl.getInstance().mMediaId;
    JSONObject mediaConfig = getMediaConfig(mediaId);
    // Before a config is cached there is nothing to update, so the setting is not written anywhere
    // here.
    if (mediaConfig == null) {
      return;
    }
    JSONObject settings = mediaConfig.optJSONObject(DirichletSdkImpl.MEDIA_GLOBAL_SETTINGS);
    try {
      mediaConfig.put(DirichletSdkImpl.MEDIA_GLOBAL_SETTINGS,
          (settings == null ? new JSONObject() : settings).put(key, value));
    } catch (JSONException e) {
      return;
    }
    // SafeSP's apply updates the in-memory preferences at once, so the next getMediaConfig already
    // sees the new key.
    SafeSP.putString(MEDIA_CONFIG_KEY + mediaId, mediaConfig.toString());
  }
}
