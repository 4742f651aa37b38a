package com.syvoto.yfiles.view.input;

import java.awt.datatransfer.DataFlavor;

import javax.annotation.Nonnull;

/**
 * A {@link DropInputMode} as the obfuscated code uses it: an input mode ({@link qB}) whose
 * operations are the drop input mode's own.
 */
public class V extends DropInputMode implements qB {
  /**
   * Creates a drop input mode that accepts the given flavor.
   */
  public V(@Nonnull DataFlavor flavor) {
    super(flavor);
  }

  @Override
  public int Ă() {
    return getPriority();
  }

  @Override
  public boolean Ą() {
    // This returns whether the drop mode agreed to stop.
    return stop();
  }

  @Override
  public void ă() {
    cancel();
  }

  @Override
  public l ā() {
    return getInputModeContext();
  }

  /**
   * Installs the mode; a controller that is no {@link ConcurrencyController} is replaced by a
   * controller of this mode's own.
   */
  @Override
  public void ā(l context, SB controller) {
    // Any controller that is not a ConcurrencyController is dropped and a new
    // ConcurrencyController is passed, so the mode is never installed without one.
    install(IInputModeContext.ā(context),
        controller instanceof ConcurrencyController ? (ConcurrencyController) controller : new ConcurrencyController());
  }

  @Override
  public void ā(l context) {
    uninstall(IInputModeContext.ā(context));
  }
}
