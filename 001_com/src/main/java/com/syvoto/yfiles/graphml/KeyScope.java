package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The kinds of GraphML elements a key (a data declaration) applies to.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true)
public enum KeyScope
{
  /**
   * The key applies to all elements.
   */
  ALL,
  /**
   * The key applies to the graphml element.
   */
  GRAPHML,
  /**
   * The key applies to graph elements.
   */
  GRAPH,
  /**
   * The key applies to node elements.
   */
  NODE,
  /**
   * The key applies to edge elements.
   */
  EDGE,
  /**
   * The key applies to port elements.
   */
  PORT
}
