/*
 * Adapts a cursor over a list of faces to the face cursor interface, passing every movement and
 * query to the list's own cursor.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Walks over a list of faces.
 */
public class FaceCursor implements IFaceCursor {
  private final ICursor cursor;

  public FaceCursor(YList faces) {
    this.cursor = faces.cursor();
  }

  /**
   * Returns the face the cursor points to.
   */
  public Face face() {
    // The cast requires the list to hold only faces.
    return (Face) cursor.current();
  }

  @Override
  public Face getFace() {
    return face();
  }

  @Override
  public boolean ok() {
    return cursor.ok();
  }

  @Override
  public void next() {
    cursor.next();
  }

  @Override
  public void prev() {
    cursor.prev();
  }

  @Override
  public Object current() {
    return cursor.current();
  }

  @Override
  public int size() {
    return cursor.size();
  }

  @Override
  public void toFirst() {
    cursor.toFirst();
  }

  @Override
  public void toLast() {
    cursor.toLast();
  }
}
