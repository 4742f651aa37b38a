package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.YList;

/**
 * A list of the values of one entry of an edge order: edges followed by numbers.
 */
class gg extends YList {
  /**
   * Appends the value.
   */
  void b(Object value) {
    // Appends at the end, so values keep the order in which they were added.
    addLast(value);
  }
}
