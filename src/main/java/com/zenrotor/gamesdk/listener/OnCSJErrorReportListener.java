/*
 * Says whether an error report succeeded or failed.
 */
package com.zenrotor.gamesdk.listener;

public interface OnCSJErrorReportListener {
    void reportSuccess();

    void reportFailure();
}
