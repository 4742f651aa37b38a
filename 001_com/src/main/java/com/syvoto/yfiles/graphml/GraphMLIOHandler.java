package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Regex;

/**
 * Reads and writes graphs in the GraphML format.
 */
public class GraphMLIOHandler
{
  /**
   * Matches the string values that are written as a CDATA section instead of as escaped text: values
   * that contain markup characters (<code>&lt;</code>, <code>&gt;</code> or <code>&amp;</code>),
   * unless they contain the end marker <code>]]&gt;</code> of a CDATA section.
   */
  static final Regex CDATA_PATTERN = new Regex("^(?![\\s\\S]*\\]\\]>)[\\s\\S]*[<>&]");
}
