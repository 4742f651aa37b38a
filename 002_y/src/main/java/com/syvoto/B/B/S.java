package com.syvoto.B.B;

/**
 * A node of the Visio document tree.
 */
public interface S {
  /** Returns the element type name of this node. */
  String Ą();

  /** Passes this node and its children to the visitor. */
  void ā(__ visitor);

  /** Returns the properties of this node, or null. */
  java.util.Map ą();
}
