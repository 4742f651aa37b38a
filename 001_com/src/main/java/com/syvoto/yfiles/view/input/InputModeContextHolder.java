/*
 * Holds an optional input mode context, with null meaning none, and derives its canvas component,
 * which is null whenever no context is set.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.CanvasComponent;

import javax.annotation.Nullable;

final class InputModeContextHolder {
  private IInputModeContext context;

  @Nullable
  final IInputModeContext getContext() {
    return context;
  }

  final void setContext(@Nullable IInputModeContext value) {
    context = value;
  }

  @Nullable
  final CanvasComponent getCanvasComponent2() {
    return getContext() != null
            ? getContext().getCanvasComponent()
            : null;
  }

  final boolean hasContext() {
    return getContext() != null;
  }

}
