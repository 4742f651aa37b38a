/*
 * Static-only helper: its one method passes the label to MessageLabelConfig.configure, so any
 * change there also changes annotation labels.
 */
package com.syvoto.yfiles.A.A;

/**
 * Applies the label configuration used for annotation labels; for now these are configured as
 * message labels ({@link MessageLabelConfig}).
 */
public class f {

  private f(){}

  /**
   * Configures the display properties of the given label for use as an annotation label.
   */
  public static void ā(final y.J.Y label){
    MessageLabelConfig.configure(label);
  }
}
