package com.syvoto.yfiles.server.graphml.flexio;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.layout.DefaultEdgeLabelLayout;
import com.syvoto.yfiles.layout.DefaultNodeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.ILabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayoutModel;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.server.graphml.flexio.data.Label;
import com.syvoto.yfiles.server.graphml.folding.LabelLayoutBuffer;

/**
 * Transfers label geometry between file labels ({@link Label}) and label layouts.
 */
public final class FlexIOTools {

  private FlexIOTools() {
  }

  /**
   * Gives the layout the placement, model and model parameter of the label.
   * @return <code>false</code> if the label has no node label model, so the caller has to choose
   * one
   */
  public static boolean syncLayouts(Label label, DefaultNodeLabelLayout layout) {
    // The box is taken over before the model check, so the placement is set even when false is
    // returned.
    if (label.getBox() != null) {
      layout.setOrientedBox(new YOrientedRectangle(label.getBox()));
    }
    // A null model also fails this test, and the layout's model and parameter stay unchanged.
    if (!(label.getLabelModel() instanceof INodeLabelLayoutModel)) {
      return false;
    }
    INodeLabelLayoutModel model = (INodeLabelLayoutModel) label.getLabelModel();
    layout.setLabelModel(model);
    // A null parameter of the label is replaced by the default parameter of the model.
    layout.setModelParameter(label.getLabelModelParameter() != null ? label.getLabelModelParameter()
        : model.getDefaultParameter());
    return true;
  }

  /**
   * Gives the layout the placement, model and model parameter of the label.
   * @return <code>false</code> if the label has no edge label model, so the caller has to choose
   * one
   */
  public static boolean syncLayouts(Label label, DefaultEdgeLabelLayout layout) {
    if (label.getBox() != null) {
      layout.setOrientedBox(new YOrientedRectangle(label.getBox()));
    }
    if (!(label.getLabelModel() instanceof IEdgeLabelLayoutModel)) {
      return false;
    }
    IEdgeLabelLayoutModel model = (IEdgeLabelLayoutModel) label.getLabelModel();
    layout.setLabelModel(model);
    layout.setModelParameter(label.getLabelModelParameter() != null ? label.getLabelModelParameter()
        : model.getDefaultParameter());
    return true;
  }

  /**
   * Places the buffered labels of the edge where their models and model parameters put them for
   * the current edge layout; a label keeps its size.
   */
  public static void syncLayoutBoxes(Edge edge, LabelLayoutBuffer buffer) {
    LayoutGraph graph = buffer.getGraph();
    for (IEdgeLabelLayout label : buffer.getEdgeLabelLayout(edge)) {
      // Labels of other layout classes, and labels without a model, keep their boxes.
      if (label instanceof DefaultEdgeLabelLayout && label.getLabelModel() != null) {
        DefaultEdgeLabelLayout layout = (DefaultEdgeLabelLayout) label;
        YOrientedRectangle box = layout.getOrientedBox();
        // A label without a box is placed as if it were 0 x 0.
        YDimension size = box != null ? box.getSize() : new YDimension(0, 0);
        YOrientedRectangle placed = layout.getLabelModel().getLabelPlacement(size, graph.getEdgeLayout(edge),
            graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), layout.getModelParameter());
        // If the model gives no placement, the old box stays.
        if (placed != null) {
          layout.setOrientedBox(placed);
        }
      }
    }
  }

  /**
   * Writes the placement of the node label layout back into the model parameter of the file label
   * if that parameter holds a placement.
   */
  public static void commitLabelLayout(Object labelModelParameter, INodeLabelLayout layout, Node owner) {
    commitBox(labelModelParameter, layout);
  }

  /**
   * Writes the placement of the edge label layout back into the model parameter of the file label
   * if that parameter holds a placement.
   */
  public static void commitLabelLayout(Object labelModelParameter, IEdgeLabelLayout layout, Edge owner) {
    commitBox(labelModelParameter, layout);
  }

  private static void commitBox(Object labelModelParameter, ILabelLayout layout) {
    // Only a parameter that is itself an oriented rectangle is changed, in place, through
    // adoptValues. Any other parameter, or a layout without a box, leaves it untouched.
    if (labelModelParameter instanceof YOrientedRectangle && layout.getOrientedBox() != null) {
      ((YOrientedRectangle) labelModelParameter).adoptValues(layout.getOrientedBox());
    }
  }
}
