package com.syvoto.yfiles.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML helpers.
 */
@Internal
public final class XmlUtils
{
  private XmlUtils() {
  }

  /**
   * Reads an XML document, with namespace support, from the stream. The stream is not closed.
   * @throws IOException if the stream cannot be read
   * @throws SAXException if the content is not well-formed XML
   * @throws ParserConfigurationException if no parser is available
   */
  public static Document parse(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness, names keep their prefixes and getNamespaceURI returns null for
    // elements and attributes.
    factory.setNamespaceAware(true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    // Parse errors propagate unchanged, and closing the stream is left to the caller.
    return builder.parse(inputStream);
  }
}
