/*
 * Declares traversal over nodes plus per-node integer value and flag setters.
 */
package com.syvoto.yfiles.algorithms;

interface NodeIterator
  {
  Node nextNode();

  boolean hasNext();

  boolean isEmpty();

  void advance();

  void setNodeValue(Node n, int value);

  void setNodeFlag(Node n, int value);
}
