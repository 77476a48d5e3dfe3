/*
 * Keeps ads in descending price order, so best() just takes the first element.
 */
package com.tapsdk.tapad.group.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one request, highest price first.
 */
public class AdsPool<T extends AdInfo> {
  private final List<T> ads = new ArrayList<>();

  public synchronized void add(T ad) {
    int i = 0;
    // Walks past every ad priced at least as high. Adding 10 to [30, 10] stops at index 2, so ties
    // keep arrival order.
    while (i < ads.size() && ads.get(i).price >= ad.price) {
      i++;
    }
    ads.add(i, ad);
  }

  public synchronized T best() {
    return ads.isEmpty() ? null : ads.get(0);
  }
}
