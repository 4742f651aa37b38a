package com.syvoto.yfiles.utils;

import java.time.Duration;
import java.time.Instant;

/**
 * Helpers for {@link Duration} and {@link Instant}.
 */
public final class DurationExtensions
{
  private DurationExtensions() {
  }

  /**
   * Gets the time from <code>earlier</code> to <code>later</code>; negative if <code>later</code> is
   * before <code>earlier</code>.
   */
  public static Duration minus(Instant later, Instant earlier) {
    // The arguments are swapped because between takes the start first.
    return Duration.between(earlier, later);
  }

  /**
   * Whether <code>a</code> is shorter than <code>b</code>.
   */
  public static boolean lessThan(Duration a, Duration b) {
    return a.compareTo(b) < 0;
  }

  /**
   * Gets the duration in seconds, with fractions.
   */
  public static double getTotalSeconds(Duration duration) {
    // The nano part is never negative, so -0.5 s is -1 + 500000000 / 1e9 = -0.5.
    return duration.getSeconds() + duration.getNano() / 1e9;
  }
}
