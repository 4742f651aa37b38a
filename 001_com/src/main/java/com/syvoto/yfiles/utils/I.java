package com.syvoto.yfiles.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads XML documents; see {@link XmlUtils}.
 */
@Internal
public final class I
{
  private I() {
  }

  /**
   * Reads an XML document, with namespace support, from the stream; see {@link XmlUtils#parse(InputStream)}.
   */
  public static Document ā(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
    // Reading and parsing exceptions are not caught here and reach the caller unchanged.
    return XmlUtils.parse(inputStream);
  }
}
