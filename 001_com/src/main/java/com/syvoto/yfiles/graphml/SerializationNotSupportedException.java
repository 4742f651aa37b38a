package com.syvoto.yfiles.graphml;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Thrown when an object cannot be written to GraphML.
 */
public class SerializationNotSupportedException extends IOException
{
  /**
   * Creates a new instance without a message.
   */
  public SerializationNotSupportedException()
  {
  }

  /**
   * Creates a new instance with the given message.
   */
  public SerializationNotSupportedException(@Nonnull String message)
  {
    // As an IOException, it travels through the same throws clauses as failures of the underlying
    // output.
    super(message);
  }

  /**
   * Creates a new instance with the given message and cause.
   */
  public SerializationNotSupportedException(@Nonnull String message, @Nullable Throwable cause)
  {
    super(message, cause);
  }
}
