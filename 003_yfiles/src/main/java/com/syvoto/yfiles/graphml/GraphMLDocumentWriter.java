package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.StringExtensions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

final class GraphMLDocumentWriter {
  /** The output handlers to write elements for each scope. */
  private Map<KeyScope, List<OutputHandlerEntry>> handlersByScope;

  /** Provides identifiers for graph elements (nodes, ports, and edges) in the graphml document. */
  private IGraphElementIdProvider idProvider;

  /** The events instance. */
  private WriteEvents events;

  /** Tag that marks the dummy nodes created for edges with ports. */
  private static final Object LOCK = new Object();

  /** Collects edges to order them by group nodes, ports, and dangling edges. */
  private EdgeBookkeeping edgeBookkeeping;

  /** The edge reference handler entry; only set while writing the graphml element. */
  private OutputHandlerEntry pendingGraphHandler;

  /**
   * Start writing the document
   * @param context A WriteContext to use for every written item of the document
   */
  final void write(@Nonnull IWriteContext context) throws IOException {
    // Handlers are gathered per scope before anything is written, so every later step can look up
    // the key ids for its scope in handlersByScope.
    GraphMLWriter writer = LookupExtensions.safeLookup(GraphMLWriter.class, context);
    handlersByScope = new HashMap<>();
    for (KeyScope scope : collectKeyScopes(context)) {
      // ALL is only a marker in the scope list; no handlers are requested or keys written for it.
      if (scope == KeyScope.ALL) {
        continue;
      }

      Iterable<IOutputHandler> handlers = writer.getOutputHandlers(context, scope);
      List<OutputHandlerEntry> entries = new ArrayList<>();
      for (IOutputHandler handler : handlers) {
        entries.add(new OutputHandlerEntry(handler, null));
      }

      // The sort is ascending by precedence, and Collections.sort is stable, so handlers with
      // equal precedence keep the order the writer returned them in. The write loops rely on this
      // order: once one handler is above DEFAULT, all the ones after it are too.
      Collections.sort(entries, new Comparator<OutputHandlerEntry>() {
        @Override
        public int compare(OutputHandlerEntry o1, OutputHandlerEntry o2) {
          return o1.getHandler().getPrecedence().value() - o2.getHandler().getPrecedence().value();
        }
      });
      handlersByScope.put(scope, entries);
    }

    IGraphElementIdProvider idProvider = context.lookup(IGraphElementIdProvider.class);
    // When the context has no id provider, the default one is published in a child context.
    // Handlers that look the provider up, like EdgeReferenceHandler, then get the same instance
    // that assigns the node and edge ids here.
    if (idProvider != null) {
      this.idProvider = idProvider;
    } else {
      this.idProvider = new DefaultGraphElementIdProvider();
      ChildWriteContext childContext = new ChildWriteContext(context);
      childContext.setLookup(IGraphElementIdProvider.class, this.idProvider);
      context = childContext;
    }

    this.events = LookupExtensions.safeLookup(WriteEvents.class, context);
    writeDocument(context);
    // The handler map is cleared only on normal completion. An IOException leaves it filled until
    // the next write call replaces it.
    handlersByScope.clear();
  }

  /**
   * Collects all KeyScopes for which writing is required.
   * @param context The write context.
   * @return The KeyScopes.
   */
  private Iterable<KeyScope> collectKeyScopes(IWriteContext context) {
    List<KeyScope> scopes = new ArrayList<>();
    scopes.add(KeyScope.ALL);
    // Disabling nodes also drops the EDGE and PORT scopes, since those items are only written
    // inside nodes. GRAPH and GRAPHML keys are always collected.
    GraphItemTypes disabledItems = context.<GraphItemTypes>getSerializationProperty(SerializationProperties.DISABLE_ITEMS);
    boolean writeGraphItems = !GraphItemTypes.NODE.equals(disabledItems.and(GraphItemTypes.NODE));
    if (writeGraphItems) {
      scopes.add(KeyScope.NODE);
    }
    if (writeGraphItems && !GraphItemTypes.EDGE.equals(disabledItems.and(GraphItemTypes.EDGE))) {
      scopes.add(KeyScope.EDGE);
    }
    scopes.add(KeyScope.GRAPH);
    if (writeGraphItems && !GraphItemTypes.PORT.equals(disabledItems.and(GraphItemTypes.PORT))) {
      scopes.add(KeyScope.PORT);
    }
    scopes.add(KeyScope.GRAPHML);
    return scopes;
  }

