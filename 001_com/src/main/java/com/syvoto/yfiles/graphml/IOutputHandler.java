package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEnumerable;

import javax.annotation.Nonnull;

/**
 * Writes one kind of GraphML data: the key definition (with its attributes and content) and, for
 * each item of its scope, the data element with the item's value.
 */
public interface IOutputHandler {
  /**
   * Gets when the data is written relative to the other data of an item.
   */
  @Nonnull
  WritePrecedence getPrecedence();

  /**
   * Gets the attributes of the key definition element.
   */
  @Nonnull
  IEnumerable<GraphMLXmlAttribute> getKeyDefinitionAttributes();

  /**
   * Gets the attributes of the data elements.
   */
  @Nonnull
  IEnumerable<GraphMLXmlAttribute> getDataTagAttributes();

  /**
   * Whether the current item's value is the default value, in which case no data element is
   * written.
   */
  boolean isDefaultValue(@Nonnull IWriteContext context);

  /**
   * Writes the value of the current item into the data element.
   */
  void writeValue(@Nonnull IWriteContext context) throws SerializationNotSupportedException;

  /**
   * Writes the content of the key definition element, e.g. the default value.
   */
  void writeKeyDefinitionContent(@Nonnull IWriteContext context) throws SerializationNotSupportedException;
}
