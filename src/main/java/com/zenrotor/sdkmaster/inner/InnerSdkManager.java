/*
 * Keeps the application context and places payment orders. showPay posts the order form, including
 * the current zfbData, to the payment endpoint asynchronously. It reports the outcome through
 * OnPaymentListener. Only a JSON answer whose status is "paid" counts as success. Network errors,
 * any other status and unparsable answers all become payFail.
 */
package com.zenrotor.sdkmaster.inner;

import android.content.Context;

import com.zenrotor.gamesdk.listener.OnPaymentListener;
import com.zenrotor.gamesdk.model.CustomPayParam;
import com.zenrotor.sdkmaster.https.HttpClientUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerSdkManager {
    private static final InnerSdkManager INSTANCE = new InnerSdkManager();
    private volatile Context appContext;
    /** 支付宝减免券信息，随订单发送 */
    public volatile String zfbData = "";

    public static InnerSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Storing the application context avoids tying the singleton to a caller's Activity.
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * 下单，并告诉 listener 是否已支付
     */
    public void showPay(CustomPayParam param, OnPaymentListener listener) {
        // zfbData is read at send time, so a value set after this call is not included.
        FormBody formBody = new FormBody.Builder()
                .add("cp_order_id", param.cpOrderId)
                .add("product_name", param.productName)
                .add("product_price", param.productPrice)
                .add("zfb_data", zfbData)
                .build();
        Request request = new Request.Builder()
                .url("https://pay-api.example/pay/order")
                .post(formBody)
                .build();
        // enqueue returns at once; both callbacks run on OkHttp's background thread, so listeners
        // must move to the UI thread themselves.
        HttpClientUtils.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures report the exception text as the message.
                listener.payFail(param.cpOrderId, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Only the exact status "paid" succeeds; any other or missing status fails,
                    // with "msg", or "" if absent.
                    if ("paid".equals(jsonObject.optString("status"))) {
                        listener.paySuccess(param.cpOrderId);
                    } else {
                        listener.payFail(param.cpOrderId, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that isn't JSON fails the payment with the parse error's text.
                    listener.payFail(param.cpOrderId, e.toString());
                }
            }
        });
    }
}
