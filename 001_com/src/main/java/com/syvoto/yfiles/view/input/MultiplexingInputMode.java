package com.syvoto.yfiles.view.input;

/**
 * Global switches that select between the regular and the alternative code paths of the input
 * modes and their helpers. Each switch holds the value of the regular path; nothing in the library
 * changes them.
 */
public final class MultiplexingInputMode {
  /**
   * Each initial value is the one of the regular path. This class has no setters, so the values
   * never change after class initialization.
   */
  private static boolean b;
  private static boolean c = true;
  private static boolean breakFlag;
  private static boolean continueFlag = true;
  private static boolean alternateFlow;
  private static boolean defaultFlow = true;
  private static boolean primaryFlow = true;
  private static boolean secondaryFlow;
  private static boolean compatibilityMode;
  private static boolean strictMode = true;
  private static boolean iterationEnabled = true;
  private static boolean singlePass;

  private MultiplexingInputMode() {
  }

  public static boolean b() {
    return b;
  }

  public static boolean c() {
    return c;
  }

  public static boolean breakFlag() {
    return breakFlag;
  }

  public static boolean continueFlag() {
    return continueFlag;
  }

  /**
   * Reads the same field as breakFlag(); the two getters always agree, as do continueFlag() and
   * isContinueFlag().
   */
  public static boolean isBreakFlag() {
    return breakFlag;
  }

  public static boolean isContinueFlag() {
    return continueFlag;
  }

  public static boolean isAlternateFlow() {
    return alternateFlow;
  }

  public static boolean isDefaultFlow() {
    return defaultFlow;
  }

  public static boolean isPrimaryFlow() {
    return primaryFlow;
  }

  public static boolean isSecondaryFlow() {
    return secondaryFlow;
  }

  public static boolean isCompatibilityMode() {
    return compatibilityMode;
  }

  public static boolean isStrictMode() {
    return strictMode;
  }

  public static boolean isIterationEnabled() {
    return iterationEnabled;
  }

  public static boolean isSinglePass() {
    return singlePass;
  }
}
