package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Writes the values that a mapper holds for the items of a type as GraphML data. Values of
 * booleans, numbers and strings are written as text, all others as XML content.
 * @param <TKey> The type of the items.
 * @param <TData> The type of the values.
 */
public class MapperOutputHandler<TKey, TData> extends AbstractOutputHandler<TKey, TData>
{
  private final Class<TData> dataClass;
  private IMapper<TKey, TData> mapper;

  /**
   * Creates a handler for the key with the given name; its scope follows from the item type and its
   * key type from the value type.
   */
  public MapperOutputHandler(@Nonnull Class<TKey> keyClass, @Nonnull Class<TData> dataClass, @Nonnull String name)
  {
    // The key type is derived from the value class. It decides in writeValueCore whether values
    // are written as text or as XML content.
    super(keyClass, scopeOf(keyClass), name, KeyType.fromValueType(dataClass));
    this.dataClass = dataClass;
  }

  private static KeyScope scopeOf(Class<?> keyClass)
  {
    // Checked in this order, so a class implementing several of these interfaces gets the first
    // matching scope. Any other class, e.g. Object, gets ALL.
    if (INode.class.isAssignableFrom(keyClass)) {
      return KeyScope.NODE;
    } else if (IEdge.class.isAssignableFrom(keyClass)) {
      return KeyScope.EDGE;
    } else if (IPort.class.isAssignableFrom(keyClass)) {
      return KeyScope.PORT;
    } else if (IGraph.class.isAssignableFrom(keyClass)) {
      return KeyScope.GRAPH;
    }
    return KeyScope.ALL;
  }

  /**
   * Sets the mapper that holds the values.
   */
  public void setMapper(@Nullable IMapper<TKey, TData> mapper)
  {
    this.mapper = mapper;
  }

  /**
   * Gets the value of the item from the mapper, null without a mapper.
   */
  @Override
  protected TData getValue(@Nonnull IWriteContext context, TKey item)
  {
    // A null item also yields null instead of reaching the mapper.
    return mapper != null && item != null ? mapper.getValue(item) : null;
  }

  @Override
  protected void writeValueCore(@Nonnull IWriteContext context, TData value) throws IOException
  {
    // A null value writes no content.
    if (value == null) {
      return;
    }
    if (getType() == KeyType.COMPLEX) {
      // Serialized as the declared value class, not the value's runtime class.
      context.serialize(dataClass, context, value);
    } else {
      // Simple keys write toString, e.g. a Double 1.5 as "1.5".
      context.getWriter().writeString(value.toString());
    }
  }
}
