/*
 * Update check result: versions, game URL and force flag, or an error.
 */
package com.zenrotor.gamesdk.listener;

public interface OnCheckUpDateListener {
    void checkSuccess(String version, String rVersion, String gameUrl, String force);

    void checkError(String msg);
}
