package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * Provides the handles of an item.
 */
public interface IHandleProvider {
  /**
   * Gets the handles for the given context.
   */
  @Nonnull
  Iterable<IHandle> getHandles(@Nonnull IInputModeContext context);
}
