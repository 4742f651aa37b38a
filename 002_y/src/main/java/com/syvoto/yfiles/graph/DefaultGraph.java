/*
 * Keeps a whole graph in memory: nodes, edges, ports, labels and bends are private item classes
 * that each hold a back reference to the graph, and the graph keeps flat lists of the first four
 * plus a grouping hierarchy in maps, a top-level list and a set of group nodes. Each mutator first
 * checks through contains that its items belong here, then changes the item fields in place and
 * finally raises the matching event if a listener was added. Removal cascades from nodes to their
 * edges, ports, labels and children, and from edges to edges attached to them, their ports, labels
 * and bends. A removed item gets a null back reference, which is what makes contains answer false
 * for it afterwards.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ItemEventArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The default implementation of {@link IGraph}: it owns its nodes, edges, ports, labels and bends,
 * keeps the grouping hierarchy and raises the change events of the interface.
 */
public class DefaultGraph implements IGraph {
  /**
   * Flat lists of every node, edge, label and port in creation order; bends are not listed here
   * and live only in the list of their edge.
   */
  private final List<INode> nodes = new ArrayList<INode>();
  private final List<IEdge> edges = new ArrayList<IEdge>();
  private final List<ILabel> labels = new ArrayList<ILabel>();
  private final List<IPort> ports = new ArrayList<IPort>();
  /**
   * The getters hand out these wrappers, built once over the lists above, rather than the
   * ArrayList objects themselves.
   */
  private final IListEnumerable<INode> nodeView = IListEnumerable.create(nodes);
  private final IListEnumerable<IEdge> edgeView = IListEnumerable.create(edges);
  private final IListEnumerable<ILabel> labelView = IListEnumerable.create(labels);
  private final IListEnumerable<IPort> portView = IListEnumerable.create(ports);

  // grouping hierarchy: the children of null are the top-level nodes
  private final Map<INode, INode> parents = new HashMap<INode, INode>();
  /**
   * Per group node, its children in the order they were added or moved in; an entry is created on
   * first use by childList and dropped when its node is removed.
   */
  private final Map<INode, List<INode>> children = new HashMap<INode, List<INode>>();
  /**
   * The children of the null parent, i.e. nodes whose parents map holds no entry.
   */
  private final List<INode> topLevelNodes = new ArrayList<INode>();
  /**
   * A node joins this set through createGroupNode, setIsGroupNode(true) or by receiving a child,
   * and leaves it through setIsGroupNode(false) or removal.
   */
  private final Set<INode> groupNodes = new HashSet<INode>();

  /**
   * createNode reads this for the default size and style, createGroupNode reads the group defaults
   * below; both are read at creation time only.
   */
  private INodeDefaults nodeDefaults = new NodeDefaults();
  private INodeDefaults groupNodeDefaults = new NodeDefaults();
  private IEdgeDefaults edgeDefaults = new EdgeDefaults();
  /**
   * Also answered by lookup for a query of exactly IMapperRegistry.
   */
  private final MapperRegistry mapperRegistry = new MapperRegistry();
  private Object tag;
  /**
   * Null until setUndoEngineEnabled(true); lookup only offers it while it is set.
   */
  private UndoEngine undoEngine;

  /**
   * Each event field stays null until a listener is added, and every raise site tests it for null
   * before calling it.
   */
  private IEventListener.Delegate<ItemChangedEventArgs<IGraph, Object>> graphTagChanged;
  private IEventListener.Delegate<IEventArgs> displaysInvalidated;
  private IEventListener.Delegate<ItemEventArgs<INode>> nodeCreated;
  private IEventListener.Delegate<NodeEventArgs> nodeRemoved;
  private IEventListener.Delegate<ItemChangedEventArgs<INode, INodeStyle>> nodeStyleChanged;
  /**
   * Layout and bend location changes use dedicated handler types that also receive the old layout
   * or old location.
   */
  private INodeLayoutChangedHandler.Delegate nodeLayoutChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<INode, Object>> nodeTagChanged;
  private IEventListener.Delegate<ItemEventArgs<IEdge>> edgeCreated;
  private IEventListener.Delegate<EdgeEventArgs> edgeRemoved;
  private IEventListener.Delegate<ItemChangedEventArgs<IEdge, IEdgeStyle>> edgeStyleChanged;
  private IEventListener.Delegate<EdgeEventArgs> edgePortsChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<IEdge, Object>> edgeTagChanged;
  private IEventListener.Delegate<ItemEventArgs<IBend>> bendAdded;
  private IEventListener.Delegate<BendEventArgs> bendRemoved;
  private IBendLocationChangedHandler.Delegate bendLocationChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<IBend, Object>> bendTagChanged;
  private IEventListener.Delegate<ItemEventArgs<ILabel>> labelAdded;
  private IEventListener.Delegate<LabelEventArgs> labelRemoved;
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelStyle>> labelStyleChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, SizeD>> labelPreferredSizeChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, String>> labelTextChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelModelParameter>> labelLayoutParameterChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, Object>> labelTagChanged;
  private IEventListener.Delegate<ItemEventArgs<IPort>> portAdded;
  private IEventListener.Delegate<PortEventArgs> portRemoved;
  private IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortStyle>> portStyleChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> portLocationParameterChanged;
  private IEventListener.Delegate<ItemChangedEventArgs<IPort, Object>> portTagChanged;
  private IEventListener.Delegate<NodeEventArgs> parentChanged;
  private IEventListener.Delegate<NodeEventArgs> isGroupNodeChanged;

  /**
   * Creates an empty graph with new node, group node and edge defaults.
   */
  public DefaultGraph() {
  }

  //region items

  @Override
  @Nonnull
  public IListEnumerable<INode> getNodes() {
    // The same wrapper object is returned on every call.
    return nodeView;
  }

  @Override
  @Nonnull
  public IListEnumerable<IEdge> getEdges() {
    return edgeView;
  }

  @Override
  @Nonnull
  public IListEnumerable<ILabel> getLabels() {
    return labelView;
  }

  @Override
  @Nonnull
  public IListEnumerable<IPort> getPorts() {
    return portView;
  }

  /**
   * Membership is identity of the back reference, so items of another DefaultGraph, removed items,
   * null and items of any other implementation all give false.
   */
  @Override
  public boolean contains(@Nullable IModelItem item) {
    if (item instanceof Node) {
      return ((Node) item).graph == this;
    } else if (item instanceof Edge) {
      return ((Edge) item).graph == this;
    } else if (item instanceof Port) {
      return ((Port) item).graph == this;
    } else if (item instanceof Label) {
      return ((Label) item).graph == this;
    } else if (item instanceof Bend) {
      // A removed bend keeps its back reference, so a bend also counts only while its edge belongs
      // here and still lists it.
      Bend bend = (Bend) item;
      return bend.owner.graph == this && bend.owner.bends.contains(bend);
    }
    return false;
  }

