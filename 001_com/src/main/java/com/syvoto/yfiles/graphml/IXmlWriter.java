package com.syvoto.yfiles.graphml;

import org.w3c.dom.Document;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Writes an XML document piece by piece. The writing methods return the writer, so calls can be
 * chained.
 */
public interface IXmlWriter
{
  /**
   * Begins the document.
   */
  @Nonnull
  IXmlWriter writeStartDocument();

  /**
   * Ends the document; all open elements are closed.
   */
  void writeEndDocument();

  /**
   * Writes everything that is still buffered.
   */
  void flushDocument();

  /**
   * Gets the namespace manager of the document.
   */
  @Nonnull
  IXmlNamespaceManager getNamespaceManager();

  /**
   * Begins an element with the given prefix.
   */
  @Nonnull
  IXmlWriter writeStartElement(@Nullable String prefix, @Nonnull String localName, @Nonnull String namespaceUri);

  /**
   * Begins an element; the prefix comes from the namespace manager.
   */
  @Nonnull
  IXmlWriter writeStartElement(@Nonnull String localName, @Nonnull String namespaceUri);

  /**
   * Ends the innermost open element.
   */
  @Nonnull
  IXmlWriter writeEndElement();

  /**
   * Writes an attribute of the current element.
   */
  @Nonnull
  IXmlWriter writeAttribute(@Nullable String prefix, @Nonnull String localName, @Nullable String namespaceUri, @Nullable String value);

  /**
   * Writes text content.
   */
  @Nonnull
  IXmlWriter writeString(@Nonnull String text);

  /**
   * Writes a CDATA section.
   */
  @Nonnull
  IXmlWriter writeCData(@Nonnull String text);

  /**
   * Writes a comment.
   */
  @Nonnull
  IXmlWriter writeComment(@Nonnull String comment);

  /**
   * Writes a processing instruction.
   */
  @Nonnull
  IXmlWriter writeProcessingInstruction(@Nonnull String name, @Nonnull String text);

  /**
   * Writes the content of the given document at the current position.
   */
  @Nonnull
  IXmlWriter writeDocumentFragment(@Nonnull Document fragment);
}
