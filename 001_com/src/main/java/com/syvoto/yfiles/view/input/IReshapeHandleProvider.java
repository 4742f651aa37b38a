package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * Provides the handles that reshape an item, one for each of its available handle positions.
 */
public interface IReshapeHandleProvider {
  /**
   * Gets the positions for which the item has handles.
   */
  @Nonnull
  HandlePositions getAvailableHandles(IInputModeContext inputModeContext);

  /**
   * Gets the handle at <code>handlePosition</code>, one of the available positions.
   */
  @Nonnull
  IHandle getHandle(IInputModeContext inputModeContext, @Nonnull HandlePositions handlePosition);
}
