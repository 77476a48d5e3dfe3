/*
 * Five ad network constants, kept in a fixed declaration order.
 */
package com.tapsdk.tapad.group;

public enum AdNetworkType {
  TAPAD, CSJ, GDT, KUAISHOU, BAIDU
}
