package com.syvoto.yfiles.view.input;

/**
 * Provides the hit testables of the parts of a table stripe, for the gestures that act on a part.
 * Stripes offer it in their lookup.
 */
public interface d {
  /**
   * Gets the hit testable of the header at the leading side.
   */
  VC ą();

  /**
   * Gets the hit testable of the header at the trailing side.
   */
  VC ā();

  /**
   * Gets the hit testable of the whole stripe.
   */
  VC ă();

  /**
   * Gets the hit testable of the border at the leading side.
   */
  VC Ă();

  /**
   * Gets the hit testable of the border at the trailing side.
   */
  VC Ą();
}
