/*
 * Builds request ids and the JSON body of an ad request from SDK state.
 */
package com.tapsdk.tapad.group.http.infos;

import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.config.ConfigHelper;
import com.tapsdk.tapad.group.config.DirichletSdkImpl;
import com.tapsdk.tapad.group.model.OaidModel;
import com.tapsdk.tapad.group.utils.UserAgentStrategy;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DirichletRequest {

  /**
   * Example: mediaId 1001 and localId "123" give "1001_123_" followed by 32 hex digits; the random
   * UUID makes repeated calls differ.
   */
  public static String createRequestId(long mediaId, String localId) {
    return mediaId + "_" + localId + "_" + UUID.randomUUID().toString().replace("-", "");
  }

  /**
   * Reads the media id, cached global settings, user agent and OAID at call time, so init and OAID
   * prefetch should precede it.
   */
  public static JSONObject adRequest(String requestId, long spaceId, AdType adType) throws JSONException {
    long mediaId = DirichletSdkImpl.getInstance().mMediaId;
    JSONObject mediaConfig = ConfigHelper.getInstance().getMediaConfig(mediaId);
    return new JSONObject()
        .put("request_id", requestId)
        .put("media_id", mediaId)
        .put("space_id", spaceId)
        .put("ad_type", adType.name())
        .put("user_agent", UserAgentStrategy.get().getUASync())
        .put("oaid", OaidModel.getOaid())
        .put(DirichletSdkImpl.MEDIA_GLOBAL_SETTINGS,
            mediaConfig == null ? null : mediaConfig.optJSONObject(DirichletSdkImpl.MEDIA_GLOBAL_SETTINGS));
  }
}
