package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * An entry of a {@link NodeHeap}: a node with its index, its current key and its position in the
 * heap. The solver creates one entry per node and reuses it for every search.
 */
class HeapEntry {
  /** The node of this entry. */
  final Node node;

  /** The index of the node. */
  final int index;

  /** The key the entry is ordered by while it is in a heap. */
  int key;

  /** The position in the heap array, or -1 while the entry is in no heap. */
  int position = -1;

  HeapEntry(Node node, int index) {
    // The heap sets key and position on insertion; a new entry starts in no heap.
    this.node = node;
    this.index = index;
  }
}