  /**
   * Null fails with an argument-null exception before membership is tested; a foreign item, e.g. a
   * node of another graph passed to setStyle, fails with "The node does not belong to this graph."
   */
  private void checkContained(IModelItem item, String name) {
    if (item == null) {
      throw ExceptionHelper.createArgumentNullException(name);
    }
    if (!contains(item)) {
      throw new IllegalArgumentException("The " + name + " does not belong to this graph.");
    }
  }

  //endregion

  //region defaults, tag, lookup

  @Override
  @Nonnull
  public INodeDefaults getNodeDefaults() {
    return nodeDefaults;
  }

  /**
   * Replacing the defaults affects only nodes created afterwards; existing nodes keep the style
   * and size they got.
   */
  @Override
  public void setNodeDefaults(@Nonnull INodeDefaults value) {
    this.nodeDefaults = value;
  }

  @Override
  @Nonnull
  public INodeDefaults getGroupNodeDefaults() {
    return groupNodeDefaults;
  }

  @Override
  public void setGroupNodeDefaults(@Nonnull INodeDefaults value) {
    this.groupNodeDefaults = value;
  }

  @Override
  @Nonnull
  public IEdgeDefaults getEdgeDefaults() {
    return edgeDefaults;
  }

  @Override
  public void setEdgeDefaults(@Nonnull IEdgeDefaults value) {
    this.edgeDefaults = value;
  }

  @Override
  @Nonnull
  public IMapperRegistry getMapperRegistry() {
    return mapperRegistry;
  }

  @Override
  public Object getTag() {
    return tag;
  }

  /**
   * The event fires on every call, even when the new tag equals the old one, and carries the old
   * tag.
   */
  @Override
  public void setTag(@Nullable Object tag) {
    Object oldTag = this.tag;
    this.tag = tag;
    if (graphTagChanged != null) {
      graphTagChanged.onEvent(this, new ItemChangedEventArgs<IGraph, Object>(this, oldTag));
    }
  }

  /**
   * Whether an {@link UndoEngine} is available through {@link #lookup(Class)}.
   */
  public boolean isUndoEngineEnabled() {
    return undoEngine != null;
  }

  /**
   * Creates or drops the {@link UndoEngine} this graph offers through {@link #lookup(Class)}.
   */
  public void setUndoEngineEnabled(boolean enabled) {
    // Enabling twice keeps the existing engine; disabling drops it, so enabling again afterwards
    // creates a new instance.
    if (enabled && undoEngine == null) {
      undoEngine = new UndoEngine();
    } else if (!enabled) {
      undoEngine = null;
    }
  }

  /**
   * The graph itself wins for any type it is an instance of, so a query for Object or IGraph
   * returns the graph; the registry is matched by exact class only, and the undo engine by
   * instance test.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    if (type.isInstance(this)) {
      return (TLookup) this;
    }
    if (type == IMapperRegistry.class) {
      return (TLookup) mapperRegistry;
    }
    if (undoEngine != null && type.isInstance(undoEngine)) {
      return (TLookup) undoEngine;
    }
    return null;
  }

  /**
   * No state is kept here: the call only raises the event with the shared empty arguments.
   */
  @Override
  public void invalidateDisplays() {
    if (displaysInvalidated != null) {
      displaysInvalidated.onEvent(this, IEventArgs.EMPTY);
    }
  }

  //endregion

  //region nodes

  @Override
  @Nonnull
  public INode createNode(@Nonnull RectD layout, @Nullable INodeStyle style, @Nullable Object tag) {
    // The cast selects the overload with a parent, so the node is created at top level.
    return createNode((INode) null, layout, style, tag);
  }

