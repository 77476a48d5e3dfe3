/*
 * Names the ad space that a load call asks the backend to fill.
 */
package com.tapsdk.tapad.group;

public class DirichletAdRequest {
  public long spaceId;

  public DirichletAdRequest(long spaceId) {
    this.spaceId = spaceId;
  }
}
