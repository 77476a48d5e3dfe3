/*
 * Registers itself once with the Application for activity lifecycle callbacks. Every callback body
 * is empty.
 */
package com.tapsdk.tapad.group.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ApplicationLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
  private static final ApplicationLifecycleMonitor INSTANCE = new ApplicationLifecycleMonitor();
  private Application application;

  public static ApplicationLifecycleMonitor getInstance() {
    return INSTANCE;
  }

  /**
   * synchronized plus the null check make repeated init calls no-ops, so the callbacks are
   * registered just once.
   */
  public synchronized void init(Context context) {
    if (application == null) {
      // The cast requires the application context to be an Application; any other type throws
      // ClassCastException.
      application = (Application) context.getApplicationContext();
      application.registerActivityLifecycleCallbacks(this);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
