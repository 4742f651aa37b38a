package com.syvoto.yfiles.layout.orthogonal;

/**
 * A chain of {@link LinkedElement}s that is not yet part of a list; its first and last element
 * each have one free side, which {@link #connectFirst(LinkedElement)} and
 * {@link #connectLast(LinkedElement)} link to the list it is spliced into.
 */
class LinkSequence {
  private LinkedElement first;
  private LinkedElement last;

  boolean isEmpty() {
    return first == null;
  }

  LinkedElement getFirst() {
    return first;
  }

  LinkedElement getLast() {
    return last;
  }

  /**
   * Appends a new element with the given data at the end of the chain and returns it.
   */
  LinkedElement append(LinkData data) {
    LinkedElement element = new LinkedElement(data, null, null);
    if (last == null) {
      first = element;
    } else {
      // the new element's first side points back, the old last element's free side forward
      element.setNeighbor(0, last);
      // Side 0 of the old last element is free only when it is the first one and not yet linked
      // backward; every later element already points back through side 0.
      last.setNeighbor(last == first && first.getNeighbor(0) == null ? 0 : 1, element);
    }
    last = element;
    return element;
  }

  /**
   * Links the free side of the first element to the given element.
   */
  void connectFirst(LinkedElement outer) {
    // On an empty sequence first is null and this fails.
    if (first.getNeighbor(0) == null) {
      first.setNeighbor(0, outer);
    } else {
      first.setNeighbor(1, outer);
    }
  }

  /**
   * Links the free side of the last element to the given element.
   */
  void connectLast(LinkedElement outer) {
    if (last.getNeighbor(1) == null) {
      last.setNeighbor(1, outer);
    } else {
      last.setNeighbor(0, outer);
    }
  }

  /**
   * Forgets the elements; they stay linked to wherever they were spliced in.
   */
  void clear() {
    first = null;
    last = null;
  }
}
