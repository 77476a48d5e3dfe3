/*
 * Settings handed to SDK init: media id, debug flag and privacy controller.
 */
package com.tapsdk.tapad.group;

public class DirichletAdConfig {
  public long mMediaId;
  public boolean mIsDebug;
  public DirichletAdCustomController mCustomController;
}
