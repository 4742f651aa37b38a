package com.syvoto.A.C;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helpers for reading and writing XML documents. Parsers are namespace aware.
 */
public final class A_2 {
  private A_2() {
  }

  /**
   * Each call makes a new factory and builder, so no builder is shared between threads; a
   * configuration failure becomes unchecked.
   */
  private static DocumentBuilder builder() {
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      // This is reached only when no parser can be configured; callers of ā() see no checked
      // exception.
      throw new IllegalStateException(e);
    }
  }

  private static SAXParser saxParser() throws SAXException {
    final SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      return factory.newSAXParser();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Creates an empty document.
   */
  @NotNull
  public static Document ā() {
    return builder().newDocument();
  }

  /**
   * Reads a document.
   *
   * @throws IOException                  if the stream cannot be read
   * @throws ParserConfigurationException if no parser can be created
   * @throws SAXException                 if the stream holds no well-formed XML
   */
  @NotNull
  public static Document ā(@NotNull InputStream is)
      throws IOException, ParserConfigurationException, SAXException {
    // Unlike builder(), this passes a configuration failure to the caller as a checked exception.
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(is);
  }

  /**
   * Reads a document and passes its content to the given handler.
   */
  public static void ā(@NotNull InputStream is, @NotNull DefaultHandler handler) throws IOException, SAXException {
    // Each call makes a new namespace-aware SAX parser, like the DOM parsers above.
    saxParser().parse(is, handler);
  }

  /**
   * Reads a document from the given source and passes its content to the given handler; the
   * system id of the source resolves relative references.
   */
  public static void ā(@NotNull InputSource source, @NotNull DefaultHandler handler) throws IOException, SAXException {
    saxParser().parse(source, handler);
  }

  /**
   * Creates a transformer that writes documents as UTF-8, indented if asked for.
   */
  @NotNull
  public static Transformer ā(boolean indent) throws TransformerConfigurationException {
    final TransformerFactory factory = TransformerFactory.newInstance();
    final Transformer transformer = factory.newTransformer();
    // This encoding is declared in the output; the written bytes follow it only when the result is
    // a byte stream, not a Writer.
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
    if (indent) {
      // This key is read by the Apache-based JDK transformer; without it, indenting may add line
      // breaks but no spaces per level, and other transformers may ignore it.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    }
    return transformer;
  }
}
