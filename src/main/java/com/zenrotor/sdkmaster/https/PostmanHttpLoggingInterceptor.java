/*
 * Logs each request and response at BODY level, and passes traffic through untouched at NONE. The
 * level can change between calls.
 */
package com.zenrotor.sdkmaster.https;

import com.zenrotor.sdkmaster.utils.LogX;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class PostmanHttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "PostmanHttp";

    public enum Level {
        NONE, BODY
    }

    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        // The request body is copied into a buffer through writeTo, and readUtf8 then decodes
        // those bytes as UTF-8.
        Buffer body = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(body);
        }
        LogX.d(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers() + body.readUtf8());
        Response response = chain.proceed(request);
        // peekBody copies the whole body into memory and leaves the original unread, so the caller
        // can still consume the response.
        LogX.d(TAG, "<-- " + response.code() + " " + request.url() + "\n" + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
