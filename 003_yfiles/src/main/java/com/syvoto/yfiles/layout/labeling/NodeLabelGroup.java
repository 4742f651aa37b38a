package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.layout.INodeLabelLayout;

/**
 * The candidates of a node label.
 */
final class NodeLabelGroup extends CandidateGroup {

  /**
   * Only passes the index and label on; all behavior comes from CandidateGroup.
   */
  NodeLabelGroup(int index, INodeLabelLayout label) {
    super(index, label);
  }
}
