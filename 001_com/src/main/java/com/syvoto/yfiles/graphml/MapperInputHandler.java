package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.w3c.dom.Node;

/**
 * Reads GraphML data into a mapper for the items of a type, the parse-side counterpart of
 * {@link MapperOutputHandler}. The value of a data element is first offered to the listener for
 * deserialization events; if none handles it, the context reads it as the deserialization type.
 * @param <TItem> The type of the items.
 * @param <TData> The type of the values.
 */
public class MapperInputHandler<TItem, TData> implements IInputHandler {
  private final Class<TItem> itemType;
  private final Class<TData> dataType;
  private final IEventListener<HandleDeserializationEventArgs> onParsed;
  /**
   * May be null; the values are then read as dataType.
   */
  private final Class deserializationType;

  private ParsePrecedence precedence = ParsePrecedence.DEFAULT;
  private IMapper<TItem, TData> mapper;

  /**
   * Creates a handler for items and values of the given types.
   * @param onParsed The listener that may read a value itself, or null.
   * @param deserializationType The type the values are read as, or null for the value type.
   */
  public MapperInputHandler(@Nonnull Class<TItem> itemType, @Nonnull Class<TData> dataType,
      @Nullable IEventListener<HandleDeserializationEventArgs> onParsed, @Nullable Class deserializationType) {
    this.itemType = itemType;
    this.dataType = dataType;
    this.onParsed = onParsed;
    this.deserializationType = deserializationType;
  }

  @Override
  @Nonnull
  public ParsePrecedence getPrecedence() {
    return precedence;
  }

  /**
   * Sets when the data is read relative to the other data of an item.
   */
  public void setPrecedence(@Nonnull ParsePrecedence precedence) {
    this.precedence = precedence;
  }

  /**
   * Sets the mapper that receives the values.
   */
  public void setMapper(@Nullable IMapper<TItem, TData> mapper) {
    this.mapper = mapper;
  }

  /**
   * Reads the value from the data element and stores it for the innermost item of the item type on
   * the context's object stack; without such an item nothing is stored.
   */
  @Override
  public void parseData(@Nonnull IParseContext context, @Nonnull Node node) {
    // Without an item of the item type on the stack, the data element is skipped before the
    // listener is asked.
    TItem item = currentItem(context);
    if (item == null) {
      return;
    }
    // The deserialization type may differ from the value type, but the result must still be a
    // dataType instance to be stored.
    Class targetType = deserializationType != null ? deserializationType : dataType;
    Object value;
    HandleDeserializationEventArgs args = new HandleDeserializationEventArgs(context, node, targetType);
    // Without a listener the args stay unhandled and the context deserializes.
    if (onParsed != null) {
      onParsed.onEvent(this, args);
    }
    // A handling listener wins even if its result is null.
    if (args.isHandled()) {
      value = args.getResult();
    } else {
      value = context.deserialize(targetType, context, node);
    }
    // A value that is not a dataType instance, including null, is stored as null rather than
    // failing with a cast error.
    setValue(context, item, dataType.isInstance(value) ? dataType.cast(value) : null);
  }

  private TItem currentItem(IParseContext context) {
    // Scanned from index 0 upward; the first entry that is an instance of the item type is taken.
    IListEnumerable<Object> stack = context.getObjectStack();
    for (int i = 0; i < stack.size(); i++) {
      Object o = stack.getItem(i);
      if (itemType.isInstance(o)) {
        return itemType.cast(o);
      }
    }
    return null;
  }

  /**
   * Stores the value of the item in the mapper; without a mapper the value is dropped.
   */
  protected void setValue(IParseContext context, TItem item, TData value) {
    // This method is protected, so subclasses may store the value elsewhere.
    if (mapper != null) {
      mapper.setValue(item, value);
    }
  }
}
