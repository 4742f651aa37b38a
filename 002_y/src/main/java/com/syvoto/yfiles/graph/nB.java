package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IGraph}: a graph, as the obfuscated code refers to it. Every
 * {@link IGraph} is one; the obfuscated operations are the graph's own operations under other names.
 */
public interface nB extends ILookup {
  /**
   * Gets the nodes in the graph.
   */
  @Nonnull
  IListEnumerable<INode> getNodes();

  /**
   * Gets the edges in the graph.
   */
  @Nonnull
  IListEnumerable<IEdge> getEdges();

  /**
   * Gets the labels in the graph.
   */
  @Nonnull
  IListEnumerable<ILabel> getLabels();

  /**
   * Gets the ports in the graph.
   */
  @Nonnull
  IListEnumerable<IPort> getPorts();

  /**
   * Tests whether the item belongs to the graph.
   */
  boolean contains(@Nullable IModelItem item);

  /**
   * Removes the item, and the items that depend on it, from the graph.
   */
  void remove(@Nonnull IModelItem item);

  /**
   * Tells the views of the graph to repaint.
   */
  void invalidateDisplays();

  /**
   * Creates a node with the given layout, style and tag.
   */
  @Nonnull
  INode createNode(@Nonnull RectD layout, @Nullable INodeStyle style, @Nullable Object tag);

