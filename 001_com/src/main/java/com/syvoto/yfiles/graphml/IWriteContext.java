package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.lang.reflect.Type;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The context in which objects are written to GraphML: the writer, the graph, the objects that are
 * being written (innermost first) and the serialization properties.
 */
public interface IWriteContext extends ILookup
{
  /**
   * Gets the objects that are being written, the innermost at index 0.
   */
  @Nonnull
  IListEnumerable<Object> getObjectStack();

  /**
   * Gets the innermost object that is being written if it is of the given type, otherwise null.
   */
  @Nullable
  <T> T getCurrent(@Nonnull Class<T> type);

  /**
   * Gets the events of the writing.
   */
  @Nonnull
  IWriteEvents getWriteEvents();

  /**
   * Gets the XML writer.
   */
  @Nonnull
  IXmlWriter getWriter();

  /**
   * Gets the value of a serialization property, or the key's default value.
   */
  @Nullable
  <T> T getSerializationProperty(@Nonnull TypedKey<T> key);

  /**
   * Gets the graph that is written.
   */
  @Nullable
  IGraph getGraph();

  /**
   * Writes <code>item</code> as an object of the given type.
   * @throws SerializationNotSupportedException if it cannot be written.
   */
  void serialize(@Nullable Type type, @Nonnull IWriteContext context, @Nullable Object item) throws SerializationNotSupportedException;
}
