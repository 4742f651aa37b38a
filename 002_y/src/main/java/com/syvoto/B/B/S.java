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

  /** Returns the value of the named property of this node, or null. */
  String Ă(String name);

  /** Returns the sheet this node belongs to, or null. */
  J Ă();
}