  /**
   * Creates a node as a child of <code>parent</code>, or at the top level if it is null.
   */
  @Nonnull
  INode createNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag);

  /**
   * Creates a group node as a child of <code>parent</code>, or at the top level if it is null.
   */
  @Nonnull
  INode createGroupNode(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag);

  /**
   * Creates an edge between two nodes.
   */
  @Nonnull
  IEdge createEdge(@Nonnull INode source, @Nonnull INode target, @Nullable IEdgeStyle style, @Nullable Object tag);

  /**
   * Creates an edge between two ports.
   */
  @Nonnull
  IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort, @Nullable IEdgeStyle style, @Nullable Object tag);

  /**
   * Adds a port to an owner.
   */
  @Nonnull
  IPort addPort(@Nonnull IPortOwner owner, @Nullable IPortLocationModelParameter locationParameter, @Nullable IPortStyle style, @Nullable Object tag);

  /**
   * Adds a bend to an edge at the given index.
   */
  @Nonnull
  IBend addBend(@Nonnull IEdge edge, @Nonnull PointD location, int index);

  /**
   * Moves a bend.
   */
  void setBendLocation(@Nonnull IBend bend, @Nonnull PointD newLocation);

  /**
   * Connects an edge to other ports.
   */
  void setEdgePorts(@Nonnull IEdge edge, @Nonnull IPort sourcePort, @Nonnull IPort targetPort);

  /**
   * Sets the layout of a node.
   */
  void setNodeLayout(@Nonnull INode node, @Nonnull RectD layout);

  /**
   * Sets the location parameter of a port.
   */
  void setPortLocationParameter(@Nonnull IPort port, @Nonnull IPortLocationModelParameter locationParameter);

  /**
   * Sets the style of an edge.
   */
  void setStyle(@Nonnull IEdge edge, @Nonnull IEdgeStyle style);

  /**
   * Sets the style of a label.
   */
  void setStyle(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Sets the text of a label.
   */
  void setLabelText(@Nonnull ILabel label, @Nonnull String text);

  /**
   * Sets the preferred size of a label.
   */
  void setLabelPreferredSize(@Nonnull ILabel label, @Nonnull SizeD preferredSize);

  /**
   * Sets the layout parameter of a label.
   */
  void setLabelLayoutParameter(@Nonnull ILabel label, @Nonnull ILabelModelParameter layoutParameter);

  /**
   * Gets the children of a group node, or the top level nodes for null.
   */
  @Nonnull
  IListEnumerable<INode> getChildren(@Nullable INode group);

  /**
   * Gets the parent of a node, or null for a top level node.
   */
  @Nullable
  INode getParent(@Nonnull INode node);

  /**
   * Makes <code>parent</code> the parent of <code>node</code>; null moves it to the top level.
   */
  void setParent(@Nonnull INode node, @Nullable INode parent);

  /**
   * Tests whether a node is a group node.
   */
  boolean isGroupNode(@Nullable INode node);

  /**
   * Makes a node a group node or a normal node.
   */
  void setIsGroupNode(@Nonnull INode node, boolean isGroupNode);

  /**
   * {@link #getNodes()}.
   */
  @Nonnull
  default IListEnumerable<INode> Ө() {
    return getNodes();
  }

  /**
   * {@link #getEdges()}.
   */
  @Nonnull
  default IListEnumerable<IEdge> ӣ() {
    return getEdges();
  }

  /**
   * {@link #getPorts()}.
   */
  @Nonnull
  default IListEnumerable<IPort> ө() {
    return getPorts();
  }

  /**
   * {@link #getLabels()}.
   */
  @Nonnull
  default IListEnumerable<ILabel> ӯ() {
    return getLabels();
  }

  /**
   * {@link #contains(IModelItem)}; an item that is not an {@link IModelItem} is never contained.
   */
  default boolean ċ(@Nullable PA item) {
    // The type test comes first, so a null item or an item of another type gives false and never
    // throws.
    return item instanceof IModelItem && contains((IModelItem) item);
  }

  /**
   * {@link #remove(IModelItem)}.
   */
  default void Ċ(@Nonnull PA item) {
    // Unlike ċ, this has no type test. An item that is not an IModelItem throws ClassCastException
    // before the graph sees it.
    remove((IModelItem) item);
  }

  /**
   * {@link #invalidateDisplays()}.
   */
  default void Ӹ() {
    invalidateDisplays();
  }

  /**
   * {@link #createNode(RectD, INodeStyle, Object)}.
   */
  @Nonnull
  default INode ā(@Nonnull RectD layout, @Nullable INodeStyle style, @Nullable Object tag) {
    return createNode(layout, style, tag);
  }

  /**
   * {@link #createNode(INode, RectD, INodeStyle, Object)}.
   */
  @Nonnull
  default INode ā(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag) {
    return createNode(parent, layout, style, tag);
  }

  /**
   * {@link #createGroupNode(INode, RectD, INodeStyle, Object)}.
   */
  /**
   * Creates a parentless node with default layout and style.
   */
  @Nonnull
  default INode Ӣ() {
    // Bare nulls carry no type, so the casts name the four-argument overload. A null parent puts
    // the node at the top level.
    return createNode((INode) null, (RectD) null, (INodeStyle) null, null);
  }

  /**
   * Creates a group node as a child of parent, or at the top level for null.
   */
  @Nonnull
  default INode Ă(@Nullable INode parent, @Nullable RectD layout, @Nullable INodeStyle style, @Nullable Object tag) {
    return createGroupNode(parent, layout, style, tag);
  }

  /**
   * Creates a node; the style is the obfuscated form of a node style.
   */
  @Nonnull
  default INode ā(@Nonnull RectD layout, @Nullable com.syvoto.yfiles.graph.styles.Y style, @Nullable Object tag) {
    // The cast throws ClassCastException when the style is not also an INodeStyle. A null style
    // passes through as null.
    return createNode(layout, (INodeStyle) style, tag);
  }

  /**
   * Creates a node in the given parent; the style is the obfuscated form of a node style.
   */
  @Nonnull
  default INode ā(@Nullable INode parent, @Nullable RectD layout, @Nullable com.syvoto.yfiles.graph.styles.Y style, @Nullable Object tag) {
    // Same rule as the overload without a parent: a style that is not an INodeStyle throws
    // ClassCastException.
    return createNode(parent, layout, (INodeStyle) style, tag);
  }

  /**
   * Creates a group node in the given parent; the style is the obfuscated form of a node style.
   */
  @Nonnull
  default INode Ă(@Nullable INode parent, @Nullable RectD layout, @Nullable com.syvoto.yfiles.graph.styles.Y style, @Nullable Object tag) {
    // A style that is not an INodeStyle throws ClassCastException, and a null style passes
    // through.
    return createGroupNode(parent, layout, (INodeStyle) style, tag);
  }

  /**
   * {@link #createEdge(INode, INode, IEdgeStyle, Object)}.
   */
  @Nonnull
  default IEdge ā(@Nonnull INode source, @Nonnull INode target, @Nullable IEdgeStyle style, @Nullable Object tag) {
    return createEdge(source, target, style, tag);
  }

  /**
   * {@link #createEdge(IPort, IPort, IEdgeStyle, Object)}; the style is the obfuscated form of an
   * edge style.
   */
  @Nonnull
  default IEdge ā(@Nonnull IPort sourcePort, @Nonnull IPort targetPort, @Nullable com.syvoto.yfiles.graph.styles.m style, @Nullable Object tag) {
    // The cast throws ClassCastException when the style is not also an IEdgeStyle. A null style
    // passes through.
    return createEdge(sourcePort, targetPort, (IEdgeStyle) style, tag);
  }

  /**
   * {@link #addPort(IPortOwner, IPortLocationModelParameter, IPortStyle, Object)}.
   */
  @Nonnull
  default IPort ā(@Nonnull IPortOwner owner, @Nullable IPortLocationModelParameter locationParameter, @Nullable IPortStyle style, @Nullable Object tag) {
    return addPort(owner, locationParameter, style, tag);
  }

  /**
   * {@link #addPort(IPortOwner, IPortLocationModelParameter, IPortStyle, Object)} for an owner and
   * a parameter given by their base types; a <code>null</code> parameter uses the default location.
   */
  @Nonnull
  default IPort ā(@Nonnull Q owner, @Nullable com.syvoto.yfiles.graph.portlocationmodels.D_2 locationParameter, @Nullable IPortStyle style, @Nullable Object tag) {
    // A null parameter passes the cast unchanged. An owner that is not an IPortOwner, or a
    // parameter that is not an IPortLocationModelParameter, throws ClassCastException.
    return addPort((IPortOwner) owner, (IPortLocationModelParameter) locationParameter, style, tag);
  }

  /**
   * {@link #addPort(IPortOwner, IPortLocationModelParameter, IPortStyle, Object)} for an owner, a
   * parameter and a style given by their base types.
   */
  @Nonnull
  default IPort ā(@Nonnull Q owner, @Nullable com.syvoto.yfiles.graph.portlocationmodels.D_2 locationParameter, @Nullable com.syvoto.yfiles.graph.styles.O style, @Nullable Object tag) {
    // Each of the three casts throws ClassCastException when its argument lacks the readable type.
    // The null parameter and style pass through.
    return addPort((IPortOwner) owner, (IPortLocationModelParameter) locationParameter, (IPortStyle) style, tag);
  }

  /**
   * {@link #addBend(IEdge, PointD, int)}.
   */
  @Nonnull
  default IBend ā(@Nonnull IEdge edge, @Nonnull PointD location, int index) {
    return addBend(edge, location, index);
  }

  /**
   * {@link #setBendLocation(IBend, PointD)}.
   */
  default void ā(@Nonnull Y bend, @Nonnull PointD newLocation) {
    // The cast throws ClassCastException when the bend is not also an IBend.
    setBendLocation((IBend) bend, newLocation);
  }

  /**
   * {@link #setEdgePorts(IEdge, IPort, IPort)}.
   */
  default void ā(@Nonnull IEdge edge, @Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
    setEdgePorts(edge, sourcePort, targetPort);
  }

  /**
   * {@link #setNodeLayout(INode, RectD)}.
   */
  default void ā(@Nonnull INode node, @Nonnull RectD layout) {
    setNodeLayout(node, layout);
  }

  /**
   * Sets the location parameter of the port; the port and the parameter are in their obfuscated
   * forms.
   */
  default void ā(@Nonnull jB port, @Nonnull com.syvoto.yfiles.graph.portlocationmodels.D_2 locationParameter) {
    // Both casts throw ClassCastException when the port is not an IPort or the parameter is not an
    // IPortLocationModelParameter.
    setPortLocationParameter((IPort) port, (IPortLocationModelParameter) locationParameter);
  }

  /**
   * {@link #setStyle(IEdge, IEdgeStyle)}.
   */
  default void ă(@Nonnull IEdge edge, @Nonnull IEdgeStyle style) {
    setStyle(edge, style);
  }

  /**
   * {@link #setStyle(ILabel, ILabelStyle)}.
   */
  default void Ą(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
    setStyle(label, style);
  }

  /**
   * {@link #setLabelText(ILabel, String)}.
   */
  default void ā(@Nonnull ILabel label, @Nonnull String text) {
    setLabelText(label, text);
  }

  /**
   * {@link #setLabelPreferredSize(ILabel, SizeD)}.
   */
  default void ā(@Nonnull ILabel label, @Nonnull SizeD preferredSize) {
    setLabelPreferredSize(label, preferredSize);
  }

  /**
   * {@link #setLabelLayoutParameter(ILabel, ILabelModelParameter)}.
   */
  default void ā(@Nonnull ILabel label, @Nonnull ILabelModelParameter layoutParameter) {
    setLabelLayoutParameter(label, layoutParameter);
  }

  /**
   * {@link #getChildren(INode)}.
   */
  @Nonnull
  default IListEnumerable<INode> ě(@Nullable INode group) {
    return getChildren(group);
  }

  /**
   * {@link #getParent(INode)}.
   */
  @Nullable
  default INode ė(@Nonnull INode node) {
    return getParent(node);
  }

  /**
   * {@link #setParent(INode, INode)}.
   */
  default void Ă(@Nonnull INode node, @Nullable INode parent) {
    setParent(node, parent);
  }

  /**
   * {@link #isGroupNode(INode)}.
   */
  default boolean Ę(@Nullable INode node) {
    return isGroupNode(node);
  }

  /**
   * {@link #setIsGroupNode(INode, boolean)}.
   */
  default void ā(@Nonnull INode node, boolean isGroupNode) {
    setIsGroupNode(node, isGroupNode);
  }

  /**
   * Returns the edges at the given port owner that match the given directedness: outgoing edges
   * start at one of its ports, incoming edges end at one.
   */
  @Nonnull
  default IListEnumerable<IEdge> ā(@Nonnull Q owner, @Nonnull kB directedness) {
    // These are bit tests. ALL (3) sets both flags, INCOMING (1) or OUTGOING (2) sets one, and a
    // pattern without bits 1 and 2, such as 0 from fromOrdinal, sets neither and gives an empty
    // result.
    final boolean incoming = (directedness.ordinal() & kB.ƀ.ordinal()) != 0;
    final boolean outgoing = (directedness.ordinal() & kB.Ƃ.ordinal()) != 0;
    final java.util.List<IEdge> result = new java.util.ArrayList<>();
    // This scans every edge of the graph, so each call costs time in proportion to the number of
    // edges. The result keeps the order of getEdges.
    for (IEdge edge : getEdges()) {
      // Owners are compared by identity, and edges whose port is null are skipped. A self-loop at
      // the owner is added once even for ALL, because the second test is not evaluated after the
      // first one matches.
      if ((outgoing && edge.getSourcePort() != null && edge.getSourcePort().getOwner() == owner)
          || (incoming && edge.getTargetPort() != null && edge.getTargetPort().getOwner() == owner)) {
        result.add(edge);
      }
    }
    // The result is built anew on every call. Edges created or removed afterwards are not
    // reflected in it.
    return IListEnumerable.create(result);
  }

  /**
   * Returns the edges at the given port that match the given directedness: outgoing edges start at
   * the port, incoming edges end at it.
   */
  @Nonnull
  default IListEnumerable<IEdge> ā(@Nonnull jB port, @Nonnull kB directedness) {
    final boolean incoming = (directedness.ordinal() & kB.ƀ.ordinal()) != 0;
    final boolean outgoing = (directedness.ordinal() & kB.Ƃ.ordinal()) != 0;
    final java.util.List<IEdge> result = new java.util.ArrayList<>();
    for (IEdge edge : getEdges()) {
      // Ports are compared by identity. An edge that starts and ends at this port is added only
      // once, even for ALL.
      if ((outgoing && edge.getSourcePort() == port) || (incoming && edge.getTargetPort() == port)) {
        result.add(edge);
      }
    }
    // This is a separate list, so later edge changes do not appear in it.
    return IListEnumerable.create(result);
  }

  /**
   * Gets the defaults for new nodes.
   */
  @Nonnull
  INodeDefaults getNodeDefaults();

  /**
   * Gets the defaults for new group nodes.
   */
  @Nonnull
  INodeDefaults getGroupNodeDefaults();

  /**
   * Gets the defaults for new edges.
   */
  @Nonnull
  IEdgeDefaults getEdgeDefaults();

  /**
   * {@link #getNodeDefaults()}.
   */
  @Nonnull
  default QA ӹ() {
    return getNodeDefaults();
  }

  /**
   * {@link #getGroupNodeDefaults()}.
   */
  @Nonnull
  default QA Ӫ() {
    return getGroupNodeDefaults();
  }

  /**
   * {@link #getEdgeDefaults()}.
   */
  @Nonnull
  default s ӵ() {
    return getEdgeDefaults();
  }

  /**
   * Adds a label to the given owner.
   */
  @Nonnull
  ILabel addLabel(@Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style,
      @Nullable SizeD preferredSize, @Nullable Object tag);

  /**
   * {@link #addLabel(ILabelOwner, String, ILabelModelParameter, ILabelStyle, SizeD, Object)}; the owner
   * must be an {@link ILabelOwner}.
   */
  @Nonnull
  default ILabel ā(@Nonnull AC owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style,
      @Nullable SizeD preferredSize, @Nullable Object tag) {
    // The owner cast throws ClassCastException when the owner is not an ILabelOwner. The nullable
    // arguments are passed on unchanged.
    return addLabel((ILabelOwner) owner, text, parameter, style, preferredSize, tag);
  }

  /**
   * {@link #addLabel(ILabelOwner, String, ILabelModelParameter, ILabelStyle, SizeD, Object)}; the
   * owner must be an {@link ILabelOwner}, the style is the obfuscated form of a label style.
   */
  @Nonnull
  default ILabel ā(@Nonnull AC owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable com.syvoto.yfiles.graph.styles.n style,
      @Nullable SizeD preferredSize, @Nullable Object tag) {
    // The owner must be an ILabelOwner and a non-null style must be an ILabelStyle, or the cast
    // throws ClassCastException.
    return addLabel((ILabelOwner) owner, text, parameter, (ILabelStyle) style, preferredSize, tag);
  }
}
