package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.IEventListener;

import javax.annotation.Nonnull;

/**
 * Handles parsing a specific value property into the creation properties.
 */
class CreationPropertyInputHandler<TItemType, TDataType> extends MapperInputHandler<TItemType, TDataType> {
  // instance fields
  private final Class<TItemType> itemType;
  private final Class<TDataType> dataType;
  private final Object creationKey;

  /**
   * Instantiates a new creation property input handler.
   * @param itemType The type of the items to handle.
   * @param dataType The type of the values.
   * @param precedence The parse precedence.
   * @param creationKey The id under which to store the value in the creation props.
   */
  public CreationPropertyInputHandler(Class<TItemType> itemType, Class<TDataType> dataType,
      @Nonnull ParsePrecedence precedence, Object creationKey) {
    // Same as the full constructor, with no listener for deserialization events.
    this(itemType, dataType, precedence, creationKey, null);
  }

  /**
   * Instantiates a new creation property input handler.
   * @param itemType The type of the items to handle.
   * @param dataType The type of the values.
   * @param precedence The parse precedence.
   * @param creationKey The id under which to store the value in the creation props.
   * @param onParsed The listener for deserialization events.
   */
  public CreationPropertyInputHandler(Class<TItemType> itemType, Class<TDataType> dataType,
      @Nonnull ParsePrecedence precedence, Object creationKey,
      IEventListener<HandleDeserializationEventArgs> onParsed) {
    super(itemType, dataType, onParsed, (Class) null);
    this.itemType = itemType;
    this.dataType = dataType;

    this.creationKey = creationKey;
    // Set after the super call, so it replaces whatever precedence the base constructor chose.
    setPrecedence(precedence);
  }

  @Override
  protected void setValue(IParseContext context, TItemType item, TDataType value) {
    CreationProperties creationProperties = LookupExtensions.safeLookup(CreationProperties.class, context);
    creationProperties.setValue(creationKey, value);
  }
}
