/*
 * Builds an animation that moves a graph from its present geometry to the geometry held in a
 * computed layout. The constructor first creates a wrapped graph animation over four mappers, then
 * captureLayout fills those mappers from the layout: node rectangles, edge control points, port
 * location parameters and label model parameters. Port parameters are rebuilt against temporary
 * node or edge copies placed at their layout positions, so that each port's own location model can
 * express the new point. The four IAnimation methods only forward to the wrapped animation.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IGraphInterface;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graph.SimpleBend;
import com.syvoto.yfiles.graph.SimpleEdge;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.ListEnumerable;
import com.syvoto.yfiles.view.IAnimation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An animation that morphs from a current graph layout to a target graph layout.
 */
@Deprecated
@Internal
public class LayoutAnimation implements IAnimation
{

  /**
   * Graph animation built in the constructor from the four mappers below; every IAnimation method
   * forwards to it.
   */
  private final IAnimation animation;
  /**
   * Target bounds per node, copied from the layout into a MutableRectangle.
   */
  private final IMapper<INode,IRectangle> nodeRectangles = new Mapper<INode, IRectangle>(IRectangle.class);
  /**
   * Target control points per edge as produced by toPoints; edges skipped in captureLayout get no
   * entry.
   */
  private final IMapper<IEdge,IPoint[]> edgePoints = new Mapper<IEdge, IPoint[]>(IPoint[].class);
  /**
   * Target location parameter per port, built by sourcePortParameter and targetPortParameter.
   */
  private final IMapper<IPort,IPortLocationModelParameter> portParameters = new Mapper<IPort, IPortLocationModelParameter>(IPortLocationModelParameter.class);
  /**
   * Target label model parameter per label, taken from the node or edge label layouts.
   */
  private final IMapper<ILabel,ILabelModelParameter> labelParameters = new Mapper<ILabel, ILabelModelParameter>(ILabelModelParameter.class);

  /**
   * Fills the four mappers from the given layout in three passes: node bounds, then edge points
   * with their end-port parameters, then labels. Only the edges gathered in coveredEdges during
   * the edge pass have their labels read, so an edge skipped there contributes nothing to any
   * mapper.
   */
  private void captureLayout( IGraph graph, IGraphLayout layout, boolean
                              containsHiddenEdges)
  {
    for ( INode node : graph.getNodes() ) {
      INodeLayout nodeLayout = layout.getNodeLayout(node);
      MutableRectangle rectangle = new MutableRectangle(nodeLayout.getX(), nodeLayout.getY(),
          nodeLayout.getWidth(), nodeLayout.getHeight());
      nodeRectangles.setValue(node, rectangle);
    }
    List<IEdge> coveredEdges = new ArrayList<IEdge>();
    for ( IEdge edge : graph.getEdges() ) {
      // An edge counts as an edge-at-edge when either of its end ports is owned by another edge
      // rather than by a node.
      boolean edgeAtEdge = edge.getSourcePort().getOwner() instanceof IEdge || edge.getTargetPort().getOwner() instanceof IEdge;
      // edges at edges are skipped if they were hidden during the layout
      IEdgeLayout edgeLayout = null;
      // When hidden edges are flagged, edge-at-edge edges are neither looked up in the layout nor
      // recorded, so edgeLayout stays null and the block below is skipped. For example, with
      // containsHiddenEdges true, an edge whose target port sits on another edge gets no points,
      // port parameters or labels.
      if (!(edgeAtEdge && containsHiddenEdges)) {
        edgeLayout = layout.getEdgeLayout(edge);
        coveredEdges.add(edge);
      }
      if (edgeLayout != null) {
        portParameters.setValue(edge.getSourcePort(), sourcePortParameter(edge, edgeLayout, layout));
        portParameters.setValue(edge.getTargetPort(), targetPortParameter(edge, edgeLayout, layout));

        edgePoints.setValue(edge, toPoints(edgeLayout));
      }
    }

    for ( INode node : graph.getNodes() ) {
      INodeLabelLayout[] labelLayouts = layout.getNodeLabelLayout(node);
      // Label layouts are paired with the node's labels by position: the i-th label gets the
      // parameter of the i-th layout entry, so the order of getLabels must match the order of the
      // layout array.
      int i = 0;
      for ( ILabel label : node.getLabels() ) {
        labelParameters.setValue(label, (ILabelModelParameter) labelLayouts[i].getModelParameter());
        i++;
      }

      // Layout entries beyond the node's own labels are used only when their label model is of
      // type e; the label returned by its b() then receives that entry's parameter.
      for ( ; i < labelLayouts.length; i++ ) {
        INodeLabelLayoutModel labelModel = labelLayouts[i].getLabelModel();
        boolean b = labelModel instanceof e;
        e labelLayoutModel = b ? (e)
            labelModel : null;
        if (labelLayoutModel != null) {
          labelParameters.setValue(labelLayoutModel.b(), (ILabelModelParameter) labelLayouts[i].getModelParameter());
        }
      }
    }
    // Edge labels follow the same positional pairing, but only for the edges kept in the edge
    // pass.
    for (IEdge edge : coveredEdges) {
      IEdgeLabelLayout[] labelLayouts = layout.getEdgeLabelLayout(edge);
      int i = 0;
      for ( ILabel label : edge.getLabels() ) {
        labelParameters.setValue(label, (ILabelModelParameter) labelLayouts[i].getModelParameter());
        i++;
      }

      // Extra edge label layouts are handled as in the node case, here for models of type c.
      for ( ; i < labelLayouts.length; i++ ) {
        IEdgeLabelLayoutModel labelModel = labelLayouts[i].getLabelModel();
        boolean b = labelModel instanceof c;
        c labelLayoutModel = b ? (c)
            labelModel : null;
        if (labelLayoutModel != null) {
          labelParameters.setValue(labelLayoutModel.b(), (ILabelModelParameter) labelLayouts[i].getModelParameter());
        }
      }
    }
  }

