/*
 * Payment outcome keyed by the game's order id; used by showPay.
 */
package com.zenrotor.gamesdk.listener;

public interface OnPaymentListener {
    void paySuccess(String cpOrderId);

    void payFail(String cpOrderId, String msg);
}
