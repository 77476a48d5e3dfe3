/*
 * Says whether a reward was granted or failed.
 */
package com.zenrotor.gamesdk.listener;

public interface OnCSJRewardListener {
    void rewardSuccess();

    void rewardFailure();
}
