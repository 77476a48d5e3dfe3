package com.tapsdk.tapad.group;

/**
 * Lets the app answer whether the SDK may read phone state.
 */
public interface DirichletAdCustomController {
  boolean isCanUsePhoneState();
}
