/*
 * Anti check result: code, message and isOk, or an error.
 */
package com.zenrotor.gamesdk.listener;

public interface OnAntiListener {
    void antiSuccess(String code, String msg, String isOk);

    void antiError(String code, String msg);
}
