/*
 * Turns Retrofit replies wrapped in Result<T> into one of two outcomes for subclasses: onSuccess
 * with the payload, or onError with a code and a short Chinese message for the user. Transport
 * failures, non-2xx statuses, empty bodies and non-success business codes all go through
 * dispatchError. dispatchError may show a toast and then calls onError, so subclasses never handle
 * raw Retrofit responses.
 */
package com.zenrotor.sdkmaster.https;

import android.content.Context;
import android.widget.Toast;

import com.zenrotor.sdkmaster.inner.InnerSdkManager;
import com.zenrotor.sdkmaster.utils.LogX;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseServerCallback<T> implements Callback<Result<T>> {
    private static final String TAG_HTTP_ERROR = "httpError";

    private static final int SUCCESS_CODE = 200;
    private static final int TOKEN_ERROR = 1002;
    private static final int INNER_ERROR = -1;

    /** 正常退出登录 */
    private int TYPE_NORMAL_LOGOUT = 1;
    /** 切换账号退出登录 */
    private int TYPE_SWITCH_ACCOUNT = 2;
    /** token过期 */
    private int TYPE_TOKEN_INVALID = 3;
    /** 是否显示错误弹窗 */
    private  boolean showToast=true;
    /**
     * With false, errors still reach onError but no toast appears; the no-arg constructor keeps
     * the default true.
     */
    public BaseServerCallback(boolean showToast) {
        this.showToast = showToast;
    }

    public BaseServerCallback(){}

    /**
     * onSuccess里的msg可忽略，同onError的msg，为错误的描述
     */
    public abstract void onSuccess(T data, String msg);

    /**
     * Empty by default, so subclasses may ignore failures. errorCode is the server's business
     * code, the HTTP status for non-2xx replies, or -1 for local failures such as lost network or
     * an unusable body.
     */
    protected void onError(int errorCode, String msg) {
    }

    @Override
    public void onFailure(Call<Result<T>> call, Throwable t) {
        LogX.e("httpFailure", "url: " + call.request().method() + " " + call.request().url(), t);
        // IOException covers connection and timeout failures and is shown as a network problem;
        // any other throwable is reported as the server being busy, both with -1.
        if (t instanceof IOException) {
            dispatchError(INNER_ERROR, "网络不给力哦，请检查网络设置");
        } else {
            dispatchError(INNER_ERROR, "服务器忙，请稍后重试");
        }
    }

    @Override
    public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        if (response.isSuccessful()) {
            Result<T> serverResult = response.body();
            try {
                if (serverResult != null) {
                    int code = serverResult.code;
                    // Both 200 and 0 count as business success; a 2xx reply carrying code 1002
                    // goes to onError with 1002 and the server's msg.
                    if (code == SUCCESS_CODE || code == 0) {
                        onSuccess(serverResult.data, serverResult.msg);
                    } else {
                        dispatchError(code, serverResult.msg);
                    }
                } else {
                    LogX.e(TAG_HTTP_ERROR, "body is null, url: " + call.request().url() + ", code: " + response.code());
                    dispatchError(INNER_ERROR, "服务器返回为空，请稍后重试");
                }

            } catch (Exception ex) {
                LogX.e(TAG_HTTP_ERROR, "handle body failed, serverResult=" + (serverResult == null ? "null" : serverResult.code + ":" + serverResult.msg), ex);
                dispatchError(INNER_ERROR, "格式解析出错，请稍后重试");
            }

        } else {
            String errData = "";
            try {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    errData = errorBody.string();
                    if (errData.length() > 1000) {
                        errData = errData.substring(0, 1000) + "...(truncated)";
                    }
                }
            } catch (Throwable e) {
                errData = "read errorBody failed: " + e;
            }
            final Request request = call.request();
            LogX.e(TAG_HTTP_ERROR, "url     : " + request.method() + " " + request.url());
            LogX.e(TAG_HTTP_ERROR, "code    : " + response.code() + " " + response.message());
            LogX.e(TAG_HTTP_ERROR, "resHead : " + response.headers());
            LogX.e(TAG_HTTP_ERROR, "errBody : " + errData);
            // Here the HTTP status, for example 500, becomes errorCode rather than a business
            // code.
            dispatchError(response.code(), "服务器返回出错！");
        }
    }

    private void dispatchError(int errorCode, String errMsg) {
        Context appContext = InnerSdkManager.getInstance().getAppContext();
        // If the SDK manager has no app context yet, the toast is skipped but onError still runs.
        if (showToast && appContext != null) {
            Toast.makeText(appContext, errMsg, Toast.LENGTH_SHORT).show();
        }
        onError(errorCode, errMsg);
    }
}
