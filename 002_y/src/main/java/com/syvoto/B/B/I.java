package com.syvoto.B.B;

/**
 * A master: a shape sheet with its sub shapes, found by id or name.
 */
public interface I extends S {
  /** Passes this master and its children to the visitor. */
  void ā(__ visitor);

  /** Tells whether the master is in use. */
  boolean Ķ();

  /** Sets the page sheet. */
  void ā(M sheet);

  /** Returns the shape. */
  K ĳ();

  /** Sets the shape. */
  void ă(K shape);

  /** Registers a sub shape by id and name. */
  void Ă(K child);

  /** Returns the sub shape with the given id, or null. */
  K Ą(Integer id);

  /** Returns the sub shape with the given name, or null. */
  K Ą(String name);
}
