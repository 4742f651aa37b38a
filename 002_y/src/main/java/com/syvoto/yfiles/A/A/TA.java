package com.syvoto.yfiles.A.A;

/**
 * A message label painter that can paint a label whose box is turned upside down the right way
 * up, as the auto flipping message label configuration needs.
 */
public class TA extends MessageLabelPainter {

  /**
   * Starts with the defaults of MessageLabelPainter; Ă changes the flipping behaviour.
   */
  public TA() {
  }

  /**
   * Sets whether labels whose box is turned upside down are painted the right way up.
   */
  public void Ă(final boolean autoFlip) {
    setShadow(autoFlip);
  }
}
