package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.S;

/**
 * Tells whether an item lies in a lasso selection path.
 */
public interface Y {
  /**
   * Whether the item lies in or intersects the closed <code>path</code>, given in world coordinates.
   */
  boolean isInPath(IInputModeContext context, S path);

  /**
   * Same as {@link #isInPath(IInputModeContext, S)} for a context in its obfuscated form, see
   * {@link IInputModeContext#ā(l)}.
   */
  default boolean isInPath(l context, S path) {
    // The context is converted to an IInputModeContext first, so implementations need to handle
    // only the other overload.
    return isInPath(IInputModeContext.ā(context), path);
  }
}
