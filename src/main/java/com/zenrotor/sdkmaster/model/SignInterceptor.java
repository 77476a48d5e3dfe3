/*
 * Adds an MD5 signature header computed from the request's form fields.
 */
package com.zenrotor.sdkmaster.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * Signs each request: header "sign" = MD5 of its sorted form parameters, "k=v" joined by "&".
 */
public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        List<String> params = new ArrayList<>();
        // Requests without a form body sign an empty parameter list.
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                // FormBody returns decoded names and values, so the signature covers the decoded
                // text, not the URL-encoded form.
                params.add(form.name(i) + "=" + form.value(i));
            }
        }
        // Sorting whole "k=v" strings makes field order irrelevant: b=2 and a=1 sign as "a=1&b=2".
        Collections.sort(params);
        String sign = ByteString.encodeUtf8(String.join("&", params)).md5().hex();
        // header() replaces any "sign" header already on the request.
        return chain.proceed(request.newBuilder().header("sign", sign).build());
    }
}
