/*
 * Builds named, non-daemon, normal-priority threads whose task is wrapped so that any Throwable
 * from it is printed and reported to TrackingManager, and the thread exits quietly. Names take the
 * form tag_N, with N counting from 1 for each factory. ThreadExceptionHandler, set on every
 * thread, reports in the same way anything the wrapper does not catch.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.tracking.SdkStatusEvent;
import com.tapsdk.tapad.group.tracking.TrackingManager;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.z6;

import java.util.HashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DirichletThreadFactory implements ThreadFactory {

  /**
   * Shared by all threads from this factory; getAndIncrement gives unique numbers, e.g. tag "load"
   * yields load_1, then load_2.
   */
  private final AtomicInteger threadNumber = new AtomicInteger(1);
  private final String tag;

  public DirichletThreadFactory(String tag) {
    this.tag = tag;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(() -> {
      try {
        r.run();
      } catch (Throwable e) {
        e.printStackTrace();
        HashMap<String, Object> map = new HashMap<>();
        map.put("error_msg", e.getMessage());
        map.put("error_stack_trace", z6.a(e));
        map.put("thread_name", Thread.currentThread().getName());
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_THREAD_POOL_EXCEPTION, map);
      }
    }, tag + "_" + threadNumber.getAndIncrement());
    //线程优先级
    thread.setPriority(Thread.NORM_PRIORITY);
    //检查线程非后台线程
    if (thread.isDaemon()) {
      // A new Thread takes its daemon status from the creating thread, so this forces a non-daemon
      // thread even when created from a daemon one.
      thread.setDaemon(false);
    }

    // Reached only by throwables that escape the wrapper, such as one thrown while reporting a
    // task failure.
    thread.setUncaughtExceptionHandler(new ThreadExceptionHandler());
    return thread;
  }

  /**
   * Logs and reports what fails outside r.run.
   */
  public static class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable e) {
      // Uses the thread passed in for the name, since the handler can be called with any thread.
      DirichletADLogger.d("uncaught in " + t.getName() + ": " + e);
      HashMap<String, Object> map = new HashMap<>();
      map.put("error_msg", e.getMessage());
      map.put("error_stack_trace", z6.a(e));
      map.put("thread_name", t.getName());
      TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_THREAD_POOL_EXCEPTION, map);
    }
  }
}
