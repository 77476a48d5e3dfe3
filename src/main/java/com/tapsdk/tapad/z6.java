/*
 * Renders a throwable's full stack trace, as printStackTrace writes it, into a string.
 */
package com.tapsdk.tapad;

import java.io.PrintWriter;
import java.io.StringWriter;

public class z6 {
  public static String a(Throwable e) {
    StringWriter writer = new StringWriter();
    e.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
