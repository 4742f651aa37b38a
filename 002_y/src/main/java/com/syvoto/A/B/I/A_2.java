package com.syvoto.A.B.I;

import org.jetbrains.annotations.NonNls;

/**
 * Values of the label editor's new line mode setting.
 */
public final class A_2 {
  /**
   * The default mode: the Enter key starts a new line in the label editor.
   */
  @NonNls
  public static final String ą = "enterStartsNewLine";

  /**
   * No instances; the class only holds the constant.
   */
  private A_2() {
  }
}
