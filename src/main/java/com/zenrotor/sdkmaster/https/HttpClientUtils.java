/*
 * Holds one shared OkHttp client for the SDK, along with direct, callback-based endpoint calls
 * built on it. The client is built on the first getInstance call. Its application interceptors
 * reject requests while offline, then sign, retry and finally log them, and it uses 30-second
 * timeouts. Each request method builds a form POST or a GET, enqueues it and reports back through
 * its own listener. Only checkUpdate moves its callbacks to the main thread; the others call
 * listeners or showPay on OkHttp's background thread. Network logging is decided at construction
 * and can be switched later through setNetDebug.
 */
package com.zenrotor.sdkmaster.https;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.zenrotor.gamesdk.HuoApplication;
import com.zenrotor.gamesdk.listener.OnAntiListener;
import com.zenrotor.gamesdk.listener.OnCSJErrorReportListener;
import com.zenrotor.gamesdk.listener.OnCSJRewardListener;
import com.zenrotor.gamesdk.listener.OnCheckUpDateListener;
import com.zenrotor.gamesdk.listener.OnPaymentListener;
import com.zenrotor.gamesdk.model.CustomPayParam;
import com.zenrotor.sdkmaster.inner.InnerSdkManager;
import com.zenrotor.sdkmaster.model.RetryIntercepter;
import com.zenrotor.sdkmaster.model.SignInterceptor;
import com.zenrotor.sdkmaster.utils.LogX;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtils {

    /**
     * Built once in the constructor; every request method here uses it, and getHttpClient hands
     * out this same instance.
     */
    private OkHttpClient httpClient;
    /**
     * Picks the logging interceptor's level: BODY when true, NONE otherwise.
     */
    private boolean netDebug = false;
    private PostmanHttpLoggingInterceptor loggingInterceptor;

    /**
     * Enables logging when the named activity from a separate package can be found on the device
     * or the host app is debuggable. In that case it turns on the utility library's log switch and
     * network body logging, and on API levels above KitKat it also turns on WebView remote
     * debugging. Otherwise it only switches library logging off and leaves netDebug as the
     * constructor set it.
     */
    private void checkLogOpen() {
        if (ActivityUtils.isActivityExists("com.zenrotor.openlogapp", "com.zenrotor.openlogapp.MainActivity")||isHostAppDebuggable()) {
            LogX.e("zenrotorV8","log is open!");
            LogUtils.getConfig().setLogSwitch(true);
            netDebug = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } else {
            LogUtils.getConfig().setLogSwitch(false);
        }
    }

    public static HttpClientUtils getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * The JVM initializes this holder, and so builds the client, only on the first getInstance
     * call, and class initialization makes that single construction thread-safe.
     */
    private static class SingletonHolder {
        private static HttpClientUtils instance = new HttpClientUtils();
    }

    private HttpClientUtils () {
        // The debug check goes through the SDK manager's app context. If that context isn't set
        // when the singleton is first built, this yields false, and only the activity check in
        // checkLogOpen can enable logging.
        netDebug = isHostAppDebuggable();
        checkLogOpen();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Added first, so an offline device fails at once with NoNetworkException before signing,
        // retries or logging take place.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (!NetworkUtils.isConnected()) {
                    throw new NoNetworkException();
                }
                return chain.proceed(chain.request());
            }
        });

        builder.addInterceptor(new SignInterceptor());


        // Application interceptors run in the order they were added, so requests reaching the
        // retry layer are already signed, and its calls to proceed pass through the logging
        // interceptor.
        builder.addInterceptor(new RetryIntercepter(3));

        // Kept in a field so setNetDebug can change its level later; the client holds this same
        // instance, so a change applies to the requests that follow.
        loggingInterceptor = new PostmanHttpLoggingInterceptor();
        loggingInterceptor.setLevel(netDebug ? PostmanHttpLoggingInterceptor.Level.BODY : PostmanHttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);

        httpClient = builder
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public boolean isNetDebug() {
        return netDebug;
    }

    /**
     * Only toggles network body logging; unlike checkLogOpen, it leaves the library log switch and
     * WebView debugging untouched.
     */
    public void setNetDebug(boolean netDebug) {
        this.netDebug = netDebug;
        if (loggingInterceptor != null) {
            loggingInterceptor.setLevel(netDebug ? PostmanHttpLoggingInterceptor.Level.BODY : PostmanHttpLoggingInterceptor.Level.NONE);
        }
    }

    /**
     * 激励回调接口
     * @param extrasParams
     * @param listener
     */
    public void pangolinSDKReward(String extrasParams, final OnCSJRewardListener listener){

        FormBody formBody = new FormBody.Builder()
                .add("extras_params", extrasParams)
                .build();

        Request request = new Request.Builder()
                .url("https://report.example/public/index.php/index/test/guanggao_jiangli")
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's worker thread for transport failures, such as hitting a
                // 30-second timeout; a listener doing UI work must switch threads itself.
                listener.rewardFailure();
                LogX.i("getZhiFuBaoJianMian","IOException"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogX.i("getZhiFuBaoJianMian" , response.toString());
                String responseData = response.body().string();
                // Success means HTTP status exactly 200, whatever the body contains; the body is
                // read only for logging, and a 201 would count as failure.
                if(response.code() == 200){
                    listener.rewardSuccess();
                }else {
                    listener.rewardFailure();
                }
                LogX.i("pangolinSDKReward",responseData);
            }
        });

    }

    /**
     * 穿山甲错误信息上报接口
     * @param extrasParams
     * @param listener
     */
    public void errorReport(String extrasParams, final OnCSJErrorReportListener listener){

        LogX.i("extras_params == " , extrasParams);
        FormBody formBody = new FormBody.Builder()
                .add("extras_params", extrasParams)
                .build();

        Request request = new Request.Builder()
                .url("https://report.example/public/index.php/index/test/guanggao_cuowu_log")
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.reportFailure();
                LogX.i("errorReport","IOException"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogX.i("errorReport" , response.toString());
                String responseData = response.body().string();
                // Same rule as pangolinSDKReward: only status 200 calls reportSuccess, and any
                // other status or a transport failure calls reportFailure.
                if(response.code() == 200){
                    listener.reportSuccess();
                }else {
                    listener.reportFailure();
                }
                LogX.i("pangolinSDKReward",responseData);
            }
        });

    }
   /**
     * 获取实防认证接口
     * @param uid
     * @param context
     * @param antiListener
     */
    public void getAntiStatus(String uid, Context context, final OnAntiListener antiListener){
        LogX.i("getAntiStatus", "uid"+uid+"context"+context);

       FormBody formBody = new FormBody.Builder()
               .add("uid", uid)
               .build();

        Request request = new Request.Builder()
               .url("https://sdk-api.example/renzhen/checkLoginOk")
               .post(formBody)
               .build();



        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogX.i("postPayHttp renzhen",e.toString());

                // Transport failures and, through the JSON catch below, unparsable replies both
                // end here, always passing the literal "400" as code and the exception text as
                // message.
                antiListener.antiError("400", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseData = response.body().string();

                try {
                    // The HTTP status is not checked, so any body with code, msg and is_ok goes to
                    // antiSuccess. Android's getString turns numbers into strings, so {"code":200}
                    // gives "200". If any of the three keys is missing, getString throws and the
                    // failure path runs.
                    final JSONObject jsonObject = new JSONObject(responseData);
                    LogX.i("jsonObject", String.valueOf(jsonObject));
                    LogX.i("code", jsonObject.getString("code"));
                    LogX.i("msg", jsonObject.getString("msg"));
                    LogX.i("is_ok", jsonObject.getString("is_ok"));
                    /*获取返回值*/
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    String isOk = jsonObject.getString("is_ok");
                        /*返回数据*/
                    antiListener.antiSuccess(code, msg, isOk);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reuses this callback's own onFailure, so JSON errors reach antiError with
                    // the same "400" code.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }
    /**
     * 获取子渠道url执行
     * @param report_type 报告类型
     * @param userID 用户id 上报成功的时候传
     */
    public void getHuosuActions(String report_type,String userID){
        // A report that nobody waits on: there is no listener, the outcome is only logged, and
        // report_child_typem and is_success are always sent as "0" and "1".
        String oaid =HuoApplication.getOaid();
        FormBody formBody = new FormBody.Builder()
                .add("productId", "YOUR_PRODUCT_ID")
                .add("deviceId", oaid)
                .add("report_type", report_type)
                .add("report_child_typem", "0")
                .add("is_success", "1")
                .add("uid", userID)
                .build();
        LogX.i("postPayHttp3",formBody.toString());
        Request request = new Request.Builder()
                .url("https://sdk-api.example/gameAdClick/getHuosuActions")
                .post(formBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogX.i("postPayHttp",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                LogX.i("postPayHttp",response.toString());
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }

    /**
     * 获取支付宝减免券信息
     * @param customPayParam
     * @param listener
     */
    public void getZhiFuBaoJianMian(CustomPayParam customPayParam, final OnPaymentListener listener){

        // No method is set, so this request is a plain GET.
        Request request = new Request.Builder()
                .url("https://pay-api.example/help/youhui")
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogX.i("getZhiFuBaoJianMian","IOException"+e.toString());
                // Clearing the stored data to an empty string before showPay means the payment
                // flow still opens after a failure, just without that data.
                InnerSdkManager.getInstance().zfbData = "";


                InnerSdkManager.getInstance().showPay(customPayParam, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogX.i("getZhiFuBaoJianMian" , response.toString());
                try {
                    // The HTTP status is ignored. The body must be JSON with a data key; if it
                    // isn't, the JSONException path clears the stored data and then calls showPay.
                    String responseData = response.body().string();
                    final JSONObject jsonObject = new JSONObject(responseData);
                    LogX.i("getZhiFuBaoJianMian",responseData);

                    String data = jsonObject.getString("data");

                    InnerSdkManager.getInstance().zfbData = data;

                    InnerSdkManager.getInstance().showPay(customPayParam, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });

    }

    /**
     * Reads FLAG_DEBUGGABLE from the host's ApplicationInfo; a missing context or any throwable
     * counts as not debuggable.
     */
    private boolean isHostAppDebuggable() {
        try {
            Context appContext = InnerSdkManager.getInstance().getAppContext();
            return (appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 请求游戏更新接口
     * @param packageName
     * @param listener
     */
    public void checkUpdate(String packageName, final OnCheckUpDateListener listener) {
        FormBody formBody = new FormBody.Builder()
                .add("package_name", packageName)
                .build();

        Request request = new Request.Builder()
                .url("https://sdk-api.example/g1/xxversion")
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            // Created for each checkUpdate call and bound to the main looper, so both checkSuccess
            // and checkError are posted to the UI thread.
            private final Handler mainHandler = new Handler(Looper.getMainLooper());
            @Override
            public void onFailure(Call call, IOException e) {
                logError("Network Failure: " + e.getMessage());
                notifyErrorOnMainThread(listener, "Network Failure: " + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every exit, including the early return for
                // non-2xx statuses; a 404 gives checkError("HTTP Error: 404").
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        logError("HTTP Error: " + response.code());
                        notifyErrorOnMainThread(listener, "HTTP Error: " + response.code());
                        return;
                    }
                    String responseData = responseBody.string();
                    LogX.d("UpdateCheck", "Response Data: " + responseData); // 调试日志
                    parseResponseData(responseData, listener);
                } catch (Exception e) {
                    logError("Response Processing Error: " + e.getMessage());
                    notifyErrorOnMainThread(listener, e.getMessage());
                }
            }
            private void parseResponseData(String responseData, OnCheckUpDateListener listener) {
                try {
                    // All four keys are required, and a missing one ends in checkError with the
                    // JSON error text. Numeric values are turned into strings, so "version":3
                    // arrives as "3".
                    final JSONObject jsonObject = new JSONObject(responseData);
                    String version = jsonObject.getString("version");
                    String gameUrl = jsonObject.getString("gameURL");
                    String force = jsonObject.getString("force");
                    String rVersion = jsonObject.getString("rVersion");
                    notifySuccessOnMainThread(listener, version, rVersion, gameUrl, force);
                } catch (JSONException e) {
                    logError("JSON Parsing Error: " + e.getMessage());
                    notifyErrorOnMainThread(listener, e.getMessage());
                }
            }
            private void logError(String message) {
                LogX.e("UpdateCheck", message);
            }

            private void notifyErrorOnMainThread(OnCheckUpDateListener listener, String message) {
                mainHandler.post(() -> listener.checkError(message));
            }
            private void notifySuccessOnMainThread(OnCheckUpDateListener listener, String version, String rVersion, String gameUrl, String force) {
                mainHandler.post(() -> listener.checkSuccess(version, rVersion, gameUrl, force));
            }
        });
    }
}
