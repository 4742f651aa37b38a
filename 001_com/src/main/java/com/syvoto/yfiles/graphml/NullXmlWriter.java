package com.syvoto.yfiles.graphml;

import org.w3c.dom.Document;

/**
 * An implementation of {@link XmlWriter} that does not actually write its input to a stream.
 */
final class NullXmlWriter extends XmlWriter {
  /**
   * Every write is discarded, while the fluent methods still return this so chained calls keep
   * working.
   */
  @Override
  public IXmlWriter writeStartDocument() {
    return this;
  }

  @Override
  public void flushDocument() {
  }

  @Override
  void writeAttribute(String prefix, String localName, String value) {
  }

  @Override
  void writeElementValue(String prefix, String localName) {
  }

  @Override
  public IXmlWriter writeString(String input) {
    return this;
  }

  @Override
  public IXmlWriter writeComment(String comment) {
    return this;
  }

  @Override
  public void writeEndDocument() {
  }

  @Override
  void writeNamespacedAttribute(final String namespacePrefix, final String namespaceUri, final String localName, final String currentValue) {

  }

  @Override
  void writeEmptyElement() {
  }

  @Override
  public IXmlWriter writeDocumentFragment(Document documentFragment) {
    return this;
  }

  @Override
  public IXmlWriter writeProcessingInstruction(String processingInstruction, String data) {
    return this;
  }

  @Override
  public IXmlWriter writeCData(String cdata) {
    return this;
  }

}
