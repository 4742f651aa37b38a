package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nullable;

/**
 Indicates the status of a layout operation.
 If an exception occurred during the layout operation,
 {@link #getException()} returns the exception, and {@link #setHandled(boolean)}
 can be used to indicate whether the exception has been handled.
 */
public final class LayoutEventArgs implements IEventArgs {
  /**
   * Null when the layout finished without an exception.
   */
  private RuntimeException exception;
  private boolean handled;

  /**
   Creates a new instance.
   @param exception if an exception occurred, the value will be set
   */
  public LayoutEventArgs( @Nullable RuntimeException exception ) {
    setException(exception);
  }

  /**
   Creates a new empty instance.
   */
  public LayoutEventArgs() {
    this(null);
  }

  /**
   The exception that occurred.
   If no exception occurred, the value will be null.
   */
  @Nullable
  public final RuntimeException getException() {
    return exception;
  }

  private final void setException(@Nullable RuntimeException value) {
    exception = value;
  }

  /**
   Flag whether the exception has been handled.
   */
  public final boolean isHandled() {
    return handled;
  }

  /**
   * This flag can be set whether or not an exception is present. The class itself never reads it.
   */
  public final void setHandled(boolean value) {
    handled = value;
  }
}
