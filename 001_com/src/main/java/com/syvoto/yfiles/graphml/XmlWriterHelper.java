package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for writing XML with an {@link IXmlWriter}.
 */
final class XmlWriterHelper
{
  private XmlWriterHelper() {
  }

  /**
   * Writes an attribute without prefix and namespace to the current element, see
   * {@link XmlAttributeWriter#writeAttribute(IXmlWriter, String, String)}.
   * @return The writer, for chained calls.
   */
  @Nonnull
  static IXmlWriter writeAttribute(@Nonnull IXmlWriter writer, @Nonnull String localName, @Nullable String value) {
    // Delegates so that both helpers write plain attributes the same way; keep the two signatures
    // in step.
    return XmlAttributeWriter.writeAttribute(writer, localName, value);
  }
}
