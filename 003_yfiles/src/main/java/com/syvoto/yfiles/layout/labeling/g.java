package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.ILabelLayout;

/**
 * The candidates of one label during a labeling run, with the short names of the accessors of
 * {@link CandidateGroup}.
 */
abstract class g extends CandidateGroup {

  /**
   * Adds only short-named accessors; state and behavior stay in CandidateGroup.
   */
  g(int index, ILabelLayout label) {
    super(index, label);
  }

  /** Same as {@link #isFixed()}. */
  boolean b() {
    return isFixed();
  }

  /** Same as {@link #getCandidateList()}. */
  YList d() {
    return getCandidateList();
  }
}