  /**
   * Writes the entire GraphML graph to the xml writer
   * @param context The current writing context
   */
  private void writeDocument(@Nonnull IWriteContext context)throws IOException {
    IXmlWriter xmlWriter = context.getWriter();
    xmlWriter.writeStartDocument();
    events.onDocumentWriting(events, new WriteEventArgs(context, null));
    String comment = context.<String>getSerializationProperty(SerializationProperties.DOCUMENT_COMMENT);
    if (!StringExtensions.isNullOrEmpty(comment)) {
      xmlWriter.writeComment(comment);
    }
    edgeBookkeeping = new EdgeBookkeeping();
    try {
      this.writeGraphMLElement(context);
    } finally {
      // The bookkeeping lives only for one document and is dropped even when writing fails.
      edgeBookkeeping = null;
    }
    events.onDocumentWritten(events, new WriteEventArgs(context, null));
    xmlWriter.writeEndDocument();
  }


  /**
   * Writes the graphml element with its key definitions, its data elements and the top level graph.
   * @param context The current writing context
   */
  private void writeGraphMLElement(IWriteContext context)throws IOException {
    IXmlWriter xmlWriter = context.getWriter();

    xmlWriter.writeStartElement("graphml", "http://graphml.graphdrawing.org/xmlns");
    events.onGraphMLWriting(events, new WriteEventArgs(context, null));

    // Edges must be grouped before any key is written, because the edge reference key below
    // depends on whether any edge has ports.
    collectEdgeGroups(context);

    // The edge reference handler is only needed if edges and ports are written and some edge has ports.
    boolean hasEdgeWithPorts = GraphItemTypes.EDGE.equals((context).<GraphItemTypes>getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.EDGE))
          || GraphItemTypes.PORT.equals((context).<GraphItemTypes>getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT));

    // The edge reference handler exists only when neither edges nor ports are disabled and at
    // least one edge owns ports. It is then the handler for the dummy nodes that stand for such
    // edges.
    if (!hasEdgeWithPorts && edgeBookkeeping.getEdgesWithPorts().size() > 0) {
      pendingGraphHandler = new OutputHandlerEntry(new EdgeReferenceHandler(), null);
    } else {
      pendingGraphHandler = null;
    }

    // Assign the keyIds to output handlers
    assignKeyIds(context);

    // first write the data elements that have graph-level default values
    boolean graphWritten = false;
    for (OutputHandlerEntry entry : handlersByScope.get(KeyScope.GRAPHML)) {
      // The nested graph goes just before the first GRAPHML data element whose precedence is above
      // DEFAULT. For example, precedences LOW, DEFAULT, HIGH give data(LOW), data(DEFAULT), graph,
      // data(HIGH). If no handler is above DEFAULT, the graph comes after all data.
      if (!graphWritten && entry.getHandler().getPrecedence().value() > WritePrecedence.DEFAULT.value()) {
        writeGraphElement(context, context.getGraph());
        graphWritten = true;
      }
      writeDataElement(context, entry.getKeyId(), entry.getHandler());
    }

    if (!graphWritten) {
      writeGraphElement(context, context.getGraph());
    }
    events.onGraphMLWritten(events, new WriteEventArgs(context, null));
    xmlWriter.writeEndElement();
    // The edge reference handler is valid only while this element is open.
    pendingGraphHandler = null;
  }

  /**
   * Collects edges to order them by group nodes, ports, and dangling edges.
   * This only sorts the edges by owner if grouping is enabled.
   * @param context The current writing context
   */
  private void collectEdgeGroups(IWriteContext context) {
    IGraph graph = context.getGraph();

    if (GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled()) {
      for (IEdge edge : context.getGraph().getEdges()) {
        boolean hasPorts = edge.getPorts().size() > 0;
        INode sourceNode = GraphExtensions.getSourceNode(edge);
        INode targetNode = GraphExtensions.getTargetNode(edge);
        boolean isDanglingEdge = !(sourceNode != null && targetNode != null);

        if (hasPorts) {
          edgeBookkeeping.getEdgesWithPorts().add(edge);
        }

        if (isDanglingEdge) {
          edgeBookkeeping.setHasDanglingEdges(true);
        }

        // Edges with ports and dangling edges belong to the root level,
        // all others to the nearest common ancestor of their end nodes.
        INode owner = hasPorts || isDanglingEdge ? null : GroupedGraphExtensions.getGroupingSupport(graph).getNearestCommonAncestor(sourceNode, targetNode);

        List<IEdge> edges = edgeBookkeeping.getEdgesByNode().getValue(owner);
        if (edges == null) {
          edges = new ArrayList<>();
          edgeBookkeeping.getEdgesByNode().setValue(owner, edges);
        }
        edges.add(edge);
      }
    } else {
      // Without grouping only the ports and dangling information is collected. The edges
      // themselves are later taken straight from the graph.
      for (IEdge edge: context.getGraph().getEdges()) {
        if (edge.getPorts().size() > 0) {
          edgeBookkeeping.getEdgesWithPorts().add(edge);
        }

        INode sourceNode = GraphExtensions.getSourceNode(edge);
        INode targetNode = GraphExtensions.getTargetNode(edge);

        if (!(sourceNode != null && targetNode != null)) {
          edgeBookkeeping.setHasDanglingEdges(true);
        }
      }
    }
  }

  /**
   * Assigns key ids to the output handlers and writes their key elements.
   * @param context The current writing context
   */
  private void assignKeyIds(IWriteContext context)throws IOException {
    int keyIndex = 0;
    HashSet<String> usedKeyIds = new HashSet<>();
    HashMap<IOutputHandler, String> handlerKeyIds = new HashMap<>();
    for (KeyScope scope : collectKeyScopes(context)) {
      if (scope == KeyScope.ALL) {
        continue;
      }

      List<OutputHandlerEntry> entries = handlersByScope.get(scope);
      // The edge reference handler gets a NODE-scope key, but it is added to a copy of the list.
      // Regular nodes therefore never write it; only dummy nodes do, through pendingGraphHandler.
      if (scope == KeyScope.NODE && pendingGraphHandler != null) {
        entries = ArrayListHelper.createArrayList(entries);
        entries.add(pendingGraphHandler);
      }
      for (OutputHandlerEntry entry : entries) {
        IOutputHandler handler = entry.getHandler();
        ObjectReference<String> keyId = new ObjectReference<>();
        // A handler returned for several scopes gets a single key element, and all its entries
        // share that id.
        if (MapExtensions.tryGetValue(handlerKeyIds, handler, keyId)) {
          entry.setKeyId(keyId.value);
          continue;
        }

        // The id is "d" plus the running index unless the handler declares its own id attribute,
        // either without a namespace or in the GraphML namespace. A taken id falls back to the
        // next free "dN". For example, handler A declaring "d1" gets d1 and moves the index to 1.
        // Handler B without an id first tries d1, finds it taken, and gets d2; the index then
        // becomes 3.
        keyId.value = "d" + keyIndex;

        //before we assign a new key id, check whether the output handler provides a default id
        for (GraphMLXmlAttribute attribute : entry.getHandler().getKeyDefinitionAttributes()) {
          String ns = attribute.getName().getNamespaceName();
          if ((ns == null || StringExtensions.equals(attribute.getName().getNamespaceName(), "http://graphml.graphdrawing.org/xmlns"))
              && StringExtensions.equals("id", attribute.getName().getLocalName())) {
            keyId.value = attribute.getValue();
            break;
          }
        }
        //if the key id is already taken, auto-generate one
        while (usedKeyIds.contains(keyId.value)) {
          keyIndex++;
          keyId.value = "d" + keyIndex;
        }
        usedKeyIds.add(keyId.value);
        entry.setKeyId(keyId.value);
        handlerKeyIds.put(handler, keyId.value);
        writeKeyElement(context, entry.getHandler(), keyId.value);
        // The index advances even when a declared id was used, so generated ids never reuse that
        // index position.
        keyIndex++;
      }
    }
  }

  /**
   * Writes the key element for data elements.
   * For each output handler exactly one key element is written.
   * The key element contains the schema for the data elements that have this handler set.
   * If the handler provides additional key-definition attributes, they are written as well, except for id.
   * @param context The current writing context
   * @param handler The output handler for which to write the schema
   * @param keyId The key id of the output handler
   */
  private void writeKeyElement(IWriteContext context, IOutputHandler handler, String keyId)throws IOException {
    IXmlWriter xmlWriter = context.getWriter();
    xmlWriter.writeStartElement("key", "http://graphml.graphdrawing.org/xmlns");
    XmlAttributeWriter.writeAttribute(xmlWriter, "id", keyId);

    IXamlPrefixMapper prefixMapper = createPrefixMapper(context);
    for (GraphMLXmlAttribute attribute : handler.getKeyDefinitionAttributes()) {
      XmlName name = attribute.getName();
      // The id attribute was already written from keyId. Writing the handler's own id attribute as
      // well would duplicate it.
      if (XmlName.equals(name, XmlName.get("id", null))
          || XmlName.equals(name, XmlName.get("id", "http://graphml.graphdrawing.org/xmlns"))) {
        continue;
      }
      String localName = name.getLocalName();
      String namespaceURI = name.getNamespaceName();
      String v = attribute.getValue();
      // The prefix comes from the context's mapper or the NAMESPACE_PREFIX_MAPPING property. A
      // namespace without a mapping yields a null prefix.
      String prefix = prefixMapper.getPrefixOfNamespace(namespaceURI);
      xmlWriter.writeAttribute(prefix, localName, namespaceURI, v);
    }

    events.onKeyWriting(events, new WriteEventArgs(context, handler));
    handler.writeKeyDefinitionContent(context);
    events.onKeyWritten(events, new WriteEventArgs(context, handler));
    xmlWriter.writeEndElement();
  }

  /**
   * Writes the data element.
   * The data element contains the data added using the specified output handler for the graphml element.
   * @param context The current writing context
   * @param keyId The key id for the output handler
   * @param handler The output handler for which to write the data element
   */
  private void writeDataElement(
      IWriteContext context, String keyId, IOutputHandler handler)
        throws IOException {
    // A handler reporting its default value produces no data element at all, not an empty one.
    if (!handler.isDefaultValue(context)) {
      context.getWriter().writeStartElement("data", "http://graphml.graphdrawing.org/xmlns");
      XmlAttributeWriter.writeAttribute(context.getWriter(), "key", keyId);

      IXamlPrefixMapper prefixMapper = createPrefixMapper(context);

      for (GraphMLXmlAttribute attribute : handler.getDataTagAttributes()) {
        XmlName name = attribute.getName();
        // The key attribute is written from keyId above, so a handler-supplied key attribute is
        // skipped.
        if (XmlName.equals(name, XmlName.get("key", null))
            || XmlName.equals(name, XmlName.get("key", "http://graphml.graphdrawing.org/xmlns"))) {
          continue;
        }
        String localName = name.getLocalName();
        String namespaceURI = name.getNamespaceName();
        String o = attribute.getValue();
        String prefix = prefixMapper.getPrefixOfNamespace(namespaceURI);
        context.getWriter().writeAttribute(prefix, localName, namespaceURI, o);
      }

      events.onDataWriting(events, new WriteEventArgs(context, handler));
      handler.writeValue(context);
      events.onDataWritten(events, new WriteEventArgs(context, handler));
      context.getWriter().writeEndElement();
    }
  }

  /**
   * Writes a graph element.
   * @param context The current writing context
   * @param graph The graph to write
   */
  private void writeGraphElement(
          IWriteContext context, IGraph graph) throws IOException {
    ChildWriteContext childContext = new ChildWriteContext(context, context.getGraph());

    // The GRAPH scope is set on the child context so that handlers writing graph data see the
    // right scope.
    childContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.GRAPH);
    childContext.getWriter().writeStartElement("graph", "http://graphml.graphdrawing.org/xmlns");

    String graphId = getIdProvider().getGraphId(childContext, graph);
    if (graphId != null) {
      XmlAttributeWriter.writeAttribute(childContext.getWriter(), "id", graphId);
    }
    events.onGraphWriting(events, new WriteEventArgs(childContext, graph));

    // First write the data elements that hint that children depend on their values
    boolean nodeCount = false;
    for (OutputHandlerEntry entry : handlersByScope.get(KeyScope.GRAPH)) {
      // This follows the same rule as the graphml element: nodes and edges go just before the
      // first GRAPH handler above DEFAULT, otherwise after all graph data.
      if (!nodeCount && entry.getHandler().getPrecedence().value()> WritePrecedence.DEFAULT.value()) {
        writeNodesAndEdges(childContext);
        nodeCount = true;
      }
      writeDataElement(childContext, entry.getKeyId(), entry.getHandler());
    }

    if (!nodeCount) {
      writeNodesAndEdges(childContext);
    }
    events.onGraphWritten(events, new WriteEventArgs(childContext, graph));

    childContext.getWriter().writeEndElement();
  }

  /**
   * Writes the nodes of the current graph level, their ports, and (depending on grouping) the edges that
   * belong to this level.
   * @param context The current writing context
   */
  private void writeNodesAndEdges(IWriteContext context)throws IOException {
    // Without nodes, neither nodes nor edges are written, so the graph element keeps only its
    // data.
    if (GraphItemTypes.NODE.equals((context).<GraphItemTypes>getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.NODE))) {
      return;
    }
    IGraph graph = context.getGraph();
    INode owningGroupNode = null;
    boolean isGroupingEnabled = GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled();
    Iterable<INode> nodes;

    if (!isGroupingEnabled) {
      nodes = context.getGraph().getNodes();
    } else if (context.getObjectStack().size() <= 2) {
      owningGroupNode = null;
      nodes = graph.getChildren(null);
    } else {
      owningGroupNode = (INode) (context.getObjectStack().getItem(1));
      nodes = graph.getChildren(owningGroupNode);
    }

    for (INode node : nodes) {
      ChildWriteContext nodeContext = new ChildWriteContext(context, node);
      nodeContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.NODE);
      writeNode(nodeContext, node);
    }

    if (GraphItemTypes.EDGE.equals((context).<GraphItemTypes>getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.EDGE))) {
      return;
    }
    // With grouping, only the edges whose owner is this group node are written here; null stands
    // for the root. No entry for an owner means no edges at that level.
    Iterable<IEdge> edges = isGroupingEnabled ? edgeBookkeeping.getEdgesByNode().getValue(owningGroupNode) : context.getGraph().getEdges();
    if (edges == null) {
      edges = IEnumerable.EMPTY;
    }

    HashMap<IPort, IPort> portReplacementMap = new HashMap<>();
    HashMap<IEdge, INode> dummyNodeMap = new HashMap<>();

    //on the root level, edges with ports are represented by dummy nodes that carry these ports
    if (owningGroupNode == null && pendingGraphHandler != null) {
      for (IEdge edge : edgeBookkeeping.getEdgesWithPorts()) {
        INode dummyNode = createDummyNode(context, edge, portReplacementMap, dummyNodeMap);
        ChildWriteContext nodeContext = new ChildWriteContext(context, null);
        nodeContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, edge);
        writeDummyNode(nodeContext, dummyNode, edge);
      }
    }

    for (IEdge edge : edges) {
      // Port resolution runs only when some edge has an end that is not a node port. Otherwise
      // every edge is written with its own ports.
      if (edgeBookkeeping.hasDanglingEdgesFlag()) {
        IPort sourcePort = resolvePort(context, edge.getSourcePort(), portReplacementMap);
        IPort targetPort = resolvePort(context, edge.getTargetPort(), portReplacementMap);

        // Ends that resolve to themselves are node ports and need no replacement. Replaced ends
        // point to dummy node ports. An end that resolves to null causes the edge to be skipped.
        if (sourcePort == edge.getSourcePort() && targetPort == edge.getTargetPort()) {
          writeEdgeWithContext(context, edge);
        } else if (sourcePort != null && targetPort != null) {
          // ports at edges are replaced with the ports of the dummy nodes
          ChildWriteContext edgeContext = new ChildWriteContext(context, edge);
          edgeContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.EDGE);
          writeEdge(edgeContext, edge, sourcePort, targetPort);
        }
        // edges with an end that cannot be resolved are not written
      } else {
        writeEdgeWithContext(context, edge);
      }
    }
  }

  private static IPort resolvePort(IWriteContext context, IPort port, HashMap<IPort, IPort> portReplacementMap) {
    // Node ports are kept as they are. Edge ports map to their dummy node copies. Anything else
    // yields null.
    if(port.getOwner() instanceof INode) {
      return port;
    }
    if(port.getOwner() instanceof IEdge) {
      // the port belongs to an edge: use its replacement at the dummy node
      ObjectReference<IPort> replacement = new ObjectReference<>();
      if (MapExtensions.tryGetValue(portReplacementMap, port, replacement)) {
        return replacement.value;
      }
    }
    return null;
  }

  private static INode createDummyNode(IWriteContext context, IEdge edge, HashMap<IPort, IPort> portReplacementMap, HashMap<IEdge, INode> dummyNodeMap) {
    ObjectReference<INode> dummyNodeReference = new ObjectReference<>();
    // Each edge gets at most one dummy node, reused across calls through dummyNodeMap. Each port
    // is copied at most once through portReplacementMap.
    if (!MapExtensions.tryGetValue(dummyNodeMap, edge, dummyNodeReference)) {
      SimpleNode simpleNode = new SimpleNode();
      // The LOCK tag marks the node as a dummy. It is laid out as a zero-size rectangle with a
      // void style, and has no labels.
      simpleNode.setTag(LOCK);
      simpleNode.setPorts(new ListEnumerable<IPort>());
      simpleNode.setLabels(IListEnumerable.EMPTY);
      simpleNode.setLayout(new MutableRectangle(0d, 0d, 0d, 0d));
      simpleNode.setStyle(VoidNodeStyle.INSTANCE);
      dummyNodeReference.value = simpleNode;
      dummyNodeMap.put(edge, dummyNodeReference.value);
    }

    for(IPort port: edge.getPorts()) {
      ObjectReference<IPort> source = new ObjectReference<>();
      if (!MapExtensions.tryGetValue(portReplacementMap, port, source)) {

        // The cast depends on the ListEnumerable set a few lines above, which exposes a mutable
        // backing list for adding the copied ports.
        ArrayList<IPort> ports = (ArrayList<IPort>) ((ListEnumerable<IPort>) dummyNodeReference.value.getPorts())
                .getBackingEnumerable();

        // The copy shares the original's location parameter, tag and style objects but belongs to
        // the dummy node.
        SimplePort replacementPort = new SimplePort(dummyNodeReference.value, port.getLocationParameter());
        replacementPort.setTag(port.getTag());
        replacementPort.setStyle(port.getStyle());
        source.value = replacementPort;
        ports.add(source.value);
        portReplacementMap.put(port, source.value);
      }
    }
    return dummyNodeReference.value;
  }

  private void writeEdgeWithContext(
      IWriteContext context, IEdge edge
    )throws IOException {
    ChildWriteContext edgeContext = new ChildWriteContext(context, edge);
    edgeContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.EDGE);
    writeEdge(edgeContext, edge, edge.getSourcePort(), edge.getTargetPort());
  }

  private void writeEdge(
          IWriteContext context, IEdge edge, IPort sourcePort, IPort targetPort)
        throws IOException {
    INode sourceNode = sourcePort.getOwner() instanceof INode ? (INode) (sourcePort.getOwner()) : null;
    INode targetNode = targetPort.getOwner() instanceof INode ? (INode) (targetPort.getOwner()) : null;
    if (!(sourceNode != null && targetNode != null)) {
      // Both ends must be node ports by now; edge ports must already have been replaced with dummy
      // node ports.
      throw new IllegalArgumentException("Trying to write an edge-to-edge without dummy nodes");
    }
    String sourceNodeId;
    String targetNodeId;

    //Do we write ports at all?
    boolean writePorts = !GraphItemTypes.PORT.equals(context.<GraphItemTypes>getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT));

    // a replaced port belongs to a dummy node that represents the edge owning the original port
    if (edge.getSourcePort() == null || sourcePort == edge.getSourcePort()) {
      sourceNodeId = getIdProvider().getNodeId(context, sourceNode);
    } else {
      ChildWriteContext nodeContext = new ChildWriteContext(context, sourcePort.getOwner());
      nodeContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, edge.getSourcePort().getOwner() instanceof IEdge ? (IEdge) (edge.getSourcePort().getOwner()) : null);
      sourceNodeId = getIdProvider().getNodeId(nodeContext, sourceNode);
    }

    if (edge.getTargetPort() == null || targetPort == edge.getTargetPort()) {
      targetNodeId = getIdProvider().getNodeId(context, targetNode);
    } else {
      ChildWriteContext nodeContext = new ChildWriteContext(context, targetPort.getOwner());
      nodeContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, edge.getTargetPort().getOwner() instanceof IEdge ? (IEdge) (edge.getTargetPort().getOwner()) : null);
      targetNodeId = getIdProvider().getNodeId(nodeContext, targetNode);
    }

    String edgeId = getIdProvider().getEdgeId(context, edge);

    context.getWriter().writeStartElement("edge", "http://graphml.graphdrawing.org/xmlns");
    XmlAttributeWriter.writeAttribute(context.getWriter(), "id", edgeId);

    XmlAttributeWriter.writeAttribute(context.getWriter(), "source", sourceNodeId);
    XmlAttributeWriter.writeAttribute(context.getWriter(), "target", targetNodeId);

    if (writePorts) {
      // Port ids are taken from the edge's original ports, not from the dummy node replacements.
      String sourcePortId = getIdProvider().getPortId(context, edge.getSourcePort());
      XmlAttributeWriter.writeAttribute(context.getWriter(), "sourceport", sourcePortId);

      String targetPortId = getIdProvider().getPortId(context, edge.getTargetPort());
      XmlAttributeWriter.writeAttribute(context.getWriter(), "targetport", targetPortId);
    }

    events.onEdgeWriting(events, new WriteEventArgs(context, edge));

    for (OutputHandlerEntry entry : handlersByScope.get(KeyScope.EDGE)) {
      writeDataElement(context, entry.getKeyId(), entry.getHandler());
    }

    events.onEdgeWritten(events, new WriteEventArgs(context, edge));
    context.getWriter().writeEndElement();
  }

  /**
   * Writes a node.
   * Its content is written before the first data element whose output handler has a precedence above
   * the default, or after all data elements.
   * @param context  The current writing context
   * @param node The node to write
   */
  private void writeNode(IWriteContext context, INode node) throws IOException {
    String nodeId = getIdProvider().getNodeId(context,node);

    context.getWriter().writeStartElement("node", "http://graphml.graphdrawing.org/xmlns");
    XmlAttributeWriter.writeAttribute(context.getWriter(), "id", nodeId);

    events.onNodeWriting(events, new WriteEventArgs(context, node));

    // first write the data elements that hint that children depend on their values
    boolean contentWritten = false;
    for (OutputHandlerEntry entry : handlersByScope.get(KeyScope.NODE)) {
      // Content placement follows the same precedence rule as the graph element: before the first
      // NODE handler above DEFAULT, otherwise after all node data.
      if (!contentWritten && entry.getHandler().getPrecedence().value() > WritePrecedence.DEFAULT.value()) {
        writeNodeContent(context, node);
        contentWritten = true;
      }
      writeDataElement(context, entry.getKeyId(), entry.getHandler());
    }

    if (!contentWritten) {
      writeNodeContent(context, node);
    }
    events.onNodeWritten(events, new WriteEventArgs(context, node));
    context.getWriter().writeEndElement();
  }

  /**
   * Writes a dummy node that stands for an edge with ports, together with the edge reference and the ports.
   * @param context The current writing context
   * @param node The dummy node to write
   * @param portOwnerOfRepresentedEdge The edge whose ports are written
   */
  private void writeDummyNode(IWriteContext context, @Nonnull INode node, @Nonnull IPortOwner portOwnerOfRepresentedEdge)
    throws IOException {
    ChildWriteContext childContext = new ChildWriteContext(context, node);
    String nodeId = getIdProvider().getNodeId(childContext, node);

    context.getWriter().writeStartElement("node", "http://graphml.graphdrawing.org/xmlns");
    XmlAttributeWriter.writeAttribute(context.getWriter(), "id", nodeId);
    OutputHandlerEntry edgeRefHandler = pendingGraphHandler;
    // A dummy node gets only the edge reference data and the represented edge's ports, with no
    // regular NODE-scope data.
    writeDataElement(context, edgeRefHandler.getKeyId(), edgeRefHandler.getHandler());
    writePorts(context, portOwnerOfRepresentedEdge);
    context.getWriter().writeEndElement();
  }

  /**
   * Writes the child graph of a group node and the ports of the node.
   * @param context The current writing context
   * @param node The node to write
   */
  private void writeNodeContent(IWriteContext context, INode node) throws IOException {
    // A group node's nested graph is written before its ports.
    if (context.getGraph().isGroupNode(node)) {
      writeGraphElement(context, context.getGraph());
    }

    if (!GraphItemTypes.PORT.equals((context).<GraphItemTypes>getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT))) {
      writePorts(context, (IPortOwner)node);
    }
  }

  /**
   * The owner may be a node or, for dummy nodes, the edge whose ports are written.
   */
  private void writePorts(IWriteContext context, IPortOwner portOwner) throws IOException {
    for (final IPort port : portOwner.getPorts()) {
      writePort(context, port);
    }
  }

  /**
   * Writes a port.
   * Ports can be populated by graph elements that have been assigned with output handlers having the PORT
   * scope.
   * @param context The current writing context
   * @param port The port to write
   */
  private void writePort(IWriteContext context, IPort port) throws IOException {
    ChildWriteContext portContext = new ChildWriteContext(context, port);
    portContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.PORT);

    String portId = getIdProvider().getPortId(portContext, port);
    portContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.PORT);
    portContext.getWriter().writeStartElement("port", "http://graphml.graphdrawing.org/xmlns");
    XmlAttributeWriter.writeAttribute(portContext.getWriter(), "name", portId);
    events.onPortWriting(events, new WriteEventArgs(portContext, port));

    for (final OutputHandlerEntry entry : handlersByScope.get(KeyScope.PORT)) {
      writeDataElement(portContext, entry.getKeyId(), entry.getHandler());
    }

    events.onPortWritten(events, new WriteEventArgs(portContext, port));
    portContext.getWriter().writeEndElement();
  }

  private IGraphElementIdProvider getIdProvider() {
    return idProvider;
  }

  /**
   * Returns the prefix mapper of the context or one built from the namespace prefix mapping property.
   */
  private static IXamlPrefixMapper createPrefixMapper(IWriteContext context) {
    IXamlPrefixMapper mapper = context.lookup(IXamlPrefixMapper.class);
    if (mapper != null) {
      return mapper;
    }
    return NamespacePrefixMapper.create(context.getSerializationProperty(SerializationProperties.NAMESPACE_PREFIX_MAPPING));
  }


  /**
   * Callback class to write edge references.
   */
  private static class EdgeReferenceHandler extends MapperOutputHandler<INode, String> {
    public EdgeReferenceHandler() {
      super(INode.class, String.class, "EdgeReference");
      setKeyDefinitionUri("http://www.syvoto.com/xml/yfiles-common/2.0/EdgeReference");
      setKeyDefaultWritingEnabled(false);
    }

    @Override
    public boolean isDefaultValue(IWriteContext context) {
      // The edge reference is written only in contexts that carry a represented edge, which means
      // only for dummy nodes.
      return context.<IEdge>getSerializationProperty(SerializationProperties.REPRESENTED_EDGE) == null;
    }

    @Override
    protected String getValue(IWriteContext context, INode item) {
      IEdge edge = (context).<IEdge>getSerializationProperty(SerializationProperties.REPRESENTED_EDGE);
      IGraphElementIdProvider idProvider = LookupExtensions.safeLookup(IGraphElementIdProvider.class, context);
      ChildWriteContext childContext = new ChildWriteContext(context);
      childContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, edge);
      // The represented edge is copied into a fresh child context so the id provider sees it while
      // producing the edge id.
      return idProvider.getEdgeId(childContext, edge);
    }

    @Override
    protected void writeValueCore(IWriteContext context, String value) {
      // Values matching the CDATA pattern are written as a CDATA section; all others are written
      // as escaped text.
      if (GraphMLIOHandler.CDATA_PATTERN.isMatch(value)) {
        context.getWriter().writeCData(value);
        return;
      }
      context.getWriter().writeString(value);
    }
  }

  /**
   * The collected edges: the edges per owning group node, the edges with ports, and whether there are
   * dangling edges.
   */
  private static class EdgeBookkeeping {
    private IMapper<INode, List<IEdge>> edgesByNode;
    private List<IEdge> edgesWithPorts;
    private boolean hasDanglingEdges;

    EdgeBookkeeping() {
      // The map starts empty. Owners are added as edges are collected, and null stands for the
      // root level.
      edgesByNode = new Mapper<INode, List<IEdge>>(List.class);
      edgesWithPorts = new ArrayList<IEdge>();
    }

    public final boolean hasDanglingEdgesFlag() {
      return hasDanglingEdges;
    }

    /**
     * Setter for {@link #hasDanglingEdgesFlag()}.
     */
    public final void setHasDanglingEdges(boolean value) {
      this.hasDanglingEdges = value;
    }

    public final IMapper<INode, List<IEdge>> getEdgesByNode() {
      return edgesByNode;
    }

    public final List<IEdge> getEdgesWithPorts() {
      return edgesWithPorts;
    }
  }

  /**
   * Represents an entry for an output Handler consisting of the handler itself and its key Id.
   */
  private static class OutputHandlerEntry {
    private IOutputHandler handler;
    public final IOutputHandler getHandler() {
      return handler;
    }

    private final void setHandler(IOutputHandler value) {
      handler = value;
    }
    private String keyId;
    public final String getKeyId() {
      return keyId;
    }

    public final void setKeyId(String value) {
      keyId = value;
    }


    public OutputHandlerEntry(IOutputHandler handler, String keyId) {
      setHandler(handler);
      setKeyId(keyId);
    }

  }

  private static final class NamespacePrefixMapper implements IXamlPrefixMapper {
    final Map<String, String> namespaceToPrefix;
    final Map<String, String> prefixToNamespace;

    private NamespacePrefixMapper(Map<String, String> namespaceToPrefix, Map<String, String> prefixToNamespace)
    {
      this.namespaceToPrefix = namespaceToPrefix;
      this.prefixToNamespace = prefixToNamespace;
    }

    @Override
    public String getPrefixOfNamespace(String namespace) {
      return namespaceToPrefix.get(namespace);
    }

    @Override
    public String getNamespaceOfPrefix(String prefix) {
      return prefixToNamespace.get(prefix);
    }

    static IXamlPrefixMapper create(Map<String, String> namespacePrefixMap)
    {
      // The inverse map takes prefix to namespace. If two namespaces share a prefix, the later
      // entry wins.
      if (namespacePrefixMap != null && !namespacePrefixMap.isEmpty()) {
        Map<String, String> inverseMap = new HashMap<>();
        for (Map.Entry<String, String> entry : namespacePrefixMap.entrySet()) {
          inverseMap.put(entry.getValue(), entry.getKey());
        }
        return new NamespacePrefixMapper(namespacePrefixMap, inverseMap);
      }

      // Without mappings, both directions share one empty map, so every lookup returns null.
      Map<String, String> emptyMappings = new HashMap<>(1);
      return new NamespacePrefixMapper(emptyMappings, emptyMappings);
    }
  }
}
