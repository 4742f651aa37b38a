package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.D_2;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link ExecutedRoutedEventArgs}: the arguments for the execution of a
 * {@link gC} by a handler bound with {@link KC}.
 */
public class g implements D_2 {
  private final gC command;
  private final Object parameter;
  /**
   * This starts false until Ă sets it.
   */
  private boolean handled;

  /**
   * Creates the arguments for executing <code>command</code> with <code>parameter</code>.
   */
  public g(@Nonnull gC command, @Nullable Object parameter) {
    this.command = command;
    this.parameter = parameter;
  }

  /**
   * Gets the command to execute.
   */
  @Nonnull
  public final gC Ğ() {
    return command;
  }

  /**
   * Gets the parameter of the command.
   */
  @Nullable
  public final Object Ĝ() {
    return parameter;
  }

  /**
   * Marks the command as executed.
   */
  public final void Ă(boolean value) {
    // Passing false clears an earlier mark; the last call wins.
    handled = value;
  }
}
