package com.syvoto.B.B;

/**
 * Visits the elements of a Visio document.
 */
public interface __ {
  /** Returns the state of the visit, which also holds its logger. */
  A_2 ā();

  /** Called before the children of the element; false skips them. */
  boolean ā(W element);

  /** Called after the children of the element. */
  void Ă(W element);

  /** Called before the children of the element; false skips them. */
  boolean Ă(I element);

  /** Called after the children of the element. */
  void ā(I element);

  /** Called before the children of the element; false skips them. */
  boolean ā(N element);

  /** Called after the children of the element. */
  void Ă(N element);

  /** Called before the children of the element; false skips them. */
  boolean ā(E element);

  /** Called after the children of the element. */
  void Ă(E element);

  /** Called before the children of the element; false skips them. */
  boolean ā(K element);

  /** Called after the children of the element. */
  void Ă(K element);

  /** Called before the children of the element; false skips them. */
  boolean ā(B_2 element);

  /** Called after the children of the element. */
  void Ă(B_2 element);

  /** Called before the children of the element; false skips them. */
  boolean ā(O element);

  /** Called after the children of the element. */
  void Ă(O element);

  /** Called before the children of the element; false skips them. */
  boolean ā(L element);

  /** Called after the children of the element. */
  void Ă(L element);

  /** Called before the children of the element; false skips them. */
  boolean Ă(Q element);

  /** Called after the children of the element. */
  void ā(Q element);

  /** Called before the children of the element; false skips them. */
  boolean ā(M element);

  /** Called after the children of the element. */
  void Ă(M element);

  /** Called before the children of a node; false skips them. */
  boolean ă(S element);

  /** Called after the children of a node. */
  void Ă(S element);

  /** Called for a cell. */
  boolean Ă(H cell);

  /** Called before the children of a style sheet; false skips them. */
  boolean Ă(U styleSheet);
}