  /**
   * Creates a new instance that morphs all model elements from their current state to the state specified
   * by the target graph layout.
   *
   * @param graph the current model of the graph.
   * @param layoutGraph the layout graph which was used to calculate the layout.
   * @param preferredDuration the preferred duration of this animation
   */
  public LayoutAnimation(IGraph graph, CopiedLayoutGraph layoutGraph, @Nonnull Duration preferredDuration) {
    // The mappers are handed to the graph animation here while they are still empty; captureLayout
    // fills them at the end of the constructor.
    this.animation = IAnimation.createGraphAnimation(graph, nodeRectangles, edgePoints, portParameters, labelParameters, preferredDuration);
    // containsHiddenEdges becomes true only when the layout graph's original graph is a
    // LayoutGraphAdapter with hiding of edges at edges enabled; any other original graph leaves it
    // false.
    boolean containsHiddenEdges = false;
    IGraphInterface originalGraph = layoutGraph.getOriginalGraph();
    LayoutGraphAdapter layoutGraphAdapter = originalGraph instanceof LayoutGraphAdapter ? (LayoutGraphAdapter)originalGraph : null;

    // All target values that captureLayout copies are read from this layout.
    IGraphLayout layout = layoutGraph.l();
    if (layoutGraphAdapter != null && layoutGraphAdapter.isHidingEdgesAtEdgesEnabled()) {
      containsHiddenEdges = true;
    }
    captureLayout(graph, layout, containsHiddenEdges);
  }

  /**
   * Converts the points of the specified edge layout to IPoints.
   * @param edgeLayout The layout.
   * @return The points.
   */
  private static IPoint[] toPoints( IEdgeLayout edgeLayout )
  {
    // Creates one MutablePoint per control point of the layout, in the layout's order; an edge
    // layout with zero points gives an empty array.
    IPoint[] result = new IPoint[edgeLayout.pointCount()];
    for (int i = 0; i < edgeLayout.pointCount(); i++) {
      YPoint point = edgeLayout.getPoint(i);
      double pointX = point.getX();
      double pointY = point.getY();
      result[i] = new MutablePoint(pointX, pointY);
    }
    return result;
  }

