package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.ILabelLayout;

/**
 * The candidates of one label during a labeling run: the label, whether it must keep its place,
 * and its candidate list.
 */
abstract class CandidateGroup {

  private final int index;
  private final ILabelLayout label;
  /**
   * Starts false, so a group is movable until setFixed(true) is called.
   */
  private boolean fixed;
  private YList candidateList = new YList();

  CandidateGroup(int index, ILabelLayout label) {
    this.index = index;
    this.label = label;
  }

  /** The index of the group in the array of all groups. */
  int getIndex() {
    return index;
  }

  ILabelLayout getLabel() {
    return label;
  }

  /** Whether the label keeps its current place. */
  boolean isFixed() {
    return fixed;
  }

  void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  /** The {@link com.syvoto.yfiles.layout.LabelCandidate}s of the label. */
  YList getCandidateList() {
    return candidateList;
  }

  void setCandidateList(YList candidates) {
    // Keeps the list non-null: a null argument gives an empty list.
    this.candidateList = candidates != null ? candidates : new YList();
  }
}
