package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A write context below another one: it can have its own current object (pushed onto the object
 * stack of the parent), its own serialization properties and its own lookup entries; everything
 * else is answered by the parent context.
 */
public class ChildWriteContext implements IWriteContext {
  private final IWriteContext parentContext;
  /**
   * Tells "no own current object" apart from an own current object that is null. The second
   * constructor pushes even null.
   */
  private final boolean hasCurrent;
  private final Object current;
  private final Map<TypedKey<?>, Object> properties = new HashMap<TypedKey<?>, Object>();
  private final Map<Class<?>, Object> lookups = new HashMap<Class<?>, Object>();
  /**
   * Built on first request from the parent's stack at that moment; later changes to the parent's
   * stack are not reflected.
   */
  private IListEnumerable<Object> objectStack;
  private IXmlWriter writer;

  /**
   * Creates a context with the current object of the parent.
   */
  public ChildWriteContext(@Nonnull IWriteContext parentContext) {
    this.parentContext = parentContext;
    this.hasCurrent = false;
    this.current = null;
  }

  /**
   * Creates a context whose current object is <code>current</code>.
   */
  public ChildWriteContext(@Nonnull IWriteContext parentContext, @Nullable Object current) {
    this.parentContext = parentContext;
    this.hasCurrent = true;
    this.current = current;
  }

  /**
   * Gets the context this one was created for.
   */
  @Nonnull
  public IWriteContext getParentContext() {
    return parentContext;
  }

  /**
   * Sets a serialization property for this context and the contexts below it; null removes the
   * local value, so the parent's value shows again.
   */
  public <T> void setSerializationProperty(@Nonnull TypedKey<T> key, @Nullable T value) {
    // Null is never stored, so the lookup below falls back to the parent; a local override to null
    // is not possible.
    if (value == null) {
      properties.remove(key);
    } else {
      properties.put(key, value);
    }
  }

  /**
   * Removes the local value of a serialization property.
   */
  public void removeSerializationProperty(@Nonnull TypedKey<?> key) {
    properties.remove(key);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getSerializationProperty(@Nonnull TypedKey<T> key) {
    if (properties.containsKey(key)) {
      return (T) properties.get(key);
    }
    return parentContext.getSerializationProperty(key);
  }

  /**
   * Makes {@link #lookup(Class)} answer queries for <code>type</code> with <code>value</code>; null
   * removes the entry.
   */
  public <T> void setLookup(@Nonnull Class<T> type, @Nullable T value) {
    if (value == null) {
      lookups.remove(type);
    } else {
      lookups.put(type, value);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Local entries win, even over the IWriteContext answer below.
    if (lookups.containsKey(type)) {
      return (TLookup) lookups.get(type);
    }
    // Requests for the context get this child, so callers see its current object, properties and
    // writer rather than the parent's.
    if (type == IWriteContext.class) {
      return (TLookup) this;
    }
    return parentContext.lookup(type);
  }

  /**
   * The objects being written, the innermost first.
   */
  @Override
  @Nonnull
  public IListEnumerable<Object> getObjectStack() {
    if (!hasCurrent) {
      return parentContext.getObjectStack();
    }
    if (objectStack == null) {
      List<Object> stack = new ArrayList<Object>();
      // Own object first, then the parent's stack, e.g. a parent stack [graph] with current node
      // gives [node, graph].
      stack.add(current);
      for (Object item : parentContext.getObjectStack()) {
        stack.add(item);
      }
      objectStack = IListEnumerable.create(stack);
    }
    return objectStack;
  }

  /**
   * Returns the current object if it is of the given type, otherwise the type's default value.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getCurrent(@Nonnull Class<T> type) {
    if (!hasCurrent) {
      // Without an own current object, the type check is left to the parent.
      return parentContext.getCurrent(type);
    }
    return type.isInstance(current) ? (T) current : com.syvoto.yfiles.utils.DefaultValue.of(type);
  }

  @Override
  @Nonnull
  public IWriteEvents getWriteEvents() {
    return parentContext.getWriteEvents();
  }

  /**
   * Gets the writer of this context: the one set with {@link #setWriter(IXmlWriter)}, otherwise the
   * parent's.
   */
  @Override
  @Nonnull
  public IXmlWriter getWriter() {
    return writer != null ? writer : parentContext.getWriter();
  }

  /**
   * Sets the writer for this context and the contexts below it; null uses the parent's again.
   */
  public void setWriter(@Nullable IXmlWriter writer) {
    this.writer = writer;
  }

  @Override
  public IGraph getGraph() {
    return parentContext.getGraph();
  }

  @Override
  public void serialize(@Nullable Type type, @Nonnull IWriteContext context, @Nullable Object item) throws SerializationNotSupportedException {
    // The context passed in is forwarded as given, not replaced by this one.
    parentContext.serialize(type, context, item);
  }
}
