/*
 * Status event names; name() becomes the posted "event" field.
 */
package com.tapsdk.tapad.group.tracking;

public enum SdkStatusEvent {
  DIRICHLET_THREAD_POOL_EXCEPTION
}
