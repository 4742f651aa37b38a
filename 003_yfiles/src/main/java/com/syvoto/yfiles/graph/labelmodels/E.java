package com.syvoto.yfiles.graph.labelmodels;

/**
 * The shared parameter finder under the name the legacy label models use.
 */
public final class E {
  /**
   * The shared {@link DefaultLabelModelParameterFinder}.
   */
  public static final B_2 ㅯ = DefaultLabelModelParameterFinder.INSTANCE;

  /**
   * Only holds the shared constant; no instances are made.
   */
  private E() {
  }
}
