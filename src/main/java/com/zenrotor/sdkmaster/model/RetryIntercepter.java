/*
 * Resends a request until it succeeds or retries run out. It returns the last response or rethrows
 * the last IOException.
 */
package com.zenrotor.sdkmaster.model;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RetryIntercepter implements Interceptor {
    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // With maxRetry 2, at most 3 attempts are made; maxRetry 0 or less means a single attempt.
        for (int retry = 0; ; retry++) {
            try {
                Response response = chain.proceed(chain.request());
                if (response.isSuccessful() || retry >= maxRetry) {
                    return response;
                }
                // Closing the rejected response releases its connection before the next attempt.
                response.close();
            } catch (IOException e) {
                if (retry >= maxRetry) {
                    throw e;
                }
            }
        }
    }
}
