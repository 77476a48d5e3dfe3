/*
 * Checks what HttpClientUtils sends and which callbacks it fires, against a local Backend that
 * answers its HTTPS calls. Each test hands the client listener proxies from listen, which append
 * every callback and its arguments to heard. It then blocks in awaitHeard, which runs the main
 * looper until enough callbacks have arrived. Backend.start runs in setUp before the client is
 * fetched, as its own comment requires. Request bodies are read back through sent, and tests that
 * change Backend's paid or coupon fields set them back at the end.
 */
package com.zenrotor.sdkmaster.https;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.*;

import backend.Backend;

import com.tapsdk.tapad.group.model.OaidModel;
import com.zenrotor.gamesdk.HuoApplication;
import com.zenrotor.gamesdk.listener.*;
import com.zenrotor.gamesdk.model.CustomPayParam;
import com.zenrotor.sdkmaster.inner.InnerSdkManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.*;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = HuoApplication.class)
public class HttpClientUtilsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * JUnit builds a new test object for each test method, so every test starts with an empty list.
   * A copy-on-write list lets callbacks from other threads add entries while the test thread reads
   * it.
   */
  private final List<String> heard = new CopyOnWriteArrayList<>();
  private Backend backend;
  private HttpClientUtils client;

  @Before
  public void setUp() throws Exception {
    // start returns the same instance after the first call, so received requests and the paid and
    // coupon fields carry over between tests. Counts are therefore taken before and compared
    // after.
    backend = Backend.start();
    client = HttpClientUtils.getInstance();
  }

  /** Records what a listener hears, with "(main)" when it hears it on the main thread. */
  private <T> T listen(Class<T> type) {
    // A no-argument callback is recorded by name alone, such as "rewardSuccess". One with
    // arguments is recorded like "antiSuccess[200, ok, 1]", with "(main)" added when it ran on the
    // main looper.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      heard.add(method.getName() + (args == null ? "" : Arrays.toString(args))
          + (Looper.myLooper() == Looper.getMainLooper() ? "(main)" : ""));
      return null;
    }));
  }

  /**
   * The count is cumulative within a test, and the whole ordered history comes back as one string
   * for a single assert.
   */
  private String awaitHeard(int count) throws InterruptedException {
    Backend.await(() -> heard.size() >= count);
    return heard.toString();
  }

  private String sent(String path, String field) {
    // The body is form-encoded, so placing it after "?" lets HttpUrl decode a field. For example,
    // extras_params=%7B%22trans_id%22%3A%22t1%22%7D yields {"trans_id":"t1"}.
    return HttpUrl.get("https://form.example/?" + backend.last(path)).queryParameter(field);
  }

  private static CustomPayParam order(String id) {
    CustomPayParam param = new CustomPayParam();
    param.cpOrderId = id;
    param.productName = "gems";
    param.productPrice = "6.00";
    return param;
  }

  private void networkOff() {
    // With no active network info, the connectivity check sees no network for the rest of the
    // test.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  @Test
  public void rewardErrorReportAndAntiStatusAreSignedAndAnswered() throws Exception {
    client.pangolinSDKReward("{\"trans_id\":\"t1\"}", listen(OnCSJRewardListener.class));
    // Each call is awaited before the next one starts, so the order of heard matches the order of
    // calls.
    awaitHeard(1);
    client.errorReport("{}", listen(OnCSJErrorReportListener.class));
    awaitHeard(2);
    client.getAntiStatus("u-real", app, listen(OnAntiListener.class));
    awaitHeard(3);
    client.getAntiStatus("u-anon", app, listen(OnAntiListener.class));
    awaitHeard(4);
    // Backend answers an unknown uid with code 1001 and no is_ok field, so parsing fails and the
    // client reports antiError 400 carrying the JSONException.
    client.getAntiStatus("nobody", app, listen(OnAntiListener.class));
    assertEquals("[rewardSuccess, reportSuccess, antiSuccess[200, ok, 1], antiSuccess[200, ok, 0], antiError[400, "
        + "java.io.IOException: org.json.JSONException: No value for is_ok]]", awaitHeard(5));
    assertEquals("{\"trans_id\":\"t1\"}", sent("/public/index.php/index/test/guanggao_jiangli", "extras_params"));
  }

  @Test
  public void huosuActionsSendTheOaidAsDeviceId() throws Exception {
    // Clears OaidModel's static oaid and reruns onCreate, so HuoApplication obtains an id again
    // before the request is made.
    java.lang.reflect.Field oaid = OaidModel.class.getDeclaredField("oaid");
    oaid.setAccessible(true);
    oaid.set(null, null);
    app.onCreate();
    client.getHuosuActions("2", "u-real");
    String path = "/gameAdClick/getHuosuActions";
    // getHuosuActions takes no listener, so the test waits for the recorded request instead.
    Backend.await(() -> !backend.received(path).isEmpty());
    assertFalse(HuoApplication.getOaid().isEmpty());
    assertEquals(HuoApplication.getOaid() + " YOUR_PRODUCT_ID 2 u-real", sent(path, "deviceId") + " "
        + sent(path, "productId") + " " + sent(path, "report_type") + " " + sent(path, "uid"));
  }

  @Test
  public void couponGoesWithTheOrderAndThePayServerSaysUnpaidUntilPaid() throws Exception {
    client.getZhiFuBaoJianMian(order("o-1"), listen(OnPaymentListener.class));
    awaitHeard(1);
    // After the first order, the coupon appears both in InnerSdkManager.zfbData and in the order's
    // zfb_data field.
    assertEquals(Backend.COUPON, InnerSdkManager.getInstance().zfbData);
    assertEquals(Backend.COUPON, sent("/pay/order", "zfb_data"));
    // Backend is shared across tests, so these changes are undone at the end of this test.
    backend.paid = true;
    backend.coupon = null;
    client.getZhiFuBaoJianMian(order("o-2"), listen(OnPaymentListener.class));
    assertEquals("[payFail[o-1, unpaid], paySuccess[o-2]]", awaitHeard(2));
    backend.paid = false;
    backend.coupon = Backend.COUPON;
  }

  @Test
  public void checkUpdateAnswersOnTheMainThreadAndRetriesAnUnknownPackage() throws Exception {
    client.checkUpdate("com.example.game", listen(OnCheckUpDateListener.class));
    awaitHeard(1);
    // The count taken after the known package is the baseline. An unknown package's 404 then
    // accounts for four more requests before checkError.
    int calls = backend.received("/g1/xxversion").size();
    client.checkUpdate("com.example.unknown", listen(OnCheckUpDateListener.class));
    assertEquals("[checkSuccess[2.1.0, 210, https://cdn.example/g.apk, 1](main), "
        + "checkError[HTTP Error: 404](main)]", awaitHeard(2));
    assertEquals(calls + 4, backend.received("/g1/xxversion").size());
  }

  @Test
  public void withoutNetworkEachCallEndsInItsFailureCallback() throws Exception {
    networkOff();
    // If the count is unchanged at the end, no call put a request on the wire while the network
    // was off.
    int before = backend.received.size();
    client.pangolinSDKReward("{}", listen(OnCSJRewardListener.class));
    awaitHeard(1);
    client.errorReport("{}", listen(OnCSJErrorReportListener.class));
    awaitHeard(2);
    client.getAntiStatus("u-real", app, listen(OnAntiListener.class));
    awaitHeard(3);
    // The failing pay path must reset zfbData to an empty string, which is asserted below.
    InnerSdkManager.getInstance().zfbData = "stale";
    client.getZhiFuBaoJianMian(order("o-3"), listen(OnPaymentListener.class));
    String noNetwork = new NoNetworkException().toString();
    assertEquals("[rewardFailure, reportFailure, antiError[400, " + noNetwork + "], payFail[o-3, " + noNetwork + "]]",
        awaitHeard(4));
    assertEquals("", InnerSdkManager.getInstance().zfbData);
    assertEquals(before, backend.received.size());
  }

  @Test
  public void netDebugLogsRequestsAndTheLogOpenerAppTurnsItOn() throws Exception {
    // With netDebug on, requests and response bodies are logged under the tag PostmanHttp. After
    // it is turned off, nothing more is logged there.
    client.setNetDebug(true);
    client.getAntiStatus("u-anon", app, listen(OnAntiListener.class));
    awaitHeard(1);
    client.setNetDebug(false);
    String logged = ShadowLog.getLogsForTag("PostmanHttp").toString();
    assertTrue(logged, logged.contains("POST https://sdk-api.example/renzhen/checkLoginOk") && logged.contains("is_ok"));
    ShadowLog.clear();
    client.getAntiStatus("u-anon", app, listen(OnAntiListener.class));
    awaitHeard(2);
    assertTrue(ShadowLog.getLogsForTag("PostmanHttp").isEmpty());
    // Fresh instances are built through the private constructor. netDebug starts false and becomes
    // true once the package manager knows the log opener app's MainActivity.
    Constructor<HttpClientUtils> constructor = HttpClientUtils.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    assertFalse(constructor.newInstance().isNetDebug());
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(
        new ComponentName("com.zenrotor.openlogapp", "com.zenrotor.openlogapp.MainActivity"));
    assertTrue(constructor.newInstance().isNetDebug());
  }

  /**
   * A bare form POST to any path, used to drive BaseServerCallback directly.
   */
  interface Api {
    @FormUrlEncoded
    @POST
    Call<Result<Object>> post(@Url String url, @Field("uid") String uid);
  }

  private BaseServerCallback<Object> callback(boolean showToast) {
    return new BaseServerCallback<Object>(showToast) {
      @Override
      public void onSuccess(Object data, String msg) {
        heard.add("onSuccess " + data + " " + msg);
      }

      @Override
      protected void onError(int errorCode, String msg) {
        heard.add("onError " + errorCode + " " + msg);
      }
    };
  }

  @Test
  public void baseServerCallbackSortsAnswersIntoSuccessAndErrors() throws Exception {
    // Built on the client's own OkHttpClient, so these requests pass Backend's sign check just as
    // the client's do. Answers are posted to the main looper, which awaitHeard runs.
    Api api = new Retrofit.Builder().baseUrl("https://sdk-api.example/").client(client.getHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r)).build().create(Api.class);
    api.post("renzhen/checkLoginOk", "u-real").enqueue(callback(true));
    awaitHeard(1);
    // A success shows no toast.
    assertNull(ShadowToast.getTextOfLatestToast());
    api.post("renzhen/checkLoginOk", "nobody").enqueue(callback(true));
    awaitHeard(2);
    // Code 1001 with showToast set shows the server's msg as a toast.
    assertEquals("unknown user", ShadowToast.getTextOfLatestToast());
    api.post("renzhen/nothing", "u-real").enqueue(callback(false));
    awaitHeard(3);
    // The 404 used showToast false, so the toast count stays at one.
    assertEquals(1, ShadowToast.shownToastCount());
    networkOff();
    api.post("renzhen/checkLoginOk", "u-real").enqueue(callback(true));
    // With no network the error code is -1, and the message comes from the callback itself rather
    // than from a server.
    assertEquals("[onSuccess null ok, onError 1001 unknown user, onError 404 服务器返回出错！, "
        + "onError -1 网络不给力哦，请检查网络设置]", awaitHeard(4));
  }
}
