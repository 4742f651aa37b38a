package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;

/**
 * The arguments of the drag events of a {@link HandleInputMode}.
 */
public class uA implements IEventArgs {
  /**
   * The context is fixed at construction; the arguments carry no other state.
   */
  private final l context;

  /**
   * Creates the arguments for the given context.
   */
  public uA(@Nonnull l context) {
    this.context = context;
  }

  /**
   * Gets the context of the mode that raised the event.
   */
  @Nonnull
  public final l getContext() {
    return context;
  }
}
