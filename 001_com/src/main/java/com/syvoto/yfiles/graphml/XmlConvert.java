package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * Converts values to and from their text in XML (the lexical forms of XML Schema).
 */
final class XmlConvert
{
  private XmlConvert() {
  }

  /**
   * Gets the XML text of a boolean: <code>true</code> or <code>false</code>.
   */
  @Nonnull
  static String toString(boolean value) {
    return value ? "true" : "false";
  }

  /**
   * Reads an XML boolean: <code>true</code> or <code>1</code>, <code>false</code> or
   * <code>0</code>, with surrounding white space ignored.
   * @throws IllegalArgumentException if the text is no XML boolean.
   */
  static boolean toBoolean(@Nonnull String text) {
    // Trimming first accepts padded text such as " 1 "; matching is case-sensitive, so "True" is
    // rejected.
    String trimmed = text.trim();
    if ("true".equals(trimmed) || "1".equals(trimmed)) {
      return true;
    }
    if ("false".equals(trimmed) || "0".equals(trimmed)) {
      return false;
    }
    // The message quotes the untrimmed text, so any padding shows in the error.
    throw new IllegalArgumentException("The string '" + text + "' is not a valid boolean value.");
  }
}
