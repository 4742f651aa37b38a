/*
 * An XmlWriter whose every override, from document start through elements, attributes and comments
 * to CDATA, discards its input, so code that drives a writer can run without producing output.
 * Methods of the fluent IXmlWriter interface return this so chained calls still work, while the
 * void and package-level raw element and attribute hooks are empty.
 */
package com.syvoto.yfiles.graphml;

import org.w3c.dom.Document;

/**
 * An implementation of {@link XmlWriter} that does not actually write its input to a stream.
 */
final class NullXmlWriter extends XmlWriter {
  @Override
  public IXmlWriter writeStartDocument() {
    return this;
  }

  @Override
  public void flushDocument() {
  }

  @Override
  void writeElementStart(String prefix, String localName, String namespaceUri) {
  }

  @Override
  void writeElementStart(String localName, String namespaceUri) {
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
  void writeAttributeRaw(final String namespacePrefix, final String localName, final String namespaceUri, final String currentValue) {

  }

  @Override
  void endElementRaw() {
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
