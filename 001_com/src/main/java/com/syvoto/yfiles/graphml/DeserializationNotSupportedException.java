package com.syvoto.yfiles.graphml;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Being an IOException, this is a checked exception that callers of read methods must handle or
 * declare.
 */
public class DeserializationNotSupportedException extends IOException
{
  /**
   * Creates a new instance of this <code>DeserializationNotSupportedException</code> class.
   */
  public DeserializationNotSupportedException()
  {
  }

  /**
   * Creates a new instance of this <code>DeserializationNotSupportedException</code> class.
   */
  public DeserializationNotSupportedException(@Nonnull String message)
  {
    super(message);
  }

  /**
   * Creates a new instance of this <code>DeserializationNotSupportedException</code> class with a specified detail
   * message and a specified cause.
   */
  public DeserializationNotSupportedException(@Nonnull String message, @Nullable Throwable cause)
  {
    // The cause may be null, in which case none is recorded.
    super(message, cause);
  }
}
