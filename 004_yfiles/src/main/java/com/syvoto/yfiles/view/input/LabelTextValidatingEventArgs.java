package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILabel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event arguments for the check of the text of a label before it is set. Handlers can change the
 * text or cancel the edit.
 */
public class LabelTextValidatingEventArgs extends InputModeEventArgs {
  /**
   * Final, so handlers can change the text and the cancel flag but never which label is edited.
   */
  private final ILabel label;
  private String newText;
  /**
   * False by default, so the edit goes through unless a handler cancels it.
   */
  private boolean canceling;

  /**
   * Creates the arguments for setting <code>newText</code> on <code>label</code>.
   */
  public LabelTextValidatingEventArgs(@Nonnull IInputModeContext context, @Nonnull ILabel label, @Nullable String newText) {
    super(context);
    this.label = label;
    this.newText = newText;
  }

  /**
   * Gets the label whose text is edited.
   */
  @Nonnull
  public final ILabel getLabel() {
    return label;
  }

  /**
   * Gets the text to set.
   */
  @Nullable
  public final String getNewText() {
    return newText;
  }

  /**
   * Replaces the text to set.
   */
  public final void setNewText(@Nullable String value) {
    // Null is accepted here just as in the constructor.
    newText = value;
  }

  /**
   * Whether the edit is cancelled.
   */
  public final boolean isCanceling() {
    return canceling;
  }

  /**
   * Sets whether the edit is cancelled.
   */
  public final void setCanceling(boolean value) {
    canceling = value;
  }
}
