package com.syvoto.yfiles.algorithms;

/**
 * Measures the time that passed since it was started or reset.
 */
public class Timer {
  private long start;

  /**
   * Creates a timer and starts it.
   */
  public Timer() {
    start();
  }

  /**
   * Starts the timer: the elapsed time counts from now.
   */
  public void start() {
    // This is wall-clock time, so a change of the system clock shifts the elapsed time and can
    // even make it negative.
    start = System.currentTimeMillis();
  }

  /**
   * Resets the timer: the elapsed time counts from now.
   */
  public void reset() {
    start = System.currentTimeMillis();
  }

  /**
   * Returns the milliseconds since the timer was started or reset.
   */
  public long getElapsedTime() {
    return System.currentTimeMillis() - start;
  }

  @Override
  public String toString() {
    return getElapsedTime() + " ms";
  }
}
