package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * EventArgs of the request for the {@link IOutputHandler}s that write the data of a key scope.
 * Listeners add the handlers they contribute with {@link #addOutputHandler(IOutputHandler)}.
 */
public final class QueryOutputHandlersEventArgs implements IEventArgs {
  private final IWriteContext context;
  private final KeyScope scope;
  /**
   * Filled by listeners; duplicates are kept and the order of adding is preserved.
   */
  private final List<IOutputHandler> handlers = new ArrayList<IOutputHandler>();

  /**
   * Creates the args for the given context and scope, without handlers.
   */
  public QueryOutputHandlersEventArgs(@Nonnull IWriteContext context, @Nonnull KeyScope scope) {
    this.context = context;
    this.scope = scope;
  }

  /**
   * Gets the context of the writing.
   */
  @Nonnull
  public IWriteContext getContext() {
    return context;
  }

  /**
   * Gets the scope whose handlers are queried.
   */
  @Nonnull
  public KeyScope getScope() {
    return scope;
  }

  /**
   * Adds a handler for the scope.
   */
  public void addOutputHandler(@Nonnull IOutputHandler handler) {
    // No check for null or duplicates: adding the same handler twice registers it twice.
    handlers.add(handler);
  }

  /**
   * Gets the handlers added so far, in the order they were added.
   */
  @Nonnull
  public Iterable<IOutputHandler> getHandlers() {
    // Returns the internal list itself, so handlers added later also appear in it.
    return handlers;
  }
}
