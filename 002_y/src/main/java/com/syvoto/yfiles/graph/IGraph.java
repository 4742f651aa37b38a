package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The central interface for working with a graph structure, i.e., with nodes, edges, bends, ports, and labels.
 */
public interface IGraph extends wA, qA
{
  /**
   * Returns the nodes in the graph.
   */
  @Nonnull
  IListEnumerable<INode> getNodes();

  /**
   * Returns the edges in the graph.
   */
  @Nonnull
  IListEnumerable<IEdge> getEdges();

  /**
   * Returns the labels in the graph.
   */
  @Nonnull
  IListEnumerable<F> getLabels();

  /**
   * Returns the ports in the graph.
   */
  @Nonnull
  IListEnumerable<IPort> getPorts();

  /**
   * Gets the defaults for new nodes.
   */
  @Nonnull
  QA getNodeDefaults();

  /**
   * Sets the defaults for new nodes.
   */
  void setNodeDefaults(@Nonnull QA defaults);

  /**
   * Gets the defaults for new edges.
   */
  @Nonnull
  s getEdgeDefaults();

  /**
   * Sets the defaults for new edges.
   */
  void setEdgeDefaults(@Nonnull s defaults);

  /**
   * Gets the defaults for new labels.
   */
  @Nonnull
  V getLabelDefaults();

  /**
   * Creates a new node with the given layout and the default style.
   * @param layout the layout to use
   * @return the newly created node
   */
  @Nonnull
  default INode createNode(@Nonnull RectD layout) {
    // This form ends in the three-argument createNode(RectD, Y, Object), which takes no parent.
    // The overloads that take an INode first end in the four-argument createNode(INode, RectD, Y,
    // Object), a separate abstract method.
    return createNode(layout, (com.syvoto.yfiles.graph.styles.Y) null, null);
  }

  /**
   * Creates a new node with the given layout and style.
   * @param layout the layout for the newly created node
   * @param style the node style or null for the default style
   * @return the newly created node
   */
  @Nonnull
  default INode createNode(@Nonnull RectD layout, @Nullable com.syvoto.yfiles.graph.styles.Y style) {
    // Only the tag is omitted. It is passed as null to the three-argument form.
    return createNode(layout, style, null);
  }

  /**
   * Creates a new node with the given layout, style and tag.
   * @param layout the layout for the newly created node
   * @param style the node style or null for the default style
   * @param tag custom user data to be associated with the new node
   * @return the newly created node
   */
  @Nonnull
  INode createNode(
      @Nonnull RectD layout,
      @Nullable com.syvoto.yfiles.graph.styles.Y style,
      @Nullable Object tag);

  /**
   * Connects the edge to the given source and target ports.
   * @param edge The edge being reconnected
   * @param sourcePort The new source port
   * @param targetPort The new target port
   */
  void reconnectEdge(@Nonnull IEdge edge, @Nonnull IPort sourcePort, @Nonnull IPort targetPort);

  /**
   * Returns the edges connected to the given <code>port</code>, both incoming and outgoing.
   * @param port The port to collect adjacent edges from
   * @return A list of edges adjacent to the given <code>port</code>
   */
  @Nonnull
  default IListEnumerable<IEdge> getEdgesAt(@Nonnull IPort port) {
    // This passes the constant kB.ſ as directedness. Which edges this overload returns is whatever
    // that value selects in the abstract getEdgesAt(IPort, kB).
    return getEdgesAt(port, kB.ſ);
  }

  /**
   * Returns the edges connected to the given <code>port</code> that match the given {@link kB}.
   * @param port The port to collect adjacent edges from
   * @param directedness The directedness specified as an {@link kB}
   * @return A list of edges adjacent to the given <code>port</code>
   */
  @Nonnull
  IListEnumerable<IEdge> getEdgesAt(@Nonnull IPort port, @Nonnull kB directedness);

  /**
   * Returns the edges connected to the given <code>owner</code>, both incoming and outgoing.
   * @param owner The owner to collect adjacent edges from
   * @return A list of edges adjacent to the given <code>owner</code>
   */
  @Nonnull
  default IListEnumerable<IEdge> getEdgesAt(@Nonnull Q owner) {
    // This uses the same kB.ſ default as the port overload, here applied to an owner.
    return getEdgesAt(owner, kB.ſ);
  }

  /**
   * Returns the edges connected to the given <code>owner</code> that match the given {@link kB}.
   * @param owner The owner to collect adjacent edges from
   * @param directedness The directedness specified as an {@link kB}
   * @return A list of edges adjacent to the given <code>owner</code>
   */
  @Nonnull
  IListEnumerable<IEdge> getEdgesAt(@Nonnull Q owner, @Nonnull kB directedness);

