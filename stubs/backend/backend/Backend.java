package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapsdk.tapad.group.AdType;

import java.io.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the code calls (sdk-api, pay-api, report and ad-api, all .example), which
 * can't be had here: an HTTPS tunnelling proxy on loopback that, once started, points this JVM at itself
 * and answers from its own small tables. Its pay endpoint is the billing stand-in: unpaid unless a test
 * sets {@link #paid}.
 */
public final class Backend extends Dispatcher {
  public static final long MEDIA_ID = 1001, OTHER_MEDIA_ID = 1002;
  public static final String COUPON = "zfb-coupon-5";
  /** uid -> is_ok (real-named). */
  private static final Map<String, String> USERS = new HashMap<>();
  /** media id -> its spaces' ad types; spaces 7 (no fill) and 8 (no ads at all) are Banners. */
  private static final Map<Long, Map<Long, AdType>> MEDIA = new HashMap<>();

  static {
    USERS.put("u-real", "1");
    USERS.put("u-anon", "0");
    Map<Long, AdType> spaces = new HashMap<>();
    for (AdType type : AdType.values()) {
      spaces.put(type.ordinal() + 1L, type);
    }
    spaces.put(7L, AdType.Banner);
    spaces.put(8L, AdType.Banner);
    MEDIA.put(MEDIA_ID, spaces);
    MEDIA.put(OTHER_MEDIA_ID, Collections.singletonMap(21L, AdType.SplashAd));
  }

  private static Backend instance;
  public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
  public volatile boolean paid;
  public volatile String coupon = COUPON;

  /** Starts the stand-in once; call it before any HTTP client is built. */
  public static synchronized Backend start() throws Exception {
    if (instance == null) {
      HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("sdk-api.example")
          .addSubjectAlternativeName("pay-api.example").addSubjectAlternativeName("report.example")
          .addSubjectAlternativeName("ad-api.example").build();
      KeyStore trust = KeyStore.getInstance("PKCS12");
      trust.load(null, null);
      trust.setCertificateEntry("stand-in", certificate.certificate());
      File file = File.createTempFile("stand-in", ".p12");
      file.deleteOnExit();
      try (OutputStream out = new FileOutputStream(file)) {
        trust.store(out, "changeit".toCharArray());
      }
      System.setProperty("javax.net.ssl.trustStore", file.getPath());
      System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
      System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
      MockWebServer server = new MockWebServer();
      instance = new Backend();
      server.setDispatcher(instance);
      server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
      server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
      server.start();
      System.setProperty("https.proxyHost", server.getHostName());
      System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }
    return instance;
  }

  @Override
  public MockResponse peek() {
    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    if ("CONNECT".equals(request.getMethod())) {
      return peek();
    }
    received.add(request);
    try {
      String host = request.getHeader("Host");
      return host.equals("ad-api.example") ? adBackend(request.getPath(), new JSONObject(text(request)))
          : answer(host + request.getPath(), request);
    } catch (Exception e) {
      return new MockResponse().setResponseCode(400);
    }
  }

  private MockResponse answer(String endpoint, RecordedRequest request) throws Exception {
    List<String> signed = new ArrayList<>();
    String body = text(request);
    HttpUrl form = HttpUrl.get("https://form.example/" + (body.isEmpty() ? "" : "?" + body));
    for (String name : form.queryParameterNames()) {
      signed.add(name + "=" + form.queryParameter(name));
    }
    Collections.sort(signed);
    if (!ByteString.encodeUtf8(String.join("&", signed)).md5().hex().equals(request.getHeader("sign"))) {
      return json(401, "bad sign");
    }
    switch (endpoint) {
      case "sdk-api.example/renzhen/checkLoginOk":
        String isOk = USERS.get(form.queryParameter("uid"));
        return isOk == null ? json(200, "unknown user", "code", 1001) : json(200, "ok", "is_ok", isOk);
      case "sdk-api.example/gameAdClick/getHuosuActions":
        return form.queryParameter("deviceId").isEmpty() ? json(400, "no device") : json(200, "ok");
      case "sdk-api.example/g1/xxversion":
        return !"com.example.game".equals(form.queryParameter("package_name")) ? json(404, "unknown package")
            : json(200, "ok", "version", "2.1.0", "rVersion", "210", "gameURL", "https://cdn.example/g.apk", "force", "1");
      case "pay-api.example/help/youhui":
        return json(200, "ok", "data", coupon);
      case "pay-api.example/pay/order":
        String status = paid ? "paid" : "unpaid";
        return form.queryParameter("cp_order_id") != null ? json(200, status, "status", status) : json(400, "no order");
      case "report.example/public/index.php/index/test/guanggao_cuowu_log":
      case "report.example/public/index.php/index/test/guanggao_jiangli":
        return form.queryParameter("extras_params") != null ? json(200, "ok") : json(400, "no extras_params");
      default:
        return json(404, "unknown endpoint");
    }
  }

  private MockResponse adBackend(String path, JSONObject body) throws Exception {
    Map<Long, AdType> spaces = MEDIA.get(body.optLong("media_id"));
    if (spaces == null) {
      return json(404, "unknown media " + body.optLong("media_id"));
    }
    JSONObject data = new JSONObject();
    if (path.equals("/media/config")) {
      JSONArray list = new JSONArray();
      for (Map.Entry<Long, AdType> space : spaces.entrySet()) {
        list.put(new JSONObject().put("space_id", space.getKey()).put("ad_type", space.getValue().name()));
      }
      data.put("media_id", body.getLong("media_id")).put("spaces", list);
    } else if (path.equals("/ad")) {
      long spaceId = body.getLong("space_id");
      long[] prices = spaceId == 7 ? new long[0] : new long[] {10, 30, 20};
      if (spaceId == 8 || spaces.get(spaceId) != AdType.valueOf(body.getString("ad_type"))) {
        return json(404, "unknown space " + spaceId);
      }
      JSONArray ads = new JSONArray();
      for (long price : prices) {
        ads.put(new JSONObject().put("price", price).put("title", "ad " + spaceId + "/" + price)
            .put("image_url", "https://cdn.example/" + spaceId + ".png"));
      }
      data.put("ads", ads);
    } else if (!path.equals("/track") || !body.has("event")) {
      return json(404, "unknown endpoint");
    }
    return json(200, "ok", "data", data, "code", 0);
  }

  /** {"code": status, "msg": msg} and the extra keys and values, which may replace code. */
  private static MockResponse json(int status, String msg, Object... extra) throws Exception {
    JSONObject body = new JSONObject().put("code", status).put("msg", msg);
    for (int i = 0; i < extra.length; i += 2) {
      body.put((String) extra[i], extra[i + 1]);
    }
    return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString());
  }

  /** The request's body, left unread. */
  public static String text(RecordedRequest request) {
    return request.getBody().clone().readUtf8();
  }

  /** The requests received for a path, oldest first. */
  public List<RecordedRequest> received(String path) {
    List<RecordedRequest> found = new ArrayList<>();
    for (RecordedRequest request : received) {
      if (request.getPath().startsWith(path)) {
        found.add(request);
      }
    }
    return found;
  }

  /** The body of the last request received for a path. */
  public String last(String path) {
    List<RecordedRequest> found = received(path);
    return text(found.get(found.size() - 1));
  }

  /** Runs the main looper until done holds; fails after 10 s. */
  public static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
      if (i == 1000) {
        throw new AssertionError("timed out");
      }
    }
  }
}
