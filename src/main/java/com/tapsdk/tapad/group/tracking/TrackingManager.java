/*
 * The endpoint path, executor and device-fact map hold defaults until init or registration
 * replaces them. Each report is built and sent later on the executor, using whatever values are
 * current at that moment.
 */
package com.tapsdk.tapad.group.tracking;

import android.content.Context;

import com.tapsdk.tapad.group.config.DirichletSdkImpl;
import com.tapsdk.tapad.group.http.DirichletHttp;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Posts SDK events, with the device facts, to the ad backend's tracking endpoint.
 */
public class TrackingManager {
  private static final TrackingManager INSTANCE = new TrackingManager();
  private volatile String trackingPath = "/track";
  private volatile Executor executor = Executors.newSingleThreadExecutor();
  private volatile Map<String, String> deviceDecisions = new HashMap<>();

  public static TrackingManager getInstance() {
    return INSTANCE;
  }

  /**
   * A null argument keeps the current value, so init can override just one setting.
   */
  public void init(Context context, String trackingPath, Executor executor) {
    if (trackingPath != null) {
      this.trackingPath = trackingPath;
    }
    if (executor != null) {
      this.executor = executor;
    }
  }

  /**
   * Stores the map by reference; later changes by the caller show up in later reports.
   */
  public void registerSiriusDeviceDecisions(Map<String, String> deviceDecisions) {
    this.deviceDecisions = deviceDecisions;
  }

  public void reportStatusEvent(SdkStatusEvent event, Map<String, Object> params) {
    // Sending happens on the executor, so the caller never blocks, and failures only reach the
    // debug log.
    executor.execute(() -> {
      try {
        // Caller params go in first, so event, media_id and device overwrite params of the same
        // name.
        JSONObject body = new JSONObject(params)
            .put("event", event.name())
            .put("media_id", DirichletSdkImpl.getInstance().mMediaId)
            .put("device", new JSONObject(deviceDecisions));
        DirichletHttp.post(trackingPath, body);
      } catch (Exception e) {
        DirichletADLogger.d("report " + event + " failed: " + e);
      }
    });
  }
}
