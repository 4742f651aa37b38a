package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event arguments for the query whether a {@link ICommand} can be executed.
 */
public class CanExecuteRoutedEventArgs implements IEventArgs {
  private final ICommand command;
  private final Object parameter;
  /**
   * Both start false, so a query no handler answers means the command cannot be executed.
   */
  private boolean executable;
  private boolean handled;

  /**
   * Creates the arguments for the query for <code>command</code> with <code>parameter</code>.
   */
  public CanExecuteRoutedEventArgs(@Nonnull ICommand command, @Nullable Object parameter) {
    this.command = command;
    this.parameter = parameter;
  }

  /**
   * Gets the command queried.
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
   * Whether the command can be executed.
   */
  public final boolean isExecutable() {
    return executable;
  }

  /**
   * Sets whether the command can be executed.
   */
  public final void setExecutable(boolean value) {
    // This alone does not end routing: CommandManager reads this value only once setHandled(true)
    // has also been called.
    executable = value;
  }

  /**
   * Whether a handler has answered the query.
   */
  public final boolean isHandled() {
    return handled;
  }

  /**
   * Marks the query as answered, so that no other handler answers it.
   */
  public final void setHandled(boolean value) {
    handled = value;
  }
}
