/*
 * Init callback: success, or a failure code with a message.
 */
package com.tapsdk.tapad.group;

public interface DirichletSdk {
  interface InitListener {
    void onInitSuccess();

    void onInitFail(int code, String message);
  }
}
