package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.ObjectDpKey;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.FilteredGraphWrapper;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.GroupingSupport;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.styles.IPathGeometry;
import com.syvoto.yfiles.graph.styles.IShapeGeometry;
import com.syvoto.yfiles.graph.styles.PolylineEdgeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.GeomExtensions;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.IntersectionInfo;
import com.syvoto.yfiles.layout.IntersectionItemTypes;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;
import com.syvoto.yfiles.layout.PortLabelPolicy;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Intersections {
  @Nonnull
  private static final ObjectDpKey<Intersections> affectedItemsDpKey = new ObjectDpKey<>(Intersections.class, Intersections.class, "Intersections","AffectedItemsDpKey");

  private GraphItemTypes independentItems = GraphItemTypes.NONE;
  private boolean itemGeometryConsiderationEnabled;
  private IntersectionItemTypes consideredItemTypes = null;
  private ItemCollection<IModelItem> affectedItems;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Creates a new instance of this class with suitable default values.
   */
  public Intersections() {
    // The setters are used so the initial values match the documented defaults.
    setItemGeometryConsiderationEnabled(true);
    setIndependentItems(GraphItemTypes.NONE);
    setConsideredItemTypes(IntersectionItemTypes.ALL);
  }

  /**
   * Executes the algorithm on the specified graph.
   *
   * @param graph The graph to analyze.
   *
   * @return The result of the analysis.
   */
  @Nonnull
  public final Result run(@Nonnull final IGraph graph) {
    return computeIntersections(graph);
  }

  /**
   * Executes the algorithm asynchronously on the specified graph.
   *
   * @param graph The graph to analyze.
   *
   * @return A PromiseLike that represents the asynchronous operation.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        return computeIntersections(graph);
      }
    });
  }

  private Result computeIntersections(IGraph graph) {
    try {
      IGraph filteredGraph = applySubgraphFilter(graph);

      // Every port label is treated as a node label in the copied layout graph, so port labels
      // come back as label items and are checked by the label rules below.
      com.syvoto.yfiles.layout.ItemMapping<ILabel, PortLabelPolicy> portLabelPolicies = new ItemMapping<>(PortLabelPolicy.class);
      portLabelPolicies.setConstant(PortLabelPolicy.NODE_LABEL);

      LayoutGraphAdapter adapter = new LayoutGraphAdapter();
      adapter.setAdaptedGraph(filteredGraph);
      adapter.setPortLabelPolicies(portLabelPolicies);
      // The data provider is only registered when something was set, so an empty affected-items
      // collection means "all items" and not "no items".
      if (getAffectedItems().anythingSet()) {
        adapter.addDataProvider(affectedItemsDpKey, getAffectedItems().provideMapper());
      }
      // The analysis runs on a copy, so the model graph is never modified; copied items are mapped
      // back to model items with toOriginalItem.
      CopiedLayoutGraph layoutGraph = adapter.createCopiedLayoutGraph();

      // When no affected items are registered, null is passed, so intersections are searched among
      // all items of the copied graph rather than among none.
      List<IntersectionInfo> gilResult = com.syvoto.yfiles.layout.Intersections.findIntersections(layoutGraph,
              getConsideredItemTypes(),
              collectAffectedLayoutItems(layoutGraph));

      ArrayList<Intersection> intersections = new ArrayList<>();
      // grouping relations are taken from the original, unfiltered graph
      GroupingSupport groupingSupport = GroupedGraphExtensions.getGroupingSupport(graph);

      for (IntersectionInfo gilInfo : gilResult) {
        // Both items are translated before filtering, because the relevance rules work on model
        // items, their owners and the grouping hierarchy.
        IModelItem item1 = toOriginalItem(layoutGraph, gilInfo.getItem1());
        IModelItem item2 = toOriginalItem(layoutGraph, gilInfo.getItem2());
        // A raw intersection is kept only if its type rule accepts it and, when geometry
        // consideration is on, the actual outlines overlap as well.
        if (isIntersectionRelevant(graph, groupingSupport, gilInfo, item1, item2)) {
          Intersection intersection = new Intersection();
          intersection.setIntersectionInfo(gilInfo);
          intersection.setItem1(item1);
          intersection.setItem2(item2);
          intersections.add(intersection);
        }
      }

      // The wrapper only exists when a subgraph filter was applied; the unfiltered input graph is
      // left untouched.
      if (filteredGraph instanceof FilteredGraphWrapper) {
        ((FilteredGraphWrapper) filteredGraph).dispose();
      }

      Result result = new Result();
      // The count always equals the number of intersections kept after filtering, not the number
      // of raw results.
      result.setIntersectionCount(intersections.size());
      result.setIntersections(ResultItemCollection.d(intersections));
      return result;
    } catch (RuntimeException e) {
      // Any runtime failure during the analysis is rethrown as an IllegalStateException that keeps
      // the original exception as its cause.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  private boolean isIntersectionRelevant(
          IGraph graph,
          GroupingSupport groupingSupport,
          IntersectionInfo gilInfo,
          IModelItem item1,
          IModelItem item2) {
    return matchesIntersectionType(graph, groupingSupport, gilInfo, item1, item2) &&
            itemsOverlap(item1, item2);
  }

  private boolean matchesIntersectionType(
          IGraph graph,
          GroupingSupport groupingSupport,
          IntersectionInfo gilInfo,
          IModelItem item1,
          IModelItem item2) {
    // Type codes without a rule of their own are always reported.
    switch (gilInfo.getType()) {
      case 0:
        // node and node
        return nodesNotNested(groupingSupport, (INode) item1, (INode) item2);
      case 3:
        // edge and node
        return isEdgeNodeIntersectionRelevant(graph, groupingSupport, item1, item2);
      case 4:
        // label and node
        return isLabelRelevant(graph, groupingSupport, item1, item2);
      case 5:
        // label and edge
        return isLabelEdgeRelevant(item1, item2);
      default:
        return true;
    }
  }

  /**
   * Refines the layout-level result with the styled outlines of the items. If either outline
   * cannot be determined, the pair is dropped, so unknown item kinds never count as overlapping.
   */
  private boolean itemsOverlap(IModelItem item1, IModelItem item2) {
    if (!isItemGeometryConsiderationEnabled()) {
      return true;
    }

    GeneralPath path1 = getItemPath(item1);
    GeneralPath path2 = getItemPath(item2);

    // A tolerance of zero means outlines must truly share area; merely touching within a margin is
    // not enough.
    return path1 != null && path2 != null && path1.areaIntersects(path2, 0.0);
  }

  /**
   * Builds the outline used for the overlap test, or null for item kinds other than nodes, edges
   * and labels.
   */
  @Nullable
  private static GeneralPath getItemPath(IModelItem item) {
    GeneralPath result = null;
    if (item instanceof INode) {
      final IShapeGeometry shapeGeometry = ((INode) item).lookup(IShapeGeometry.class);
      if (shapeGeometry != null) {
        result = shapeGeometry.getOutline();
      }
      // Nodes without a usable shape geometry fall back to their layout rectangle.
      if (result == null) {
        result = new GeneralPath(5);
        result.appendRectangle(RectangleExtensions.toRectD(((INode) item).getLayout()), false);
      }
    } else if (item instanceof IEdge) {
      final IPathGeometry pathGeometryLookup = ((IEdge) item).lookup(IPathGeometry.class);
      if (pathGeometryLookup != null) {
        result = pathGeometryLookup.getPath();
      } else {
        PolylineEdgeStyle polylineEdgeStyle = new PolylineEdgeStyle();
        IPathGeometry pathGeometry = polylineEdgeStyle.getRenderer().getPathGeometry((IEdge) item, polylineEdgeStyle);
        result = pathGeometry.getPath();
      }
    } else if (item instanceof ILabel) {
      result = new GeneralPath(5);
      // Labels are measured by their oriented layout, so rotated labels are tested with their real
      // rotation.
      result.appendOrientedRectangle(GraphExtensions.getLayout((ILabel) item), false);
    }
    return result;
  }

  /**
   * A group node always encloses its descendants, so such nested pairs are not reported unless
   * nodes are independent.
   */
  private boolean nodesNotNested(GroupingSupport groupingSupport, INode n1, INode n2) {
    if (GraphItemTypes.NODE.equals(getIndependentItems().and(GraphItemTypes.NODE))) {
      return true;
    }

    if (groupingSupport.isDescendant(n1, n2) || groupingSupport.isDescendant(n2, n1)) {
      return false;
    }

    return true;
  }

  private boolean isEdgeNodeIntersectionRelevant(IGraph graph,
                                                 GroupingSupport groupingSupport,
                                                 IModelItem item1,
                                                 IModelItem item2) {
    // With independent edges, even an edge touching its own source or target node is reported.
    if (GraphItemTypes.EDGE.equals(getIndependentItems().and(GraphItemTypes.EDGE))) {
      return true;
    }

    IEdge edge = (IEdge) (item1 instanceof IEdge ? item1 : item2);
    INode node = (INode) (item1 instanceof INode ? item1 : item2);

    // An edge always meets its own end nodes at the ports, which is not counted as an
    // intersection.
    if (GraphExtensions.getSourceNode(edge) == node || GraphExtensions.getTargetNode(edge) == node) {
      return false;
    }

    boolean nodesIndependent = GraphItemTypes.NODE.equals(getIndependentItems().and(GraphItemTypes.NODE));
    if (nodesIndependent || !graph.isGroupNode(node)) {
      return true;
    }

    // An edge whose source or target lies inside a group node must cross the group border, so such
    // crossings are not reported.
    return !groupingSupport.isDescendant(GraphExtensions.getSourceNode(edge), node) && !groupingSupport.isDescendant(GraphExtensions.getTargetNode(edge), node);
  }

  /**
   * Reports a label over an edge unless it is that edge's own label and edge labels are not
   * independent. Labels of nodes or ports are always reported against edges.
   */
  private boolean isLabelEdgeRelevant(IModelItem item1, IModelItem item2) {
    ILabel label = (ILabel) (item1 instanceof ILabel ? item1 : item2);
    // Exactly one of the two items is a label and the other an edge for this type, so the
    // non-label item is taken as the edge.
    IEdge edge = (IEdge) (item1 instanceof ILabel ? item2 : item1);

    if (!(label.getOwner() instanceof IEdge)) {
      return true;
    }

    boolean thisIsEdgeIndependent = GraphItemTypes.LABEL.equals(getIndependentItems().and(GraphItemTypes.LABEL)) ||
            GraphItemTypes.EDGE_LABEL.equals(getIndependentItems().and(GraphItemTypes.EDGE_LABEL));

    return thisIsEdgeIndependent || label.getOwner() != edge;
  }

  /**
   * Decides whether a label over a node is reported. The rules depend on the label owner: a node
   * label never counts against its own node, and for group nodes labels whose owner lies inside
   * the group are not reported either. Independent label types skip all of these checks.
   */
  private boolean isLabelRelevant(IGraph graph,
                                  GroupingSupport groupingSupport,
                                  IModelItem item1,
                                  IModelItem item2) {
    ILabel label = (ILabel) (item1 instanceof ILabel ? item1 : item2);
    INode node = (INode) (item1 instanceof ILabel ? item2 : item1);

    if (label.getOwner() instanceof INode) {
      if (GraphItemTypes.LABEL.equals(getIndependentItems().and(GraphItemTypes.LABEL))
              || GraphItemTypes.NODE_LABEL.equals(getIndependentItems().and(GraphItemTypes.NODE_LABEL))) {
        return true;
      }

      // A node label always lies on or near its own node, so this pair is ignored.
      if (label.getOwner() == node) {
        return false;
      }

      // Only group nodes can contain the label owner, so for ordinary nodes the pair is always
      // reported.
      if (!graph.isGroupNode(node)) {
        return true;
      }

      return !groupingSupport.isDescendant((INode) label.getOwner(), node);
    } else if (label.getOwner() instanceof IEdge) {
      if (GraphItemTypes.LABEL.equals(getIndependentItems().and(GraphItemTypes.LABEL))
              || GraphItemTypes.EDGE_LABEL.equals(getIndependentItems().and(GraphItemTypes.EDGE_LABEL))) {
        return true;
      }

      if (!graph.isGroupNode(node)) {
        return true;
      }

      IEdge edge = (IEdge) label.getOwner();
      // An edge label whose edge starts or ends inside the group node is expected to lie over that
      // group.
      return !groupingSupport.isDescendant(GraphExtensions.getSourceNode(edge), node) && !groupingSupport.isDescendant(GraphExtensions.getTargetNode(edge), node);
    } else if (label.getOwner() instanceof IPort) {
      if (GraphItemTypes.LABEL.equals(getIndependentItems().and(GraphItemTypes.LABEL))
              || GraphItemTypes.PORT_LABEL.equals(getIndependentItems().and(GraphItemTypes.PORT_LABEL))) {
        return true;
      }

      if (!graph.isGroupNode(node)) {
        return true;
      }

      IPort port = (IPort) label.getOwner();
      IPortOwner portOwner = port.getOwner();
      // A port owned by something other than a node cannot be nested in a group, so the pair is
      // reported.
      if (!(portOwner instanceof INode)) {
        return true;
      }
      return !groupingSupport.isDescendant((INode) portOwner, node);
    }
    // Labels with any other kind of owner are always reported.
    return true;
  }

  /**
   * Collects the layout items that are marked by the affected items data provider of the specified graph.
   *
   * @param layoutGraph The graph to collect the marked items from.
   *
   * @return The marked items, or <code>null</code> if no affected items data provider is registered.
   */
  private static ArrayList<Object> collectAffectedLayoutItems(CopiedLayoutGraph layoutGraph) {
    ArrayList<Object> affectedItems = null;

    IDataProvider affectedItemsDp = layoutGraph.getDataProvider(affectedItemsDpKey);
    if (affectedItemsDp != null) {
      // A non-null but empty list is returned when the provider exists yet marks nothing that is
      // part of the copy.
      affectedItems = new ArrayList<>();

      for (Node node : layoutGraph.getNodes()) {
        if (affectedItemsDp.getBool(node)) {
          affectedItems.add(node);
        }
        for (INodeLabelLayout nodeLabel : layoutGraph.getNodeLabelLayout(node)) {
          if (affectedItemsDp.getBool(nodeLabel)) {
            affectedItems.add(nodeLabel);
          }
        }
      }
      for (Edge edge : layoutGraph.getEdges()) {
        if (affectedItemsDp.getBool(edge)) {
          affectedItems.add(edge);
        }
        for (IEdgeLabelLayout edgeLabel : layoutGraph.getEdgeLabelLayout(edge)) {
          if (affectedItemsDp.getBool(edgeLabel)) {
            affectedItems.add(edgeLabel);
          }
        }
      }
    }

    return affectedItems;
  }

  /**
   * Returns the model item belonging to a copied layout item, or null for any other kind of
   * object.
   */
  private IModelItem toOriginalItem(CopiedLayoutGraph layoutGraph, Object item) {
    if (item instanceof Node) {
      return (INode) layoutGraph.getOriginalNode((Node) item);
    } else if (item instanceof Edge) {
      return (IEdge) layoutGraph.getOriginalEdge((Edge) item);
    } else if (item instanceof INodeLabelLayout) {
      return ((LayoutGraphAdapter.NodeLabelLayoutWrapper) layoutGraph.copyToOrigNodeLabelMap.get((INodeLabelLayout) item)).getLabel();
    } else if (item instanceof IEdgeLabelLayout) {
      return ((LayoutGraphAdapter.EdgeLabelLayoutWrapper) layoutGraph.copyToOrigEdgeLabelMap.get((IEdgeLabelLayout) item)).getLabel();
    } else {
      return null;
    }
  }

  /**
   * Returns a filtered view when a node or edge collection has anything set, otherwise the input
   * graph itself. Edges are kept only if they pass the edge filter; the filtered graph also drops
   * edges whose end nodes are filtered out.
   */
  private IGraph applySubgraphFilter(IGraph graph) {
    final boolean nodeFilter = subgraphNodes != null && subgraphNodes.anythingSet();
    final boolean edgeFilter = subgraphEdges != null && subgraphEdges.anythingSet();
    
    if (nodeFilter || edgeFilter) {
      final IMapper<INode, Boolean> nodeMapper = nodeFilter ? subgraphNodes.provideMapper() : null;
      final IMapper<IEdge, Boolean> edgeMapper = edgeFilter ? subgraphEdges.provideMapper() : null;

      return new FilteredGraphWrapper(graph, new Predicate<INode>() {
        @Override
        public boolean test(INode node) {
          // A missing mapper means this item type is not restricted, so every item passes.
          return nodeMapper == null || nodeMapper.getValue(node);
        }
      }, new Predicate<IEdge>() {
        @Override
        public boolean test(IEdge edge) {
          return edgeMapper == null || edgeMapper.getValue(edge);
        }
      });
    }
    return graph;
  }

  /**
   * Returns the types of the graph items that are independent from other graph items.
   * <p>
   * By default, no item type is considered independent.
   * </p>
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GraphItemTypes.class, stringValue = "NONE")
  @Nonnull
  public final GraphItemTypes getIndependentItems() {
    return independentItems;
  }

  /**
   * Specifies the types of the graph items that are independent from other graph items.
   *
   * @see #getIndependentItems()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = GraphItemTypes.class, stringValue = "NONE")
  public final void setIndependentItems(@Nonnull final GraphItemTypes independentItems) {
    this.independentItems = independentItems;
  }

  /**
   * Returns whether item geometry is taken into account when intersections are computed.
   *
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isItemGeometryConsiderationEnabled() {
    return itemGeometryConsiderationEnabled;
  }

  /**
   * Sets whether item geometry is taken into account when intersections are computed.
   *
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setItemGeometryConsiderationEnabled(final boolean itemGeometryConsiderationEnabled) {
    this.itemGeometryConsiderationEnabled = itemGeometryConsiderationEnabled;
  }

  /**
   * Returns which intersection types are {@link IntersectionInfo computed}.
   * <p>
   * By default, any intersection type is computed.
   * </p>
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = IntersectionItemTypes.class, stringValue = "ALL")
  @Nonnull
  public final IntersectionItemTypes getConsideredItemTypes() {
    return consideredItemTypes;
  }

  /**
   * Specifies which intersection types are {@link IntersectionInfo computed}.
   * <p>
   * By default, any intersection type is computed.
   * </p>
   *
   * @see #getConsideredItemTypes
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = IntersectionItemTypes.class, stringValue = "ALL")
  public final void setConsideredItemTypes(@Nonnull final IntersectionItemTypes consideredItemTypes) {
    this.consideredItemTypes = consideredItemTypes;
  }

  /**
   * Returns the set of items this algorithm has been asked to compute intersections for.
   * <p>
   * If no affected items are specified, this algorithm acts as if it was
   * fed with a graph. That is, all items it computes intersections for are part of the
   * input graph. If any affected items have been specified, it detects and reports
   * intersections involving the specified affected items only.
   * </p>
   *
   * @return The set of items this algorithm has been asked to compute intersections for. Never <code>null</code>.
   */
  @Nonnull
  public final ItemCollection<IModelItem> getAffectedItems() {
    // Created lazily, so the getter never returns null and the convenience setters always have a
    // collection to write to.
    if (affectedItems == null) {
      affectedItems = new ItemCollection<>();
    }
    return affectedItems;
  }

  /**
   * Specifies the set of items this algorithm should compute intersections for.
   * <p>
   * If no affected items are specified, this algorithm acts as if it was
   * fed with a graph. That is, all items it computes intersections for are part of the
   * input graph. If any affected items have been specified, it detects and reports
   * intersections involving the specified affected items only.
   * </p>
   *
   * @param affectedItems The set of items this algorithm should compute intersections for.
   */
  public final void setAffectedItems(@Nonnull final ItemCollection<IModelItem> affectedItems) {
    this.affectedItems = affectedItems;
  }

  /**
   * Convenience overload for {@link #getAffectedItems()}.{@link ItemCollection#setMapper(IMapper) setMapper}.
   *
   * @param mapper The new mapper.
   * 
   * @see #getAffectedItems()
   */
  public final void setAffectedItems(@Nullable final IMapper<IModelItem, Boolean> mapper) {
    getAffectedItems().setMapper(mapper);
  }

  /**
   * Convenience overload for {@link #getAffectedItems()}.{@link ItemCollection#setPredicate(Predicate) setPredicate}.
   *
   * @param predicate The new predicate.
   * 
   * @see #getAffectedItems()
   */
  public final void setAffectedItems(@Nullable final Predicate<IModelItem> predicate) {
    getAffectedItems().setPredicate(predicate);
  }

  /**
   * Convenience overload for {@link #getAffectedItems()}.{@link ItemCollection#setSource(Iterable) setSource}.
   * <p> Use this method or {@link #setAffectedItems(IModelItem)} to define items for which
   * intersections are to be computed.</p>
   *
   * @param items The new items.
   * 
   * @see #getAffectedItems()
   */
  public final void setAffectedItems(@Nullable final Iterable<IModelItem> items) {
    getAffectedItems().setSource(items);
  }

  /**
   * Convenience overload for {@link #getAffectedItems()}.{@link ItemCollection#setItem(Object) setItem}.
   * <p> Use this method or {@link #setAffectedItems(Iterable)} to define items for which
   * intersections are to be computed.</p>
   *
   * @param item The new item.
   * 
   * @see #getAffectedItems()
   */
  public final void setAffectedItems(@Nullable final IModelItem item) {
    getAffectedItems().setItem(item);
  }

  /**
   * Returns the collection of nodes to consider during the execution of the algorithm.
   * <p>
   * If anything is set, only the nodes in this collection and the edges between them are considered.
   * Otherwise, all nodes are considered.
   * </p>
   * 
   * @return The collection of nodes to consider during the execution of the algorithm.
   * @see #setSubgraphEdges(ItemCollection)
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    // Created lazily, so the convenience setters can always delegate to it.
    if (subgraphNodes == null) {
      subgraphNodes = new ItemCollection<>();
    }
    return subgraphNodes;
  }

  /**
   * Sets the collection of nodes to consider during the execution of the algorithm.
   * <p>
   * If anything is set, only the nodes in this collection and the edges between them are considered.
   * Otherwise, all nodes are considered.
   * </p>
   * 
   * @param subgraphComponents The collection of nodes to consider during the execution of the algorithm.
   * @see #setSubgraphEdges(ItemCollection) 
   */
  public final void setSubgraphNodes(@Nonnull final ItemCollection<INode> subgraphComponents) {
    subgraphNodes = subgraphComponents;
  }

  /**
   * Convenience overload for {@link #getSubgraphNodes()}.{@link ItemCollection#setMapper(IMapper) setMapper}.
   *
   * @param mapper The new mapper.
   *
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable final IMapper<INode, Boolean> mapper) {
    getSubgraphNodes().setMapper(mapper);
  }

  /**
   * Convenience overload for {@link #getSubgraphNodes()}.{@link ItemCollection#setPredicate(Predicate) setPredicate}.
   *
   * @param predicate The new predicate.
   *
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable final Predicate<INode> predicate) {
    getSubgraphNodes().setPredicate(predicate);
  }

  /**
   * Convenience overload for {@link #getSubgraphNodes()}.{@link ItemCollection#setSource(Iterable) setSource}.
   *
   * @param items The new items.
   *
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable final Iterable<INode> items) {
    getSubgraphNodes().setSource(items);
  }

  /**
   * Convenience overload for {@link #getSubgraphNodes()}.{@link ItemCollection#setItem(Object) setItem}.
   * <p> Use this method or {@link #setSubgraphNodes(Iterable)} to define the collection of nodes to consider during the execution of the algorithm.</p>
   *
   * @param item The new item.
   *
   * @see #getSubgraphNodes()
   */
  public final void setSubgraphNodes(@Nullable final INode item) {
    getSubgraphNodes().setItem(item);
  }

  /**
   * Returns the collection of edges to consider during the execution of the algorithm.
   * <p>
   * If anything is set, only the edges in this collection are considered.
   * Otherwise, all edges are considered.
   * </p>
   * 
   * @return The collection of edges to consider during the execution of the algorithm.
   * @see #setSubgraphNodes(ItemCollection)
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    // Created lazily, so the convenience setters can always delegate to it.
    if (subgraphEdges == null) {
      subgraphEdges = new ItemCollection<>();
    }
    return subgraphEdges;
  }

  /**
   * Sets the collection of edges to consider during the execution of the algorithm.
   * <p>
   * If anything is set, only the edges in this collection are considered.
   * Otherwise, all edges are considered.
   * </p>
   * 
   * @param subgraphComponents The collection of edges to consider during the execution of the algorithm.
   * @see #setSubgraphNodes(ItemCollection) 
   */
  public final void setSubgraphEdges(@Nonnull final ItemCollection<IEdge> subgraphComponents) {
    subgraphEdges = subgraphComponents;
  }

  /**
   * Convenience overload for {@link #getSubgraphEdges()}.{@link ItemCollection#setMapper(IMapper) setMapper}.
   *
   * @param mapper The new mapper.
   *
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable final IMapper<IEdge, Boolean> mapper) {
    getSubgraphEdges().setMapper(mapper);
  }

  /**
   * Convenience overload for {@link #getSubgraphEdges()}.{@link ItemCollection#setPredicate(Predicate) setPredicate}.
   *
   * @param predicate The new predicate.
   *
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable final Predicate<IEdge> predicate) {
    getSubgraphEdges().setPredicate(predicate);
  }

  /**
   * Convenience overload for {@link #getSubgraphEdges()}.{@link ItemCollection#setSource(Iterable) setSource}.
   *
   * @param items The new items.
   *
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable final Iterable<IEdge> items) {
    getSubgraphEdges().setSource(items);
  }

  /**
   * Convenience overload for {@link #getSubgraphEdges()}.{@link ItemCollection#setItem(Object) setItem}.
   * <p> Use this method or {@link #setSubgraphEdges(Iterable)} to define the collection of edges to consider during the execution of the algorithm.</p>
   *
   * @param item The new item.
   *
   * @see #getSubgraphEdges()
   */
  public final void setSubgraphEdges(@Nullable final IEdge item) {
    getSubgraphEdges().setItem(item);
  }

  /**
   * Bean class that bundles information about a single intersection of two items.
   */
  public static final class Intersection {
    private Iterable<PointD> intersectionPoints;
    private IModelItem item1;

    private IModelItem item2;

    private IntersectionInfo intersectionInfo;

    Intersection() {
    }

    /**
     * The first item that is part of this intersection.
     */
    @Nonnull
    public final IModelItem getItem1() {
      return item1;
    }

    final void setItem1(@Nonnull final IModelItem item1) {
      this.item1 = item1;
    }

    /**
     * The second item that is part of this intersection.
     */
    @Nonnull
    public final IModelItem getItem2() {
      return item2;
    }

    final void setItem2(@Nonnull final IModelItem item2) {
      this.item2 = item2;
    }

    /**
     * A collection of the intersection points between the two items of this intersection.
     */
    @Nonnull
    public final Iterable<PointD> getIntersectionPoints() {
      // The conversion is done once and cached, so repeated calls return the same iterable.
      if (intersectionPoints == null) {
        intersectionPoints = IterableExtensions.select(getIntersectionInfo().getIntersectionPoints(),
                                                       new Function<Object, PointD>() {
                                                         @Override
                                                         public PointD apply(Object point) {
                                                           // The layout result delivers its points as YPoint
                                                           // objects, which are converted to PointD here.
                                                           return GeomExtensions.toPointD((YPoint) point);
                                                         }
                                                       });
      }
      return intersectionPoints;
    }

    final IntersectionInfo getIntersectionInfo() {
      return intersectionInfo;
    }

    final void setIntersectionInfo(IntersectionInfo intersectionInfo) {
      this.intersectionInfo = intersectionInfo;
    }
  }

  /**
   * Bean class that bundles the result information of a {@link Intersections}.run call.
   */
  public static final class Result {
    private ResultItemCollection<Intersection> intersections;
    private int intersectionCount;

    Result() {
    }

    /**
     * A collection of item pairs found to be intersecting.
     *
     * @see {@link Intersection Intersection}
     */
    @Nonnull
    public final ResultItemCollection<Intersection> getIntersections() {
      return intersections;
    }

    final void setIntersections(@Nonnull ResultItemCollection<Intersection> intersections) {
      this.intersections = intersections;
    }

    /**
     * The number of intersections found.
     */
    public final int getIntersectionCount() {
      return intersectionCount;
    }

    final void setIntersectionCount(int intersectionCount) {
      this.intersectionCount = intersectionCount;
    }
  }
}
