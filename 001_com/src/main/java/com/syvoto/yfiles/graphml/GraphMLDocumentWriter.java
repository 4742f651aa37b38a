/*
 * Serializes a graph as a GraphML document: key definitions first, then the nested graph, node,
 * edge and port elements, each with its data elements. write sorts each key scope's output
 * handlers by precedence, picks an id provider and then drives writeDocument, which hands off to
 * writeGraphMLElement. Edges that own ports, or that end at another edge's port, cannot be written
 * directly, so collectEdges records them in an EdgeBuffer. writeGraphContent then emits
 * placeholder nodes that carry those ports and point back to their edge. The instance fields are
 * shared state that is valid only during one write call.
 */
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

/** 
 Class responsible for the XML generation during GraphML document writing.
*/
final class GraphMLDocumentWriter{
  /**
   * Sorted output handlers for each scope that write() includes, excluding ALL; filled by write()
   * and cleared when it ends, so scopes excluded by getKeyScopes have no entry and get() returns
   * null for them.
   */
  private Map<KeyScope, java.util.List<HandlerEntry>> handlersByScope;

  /**
   * Either the provider found in the context or a new EdgePartitionInfo; node, edge, port and
   * graph ids all come from it.
   */
  private IGraphElementIdProvider idProvider;

  /**
   * Receives every writing and written event raised while the document is produced.
   */
  private WriteEventDispatcher events;

  /** 
   A unique object to mark dummy nodes.
  */
  private static final Object dummyNodeTag = new Object();
  /**
   * Non-null only while writeDocument runs; the finally block there resets it.
   */
  private EdgeBuffer edgeBuffer;
  /**
   * Entry for the EdgeReference key; set only inside writeGraphMLElement, and only when
   * placeholder nodes for edges will be written.
   */
  private HandlerEntry edgeReferenceEntry;


  /** 
   Writes the document.
   @param context The context
   @throws IOException On I/O failure
  */
  final void write(@Nonnull IWriteContext context) throws IOException {
    // safeLookup is used here, so a context without a GraphMLWriter gives no handlers to work
    // with.
    GraphMLWriter writer = LookupExtensions.<GraphMLWriter>safeLookup(GraphMLWriter.class, context);
    // A new map for each call, so handlers looked up by an earlier write are not reused.
    this.handlersByScope = new HashMap<com.syvoto.yfiles.graphml.KeyScope, java.util.List<com.syvoto.yfiles.graphml.GraphMLDocumentWriter.HandlerEntry>>();
    // ALL is skipped because it names no element that can hold data; every other scope keeps its
    // own list, even when a handler appears in several.
    for (KeyScope scope : getKeyScopes(context)) {
      if (scope == KeyScope.ALL) {
        continue;
      }

      // build list of output handlers that write per instance data
      Iterable<IOutputHandler> outputHandlers = writer.getOutputHandlers(context, scope);
      List<HandlerEntry> handlerEntries = new ArrayList<HandlerEntry>();
      for (IOutputHandler handler : outputHandlers) {
        // note that the key is not yet known!
        handlerEntries.add(new HandlerEntry(handler, null));
      }

      // sort with respect to output precedence
      Collections.sort(handlerEntries, new Comparator<HandlerEntry>() {
         @Override
         public int compare(GraphMLDocumentWriter.HandlerEntry o1, GraphMLDocumentWriter.HandlerEntry o2) {
           // Ascending precedence value, so handlers with a lower value write their data elements
           // before those with a higher one.
           return o1.getHandler().getPrecedence().value() - o2.getHandler().getPrecedence().value();
         }
      });
      handlersByScope.put(scope, handlerEntries);
    }

    IGraphElementIdProvider provider = context.lookup(IGraphElementIdProvider.class);
    if (provider != null) {
      idProvider = provider;
    } else {
      // With no provider in the context, a default one is created and put into a child context.
      // EdgeReferenceHandler.getValue finds the provider by lookup, so this is how it reaches the
      // same instance that this class uses.
      idProvider = new EdgePartitionInfo();

      ChildWriteContext childContext = new ChildWriteContext(context);
      childContext.setLookup(IGraphElementIdProvider.class, idProvider);
      context = childContext;
    }

    // Looked up after the context swap, so the dispatcher is resolved through the child context
    // when one was created.
    this.events = LookupExtensions.<WriteEventDispatcher>safeLookup(WriteEventDispatcher.class, context);
    writeDocument(context);

    // Clearing the handlers drops references to them once the document is written; on an exception
    // the map stays filled until the next write replaces it.
    handlersByScope.clear();
  }

