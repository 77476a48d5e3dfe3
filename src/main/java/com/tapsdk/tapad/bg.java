package com.tapsdk.tapad;

/**
 * Privacy switch: whether the media allows reading the phone state.
 */
public class bg {
  private volatile boolean canUsePhoneState;

  public static class a {
    public static final bg a = new bg();
  }

  public void a(boolean canUsePhoneState) {
    this.canUsePhoneState = canUsePhoneState;
  }
}
