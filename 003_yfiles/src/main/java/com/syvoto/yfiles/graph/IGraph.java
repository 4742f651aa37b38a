package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.analysis.GraphStructureAnalyzer;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutUtilities;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ItemEventArgs;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A mutable graph of nodes, edges, bends, labels and ports, with support for grouping.
 * <p>
 * Besides the structural operations, this interface offers listeners for changes of the graph items and
 * a number of convenience methods that delegate to helper classes.
 * </p>
 */
public interface IGraph extends ILookup, ITagOwner, nB {
  /**
   * Gets the collection of all the nodes in the graph.
   */
  @Nonnull IListEnumerable<INode> getNodes();

  /**
   * Gets the collection of all the edges in the graph.
   */
  @Nonnull IListEnumerable<IEdge> getEdges();

  /**
   * Gets the collection of all the labels in the graph.
   * Note that this collection may be used to enumerate all relevant
   * labels, but cannot be used for adding labels (use {@link #addLabel(com.syvoto.yfiles.graph.ILabelOwner, String)} to add labels).
   *
   * @see com.syvoto.yfiles.graph.ILabelDefaults
   */
  @Nonnull IListEnumerable<ILabel> getLabels();

  /**
   * Gets the collection of all the ports in the graph.
   * Note that this collection may be used to enumerate all relevant
   * ports, but cannot be used for adding ports (use {@link #addPort(IPortOwner,PointD,IPortStyle)} to add ports).
   *
   * @see IPortDefaults
   */
  @Nonnull IListEnumerable<IPort> getPorts();

  /**
   * Gets the default factory for nodes.
   * You can configure the style and layout for the node defaults.
   * @see INodeDefaults
   */
  @Nonnull INodeDefaults getNodeDefaults();

  /**
   * Sets the default factory for nodes.
   * @see INodeDefaults
   */
  void setNodeDefaults(@Nonnull INodeDefaults value);

  /**
   * Gets the default instances for edges.
   * You can configure the style, label and port defaults managed by this instance.
   * @see IEdgeDefaults
   */
  @Nonnull IEdgeDefaults getEdgeDefaults();

  /**
   * Sets the default instances for edges.
   * @see IEdgeDefaults
   */
  void setEdgeDefaults(@Nonnull IEdgeDefaults value);

  /**
   * Returns the {@link IMapperRegistry} associated with this graph.
   */
  @Nonnull IMapperRegistry getMapperRegistry();

  /**
   * Creates a new node that renders the specified <code>style</code> in the given <code>layout</code>.
   */
  @Nonnull
  default INode createNode(@Nonnull RectD layout, @Nullable INodeStyle style) {
    // Each convenience overload forwards to the abstract overload that takes the most arguments,
    // filling the missing ones with null. An implementation of that abstract method must not call
    // back into these defaults, or the calls recurse without end.
    return createNode(layout, style, null);
  }

  /**
   * Creates a new node with the {@link INodeDefaults#getStyle() default node style} in the specified <code>layout</code>.
   */
  @Nonnull
  default INode createNode(@Nonnull RectD layout) {
    // The null style means the node uses the default node style, as the javadoc says. The cast
    // only makes clear which parameter the null fills.
    return createNode(layout, (INodeStyle) null, null);
  }

  /**
   * Creates a new node that renders the specified <code>style</code> and <code>tag</code> in the given <code>layout</code>.
   */
  @Nonnull INode createNode(@Nonnull RectD layout, @Nullable INodeStyle style, @Nullable Object tag);

  /**
   * Changes the source and target ports of the given edge.
   *
   * @see #createEdge(INode,INode,IEdgeStyle,Object)
   * @see #createEdge(IPort,IPort,IEdgeStyle,Object)
   */
  void setEdgePorts(@Nonnull IEdge edge, @Nonnull IPort sourcePort, @Nonnull IPort targetPort);

  /**
   * Enumerates all the edges that are connected at the given port.
   * @see #edgesAt(IPortOwner)
   */
  @Nonnull
  default IListEnumerable<IEdge> edgesAt(@Nonnull IPort port) {
    // Omitting the adjacency type is the same as asking for AdjacencyTypes.ALL. Incoming and
    // outgoing edges are both listed.
    return edgesAt(port, AdjacencyTypes.ALL);
  }

  /**
   * Enumerates all edges adjacent to the given port optionally restricted to in- or outgoing edges.
   * @see IGraph#edgesAt(IPortOwner)
   * @see #edgesAt(IPort)
   */
  @Nonnull
  IListEnumerable<IEdge> edgesAt(@Nonnull IPort port, @Nonnull AdjacencyTypes type);

  /**
   * Enumerates all the edges connected at the given node or group node.
   * @see #edgesAt(IPort)
   */
  @Nonnull
  default IListEnumerable<IEdge> edgesAt(@Nonnull IPortOwner owner) {
    // Same as edgesAt(port) but for the whole owner: all adjacency types are included.
    return edgesAt(owner, AdjacencyTypes.ALL);
  }

  /**
   * Enumerates all edges adjacent to the given node or group node optionally restricted to in- or outgoing edges.
   * @see IGraph#edgesAt(IPortOwner)
   * @see #edgesAt(IPort)
   */
  @Nonnull
  IListEnumerable<IEdge> edgesAt(@Nonnull IPortOwner owner, @Nonnull AdjacencyTypes type);

