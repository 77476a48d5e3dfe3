/*
 * Order fields that showPay sends as form parameters.
 */
package com.zenrotor.gamesdk.model;

public class CustomPayParam {
    public String cpOrderId;
    public String productName;
    public String productPrice;
}
