package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The arguments of the {@link IWriteEvents write events}.
 */
public class WriteEventArgs implements IEventArgs
{
  private final IWriteContext context;
  private final Object item;

  /**
   * Creates the arguments.
   * @param context The context of the writing.
   * @param item The item that is written, or null.
   */
  public WriteEventArgs(@Nonnull IWriteContext context, @Nullable Object item)
  {
    // Both fields are final, so every listener of one event sees the same context and item; the
    // item may be null.
    this.context = context;
    this.item = item;
  }

  /**
   * Gets the context of the writing.
   */
  @Nonnull
  public IWriteContext getContext()
  {
    return context;
  }

  /**
   * Gets the item that is written, or null.
   */
  @Nullable
  public Object getItem()
  {
    return item;
  }
}
