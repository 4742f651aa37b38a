package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.layout.IEdgeLabelLayout;

/**
 * The candidates of an edge label.
 */
final class EdgeLabelGroup extends CandidateGroup {

  EdgeLabelGroup(int index, IEdgeLabelLayout label) {
    // Adds only the edge label type to the constructor of the base class.
    super(index, label);
  }
}
