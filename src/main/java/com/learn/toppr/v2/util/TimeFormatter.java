/*
 * Singleton that formats the current device time as "dd/MM/yyyy HH:mm:ss" text using the default
 * time zone and a 24-hour clock.
 */
package com.learn.toppr.v2.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Utils for date and time
 */
public final class TimeFormatter {

  public static final TimeFormatter INSTANCE;

  /**
   * Creates a new formatter on each call, so concurrent callers share no formatter state. It
   * returns an empty string if formatting throws.
   */
  public final String currentTimestamp() {
    try {
      Date date = new Date();
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
      String convertedDate = sdf.format(date);
      Intrinsics.checkExpressionValueIsNotNull(convertedDate, "sdf.format(date)");
      return convertedDate;
    }
    catch (Exception e) {
      return "";
    }
  }

  private TimeFormatter() {}

  static {
    final TimeFormatter it = new TimeFormatter();
    INSTANCE = it;
  }
}