  @Override
  @Nonnull
  public INode createNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag) {
    return createNodeCore(parent, layout, style, tag, false);
  }

  @Override
  @Nonnull
  public INode createGroupNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag) {
    return createNodeCore(parent, layout, style, tag, true);
  }

  /**
   * Order matters for listeners: the parent is validated, the node is stored and linked into the
   * hierarchy, the parent is promoted to a group, which may raise the group change event, and only
   * then is the node creation event raised.
   */
  private INode createNodeCore(INode parent, RectD layout, INodeStyle style, Object tag, boolean group) {
    if (parent != null) {
      checkContained(parent, "parent");
    }
    INodeDefaults defaults = group ? groupNodeDefaults : nodeDefaults;
    if (layout == null) {
      // With no layout the node sits at the origin with the default size; a default size of 60 by
      // 40 gives x 0, y 0, width 60, height 40.
      layout = new RectD(PointD.ORIGIN, defaults.getSize());
    }
    // A style passed in wins; the defaults are only asked for an instance when the style is null.
    Node node = new Node(this, layout, style != null ? style : defaults.getStyleInstance());
    // The tag is written to the field, not through setTag, so creating a tagged node raises no tag
    // change event.
    node.tag = tag;
    nodes.add(node);
    if (group) {
      groupNodes.add(node);
    }
    childList(parent).add(node);
    if (parent != null) {
      parents.put(node, parent);
      // A plain node that receives its first child turns into a group node here.
      makeGroup(parent);
    }
    if (nodeCreated != null) {
      nodeCreated.onEvent(this, new ItemEventArgs<INode>(node));
    }
    return node;
  }

  /**
   * The rectangle returned by getLayout is changed in place, so the old values are taken before
   * the four fields are overwritten; the event fires even when the layout did not change.
   */
  @Override
  public void setNodeLayout(@Nonnull INode node, @Nonnull RectD layout) {
    checkContained(node, "node");
    Node n = (Node) node;
    RectD oldLayout = new RectD(n.layout);
    n.layout.setX(layout.getX());
    n.layout.setY(layout.getY());
    n.layout.setWidth(layout.getWidth());
    n.layout.setHeight(layout.getHeight());
    if (nodeLayoutChanged != null) {
      nodeLayoutChanged.onNodeLayoutChanged(this, node, oldLayout);
    }
  }

  @Override
  public void setStyle(@Nonnull INode node, @Nonnull INodeStyle style) {
    checkContained(node, "node");
    // Of the style setters in this class, this is the one that rejects a null style explicitly.
    if (style == null) {
      throw ExceptionHelper.createArgumentNullException("style");
    }
    Node n = (Node) node;
    INodeStyle oldStyle = n.style;
    n.style = style;
    if (nodeStyleChanged != null) {
      nodeStyleChanged.onEvent(this, new ItemChangedEventArgs<INode, INodeStyle>(node, oldStyle));
    }
  }

  //endregion

  //region grouping

  private List<INode> childList(INode parent) {
    // Any node gets a stored list on first call, even one that is no group node, because the list
    // is created and put into the map on demand.
    if (parent == null) {
      return topLevelNodes;
    }
    List<INode> list = children.get(parent);
    if (list == null) {
      list = new ArrayList<INode>();
      children.put(parent, list);
    }
    return list;
  }

  /**
   * Set.add gives true only when the node was not yet a group, so the event fires only on that
   * first change; false in the arguments is the former group state.
   */
  private void makeGroup(INode node) {
    if (groupNodes.add(node) && isGroupNodeChanged != null) {
      isGroupNodeChanged.onEvent(this, new NodeEventArgs(node, getParent(node), false));
    }
  }

  @Override
  @Nonnull
  public IListEnumerable<INode> getChildren(@Nullable INode group) {
    if (group != null) {
      checkContained(group, "group");
    }
    // Returns a new list each call, so callers may reparent children while iterating the result.
    return IListEnumerable.create(new ArrayList<INode>(childList(group)));
  }

  @Override
  @Nullable
  public INode getParent(@Nonnull INode node) {
    // Null means the node is at top level; a foreign node throws instead.
    checkContained(node, "node");
    return parents.get(node);
  }

  @Override
  public boolean isGroupNode(@Nullable INode node) {
    // Unlike most queries this does not check membership: null or a foreign node just give false.
    return node != null && groupNodes.contains(node);
  }

  @Override
  public void setIsGroupNode(@Nonnull INode node, boolean isGroupNode) {
    checkContained(node, "node");
    // Setting the current state is a no-op and raises no event.
    if (isGroupNode == groupNodes.contains(node)) {
      return;
    }
    // A node with children cannot be demoted, since its children would have a parent that is no
    // group.
    if (!isGroupNode && !childList(node).isEmpty()) {
      throw new IllegalStateException("A node with children must stay a group node.");
    }
    if (isGroupNode) {
      groupNodes.add(node);
    } else {
      groupNodes.remove(node);
    }
    if (isGroupNodeChanged != null) {
      // The last argument is the former group state, the negation of the new one.
      isGroupNodeChanged.onEvent(this, new NodeEventArgs(node, getParent(node), !isGroupNode));
    }
  }

  /**
   * The loop walks up from the new parent; meeting the node means it would become its own
   * ancestor. With A containing B containing C, setParent(A, C) visits C, B, then A and throws;
   * setParent(A, A) throws at once.
   */
  @Override
  public void setParent(@Nonnull INode node, @Nullable INode parent) {
    checkContained(node, "node");
    if (parent != null) {
      checkContained(parent, "parent");
      for (INode p = parent; p != null; p = parents.get(p)) {
        if (p == node) {
          throw new IllegalStateException("Cannot make 'node' a descendant of itself!");
        }
      }
    }
    INode oldParent = parents.get(node);
    // Reparenting to the current parent raises no event and keeps the child order.
    if (oldParent == parent) {
      return;
    }
    // The node is appended at the end of the new parent's child list, whatever its position was
    // before.
    childList(oldParent).remove(node);
    childList(parent).add(node);
    if (parent != null) {
      parents.put(node, parent);
      makeGroup(parent);
    } else {
      parents.remove(node);
    }
    // The event carries the old parent; the group state is unchanged by reparenting, so its
    // current value is also the former one.
    if (parentChanged != null) {
      parentChanged.onEvent(this, new NodeEventArgs(node, oldParent, isGroupNode(node)));
    }
  }

  //endregion

  //region ports and edges

  @Override
  @Nonnull
  public IPort addPort(@Nonnull IPortOwner owner, @Nullable IPortLocationModelParameter locationParameter, @Nullable IPortStyle style, @Nullable Object tag) {
    // Defaults are chosen by owner kind, and only the missing location parameter or style is taken
    // from them; the tag is set on the field without an event.
    checkContained(owner, "owner");
    IPortDefaults defaults = GraphExtensions.getPortDefaults(this, owner);
    if (locationParameter == null) {
      locationParameter = defaults.getLocationParameterInstance(owner);
    }
    if (style == null) {
      style = defaults.getStyleInstance(owner);
    }
    Port port = new Port(this, owner, locationParameter, style);
    port.tag = tag;
    ports.add(port);
    // Owners may be nodes or edges; the port is registered both in the flat list and in its
    // owner's own list.
    ownerPorts(owner).add(port);
    if (portAdded != null) {
      portAdded.onEvent(this, new ItemEventArgs<IPort>(port));
    }
    return port;
  }

  /**
   * Any owner that is not one of this graph's nodes is treated as one of its edges.
   */
  private static List<IPort> ownerPorts(IPortOwner owner) {
    return owner instanceof Node ? ((Node) owner).ports : ((Edge) owner).ports;
  }

  /**
   * The location is replaced without comparing to the old value, so the event fires on every call.
   */
  @Override
  public void setPortLocationParameter(@Nonnull IPort port, @Nonnull IPortLocationModelParameter layoutParameter) {
    checkContained(port, "port");
    Port p = (Port) port;
    IPortLocationModelParameter oldParameter = p.locationParameter;
    p.locationParameter = layoutParameter;
    if (portLocationParameterChanged != null) {
      portLocationParameterChanged.onEvent(this, new ItemChangedEventArgs<IPort, IPortLocationModelParameter>(port, oldParameter));
    }
  }

  @Override
  public void setStyle(@Nonnull IPort port, @Nonnull IPortStyle style) {
    checkContained(port, "port");
    Port p = (Port) port;
    IPortStyle oldStyle = p.style;
    p.style = style;
    if (portStyleChanged != null) {
      portStyleChanged.onEvent(this, new ItemChangedEventArgs<IPort, IPortStyle>(port, oldStyle));
    }
  }

  /**
   * A self-loop on a single port is entered into that port's edge list once, which keeps every
   * edge at most once per port.
   */
  @Override
  public IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort, @Nullable IEdgeStyle style, @Nullable Object tag) {
    checkContained(sourcePort, "sourcePort");
    checkContained(targetPort, "targetPort");
    Edge edge = new Edge(this, (Port) sourcePort, (Port) targetPort, style != null ? style : edgeDefaults.getStyleInstance());
    edge.tag = tag;
    edges.add(edge);
    ((Port) sourcePort).edges.add(edge);
    if (sourcePort != targetPort) {
      ((Port) targetPort).edges.add(edge);
    }
    if (edgeCreated != null) {
      edgeCreated.onEvent(this, new ItemEventArgs<IEdge>(edge));
    }
    return edge;
  }

  /**
   * Two new ports with default parameter and style are always added, even when source and target
   * are the same node, so a self-loop made here connects two different ports; both port added
   * events fire before the edge creation event.
   */
  @Override
  @Nonnull
  public IEdge createEdge(@Nonnull INode source, @Nonnull INode target, @Nullable IEdgeStyle style, @Nullable Object tag) {
    checkContained(source, "source");
    checkContained(target, "target");
    IPort sourcePort = addPort(source, (IPortLocationModelParameter) null, (IPortStyle) null, null);
    IPort targetPort = addPort(target, (IPortLocationModelParameter) null, (IPortStyle) null, null);
    return createEdge(sourcePort, targetPort, style, tag);
  }

  /**
   * Ports that lose their last edge here stay in the graph; only edge removal runs the port
   * clean-up.
   */
  @Override
  public void setEdgePorts(@Nonnull IEdge edge, @Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
    checkContained(edge, "edge");
    checkContained(sourcePort, "sourcePort");
    checkContained(targetPort, "targetPort");
    Edge e = (Edge) edge;
    Port oldSource = e.sourcePort;
    Port oldTarget = e.targetPort;
    // For a former self-loop on one port the second remove finds nothing and changes nothing.
    oldSource.edges.remove(e);
    oldTarget.edges.remove(e);
    e.sourcePort = (Port) sourcePort;
    e.targetPort = (Port) targetPort;
    e.sourcePort.edges.add(e);
    if (sourcePort != targetPort) {
      e.targetPort.edges.add(e);
    }
    if (edgePortsChanged != null) {
      edgePortsChanged.onEvent(this, new EdgeEventArgs(edge, oldSource, oldTarget, oldSource.owner, oldTarget.owner));
    }
  }

  @Override
  public void setStyle(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    checkContained(edge, "edge");
    Edge e = (Edge) edge;
    IEdgeStyle oldStyle = e.style;
    e.style = style;
    if (edgeStyleChanged != null) {
      edgeStyleChanged.onEvent(this, new ItemChangedEventArgs<IEdge, IEdgeStyle>(edge, oldStyle));
    }
  }

  /**
   * Builds a new list on each call; the type flags select which end of an edge must be at the
   * port.
   */
  @Override
  public IListEnumerable<IEdge> edgesAt(@Nonnull IPort port, @Nonnull AdjacencyTypes type) {
    checkContained(port, "port");
    List<IEdge> result = new ArrayList<IEdge>();
    collectEdges((Port) port, type, result);
    return IListEnumerable.create(result);
  }

  /**
   * Collects over all ports of the owner; an edge between two ports of the same owner is listed
   * once, thanks to the contains test in collectEdges.
   */
  @Override
  public IListEnumerable<IEdge> edgesAt(@Nonnull IPortOwner owner, @Nonnull AdjacencyTypes type) {
    checkContained(owner, "owner");
    List<IEdge> result = new ArrayList<IEdge>();
    for (IPort port : ownerPorts(owner)) {
      collectEdges((Port) port, type, result);
    }
    return IListEnumerable.create(result);
  }

  /**
   * The flags are bits: INCOMING is 1, OUTGOING 2, ALL 3 and NONE 0, which matches nothing. For an
   * edge from port p to port q, asking p for INCOMING skips it and asking p for OUTGOING or ALL
   * lists it.
   */
  private static void collectEdges(Port port, AdjacencyTypes type, List<IEdge> result) {
    boolean incoming = (type.ordinal() & AdjacencyTypes.INCOMING.ordinal()) != 0;
    boolean outgoing = (type.ordinal() & AdjacencyTypes.OUTGOING.ordinal()) != 0;
    for (IEdge edge : port.edges) {
      if ((outgoing && edge.getSourcePort() == port || incoming && edge.getTargetPort() == port)
          && !result.contains(edge)) {
        result.add(edge);
      }
    }
  }

  //endregion

  //region bends

  @Override
  @Nonnull
  public IBend addBend(@Nonnull IEdge edge, @Nonnull PointD location, int index) {
    // An out-of-range index appends: with two bends, index -1 or 7 becomes 2, while index 0 puts
    // the bend in front.
    checkContained(edge, "edge");
    Edge e = (Edge) edge;
    if (index < 0 || index > e.bends.size()) {
      index = e.bends.size();
    }
    Bend bend = new Bend(e, location);
    e.bends.add(index, bend);
    if (bendAdded != null) {
      bendAdded.onEvent(this, new ItemEventArgs<IBend>(bend));
    }
    return bend;
  }

  /**
   * The bend's point is changed in place, so the old location is taken first; no equality test,
   * the handler is called on every call.
   */
  @Override
  public void setBendLocation(@Nonnull IBend bend, @Nonnull PointD newLocation) {
    checkContained(bend, "bend");
    Bend b = (Bend) bend;
    PointD oldLocation = new PointD(b.location);
    b.location.setX(newLocation.getX());
    b.location.setY(newLocation.getY());
    if (bendLocationChanged != null) {
      bendLocationChanged.onBendLocationChanged(this, bend, oldLocation);
    }
  }

  //endregion

  //region labels

  @Override
  @Nonnull
  public ILabel addLabel(@Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style,
                         @Nullable SizeD preferredSize, @Nullable Object tag) {
    // The text is the one argument checked for null here besides the owner.
    checkContained(owner, "owner");
    if (text == null) {
      throw ExceptionHelper.createArgumentNullException("text");
    }
    ILabelDefaults defaults = GraphExtensions.getLabelDefaults(this, owner);
    if (parameter == null) {
      parameter = defaults.getLayoutParameterInstance(owner);
    }
    if (style == null) {
      style = defaults.getStyleInstance(owner);
    }
    // The size is computed after defaults were resolved, so it sees the parameter and style the
    // label will actually have.
    if (preferredSize == null) {
      preferredSize = GraphExtensions.calculateLabelPreferredSize(this, owner, text, parameter, style, tag);
    }
    Label label = new Label(this, owner, text, parameter, style, preferredSize);
    label.tag = tag;
    labels.add(label);
    ownerLabels(owner).add(label);
    if (labelAdded != null) {
      labelAdded.onEvent(this, new ItemEventArgs<ILabel>(label));
    }
    return label;
  }

  /**
   * Any owner that is neither a node nor an edge of this graph is taken to be a port.
   */
  private static List<ILabel> ownerLabels(ILabelOwner owner) {
    if (owner instanceof Node) {
      return ((Node) owner).labels;
    } else if (owner instanceof Edge) {
      return ((Edge) owner).labels;
    }
    return ((Port) owner).labels;
  }

  /**
   * Listeners get the text change first and then, when the owner's label defaults enable auto
   * adjusting, a separate preferred size change computed from the new text and the current
   * parameter, style and tag.
   */
  @Override
  public void setLabelText(@Nonnull ILabel label, @Nonnull String text) {
    checkContained(label, "label");
    Label l = (Label) label;
    String oldText = l.text;
    l.text = text;
    if (labelTextChanged != null) {
      labelTextChanged.onEvent(this, new ItemChangedEventArgs<ILabel, String>(label, oldText));
    }
    if (GraphExtensions.getLabelDefaults(this, l.owner).isAutoAdjustingPreferredSizeEnabled()) {
      setLabelPreferredSize(label, GraphExtensions.calculateLabelPreferredSize(this, l.owner, text, l.layoutParameter, l.style, l.tag));
    }
  }

  /**
   * The size is stored without comparison; the event carries the previous size.
   */
  @Override
  public void setLabelPreferredSize(@Nonnull ILabel label, @Nonnull SizeD preferredSize) {
    checkContained(label, "label");
    Label l = (Label) label;
    SizeD oldSize = l.preferredSize;
    l.preferredSize = preferredSize;
    if (labelPreferredSizeChanged != null) {
      labelPreferredSizeChanged.onEvent(this, new ItemChangedEventArgs<ILabel, SizeD>(label, oldSize));
    }
  }

  /**
   * Unlike text and style changes, a new layout parameter does not recompute the preferred size
   * here.
   */
  @Override
  public void setLabelLayoutParameter(@Nonnull ILabel label, @Nonnull ILabelModelParameter layoutParameter) {
    checkContained(label, "label");
    Label l = (Label) label;
    ILabelModelParameter oldParameter = l.layoutParameter;
    l.layoutParameter = layoutParameter;
    if (labelLayoutParameterChanged != null) {
      labelLayoutParameterChanged.onEvent(this, new ItemChangedEventArgs<ILabel, ILabelModelParameter>(label, oldParameter));
    }
  }

  /**
   * The recomputed size uses the new style, after the style change event was raised.
   */
  @Override
  public void setStyle(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
    checkContained(label, "label");
    Label l = (Label) label;
    ILabelStyle oldStyle = l.style;
    l.style = style;
    if (labelStyleChanged != null) {
      labelStyleChanged.onEvent(this, new ItemChangedEventArgs<ILabel, ILabelStyle>(label, oldStyle));
    }
    if (GraphExtensions.getLabelDefaults(this, l.owner).isAutoAdjustingPreferredSizeEnabled()) {
      setLabelPreferredSize(label, GraphExtensions.calculateLabelPreferredSize(this, l.owner, l.text, l.layoutParameter, style, l.tag));
    }
  }

  //endregion

  //region removal

  @Override
  public void remove(@Nonnull IModelItem item) {
    // Membership is checked once for the item; the removal helpers then cascade without further
    // checks.
    checkContained(item, "item");
    if (item instanceof Node) {
      removeNode((Node) item);
    } else if (item instanceof Edge) {
      removeEdge((Edge) item);
    } else if (item instanceof Port) {
      removePort((Port) item);
    } else if (item instanceof Label) {
      removeLabel((Label) item);
    } else if (item instanceof Bend) {
      removeBend((Bend) item);
    }
  }

  /**
   * Order: edges at all the node's ports, then its ports and labels, then its children are moved
   * up, and only then is the node unlinked and its back reference cleared; the event carries the
   * former parent and group state.
   */
  private void removeNode(Node node) {
    // edgesAt returns a new list, so removing edges while iterating does not disturb it; edges
    // already removed as part of a cascade are skipped by the guard in removeEdge.
    for (IEdge edge : edgesAt(node, AdjacencyTypes.ALL)) {
      removeEdge((Edge) edge);
    }
    // Taking the last element each time avoids index shifts; ports already removed by the clean-up
    // after their last edge are no longer in the list.
    while (!node.ports.isEmpty()) {
      removePort((Port) node.ports.get(node.ports.size() - 1));
    }
    while (!node.labels.isEmpty()) {
      removeLabel((Label) node.labels.get(node.labels.size() - 1));
    }
    // the children move up to the parent of the removed node
    INode parent = parents.get(node);
    // A copy is iterated because setParent edits this very list.
    for (INode child : new ArrayList<INode>(childList(node))) {
      // The node still belongs to the graph here, so setParent's checks pass. If group G under P
      // holds A and B, removing G appends A and B to P's children; without P they become top-level
      // nodes.
      setParent(child, parent);
    }
    children.remove(node);
    // childList gives the top-level list when the removed node had no parent.
    childList(parent).remove(node);
    parents.remove(node);
    boolean wasGroup = groupNodes.remove(node);
    nodes.remove(node);
    node.graph = null;
    if (nodeRemoved != null) {
      nodeRemoved.onEvent(this, new NodeEventArgs(node, parent, wasGroup));
    }
  }

  /**
   * The guard makes the cascade tolerate edges reached twice, e.g. an edge attached to a port of
   * another edge that is being removed in the same call.
   */
  private void removeEdge(Edge edge) {
    if (edge.graph != this) {
      // already removed together with an edge or port it depended on
      return;
    }
    // Edges attached to this edge's own ports go first, recursively, since they cannot outlive the
    // ports they end at.
    for (IEdge other : edgesAt(edge, AdjacencyTypes.ALL)) {
      removeEdge((Edge) other);
    }
    while (!edge.ports.isEmpty()) {
      removePort((Port) edge.ports.get(edge.ports.size() - 1));
    }
    while (!edge.labels.isEmpty()) {
      removeLabel((Label) edge.labels.get(edge.labels.size() - 1));
    }
    // Bends go from last to first, so removal events report descending indices: three bends give
    // 2, 1 and 0.
    while (!edge.bends.isEmpty()) {
      removeBend((Bend) edge.bends.get(edge.bends.size() - 1));
    }
    Port sourcePort = edge.sourcePort;
    Port targetPort = edge.targetPort;
    sourcePort.edges.remove(edge);
    targetPort.edges.remove(edge);
    edges.remove(edge);
    edge.graph = null;
    if (edgeRemoved != null) {
      edgeRemoved.onEvent(this, new EdgeEventArgs(edge, sourcePort, targetPort, sourcePort.owner, targetPort.owner));
    }
    // Clean-up runs after the removal event; a self-loop on one port cleans it up once.
    cleanUpPort(sourcePort);
    if (targetPort != sourcePort) {
      cleanUpPort(targetPort);
    }
  }

  /**
   * Removes a port that lost its last edge, if the defaults for its owner ask for it.
   */
  private void cleanUpPort(Port port) {
    // Skips ports already removed and ports that still carry an edge.
    if (port.graph != this || !port.edges.isEmpty()) {
      return;
    }
    IPortDefaults defaults = GraphExtensions.getPortDefaults(this, port.owner);
    // Only a PortDefaults instance with auto clean-up enabled leads to removal; any other defaults
    // implementation keeps the port.
    if (defaults instanceof PortDefaults && ((PortDefaults) defaults).isAutoCleanUpEnabled()) {
      removePort(port);
    }
  }

  private void removePort(Port port) {
    // Iterates a copy because removeEdge edits port.edges; edges already gone are skipped.
    for (IEdge edge : new ArrayList<IEdge>(port.edges)) {
      if (edge instanceof Edge && ((Edge) edge).graph == this) {
        removeEdge((Edge) edge);
      }
    }
    // Removing the last edge above runs cleanUpPort, which may already have removed this port, so
    // a second removal and a second event are prevented here.
    if (port.graph != this) {
      return;
    }
    while (!port.labels.isEmpty()) {
      removeLabel((Label) port.labels.get(port.labels.size() - 1));
    }
    ownerPorts(port.owner).remove(port);
    ports.remove(port);
    port.graph = null;
    if (portRemoved != null) {
      portRemoved.onEvent(this, new PortEventArgs(port, port.owner));
    }
  }

  /**
   * The guard makes removal of an already removed label a no-op.
   */
  private void removeLabel(Label label) {
    if (label.graph != this) {
      return;
    }
    ownerLabels(label.owner).remove(label);
    labels.remove(label);
    label.graph = null;
    if (labelRemoved != null) {
      labelRemoved.onEvent(this, new LabelEventArgs(label, label.owner));
    }
  }

  private void removeBend(Bend bend) {
    // The index is taken before removal, since the event reports where the bend was.
    int index = bend.owner.bends.indexOf(bend);
    bend.owner.bends.remove(index);
    if (bendRemoved != null) {
      bendRemoved.onEvent(this, new BendEventArgs(bend, bend.owner, index));
    }
  }

  //endregion

  //region tag changes of items

  void onTagChanged(IModelItem item, Object oldTag) {
    if (item instanceof INode) {
      if (nodeTagChanged != null) {
        nodeTagChanged.onEvent(this, new ItemChangedEventArgs<INode, Object>((INode) item, oldTag));
      }
    } else if (item instanceof IEdge) {
      if (edgeTagChanged != null) {
        edgeTagChanged.onEvent(this, new ItemChangedEventArgs<IEdge, Object>((IEdge) item, oldTag));
      }
    } else if (item instanceof IPort) {
      if (portTagChanged != null) {
        portTagChanged.onEvent(this, new ItemChangedEventArgs<IPort, Object>((IPort) item, oldTag));
      }
    } else if (item instanceof ILabel) {
      if (labelTagChanged != null) {
        labelTagChanged.onEvent(this, new ItemChangedEventArgs<ILabel, Object>((ILabel) item, oldTag));
      }
    } else if (item instanceof IBend) {
      if (bendTagChanged != null) {
        bendTagChanged.onEvent(this, new ItemChangedEventArgs<IBend, Object>((IBend) item, oldTag));
      }
    }
  }

  //endregion

  //region events

  @Override
  public void addGraphTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IGraph, Object>> listener) {
    // Every add and remove pair below follows this pattern: the listener is wrapped and combined
    // into, or removed from, the event's delegate field.
    graphTagChanged = AbstractDelegate.combine(graphTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeGraphTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IGraph, Object>> listener) {
    graphTagChanged = AbstractDelegate.remove(graphTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addDisplaysInvalidatedListener(@Nonnull IEventListener<IEventArgs> listener) {
    displaysInvalidated = AbstractDelegate.combine(displaysInvalidated, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeDisplaysInvalidatedListener(@Nonnull IEventListener<IEventArgs> listener) {
    displaysInvalidated = AbstractDelegate.remove(displaysInvalidated, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addNodeCreatedListener(@Nonnull IEventListener<ItemEventArgs<INode>> listener) {
    nodeCreated = AbstractDelegate.combine(nodeCreated, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeNodeCreatedListener(@Nonnull IEventListener<ItemEventArgs<INode>> listener) {
    nodeCreated = AbstractDelegate.remove(nodeCreated, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addNodeRemovedListener(@Nonnull IEventListener<NodeEventArgs> listener) {
    nodeRemoved = AbstractDelegate.combine(nodeRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeNodeRemovedListener(@Nonnull IEventListener<NodeEventArgs> listener) {
    nodeRemoved = AbstractDelegate.remove(nodeRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addNodeStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<INode, INodeStyle>> listener) {
    nodeStyleChanged = AbstractDelegate.combine(nodeStyleChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeNodeStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<INode, INodeStyle>> listener) {
    nodeStyleChanged = AbstractDelegate.remove(nodeStyleChanged, IEventListener.Delegate.create(listener));
  }

  /**
   * Layout and bend location handlers have their own delegate type, since they receive the old
   * value directly.
   */
  @Override
  public void addNodeLayoutChangedListener(@Nonnull INodeLayoutChangedHandler handler) {
    nodeLayoutChanged = AbstractDelegate.combine(nodeLayoutChanged, INodeLayoutChangedHandler.Delegate.create(handler));
  }

  @Override
  public void removeNodeLayoutChangedListener(@Nonnull INodeLayoutChangedHandler handler) {
    nodeLayoutChanged = AbstractDelegate.remove(nodeLayoutChanged, INodeLayoutChangedHandler.Delegate.create(handler));
  }

  @Override
  public void addNodeTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<INode, Object>> listener) {
    nodeTagChanged = AbstractDelegate.combine(nodeTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeNodeTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<INode, Object>> listener) {
    nodeTagChanged = AbstractDelegate.remove(nodeTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addEdgeCreatedListener(@Nonnull IEventListener<ItemEventArgs<IEdge>> listener) {
    edgeCreated = AbstractDelegate.combine(edgeCreated, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeEdgeCreatedListener(@Nonnull IEventListener<ItemEventArgs<IEdge>> listener) {
    edgeCreated = AbstractDelegate.remove(edgeCreated, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addEdgeRemovedListener(@Nonnull IEventListener<EdgeEventArgs> listener) {
    edgeRemoved = AbstractDelegate.combine(edgeRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeEdgeRemovedListener(@Nonnull IEventListener<EdgeEventArgs> listener) {
    edgeRemoved = AbstractDelegate.remove(edgeRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addEdgeStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IEdge, IEdgeStyle>> listener) {
    edgeStyleChanged = AbstractDelegate.combine(edgeStyleChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeEdgeStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IEdge, IEdgeStyle>> listener) {
    edgeStyleChanged = AbstractDelegate.remove(edgeStyleChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addEdgePortsChangedListener(@Nonnull IEventListener<EdgeEventArgs> listener) {
    edgePortsChanged = AbstractDelegate.combine(edgePortsChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeEdgePortsChangedListener(@Nonnull IEventListener<EdgeEventArgs> listener) {
    edgePortsChanged = AbstractDelegate.remove(edgePortsChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addEdgeTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IEdge, Object>> listener) {
    edgeTagChanged = AbstractDelegate.combine(edgeTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeEdgeTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IEdge, Object>> listener) {
    edgeTagChanged = AbstractDelegate.remove(edgeTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addBendAddedListener(@Nonnull IEventListener<ItemEventArgs<IBend>> listener) {
    bendAdded = AbstractDelegate.combine(bendAdded, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeBendAddedListener(@Nonnull IEventListener<ItemEventArgs<IBend>> listener) {
    bendAdded = AbstractDelegate.remove(bendAdded, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addBendRemovedListener(@Nonnull IEventListener<BendEventArgs> listener) {
    bendRemoved = AbstractDelegate.combine(bendRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeBendRemovedListener(@Nonnull IEventListener<BendEventArgs> listener) {
    bendRemoved = AbstractDelegate.remove(bendRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addBendLocationChangedListener(@Nonnull IBendLocationChangedHandler handler) {
    bendLocationChanged = AbstractDelegate.combine(bendLocationChanged, IBendLocationChangedHandler.Delegate.create(handler));
  }

  @Override
  public void removeBendLocationChangedListener(@Nonnull IBendLocationChangedHandler handler) {
    bendLocationChanged = AbstractDelegate.remove(bendLocationChanged, IBendLocationChangedHandler.Delegate.create(handler));
  }

  @Override
  public void addBendTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IBend, Object>> listener) {
    bendTagChanged = AbstractDelegate.combine(bendTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeBendTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IBend, Object>> listener) {
    bendTagChanged = AbstractDelegate.remove(bendTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addLabelAddedListener(@Nonnull IEventListener<ItemEventArgs<ILabel>> listener) {
    labelAdded = AbstractDelegate.combine(labelAdded, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeLabelAddedListener(@Nonnull IEventListener<ItemEventArgs<ILabel>> listener) {
    labelAdded = AbstractDelegate.remove(labelAdded, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener) {
    labelRemoved = AbstractDelegate.combine(labelRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener) {
    labelRemoved = AbstractDelegate.remove(labelRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addLabelStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, ILabelStyle>> listener) {
    labelStyleChanged = AbstractDelegate.combine(labelStyleChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeLabelStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, ILabelStyle>> listener) {
    labelStyleChanged = AbstractDelegate.remove(labelStyleChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addLabelPreferredSizeChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, SizeD>> listener) {
    labelPreferredSizeChanged = AbstractDelegate.combine(labelPreferredSizeChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeLabelPreferredSizeChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, SizeD>> listener) {
    labelPreferredSizeChanged = AbstractDelegate.remove(labelPreferredSizeChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addLabelTextChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, String>> listener) {
    labelTextChanged = AbstractDelegate.combine(labelTextChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeLabelTextChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, String>> listener) {
    labelTextChanged = AbstractDelegate.remove(labelTextChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addLabelLayoutParameterChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, ILabelModelParameter>> listener) {
    labelLayoutParameterChanged = AbstractDelegate.combine(labelLayoutParameterChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeLabelLayoutParameterChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, ILabelModelParameter>> listener) {
    labelLayoutParameterChanged = AbstractDelegate.remove(labelLayoutParameterChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addLabelTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, Object>> listener) {
    labelTagChanged = AbstractDelegate.combine(labelTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeLabelTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel, Object>> listener) {
    labelTagChanged = AbstractDelegate.remove(labelTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addPortAddedListener(@Nonnull IEventListener<ItemEventArgs<IPort>> listener) {
    portAdded = AbstractDelegate.combine(portAdded, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removePortAddedListener(@Nonnull IEventListener<ItemEventArgs<IPort>> listener) {
    portAdded = AbstractDelegate.remove(portAdded, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addPortRemovedListener(@Nonnull IEventListener<PortEventArgs> listener) {
    portRemoved = AbstractDelegate.combine(portRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removePortRemovedListener(@Nonnull IEventListener<PortEventArgs> listener) {
    portRemoved = AbstractDelegate.remove(portRemoved, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addPortStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort, IPortStyle>> listener) {
    portStyleChanged = AbstractDelegate.combine(portStyleChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removePortStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort, IPortStyle>> listener) {
    portStyleChanged = AbstractDelegate.remove(portStyleChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addPortLocationParameterChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> listener) {
    portLocationParameterChanged = AbstractDelegate.combine(portLocationParameterChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removePortLocationParameterChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> listener) {
    portLocationParameterChanged = AbstractDelegate.remove(portLocationParameterChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addPortTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort, Object>> listener) {
    portTagChanged = AbstractDelegate.combine(portTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removePortTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort, Object>> listener) {
    portTagChanged = AbstractDelegate.remove(portTagChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addParentChangedListener(@Nonnull IEventListener<NodeEventArgs> listener) {
    parentChanged = AbstractDelegate.combine(parentChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeParentChangedListener(@Nonnull IEventListener<NodeEventArgs> listener) {
    parentChanged = AbstractDelegate.remove(parentChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addIsGroupNodeChangedListener(@Nonnull IEventListener<NodeEventArgs> listener) {
    isGroupNodeChanged = AbstractDelegate.combine(isGroupNodeChanged, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeIsGroupNodeChangedListener(@Nonnull IEventListener<NodeEventArgs> listener) {
    isGroupNodeChanged = AbstractDelegate.remove(isGroupNodeChanged, IEventListener.Delegate.create(listener));
  }

  //endregion

  //region item implementations

  /**
   * Base of the items: the tag, which reports its changes to the owning graph, and a lookup that
   * answers with the item itself.
   */
  private abstract static class Item implements IModelItem {
    /**
     * Set at creation and set to null on removal for nodes, edges, ports and labels; contains
     * compares it with the graph.
     */
    DefaultGraph graph;
    Object tag;

    Item(DefaultGraph graph) {
      this.graph = graph;
    }

    @Override
    public Object getTag() {
      return tag;
    }

    /**
     * After removal the tag is still stored but no event is raised, since the back reference is
     * null.
     */
    @Override
    public void setTag(@Nullable Object tag) {
      Object oldTag = this.tag;
      this.tag = tag;
      if (graph != null) {
        graph.onTagChanged(this, oldTag);
      }
    }

    /**
     * Items answer only with themselves, for any type they are an instance of, and null otherwise.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      return type.isInstance(this) ? (TLookup) this : null;
    }
  }

  private static final class Node extends Item implements INode {
    /**
     * getLayout returns this rectangle itself, so layout changes made by the graph show up in
     * place.
     */
    final MutableRectangle layout;
    INodeStyle style;
    final List<IPort> ports = new ArrayList<IPort>();
    final List<ILabel> labels = new ArrayList<ILabel>();
    private final IListEnumerable<IPort> portView = IListEnumerable.create(ports);
    private final IListEnumerable<ILabel> labelView = IListEnumerable.create(labels);

    Node(DefaultGraph graph, RectD layout, INodeStyle style) {
      super(graph);
      // The node builds its own mutable rectangle from the four values of the given one.
      this.layout = new MutableRectangle(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
      this.style = style;
    }

    @Override
    @Nonnull
    public IRectangle getLayout() {
      return layout;
    }

    @Override
    @Nonnull
    public INodeStyle getStyle() {
      return style;
    }

    @Override
    @Nonnull
    public IListEnumerable<IPort> getPorts() {
      return portView;
    }

    @Override
    @Nonnull
    public IListEnumerable<ILabel> getLabels() {
      return labelView;
    }

    @Override
    public String toString() {
      return "Node [" + layout.getX() + ", " + layout.getY() + ", " + layout.getWidth() + ", " + layout.getHeight() + "]";
    }
  }

  private static final class Edge extends Item implements IEdge {
    /**
     * Not final because setEdgePorts rebinds the ends of an existing edge.
     */
    Port sourcePort;
    Port targetPort;
    IEdgeStyle style;
    final List<IBend> bends = new ArrayList<IBend>();
    /**
     * Ports owned by this edge, which other edges can end at; they are removed with the edge.
     */
    final List<IPort> ports = new ArrayList<IPort>();
    final List<ILabel> labels = new ArrayList<ILabel>();
    private final IListEnumerable<IBend> bendView = IListEnumerable.create(bends);
    private final IListEnumerable<IPort> portView = IListEnumerable.create(ports);
    private final IListEnumerable<ILabel> labelView = IListEnumerable.create(labels);

    Edge(DefaultGraph graph, Port sourcePort, Port targetPort, IEdgeStyle style) {
      super(graph);
      this.sourcePort = sourcePort;
      this.targetPort = targetPort;
      this.style = style;
    }

    @Override
    @Nonnull
    public IPort getSourcePort() {
      return sourcePort;
    }

    @Override
    @Nonnull
    public IPort getTargetPort() {
      return targetPort;
    }

    @Override
    @Nonnull
    public IListEnumerable<IBend> getBends() {
      return bendView;
    }

    @Override
    @Nonnull
    public IEdgeStyle getStyle() {
      return style;
    }

    @Override
    @Nonnull
    public IListEnumerable<IPort> getPorts() {
      return portView;
    }

    @Override
    @Nonnull
    public IListEnumerable<ILabel> getLabels() {
      return labelView;
    }
  }

  private static final class Port extends Item implements IPort {
    final IPortOwner owner;
    IPortLocationModelParameter locationParameter;
    IPortStyle style;
    /**
     * Every edge that starts or ends at this port, each listed once even for self-loops.
     */
    final List<IEdge> edges = new ArrayList<IEdge>();
    final List<ILabel> labels = new ArrayList<ILabel>();
    private final IListEnumerable<ILabel> labelView = IListEnumerable.create(labels);

    Port(DefaultGraph graph, IPortOwner owner, IPortLocationModelParameter locationParameter, IPortStyle style) {
      super(graph);
      this.owner = owner;
      this.locationParameter = locationParameter;
      this.style = style;
    }

    @Override
    @Nonnull
    public IPortOwner getOwner() {
      return owner;
    }

    @Override
    @Nonnull
    public IPortLocationModelParameter getLocationParameter() {
      return locationParameter;
    }

    @Override
    @Nonnull
    public IPortStyle getStyle() {
      return style;
    }

    @Override
    @Nonnull
    public IListEnumerable<ILabel> getLabels() {
      return labelView;
    }
  }

  private static final class Label extends Item implements ILabel {
    /**
     * Final, since the owner of a label never changes; text, parameter, style and size are changed
     * through the graph's setters.
     */
    final ILabelOwner owner;
    String text;
    ILabelModelParameter layoutParameter;
    ILabelStyle style;
    SizeD preferredSize;

    Label(DefaultGraph graph, ILabelOwner owner, String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize) {
      super(graph);
      this.owner = owner;
      this.text = text;
      this.layoutParameter = layoutParameter;
      this.style = style;
      this.preferredSize = preferredSize;
    }

    @Override
    public ILabelOwner getOwner() {
      return owner;
    }

    @Override
    @Nonnull
    public ILabelStyle getStyle() {
      return style;
    }

    @Override
    @Nonnull
    public SizeD getPreferredSize() {
      return preferredSize;
    }

    @Override
    @Nonnull
    public String getText() {
      return text;
    }

    @Override
    @Nonnull
    public ILabelModelParameter getLayoutParameter() {
      return layoutParameter;
    }

    @Override
    public String toString() {
      return text;
    }
  }

  private static final class Bend extends Item implements IBend {
    /**
     * The owning edge; the bend's back reference is copied from it at creation and not cleared on
     * removal.
     */
    final Edge owner;
    final MutablePoint location;

    Bend(Edge owner, PointD location) {
      super(owner.graph);
      this.owner = owner;
      // The location is held in a mutable point that setBendLocation changes in place.
      this.location = new MutablePoint(location.getX(), location.getY());
    }

    @Override
    public IEdge getOwner() {
      return owner;
    }

    @Override
    @Nonnull
    public IPoint getLocation() {
      return location;
    }
  }

  /**
   * Keeps one {@link Mapper} per key type, value type and tag, created on first request.
   */
  private static final class MapperRegistry implements IMapperRegistry {
    /**
     * Keyed by a list of key type, value type and tag; lists compare element-wise, so the same
     * triple always finds the same mapper.
     */
    private final Map<Object, IMapper<?, ?>> mappers = new HashMap<Object, IMapper<?, ?>>();

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> IMapper<K, V> getMapper(@Nonnull Class<K> keyType, @Nonnull Class<V> valueType, @Nonnull Object tag) {
      List<Object> key = java.util.Arrays.<Object>asList(keyType, valueType, tag);
      // The cast matches because the mapper under a key was created for exactly that key and value
      // type.
      IMapper<K, V> mapper = (IMapper<K, V>) mappers.get(key);
      if (mapper == null) {
        // Created on the first request for a triple and returned on every later request for it.
        mapper = new Mapper<K, V>(valueType);
        mappers.put(key, mapper);
      }
      return mapper;
    }
  }

  //endregion
}
