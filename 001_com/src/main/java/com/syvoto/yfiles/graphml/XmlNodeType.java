package com.syvoto.yfiles.graphml;

/**
 * The kinds of nodes of an XML document, one for each DOM node type.
 */
public enum XmlNodeType
{
  /**
   * An attribute.
   */
  ATTRIBUTE,
  /**
   * A CDATA section.
   */
  CDATA,
  /**
   * A comment.
   */
  COMMENT,
  /**
   * A document fragment.
   */
  DOCUMENT_FRAGMENT,
  /**
   * The document.
   */
  DOCUMENT,
  /**
   * A document type declaration.
   */
  DOCUMENT_TYPE,
  /**
   * An element.
   */
  ELEMENT,
  /**
   * An entity.
   */
  ENTITY,
  /**
   * An entity reference.
   */
  ENTITY_REFERENCE,
  /**
   * A notation.
   */
  NOTATION,
  /**
   * A processing instruction.
   */
  PROCESSING_INSTRUCTION,
  /**
   * Text content.
   */
  TEXT
}
