package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;

/**
 * Event arguments for the events of input modes: they carry the context the mode works in.
 */
public class InputModeEventArgs implements IEventArgs {
  /**
   * Final, so every listener of one event sees the same context for the whole event.
   */
  private final IInputModeContext context;

  /**
   * Creates the arguments for the given context.
   */
  public InputModeEventArgs(@Nonnull IInputModeContext context) {
    this.context = context;
  }

  /**
   * Gets the context of the input mode that raised the event.
   */
  @Nonnull
  public IInputModeContext getContext() {
    return context;
  }
}
