package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Asks the listeners for the id by which an object is referenced in the document; a listener that
 * provides one sets the id and marks the event as handled. An id of type
 * {@link GraphMLReferenceType#EXTERNAL} keeps the object from being written.
 */
public final class QueryReferenceIdEventArgs implements IEventArgs {
  private final IWriteContext context;
  private final Object value;
  private String referenceId;
  /**
   * External by default, so a listener that sets only an id, without a type, keeps the object from
   * being written.
   */
  private GraphMLReferenceType referenceType = GraphMLReferenceType.EXTERNAL;
  private boolean handled;

  /**
   * Creates the arguments for the given object being written in the given context.
   */
  public QueryReferenceIdEventArgs(@Nonnull IWriteContext context, @Nullable Object value) {
    this.context = context;
    this.value = value;
  }

  /**
   * Gets the context in which the object is written.
   */
  @Nonnull
  public IWriteContext getContext() {
    return context;
  }

  /**
   * Gets the object that is referenced.
   */
  @Nullable
  public Object getValue() {
    return value;
  }

  /**
   * Gets the id the object is referenced by, or null if none was provided.
   */
  @Nullable
  public String getReferenceId() {
    return referenceId;
  }

  /**
   * Sets the id and marks the event as handled.
   */
  public void setReferenceId(@Nullable String referenceId) {
    this.referenceId = referenceId;
    // Any call marks the query as answered, even one with a null id.
    this.handled = true;
  }

  /**
   * Gets whether the referenced object is written in the document or resolved outside of it;
   * external by default.
   */
  @Nonnull
  public GraphMLReferenceType getReferenceType() {
    return referenceType;
  }

  /**
   * Changing the type does not mark the event as handled; only setReferenceId or setHandled do.
   */
  public void setReferenceType(@Nonnull GraphMLReferenceType referenceType) {
    this.referenceType = referenceType;
  }

  /**
   * Gets whether a listener has answered the query.
   */
  public boolean isHandled() {
    return handled;
  }

  /**
   * Lets a listener withdraw an answer; the id it set stays in place.
   */
  public void setHandled(boolean handled) {
    this.handled = handled;
  }
}
