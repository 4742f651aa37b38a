package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.D_2;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link CanExecuteRoutedEventArgs}: the arguments for the query whether a
 * {@link gC} can be executed, asked from a handler bound with {@link KC}.
 */
public class SD implements D_2 {
  private final gC command;
  private final Object parameter;
  /**
   * Both flags start false, so a query that no handler answers reports the command as neither
   * executable nor handled.
   */
  private boolean executable;
  private boolean handled;

  /**
   * Creates the arguments for the query for <code>command</code> with <code>parameter</code>.
   */
  public SD(@Nonnull gC command, @Nullable Object parameter) {
    // The command and the parameter stay fixed for the whole query; only the two flags change
    // while handlers run.
    this.command = command;
    this.parameter = parameter;
  }

  /**
   * Gets the command queried.
   */
  @Nonnull
  public final gC Ś() {
    return command;
  }

  /**
   * Gets the parameter of the command.
   */
  @Nullable
  public final Object Ř() {
    return parameter;
  }

  /**
   * Whether the command can be executed.
   */
  public final boolean ś() {
    return executable;
  }

  /**
   * Sets whether the command can be executed.
   */
  public final void Đ(boolean value) {
    executable = value;
  }

  /**
   * Whether a handler has answered the query.
   */
  public final boolean Ĕ() {
    return handled;
  }

  /**
   * Marks the query as answered.
   */
  public final void ď(boolean value) {
    handled = value;
  }
}