  /**
   * Creates a new edge between the given ports with the given style.
   * @param sourcePort the source port
   * @param targetPort the target port
   * @param style the edge style or null for the default style
   * @return the newly created edge
   */
  @Nonnull
  default IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort, @Nullable com.syvoto.yfiles.graph.styles.m style) {
    return createEdge(sourcePort, targetPort, style, null);
  }

  /**
   * Creates a new edge between the given ports with the default style.
   * @param sourcePort the source port
   * @param targetPort the target port
   * @return the newly created edge
   */
  @Nonnull
  default IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
    // The cast fixes the type of the null style, so the call binds to the four-argument port
    // overload.
    return createEdge(sourcePort, targetPort, (com.syvoto.yfiles.graph.styles.m) null, null);
  }

  /**
   * All the shorter port-based createEdge overloads end here. A null style or tag is passed
   * through as given, and the Javadoc above treats a null style as the default one.
   */
  @Nonnull
  IEdge createEdge(@Nonnull IPort sourcePort, @Nonnull IPort targetPort, @Nullable com.syvoto.yfiles.graph.styles.m style, @Nullable Object tag);

  /**
   * Creates a new edge between the given nodes with the given style.
   * @param sourceNode the source node
   * @param targetNode the target node
   * @param style the edge style or null for the default style
   * @return the newly created edge
   */
  @Nonnull
  default IEdge createEdge(@Nonnull INode sourceNode, @Nonnull INode targetNode, @Nullable com.syvoto.yfiles.graph.styles.m style) {
    return createEdge(sourceNode, targetNode, style, null);
  }

  /**
   * Creates a new edge between the given nodes with the default style.
   * @param sourceNode the source node
   * @param targetNode the target node
   * @return the newly created edge
   */
  @Nonnull
  default IEdge createEdge(@Nonnull INode sourceNode, @Nonnull INode targetNode) {
    // The cast fixes the type of the null style, so the call binds to the four-argument node
    // overload.
    return createEdge(sourceNode, targetNode, (com.syvoto.yfiles.graph.styles.m) null, null);
  }

  /**
   * All the shorter node-based createEdge overloads end here. Whether a node or a port pair is
   * used is settled at compile time by the declared types of the first two arguments.
   */
  @Nonnull
  IEdge createEdge(@Nonnull INode sourceNode, @Nonnull INode targetNode, @Nullable com.syvoto.yfiles.graph.styles.m style, @Nullable Object tag);

  /**
   * Sets an undo engine for the graph.
   */
  void setUndoEngine(@Nonnull PA engine);

  /**
   * Adds a listener for graph related events.
   * @param provider the listener to add.
   * @see #removeGraphDataProvider(com.syvoto.yfiles.utils.W)
   */
  void addGraphDataProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IGraph, Object>> provider);

  /**
   * Removes a listener for graph related events.
   * @param provider the listener to remove.
   * @see #addGraphDataProvider(com.syvoto.yfiles.utils.W)
   */
  void removeGraphDataProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IGraph, Object>> provider);

  /**
   * Adds a listener for changes in the collection of nodes.
   * @param provider the listener to add.
   * @see #removeNodeCollectionProvider(com.syvoto.yfiles.utils.W)
   */
  void addNodeCollectionProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<INode>> provider);

  /**
   * Removes a listener for changes in the collection of nodes.
   * @param provider the listener to remove.
   * @see #addNodeCollectionProvider(com.syvoto.yfiles.utils.W)
   */
  void removeNodeCollectionProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<INode>> provider);

  /**
   * Adds a listener for node layout related events.
   * @param provider the listener to add.
   * @see #removeNodeLayoutProvider(com.syvoto.yfiles.utils.W)
   */
  void addNodeLayoutProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.D_2> provider);

  /**
   * Removes a listener for node layout related events.
   * @param provider the listener to remove.
   * @see #addNodeLayoutProvider(com.syvoto.yfiles.utils.W)
   */
  void removeNodeLayoutProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.D_2> provider);

  /**
   * Removes all data providers that are associated with nodes.
   */
  void clearNodeDataProviders();

  /**
   * Adds a listener for node related events.
   * @param provider the listener to add.
   * @see #removeNodeListener(com.syvoto.yfiles.utils.W)
   */
  void addNodeListener(@Nonnull com.syvoto.yfiles.utils.W<w> provider);

  /**
   * Removes a listener for node related events.
   * @param provider the listener to remove.
   * @see #addNodeListener(com.syvoto.yfiles.utils.W)
   */
  void removeNodeListener(@Nonnull com.syvoto.yfiles.utils.W<w> provider);

  /**
   * Adds a listener for node style related events.
   * @param provider the listener to add.
   * @see #removeNodeStyleProvider(com.syvoto.yfiles.utils.W)
   */
  void addNodeStyleProvider(@Nonnull com.syvoto.yfiles.utils.W<v<INode, com.syvoto.yfiles.graph.styles.Y>> provider);

  /**
   * Removes a listener for node style related events.
   * @param provider the listener to remove.
   * @see #addNodeStyleProvider(com.syvoto.yfiles.utils.W)
   */
  void removeNodeStyleProvider(@Nonnull com.syvoto.yfiles.utils.W<v<INode, com.syvoto.yfiles.graph.styles.Y>> provider);

  /**
   * Adds a listener for node defaults related events.
   * @param listener the listener to add.
   * @see #removeNodeDefaultsListener(BB)
   */
  void addNodeDefaultsListener(@Nonnull BB listener);

  /**
   * Removes a listener for node defaults related events.
   * @param listener the listener to remove.
   * @see #addNodeDefaultsListener(BB)
   */
  void removeNodeDefaultsListener(@Nonnull BB listener);

  /**
   * Adds a listener for node tag related events.
   * @param provider the listener to add.
   * @see #removeNodeTagProvider(com.syvoto.yfiles.utils.W)
   */
  void addNodeTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<INode, Object>> provider);

  /**
   * Removes a listener for node tag related events.
   * @param provider the listener to remove.
   * @see #addNodeTagProvider(com.syvoto.yfiles.utils.W)
   */
  void removeNodeTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<INode, Object>> provider);

  /**
   * Adds a listener for changes in the collection of edges.
   * @param provider the listener to add.
   * @see #removeEdgeCollectionProvider(com.syvoto.yfiles.utils.W)
   */
  void addEdgeCollectionProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<IEdge>> provider);

  /**
   * Removes a listener for changes in the collection of edges.
   * @param provider the listener to remove.
   * @see #addEdgeCollectionProvider(com.syvoto.yfiles.utils.W)
   */
  void removeEdgeCollectionProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<IEdge>> provider);

  /**
   * Adds a listener for edge related events.
   * @param listener the listener to add.
   * @see #removeEdgeStyleListener(com.syvoto.yfiles.utils.W)
   */
  void addEdgeStyleListener(@Nonnull com.syvoto.yfiles.utils.W<iA> listener);

  /**
   * Removes a listener for edge related events.
   * @param listener the listener to remove.
   * @see #addEdgeStyleListener(com.syvoto.yfiles.utils.W)
   */
  void removeEdgeStyleListener(@Nonnull com.syvoto.yfiles.utils.W<iA> listener);

  /**
   * Adds a listener for edge style related events.
   * @param provider the listener to add.
   * @see #removeEdgeStyleProvider(com.syvoto.yfiles.utils.W)
   */
  void addEdgeStyleProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IEdge, com.syvoto.yfiles.graph.styles.m>> provider);

  /**
   * Removes a listener for edge style related events.
   * @param provider the listener to remove.
   * @see #addEdgeStyleProvider(com.syvoto.yfiles.utils.W)
   */
  void removeEdgeStyleProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IEdge, com.syvoto.yfiles.graph.styles.m>> provider);

  /**
   * Adds a listener for edge related events.
   * @param listener the listener to add.
   * @see #removeEdgeStyleTagListener(com.syvoto.yfiles.utils.W)
   */
  void addEdgeStyleTagListener(@Nonnull com.syvoto.yfiles.utils.W<iA> listener);

  /**
   * Removes a listener for edge related events.
   * @param listener the listener to remove.
   * @see #addEdgeStyleTagListener(com.syvoto.yfiles.utils.W)
   */
  void removeEdgeStyleTagListener(@Nonnull com.syvoto.yfiles.utils.W<iA> listener);

  /**
   * Adds a listener for edge tag related events.
   * @param provider the listener to add.
   * @see #removeEdgeTagProvider(com.syvoto.yfiles.utils.W)
   */
  void addEdgeTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IEdge, Object>> provider);

  /**
   * Removes a listener for edge tag related events.
   * @param provider the listener to remove.
   * @see #addEdgeTagProvider(com.syvoto.yfiles.utils.W)
   */
  void removeEdgeTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IEdge, Object>> provider);

  /**
   * Adds a listener for changes in the collection of bends.
   * @param provider the listener to add.
   * @see #removeBendCollectionProvider(com.syvoto.yfiles.utils.W)
   */
  void addBendCollectionProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<Y>> provider);

  /**
   * Removes a listener for changes in the collection of bends.
   * @param provider the listener to remove.
   * @see #addBendCollectionProvider(com.syvoto.yfiles.utils.W)
   */
  void removeBendCollectionProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<Y>> provider);

  /**
   * Adds a listener for bend related events.
   * @param provider the listener to add.
   * @see #removeBendListener(com.syvoto.yfiles.utils.W)
   */
  void addBendListener(@Nonnull com.syvoto.yfiles.utils.W<fA> provider);

  /**
   * Removes a listener for bend related events.
   * @param provider the listener to remove.
   * @see #addBendListener(com.syvoto.yfiles.utils.W)
   */
  void removeBendListener(@Nonnull com.syvoto.yfiles.utils.W<fA> provider);

  /**
   * Adds a listener for port defaults related events.
   * @param listener the listener to add.
   * @see #removePortDefaultsListener(vB)
   */
  void addPortDefaultsListener(@Nonnull vB listener);

  /**
   * Removes a listener for port defaults related events.
   * @param listener the listener to remove
   * @see #addPortDefaultsListener(vB)
   */
  void removePortDefaultsListener(@Nonnull vB listener);

  /**
   * Adds a listener for bend tag related events.
   * @param provider the listener to add.
   * @see #removeBendTagProvider(com.syvoto.yfiles.utils.W)
   */
  void addBendTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<Y, Object>> provider);

  /**
   * Removes a listener for bend tag related events.
   * @param provider the listener to remove.
   * @see #addBendTagProvider(com.syvoto.yfiles.utils.W)
   */
  void removeBendTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<Y, Object>> provider);

  /**
   * Adds a listener for changes in the collection of labels.
   * @param provider the listener to add
   * @see #removeLabelCollectionProvider(com.syvoto.yfiles.utils.W)
   */
  void addLabelCollectionProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<F>> provider);

  /**
   * Removes a listener for changes in the collection of labels.
   * @param provider the listener to remove
   * @see #addLabelCollectionProvider(com.syvoto.yfiles.utils.W)
   */
  void removeLabelCollectionProvider(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<F>> provider);

  /**
   * Adds a listener for label related events.
   * @param listener the listener to add
   * @see #removeLabelListener(com.syvoto.yfiles.utils.W)
   */
  void addLabelListener(@Nonnull com.syvoto.yfiles.utils.W<ZA> listener);

  /**
   * Removes the given listener if present.
   * @param listener the listener to remove
   * @see #addLabelListener(com.syvoto.yfiles.utils.W)
   */
  void removeLabelListener(@Nonnull com.syvoto.yfiles.utils.W<ZA> listener);

  /**
   * Adds a listener for label style related events.
   * @param provider the listener to add.
   * @see #removeLabelStyleProvider(com.syvoto.yfiles.utils.W)
   */
  void addLabelStyleProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, com.syvoto.yfiles.graph.styles.n>> provider);

  /**
   * Removes a listener for label style related events.
   * @param provider the listener to remove.
   * @see #addLabelStyleProvider(com.syvoto.yfiles.utils.W)
   */
  void removeLabelStyleProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, com.syvoto.yfiles.graph.styles.n>> provider);

  /**
   * Adds a listener for label size related events.
   * @param provider the listener to add.
   * @see #removeLabelSizeProvider(com.syvoto.yfiles.utils.W)
   */
  void addLabelSizeProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, SizeD>> provider);

  /**
   * Removes a listener for label size related events.
   * @param provider the listener to remove.
   * @see #addLabelSizeProvider(com.syvoto.yfiles.utils.W)
   */
  void removeLabelSizeProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, SizeD>> provider);

  /**
   * Adds a listener for label text related events.
   * @param provider the listener to add.
   * @see #removeLabelTextProvider(com.syvoto.yfiles.utils.W)
   */
  void addLabelTextProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, String>> provider);

  /**
   * Removes a listener for label text related events.
   * @param provider the listener to remove.
   * @see #addLabelTextProvider(com.syvoto.yfiles.utils.W)
   */
  void removeLabelTextProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, String>> provider);

  /**
   * Adds a listener for label model parameter related events.
   * @param provider the listener to add.
   * @see #removeLabelModelProvider(com.syvoto.yfiles.utils.W)
   */
  void addLabelModelProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, com.syvoto.yfiles.graph.labelmodels.A_2>> provider);

  /**
   * Removes a listener for label model parameter related events.
   * @param provider the listener to remove.
   * @see #addLabelModelProvider(com.syvoto.yfiles.utils.W)
   */
  void removeLabelModelProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, com.syvoto.yfiles.graph.labelmodels.A_2>> provider);

  /**
   * Adds a listener for label tag related events.
   * @param provider the listener to add.
   * @see #removeLabelTagProvider(com.syvoto.yfiles.utils.W)
   */
  void addLabelTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, Object>> provider);

  /**
   * Removes a listener for label tag related events.
   * @param provider the listener to remove.
   * @see #addLabelTagProvider(com.syvoto.yfiles.utils.W)
   */
  void removeLabelTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<F, Object>> provider);

  /**
   * Adds a listener for changes in the collection of ports.
   * @param listener The listener to add.
   * @see #removePortCollectionListener(com.syvoto.yfiles.utils.W)
   */
  void addPortCollectionListener(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<IPort>> listener);

  /**
   * Removes a given listener for changes in the collection of ports.
   * @param listener The listener to remove.
   */
  void removePortCollectionListener(@Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.UA<IPort>> listener);

  /**
   * Adds a listener for port related events.
   * @param listener The listener to add.
   * @see #removePortListener(com.syvoto.yfiles.utils.W)
   */
  void addPortListener(@Nonnull com.syvoto.yfiles.utils.W<AB> listener);

  /**
   * Removes a previously registered listener.
   * @param listener The listener to remove.
   * @see #addPortListener(com.syvoto.yfiles.utils.W)
   */
  void removePortListener(@Nonnull com.syvoto.yfiles.utils.W<AB> listener);

  /**
   * Adds a listener for port style related events.
   * @param provider the listener to add.
   * @see #removePortStyleProvider(com.syvoto.yfiles.utils.W)
   */
  void addPortStyleProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IPort, com.syvoto.yfiles.graph.styles.O>> provider);

  /**
   * Removes a listener for port style related events.
   * @param provider the listener to remove.
   * @see #addPortStyleProvider(com.syvoto.yfiles.utils.W)
   */
  void removePortStyleProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IPort, com.syvoto.yfiles.graph.styles.O>> provider);

  /**
   * Adds a listener for port location model parameter related events.
   * @param provider the listener to add.
   * @see #removePortLocationProvider(com.syvoto.yfiles.utils.W)
   */
  void addPortLocationProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IPort, com.syvoto.yfiles.graph.portlocationmodels.D_2>> provider);

  /**
   * Removes a listener for port location model parameter related events.
   * @param provider the listener to remove.
   * @see #addPortLocationProvider(com.syvoto.yfiles.utils.W)
   */
  void removePortLocationProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IPort, com.syvoto.yfiles.graph.portlocationmodels.D_2>> provider);

  /**
   * Adds a listener for port tag related events.
   * @param provider the listener to add.
   * @see #removePortTagProvider(com.syvoto.yfiles.utils.W)
   */
  void addPortTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IPort, Object>> provider);

  /**
   * Removes a listener for port tag related events.
   * @param provider the listener to remove.
   * @see #addPortTagProvider(com.syvoto.yfiles.utils.W)
   */
  void removePortTagProvider(@Nonnull com.syvoto.yfiles.utils.W<v<IPort, Object>> provider);

  /**
   * Sets the style of the node.
   * @param node the node to modify
   * @param style the new style
   */
  void setNodeStyle(@Nonnull INode node, @Nonnull com.syvoto.yfiles.graph.styles.Y style);

  /**
   * Sets the style of the label.
   * @param label the label to modify
   * @param style the new style
   */
  void setLabelStyle(@Nonnull F label, @Nonnull com.syvoto.yfiles.graph.styles.n style);

  /**
   * Sets the style of the edge.
   * @param edge the edge to modify
   * @param style the new style
   */
  void setEdgeStyle(@Nonnull IEdge edge, @Nonnull com.syvoto.yfiles.graph.styles.m style);

  /**
   * Sets the style of the port.
   * @param port the port to modify
   * @param style the new style
   */
  void setPortStyle(@Nonnull IPort port, @Nonnull com.syvoto.yfiles.graph.styles.O style);

  /**
   * Determines whether the given undo engine is registered.
   */
  boolean containsUndoEngine(@Nullable PA engine);

  /**
   * Creates a new bend at the end of the edge with the specified position.
   * @param edge the edge to modify by adding the bend
   * @param location the position of the bend
   * @return the created bend
   */
  @Nonnull
  default Y createBend(@Nonnull IEdge edge, @Nonnull PointD location) {
    // An index of -1 is the append value documented on the three-argument form, so this overload
    // only ever adds the bend at the end of the bend list.
    return createBend(edge, location, -1);
  }

  /**
   * Creates a new bend at the specified index and position in the edge.
   * @param edge the edge to modify by adding the bend
   * @param location the position of the bend
   * @param index the index in the bends list of the edge or -1 to append the bend
   * @return the created bend
   */
  @Nonnull
  Y createBend(@Nonnull IEdge edge, @Nonnull PointD location, int index);

  /**
   * Sets a new location of the specified bend.
   * @param bend the bend to manipulate
   * @param location the new location
   */
  void setBendLocation(@Nonnull Y bend, @Nonnull PointD location);

  /**
   * Creates a new port for the given owner.
   * @param owner the owner for this port
   * @param parameter the location model parameter of the port
   * @param style the new style or null for the default style
   * @return the newly created port
   */
  @Nonnull
  default IPort createPort(@Nonnull Q owner, @Nullable com.syvoto.yfiles.graph.portlocationmodels.D_2 parameter,
                                                                             @Nullable com.syvoto.yfiles.graph.styles.O style) {
    // Only the tag is omitted. It is passed as null.
    return createPort(owner, parameter, style, null);
  }

  /**
   * Creates a new port for the given owner.
   * @param owner the owner for this port
   * @param parameter the location model parameter of the port
   * @return the newly created port
   */
  @Nonnull
  default IPort createPort(@Nonnull Q owner, @Nullable com.syvoto.yfiles.graph.portlocationmodels.D_2 parameter) {
    // The style and tag are passed as null. A null parameter is passed on as given.
    return createPort(owner, parameter, (com.syvoto.yfiles.graph.styles.O) null, null);
  }

  /**
   * Creates a new port for the given owner.
   * @param owner the owner for this port
   * @return the newly created port
   */
  @Nonnull
  default IPort createPort(@Nonnull Q owner) {
    // Both casts are required for this to compile. createPort(Q, PointD, O, Object) also takes
    // four arguments with an owner first, so a bare null in second place would match both that
    // overload and the abstract D_2 one. The (D_2) cast makes the call bind to the abstract
    // method.
    return createPort(owner, (com.syvoto.yfiles.graph.portlocationmodels.D_2) null, (com.syvoto.yfiles.graph.styles.O) null,
        null);
  }

  /**
   * Creates a new port for the given owner.
   * @param owner the owner for this port
   * @param parameter the location model parameter of the port
   * @param style the new style or null for the default style
   * @param tag custom user data to be associated with the new port
   * @return the newly created port
   */
  @Nonnull
  IPort createPort(@Nonnull Q owner, @Nullable com.syvoto.yfiles.graph.portlocationmodels.D_2 parameter, @Nullable com.syvoto.yfiles.graph.styles.O style, @Nullable Object tag);

  /**
   * Creates a new label for the given owner.
   * @param owner the label's owner
   * @param text the label text
   * @param model the label model parameter
   * @param style the label style
   * @param preferredSize the preferred size for the label
   * @return the newly created label
   */
  @Nonnull
  default F createLabel(@Nonnull AC owner, @Nonnull String text, @Nullable com.syvoto.yfiles.graph.labelmodels.A_2 model,
                                                                                                 @Nullable com.syvoto.yfiles.graph.styles.n style, @Nullable SizeD preferredSize) {
    // Only the tag is omitted. It is passed as null.
    return createLabel(owner, text, model, style, preferredSize, null);
  }

  /**
   * Creates a new label for the given owner with the given text, label model parameter and style.
   * @param owner the label's owner
   * @param text the label text
   * @param model the label model parameter
   * @param style the label style
   * @return the newly created label
   */
  @Nonnull
  default F createLabel(@Nonnull AC owner, @Nonnull String text, @Nullable com.syvoto.yfiles.graph.labelmodels.A_2 model,
                                                                                                 @Nullable com.syvoto.yfiles.graph.styles.n style) {
    // A null preferred size is passed on to the six-argument createLabel along with the null tag.
    return createLabel(owner, text, model, style, (SizeD) null, null);
  }

  /**
   * Creates a new label for the given owner with the given text and label model parameter.
   * @param owner the label's owner
   * @param text the label text
   * @param model the label model parameter
   * @return the newly created label
   */
  @Nonnull
  default F createLabel(@Nonnull AC owner, @Nonnull String text, @Nullable com.syvoto.yfiles.graph.labelmodels.A_2 model) {
    return createLabel(owner, text, model, (com.syvoto.yfiles.graph.styles.n) null, (SizeD) null, null);
  }

  /**
   * Creates a new label for the given owner with the given text.
   * @param owner the label's owner
   * @param text the label text
   * @return the newly created label
   */
  @Nonnull
  default F createLabel(@Nonnull AC owner, @Nonnull String text) {
    // Model, style, size and tag are all null. Each is left to the six-argument createLabel to
    // handle.
    return createLabel(owner, text, (com.syvoto.yfiles.graph.labelmodels.A_2) null, (com.syvoto.yfiles.graph.styles.n) null,
        (SizeD) null, null);
  }

  /**
   * Creates a new label for the given owner with the given text,
   * label model parameter, style, preferred size and tag.
   * @param owner the label's owner
   * @param text the label text
   * @param model the label model parameter
   * @param style the label style
   * @param preferredSize the preferred size for the label
   * @param tag custom user data to be associated with the new label
   * @return the newly created label
   */
  @Nonnull
  F createLabel(@Nonnull AC owner, @Nonnull String text, @Nullable com.syvoto.yfiles.graph.labelmodels.A_2 model,
                                                                                   @Nullable com.syvoto.yfiles.graph.styles.n style, @Nullable SizeD preferredSize,
                                                                                   @Nullable Object tag);

  /**
   * Sets the text of the specified label.
   * @param label the label to change
   * @param text the new label text
   */
  void setLabelText(@Nonnull F label, @Nonnull String text);

  /**
   * Sets the preferred size of the specified label.
   * @param label the label to change
   * @param size the preferred size of the label
   */
  void setLabelSize(@Nonnull F label, @Nonnull SizeD size);

  /**
   * Sets the label model parameter of the specified label.
   * @param label the label to change
   * @param model the label model parameter that determines the position
   */
  void setLabelModel(@Nonnull F label, @Nonnull com.syvoto.yfiles.graph.labelmodels.A_2 model);

  /**
   * Sets the location model parameter of the specified port.
   * @param port the port to modify
   * @param parameter the location model parameter determining the location of the port
   */
  void setPortLocation(@Nonnull IPort port, @Nonnull com.syvoto.yfiles.graph.portlocationmodels.D_2 parameter);

  /**
   * Sets the layout of the given node.
   * @param node the node to modify
   * @param layout the new layout
   */
  void setNodeLayout(@Nonnull INode node, @Nonnull RectD layout);

  /**
   * Creates a new group node with the given parent, layout and style.
   * @param parent the parent of the new group node
   * @param layout the layout for the newly created group node
   * @param style the node style
   * @return the newly created group node
   */
  @Nonnull
  default INode createGroupNode(@Nullable INode parent, @Nullable RectD layout, @Nullable com.syvoto.yfiles.graph.styles.Y style) {
    // Only the tag is omitted. It is passed as null.
    return createGroupNode(parent, layout, style, null);
  }

  /**
   * Creates a new group node with the given parent and layout.
   * @param parent the parent of the new group node
   * @param layout the layout for the newly created group node
   * @return the newly created group node
   */
  @Nonnull
  default INode createGroupNode(@Nullable INode parent, @Nullable RectD layout) {
    return createGroupNode(parent, layout, (com.syvoto.yfiles.graph.styles.Y) null, null);
  }

  /**
   * Creates a new group node with the given parent.
   * @param parent the parent of the new group node
   * @return the newly created group node
   */
  @Nonnull
  default INode createGroupNode(@Nullable INode parent) {
    return createGroupNode(parent, (RectD) null, (com.syvoto.yfiles.graph.styles.Y) null, null);
  }

  /**
   * Creates a new group node.
   * @return the newly created group node
   * @see #getGroupNodeDefaults()
   */
  @Nonnull
  default INode createGroupNode() {
    // Parent, layout, style and tag are all null, so the group node is created with whatever the
    // implementation does for a missing parent and layout.
    return createGroupNode((INode) null, (RectD) null, (com.syvoto.yfiles.graph.styles.Y) null, null);
  }

  /**
   * Creates a new group node with the given parent, layout, style and tag.
   * @param parent the parent of the new group node
   * @param layout the layout for the newly created group node
   * @param style the node style
   * @param tag custom user data to be associated with the new node
   * @return the newly created group node
   * @see #getGroupNodeDefaults()
   */
  @Nonnull
  INode createGroupNode(@Nullable INode parent, @Nullable RectD layout, @Nullable com.syvoto.yfiles.graph.styles.Y style, @Nullable Object tag);

  /**
   * Gets the defaults for new group nodes.
   */
  @Nonnull
  QA getGroupNodeDefaults();

  /**
   * Sets the defaults for new group nodes.
   */
  void setGroupNodeDefaults(@Nonnull QA defaults);

  /**
   * Sets the new group of a node.
   * @param node the node to move
   * @param newGroup the new group or null
   */
  void setGroupNode(@Nonnull INode node, @Nullable INode newGroup);

  /**
   * Creates a new node with the given parent, layout and style.
   * @param parent the parent of the new node
   * @param layout the layout for the newly created node
   * @param style the node style
   * @return the newly created node
   */
  @Nonnull
  default INode createNode(@Nullable INode parent, @Nullable RectD layout, @Nullable com.syvoto.yfiles.graph.styles.Y style) {
    // This passes the parent through unchanged. A null parent reaches the abstract method as null.
    return createNode(parent, layout, style, null);
  }

  /**
   * Creates a new node with the given parent and layout.
   * @param parent the parent of the new node
   * @param layout the layout for the newly created node
   * @return the newly created node
   */
  @Nonnull
  default INode createNode(@Nullable INode parent, @Nullable RectD layout) {
    return createNode(parent, layout, (com.syvoto.yfiles.graph.styles.Y) null, null);
  }

  /**
   * Creates a new node with the given parent.
   * @param parent the parent of the new node
   * @return the newly created node
   */
  @Nonnull
  default INode createNode(@Nullable INode parent) {
    return createNode(parent, (RectD) null, (com.syvoto.yfiles.graph.styles.Y) null, null);
  }

  /**
   * Creates a new node.
   * @return the newly created node
   */
  @Nonnull
  default INode createNode() {
    // Every argument is null here, including the parent. The call reaches the four-argument
    // parent-taking createNode, not the three-argument RectD form that createNode(RectD) uses.
    return createNode((INode) null, (RectD) null, (com.syvoto.yfiles.graph.styles.Y) null, null);
  }

  /**
   * Creates a new node with the given parent, layout, style and tag.
   * @param parent the parent of the new node
   * @param layout the layout for the newly created node
   * @param style the node style
   * @param tag custom user data to be associated with the new node
   * @return the newly created node
   */
  @Nonnull
  INode createNode(@Nullable INode parent, @Nullable RectD layout, @Nullable com.syvoto.yfiles.graph.styles.Y style, @Nullable Object tag);

  /**
   * Returns the list of children of a group node.
   * @param group the group node or null to return the top level nodes in the graph
   * @return a list of the children
   */
  @Nonnull
  IListEnumerable<INode> getChildren(@Nullable INode group);

  /**
   * Returns the parent group node of the given <code>node</code> or <code>null</code> if no parent exists.
   * @param node The node to get the parent for
   * @return The parent for the given node or null
   */
  @Nullable
  INode getParent(@Nonnull INode node);

  /**
   * Determines whether the specified node is a group node.
   * @param group The node to check
   * @return Whether the node is a group node.
   */
  boolean isGroupNode(@Nullable INode group);

  /**
   * Sets a group state of the given node.
   * @param group the group node
   * @param expanded the new state
   */
  void setExpanded(@Nonnull INode group, boolean expanded);

  /**
   * Adds a listener for grouping related events.
   * @param provider the listener to add.
   * @see #removeGroupingListener(com.syvoto.yfiles.utils.W)
   */
  void addGroupingListener(@Nonnull com.syvoto.yfiles.utils.W<w> provider);

  /**
   * Removes a listener for grouping related events.
   * @param provider the listener to remove.
   * @see #addGroupingListener(com.syvoto.yfiles.utils.W)
   */
  void removeGroupingListener(@Nonnull com.syvoto.yfiles.utils.W<w> provider);

  /**
   * Adds a listener for group state related events.
   * @param aWListener the listener to add.
   * @see #removeGroupStateListener(com.syvoto.yfiles.utils.W)
   */
  void addGroupStateListener(@Nonnull com.syvoto.yfiles.utils.W<w> aWListener);

  /**
   * Removes a listener for group state related events.
   * @param aWListener the listener to remove.
   * @see #addGroupStateListener(com.syvoto.yfiles.utils.W)
   */
  void removeGroupStateListener(@Nonnull com.syvoto.yfiles.utils.W<w> aWListener);

  // Default methods

  /**
   * Returns the selection of this graph.
   */
  public default __ getSelection() {
    // This is the only delegation to bC. The others in this section go to dA or xA.
    return bC.ā(this);
  }

  /**
   * Returns the focus indicator of this graph.
   */
  public default XC getFocusIndicator() {
    // Only the graph is passed.
    return dA.ă(this);
  }

  /**
   * Hides the specified node.
   * @param item The node to hide.
   */
  public default void hide(INode item) {
    // The graph and the node are passed to dA.ā. The two- and three-argument dA.ā forms are told
    // apart by their arguments.
    dA.ā(this, item);
  }

  /**
   * Puts the given nodes into the given group node.
   * @param newGroupNode The group node.
   * @param child The nodes to put in the group.
   */
  public default void createGroup(INode newGroupNode, Iterable<INode> child) {
    // This overload places the nodes in an existing group node and returns nothing. The overloads
    // below create the group node themselves and return it.
    dA.ā(this, newGroupNode, child);
  }

  /**
   * Creates a group node that contains the given nodes.
   * @param child The nodes to put in the group.
   * @return The newly created group node.
   */
  public default INode createGroup(INode... child) {
    // A bare null argument compiles against neither createGroup(INode...) nor
    // createGroup(Iterable) alone: it matches both, so the call is ambiguous. Callers must cast
    // it. A call with no arguments binds here with an empty array.
    return dA.ā(this, child);
  }

  /**
   * Creates a group node that contains the given nodes.
   * @param child The nodes to put in the group.
   * @return The newly created group node.
   */
  public default INode createGroup(Iterable<INode> child) {
    // With an Iterable argument, this binds here rather than to the varargs form.
    return dA.ā(this, child);
  }

  /**
   * The graph is the only argument, so this acts on the whole graph rather than on a given group.
   */
  public default void clearGroups() {
    xA.Ă(this);
  }

  /**
   * @param edge the edge whose bends are changed.
   */
  public default void addBends(IEdge edge) {
    // This calls a separate two-argument xA.ā overload. It does not call addBends(edge, locations)
    // with an empty Iterable, so the two are not interchangeable.
    xA.ā(this, edge);
  }

  /**
   * Adds bends at the given locations to the specified edge.
   * @param edge the edge where the bends will be added.
   * @param locations the bend locations.
   */
  public default void addBends(IEdge edge, Iterable<PointD> locations) {
    xA.ā(this, edge, locations);
  }

  /**
   * Creates a new {@link GC} instance for the passed arguments.
   */
  public default < T > GC createGraphComponent(String theName, String theLabel, Iterable<T> theElements) {
    // The raw cast to n pins the fifth argument's type. The call then reaches the same xA.ā target
    // as the overload with a hydrator, and the missing hydrator is the only difference.
    return xA.ā(this, theName, theLabel, theElements, (n) null);
  }

  /**
   * Creates a new {@link GC} instance for the passed arguments.
   */
  public default < T > GC createGraphComponent(String theName, String theLabel, Iterable<T> theElements, n<T> theHydrator) {
    // The hydrator is typed n<T>, so it must match the element type of theElements.
    return xA.ā(this, theName, theLabel, theElements, theHydrator);
  }

  /**
   * Creates a new {@link GC} instance for the passed arguments.
   */
  public default GC createGraphComponent(String theName, String theLabel) {
    // The two-argument form passes no elements and no hydrator.
    return xA.ā(this, theName, theLabel);
  }

  /**
   * Runs the given actions for the passed arguments.
   */
  public default void createGraphComponent(String theName, String theLabel, Runnable aInitializer, Runnable aCompletionListener) {
    // Unlike the other createGraphComponent overloads, this one returns nothing. A caller that
    // needs the GC must use one of the forms that return it.
    xA.ā(this, theName, theLabel, aInitializer, aCompletionListener);
  }

  /**
   * Sets the center of a node to the given location.
   */
  public default void setNodeCenter(INode node, PointD location) {
    // The node and location go to xA.Ă. The same method name is used with an IPort at
    // setPortLocation, and the declared types pick the overload.
    xA.Ă(this, node, location);
  }

  /**
   * The label is the only input besides the graph. No position is passed.
   */
  public default void setLabelOwnerPosition(F label) {
    xA.ā(this, label);
  }

  /**
   * Calculates the preferred size for a new label.
   * @param owner The label owner.
   * @param text The text of the label.
   * @param model The label model parameter.
   * @param style The label style.
   * @return A preferred size for the new label.
   */
  public default SizeD getPreferredSize(AC owner, String text, com.syvoto.yfiles.graph.labelmodels.A_2 model, com.syvoto.yfiles.graph.styles.n style) {
    // Every getPreferredSize overload ends in the same six-argument xA.ā call. Shorter forms pass
    // null for each trailing argument they omit, the tag included.
    return xA.ā(this, owner, text, model, style, null);
  }

  /**
   * Calculates the preferred size for a new label.
   * @param owner The label owner.
   * @param text The text of the label.
   * @param model The label model parameter.
   * @return A preferred size for the new label.
   */
  public default SizeD getPreferredSize(AC owner, String text, com.syvoto.yfiles.graph.labelmodels.A_2 model) {
    return xA.ā(this, owner, text, model, (com.syvoto.yfiles.graph.styles.n) null, null);
  }

  /**
   * Calculates the preferred size for a new label.
   * @param owner The label owner.
   * @param text The text of the label.
   * @return A preferred size for the new label.
   */
  public default SizeD getPreferredSize(AC owner, String text) {
    // The casts fix the null model and style types for the six-argument xA.ā call.
    return xA.ā(this, owner, text, (com.syvoto.yfiles.graph.labelmodels.A_2) null,
        (com.syvoto.yfiles.graph.styles.n) null, null);
  }

  /**
   * Calculates the preferred size for a new label.
   * @param owner The label owner.
   * @param text The text of the label.
   * @param model The label model parameter.
   * @param style The label style.
   * @param tag The label tag.
   * @return A preferred size for the new label.
   */
  public default SizeD getPreferredSize(AC owner, String text, com.syvoto.yfiles.graph.labelmodels.A_2 model, com.syvoto.yfiles.graph.styles.n style, Object tag) {
    // This takes the same owner, text, model, style and tag as the six-argument createLabel, minus
    // the preferred size.
    return xA.ā(this, owner, text, model, style, tag);
  }

  /**
   * Unlike the other delegations here, this one passes the class token before the graph.
   * lookupClass and item share T, so the returned GA is typed by the same class as item.
   */
  public default <T extends Q> com.syvoto.yfiles.utils.GA<T> lookupOwner(Class<T> lookupClass, T item) {
    return xA.ā(lookupClass, this, item);
  }

  /**
   * The argument order is the same as lookupOwner: class first, then graph, then item. Only the xA
   * target differs.
   */
  public default <T extends Q> com.syvoto.yfiles.utils.GA<T> lookupAll(Class<T> lookupClass, T item) {
    return xA.ă(lookupClass, this, item);
  }

  /**
   * The argument order is the same as lookupOwner, with xA.Ă as the target.
   */
  public default <T extends Q> com.syvoto.yfiles.utils.GA<T> lookupChildren(Class<T> lookupClass, T item) {
    return xA.Ă(lookupClass, this, item);
  }

  /**
   * Returns the number of edges connected to the given owner.
   */
  public default int getDegree(Q port) {
    // The Q and IPort overloads of getDegree, getInDegree and getOutDegree are chosen from the
    // argument's declared type at compile time, not its runtime class. The same holds for the
    // other Q/IPort pairs below.
    return xA.Ć(this, port);
  }

  /**
   * Returns the number of incoming edges connected to the given owner.
   */
  public default int getInDegree(Q port) {
    return xA.Ĉ(this, port);
  }

  /**
   * Returns the number of outgoing edges connected to the given owner.
   */
  public default int getOutDegree(Q port) {
    // The xA target names do not line up by meaning: getOutDegree(Q) and getInDegree(IPort) both
    // call xA.Ą. Only the static type of the second argument tells those xA overloads apart, so
    // check the target before swapping a parameter type.
    return xA.Ą(this, port);
  }

  /**
   * Returns the number of edges connected to the given {@code port}.
   */
  public default int getDegree(IPort port) {
    return xA.ą(this, port);
  }

  /**
   * Returns the number of incoming edges connected to the given {@code port}.
   */
  public default int getInDegree(IPort port) {
    return xA.Ą(this, port);
  }

  /**
   * Returns the number of outgoing edges connected to the given {@code port}.
   */
  public default int getOutDegree(IPort port) {
    return xA.ă(this, port);
  }

  /**
   * The edge is the only input besides the graph.
   */
  public default void removeEdgesAt(IEdge edge) {
    xA.Ă(this, edge);
  }

  /**
   * This overload and the abstract setPortLocation(IPort, D_2) share a name. A PointD argument
   * binds here and a D_2 argument binds there, so the argument's declared type decides which runs.
   */
  public default void setPortLocation(IPort port, PointD location) {
    xA.Ă(this, port, location);
  }

  /**
   * Creates a new port for the given owner at the given location.
   */
  public default IPort createPort(Q owner, PointD location, com.syvoto.yfiles.graph.styles.O style) {
    // The PointD createPort overloads delegate to xA and never call the abstract createPort(Q,
    // D_2, O, Object). Overriding that abstract method does not change these unless xA calls it.
    return xA.ā(this, owner, location, style, null);
  }

  /**
   * Creates a new port for the given owner at the given location.
   */
  public default IPort createPort(Q owner, PointD location) {
    return xA.ā(this, owner, location, (com.syvoto.yfiles.graph.styles.O) null, null);
  }

  /**
   * Creates a new port for the given owner at the given location.
   */
  public default IPort createPort(Q owner, PointD location, com.syvoto.yfiles.graph.styles.O style, Object tag) {
    // This is the full PointD form. The two shorter PointD overloads above pass null for the style
    // and tag they omit.
    return xA.ā(this, owner, location, style, tag);
  }

  /**
   * Returns an edge between the given owners.
   */
  public default IEdge getEdge(Q sourceOwner, Q targetOwner) {
    // This is the owner-based lookup. The port-based one below calls an xA.ā overload chosen by
    // the IPort argument types.
    return xA.ā(this, sourceOwner, targetOwner);
  }

  /**
   * Returns an edge between the given ports.
   */
  public default IEdge getEdge(IPort sourcePort, IPort targetPort) {
    return xA.ā(this, sourcePort, targetPort);
  }

  /**
   * This takes the same argument types as setPortLocation(IPort, PointD) but calls xA.ā instead of
   * xA.Ă, so the two are not interchangeable.
   */
  public default void setRelativePortLocation(IPort port, PointD location) {
    xA.ā(this, port, location);
  }

  /**
   * This delegates to xA rather than to getEdgesAt(Q, kB). Outgoing and incoming are separate xA
   * targets, not directedness values.
   */
  public default IListEnumerable<IEdge> getOutEdgesAt(Q owner) {
    return xA.ą(this, owner);
  }

  /**
   * getInEdgesAt(Q) and getInEdgesAt(IPort) both call xA.Ă. The declared type of the second
   * argument picks the overload.
   */
  public default IListEnumerable<IEdge> getInEdgesAt(Q owner) {
    return xA.Ă(this, owner);
  }

  /**
   * The port form of getOutEdgesAt calls xA.ā, while the owner form calls xA.ą.
   */
  public default IListEnumerable<IEdge> getOutEdgesAt(IPort port) {
    return xA.ā(this, port);
  }

  public default IListEnumerable<IEdge> getInEdgesAt(IPort port) {
    return xA.Ă(this, port);
  }

  /**
   * Returns a port at the given node and location.
   */
  public default IPort createPortAt(INode node, PointD location) {
    // The different name keeps this out of overload resolution with createPort(Q, PointD, ...). A
    // call with an INode and a PointD under the createPort name binds among the createPort forms
    // only.
    return xA.ā(this, node, location);
  }

  /**
   * Creates a new node at the given location with the given style.
   */
  public default INode createNodeAt(PointD location, com.syvoto.yfiles.graph.styles.Y style) {
    // createNodeAt delegates to xA and does not go through either abstract createNode method.
    return xA.ā(this, location, style, null);
  }

  /**
   * Creates a new node at the given location.
   */
  public default INode createNodeAt(PointD location) {
    return xA.ā(this, location, (com.syvoto.yfiles.graph.styles.Y) null, null);
  }

  /**
   * Creates a new node at the given location with the given style and tag.
   */
  public default INode createNodeAt(PointD location, com.syvoto.yfiles.graph.styles.Y style, Object tag) {
    // This is the full createNodeAt form. The two shorter overloads pass null for style and tag.
    return xA.ā(this, location, style, tag);
  }

  /**
   * Returns a port location model parameter for the given owner.
   */
  public default com.syvoto.yfiles.graph.portlocationmodels.D_2 getPortLocation(Q port) {
    // The cast selects the three-argument xA.Ă form that takes a PointD third argument. This is
    // the same call as getPortLocation(port, null).
    return xA.Ă(this, port, (PointD) null);
  }

  /**
   * Returns a port location model parameter for the given owner and location.
   */
  public default com.syvoto.yfiles.graph.portlocationmodels.D_2 getPortLocation(Q port, PointD fallback) {
    // A null fallback here is what the one-argument overload passes.
    return xA.Ă(this, port, fallback);
  }

  /**
   * Returns a label model parameter for the given label owner.
   */
  public default com.syvoto.yfiles.graph.labelmodels.A_2 getLabelModel(AC owner) {
    // Only the owner is passed. No text, style or size takes part here.
    return xA.ă(this, owner);
  }

  /**
   * The owner is passed straight through, and the result is typed XB.
   */
  public default XB getLabelOwner(AC owner) {
    return xA.Ă(this, owner);
  }

  /**
   * The parameter is the owner, despite its name. The result is typed oA.
   */
  public default oA getPortOwner(Q port) {
    return xA.ă(this, port);
  }

  /**
   * Only the graph is passed.
   */
  public default MA getLayoutData() {
    return xA.ă(this);
  }

  /**
   * Only the graph is passed.
   */
  public default TA getTransform() {
    return xA.ċ(this);
  }

  /**
   * Determines whether undo is enabled.
   */
  public default boolean isUndoEnabled() {
    // This reads the flag through xA. containsUndoEngine and setUndoEngine are separate abstract
    // methods and are not called here.
    return xA.ą(this);
  }

  /**
   * Enables or disables undo.
   */
  public default void setUndoEnabled(boolean enabled) {
    // This writes the flag through xA. It does not register or remove an undo engine.
    xA.ā(this, enabled);
  }

  /**
   * Returns the bends of the graph.
   */
  public default com.syvoto.yfiles.utils.GA<Y> getBends() {
    // Unlike getNodes, getEdges, getLabels and getPorts, this returns a GA rather than an
    // IListEnumerable.
    return xA.ć(this);
  }

  /**
   * This is one of three label collections built by xA, each from a different target. None of them
   * calls the abstract getLabels.
   */
  public default com.syvoto.yfiles.utils.GA<F> getLabelsAll() {
    return xA.Ć(this);
  }

  /**
   * Only the graph is passed. The target is xA.ā.
   */
  public default com.syvoto.yfiles.utils.GA<F> getLabelsOwned() {
    return xA.ā(this);
  }

  /**
   * Only the graph is passed. The target is xA.Ċ.
   */
  public default com.syvoto.yfiles.utils.GA<F> getLabelsOwnerAll() {
    return xA.Ċ(this);
  }
}
