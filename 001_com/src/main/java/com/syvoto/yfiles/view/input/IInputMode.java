package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode: a unit of interaction with a canvas, e.g. moving items or creating edges.
 * <p>
 * Modes are installed into a context and share the input with other modes through a
 * {@link ConcurrencyController}.
 * </p>
 */
public interface IInputMode {
  /**
   * Installs this mode into the given context.
   * @param context The context the mode works in.
   * @param controller The controller through which the mode requests exclusive input.
   */
  void install(@Nonnull IInputModeContext context, @Nonnull ConcurrencyController controller);

  /**
   * Removes this mode from the given context, which it was installed into before.
   */
  void uninstall(@Nonnull IInputModeContext context);

  /**
   * Asks the mode to end what it is doing, keeping its results.
   * @return whether the mode has stopped; false if it refuses to.
   */
  boolean stop();

  /**
   * Ends what the mode is doing, discarding its results.
   */
  void cancel();

  /**
   * Gets the priority of the mode; modes with lower values are asked first.
   */
  int getPriority();

  /**
   * Gets the context the mode is installed in, or null.
   */
  @Nullable
  IInputModeContext getInputModeContext();
}
