/*
 * Process-wide singleton holder with no behaviour of its own.
 */
package com.tapsdk.tapad.group.utils;

public class LuaScriptManager {
  private static final LuaScriptManager INSTANCE = new LuaScriptManager();

  public static LuaScriptManager getInstance() {
    return INSTANCE;
  }
}
