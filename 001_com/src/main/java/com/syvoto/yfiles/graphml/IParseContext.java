package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.IListEnumerable;

import org.w3c.dom.Node;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The context in which GraphML is read: the graph, the objects that are being read (innermost
 * first) and the deserialization properties.
 */
public interface IParseContext extends ILookup
{
  /**
   * Gets the objects that are being read, the innermost at index 0.
   */
  @Nonnull
  IListEnumerable<Object> getObjectStack();

  /**
   * Gets the value of a deserialization property, or the key's default value.
   */
  @Nullable
  <T> T getDeserializationProperty(@Nonnull TypedKey<T> key);

  /**
   * Gets the graph that is read.
   */
  @Nullable
  IGraph getGraph();

  /**
   * Reads an object of the given type from the XML node.
   */
  @Nullable
  <T> T deserialize(@Nonnull Class<T> type, @Nonnull IParseContext context, @Nonnull Node node);
}