  /**
   * Creates and registers a new edge which connects the given ports and renders the specified style.
   */
  @Nonnull
  default IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort,
                           @Nullable IEdgeStyle style) {
    // The tag is left null, so the new edge carries no tag.
    return createEdge(sourcePort, targetPort, style, null);
  }

  /**
   * Creates and registers a new edge which connects the given port and renders the {@link IEdgeDefaults#getStyle() default edge style}.
   */
  @Nonnull
  default IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
    // A null style here asks for the edge defaults' style. The ports are already typed as IPort,
    // so the node-based createEdge overloads cannot match.
    return createEdge(sourcePort, targetPort,
                      (IEdgeStyle)null, null);
  }

  /**
   * Creates and registers a new edge which connects the given ports and renders the specified style and tag.
   */
  @Nonnull
  IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort, @Nullable IEdgeStyle style, @Nullable Object tag);

  /**
   * Creates and registers a new edge which connects the given nodes and renders the specified edge style.
   */
  @Nonnull
  default IEdge createEdge(@Nonnull INode source, @Nonnull INode target, @Nullable IEdgeStyle style) {
    // The tag is left null. The abstract node-based overload decides which ports on source and
    // target the edge attaches to.
    return createEdge(source, target, style, null);
  }

  /**
   * Creates an edge connecting the given source and target nodes, which renders the default style and is not associated with a tag.
   */
  @Nonnull
  default IEdge createEdge(@Nonnull INode source, @Nonnull INode target) {
    // Both style and tag are null, so the edge uses the default edge style and has no tag.
    return createEdge(source, target, (IEdgeStyle)null, null);
  }

  /**
   * Creates an edge connecting the given source and target nodes, which renders the specified edge style and tag.
   */
  @Nonnull IEdge createEdge(@Nonnull INode source, @Nonnull INode target, @Nullable IEdgeStyle style, @Nullable Object tag);

  /**
   * Removes the specified item from the graph.
   * @see #contains(IModelItem)
   */
  void remove(@Nonnull IModelItem item);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified when this graph
   * {@link ITagOwner#getTag() graph tag} is changed.
   */
  void addGraphTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IGraph,Object>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener to the graph which is notified when this graph
   * {@link ITagOwner#getTag() graph tag} is changed.
   */
  void removeGraphTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IGraph,Object>> listener);

  /**
   * Adds a {@link ItemEventArgs} listener to the graph which is notified when a node is added to the graph.
   */
  void addNodeCreatedListener(@Nonnull IEventListener<ItemEventArgs<INode>> listener);

  /**
   * Removes a {@link ItemEventArgs} listener from the graph which is notified when a node is added to the graph.
   */
  void removeNodeCreatedListener(@Nonnull IEventListener<ItemEventArgs<INode>> listener);

  /**
   * Adds an {@link IEventListener} to the graph that is notified when all displays of this graph have
   * been invalidated, i.e. they have to be re-painted as a whole.
   */
  void addDisplaysInvalidatedListener(@Nonnull IEventListener<IEventArgs> listener);

  /**
   * Removes an {@link IEventListener} from the graph that was notified when all displays of this graph have
   * been invalidated, i.e. they have to be re-painted as a whole.
   */
  void removeDisplaysInvalidatedListener(@Nonnull IEventListener<IEventArgs> listener);

  /**
   * Triggers the invalidation of all displays of this graph.
   */
  void invalidateDisplays();

  /**
   * Adds a {@link NodeEventArgs} listener to the graph that is notified when a node is removed from the graph.
   */
  void addNodeRemovedListener(@Nonnull IEventListener<NodeEventArgs> listener);

  /**
   * Removes a {@link NodeEventArgs} listener from the graph that is notified when a node is removed from the graph.
   */
  void removeNodeRemovedListener(@Nonnull IEventListener<NodeEventArgs> listener);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified whenever the style of a node is changed.
   */
  void addNodeStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<INode,INodeStyle>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener from the graph which is notified when the style of a node is changed.
   */
  void removeNodeStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<INode,INodeStyle>> listener);

  /**
   * Adds a {@link INodeLayoutChangedHandler} to the graph which is notified whenever the layout of a node is changed.
   */
  void addNodeLayoutChangedListener(@Nonnull INodeLayoutChangedHandler handler);

  /**
   * Removes a {@link INodeLayoutChangedHandler} from the graph which is notified when the layout of a node is changed.
   */
  void removeNodeLayoutChangedListener(@Nonnull INodeLayoutChangedHandler handler);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph that is notified whenever the tag of a node is changed.
   */
  void addNodeTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<INode,Object>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener from the graph that is notified when the tag of a node is changed.
   */
  void removeNodeTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<INode,Object>> listener);

  /**
   * Adds an {@link ItemEventArgs} listener to the graph that is notified when an edge is added to the graph.
   */
  void addEdgeCreatedListener(@Nonnull IEventListener<ItemEventArgs<IEdge>> listener);

  /**
   * Removes an {@link ItemEventArgs} listener from the graph that is notified when an edge is added to the graph.
   */
  void removeEdgeCreatedListener(@Nonnull IEventListener<ItemEventArgs<IEdge>> listener);

  /**
   * Adds a {@link EdgeEventArgs} listener to the graph that is notified when an edge is removed from the graph.
   */
  void addEdgeRemovedListener(@Nonnull IEventListener<EdgeEventArgs> listener);

  /**
   * Removes a {@link EdgeEventArgs} listener from the graph that is notified when an edge is removed from the graph.
   */
  void removeEdgeRemovedListener(@Nonnull IEventListener<EdgeEventArgs> listener);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified when the style of an edge is changed.
   */
  void addEdgeStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IEdge,IEdgeStyle>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener from the graph which is notified when the style of an edge is changed.
   */
  void removeEdgeStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IEdge,IEdgeStyle>> listener);

  /**
   * Adds an {@link EdgeEventArgs} listener to the graph that is notified when one of ports of an edge is changed.
   */
  void addEdgePortsChangedListener(@Nonnull IEventListener<EdgeEventArgs> listener);

  /**
   * Removes an {@link EdgeEventArgs} listener from the graph that notified when one of ports of an edge is changed.
   */
  void removeEdgePortsChangedListener(@Nonnull IEventListener<EdgeEventArgs> listener);

  /**
   * Adds an {@link ItemChangedEventArgs} listener to the graph which is notified when the tag of an edge is changed.
   */
  void addEdgeTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IEdge,Object>> listener);

  /**
   * Removes an {@link ItemChangedEventArgs} listener from the graph which is notified when the tag of an edge is changed.
   */
  void removeEdgeTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IEdge,Object>> listener);

  /**
   * Adds a {@link ItemEventArgs} listener to the graph which is notified when a bend is added to an edge.
   */
  void addBendAddedListener(@Nonnull IEventListener<ItemEventArgs<IBend>> listener);

  /**
   * Removes a {@link ItemEventArgs} listener from the graph which is notified when a bend is added to an edge.
   */
  void removeBendAddedListener(@Nonnull IEventListener<ItemEventArgs<IBend>> listener);

  /**
   * Adds a {@link BendEventArgs} listener to the graph which is notified when a bend is removed from an edge.
   */
  void addBendRemovedListener(@Nonnull IEventListener<BendEventArgs> listener);

  /**
   * Removes a {@link BendEventArgs} listener from the graph which is notified when a bend is removed from an edge.
   */
  void removeBendRemovedListener(@Nonnull IEventListener<BendEventArgs> listener);

  /**
   * Adds a {@link IBendLocationChangedHandler} to the graph which is notified when the location of a bend is changed.
   */
  void addBendLocationChangedListener(@Nonnull IBendLocationChangedHandler handler);

  /**
   * Removes a {@link IBendLocationChangedHandler} from the graph which is notified when the location of a bend is changed.
   */
  void removeBendLocationChangedListener(@Nonnull IBendLocationChangedHandler handler);

  /**
   * Adds a {@link ItemChangedEventArgs} change listener to the graph which is notified when the tag of a bend is changed.
   */
  void addBendTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IBend,Object>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} change listener from the graph which is notified when the tag of a bend is changed.
   */
  void removeBendTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IBend,Object>> listener);

  /**
   * Adds an {@link ItemEventArgs} listener to the graph which is notified when a label is added to an owner item.
   */
  void addLabelAddedListener(@Nonnull IEventListener<ItemEventArgs<ILabel>> listener);

  /**
   * Removes an {@link ItemEventArgs} listener to the graph which is notified when a label is added to an owner item.
   */
  void removeLabelAddedListener(@Nonnull IEventListener<ItemEventArgs<ILabel>> listener);

  /**
   * Adds a {@link LabelEventArgs} listener to the graph which is notified when a label is removed from an owner item.
   */
  void addLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener);

  /**
   * Removes a {@link LabelEventArgs} listener to the graph which is notified when a label is removed from an owner item.
   */
  void removeLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified when the style of a label is changed.
   */
  void addLabelStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,ILabelStyle>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener to the graph which is notified when the style of a label is changed.
   */
  void removeLabelStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,ILabelStyle>> listener);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified when the preferred size of a label is changed.
   */
  void addLabelPreferredSizeChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,SizeD>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener to the graph which is notified when the preferred size of a label is changed.
   */
  void removeLabelPreferredSizeChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,SizeD>> listener);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified when the text of a label is changed.
   */
  void addLabelTextChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,String>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener to the graph which is notified when the text of a label is changed.
   */
  void removeLabelTextChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,String>> listener);

  /**
   * Adds  {@link ItemChangedEventArgs} listener to the graph which is notified when the layout parameter of a label is changed.
   */
  void addLabelLayoutParameterChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,ILabelModelParameter>> listener);

  /**
   * Removes  {@link ItemChangedEventArgs} listener to the graph which is notified when the layout parameter of a label is changed.
   */
  void removeLabelLayoutParameterChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,ILabelModelParameter>> listener);

  /**
   * Adds  {@link ItemChangedEventArgs} listener to the graph which is notified when the tag of a label is changed.
   */
  void addLabelTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,Object>> listener);

  /**
   * Removes  {@link ItemChangedEventArgs} listener to the graph which is notified when the tag of a label is changed.
   */
  void removeLabelTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<ILabel,Object>> listener);

  /**
   * Adds an {@link ItemEventArgs} listener to the graph which is notified when a port is added to an item.
   */
  void addPortAddedListener(@Nonnull IEventListener<ItemEventArgs<IPort>> listener);

  /**
   * Removes an {@link ItemEventArgs} listener to the graph which is notified when a port is added to an item.
   */
  void removePortAddedListener(@Nonnull IEventListener<ItemEventArgs<IPort>> listener);

  /**
   * Adds a {@link PortEventArgs} listener to the graph which is notified when a port is removed from an owner item.
   */
  void addPortRemovedListener(@Nonnull IEventListener<PortEventArgs> listener);

  /**
   * Removes a {@link PortEventArgs} listener to the graph which is notified when a port is removed from an owner item.
   */
  void removePortRemovedListener(@Nonnull IEventListener<PortEventArgs> listener);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified when the style of a port is changed.
   */
  void addPortStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort,IPortStyle>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener to the graph which is notified when the style of a port is changed.
   */
  void removePortStyleChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort,IPortStyle>> listener);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified when the location parameter of a port is changed.
   */
  void addPortLocationParameterChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort,IPortLocationModelParameter>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener to the graph which is notified when the location parameter of a port is changed.
   */
  void removePortLocationParameterChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort,IPortLocationModelParameter>> listener);

  /**
   * Adds a {@link ItemChangedEventArgs} listener to the graph which is notified when the tag of a port is changed.
   */
  void addPortTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort,Object>> listener);

  /**
   * Removes a {@link ItemChangedEventArgs} listener to the graph which is notified when the tag of a port is changed.
   */
  void removePortTagChangedListener(@Nonnull IEventListener<ItemChangedEventArgs<IPort,Object>> listener);

  /**
   * Sets the style of the given node.
   */
  void setStyle(@Nonnull INode node, @Nonnull INodeStyle style);

  /**
   * Sets the style of the given label.
   */
  void setStyle(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Sets the style of the given edge.
   */
  void setStyle(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Sets the style of the given port.
   */
  void setStyle(@Nonnull IPort port, @Nonnull IPortStyle style);

  /**
   * Returns whether this graph contains the given item.
   */
  boolean contains(@Nullable IModelItem item);

  /**
   * Adds a new edge bend with the given location.
   */
  @Nonnull
  default IBend addBend(@Nonnull IEdge edge, @Nonnull PointD location) {
    // -1 is passed as the index. The index-taking overload decides where on the edge such a bend
    // goes, so callers that need a specific position should call that overload directly.
    return addBend(edge, location, -1);
  }

  /**
   * Adds a new edge bend with the given location at the specified index.
   */
  @Nonnull IBend addBend(@Nonnull IEdge edge, @Nonnull PointD location, int index);

  /**
   * Sets the location of the bend to <code>newLocation</code>.
   */
  void setBendLocation(@Nonnull IBend bend, @Nonnull PointD newLocation);

  /**
   * Adds a new port at the given owner and renders the specified style using the given location parameter.
   */
  @Nonnull
  default IPort addPort(@Nonnull IPortOwner owner, @Nullable IPortLocationModelParameter locationParameter,
                       @Nullable IPortStyle style) {
    // Tag is null. A null locationParameter or style here is also passed straight through, leaving
    // the choice to the abstract overload.
    return addPort(owner, locationParameter, style, null);
  }

  /**
   * Adds a new port at the given owner, using the {@link IPortDefaults#getStyle() default port style} and the given location parameter.
   */
  @Nonnull
  default IPort addPort(@Nonnull IPortOwner owner, @Nullable IPortLocationModelParameter locationParameter) {
    // Only the style is filled in as null. The locationParameter is already typed, so this call
    // cannot bind to the PointD-based addPort.
    return addPort(owner, locationParameter, (IPortStyle) null, null);
  }

  /**
   * Adds a new port at the given owner.
   * The port will use the {@link IPortDefaults#getStyle() default port style} and no explicit location parameter.
   * @see #addPort(IPortOwner,PointD,IPortStyle)
   */
  @Nonnull
  default IPort addPort(@Nonnull IPortOwner owner) {
    // Both four-argument addPort overloads take an owner, style and tag, and differ only in the
    // second parameter (location parameter or PointD). A bare null would match both and not
    // compile, so the cast is needed to pick the location-parameter overload. Passing null for
    // parameter, style and tag means the abstract overload supplies the port defaults.
    return addPort(owner, (IPortLocationModelParameter) null, (IPortStyle) null, null);
  }

  /**
   * Adds a new port at the given owner and renders the specified style using the given location parameter and tag.
   */
  @Nonnull IPort addPort(@Nonnull IPortOwner owner, @Nullable IPortLocationModelParameter locationParameter, @Nullable IPortStyle style, @Nullable Object tag);

  /**
   * Adds a new label with the specified text to the given owner, using the specified style and preferred size.
   */
  @Nonnull
  default ILabel addLabel(@Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style,
                              @Nullable SizeD preferredSize) {
    // Forwards with a null tag. The preferred size the caller gives is kept unchanged.
    return addLabel(owner, text, parameter, style, preferredSize, null);
  }

  /**
   * Adds a new label with the specified text to the given owner, using the specified layout parameter and style.
   */
  @Nonnull
  default ILabel addLabel(@Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style) {
    // A null preferred size is passed, so the abstract overload determines the size.
    return addLabel(owner, text, parameter, style, (SizeD)null, null);
  }

  /**
   * Adds a new label with the specified text to the given owner, using the {@link ILabelDefaults#getStyle() default label style}
   * and the specified layout parameter.
   * @see #addLabel(ILabelOwner, String, ILabelModelParameter, ILabelStyle)
   */
  @Nonnull
  default ILabel addLabel(@Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter) {
    // Style, size and tag are all null. Only the text and layout parameter come from the caller.
    return addLabel(owner, text, parameter, (ILabelStyle)null, (SizeD)null, null);
  }

  /**
   * Adds a new label with the specified text to the given owner.
   * The label will be rendered with the {@link ILabelDefaults#getStyle() default label style} and no explicit
   * layout parameter.
   */
  @Nonnull
  default ILabel addLabel(@Nonnull ILabelOwner owner, @Nonnull String text) {
    // Everything except owner and text is null. The label therefore uses the defaults for its
    // owner type for parameter, style and size.
    return addLabel(owner, text,
                    (ILabelModelParameter)null,
                    (ILabelStyle)null, (SizeD)null, null);
  }

  /**
   * Adds a new label with the specified text to the given owner, using the specified style and tag.
   */
  @Nonnull
  ILabel addLabel(@Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style,
                              @Nullable SizeD preferredSize, @Nullable Object tag);

  /**
   * Sets the given label to new text.
   */
  void setLabelText(@Nonnull ILabel label, @Nonnull String text);

  /**
   * Sets the preferred size of the label to <code>preferredSize</code>.
   */
  void setLabelPreferredSize(@Nonnull ILabel label, @Nonnull SizeD preferredSize);

  /**
   * Sets the given label to use the new layout parameter <code>layoutParameter</code>.
   */
  void setLabelLayoutParameter(@Nonnull ILabel label, @Nonnull ILabelModelParameter layoutParameter);

  /**
   * Sets a new location parameter for the given port.
   */
  void setPortLocationParameter(@Nonnull IPort port, @Nonnull IPortLocationModelParameter layoutParameter);

  /**
   * Sets the given node to new layout bounds.
   */
  void setNodeLayout(@Nonnull INode node, @Nonnull RectD layout);

  /**
   * Creates and registers a new group node that is initially associated with the given parent group node and renders the specified style.
   */
  @Nonnull
  default INode createGroupNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style) {
    // Parent and layout may be null. A null parent makes the group a top-level node, in line with
    // getChildren(null) listing top-level nodes.
    return createGroupNode(parent, layout, style, null);
  }

  /**
   * Creates and registers a new group node which is located in the specified layout, has the given parent group node and the {@link INodeDefaults#getStyle() default node style}.
   */
  @Nonnull
  default INode createGroupNode(@Nullable INode parent, @Nullable RectD layout) {
    // Style and tag are null, so the group node defaults provide the style.
    return createGroupNode(parent, layout, (INodeStyle)null, null);
  }

  /**
   * Creates and registers a new group node with the given parent group node which uses the {@link INodeDefaults#getStyle() default node style}.
   */
  @Nonnull
  default INode createGroupNode(@Nullable INode parent) {
    // A null layout is passed, leaving the size and position of the group to the abstract
    // overload.
    return createGroupNode(parent, (RectD)null,
                           (INodeStyle)null, null);
  }

  /**
   * Creates and registers a new root group node which renders the {@link INodeDefaults#getStyle() default node style}.
   */
  @Nonnull
  default INode createGroupNode() {
    // All four arguments are null, so this creates a top-level group node with default layout and
    // style. The casts only spell out the parameter types.
    return createGroupNode((INode)null, (RectD)null,
                                     (INodeStyle)null, null);
  }

  /**
   * Creates and registers a new group node that is associated with the given parent group node and renders the specified style and tag.
   */
  @Nonnull INode createGroupNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag);

  /**
   * Gets the default factory instance for creating group nodes.
   * You can configure the style and layout to be used by default for
   * a new group nodes.
   * @see INodeDefaults
   */
  @Nonnull INodeDefaults getGroupNodeDefaults();

  /**
   * Sets the default factory instance for creating group nodes.
   * @see INodeDefaults
   */
  void setGroupNodeDefaults(@Nonnull INodeDefaults value);

  /**
   * Associates the given node with the new group node.
   */
  void setParent(@Nonnull INode node, @Nullable INode parent);

  /**
   * Binds the node to the table node: the node becomes a child of the table node, see
   * {@link #setParent(INode, INode)}.
   */
  default void bind(@Nonnull INode node, @Nonnull INode tableNode) {
    setParent(node, tableNode);
  }

  /**
   * Creates and registers a new node, associated with the given parent group node, that uses the specified style.
   */
  @Nonnull
  default INode createNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style) {
    // Forwards with a null tag. A null parent means the new node has no parent.
    return createNode(parent, layout, style, null);
  }

  /**
   * Creates and registers a new node, associated with the given parent group node, that uses the {@link INodeDefaults#getStyle() default node style} and is located in the specified layout.
   */
  @Nonnull
  default INode createNode(@Nullable INode parent, @Nullable RectD layout) {
    // Style and tag are null, so the node defaults provide the style.
    return createNode(parent, layout, (INodeStyle)null, null);
  }

  /**
   * Creates and registers a new node, associated with the given parent group node, that uses the {@link INodeDefaults#getStyle() default node style}.
   */
  @Nonnull
  default INode createNode(@Nullable INode parent) {
    // A null layout is passed, so the abstract overload chooses the node's bounds.
    return createNode(parent, (RectD)null, (INodeStyle)null, null);
  }

  /**
   * Creates and registers a new node that has no parent and uses the {@link INodeDefaults#getStyle() default node style}.
   */
  @Nonnull
  default INode createNode() {
    // All arguments are null. The first one, cast to INode, selects the parent-based overload and
    // creates a parentless node with default layout and style.
    return createNode((INode)null, (RectD)null, (INodeStyle)null, null);
  }

  /**
   * Creates and registers a new node, associated with the given parent group node, that uses the specified style and tag.
   */
  @Nonnull INode createNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag);

  /**
   * Enumerates the child nodes of a group node.
   * Passing <code>null</code> as <code>group</code> enumerates the top-level nodes.
   */
  @Nonnull IListEnumerable<INode> getChildren(@Nullable INode group);

  /**
   * Returns the parent of a member node.
   * If the given node is a root node, <code>null</code> is returned.
   */
  @Nullable INode getParent(@Nonnull INode node);

  /**
   * Determines whether the specified node is a group node.
   */
  boolean isGroupNode(@Nullable INode node);

  /**
   * Sets the {@link #isGroupNode(INode) IsGroupNode} property of <code>node</code> to <code>isGroupNode</code>.
   */
  void setIsGroupNode(@Nonnull INode node, boolean isGroupNode);

  /**
   * Adds a {@link NodeEventArgs} listener to the graph that is notified when the parent of a node is changed.
   */
  void addParentChangedListener(@Nonnull IEventListener<NodeEventArgs> listener);

  /**
   * Removes a {@link NodeEventArgs} listener from the graph that is notified when the parent of a node is changed.
   */
  void removeParentChangedListener(@Nonnull IEventListener<NodeEventArgs> listener);

  /**
   * Adds a {@link NodeEventArgs} listener to the graph which is notified whenever a node is changed from a group node to
   * a non-group node or vice versa.
   */
  void addIsGroupNodeChangedListener(@Nonnull IEventListener<NodeEventArgs> listener);

  /**
   * Removes a {@link NodeEventArgs} listener from the graph that is notified when a node is changed from a group node to
   * a non-group node or vice versa.
   */
  void removeIsGroupNodeChangedListener(@Nonnull IEventListener<NodeEventArgs> listener);

  /**
   * Returns the decorator that allows manipulations at the level of individual items in the data
   * structure.
   */
  default GraphDecorator getDecorator() {
    // The decorator comes from GraphDecoratorFactory for this graph, not from a field of this
    // interface.
    return GraphDecoratorFactory.createDecorator(this);
  }

  /**
   * Returns the grouping support containing helper methods to create and manage group nodes in the current graph.
   */
  default GroupingSupport getGroupingSupport() {
    // Grouping helpers are looked up through GroupedGraphExtensions rather than held by the graph
    // itself.
    return GroupedGraphExtensions.getGroupingSupport(this);
  }

  /**
   * Adjusts the bounds of the specified group node to its contents.
   */
  default void adjustGroupNodeLayout(INode groupNode) {
    // Delegates the bounds adjustment. Only the given group node is passed; this method does not
    // touch any others.
    GroupedGraphExtensions.adjustGroupNodeLayout(this, groupNode);
  }

  /**
   * Puts the specified nodes into the given group node.
   * @param groupNode the group node that becomes the parent of the nodes
   * @param nodes the nodes to make the children of the group node
   */
  default void groupNodes(INode groupNode, Iterable<INode> nodes) {
    // The group node is supplied by the caller, so no new node is created here. The nodes are
    // passed on as they are.
    GroupedGraphExtensions.groupNodes(this, groupNode, nodes);
  }

  /**
   * Puts the specified nodes under a new group node which effectively moves the nodes one level down in the
   * tree structure of the grouping relation.
   * @param nodes the nodes to make the children of the new group node
   */
  default INode groupNodes(INode... nodes) {
    // Unlike the overload above, this one returns the group node that receives the nodes.
    return GroupedGraphExtensions.groupNodes(this, nodes);
  }

  /**
   * Puts the specified nodes under a new group node which effectively moves the nodes one level down in the
   * tree structure of the grouping relation.
   * @param nodes the nodes to make the children of the new group node
   */
  default INode groupNodes(Iterable<INode> nodes) {
    // Iterable variant of the varargs overload above. It also returns the receiving group node.
    return GroupedGraphExtensions.groupNodes(this, nodes);
  }

  /**
   * Removes all items from the graph.
   */
  default void clear() {
    // Removal of every item is done by GraphExtensions through the public graph API of this
    // instance.
    GraphExtensions.clear(this);
  }

  /**
   * Reverses the direction of the given edge.
   */
  default void reverse(IEdge edge) {
    // The edge is reversed in place through this graph. The caller keeps the same IEdge reference.
    GraphExtensions.reverse(this, edge);
  }

  /**
   * Adds multiple edge bends with the given locations to the given edge.
   */
  default void addBends(IEdge edge, Iterable<PointD> locations) {
    // Bends are added in the order the locations are iterated.
    GraphExtensions.addBends(this, edge, locations);
  }

  /**
   * Starts a grouped edit operation of a subset of items of the graph.
   * @param undoName The name of the undo operation.
   * @param redoName The name of the redo operation.
   * @param items The items that may be modified during the grouped edit operation.
   * @return A compound edit for this graph.
   */
  default <T> ICompoundEdit beginEdit(String undoName, String redoName,
                                                   Iterable<T> items) {
    // The null provider is cast to IMementoSupportProvider<T> so that the call binds to the
    // item-and-memento overload, not the whole-graph one. The edit then runs without a memento
    // provider.
    return GraphExtensions.beginEdit(this, undoName, redoName, items,
                                     (IMementoSupportProvider<T>) null);
  }

  /**
   * Starts a grouped edit operation of a subset of items of the graph.
   * @param undoName The name of the undo operation.
   * @param redoName The name of the redo operation.
   * @param items The items that may be modified during the grouped edit operation.
   * @param memento a provider that supplies mementos for saving the state of the items
   * @return A compound edit for this graph.
   */
  default <T> ICompoundEdit beginEdit(String undoName, String redoName,
                                                              Iterable<T> items,
                                                              IMementoSupportProvider<T> memento) {
    // The caller-supplied memento provider is passed through unchanged, together with the items.
    return GraphExtensions.beginEdit(this, undoName, redoName, items, memento);
  }

  /**
   * Starts a grouped edit operation of the whole graph.
   * @param undoName The name of the undo operation.
   * @param redoName The name of the redo operation.
   * @return A compound edit for this graph.
   */
  default ICompoundEdit beginEdit(String undoName, String redoName) {
    // No item list is given, so the compound edit covers the whole graph.
    return GraphExtensions.beginEdit(this, undoName, redoName);
  }

  /**
   * Adds an undo unit with the given names that runs the given undo and redo actions.
   */
  default void addUndoUnit(String undoName, String redoName,
                                                    Runnable undo,
                                                    Runnable redo) {
    // The undo and redo Runnables are handed over as given. They run when the unit is undone or
    // redone.
    GraphExtensions.addUndoUnit(this, undoName, redoName, undo, redo);
  }

  /**
   * Moves the specified node such that its layout bounds are centered at the given coordinates.
   */
  default void setNodeCenter(INode node, PointD center) {
    // Only the center is given. The node keeps the size it already has, and its bounds are placed
    // around the center.
    GraphExtensions.setNodeCenter(this, node, center);
  }

  /**
   * Adjusts the preferred size of the given label to fit its text.
   */
  default void adjustLabelPreferredSize(ILabel label) {
    // The size is computed from the label's current text. Call this again after changing the text
    // if the label should fit the new text.
    GraphExtensions.adjustLabelPreferredSize(this, label);
  }

  /**
   * Calculates the preferred size of a label using the specified text, layout parameter and style.
   * @param owner the owner of the label
   * @param text the text to measure
   * @param layoutParameter the label layout parameter to apply to the text
   * @param style the label style to use for the size calculation
   * @return the calculated label size
   */
  default SizeD calculateLabelPreferredSize(ILabelOwner owner, String text,
                                                          ILabelModelParameter layoutParameter,
                                                          ILabelStyle style) {
    // The tag is null, so the label size is computed without any tag.
    return GraphExtensions.calculateLabelPreferredSize(this, owner, text, layoutParameter, style, null);
  }

  /**
   * Calculates the preferred size of a label using the specified text and layout parameter.
   * @param owner the owner of the label
   * @param text the text to measure
   * @param layoutParameter the label layout parameter to apply to the text
   * @return the calculated label size
   */
  default SizeD calculateLabelPreferredSize(ILabelOwner owner, String text,
                                                          ILabelModelParameter layoutParameter) {
    // Style and tag are null, so the size is computed with the default label style for this owner.
    return GraphExtensions.calculateLabelPreferredSize(this, owner, text, layoutParameter, (ILabelStyle) null,
                                                   null);
  }

  /**
   * Calculates the preferred size of a label using the specified text.
   * @param owner the owner of the label
   * @param text the text to measure
   * @return the calculated label size
   */
  default SizeD calculateLabelPreferredSize(ILabelOwner owner, String text) {
    // Only owner and text are given. The layout parameter, style and tag are all null.
    return GraphExtensions.calculateLabelPreferredSize(this, owner, text, (ILabelModelParameter) null,
                                                   (ILabelStyle) null, null);
  }

  /**
   * Calculates the preferred size of a label using the specified text, layout parameter, style and tag.
   * @param owner the owner of the label
   * @param text the text to measure
   * @param layoutParameter the label layout parameter to apply to the text
   * @param style the label style to apply to the text
   * @param tag the label tag to apply to the text
   * @return the calculated label size
   */
  default SizeD calculateLabelPreferredSize(ILabelOwner owner, String text,
                                                          ILabelModelParameter layoutParameter,
                                                          ILabelStyle style, Object tag) {
    // The full overload: all arguments are passed straight to GraphExtensions.
    return GraphExtensions.calculateLabelPreferredSize(this, owner, text, layoutParameter, style, tag);
  }

  /**
   * Enumerates the neighbors of a given port owner.
   * @param neighborType The type of the neighbor.
   * @param owner The port owner whose neighbors are enumerated.
   * @param <T> Specifies the type of the filtered items.
   * @return The neighbors of the specified type.
   */
  default <T extends IPortOwner> IEnumerable<T> neighbors(Class<T> neighborType,
                                                                            T owner) {
    // The Class token filters the neighbors to type T. Owners of another type are left out.
    return GraphExtensions.neighbors(neighborType, this, owner);
  }

  /**
   * Enumerates the owners of the ports targeted by the outgoing edges of the port owner.
   * @param neighborType The type of the neighbor.
   * @param owner The port owner whose successors are enumerated.
   * @param <T> Specifies the type of the filtered items.
   * @return The successors of the specified type.
   */
  default <T extends IPortOwner> IEnumerable<T> successors(Class<T> neighborType,
                                                                             T owner) {
    // Successors follow outgoing edges only, as opposed to neighbors, which follow both
    // directions.
    return GraphExtensions.successors(neighborType, this, owner);
  }

  /**
   * Enumerates the owners of the ports at which the incoming edges of the port owner are connected.
   * @param neighborType The type of the neighbor.
   * @param owner The port owner whose predecessors are enumerated.
   * @param <T> Specifies the type of the filtered items.
   * @return The predecessors of the specified type.
   */
  default <T extends IPortOwner> IEnumerable<T> predecessors(Class<T> neighborType,
                                                                               T owner) {
    // Predecessors follow incoming edges only.
    return GraphExtensions.predecessors(neighborType, this, owner);
  }

  /**
   * Returns the number of edges which are connected to the given node or group node.
   * @param owner the selected port owner.
   * @return the number of edges connected to the given port owner.
   * @see #predecessors(Class,IPortOwner)
   * @see #successors(Class,IPortOwner)
   */
  default int degree(IPortOwner owner) {
    // Counts edges at the whole owner, that is over all of its ports. For a single port use
    // degree(IPort).
    return GraphExtensions.degree(this, owner);
  }

  /**
   * Returns the number of edges which have the given node or group node as their target.
   * @param owner the selected port owner.
   * @return the number of incoming edges at the given port owner.
   * @see #successors(Class,IPortOwner)
   * @see #degree(IPortOwner)
   */
  default int inDegree(IPortOwner owner) {
    // Counts incoming edges at the owner.
    return GraphExtensions.inDegree(this, owner);
  }

  /**
   * Returns the number of edges which have the given node or group node as their source.
   * @param owner the selected port owner.
   * @return the number of outgoing edges at the given port owner.
   * @see #predecessors(Class,IPortOwner)
   * @see #degree(IPortOwner)
   */
  default int outDegree(IPortOwner owner) {
    // Counts outgoing edges at the owner.
    return GraphExtensions.outDegree(this, owner);
  }

  /**
   * Returns the number of edges which are connected to the given port.
   * @param port the selected port.
   * @return the number of edges connected to the given port.
   * @see #predecessors(Class,IPortOwner)
   * @see #successors(Class,IPortOwner)
   */
  default int degree(IPort port) {
    // Counts only the edges at this one port, not at the port's owner.
    return GraphExtensions.degree(this, port);
  }

  /**
   * Returns the number of edges which have the given port as their target.
   * @param port the selected port.
   * @return the number of incoming edges at the given port.
   * @see #successors(Class,IPortOwner)
   * @see #degree(IPort)
   */
  default int inDegree(IPort port) {
    // Counts incoming edges at this port only.
    return GraphExtensions.inDegree(this, port);
  }

  /**
   * Returns the number of edges which have the given port as their source.
   * @param port the selected port.
   * @return the number of outgoing edges at the given port.
   * @see #predecessors(Class,IPortOwner)
   * @see #degree(IPort)
   */
  default int outDegree(IPort port) {
    // Counts outgoing edges at this port only.
    return GraphExtensions.outDegree(this, port);
  }

  /**
   * Removes all bends of the given edge.
   */
  default void clearBends(IEdge edge) {
    // The edge itself and its ports stay in place; only the bends are removed.
    GraphExtensions.clearBends(this, edge);
  }

  /**
   * Sets the position of the given port to given location.
   */
  default void setPortLocation(IPort port, PointD position) {
    // The position is given as an absolute point. Use setRelativePortLocation for an offset from
    // the owner.
    GraphExtensions.setPortLocation(this, port, position);
  }

  /**
   * Adds a new port at the given owner and using the given location.
   */
  default IPort addPort(IPortOwner owner, PointD location,
                              IPortStyle style) {
    // This addPort takes a PointD location instead of a location parameter and is served by
    // GraphExtensions. The tag is null.
    return GraphExtensions.addPort(this, owner, location, style, null);
  }

  /**
   * Adds a new port using the {@link com.syvoto.yfiles.graph.IPortDefaults#getStyle() default port style} at the given location.
   * @see #addPort(IPortOwner,PointD,IPortStyle,Object)
   */
  default IPort addPort(IPortOwner owner, PointD location) {
    // The style is cast so that the null matches the GraphExtensions overload taking IPortStyle.
    return GraphExtensions.addPort(this, owner, location, (IPortStyle)null, null);
  }

  /**
   * Adds a new port at the given owner and location, which renders the specified style and has the given tag.
   */
  default IPort addPort(IPortOwner owner, PointD location,
                              IPortStyle style, Object tag) {
    // Location-based variant that forwards owner, location, style and tag unchanged.
    return GraphExtensions.addPort(this, owner, location, style, tag);
  }

  /**
   * Returns the first edge that connects <code>sourceOwner</code> to <code>targetOwner</code>.
   */
  default IEdge getEdge(IPortOwner sourceOwner, IPortOwner targetOwner) {
    // Looks the edge up by owners. Per the javadoc, only the first match is returned even when
    // several edges connect the pair.
    return GraphExtensions.getEdge(this, sourceOwner, targetOwner);
  }

  /**
   * Returns the first edge that connects <code>sourcePort</code> to <code>targetPort</code>.
   */
  default IEdge getEdge(IPort sourcePort, IPort targetPort) {
    // Looks the edge up by exact ports.
    return GraphExtensions.getEdge(this, sourcePort, targetPort);
  }

  /**
   * Sets the position of the given port to a location that is relative to the owner node using the specified point.
   */
  default void setRelativePortLocation(IPort port,
                                                 PointD relativeLocation) {
    // The point is interpreted relative to the owner node, not as an absolute position.
    GraphExtensions.setRelativePortLocation(this, port, relativeLocation);
  }

  /**
   * Enumerates the incoming edges at the given port owner.
   * @see #edgesAt(IPortOwner)
   * @see #edgesAt(IPortOwner,AdjacencyTypes)
   */
  default IListEnumerable<IEdge> inEdgesAt(IPortOwner owner) {
    // Incoming edges at all ports of the owner.
    return GraphExtensions.inEdgesAt(this, owner);
  }

  /**
   * Enumerates the outgoing edges at the given port owner.
   * @see #edgesAt(IPortOwner)
   * @see #edgesAt(IPortOwner,AdjacencyTypes)
   */
  default IListEnumerable<IEdge> outEdgesAt(IPortOwner owner) {
    // Outgoing edges at all ports of the owner.
    return GraphExtensions.outEdgesAt(this, owner);
  }

  /**
   * Enumerates the incoming edges at the given port.
   * @see #edgesAt(IPort)
   * @see #edgesAt(IPort,AdjacencyTypes)
   */
  default IListEnumerable<IEdge> inEdgesAt(IPort port) {
    // Incoming edges at this port only.
    return GraphExtensions.inEdgesAt(this, port);
  }

  /**
   * Enumerates the outgoing edges at the given port.
   * @see #edgesAt(IPort)
   * @see #edgesAt(IPort,AdjacencyTypes)
   */
  default IListEnumerable<IEdge> outEdgesAt(IPort port) {
    // Outgoing edges at this port only.
    return GraphExtensions.outEdgesAt(this, port);
  }

  /**
   * Adds a port to the given node with a location parameter that positions the port relative to the owner node using
   * the specified point.
   * @see #setRelativePortLocation(IPort, PointD)
   */
  default IPort addRelativePort(INode node,
                                                 PointD relativeLocation) {
    // Creates the port with a relative location, matching setRelativePortLocation.
    return GraphExtensions.addRelativePort(this, node, relativeLocation);
  }

  /**
   * Creates a node at the given location with the given style.
   */
  default INode createNode(PointD location, INodeStyle style) {
    // The node is placed by a point and not by a RectD, so GraphExtensions picks the size. The tag
    // is null.
    return GraphExtensions.createNode(this, location, style, null);
  }

  /**
   * Creates a node at the given location with the {@link INodeDefaults#getStyle() default style of the graph}.
   */
  default INode createNode(PointD location) {
    // A null style is passed, so the node uses the default style.
    return GraphExtensions.createNode(this, location, (INodeStyle)null, null);
  }

  /**
   * Creates a node at the given location with the given style and tag.
   */
  default INode createNode(PointD location, INodeStyle style, Object tag) {
    // Point-based creation with all caller values forwarded.
    return GraphExtensions.createNode(this, location, style, tag);
  }

  /**
   * Creates a location model parameter that is useful to position ports at the given owner.
   */
  default IPortLocationModelParameter createDefaultPortLocationParameter(IPortOwner owner) {
    // No target point is given. The cast binds the null to the PointD parameter of the
    // three-argument call.
    return GraphExtensions.createDefaultPortLocationParameter(this, owner, (PointD) null);
  }

  /**
   * Creates a location model parameter that is useful to position ports at the given owner
   * near the given location.
   */
  default IPortLocationModelParameter createDefaultPortLocationParameter(IPortOwner owner,
                                                                                          PointD location) {
    // Passes the location the parameter should be near.
    return GraphExtensions.createDefaultPortLocationParameter(this, owner, location);
  }

  /**
   * Creates a layout parameter that is useful to position labels at the given owner.
   */
  default ILabelModelParameter createDefaultLabelLayoutParameter(ILabelOwner owner) {
    // Delegates creation of a layout parameter for the owner.
    return GraphExtensions.createDefaultLabelLayoutParameter(this, owner);
  }

  /**
   * Returns an {@link com.syvoto.yfiles.graph.ILabelDefaults} instance that corresponds to the given label owner.
   * @param item the label owner
   * @return the {@link com.syvoto.yfiles.graph.ILabelDefaults} instance for the specified owner
   */
  default ILabelDefaults getLabelDefaults(ILabelOwner item) {
    // The defaults depend on the kind of label owner passed in.
    return GraphExtensions.getLabelDefaults(this, item);
  }

  /**
   * Returns an {@link IPortDefaults} instance that corresponds to the given port owner.
   * @param item the port owner
   * @return the {@link com.syvoto.yfiles.graph.IPortDefaults} instance for the specified owner
   */
  default IPortDefaults getPortDefaults(IPortOwner item) {
    // The defaults depend on the kind of port owner passed in.
    return GraphExtensions.getPortDefaults(this, item);
  }

  /**
   * Gets the {@link IFoldingView} instance associated with this graph.
   */
  default IFoldingView getFoldingView() {
    // The folding view is resolved through GraphExtensions for this graph.
    return GraphExtensions.getFoldingView(this);
  }

  /**
   * Gets the UndoEngine for this graph.
   */
  default UndoEngine getUndoEngine() {
    // The undo engine is resolved through GraphExtensions for this graph.
    return GraphExtensions.getUndoEngine(this);
  }

  /**
   * Gets a value indicating whether undo support is enabled for this graph.
   * @see UndoEngine
   */
  default boolean isUndoEngineEnabled() {
    // Reads the enabled state through GraphExtensions.
    return GraphExtensions.isUndoEngineEnabled(this);
  }

  /**
   * Sets whether undo support is enabled for this graph.
   * @see UndoEngine
   */
  default void setUndoEngineEnabled(boolean value) {
    // Switches undo support through GraphExtensions. This is the counterpart of
    // isUndoEngineEnabled.
    GraphExtensions.setUndoEngineEnabled(this, value);
  }

  /**
   * Gets the collection of all the edge bends in the graph.
   * Note that this collection may be used to enumerate all relevant
   * bends, but cannot be used for adding edge bends.
   * @see #addBend(IEdge, PointD)
   */
  default IEnumerable<IBend> getBends() {
    // Read-only enumeration of bends. Use addBend to add a bend.
    return GraphExtensions.getBends(this);
  }

  /**
   * Gets the collection of all labels of all edges in the graph.
   * Note that this collection may be used to enumerate all relevant
   * labels, but cannot be used for adding labels (use {@link IGraph#addLabel(ILabelOwner, String, ILabelModelParameter, ILabelStyle, SizeD, Object)} instead).
   * @see #getLabels()
   * @see ILabelDefaults
   */
  default IEnumerable<ILabel> getEdgeLabels() {
    // Only labels owned by edges; getLabels lists the labels of all owners.
    return GraphExtensions.getEdgeLabels(this);
  }

  /**
   * Gets the collection of all labels of all nodes in the graph.
   * Note that this collection may be used to enumerate all relevant
   * labels, but cannot be used for adding labels (use {@link IGraph#addLabel(ILabelOwner, String, ILabelModelParameter, ILabelStyle, SizeD, Object)} instead).
   * @see #getLabels()
   * @see ILabelDefaults
   */
  default IEnumerable<ILabel> getNodeLabels() {
    // Only labels owned by nodes.
    return GraphExtensions.getNodeLabels(this);
  }

  /**
   * Gets the collection of all labels of all ports in the graph.
   * Note that this collection may be used to enumerate all relevant
   * labels, but cannot be used for adding labels (use {@link IGraph#addLabel(ILabelOwner,String,ILabelModelParameter,ILabelStyle,SizeD)} instead).
   * @see #getLabels()
   * @see ILabelDefaults
   */
  default IEnumerable<ILabel> getPortLabels() {
    // Only labels owned by ports.
    return GraphExtensions.getPortLabels(this);
  }

  /**
   * Applies the given layout to this graph.
   */
  default void applyLayout(ILayoutAlgorithm layout) {
    // With null layout data, the algorithm runs without extra per-item data.
    LayoutUtilities.applyLayout(this, layout, (LayoutData) null);
  }

  /**
   * Applies the layout defined by the given algorithm and layout data to this graph.
   */
  default void applyLayout(ILayoutAlgorithm layout, LayoutData layoutData) {
    // The layout data is forwarded together with the algorithm.
    LayoutUtilities.applyLayout(this, layout, layoutData);
  }

  /**
   * Gets the {@link com.syvoto.yfiles.analysis.GraphStructureAnalyzer} that provides
   * information about the structure of this graph.
   * @see com.syvoto.yfiles.analysis.GraphStructureAnalyzer
   */
  default GraphStructureAnalyzer getStructureAnalyzer() {
    // The analyzer is obtained through AnalysisExtensions for this graph.
    return AnalysisExtensions.getStructureAnalyzer(this);
  }
}
