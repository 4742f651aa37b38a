package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEnumerator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An enumerator for convenient enumeration of {@link ICanvasObjectGroup}s children.
 */
final class CanvasObjectEnumerator implements IEnumerator<ICanvasObject>, Iterator<ICanvasObject> {
  private final ICanvasObjectGroup group;
  private ICanvasObject current;
  private boolean started;

  /**
   * Instantiates a new instance of this class for the source containing the elements to iterate
   * over.
   * @param group The source {@link ICanvasObjectGroup}.
   */
  public CanvasObjectEnumerator(ICanvasObjectGroup group) {
    this.group = group;
  }

  @Override
  public final boolean moveNext() {
    // The first call reads the group's first child, and later calls follow getNext links. Once the
    // end is reached, current stays null, so further calls keep returning false until reset.
    if (!started) {
      current = group.getFirst();
      started = true;
    } else if (current!=null){
      current = current.getNext();
    }
    return current != null;
  }

  @Override
  public final void reset() {
    current = null;
    started = false;
  }

  /**
   * The current item in the {@link ICanvasObjectGroup}.
   * @return The current {@link ICanvasObject}.
   */
  @Override
  public final ICanvasObject current() {
    // Throws before the first moveNext, after reset or dispose, and once the end has been passed.
    if (current == null)
      throw new IllegalStateException();
    return current;
  }

  /**
   * The current item in the {@link ICanvasObjectGroup}.
   * @return The current {@link ICanvasObject}.
   */
  public final Object currentAsObject() {
    return current();
  }

  /**
   * A disposal method that invalidates this instance.
   */
  @Override
  public final void dispose() {
    // Setting started while clearing current makes moveNext return false from now on, until reset.
    started = true;
    current = null;
  }

  private boolean nextChecked=false;
  private boolean cachedHasNext;

  /**
   * Returns the next element in the iteration.
   * @return the next element in the iteration
   */
  @Override
  public ICanvasObject next() {
    // hasNext may already have advanced. The flag makes next reuse that step instead of skipping
    // an element, so mixing these calls with moveNext on one instance shifts position.
    if(!nextChecked){
      nextChecked = true;
      cachedHasNext = moveNext();
    }
    if(cachedHasNext){
      nextChecked = false;
      return current();
    }else{
      throw new NoSuchElementException();
    }
  }

  /**
   * Returns <code>true</code> if the iteration has more elements.
   * @return <code>true</code> if the iteration has more elements; otherwise, <code>false</code>
   */
  @Override
  public boolean hasNext() {
    if(!nextChecked){
      nextChecked = true;
      cachedHasNext = moveNext();
    }
    return cachedHasNext;
  }

  /**
   * Unsupported operation.
   */
  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
