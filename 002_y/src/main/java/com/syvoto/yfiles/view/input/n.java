package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.W;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of the click input mode as the overview uses it: a {@link ClickInputMode}
 * whose click listeners are added with {@link #ć(W)}.
 */
public class n extends ClickInputMode {
  /**
   * Creates a click input mode with the defaults of {@link ClickInputMode}.
   */
  public n() {
    super();
  }

  /**
   * Adds a listener that is told about each single click; this is the event
   * {@link ClickInputMode#addPressedListener(W)} raises when a click is completed.
   */
  public final void ć(@Nonnull W<DA> listener) {
    // This only forwards. The listener goes to the pressed listeners of ClickInputMode, and
    // nothing is kept in this class.
    addPressedListener(listener);
  }
}
