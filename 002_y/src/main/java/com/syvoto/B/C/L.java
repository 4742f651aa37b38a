/*
 * Base for named values tied to one document context; subclasses reach the context through
 * getContext, and the name serves as the string form.
 */
package com.syvoto.B.C;

/**
 * A named value computed by a subclass from other values of the same document context.
 */
public abstract class L extends B_2 {
  /**
   * Control flag; the code that reads it takes its normal path while it is 0.
   */
  public static int ć;

  private final String name;
  private final com.syvoto.B.B.V context;

  public L(String name, com.syvoto.B.B.V context) {
    this.name = name;
    this.context = context;
  }

  /** Returns the document context the value is computed in. */
  protected com.syvoto.B.B.V getContext() {
    return context;
  }

  public String toString() {
    // Only the name is printed, so the string form never reads the context.
    return name;
  }
}
