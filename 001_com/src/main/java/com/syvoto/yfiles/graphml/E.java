package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link DeserializationNotSupportedException}: thrown when a value cannot
 * be read back, e.g. a label model parameter of a type that is not supported.
 */
public class E extends DeserializationNotSupportedException
{
  /**
   * Creates the exception with the given message.
   */
  public E(@Nonnull String message)
  {
    // Passes the message through unchanged, so handlers that catch
    // DeserializationNotSupportedException also catch this type.
    super(message);
  }

  /**
   * Creates the exception with the given message and cause.
   */
  public E(@Nonnull String message, @Nullable Throwable cause)
  {
    // Keeps the cause so the underlying failure stays visible in the stack trace.
    super(message, cause);
  }
}
