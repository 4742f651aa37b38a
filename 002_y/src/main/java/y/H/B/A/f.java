package y.H.B.A;

import java.util.Collection;

/**
 * Writes the data of one GraphML key: the attributes and content of the key declaration, and the
 * data element of each item of the key's scope whose value differs from the key's default.
 */
public interface f {
  /** Returns the precedence of this handler among the handlers of one element. */
  F ă();

  /** Returns the attributes of the key declaration ({@link J}s). */
  Collection Ă();

  /** Returns the attributes of each data element ({@link J}s). */
  Collection ā();

  /**
   * Returns whether the value of the current item of the context is the key's default, so that no
   * data element has to be written for it.
   */
  boolean ā(E context) throws B_2;

  /** Writes the content of the data element of the current item of the context. */
  void ă(E context) throws B_2;

  /** Writes the content of the key declaration. */
  void Ă(E context) throws B_2;
}
