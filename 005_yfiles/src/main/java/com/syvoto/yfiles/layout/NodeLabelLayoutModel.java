package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graph.labelmodels.FreePortLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterProvider;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;

import java.util.Iterator;

/**
 * An adapter class to adapt a <code>yfiles</code> ILabel and a
 * corresponding <code>framework</code> label layout model to a
 * <code>yfiles algorithms</code> label layout model.
 * Legacy label model parameters are specified by ILabelModelParameter.
 */
class NodeLabelLayoutModel implements INodeLabelLayoutModel {
  private final ILabel label;
  private final LayoutGraphAdapter graphAdapter;

  /**
   * Create a new instance of this label layout model
   * @param label the label of this model
   */
  public NodeLabelLayoutModel(ILabel label, LayoutGraphAdapter graphAdapter) {
    this.label = label;
    this.graphAdapter = graphAdapter;
  }
  
  /**
   * Copies the label and its owner into a helper graph.
   */
  private SimpleLabel copyLabel(ILabel lbl) {
    // The copy hangs off a fresh SimpleNode outside the real graph. Any owner that is not a port
    // is cast to INode.
    ILabelOwner owner = lbl.getOwner();
    if (owner instanceof IPort) {
      return copyPortLabel((IPort) owner, lbl);
    } else {
      SimpleNode node = new SimpleNode();
      node.setLayout(new MutableRectangle());
      // The text stays empty and the parameter is a fixed default; only style and tag carry over.
      // The node layout stays empty until prepareLabel reshapes it.
      SimpleLabel simpleLabel = new SimpleLabel(node, "", InteriorLabelModel.CENTER);
      simpleLabel.setStyle(lbl.getStyle());
      simpleLabel.setTag(lbl.getTag());
      node.setStyle(graphAdapter.b(((INode) lbl.getOwner()).getStyle()));
      node.setTag(lbl.getOwner().getTag());
      return simpleLabel;
    }
  }
  
  private SimpleLabel copyPortLabel(IPort port, ILabel label) {
    SimpleNode node = new SimpleNode();
    node.setLayout(new MutableRectangle());
    node.setStyle(graphAdapter.b(((INode) port.getOwner())
        .getStyle()));
    node.setTag(port.getOwner().getTag());

    // The port keeps its location parameter, so its position follows whatever layout the helper
    // node receives later.
    SimplePort helperPort = new SimplePort(node, port.getLocationParameter());
    helperPort.setStyle(port.getStyle());
    helperPort.setTag(port.getTag());
    SimpleLabel helperLabel = new SimpleLabel(helperPort, "",
        FreePortLabelModel.INSTANCE.createDefaultParameter());
    helperLabel.setStyle(label.getStyle());

    helperLabel.setTag(label.getTag());

    return helperLabel;
  }
  
  /**
   * Returns the default parameter of the label's model.
   * @return the default parameter of the label's model
   */
  @Override
  public final Object getDefaultParameter() {
    // Each call creates a new default from the label's current model.
    return label.getLayoutParameter().getModel().createDefaultParameter();
  }
  
  /**
   * Returns the label bounds for the given label model parameter.
   * If the parameter is not of <code>ILabelModelParameter</code>,
   * an <code>IllegalArgumentException</code> is thrown.
   * @param size the label size
   * @param node the node layout
   * @param param the label model parameter
   * @return the label bounds for the given label model parameter.
   */
   @Override
   public final YOrientedRectangle getLabelPlacement(
      final YDimension size,
      final INodeLayout node,
      final Object param
  ) {
     // Any other type, including null, is rejected below.
     ILabelModelParameter p = (param instanceof ILabelModelParameter ?
         (ILabelModelParameter) param : null);
     if (p != null) {
       // Geometry is evaluated on a fresh copy owned by a node with the given layout. The result
       // therefore depends on that layout and size, not on the real owner's current position.
       final SimpleLabel helperLabel = prepareLabel(node, size.getWidth(), size.getHeight());
       return GeomExtensions.toOrientedRectangle(p.getModel().getGeometry(helperLabel, p));
     } else {
       throw new IllegalArgumentException("Wrong parameter type");
     }
  }

