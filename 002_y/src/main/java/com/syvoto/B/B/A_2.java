package com.syvoto.B.B;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the visitors of Visio documents: it visits every element and, once switched to it with
 * {@link #ā(boolean)}, every element only once. Subclasses override the callbacks of the elements
 * they handle.
 */
public abstract class A_2 implements __ {
  /**
   * Holds the elements already seen, compared by equals and hashCode. It is cleared only when the
   * once mode is switched off.
   */
  private final Set visited = new HashSet();
  private boolean once;

  /** Returns this visitor, which holds the state of the visit. */
  public A_2 ā() {
    return this;
  }

  /** Returns the logger of the visit; this visitor has none. */
  public b Ą() {
    // Callers must handle a visit without a logger.
    return null;
  }

  /** Switches between visiting every element only once (true) and every time it is reached. */
  public void ā(boolean once) {
    this.once = once;
    // Switching to once again keeps earlier entries, so elements seen in an earlier pass stay
    // skipped.
    if (!once) {
      visited.clear();
    }
  }

  /**
   * Tells whether the element is to be visited: always while elements may be visited more than
   * once, otherwise only the first time it is reached.
   */
  public boolean ā(S element) {
    // Set.add returns false for an element already seen. That skips the element and its children.
    return !once || visited.add(element);
  }

  /**
   * Every typed callback funnels into ā(S), so all element kinds share one seen set.
   */
  public boolean ā(W element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(W element) {
  }

  public boolean Ă(I element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void ā(I element) {
  }

  public boolean ā(N element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(N element) {
  }

  public boolean ā(E element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(E element) {
  }

  public boolean ā(K element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(K element) {
  }

  public boolean ā(B_2 element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(B_2 element) {
  }

  public boolean ā(O element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(O element) {
  }

  public boolean ā(L element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(L element) {
  }

  public boolean Ă(Q element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void ā(Q element) {
  }

  public boolean ā(M element) {
    return ā((S) element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(M element) {
  }

  /**
   * The generic callback takes the same check, so an element reached both typed and as S is
   * entered only once.
   */
  public boolean ă(S element) {
    return ā(element);
  }

  /** Nothing is finished after the children by default. */
  public void Ă(S element) {
  }

  public boolean Ă(H cell) {
    return ā((S) cell);
  }

  /**
   * Style sheets are not nodes, so they are never recorded and are visited every time.
   */
  public boolean Ă(U styleSheet) {
    return true;
  }
}