  private Iterable<KeyScope> getKeyScopes(IWriteContext context) {
    // The order here is also the order in which assignKeyIds writes key elements: node, edge,
    // graph, port, then graphml keys.
    List<KeyScope> scopes = new ArrayList<KeyScope>();
    scopes.add(KeyScope.ALL);

    GraphItemTypes disabledItems = context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS);
    // DISABLE_ITEMS is a set of flags; and() masks it, so equality with NODE means the node flag
    // is set.
    boolean writeNodes = !GraphItemTypes.NODE.equals(disabledItems.and(GraphItemTypes.NODE));
    if (writeNodes) {
      scopes.add(KeyScope.NODE);

      // Edge and port scopes depend on nodes being written, because edges and ports are only
      // written inside graph content, which needs nodes.
      if (!GraphItemTypes.EDGE.equals(disabledItems.and(GraphItemTypes.EDGE))) {
        scopes.add(KeyScope.EDGE);
      }

    }
    scopes.add(KeyScope.GRAPH);
    if (writeNodes && !GraphItemTypes.PORT.equals(disabledItems.and(GraphItemTypes.PORT))) {
      scopes.add(KeyScope.PORT);
    }
    scopes.add(KeyScope.GRAPHML);
    return scopes;
  }

  private void writeDocument(@Nonnull IWriteContext context) throws IOException {
    IXmlWriter writer = context.getWriter();
    // The document comment is written after the writing event and before the root element, so
    // listeners of that event can still emit content ahead of it.
    writer.writeStartDocument();

    events.onDocumentWriting(events, new WriteEventArgs(context, null));
    String comment = context.getSerializationProperty(SerializationProperties.DOCUMENT_COMMENT);
    if (!StringExtensions.isNullOrEmpty(comment)) {
        writer.writeComment(comment);
    }

    // The buffer is created here and reset in finally, so it does not keep edge references after
    // the write, whether it finishes or fails.
    this.edgeBuffer = new EdgeBuffer();
    try{
      writeGraphMLElement(context);
    }
    finally{
      this.edgeBuffer = null;
    }
    // The written event is skipped when writeGraphMLElement throws, because the finally block only
    // resets the buffer.
    events.onDocumentWritten(events, new WriteEventArgs(context, null));
    writer.writeEndDocument();
  }

  private void writeGraphMLElement(IWriteContext context) throws IOException {
    IXmlWriter writer = context.getWriter();
    // The root element starts before collectEdges and assignKeyIds, because key elements have to
    // be its first children.
    writer.writeStartElement("graphml", "http://graphml.graphdrawing.org/xmlns");
    events.onGraphMLWriting(events, new WriteEventArgs(context, null));

    // find and save edges that cannot be written as child of a node
    collectEdges(context);

    // Placeholder nodes need edges to be written and need ports to carry the edge's ports, so
    // either flag in DISABLE_ITEMS rules them out.
    boolean hasDummyNodes = !GraphItemTypes.EDGE.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.EDGE)) && !GraphItemTypes.PORT.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT));
    // The EdgeReference key exists only if at least one edge owns ports. When it is null,
    // assignKeyIds adds no key for it and writeGraphContent writes no dummy nodes, so
    // writeDummyNode is never reached.
    if (hasDummyNodes && edgeBuffer.getAllEdges().size() > 0) {
      EdgeReferenceHandler edgeReferenceHandler = new EdgeReferenceHandler();
      this.edgeReferenceEntry = new HandlerEntry(edgeReferenceHandler, null);
    }
    else{
      this.edgeReferenceEntry = null;
    }

    // Writes every key element now, before any graph content, and stores the chosen id in each
    // HandlerEntry so that writeData can reference it.
    assignKeyIds(context);

    boolean wroteGraph = false;
    // Handlers are in ascending precedence. The graph is written once, just before the first
    // handler whose precedence is above DEFAULT. For precedences DEFAULT, DEFAULT, higher, the
    // output is data, data, graph, data.
    for (HandlerEntry handler : handlersByScope.get(KeyScope.GRAPHML)) {
      if (!wroteGraph && handler.getHandler().getPrecedence().value() > WritePrecedence.DEFAULT.value()) {
        writeGraph(context, context.getGraph());
        wroteGraph = true;
      }
      writeData(context, handler.getKey(), handler.getHandler());
    }
    // Covers the case where no handler, or none above DEFAULT, exists: the graph then follows all
    // graphml-level data.
    if (!wroteGraph) {
      writeGraph(context, context.getGraph());
    }

    events.onGraphMLWritten(events, new WriteEventArgs(context, null));
    writer.writeEndElement();

    // Reset so that no later call can see a reference entry left over from this document.
    this.edgeReferenceEntry = null;
  }

  private void collectEdges(IWriteContext context) {
    IGraph graph = context.getGraph();
    // Edges are only sorted by level when grouping is enabled; without grouping, writeGraphContent
    // reads graph.getEdges() and ignores edgesByNode.
    if (GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled()) {
      for (IEdge edge : context.getGraph().getEdges()) {
        // An edge with ports of its own is written with a placeholder node, which carries those
        // ports so other edges can attach to them.
        boolean savedEdge = edge.getPorts().size() > 0;
        INode sourceNode = GraphExtensions.getSourceNode(edge);
        INode targetNode = GraphExtensions.getTargetNode(edge);
        // A source or target node that is null means the edge ends at a port owned by something
        // else, such as another edge.
        boolean danglingEdge = sourceNode == null || targetNode == null;
        if (savedEdge) {
          edgeBuffer.getAllEdges().add(edge);
        }
        if (danglingEdge) {
          edgeBuffer.setDangling(true);
        }

        // edges that need dummy nodes are written on the top level
        INode ancestor = (savedEdge || danglingEdge)
                ? null
                : GroupedGraphExtensions.getGroupingSupport(graph).getNearestCommonAncestor(sourceNode, targetNode);
        // The per-ancestor list is created on first use and then shared by later edges with the
        // same ancestor.
        java.util.List<IEdge> value = edgeBuffer.getEdgesByNode().getValue(ancestor);
        if (value == null) {
          value = new ArrayList<IEdge>();
          edgeBuffer.getEdgesByNode().setValue(ancestor, value);
        }
        value.add(edge);
      }
    }
    else {
      for (IEdge edge : context.getGraph().getEdges()) {
        if (edge.getPorts().size() > 0) {
          edgeBuffer.getAllEdges().add(edge);
        }

        INode sourceNode = GraphExtensions.getSourceNode(edge);
        INode targetNode = GraphExtensions.getTargetNode(edge);
        if(sourceNode == null || targetNode==null) {
          edgeBuffer.setDangling(true);
        }
      }
    }
  }

  /**
   * Key ids must be unique across the whole document; usedKeys checks this, and handlerKeys makes
   * a handler that is registered in several scopes reuse the key it got first.
   */
  private void assignKeyIds(IWriteContext context) throws IOException {
    int keyCount = 0;
    HashSet<String> usedKeys = new HashSet<String>();
    java.util.HashMap<IOutputHandler,String> handlerKeys = new java.util.HashMap<IOutputHandler,String>();


    for (KeyScope scope : getKeyScopes(context)) {
      if (scope == KeyScope.ALL) {
        continue;
      }
      java.util.List<HandlerEntry> handlerEntries = this.handlersByScope.get(scope);
      // The EdgeReference entry is added to a list built from the node entries, not to the stored
      // node list. It therefore gets a node-scope key without writeNode ever emitting it; only
      // writeDummyNode writes it.
      if(scope == KeyScope.NODE && this.edgeReferenceEntry!=null){
        handlerEntries = ArrayListHelper.createArrayList(handlerEntries);
        handlerEntries.add(this.edgeReferenceEntry);
      }

      for (HandlerEntry handler : handlerEntries) {
        IOutputHandler ioHandler = handler.getHandler();

        ObjectReference<String> keyId = new ObjectReference<String>();
        if (MapExtensions.tryGetValue(handlerKeys, ioHandler, keyId)){
          // the key of this handler has already been defined
          handler.setKey(keyId.value);
        }
        else{
          // The default id is "d" plus the counter; an id attribute proposed by the handler, in no
          // namespace or the GraphML namespace, replaces it.
          keyId.value = "d" + keyCount;
          for (GraphMLXmlAttribute attribute : handler.getHandler().getKeyDefinitionAttributes()) {
            // check for proposed ID attribute from output handler
            if (attribute.getName().getNamespaceName() == null || StringExtensions.equals(attribute.getName().getNamespaceName(), "http://graphml.graphdrawing.org/xmlns")) {
              if (StringExtensions.equals("id", attribute.getName().getLocalName())) {
                keyId.value = attribute.getValue();
                break;
              }
            }
          }

          // Collisions push the counter forward. If the first handler proposes "d1", it keeps "d1"
          // and the counter becomes 1; the next handler's default "d1" is taken, so it becomes
          // "d2" and the counter ends at 3.
          while(usedKeys.contains(keyId.value)){
            keyId.value = "d" + ++keyCount;
          }
          usedKeys.add(keyId.value);

          handler.setKey(keyId.value);
          handlerKeys.put(ioHandler, keyId.value);
          // Key elements are written as soon as an id is chosen, so their order follows
          // getKeyScopes and then handler precedence.
          writeKeyDefinition(context, handler.getHandler(), keyId.value);
          ++keyCount;
        }
      }
    }
  }

  private void writeKeyDefinition(IWriteContext context, IOutputHandler outputHandler, String id) throws IOException {
    context.getWriter().writeStartElement("key", "http://graphml.graphdrawing.org/xmlns");
    XmlSerializationHelper.writeAttribute(context.getWriter(), "id", id);

    // The mapper is resolved on each call and may give a null prefix for a namespace it does not
    // know.
    IXamlPrefixMapper prefixMapper = getPrefixMapper(context);
    for(GraphMLXmlAttribute attribute : outputHandler.getKeyDefinitionAttributes()){
      XmlName attrName = attribute.getName();
      // ensure id overriding
      if (XmlName.equals(attrName, XmlName.get("id", null)) ||
         XmlName.equals(attrName, XmlName.get("id", "http://graphml.graphdrawing.org/xmlns"))){
        continue;
      }
      String name = attrName.getLocalName();
      String namespace = attrName.getNamespaceName();
      String value = attribute.getValue();

      String prefix = prefixMapper.getPrefixOfNamespace(namespace);
      context.getWriter().writeAttribute(prefix, name, namespace, value);
    }

    events.onKeyWriting(events, new WriteEventArgs(context, outputHandler));

    // The handler writes whatever goes inside the key element, such as a default value, between
    // the two key events.
    outputHandler.writeKeyDefinitionContent(context);

    events.onKeyWritten(events, new WriteEventArgs(context, outputHandler));
    context.getWriter().writeEndElement();
  }

  private void writeData(IWriteContext context, String id, IOutputHandler outputHandler) throws IOException {
    // Data equal to the handler's default produces no data element at all, not even an empty one.
    if (outputHandler.isDefaultValue(context)) {
      return;
    }

    IXmlWriter writer = context.getWriter();
    writer.writeStartElement("data", "http://graphml.graphdrawing.org/xmlns");
    XmlSerializationHelper.writeAttribute(writer, "key", id);

    IXamlPrefixMapper prefixMapper = getPrefixMapper(context);
    for (GraphMLXmlAttribute attribute : outputHandler.getDataTagAttributes()) {
      XmlName attrName = attribute.getName();
      // ensure key overriding
      if (XmlName.equals(attrName, XmlName.get("key", null)) ||
         XmlName.equals(attrName, XmlName.get("key", "http://graphml.graphdrawing.org/xmlns"))){
        continue;
      }
      String name = attrName.getLocalName();
      String namespace = attrName.getNamespaceName();
      String value = attribute.getValue();

      String prefix = prefixMapper.getPrefixOfNamespace(namespace);
      writer.writeAttribute(prefix, name, namespace, value);
    }

    events.onDataWriting(events, new WriteEventArgs(context, outputHandler));

    outputHandler.writeValue(context);

    events.onDataWritten(events, new WriteEventArgs(context, outputHandler));
    writer.writeEndElement();
  }


  private void writeGraph(IWriteContext parentContext, IGraph graph) throws IOException {
    // The child context pushes the graph that the parent context reports, and the scope is set on
    // it so that graph-level handlers see GRAPH as the current scope.
    ChildWriteContext context = new ChildWriteContext(parentContext, parentContext.getGraph());

    context.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.GRAPH);

    context.getWriter().writeStartElement("graph", "http://graphml.graphdrawing.org/xmlns");
    // A null id leaves the id attribute out, so the graph element can be written without one.
    String id = getIdProvider().getGraphId(context, graph);
    if (id != null) {
      XmlSerializationHelper.writeAttribute(context.getWriter(), "id", id);
    }

    events.onGraphWriting(events, new WriteEventArgs(context, graph));

    boolean wroteGraphContent = false;
    // The same precedence split as at the graphml level: data at or below DEFAULT precedence comes
    // before the nodes and edges, and higher precedence comes after.
    for (HandlerEntry handler : handlersByScope.get(KeyScope.GRAPH)) {
      if (!wroteGraphContent && handler.getHandler().getPrecedence().value() > WritePrecedence.DEFAULT.value()) {
        writeGraphContent(context);
        wroteGraphContent = true;
      }
      writeData(context, handler.getKey(), handler.getHandler());
    }
    if (!wroteGraphContent) {
      writeGraphContent(context);
    }

    events.onGraphWritten(events, new WriteEventArgs(context, graph));
    context.getWriter().writeEndElement();
  }

  private void writeGraphContent(IWriteContext parentContext) throws IOException {
    GraphItemTypes disableItems = parentContext.getSerializationProperty(SerializationProperties.DISABLE_ITEMS);
    // With nodes disabled, nothing at all is written inside the graph element, edges included.
    if (GraphItemTypes.NODE.equals(disableItems.and(GraphItemTypes.NODE))) {
      return;
    }

    // write nodes
    IGraph graph = parentContext.getGraph();
    INode parentNode = null;
    boolean hasGroupingSupport = GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled();
    // With grouping, an object stack holding more than two items means this graph belongs to a
    // group node, which is read from stack position 1. A top-level graph uses children of null,
    // and parentNode stays null there. Without grouping, every node is written flat.
    Iterable<INode> folderNodes = (hasGroupingSupport
            ? ((parentContext.getObjectStack().size() > 2) ? graph.getChildren(parentNode = (INode)parentContext.getObjectStack().getItem(1)) : graph.getChildren((INode)null))
            : parentContext.getGraph().getNodes());
    for (INode subNode : folderNodes) {
      ChildWriteContext context = new ChildWriteContext(parentContext, subNode);
      (context).setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.NODE);
      writeNode(context, subNode);
    }

    // write edges
    Iterable<IEdge> edges;
    if (GraphItemTypes.EDGE.equals(parentContext.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.EDGE))) {
      return;
    }

    if (!hasGroupingSupport) {
        edges = parentContext.getGraph().getEdges();
    }
    else{
      // The edges for this level are those collectEdges filed under parentNode; a level with no
      // entry gets an empty sequence.
      edges = edgeBuffer.getEdgesByNode().getValue(parentNode) ;

      if(edges==null){
        edges = IEnumerable.EMPTY;
      }
    }

    // Both maps are rebuilt on every call, so port substitutions are known only within the graph
    // level that made them.
    HashMap<IPort, IPort> portResolver = new HashMap<IPort, IPort>();
    HashMap<IEdge, INode> danglingEdgeResolver = new HashMap<IEdge, INode>();

    // Placeholder nodes are written only in the top-level graph, and before any edge, so that
    // portResolver already holds the substitute ports when the edges below are resolved.
    if (parentNode == null && edgeReferenceEntry != null) {
      // write dummy nodes for saved edges
      for (IEdge edge : edgeBuffer.getAllEdges()) {
        // edge must have ports
        INode dummyNode = getOrCreateDummyNode(parentContext, edge, portResolver, danglingEdgeResolver);
        // REPRESENTED_EDGE set on this context makes EdgeReferenceHandler write the edge id, and
        // lets the id provider tell placeholder nodes apart.
        ChildWriteContext edgeContext = new ChildWriteContext(parentContext, null);
          edgeContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, edge);
        writeDummyNode(edgeContext, dummyNode, edge);
      }
    }

    for (IEdge edge : edges) {
      // Port resolution is needed only when some edge ends at a non-node owner; otherwise every
      // edge is written with its own ports.
      if (edgeBuffer.isDangling()) {
        IPort resolvedSourcePort = resolvePort(parentContext, edge.getSourcePort(), portResolver);
        IPort resolvedTargetPort = resolvePort(parentContext, edge.getTargetPort(), portResolver);

        if (resolvedSourcePort == edge.getSourcePort() && resolvedTargetPort == edge.getTargetPort()) {
          // no dummy nodes for edge
          writeEdge(parentContext, edge);
        }
        else if(resolvedSourcePort!=null && resolvedTargetPort!=null){
          ChildWriteContext context = new ChildWriteContext(parentContext, edge);
          context.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.EDGE);

          writeEdgeElement(context, edge, resolvedSourcePort, resolvedTargetPort);
        }
      }
      else{
        writeEdge(parentContext, edge);
      }
    }
  }

  private static IPort resolvePort(IWriteContext context, IPort port, HashMap<IPort, IPort> portResolver) {
    // Ports on nodes stay as they are. Ports on edges are swapped for their placeholder copy when
    // one was recorded. Any other owner, or an edge port with no copy, gives null.
    if(port.getOwner() instanceof INode){
      return port;
    } else if (port.getOwner() instanceof IEdge){
        ObjectReference<IPort> replacedPort = new ObjectReference<IPort>();
        if(MapExtensions.tryGetValue(portResolver, port, replacedPort)) {
            return replacedPort.value;
        }
    }
    return null;
  }

  /**
   Gives the node for an edge that cannot be defined on the right GraphML layer.
   <p>
   If such an edge has ports, the ports are also added to the dummy node.
   </p>
   @param edge the edge.
   @return the dummy node for the edge.
  */
  private static INode getOrCreateDummyNode(
    IWriteContext context,
    IEdge edge,
    HashMap<IPort, IPort> portResolver,
    HashMap<IEdge, INode> danglingEdgeResolver) {
    ObjectReference<INode> inode = new ObjectReference<INode>();
    // A node is looked up for the edge first; when none is found, a new placeholder is created and
    // recorded for it.
    if (!MapExtensions.tryGetValue(danglingEdgeResolver, edge, inode)) {
      SimpleNode dummyNode = new SimpleNode();
      // The shared tag marks the node as a placeholder rather than a graph node.
      dummyNode.setTag(dummyNodeTag);
      dummyNode.setPorts(new ListEnumerable<IPort>());
      dummyNode.setLabels(IListEnumerable.EMPTY);

      // A zero-size layout and a void style, because the node only exists to carry the edge's
      // ports.
      dummyNode.setLayout(new MutableRectangle(0.0, 0.0, 0.0, 0.0));
      dummyNode.setStyle(VoidNodeStyle.INSTANCE);

      // copy ports - need a mapping
      inode.value = dummyNode;
      danglingEdgeResolver.put(edge, inode.value);
    }

    for (IPort port : edge.getPorts()) {
      ObjectReference<IPort> replacedPort = new ObjectReference<IPort>();
      if (!MapExtensions.tryGetValue(portResolver, port, replacedPort)) {
        // Each edge port gets one copy owned by the placeholder, with the same location parameter,
        // tag and style. A port already in portResolver is not copied again.
        SimplePort replacingPort = new SimplePort(inode.value, port.getLocationParameter());
        replacingPort.setTag(port.getTag());
        replacingPort.setStyle(port.getStyle());
        replacedPort.value = replacingPort;

        ((ArrayList<IPort>)(((ListEnumerable<IPort>)(inode.value.getPorts())).getBackingEnumerable())).add(replacedPort.value);
        portResolver.put(port, replacedPort.value);
      }
    }

    return inode.value;
  }

  private void writeEdge(IWriteContext parentContext, IEdge edge) throws IOException {
    ChildWriteContext context = new ChildWriteContext(parentContext, edge);
    context.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.EDGE);
    writeEdgeElement(context, edge, edge.getSourcePort(), edge.getTargetPort());
  }

  private void writeEdgeElement(IWriteContext context, IEdge edge, IPort sourcePort, IPort targetPort) throws IOException {
    // The ends passed in may be placeholder ports, so the nodes are taken from those ports rather
    // than from the edge.
    INode sourceNode = ((sourcePort.getOwner() instanceof INode) ? (INode)sourcePort.getOwner() : (INode)null);
    INode targetNode = ((targetPort.getOwner() instanceof INode) ? (INode)targetPort.getOwner() : (INode)null);

    if(sourceNode==null || targetNode==null) {
        throw new IllegalArgumentException("Trying to write an edge-to-edge without dummy nodes");
    }

    boolean fWritePorts = !GraphItemTypes.PORT.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT));

    String sourceRef = null;
    String targetRef = null;

    // When the end was swapped for a placeholder port, the node id is requested with the
    // placeholder node on the context and REPRESENTED_EDGE set to the edge that owns the original
    // port. writeDummyNode asks for that node's id with the same node and edge on its context.
    if (edge.getSourcePort() != null && sourcePort != edge.getSourcePort()) {
      ChildWriteContext sourcePortContext = new ChildWriteContext(context, sourcePort.getOwner());
      sourcePortContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, (edge.getSourcePort().getOwner() instanceof IEdge) ? (IEdge)edge.getSourcePort().getOwner(): null);
      sourceRef = getIdProvider().getNodeId(sourcePortContext, sourceNode);
    }
    else {
      sourceRef = getIdProvider().getNodeId(context, sourceNode);
    }

    if (edge.getTargetPort() != null && targetPort != edge.getTargetPort()) {
      ChildWriteContext targetPortContext = new ChildWriteContext(context, targetPort.getOwner());
      targetPortContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, (edge.getTargetPort().getOwner() instanceof IEdge) ? (IEdge)edge.getTargetPort().getOwner(): null);
      targetRef = getIdProvider().getNodeId(targetPortContext, targetNode);
    }
    else {
      targetRef = getIdProvider().getNodeId(context, targetNode);
    }

    String id = getIdProvider().getEdgeId(context, edge);

    context.getWriter().writeStartElement("edge", "http://graphml.graphdrawing.org/xmlns");

    XmlSerializationHelper.writeAttribute(context.getWriter(), "id", id);
    XmlSerializationHelper.writeAttribute(context.getWriter(), "source", sourceRef);
    XmlSerializationHelper.writeAttribute(context.getWriter(), "target", targetRef);

    if (fWritePorts) {
      // The port references come from the edge's own ports, not from the substitutes used for the
      // node references.
      String sourcePortRef = getIdProvider().getPortId(context, edge.getSourcePort());
      XmlSerializationHelper.writeAttribute(context.getWriter(), "sourceport", sourcePortRef);

      String targetPortRef = getIdProvider().getPortId(context, edge.getTargetPort());
      XmlSerializationHelper.writeAttribute(context.getWriter(), "targetport", targetPortRef);
    }

    events.onEdgeWriting(events, new WriteEventArgs(context, edge));

    // Edges have no nested content, so every edge data element is written in precedence order
    // without the split used for graphs and nodes.
    for (HandlerEntry handlerEntry : handlersByScope.get(KeyScope.EDGE)) {
      writeData(context, handlerEntry.getKey(), handlerEntry.getHandler());
    }

    events.onEdgeWritten(events, new WriteEventArgs(context, edge));

    context.getWriter().writeEndElement();
  }

  private void writeNode(IWriteContext context, INode iNode) throws IOException {
    String id = getIdProvider().getNodeId(context, iNode);
    context.getWriter().writeStartElement("node", "http://graphml.graphdrawing.org/xmlns");
    XmlSerializationHelper.writeAttribute(context.getWriter(), "id", id);

    events.onNodeWriting(events, new WriteEventArgs(context, iNode));

    boolean wroteNodeContent = false;
    // Node data at or below DEFAULT precedence is written before the nested graph and ports;
    // higher-precedence data is written after them.
    for (HandlerEntry handler : handlersByScope.get(KeyScope.NODE)) {
      if (!wroteNodeContent && handler.getHandler().getPrecedence().value() > WritePrecedence.DEFAULT.value()) {
        writeNodeBody(context, iNode);
        wroteNodeContent = true;
      }
      writeData(context, handler.getKey(), handler.getHandler());
    }
    if (!wroteNodeContent) {
      writeNodeBody(context, iNode);
    }

    events.onNodeWritten(events, new WriteEventArgs(context, iNode));
    context.getWriter().writeEndElement();
  }


  /**
   * Writes a placeholder node with no node events and no other node data: just its id, the
   * EdgeReference data and the ports of the given owner.
   */
  private void writeDummyNode(IWriteContext context, @Nonnull INode node, @Nonnull IPortOwner portOwner) throws IOException {
    ChildWriteContext dummyNodeContext = new ChildWriteContext(context, node);

    String id = getIdProvider().getNodeId(dummyNodeContext, node);
    IXmlWriter writer = context.getWriter();
    writer.writeStartElement("node", "http://graphml.graphdrawing.org/xmlns");
    XmlSerializationHelper.writeAttribute(writer, "id", id);

    // The context carries REPRESENTED_EDGE, so EdgeReferenceHandler writes this data rather than
    // treating it as a default value.
    writeData(context, edgeReferenceEntry.getKey(), edgeReferenceEntry.getHandler());

    // The port elements come from the edge itself, which is passed as the owner.
    writePorts(context, portOwner);

    writer.writeEndElement();
  }

  private void writeNodeBody(IWriteContext context, INode node) throws IOException {
    if (context.getGraph().isGroupNode(node)) {
      // The nested graph is written with the node's context, which puts the node below the graph
      // on the object stack; writeGraphContent reads the group node from there.
      writeGraph(context, context.getGraph());
    }
    if (!GraphItemTypes.PORT.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT))) {
      writePorts(context, node);
    }
  }

  private void writePorts(IWriteContext context, IPortOwner portOwner) throws IOException {
    for (IPort p : portOwner.getPorts()) {
      writePort(context, p);
    }
  }

  private void writePort(IWriteContext context, IPort port) throws IOException {
    ChildWriteContext portContext = new ChildWriteContext(context, port);
    portContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.PORT);
    // The id is requested with PORT as the current scope and is written as the name attribute,
    // which is where GraphML puts port identifiers.
    String id = getIdProvider().getPortId(portContext, port);

    portContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.PORT);
    portContext.getWriter().writeStartElement("port", "http://graphml.graphdrawing.org/xmlns");
    XmlSerializationHelper.writeAttribute(portContext.getWriter(), "name", id);

    events.onPortWriting(events, new WriteEventArgs(portContext, port));

    for (HandlerEntry handler : this.handlersByScope.get(KeyScope.PORT)) {
      writeData(portContext, handler.getKey(), handler.getHandler());
    }

    events.onPortWritten(events, new WriteEventArgs(portContext, port));
    portContext.getWriter().writeEndElement();
  }

  private IGraphElementIdProvider getIdProvider() {
    return idProvider;
  }

  private static IXamlPrefixMapper getPrefixMapper(IWriteContext context) {
    IXamlPrefixMapper mapper = context.lookup(IXamlPrefixMapper.class);
    if(mapper != null){
      return mapper;
    } else {
      // A new mapper is built on every call when the context has none. Its prefixes come from the
      // NAMESPACE_PREFIXES property, read as a map from namespace to prefix.
      return NamespacePrefixMapper.createMapper(
              context.getSerializationProperty(SerializationProperties.NAMESPACE_PREFIXES)
      );
    }
  }

  /**
   * Looks up prefixes and namespaces in the two maps given to it; createMapper derives the second
   * map by inverting the first.
   */
  private static final class NamespacePrefixMapper implements IXamlPrefixMapper{
    final Map<String, String> namespaceToPrefix;
    final Map<String, String> prefixToNamespace;

    private NamespacePrefixMapper(Map<String, String> namespaceToPrefix, Map<String, String> prefixToNamespace) {
      this.namespaceToPrefix = namespaceToPrefix;
      this.prefixToNamespace = prefixToNamespace;
    }


  /** 
   Gets the prefix mapped to the given namespace.
   @param s The namespace. May be {@code null}.
   @return The prefix or {@code null}.
  */
    @Override
    public String getPrefixOfNamespace(String s) {
      return namespaceToPrefix.get(s);
    }

  /** 
   Gets the namespace mapped to the given prefix.
   @param s The prefix. May be {@code null}.
   @return The namespace or {@code null}.
  */
    @Override
    public String getNamespaceOfPrefix(String s) {
      return prefixToNamespace.get(s);
    }


    static IXamlPrefixMapper createMapper(Map<String, String> prefixes){
      // No prefixes means one empty map serves both directions, so every lookup gives null and
      // attributes are written without a prefix.
      if (prefixes == null || prefixes.isEmpty()) {
        HashMap<String, String> empty = new HashMap<String, String>(1);
        return new NamespacePrefixMapper(empty, empty);
      }

      HashMap<String, String> prefixToNs = new HashMap<String, String>();
      for (Map.Entry<String, String> e : prefixes.entrySet()) {
        // Inverting the map means that when two namespaces share a prefix, the reverse lookup
        // holds whichever entry came last in iteration order.
        prefixToNs.put(e.getValue(), e.getKey());
      }

      return new NamespacePrefixMapper(prefixes, prefixToNs);
    }
  }

  /**
   * Writes, inside a placeholder node, the id of the edge that node stands for.
   */
  private static class EdgeReferenceHandler extends MapperOutputHandler<INode,String>{
    public EdgeReferenceHandler() {
      super(INode.class, String.class, "EdgeReference");
      setKeyDefinitionUri("http://www.syvoto.com/xml/yfiles-common/2.0/EdgeReference");
      // Default writing is disabled, so the key definition gets no default value.
      setKeyDefaultWritingEnabled(false);
    }

    @Override
    public boolean isDefaultValue(IWriteContext context) {
      // only write, if a dummy node for a represented edge will be written
      return context.getSerializationProperty(SerializationProperties.REPRESENTED_EDGE) == null;
    }

    @Override
    protected String getValue(IWriteContext context, INode inode) {
      // The edge comes from the context, so the value is only meaningful inside the context that
      // writeGraphContent sets up for a placeholder node.
      IEdge edge = context.getSerializationProperty(SerializationProperties.REPRESENTED_EDGE);

      // The provider is found by lookup, which resolves to the one registered in write() unless
      // the caller supplied its own.
      IGraphElementIdProvider provider = LookupExtensions.<IGraphElementIdProvider>safeLookup(IGraphElementIdProvider.class, context);
      ChildWriteContext edgeContext = new ChildWriteContext(context);
      edgeContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, edge);

      return provider.getEdgeId(edgeContext, edge);
    }

    @Override
    protected void writeValueCore(IWriteContext context, String value) {
      // Values matching the CDATA pattern are written as a CDATA section; all others go through
      // writeString.
      if (GraphMLIOHandler.CDATA_PATTERN.isMatch(value)) {
          context.getWriter().writeCData(value);
      } else {
          context.getWriter().writeString(value);
      }
    }
  }

  /**
   * Holds what collectEdges finds in one document: edges by level, the edges that need placeholder
   * nodes, and whether any edge ends at a non-node.
   */
  private static class EdgeBuffer{
    /**
     * Keyed by nearest common ancestor; the null key holds top-level edges, along with every edge
     * that has ports or dangles.
     */
    private IMapper<INode, java.util.List<IEdge>> edgesByNode = new Mapper<INode, java.util.List<IEdge>>(List.class);

    /**
     * Only edges that own ports; each gets one placeholder node in the top-level graph.
     */
    private java.util.List<IEdge> allEdges = new ArrayList<IEdge>();

    /**
     * Set once any edge has an end not on a node; it is never reset within a document, since the
     * buffer is rebuilt for each write.
     */
    private boolean dangling;

    public final boolean isDangling(){
      return dangling;
    }

    public final void setDangling(boolean value){
      dangling = value;
    }


    public final IMapper<INode, java.util.List<IEdge>> getEdgesByNode(){
      return edgesByNode;
    }

    public final java.util.List<IEdge> getAllEdges(){
      return allEdges;
    }
  }

  /**
   * Pairs an output handler with its key id, which stays null until assignKeyIds sets it.
   */
  private static class HandlerEntry{
    private IOutputHandler handler;

    public final IOutputHandler getHandler(){
      return handler;
    }

    private final void setHandler(IOutputHandler value){
      handler = value;
    }

    private String key;

    public final String getKey(){
      return key;
    }

    public final void setKey(String value){
      key = value;
    }

    public HandlerEntry(IOutputHandler handler, String key) {
      setHandler(handler);
      setKey(key);
    }
  }
}