  /**
  * Creates a label model parameter for given bounds of the label.
  * Model parameters returned here should be related to this specific
  * label model. They will be provided by calls to
  * <code>getLabelCandidates</code>.
  * @param labelLayout the new label bounds
  * @param node the node layout
  * @return A label model parameter whose evaluation at label size yields the
  * rectangle represented by <code>labelLayout</code>. If no parameter finder
  * is available, the default parameter is returned.
  * Should return an instance of <code>ILabelModelParameter</code>
  * @see #getLabelCandidates
  */
  @Override
  public final Object createModelParameter(YOrientedRectangle labelLayout, INodeLayout
      node) {
    ILabelModelParameterFinder finder =
        label.lookup(ILabelModelParameterFinder.class);
    if (finder != null) {
      return finder.findBestParameter(
          prepareLabel(node, labelLayout.getWidth(), labelLayout.getHeight()),
          label.getLayoutParameter().getModel(),
          GeomExtensions.toImmutableOrientedRectangle(labelLayout));
    }
    // Without a finder the requested label layout is ignored.
    return getDefaultParameter();
  }

  /**
   * Obtains the actual location of the label
   * for the given label
   * model parameter instance.
   * If the parameter is not of <code>ILabelModelParameter</code>,
   * an <code>IllegalArgumentException</code> is thrown.
   * @param size the size to check for
   * @param node the bounding box of the node to check for
   * @param param the label model parameter
   * @return the location of the label
   */
  public final YPoint getLabelLocation(
      final YDimension size,
      final INodeLayout node,
      final Object param
  ){
    ILabelModelParameter p = (param instanceof ILabelModelParameter ?
        (ILabelModelParameter) param : null);
    if (p != null) {
      // create a copy and configure it correctly
      final SimpleLabel helperLabel = prepareLabel(node, size.getWidth(), size.getHeight());
      // finally, obtain the location
      RectD bounds = OrientedRectangleExtensions
          .getBounds(p.getModel().getGeometry(helperLabel, p));
      // This is the corner of the axis-aligned bounds of the possibly rotated geometry, not the
      // oriented box's anchor.
      return new YPoint(bounds.x, bounds.y);
    } else {
      throw new IllegalArgumentException("Wrong parameter type");
    }
  }
  
  private SimpleLabel prepareLabel(INodeLayout nodeLayout, double width, double height) {
    // A new copy is made on every call, so earlier results are left untouched.
    final SimpleLabel helperLabel = copyLabel(label);

    SimpleNode node = null;
    if (helperLabel.getOwner() instanceof INode) {
      node = (SimpleNode) helperLabel.getOwner();
    } else {
      node = (SimpleNode) ((IPort) helperLabel.getOwner()).getOwner();
    }
    // The cast holds because both copy paths give the helper node a MutableRectangle.
    RectangleExtensions.reshape(
        (IMutableRectangle) node.getLayout(),
         nodeLayout.getX(),
         nodeLayout.getY(),
         nodeLayout.getWidth(),
         nodeLayout.getHeight()
    );

    // set the copy's label size to correspond to the one of the receiver
    helperLabel.setPreferredSize(new SizeD(width, height));
    return helperLabel;
  }
  
  /**
  * Returns a list of candidates, which may be used for finding
  * a modified configuration for a node label.
  * A label candidate represent a label model parameter
  * plus oriented rectangle describing the bounds of
  * a label assuming this model parameter.
  * Provider implementations should loop through all model
  * parameters associated with themselves and obtain a list of
  * candidates
  * @param nodeLayout the actual geometry of the node
  * @param labelLayout the actual labelLayout
  * @return a list of supported label candidates
  * @see #getLabelPlacement
  * @see YList
  * @see NodeLabelCandidate
  */
  @Override
  public final YList getLabelCandidates(INodeLabelLayout labelLayout, INodeLayout
      nodeLayout) {
    YList candidates = new YList();

    // loop over all model parameters
    ILabelModelParameterProvider provider = label.getLayoutParameter().getModel().lookup(
        ILabelModelParameterProvider.class);
    // A model without a provider yields an empty list.
    if (provider != null) {
      // create a copy and configure it correctly
      final SimpleLabel helperLabel = prepareLabel(nodeLayout,
          labelLayout.getOrientedBox().getWidth(),
          labelLayout.getOrientedBox().getHeight());
      Iterator candidateParameters = provider.getParameters(helperLabel,
          label.getLayoutParameter().getModel()).iterator();
      while (candidateParameters.hasNext()) {
        ILabelModelParameter lmp = (ILabelModelParameter) candidateParameters.next();
        // One helper is reused and its parameter is overwritten on each pass, so each candidate
        // must be built from it within its own iteration.
        helperLabel.setLayoutParameter(lmp);
        // finally, add the candidate to the list
        NodeLabelCandidate candidate = graphAdapter.createNodeLabelCandidate(label, helperLabel, lmp,
            labelLayout);
        // Parameters for which no candidate is created are skipped.
        if (candidate != null) {
          candidates.add(candidate);
        }
      }
    }
    return candidates;
  }

  final ILabel getLabel() {
    return label;
  }
}
