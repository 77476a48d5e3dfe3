package com.tapsdk.tapad;

import android.content.Context;

public class m1 {
  // the app context, set by SafeSP.initialize
  public static volatile Context a;
}
