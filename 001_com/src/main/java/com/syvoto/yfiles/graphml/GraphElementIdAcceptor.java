package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A class that is able to store ids of graph elements and that resolves ids back to graph elements.
 */
public class GraphElementIdAcceptor implements IGraphElementIdAcceptor, IGraphElementResolver
{
  /**
   * Forward maps feed the id provider when writing; the reverse maps below resolve ids while
   * reading.
   */
  private final HashMap<IGraph, String> graphIds = new HashMap<IGraph, String>();
  private final HashMap<INode, String> nodeIds = new HashMap<INode, String>();
  private final HashMap<IEdge, String> edgeIds = new HashMap<IEdge, String>();
  private final HashMap<IPort, String> portIds = new HashMap<IPort, String>();

  private final HashMap<String, IGraph> graphsById = new HashMap<String, IGraph>();
  private final HashMap<String, INode> nodesById = new HashMap<String, INode>();
  private final HashMap<String, IEdge> edgesById = new HashMap<String, IEdge>();
  /**
   * Port ids are scoped per owner, so two ports on different owners may share an id.
   */
  private final HashMap<IPortOwner, HashMap<String, IPort>> portsByOwner = new HashMap<IPortOwner, HashMap<String, IPort>>();

  /**
   * A mapping of graphs to their associated identifiers.
   * @return a dictionary
   */
  @Nonnull
  public final Map<IGraph, String> getGraphIds()
  {
    return graphIds;
  }

  /**
   * A mapping of nodes to their associated identifiers.
   * @return a dictionary
   */
  @Nonnull
  public final Map<INode, String> getNodeIds()
  {
    return nodeIds;
  }

  /**
   * A mapping of edges to their associated identifiers.
   * @return a dictionary
   */
  @Nonnull
  public final Map<IEdge, String> getEdgeIds()
  {
    return edgeIds;
  }

  /**
   * A mapping of ports to their associated identifiers.
   * @return a dictionary
   */
  @Nonnull
  public final Map<IPort, String> getPortIds()
  {
    return portIds;
  }

  @Override
  public final void storeId(
      IParseContext context, IGraph graph, String id)
  {
    // A repeated id overwrites the earlier reverse entry while the old element keeps its forward
    // entry.
    graphIds.put(graph, id);
    graphsById.put(id, graph);
  }

  @Override
  public final void storeId(
      IParseContext context, INode node, String id)
  {
    nodeIds.put(node, id);
    nodesById.put(id, node);
  }

  @Override
  public final void storeId(
      IParseContext context, IEdge edge, String id)
  {
    edgeIds.put(edge, id);
    edgesById.put(id, edge);
  }

  @Override
  public final void storeId(
      IParseContext context, IPort port, String id)
  {
    portIds.put(port, id);

    // Creates the owner's inner map on first use so later ports of that owner share it.
    ObjectReference<HashMap<String, IPort>> directMap = new ObjectReference<HashMap<String, IPort>>();
    if (!MapExtensions.tryGetValue(portsByOwner,
                                   port.getOwner(), directMap)) {
      directMap.value = new HashMap<String, IPort>();
      portsByOwner.put(port.getOwner(), directMap.value);
    }
    directMap.value.put(id, port);
  }

  /**
   * Creates an {@link com.syvoto.yfiles.graphml.IGraphElementIdProvider} that returns the ids stored in this instance
   * and delegates to the specified provider for elements without a stored id.
   * @param provider the provider to delegate to
   * @return An id provider that prefers the ids of this instance
   */
  @Nonnull
  public final IGraphElementIdProvider createIdProvider(@Nonnull IGraphElementIdProvider provider)
  {
    // The wrapper reads this instance's maps live, so ids stored afterwards are used as well.
    return new IdProviderWrapper(this, provider);
  }

  @Override
  public final INode resolveNode(
      IParseContext context, String id)
  {
    return nodesById.get(id);
  }

  @Override
  public final IGraph resolveGraph(
      IParseContext context, String id)
  {
    return graphsById.get(id);
  }

  @Override
  public final IPort resolvePort(
      IParseContext context,
      String nodeId, String portId)
  {
    // Throws NullPointerException if the node id is unknown or the node has no stored ports; an
    // unknown port id on a known node returns null.
    return portsByOwner.get(resolveNode(context, nodeId)).get(portId);

  }

  @Override
  public final IEdge resolveEdge(
      IParseContext context, String id)
  {
    return edgesById.get(id);
  }

  /**
   * Delegating ID provider that uses the mappings in this object instead.
   */
  private static class IdProviderWrapper implements IGraphElementIdProvider
  {
    private final GraphElementIdAcceptor acceptor;
    private final IGraphElementIdProvider provider;

    IdProviderWrapper(GraphElementIdAcceptor acceptor, IGraphElementIdProvider provider)
    {
      this.acceptor = acceptor;
      this.provider = provider;
    }

    @Override
    public final String getGraphId(
        IWriteContext context, IGraph graph)
    {
      ObjectReference<String> reference = new ObjectReference<String>();
      // A stored id wins; only elements without a stored entry reach the delegate provider.
      if ( !MapExtensions.tryGetValue(acceptor.graphIds, graph, reference)) {
        reference.value = provider.getGraphId(context, graph);
      }
      return reference.value;
    }

    @Override
    public final String getNodeId(
        IWriteContext context, INode node)
    {
      ObjectReference<String> reference = new ObjectReference<String>();
      if ( !MapExtensions.tryGetValue(acceptor.nodeIds, node, reference)) {
        reference.value = provider.getNodeId(context, node);
      }
      return reference.value;
    }

    @Override
    public final String getEdgeId(
        IWriteContext context, IEdge edge)
    {
      ObjectReference<String> reference = new ObjectReference<String>();
      if ( !MapExtensions.tryGetValue(acceptor.edgeIds, edge, reference)) {
        reference.value = provider.getEdgeId(context, edge);
      }
      return reference.value;
    }

    @Override
    public final String getPortId(
        IWriteContext context, IPort port)
    {
      ObjectReference<String> reference = new ObjectReference<String>();
      if ( !MapExtensions.tryGetValue(acceptor.portIds, port, reference)) {
        reference.value = provider.getPortId(context, port);
      }
      return reference.value;
    }

  }
}
