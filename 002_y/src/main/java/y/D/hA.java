package y.D;

import java.util.Iterator;

/**
 * An editor made of other editors ({@link p}): writing, taking and resetting values are passed
 * to all of them.
 */
interface hA extends p {
  /** Returns the editors this editor is made of, in their order. */
  Iterator Ŵ();
}
