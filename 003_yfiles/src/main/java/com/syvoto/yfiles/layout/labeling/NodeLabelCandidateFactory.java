package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayoutModel;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeLabelCandidate;

/**
 * Creates the candidates of node labels.
 */
final class NodeLabelCandidateFactory {

  private NodeLabelCandidateFactory() {
  }

  /**
   * Returns the candidates of the label: for a fixed label only its current placement, otherwise
   * the candidates of the given model (or of the label's own model if it is null).
   */
  static YList createCandidates(LayoutGraph graph, Node node, INodeLabelLayout label, INodeLabelLayoutModel model,
                                boolean fixed) {
    INodeLayout nodeLayout = graph.getLayout(node);
    INodeLabelLayoutModel labelModel = label.getLabelModel();
    // Without any model no candidates can be produced, so the label is handled like a fixed one.
    if (fixed || (model == null && labelModel == null)) {
      YList result = new YList();
      YOrientedRectangle box = new YOrientedRectangle(label.getOrientedBox());
      // With a label model the parameter is derived from the current box; otherwise the label's
      // own parameter is reused.
      Object parameter = labelModel != null ? labelModel.createModelParameter(box, nodeLayout) : label.getModelParameter();
      // The node's bounding box is turned into an oriented rectangle and tested with a tolerance
      // of 0.001.
      boolean inside = YOrientedRectangle.contains(
          new YOrientedRectangle(graph.getBoundingBox(node)), box, 0.001);
      result.add(new NodeLabelCandidate(box, parameter, label, inside));
      return result;
    }
    // A given model takes precedence over the label's own model.
    return (model != null ? model : labelModel).getLabelCandidates(label, nodeLayout);
  }
}
