/*
 * Lazily yields the canvas objects of a source sequence that pass an optional predicate and whose
 * descriptor's hit testable reports a hit at one fixed location. Each call to enumerator() wraps a
 * fresh enumerator over the stored items, so the sequence can be walked more than once. The
 * enumerator advances in moveNext, skipping non-matching items. It also serves as a Java Iterator
 * through a one-element lookahead.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

/**
 * An enumerable that returns the canvas objects from the specified input enumerable that match
 * the given filter and whose hit testable reports a hit at the given location.
 */
class HitTestEnumerable implements IEnumerable<ICanvasObject> {
  private final IInputModeContext inputModeContext;
  private final Iterable<ICanvasObject> items;
  private final Predicate<ICanvasObject> filter;
  private final PointD location;

  public HitTestEnumerable(
          final double viewX,
          final double viewY,
          IInputModeContext context,
          Iterable<ICanvasObject> items,
          Predicate<ICanvasObject> filter) {
    // The location is built once here and shared by every enumerator this enumerable creates.
    this.location = new PointD(viewX, viewY);
    this.inputModeContext = context;
    this.items = items;
    this.filter = filter;
  }

  @Override
  public final IEnumerator<ICanvasObject> enumerator() {
    // A new enumerator per call means separate walks do not share position or lookahead state.
    return new HitTestEnumerator(location, inputModeContext,
                                 CollectionExtensions.<ICanvasObject>getEnumerator(items), filter);
  }

  private static final class HitTestEnumerator
          implements IEnumerator<ICanvasObject>, Iterator<ICanvasObject> {
    private final IInputModeContext context;
    private final IEnumerator<ICanvasObject> enumerator;
    private final Predicate<ICanvasObject> filter;
    /**
     * Holds the most recent match; null before the first successful moveNext and after reset.
     */
    private ICanvasObject currentItem;
    private final PointD location;

    public HitTestEnumerator(
            @Nonnull final PointD location,
            final IInputModeContext context,
            final IEnumerator<ICanvasObject> enumerator,
            final Predicate<ICanvasObject> filter) {
      this.location = location;
      this.context = context;
      this.enumerator = enumerator;
      this.filter = filter;
    }

    @Override
    public final ICanvasObject current() {
      return currentItem;
    }

    @Override
    public final void dispose() {
      enumerator.dispose();
    }

    @Override
    public final boolean moveNext() {
      ICanvasObject object;
      while(true) {
        // Runs until a match is found or the source is exhausted; the hit test is evaluated
        // lazily, one item per step.
        if (!enumerator.moveNext()) {
          break;
        }
        object = enumerator.current();
        if (matchesFilter(object)) {
          currentItem = object;
          return true;
        }
      }
      return false;
    }

    private boolean matchesFilter(final ICanvasObject object) {
      // The predicate is checked first so the more costly hit test runs only for items it accepts;
      // a null filter accepts every item.
      return filter == null || filter.test(object)
             ? object.getDescriptor().getHitTestable(object.getUserObject()).isHit(context, location)
             : false;
    }

    @Override
    public final void reset() {
      enumerator.reset();
      currentItem = null;
    }

    public final Object currentValue() {
      return current();
    }

    /**
     * True when moveNext has already run for the pending element; hasNextValue keeps its result
     * until next consumes it.
     */
    private boolean peeked;
    private boolean hasNextValue;

    @Override
    public ICanvasObject next() {
      // If hasNext already advanced, next reuses that result instead of advancing again; clearing
      // peeked makes the following call advance.
      if (!peeked) {
        peeked = true;
        hasNextValue = moveNext();
      }
      if (!hasNextValue) {
        throw new NoSuchElementException();
      }
      peeked = false;
      return current();
    }

    @Override
    public boolean hasNext() {
      // Repeated calls without next do not advance, because the lookahead result is reused.
      if (!peeked) {
        peeked = true;
        hasNextValue = moveNext();
      }
      return hasNextValue;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

}
