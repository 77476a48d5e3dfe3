/*
 * Blocking POST helper shared by the config, ad and tracking calls. execute() blocks the calling
 * thread, so the shown callers run it on background executors.
 */
package com.tapsdk.tapad.group.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the ad backend: JSON in, the answer's data out; an answer with a code other than 0
 * throws.
 */
public class DirichletHttp {
  public static final String HOST = "https://ad-api.example";
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
  private static final OkHttpClient CLIENT = new OkHttpClient();

  public static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
    Request request = new Request.Builder()
        .url(HOST + path)
        .post(RequestBody.create(JSON, body.toString()))
        .build();
    // try-with-resources closes the response, and with it the connection, on every path.
    try (Response response = CLIENT.newCall(request).execute()) {
      // The body is parsed before the status check, so a non-JSON error page throws JSONException
      // instead of the IOException below.
      JSONObject answer = new JSONObject(response.body().string());
      // Missing "code" defaults to -1 and counts as failure. {"code":1,"msg":"unknown media 999"}
      // throws IOException("unknown media 999").
      if (!response.isSuccessful() || answer.optInt("code", -1) != 0) {
        throw new IOException(answer.optString("msg", "HTTP " + response.code()));
      }
      // Null when the answer has no "data" object; callers handle that case.
      return answer.optJSONObject("data");
    }
  }
}
