package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.ILabelLayoutDpKey;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.INodeStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link LayoutGraph} that mirrors an {@link IGraph}: each node, edge and label of the graph
 * has a counterpart here, with the current node boxes, ports, bends and label boxes. Data
 * providers can be given as {@link IMapper mappers} of the items of the graph; they are asked
 * with the graph item of each layout item.
 * <p>
 * Edges whose ports belong to other edges have no counterpart when
 * {@link #isHidingEdgesAtEdgesEnabled() hiding edges at edges} is on, since they cannot be
 * represented in a layout graph.
 */
public class LayoutGraphAdapter extends DefaultLayoutGraph {

  /**
   * The preferred placement of each edge label, given by a mapper of the {@link ILabel}s.
   */
  public static final ILabelLayoutDpKey<PreferredPlacementDescriptor> EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY =
      new ILabelLayoutDpKey<PreferredPlacementDescriptor>(PreferredPlacementDescriptor.class, LayoutGraphAdapter.class,
          "EdgeLabelLayoutPreferredPlacementDescriptorDpKey");

  private IGraph adaptedGraph;
  private ItemMapping<ILabel, PortLabelPolicy> portLabelPolicies;
  /**
   * On by default, so an edge whose port belongs to another edge is skipped instead of raising an
   * exception.
   */
  private boolean hidingEdgesAtEdgesEnabled = true;

  /**
   * Both directions are kept so that layout items and graph items can each be found from the
   * other. rebuild() clears and refills all four maps together.
   */
  private final Map<INode, Node> nodes = new HashMap<INode, Node>();
  private final Map<IEdge, Edge> edges = new HashMap<IEdge, Edge>();
  private final Map<Node, INode> originalNodes = new HashMap<Node, INode>();
  private final Map<Edge, IEdge> originalEdges = new HashMap<Edge, IEdge>();

  /**
   * Creates an adapter without a graph; see {@link #setAdaptedGraph(IGraph)}.
   */
  public LayoutGraphAdapter() {
  }

  /** Returns the graph this adapter mirrors, or null. */
  public IGraph getAdaptedGraph() {
    return adaptedGraph;
  }

  /**
   * Sets the graph to mirror and builds its counterpart.
   */
  public void setAdaptedGraph(IGraph graph) {
    this.adaptedGraph = graph;
    // The counterpart is a snapshot of the graph at this point. Later changes to the graph are not
    // seen until the graph is set again.
    rebuild();
  }

  /**
   * Sets how the labels of ports are represented: as labels of the node that owns the port, as
   * labels of an edge at the port, or not at all (the default).
   */
  public void setPortLabelPolicies(ItemMapping<ILabel, PortLabelPolicy> policies) {
    this.portLabelPolicies = policies;
    // Rebuilds at once so the new policies take effect. setHidingEdgesAtEdgesEnabled() does not
    // rebuild, so it must be called before the graph is set to have an effect.
    rebuild();
  }

  /** Whether edges that connect to other edges are left out. */
  public boolean isHidingEdgesAtEdgesEnabled() {
    return hidingEdgesAtEdgesEnabled;
  }

  /** Sets whether edges that connect to other edges are left out. */
  public void setHidingEdgesAtEdgesEnabled(boolean enabled) {
    this.hidingEdgesAtEdgesEnabled = enabled;
  }

  /** Returns the node of the graph the given layout node stands for. */
  public INode getOriginalNode(Node node) {
    return originalNodes.get(node);
  }

  /** Returns the edge of the graph the given layout edge stands for. */
  public IEdge getOriginalEdge(Edge edge) {
    return originalEdges.get(edge);
  }

  /**
   * Registers a mapper of graph items as data provider: the provider answers for each layout item
   * with the value the mapper gives for its graph item.
   */
  public void addDataProvider(Object providerKey, IMapper<?, ?> mapper) {
    addDataProvider(providerKey, new MapperDataProvider(mapper));
  }

  /**
   * Creates a copy of this layout graph to run an algorithm on.
   */
  public CopiedLayoutGraph createCopiedLayoutGraph() {
    return new CopiedLayoutGraph(this);
  }

  /**
   * Returns a copy of a node style for a helper node that stands in for the owner of a label.
   */
  INodeStyle b(INodeStyle style) {
    // A null style gives null.
    return style != null ? (INodeStyle) style.clone() : null;
  }

  /**
   * Creates the candidate for the node label at the given parameter, with the box the parameter
   * gives for the helper label.
   * @param label the label of the graph
   * @param helperLabel a label with the same owner geometry as <code>label</code>, placed at
   *        <code>parameter</code>
   * @param parameter the parameter of the candidate
   * @param layout the layout of the label in this graph
   * @return the candidate, or null if the parameter gives no box
   */
  NodeLabelCandidate createNodeLabelCandidate(ILabel label, ILabel helperLabel, ILabelModelParameter parameter,
                                              INodeLabelLayout layout) {
    IOrientedRectangle geometry = parameter.getModel().getGeometry(helperLabel, parameter);
    if (geometry == null) {
      return null;
    }
    YOrientedRectangle box = toOrientedRectangle(geometry);
    boolean internal = false;
    if (label.getOwner() instanceof INode) {
      IRectangle owner = ((INode) label.getOwner()).getLayout();
      // Internal only if the bounding box of the label box lies within the owner box, borders
      // included. For example, owner (0, 0, 100, 50) and label bounds (10, 10, 20, 10) are
      // internal. Labels whose owner is not a node are never internal.
      internal = box.getBoundingBox().x >= owner.getX()
          && box.getBoundingBox().y >= owner.getY()
          && box.getBoundingBox().x + box.getBoundingBox().width <= owner.getX() + owner.getWidth()
          && box.getBoundingBox().y + box.getBoundingBox().height <= owner.getY() + owner.getHeight();
    }
    return new NodeLabelCandidate(box, parameter, layout, internal);
  }

  private static YOrientedRectangle toOrientedRectangle(IOrientedRectangle r) {
    return new YOrientedRectangle(r.getAnchorX(), r.getAnchorY(), r.getWidth(), r.getHeight(), r.getUpX(), r.getUpY());
  }

  private PortLabelPolicy portLabelPolicy(ILabel label) {
    // Missing policies, a missing mapper or a null value all mean IGNORE.
    if (portLabelPolicies == null) {
      return PortLabelPolicy.IGNORE;
    }
    IMapper<ILabel, PortLabelPolicy> mapper = portLabelPolicies.provideMapper();
    PortLabelPolicy policy = mapper != null ? mapper.getValue(label) : null;
    return policy != null ? policy : PortLabelPolicy.IGNORE;
  }

  /**
   * Builds the nodes, edges and labels of the adapted graph.
   */
  private void rebuild() {
    clear();
    nodes.clear();
    edges.clear();
    originalNodes.clear();
    originalEdges.clear();
    if (adaptedGraph == null) {
      return;
    }
    // Labels are gathered per item first and set once at the end, because port labels are appended
    // after all nodes and edges exist.
    Map<Node, List<INodeLabelLayout>> nodeLabels = new HashMap<Node, List<INodeLabelLayout>>();
    Map<Edge, List<IEdgeLabelLayout>> edgeLabels = new HashMap<Edge, List<IEdgeLabelLayout>>();
    for (INode node : adaptedGraph.getNodes()) {
      Node copy = createNode();
      IRectangle box = node.getLayout();
      setSize(copy, box.getWidth(), box.getHeight());
      setLocation(copy, box.getX(), box.getY());
      nodes.put(node, copy);
      originalNodes.put(copy, node);
      List<INodeLabelLayout> labels = new ArrayList<INodeLabelLayout>();
      for (ILabel label : node.getLabels()) {
        labels.add(new NodeLabelLayoutWrapper(label));
      }
      nodeLabels.put(copy, labels);
    }
    for (IEdge edge : adaptedGraph.getEdges()) {
      // The owner of a port may be an edge, which has no layout node and so gives null here.
      Node source = nodes.get(edge.getSourcePort().getOwner());
      Node target = nodes.get(edge.getTargetPort().getOwner());
      if (source == null || target == null) {
        // an edge at an edge
        if (hidingEdgesAtEdgesEnabled) {
          continue;
        }
        // The exception is thrown after the nodes and the earlier edges have already been created.
        throw new IllegalStateException("Edges at edges cannot be represented: " + edge);
      }
      Edge copy = createEdge(source, target);
      edges.put(edge, copy);
      originalEdges.put(copy, edge);
      YList bends = new YList();
      for (IBend bend : edge.getBends()) {
        IPoint p = bend.getLocation();
        bends.add(new YPoint(p.getX(), p.getY()));
      }
      // The bends are set before the ports. The ports are converted against the node centers that
      // were set in the loop above.
      setPoints(copy, bends);
      PointD sp = edge.getSourcePort().getLocation();
      PointD tp = edge.getTargetPort().getLocation();
      setSourcePointAbs(copy, new YPoint(sp.getX(), sp.getY()));
      setTargetPointAbs(copy, new YPoint(tp.getX(), tp.getY()));
      List<IEdgeLabelLayout> labels = new ArrayList<IEdgeLabelLayout>();
      for (ILabel label : edge.getLabels()) {
        labels.add(new EdgeLabelLayoutWrapper(this, label));
      }
      edgeLabels.put(copy, labels);
    }
    for (IPort port : adaptedGraph.getPorts()) {
      for (ILabel label : port.getLabels()) {
        PortLabelPolicy policy = portLabelPolicy(label);
        // Only ports whose owner is a mirrored node get such a label; labels of ports at edges are
        // dropped.
        if (policy == PortLabelPolicy.NODE_LABEL && nodes.containsKey(port.getOwner())) {
          NodeLabelLayoutWrapper portLabel = new NodeLabelLayoutWrapper(label);
          portLabel.setLabelModel(new e(label));
          nodeLabels.get(nodes.get(port.getOwner())).add(portLabel);
        } else if (policy == PortLabelPolicy.EDGE_LABEL) {
          // The label is attached to the first mirrored edge, in graph order, that starts or ends
          // at the port, and to that edge only. Without such an edge the label is dropped.
          for (IEdge edge : adaptedGraph.getEdges()) {
            Edge copy = edges.get(edge);
            if (copy != null && (edge.getSourcePort() == port || edge.getTargetPort() == port)) {
              EdgeLabelLayoutWrapper portLabel = new EdgeLabelLayoutWrapper(this, label);
              portLabel.setLabelModel(new c(label));
              edgeLabels.get(copy).add(portLabel);
              break;
            }
          }
        }
      }
    }
    for (Map.Entry<Node, List<INodeLabelLayout>> entry : nodeLabels.entrySet()) {
      // Items without labels keep their default label layouts.
      if (!entry.getValue().isEmpty()) {
        setLabelLayout(entry.getKey(), entry.getValue().toArray(new INodeLabelLayout[0]));
      }
    }
    for (Map.Entry<Edge, List<IEdgeLabelLayout>> entry : edgeLabels.entrySet()) {
      if (!entry.getValue().isEmpty()) {
        setLabelLayout(entry.getKey(), entry.getValue().toArray(new IEdgeLabelLayout[0]));
      }
    }
  }

  /**
   * Returns the graph item the given layout item stands for; other objects are returned as they
   * are.
   */
  private Object toOriginal(Object item) {
    if (item instanceof Node) {
      INode node = originalNodes.get(item);
      // Layout nodes that have no graph node, and edges in the branch below, are passed on
      // unchanged.
      return node != null ? node : item;
    } else if (item instanceof Edge) {
      IEdge edge = originalEdges.get(item);
      return edge != null ? edge : item;
    } else if (item instanceof NodeLabelLayoutWrapper) {
      return ((NodeLabelLayoutWrapper) item).getLabel();
    } else if (item instanceof EdgeLabelLayoutWrapper) {
      return ((EdgeLabelLayoutWrapper) item).getLabel();
    } else if (item == this && adaptedGraph != null) {
      return adaptedGraph;
    }
    return item;
  }

  /**
   * A data provider that asks a mapper with the graph items of the layout items.
   */
  private final class MapperDataProvider extends DataProviderAdapter {
    private final IMapper mapper;

    MapperDataProvider(IMapper<?, ?> mapper) {
      this.mapper = mapper;
    }

    @Override
    public Object get(Object item) {
      return mapper.getValue(toOriginal(item));
    }

    @Override
    public int getInt(Object item) {
      Object value = get(item);
      // Non-numbers and null give 0.
      return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public double getDouble(Object item) {
      Object value = get(item);
      return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getBool(Object item) {
      // Only Boolean.TRUE is true; null and any other value give false.
      return Boolean.TRUE.equals(get(item));
    }
  }

  /**
   * The layout of a label of the graph that is placed like a node label.
   */
  public static class NodeLabelLayoutWrapper extends DefaultNodeLabelLayout {
    private final ILabel label;

    NodeLabelLayoutWrapper(ILabel label) {
      this.label = label;
      setLabelModel(new FreeNodeLabelLayoutModel());
      setOrientedBox(toOrientedRectangle(label.getLayout()));
      setModelParameter(label.getLayoutParameter());
    }

    /** Returns the label of the graph. */
    public ILabel getLabel() {
      return label;
    }
  }

  /**
   * The layout of a label of the graph that is placed like an edge label.
   */
  public static class EdgeLabelLayoutWrapper extends DefaultEdgeLabelLayout {
    private final LayoutGraphAdapter owner;
    private final ILabel label;

    EdgeLabelLayoutWrapper(LayoutGraphAdapter owner, ILabel label) {
      this.owner = owner;
      this.label = label;
      setLabelModel(new FreeEdgeLabelLayoutModel());
      setOrientedBox(toOrientedRectangle(label.getLayout()));
      setModelParameter(label.getLayoutParameter());
    }

    /** Returns the label of the graph. */
    public ILabel getLabel() {
      return label;
    }

    /**
     * Returns the descriptor registered for the label under
     * {@link LayoutGraphAdapter#EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY}, or else
     * the one set on this layout.
     */
    @Override
    public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
      IDataProvider descriptors = owner.getDataProvider(EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY);
      // The lookup is made with the wrapper itself. MapperDataProvider turns the wrapper into its
      // ILabel before asking the mapper. The provider is fetched on every call, so one added later
      // is still found.
      Object descriptor = descriptors != null ? descriptors.get(this) : null;
      return descriptor instanceof PreferredPlacementDescriptor
          ? (PreferredPlacementDescriptor) descriptor : super.getPreferredPlacementDescriptor();
    }
  }
}
