package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event arguments for the execution of a {@link ICommand}.
 */
public class ExecutedRoutedEventArgs implements IEventArgs {
  private final ICommand command;
  private final Object parameter;
  /**
   * This starts as false. It is the only state of these arguments that changes while they go from
   * handler to handler.
   */
  private boolean handled;

  /**
   * Creates the arguments for executing <code>command</code> with <code>parameter</code>.
   */
  public ExecutedRoutedEventArgs(@Nonnull ICommand command, @Nullable Object parameter) {
    // Command and parameter are fixed once the arguments exist.
    this.command = command;
    this.parameter = parameter;
  }

  /**
   * Gets the command to execute.
   */
  @Nonnull
  public final ICommand getCommand() {
    return command;
  }

  /**
   * Gets the parameter of the command.
   */
  @Nullable
  public final Object getParameter() {
    return parameter;
  }

  /**
   * Whether a handler has executed the command.
   */
  public final boolean isHandled() {
    return handled;
  }

  /**
   * Marks the command as executed, so that no other handler executes it.
   */
  public final void setHandled(boolean value) {
    handled = value;
  }
}
