package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.w3c.dom.Element;

/**
 * EventArgs of the request for the {@link IInputHandler}s that read the data of a key definition,
 * the parse-side counterpart of {@link QueryOutputHandlersEventArgs}. Listeners add the handlers
 * they contribute with {@link #addInputHandler(IInputHandler)}.
 */
public final class QueryInputHandlersEventArgs implements IEventArgs {
  private final IParseContext context;
  private final Element keyDefinition;
  /**
   * Filled by listeners; duplicates are kept and the order of adding is preserved.
   */
  private final List<IInputHandler> handlers = new ArrayList<IInputHandler>();

  /**
   * Creates the args for the given context and key definition element, without handlers.
   */
  public QueryInputHandlersEventArgs(@Nonnull IParseContext context, @Nonnull Element keyDefinition) {
    this.context = context;
    this.keyDefinition = keyDefinition;
  }

  /**
   * Gets the context of the reading.
   */
  @Nonnull
  public IParseContext getContext() {
    return context;
  }

  /**
   * Gets the key definition element whose handlers are queried.
   */
  @Nonnull
  public Element getKeyDefinition() {
    return keyDefinition;
  }

  /**
   * Adds a handler for the key.
   */
  public void addInputHandler(@Nonnull IInputHandler handler) {
    // No check for null or duplicates: adding the same handler twice registers it twice.
    handlers.add(handler);
  }

  /**
   * Gets the handlers added so far, in the order they were added.
   */
  @Nonnull
  public Iterable<IInputHandler> getHandlers() {
    // Returns the internal list itself, so handlers added later also appear in it.
    return handlers;
  }
}
