package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nullable;

/**
 * Event arguments for the events of a text editor: the text when editing started, ended or was
 * cancelled.
 */
public class TextEventArgs implements IEventArgs {
  private final String text;

  /**
   * Creates the arguments for <code>text</code>.
   */
  public TextEventArgs(@Nullable String text) {
    // Null is accepted and returned unchanged by getText().
    this.text = text;
  }

  /**
   * Gets the text.
   */
  @Nullable
  public final String getText() {
    return text;
  }
}
