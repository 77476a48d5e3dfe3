package com.tapsdk.tapad.group.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
  private static final ExecutorService EXECUTOR =
      Executors.newSingleThreadExecutor(new DirichletThreadFactory("dirichlet"));

  // runs tasks one after another on the SDK's background thread
  public static void syncExecute(Runnable runnable) {
    EXECUTOR.execute(runnable);
  }
}
