package com.tapsdk.tapad;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Media global settings.
 */
public class zd {
  private final Map<String, String> settings = new HashMap<>();

  // false when the key is empty or the value is unchanged
  public boolean a(String key, String value) {
    if (TextUtils.isEmpty(key) || TextUtils.equals(settings.get(key), value)) {
      return false;
    }
    settings.put(key, value);
    return true;
  }

  public JSONObject a() {
    return new JSONObject(settings);
  }

  public Map<String, String> b() {
    return new HashMap<>(settings);
  }
}
