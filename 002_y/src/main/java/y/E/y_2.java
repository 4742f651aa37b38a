package y.E;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the elements of another iterator that the predicate ({@link G}) accepts. The
 * next accepted element is looked up ahead, so the other iterator may be advanced by one element
 * more than this one.
 */
public class y_2 implements Iterator {
  private final Iterator source;
  private final G predicate;
  private Object next;
  private boolean hasNext;

  /** Creates an iterator over the elements of <code>source</code> that <code>predicate</code> accepts. */
  public y_2(final Iterator source, final G predicate) {
    this.source = source;
    this.predicate = predicate;
    // The lookahead already runs the predicate on source elements before the first call to
    // hasNext.
    advance();
  }

  private void advance() {
    hasNext = false;
    while (source.hasNext()) {
      final Object candidate = source.next();
      if (predicate.ā(candidate)) {
        next = candidate;
        hasNext = true;
        return;
      }
    }
    // Clearing next drops the reference to the last accepted element once the source is used up.
    next = null;
  }

  public boolean hasNext() {
    return hasNext;
  }

  public Object next() {
    if (!hasNext) {
      throw new NoSuchElementException();
    }
    final Object result = next;
    // The following match is fetched before returning, so the predicate may run on elements the
    // caller never asks for.
    advance();
    return result;
  }
}
