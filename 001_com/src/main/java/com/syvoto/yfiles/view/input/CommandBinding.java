package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A CommandBinding associates a {@link ICommand} with a {@link com.syvoto.yfiles.view.input.IEventRecognizer}.
 *
 * @see {@link #command}
 * @see {@link #recognizer}
 */
class CommandBinding {
  private final ICommand command;
  private final IEventRecognizer recognizer;
  /**
   * The parameter is the only mutable part of a binding. The command and recognizer are fixed at
   * construction.
   */
  private Object parameter;

  /**
   * You can invoke the {@link ICommand} with this parameter.
   */
  @Nullable
  public final Object getParameter()
  {
    return parameter;
  }

  public final void setParameter(@Nullable Object parameter)
  {
    this.parameter = parameter;
  }

  /**
   * {@link ICommand} is associated with an {@link IEventRecognizer}.
   */
  public final ICommand getCommand()
  {
    return command;
  }

  /**
   * {@link IEventRecognizer} is associated with an {@link ICommand}.
   */
  IEventRecognizer getRecognizer()
  {
    return recognizer;
  }

  /**
   * Initializes a new instance of the {@link CommandBinding}
   * class.
   * @param command the command to be invoked if the associated event is raised.
   * @param recognizer the object that indicates when an event is raised
   */
  public CommandBinding(@Nonnull ICommand command, @Nonnull IEventRecognizer recognizer)
  {
    // Both values are stored as given, with no check or copy.
    this.command = command;
    this.recognizer = recognizer;
  }
}
