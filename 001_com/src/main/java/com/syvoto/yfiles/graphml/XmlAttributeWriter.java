package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Writes the plain GraphML attributes (id, key, source, target ...) of the current element.
 */
final class XmlAttributeWriter
{
  private XmlAttributeWriter() {
  }

  /**
   * Writes an attribute without prefix and namespace to the current element of the writer.
   * @return The writer, for chained calls.
   */
  @Nonnull
  static IXmlWriter writeAttribute(@Nonnull IXmlWriter writer, @Nonnull String localName, @Nullable String value) {
    // The two nulls fill the prefix and namespace slots; value is passed on as given, even when
    // null.
    return writer.writeAttribute(null, localName, null, value);
  }
}