  /**
   * Obtains the target port location model parameter of an edge.
   * @param edge The edge under consideration.
   * @param edgeLayout The layout describing the edge's layout.
   * @param graphLayout The layout of the graph the edge belongs to.
   * @return The desired model parameter.
   */
  private static IPortLocationModelParameter targetPortParameter( IEdge edge,
                                                                  IEdgeLayout edgeLayout,
                                                                  IGraphLayout
                                                                      graphLayout )
  {
    // The result reuses the location model of the port's current parameter, so the port stays in
    // the same model and only the parameter value changes.
    YPoint targetPoint = edgeLayout.getTargetPoint();
    IPort targetPort = edge.getTargetPort();
    IPortOwner owner = targetPort.getOwner();
    IPortLocationModel model = targetPort.getLocationParameter().getModel();
    if (owner instanceof INode) {
      // For a node owner, a SimpleNode copy carrying the layout bounds and the node's style and
      // tag stands in for the node, and the target point is read as an offset from its center. For
      // example, bounds (10, 20, 40, 30) have center (30, 35), and an offset of (5, -15) gives the
      // absolute point (35, 20).
      INodeLayout nodeLayout = graphLayout.getNodeLayout(owner);
      SimpleNode copiedNode = new SimpleNode();
      copiedNode.setLayout(new RectD(nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(), nodeLayout.getHeight()));
      copiedNode.setStyle(((INode) owner).getStyle());
      copiedNode.setTag(owner.getTag());
      return model.createParameter(copiedNode, PointD.add(GeomExtensions.toPointD(targetPoint), RectangleExtensions.getCenter(copiedNode.getLayout())));
    } else if (owner instanceof IEdge) {
      // For an edge owner, the port's center comes from the layout entry looked up by the port
      // itself. The owning edge is rebuilt as a SimpleEdge between two center-anchored nodes
      // placed at its end layouts, carrying its style, its tag and its layout points as bends.
      INodeLayout nodeLayout = graphLayout.getNodeLayout(targetPort);

      SimpleNode sourceLayoutNode = new SimpleNode();
      SimpleNode targetLayoutNode = new SimpleNode();

      IEdge targetEdge = (IEdge) owner;
      IEdgeLayout targetEdgeLayout = graphLayout.getEdgeLayout(targetEdge);

      // An end of the owning edge that sits on a node is looked up by that node; an end that sits
      // on another edge is looked up by its port.
      Object source = targetEdge.getSourcePort().getOwner() instanceof INode
                      ? GraphExtensions.getSourceNode(targetEdge)
                      : targetEdge.getSourcePort();
      INodeLayout sourceLayout = graphLayout.getNodeLayout(source);

      Object target = targetEdge.getTargetPort().getOwner() instanceof INode
                      ? GraphExtensions.getTargetNode(targetEdge)
                      : targetEdge.getTargetPort();
      INodeLayout targetLayout = graphLayout.getNodeLayout(target);

      sourceLayoutNode.setLayout(new RectD(sourceLayout.getX(), sourceLayout.getY(),
                                           sourceLayout.getWidth(), sourceLayout.getHeight()));

      targetLayoutNode.setLayout(new RectD(targetLayout.getX(),targetLayout.getY(),
              targetLayout.getWidth(), targetLayout.getHeight()));

      SimplePort sourcePort = new SimplePort(sourceLayoutNode, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
      SimplePort targetPort2 = new SimplePort(targetLayoutNode, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
      SimpleEdge edgeDummy = new SimpleEdge(sourcePort, targetPort2);
      edgeDummy.setStyle(targetEdge.getStyle());
      edgeDummy.setTag(targetEdge.getTag());
      List<IBend> bends = new ArrayList<IBend>();
      // Each layout point becomes a bend in the same order, so the copy follows the routed path of
      // the owning edge.
      for (int i = 0; i < targetEdgeLayout.pointCount(); i++) {
        bends.add(i, new SimpleBend(edgeDummy, GeomExtensions.toPointD(targetEdgeLayout.getPoint(i)).toMutablePoint()));
      }
      edgeDummy.setBends(new ListEnumerable<IBend>(bends));
      // The absolute location is the offset plus the center of the port's own layout rectangle,
      // computed directly as x + width/2 and y + height/2.
      return model.createParameter(edgeDummy, PointD.add(GeomExtensions.toPointD(targetPoint),
              new PointD(nodeLayout.getX()+nodeLayout.getWidth()*0.5,nodeLayout.getY()+nodeLayout.getHeight()*0.5)));

    } else {
      // A port owned by neither a node nor an edge keeps its current parameter unchanged.
      return edge.getTargetPort().getLocationParameter();
    }
  }

  /**
   * Obtains the source port location model parameter of an edge.
   * @param edge The edge under consideration.
   * @param edgeLayout The layout describing the edge's layout.
   * @param graphLayout The layout of the graph the edge belongs to.
   * @return The desired model parameter.
   */
  private static IPortLocationModelParameter sourcePortParameter( IEdge edge,
                                                                  IEdgeLayout edgeLayout,
                                                                  IGraphLayout
                                                                      graphLayout )
  {
    // Mirrors targetPortParameter for the source end, with the same three owner cases, but uses
    // the layout's source point instead of the target point.
    YPoint sourcePoint = edgeLayout.getSourcePoint();
    IPort fromPort = edge.getSourcePort();
    IPortOwner owner = fromPort.getOwner();
    IPortLocationModel model = fromPort.getLocationParameter().getModel();
    if (owner instanceof INode) {
      INodeLayout nodeLayout = graphLayout.getNodeLayout(owner);
      SimpleNode copiedNode = new SimpleNode();
      copiedNode.setLayout(new RectD(nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(), nodeLayout.getHeight()));
      copiedNode.setStyle(((INode) owner).getStyle());
      copiedNode.setTag(owner.getTag());
      return model.createParameter(copiedNode, PointD.add(GeomExtensions.toPointD(sourcePoint), RectangleExtensions.getCenter(copiedNode.getLayout())));
    } else if (owner instanceof IEdge) {
      // As in targetPortParameter, the port's center comes from the layout entry keyed by the
      // port, and the owning edge is copied together with its bends.
      INodeLayout nodeLayout = graphLayout.getNodeLayout(fromPort);

      SimpleNode sourceLayoutNode = new SimpleNode();
      SimpleNode targetLayoutNode = new SimpleNode();

      IEdge targetEdge = (IEdge) owner;
      IEdgeLayout targetEdgeLayout = graphLayout.getEdgeLayout(targetEdge);

      Object source = targetEdge.getSourcePort().getOwner() instanceof INode
                      ? GraphExtensions.getSourceNode(targetEdge)
                      : targetEdge.getSourcePort();
      INodeLayout sourceLayout = graphLayout.getNodeLayout(source);

      Object target = targetEdge.getTargetPort().getOwner() instanceof INode
                      ? GraphExtensions.getTargetNode(targetEdge)
                      : targetEdge.getTargetPort();
      INodeLayout targetLayout = graphLayout.getNodeLayout(target);

      sourceLayoutNode.setLayout(new RectD(sourceLayout.getX(), sourceLayout.getY(),
          sourceLayout.getWidth(), sourceLayout.getHeight()));

      targetLayoutNode.setLayout(new RectD(targetLayout.getX(),targetLayout.getY(),
          targetLayout.getWidth(), targetLayout.getHeight()));

      SimplePort sourcePort = new SimplePort(sourceLayoutNode, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
      SimplePort targetPort2 = new SimplePort(targetLayoutNode, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
      SimpleEdge edgeDummy = new SimpleEdge(sourcePort, targetPort2);
      edgeDummy.setStyle(targetEdge.getStyle());
      edgeDummy.setTag(targetEdge.getTag());
      List<IBend> bends = new ArrayList<IBend>();
      for (int i = 0; i < targetEdgeLayout.pointCount(); i++) {
        bends.add(i, new SimpleBend(edgeDummy, GeomExtensions.toPointD(targetEdgeLayout.getPoint(i)).toMutablePoint()));
      }
      edgeDummy.setBends(new ListEnumerable<IBend>(bends));
      return model.createParameter(edgeDummy, PointD.add(GeomExtensions.toPointD(sourcePoint), new PointD(nodeLayout.getX()+nodeLayout.getWidth()*0.5, nodeLayout.getY()+nodeLayout.getHeight()*0.5)));

    } else {
      // A port owned by neither a node nor an edge keeps its current parameter unchanged.
      return edge.getSourcePort().getLocationParameter();
    }
  }

  /**
   * Setup, each frame and teardown all go to the wrapped animation, which was built over the
   * captured mappers.
   */
  @Override
  public void initialize() {
    this.animation.initialize();
  }

  @Override
  public void animate(double easedTime) {
    this.animation.animate(easedTime);
  }

  @Override
  public void cleanUp() {
    this.animation.cleanUp();
  }

  /**
   * Reports the wrapped animation's preferred duration; that animation was created with the
   * duration passed to the constructor.
   */
  @Nonnull
  @Override
  public final Duration getPreferredDuration() {
    return this.animation.getPreferredDuration();
  }
}
