/*
 * Writes a graph as a GraphML document through an XML writer from the write context. write gathers
 * the output handlers per key scope, sorted by precedence, and sets up the id provider and event
 * source. writeDocument then emits the root element: it indexes the edges first (collectEdges),
 * declares one key element per handler (declareKeys), and then writes the graph, nodes, ports,
 * edges and data elements recursively. Edges that attach to ports owned by other edges are written
 * through placeholder dummy nodes that carry an edge-reference data element. The per-document
 * state (handlersByScope, pendingEdges, edgeReferenceEntry) is only valid during a write call.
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
 * Manages the serialization.
 * @see #write(IWriteContext)
 */
final class GraphMLSerializer {

    //region Fields
    /**
     * All output handlers from the current context, by KeyScope, sorted by precedence
     */
    private Map<KeyScope, List<OutputHandlerEntry>> handlersByScope;

    /**
     * {@link IGraphElementIdProvider} from the context, or a new instance to use if no provider was found
     */
    private IGraphElementIdProvider idProvider;
    /**
     * Event source looked up from the context in write; every element raises its starting and
     * ended events through it.
     */
    private GraphMLEvents events;

    /**
     * Identity object set as the tag of every dummy node built in getOrCreateDummyNode, so those
     * nodes can be told apart from real ones by reference.
     */
    private static final Object dummyNodeMarker = new Object();

    /**
     * the edges found during {@link #collectEdges(IWriteContext)}
     */
    private PendingEdges pendingEdges;

    /**
     * description of the auto-registered output handler for edge reference support
     */
    private OutputHandlerEntry edgeReferenceEntry;

    //endregion

    //region Serialization
    final void write(@Nonnull IWriteContext context) throws IOException {
        // The GraphMLWriter in the context supplies the output handlers for each key scope.
        GraphMLWriter ioHandler = LookupExtensions.safeLookup(GraphMLWriter.class, context);

        // collect the output handlers of each scope, sorted by precedence
        this.handlersByScope = new HashMap<KeyScope, List<OutputHandlerEntry>>();
        // ALL is skipped, so only concrete scopes get a handler list. A scope that getKeyScopes
        // leaves out has no list at all, and the DISABLE_ITEMS checks in writeGraphContent,
        // writeNodeWithPorts and writeGraphMLElement keep the writers of that scope from running.
        for (KeyScope scope : getKeyScopes(context)) {
            if (scope != KeyScope.ALL) {
                Iterable<IOutputHandler> outputHandlers = ioHandler.getOutputHandlers(context, scope);
                List<OutputHandlerEntry> list = new ArrayList<OutputHandlerEntry>();
                for (IOutputHandler handler : outputHandlers) {
                    list.add(new OutputHandlerEntry(handler, null));
                }
                final Comparator<OutputHandlerEntry> outputHandlerComparer = new Comparator<OutputHandlerEntry>() {
                    @Override
                    public int compare(OutputHandlerEntry x, OutputHandlerEntry y) {
                        // Sorts ascending by precedence value, so lower-precedence handlers come
                        // first in each list. The write methods rely on this order to place the
                        // nested content between the data written before and after DEFAULT.
                        return x.getHandler().getPrecedence().value() - y.getHandler().getPrecedence().value();
                    }
                };
                Collections.sort(list, outputHandlerComparer);
                handlersByScope.put(scope, list);
            }
        }

        // An id provider from the context is used as is. Otherwise a default one is created and
        // registered in a child context that replaces the caller's context. Nested lookups, such
        // as the one in EdgeReferenceOutputHandler.getValue, then find the same instance that this
        // class uses.
        IGraphElementIdProvider prov = context.lookup(IGraphElementIdProvider.class);
        if (prov != null) {
            idProvider = prov;
        } else {
            this.idProvider = new DefaultGraphElementIdProvider();
            ChildWriteContext ctx = new ChildWriteContext(context);
            ctx.setLookup(IGraphElementIdProvider.class, idProvider);
            context = ctx;
        }
        this.events = LookupExtensions.safeLookup(GraphMLEvents.class, context);

        writeDocument(context);
        // Only the handler lists are dropped after writing; idProvider and events keep their
        // values until the next write.
        handlersByScope.clear();
    }

    /**
     * Builds the scopes in the fixed order ALL, NODE, EDGE, GRAPH, PORT, GRAPHML. This order is
     * also the order in which declareKeys writes key elements. Disabling nodes also removes EDGE
     * and PORT. For example, with only EDGE disabled the result is ALL, NODE, GRAPH, PORT,
     * GRAPHML.
     */
    private Iterable<KeyScope> getKeyScopes(IWriteContext context) {

        ArrayList<KeyScope> keyScopes = new ArrayList<KeyScope>();
        keyScopes.add(KeyScope.ALL);

        GraphItemTypes disabledItems = context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS);

        // A flag counts as disabled only when its bit is set in DISABLE_ITEMS, tested by masking
        // with the flag and comparing to it.
        boolean enableNodesAndEdges = !(GraphItemTypes.NODE.equals(disabledItems.and(GraphItemTypes.NODE)));
        if (enableNodesAndEdges) {
            keyScopes.add(KeyScope.NODE);
        }
        if (enableNodesAndEdges && !(GraphItemTypes.EDGE.equals(disabledItems.and(GraphItemTypes.EDGE)))) {
            keyScopes.add(KeyScope.EDGE);
        }
        keyScopes.add(KeyScope.GRAPH);
        
        if (enableNodesAndEdges &&  !(GraphItemTypes.PORT.equals(disabledItems.and(GraphItemTypes.PORT)))) {
            keyScopes.add(KeyScope.PORT);
        }
        keyScopes.add(KeyScope.GRAPHML);
        
        return keyScopes;
    }

    //endregion

    //region output
    private void writeDocument(@Nonnull IWriteContext context) throws IOException {
        IXmlWriter writer = context.getWriter();
        writer.writeStartDocument();

        // The document comment is written after the starting event and before the root element, so
        // an event handler can still write content ahead of it.
        events.raiseDocumentStarting(events, new WriteEventArgs(context, null));
        String documentComment = context.getSerializationProperty(SerializationProperties.DOCUMENT_COMMENT);
        if (documentComment != null && !StringExtensions.isNullOrEmpty(documentComment)) {
            writer.writeComment(documentComment);
        }

        // pendingEdges lives only while the root element is written. It is reset in finally, so it
        // does not outlive a failed write.
        this.pendingEdges = new PendingEdges();
        try {
            writeGraphMLElement(context);
        } finally {
            this.pendingEdges = null;
        }

        events.raiseDocumentEnded(events, new WriteEventArgs(context, null));
        writer.writeEndDocument();
    }

    private void writeGraphMLElement(IWriteContext context) throws IOException {
        context.getWriter().writeStartElement("graphml", "http://graphml.graphdrawing.org/xmlns");
        events.raiseGraphMLStarting(events, new WriteEventArgs(context, null));
        boolean firstGraphWritten = false;

        // Edges are collected before the keys are declared, because whether the edge reference key
        // is needed depends on the edges that have ports.
        collectEdges(context);

        // needsEdgeSupport is true when edges or ports are disabled. In that case no dummy nodes
        // or edge reference key are produced, even if some edges carry ports.
        boolean needsEdgeSupport = GraphItemTypes.EDGE.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.EDGE)) || GraphItemTypes.PORT.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT));
        boolean needsDummies = !needsEdgeSupport && pendingEdges.getEdgesWithPorts().size() > 0;
        if (needsDummies) {
            // This entry is added to the node keys by declareKeys. Only writeEdgeDummyNode writes
            // its data.
            this.edgeReferenceEntry = new OutputHandlerEntry(new EdgeReferenceOutputHandler(), null);
        } else {
            this.edgeReferenceEntry = null;
        }

        // Start building up keys
        declareKeys(context);

        // Keys were declared just above, before any data or graph element, so every entry has its
        // key id set by the time writeData uses it.
        firstGraphWritten = false;
        for (OutputHandlerEntry entry : handlersByScope.get(KeyScope.GRAPHML)) {
            // Handlers at or below DEFAULT write their data before the graph element; the first
            // handler above DEFAULT causes the graph to be written first. For example, with
            // precedences [DEFAULT, DEFAULT, higher], two data elements are written, then the
            // graph, then the third data element. If no handler is above DEFAULT, the graph comes
            // after all the data.
            if (!firstGraphWritten && entry.getHandler().getPrecedence().value() > WritePrecedence.DEFAULT.value()) {
                writeGraph(context, context.getGraph());
                firstGraphWritten = true;
            }
            writeData(context, entry.getKey(), entry.getHandler());
        }
        if (!firstGraphWritten) {
            writeGraph(context, context.getGraph());
        }
        events.raiseGraphMLEnding(events, new WriteEventArgs(context, null));
        context.getWriter().writeEndElement();

        // Reset so that a later write without edge ports does not reuse this handler.
        this.edgeReferenceEntry = null;
    }

    /**
     * Computes the index of edges by their (nearest common) parent and whether there are ports
     */
    private void collectEdges(IWriteContext context) {
        IGraph graph = context.getGraph();

        // Without grouping, only the edges with ports and the dangling flag are recorded.
        // edgesByGroup stays empty, because writeGraphContent then takes all edges straight from
        // the graph.
        if (!GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled()) {
            for (IEdge edge : context.getGraph().getEdges()) {
                if (edge.getPorts().size() > 0) {
                    pendingEdges.getEdgesWithPorts().add(edge);
                }

                INode source = GraphExtensions.getSourceNode(edge);
                INode target = GraphExtensions.getTargetNode(edge);
                if (source == null || target == null) {
                    pendingEdges.setDangling(true);
                }
            }
            return;
        }

        // With grouping, each edge is filed under the group node in which it will be written.
        for (IEdge edge : context.getGraph().getEdges()) {
            boolean hasPorts = edge.getPorts().size() > 0;
            INode source = GraphExtensions.getSourceNode(edge);
            INode target = GraphExtensions.getTargetNode(edge);
            boolean dangling = (source == null || target == null);
            if (hasPorts) {
                pendingEdges.getEdgesWithPorts().add(edge);
            }
            if (dangling) {
                pendingEdges.setDangling(true);
            }
            // Edges with ports or with a missing end are filed under null, the top level, because
            // dummy nodes are only written there. Any other edge goes under the nearest common
            // ancestor of its end nodes.
            INode parent = (hasPorts || dangling) ? null : GroupedGraphExtensions.getGroupingSupport(graph).getNearestCommonAncestor(source, target);
            // Lists are created lazily, so a group without edges has no entry; writeGraphContent
            // treats a missing entry as empty.
            List<IEdge> edgeList = pendingEdges.getEdgesByGroup().getValue(parent);
            if (edgeList == null) {
                edgeList = new ArrayList<IEdge>();
                pendingEdges.getEdgesByGroup().setValue(parent, edgeList);
            }
            edgeList.add(edge);
        }
    }

    /**
     * Assigns every handler a key id and writes its key element. A handler that is registered in
     * several scopes gets one key element and the same id in each entry. Default ids are "d"
     * followed by a counter; an explicit id attribute in no namespace or in the GraphML namespace
     * takes priority. Collisions are resolved by advancing the counter.
     */
    private void declareKeys(IWriteContext context) throws IOException {
        int uniqueId = 0;
        // the key ids that are already in use
        HashSet<String> existingIds = new HashSet<String>();
        HashMap<IOutputHandler, String> keyMap = new HashMap<IOutputHandler, String>();
        for (KeyScope scope : getKeyScopes(context)) {
            if (scope != KeyScope.ALL) {
                List<OutputHandlerEntry> entries = handlersByScope.get(scope);
                // The edge reference entry is appended to a copy, so handlersByScope's node list
                // stays unchanged and regular nodes never write edge reference data.
                if (scope == KeyScope.NODE && edgeReferenceEntry != null) {
                    // support dummy nodes for edges-to-edges by adding the edge reference handler
                    entries = ArrayListHelper.createArrayList(entries);
                    entries.add(edgeReferenceEntry);
                }
                for (OutputHandlerEntry entry : entries) {
                    final IOutputHandler handler = entry.getHandler();
                    ObjectReference<String> keyValue = new ObjectReference<String>();

                    // Detect handlers that already got an id in another scope
                    if (MapExtensions.tryGetValue(keyMap, handler, keyValue)) {
                        // A reused id is set on this entry too, because writeData reads the key
                        // from each entry.
                        entry.setKey(keyValue.value);
                        continue;
                    }

                    // Use an explicit id attribute of the key definition, if any
                    keyValue.value = "d" + uniqueId;
                    // For an id attribute, a null namespace counts the same as the GraphML
                    // namespace.
                    for (GraphMLXmlAttribute attr : entry.getHandler().getKeyDefinitionAttributes()) {
                        if ((attr.getName().getNamespaceName() == null
                                || StringExtensions.equals(attr.getName().getNamespaceName(), "http://graphml.graphdrawing.org/xmlns"))
                                && StringExtensions.equals("id", ((attr.getName().getLocalName())))) {
                            keyValue.value = attr.getValue();
                            break;
                        }
                    }

                    // make the key id unique
                    while (existingIds.contains(keyValue.value)) {
                        // Example: the first handler declares id "d1", which is free, so it is
                        // stored and the counter becomes 1. The next handler has no id and
                        // defaults to "d1", which is taken; the counter moves to 2 and the id
                        // becomes "d2".
                        uniqueId++;
                        keyValue.value = "d" + uniqueId;
                    }
                    
                    existingIds.add(keyValue.value);
                    entry.setKey(keyValue.value);
                    keyMap.put(handler, keyValue.value);

                    writeKeyDefinition(context, entry.getHandler(), keyValue.value);
                    // The counter advances after every new key, so the next default id starts past
                    // this one.
                    uniqueId++;
                }
            }
        }
    }

    private void writeKeyDefinition(IWriteContext context, IOutputHandler handler, String key)
            throws IOException {
        context.getWriter().writeStartElement("key", "http://graphml.graphdrawing.org/xmlns");

        // The id is always written from the computed key. The handler's own id attributes are
        // skipped below, so the key element carries no second id.
        XmlWriterHelper.writeAttribute(context.getWriter(), "id", key);

        IXamlPrefixMapper mapper = getPrefixMapper(context);
        for (GraphMLXmlAttribute attr : ((handler.getKeyDefinitionAttributes()))) {
            XmlName name = attr.getName();
            if (XmlName.equals(name, XmlName.get("id", null))) {
                continue;
            }
            if (XmlName.equals(name, XmlName.get("id", "http://graphml.graphdrawing.org/xmlns"))) {
                continue;
            }

            String localName = name.getLocalName();
            String namespaceName = name.getNamespaceName();
            String value = attr.getValue();

            // The prefix comes from the context's prefix mapper or from the configured namespace
            // mappings. It is null when a namespace has no mapping.
            String prefix = mapper.getPrefixOfNamespace(namespaceName);
            context.getWriter().writeAttribute(prefix, localName, namespaceName, value);
        }

        events.raiseKeyDefinitionStarting(events, new WriteEventArgs(context, handler));
        handler.writeKeyDefinitionContent(context);
        events.raiseKeyDefinitionEnded(events, new WriteEventArgs(context, handler));

        context.getWriter().writeEndElement();
    }

    private void writeData(IWriteContext context, String key, IOutputHandler handler) throws IOException {
        // Handlers reporting a default value produce no data element at all, not even an empty
        // one.
        if (handler.isDefaultValue(context)) {
            return;
        }

        context.getWriter().writeStartElement("data", "http://graphml.graphdrawing.org/xmlns");
        // Force the key value
        XmlWriterHelper.writeAttribute(context.getWriter(), "key", key);

        IXamlPrefixMapper mapper = getPrefixMapper(context);
        for (GraphMLXmlAttribute attr : ((handler.getDataTagAttributes()))) {
            XmlName name = attr.getName();
            // The handler's own key attributes are dropped; the key always comes from the entry
            // assigned in declareKeys.
            if (XmlName.equals(name, XmlName.get("key", null))) {
                continue;
            }
            if (XmlName.equals(name, XmlName.get("key", "http://graphml.graphdrawing.org/xmlns"))) {
                continue;
            }

            String localName = name.getLocalName();
            String namespaceName = name.getNamespaceName();
            String value = attr.getValue();

            String prefix = mapper.getPrefixOfNamespace(namespaceName);
            context.getWriter().writeAttribute(prefix, localName, namespaceName, value);
        } 

        events.raiseDataStarting(events, new WriteEventArgs(context, handler));
        handler.writeValue(context);
        events.raiseDataEnded(events, new WriteEventArgs(context, handler));

        context.getWriter().writeEndElement();
    }

    private void writeGraph(IWriteContext context, IGraph graph) throws IOException {
        // A child context with scope GRAPH is pushed, so the graph's data handlers and nested
        // writes see the graph as the current item.
        ChildWriteContext ctx = new ChildWriteContext(context, context.getGraph());
        ctx.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.GRAPH);
        ctx.getWriter().writeStartElement("graph", "http://graphml.graphdrawing.org/xmlns");

        String graphId = getIdProvider().getGraphId(ctx, graph);
        // The graph element gets an id attribute only if the id provider returns a non-null id.
        if (graphId != null) {
            XmlWriterHelper.writeAttribute(ctx.getWriter(), "id", graphId);
        }

        events.raiseGraphStarting(events, new WriteEventArgs(ctx, graph));
        boolean firstGraphWritten = false;

        // The same precedence split as for the root element: node and edge content goes between
        // the data at or below DEFAULT and the data above it.
        for (OutputHandlerEntry entry : (handlersByScope.get(KeyScope.GRAPH))) {
            if (!firstGraphWritten && entry.getHandler().getPrecedence().value() > WritePrecedence.DEFAULT.value()) {
                writeGraphContent(ctx);
                firstGraphWritten = true;
            }

            writeData(ctx, entry.getKey(), entry.getHandler());
        } 

        if (!firstGraphWritten) {
            writeGraphContent(ctx);
        }
        events.raiseGraphEnded(events, new WriteEventArgs(ctx, graph));
        ctx.getWriter().writeEndElement();
    }

    /**
     * Writes the nodes and edges of one nesting level: the top level, or the children of a group
     * node when called for a nested graph. With nodes disabled it writes nothing, and with edges
     * disabled it writes only nodes.
     */
    private void writeGraphContent(IWriteContext context) throws IOException {
        if (GraphItemTypes.NODE.equals(
                context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS)
                        .and(GraphItemTypes.NODE))) {
            return;
        }

        // The children to enumerate, depending on the parent and whether we support grouping
        Iterable<INode> children;
        final IGraph graph = context.getGraph();
        INode parent;
        boolean isGroupingEnabled = GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled();
        // A stack deeper than two entries means this call is for a nested graph inside a group
        // node, which sits at stack index 1. Otherwise the top level is written.
        if (isGroupingEnabled && context.getObjectStack().size() > 2) {
            // guaranteed to be a node, since graph IS groupable and stack size is > 2
            parent = (INode)context.getObjectStack().getItem(1);
            // The parent chosen here is also the key into edgesByGroup, so nodes and edges of a
            // level come from the same grouping node.
            children = graph.getChildren(parent);
        } else if (isGroupingEnabled) {
            parent = null;
            children = graph.getChildren(null);
        } else {
            parent = null;
            // Without grouping, all nodes are written flat at one level.
            children = context.getGraph().getNodes();
        }

        for (INode node : (children)) {
            ChildWriteContext childWriteContext = new ChildWriteContext(context, node);
            childWriteContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.NODE);
            writeNode(childWriteContext, node);
        }

        Iterable<IEdge> edges;
        // Edges disabled: the nodes above are kept and the method stops before any edge or dummy
        // node.
        if (GraphItemTypes.EDGE.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS)
                .and(GraphItemTypes.EDGE))) {
            return;
        }

        if (isGroupingEnabled) {
            // Only the edges filed under this level in collectEdges are written, so each edge is
            // written exactly once, at its nearest common ancestor or at the top level.
            edges = pendingEdges.getEdgesByGroup().getValue(parent);
            if (edges == null) {
                edges = (Iterable)IEnumerable.EMPTY;
            }
        } else {
            // assume that every edge is contained in the graph
            edges = context.getGraph().getEdges();
        }

        // if there are edges with ports, dummy nodes will be written into the current nesting level
        HashMap<IPort, IPort> writtenPorts = new HashMap<IPort, IPort>();
        HashMap<IEdge, INode> edgeDummyNodes = new HashMap<IEdge, INode>();
        // Dummy nodes are written only at the top level, where collectEdges filed all edges with
        // ports. writtenPorts and edgeDummyNodes are local, so they map original edge ports to
        // dummy ports for this level only.
        if (edgeReferenceEntry != null && (!isGroupingEnabled || parent == null)) {
            for (IEdge edge : (pendingEdges.getEdgesWithPorts())) {
                INode dummyNode = getOrCreateDummyNode(context, edge, writtenPorts, edgeDummyNodes);
                ChildWriteContext childWriteContext = new ChildWriteContext(context, null);
                childWriteContext.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, edge);
                writeEdgeDummyNode(childWriteContext, dummyNode, edge);
            }
        }

        for (IEdge edge : (edges)) {
            // The dangling flag covers the whole graph: once any edge has a missing end, every
            // edge at every level goes through port resolution.
            boolean dangling = (pendingEdges.isDangling());
            if (dangling) {
                IPort src = resolvePort(context, edge.getSourcePort(), writtenPorts);
                IPort trg = resolvePort(context, edge.getTargetPort(), writtenPorts);
                // Both ports are unchanged only when both are owned by nodes, so the edge is
                // written as it is.
                if (src == edge.getSourcePort() && trg == edge.getTargetPort()) {
                    writeEdge(context, edge);
                } else if (src != null && trg != null) {
                    ChildWriteContext childWriteContext = new ChildWriteContext(context, edge);
                    childWriteContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.EDGE);
                    writeEdgeElement(childWriteContext, edge, src, trg);
                }
            } else {
                writeEdge(context, edge);
            }
        } 
    }

    /**
     * Maps an edge end to the port it is written against. Node-owned ports stay as they are, and
     * edge-owned ports become the dummy port recorded in writtenPorts. In every other case,
     * including an edge-owned port with no dummy yet, it returns null.
     */
    private static IPort resolvePort(IWriteContext context, IPort p, HashMap<IPort, IPort> writtenPorts) {
        // ports owned by nodes are kept
        if (p.getOwner() instanceof INode) {
            return p;
        } else if (p.getOwner() instanceof IEdge) {
            // get the dummy port
            ObjectReference<IPort> resolvedPort = new ObjectReference<IPort>();
            if (MapExtensions.tryGetValue(writtenPorts, p, resolvedPort)) {
                return resolvedPort.value;
            }
        }
        return null;
    }

    /**
     * Returns the dummy node for an edge, creating it and its dummy ports if not yet existing.
     */
    private static INode getOrCreateDummyNode(IWriteContext context, IEdge edge, HashMap<IPort, IPort> writtenPorts,
                                              HashMap<IEdge, INode> edgeDummyNodes) {
        // Creates the dummy node at most once per edge. It has an empty port list, no labels, a
        // zero-sized layout at the origin and the void style.
        ObjectReference<INode> result = new ObjectReference<INode>();
        if (!MapExtensions.tryGetValue(edgeDummyNodes, edge, result)) {
            SimpleNode dummyNode = new SimpleNode();
            dummyNode.setTag(dummyNodeMarker);
            dummyNode.setPorts(new ListEnumerable<IPort>());
            dummyNode.setLabels(IListEnumerable.EMPTY);
            dummyNode.setLayout(new MutableRectangle(0.0, 0.0, 0.0, 0.0));
            dummyNode.setStyle(VoidNodeStyle.INSTANCE);
            result.value = dummyNode;
            edgeDummyNodes.put(edge, result.value);
        }
        // Each original port of the edge gets one dummy port, and writtenPorts is checked first,
        // so calling this again for the same edge adds no duplicates.
        for (IPort port : edge.getPorts()) {
            ObjectReference<IPort> target = new ObjectReference<IPort>();
            if (!MapExtensions.tryGetValue(writtenPorts, port, target)) {

                // The cast holds because the port list of every dummy node created above is a
                // ListEnumerable whose backing enumerable is an ArrayList.
                ArrayList<IPort> dummyPorts = (ArrayList<IPort>)((ListEnumerable<IPort>)result.value.getPorts()).getBackingEnumerable();
                // The dummy port keeps the location parameter of the original port, and below also
                // its tag and style, so handlers see the same port data.
                SimplePort dummyPort = new SimplePort(result.value, port.getLocationParameter());

                // copy tag and style of the original port
                dummyPort.setTag(port.getTag());
                dummyPort.setStyle(port.getStyle());
                target.value = dummyPort;

                dummyPorts.add(target.value);
                writtenPorts.put(port, target.value);
            }
        }
        return result.value;
    }

    private void writeEdge(IWriteContext context, IEdge edge) throws IOException {
        ChildWriteContext childWriteContext = new ChildWriteContext(context, edge);
        childWriteContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.EDGE);
        writeEdgeElement(childWriteContext, edge, edge.getSourcePort(), edge.getTargetPort());
    }

    /**
     * Writes one edge element whose source and target are the owners of the given ports. These may
     * be dummy ports standing in for the edge's own ports. Both owners must be nodes, otherwise
     * IllegalArgumentException is thrown before anything is written.
     */
    private void writeEdgeElement(IWriteContext context, IEdge edge, IPort source, IPort target) throws IOException {
        INode sourceNode = source.getOwner() instanceof INode ? ((INode)source.getOwner()) : null;
        INode targetNode = target.getOwner() instanceof INode ? ((INode)target.getOwner()) : null;

        if (sourceNode == null || targetNode == null) {
            throw new IllegalArgumentException("Trying to write an edge-to-edge without dummy nodes");
        }

        boolean writePortIds = !(GraphItemTypes.PORT.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT)));

        String sourceId = null;
        // When the source was replaced by a dummy port, its node id is requested in a context
        // holding the dummy node and REPRESENTED_EDGE set to the edge that owns the original port.
        // This matches the context writeEdgeDummyNode uses, so both requests describe the same
        // dummy node.
        if (edge.getSourcePort() != null && source != edge.getSourcePort()) {
            ChildWriteContext sourceCtx = new ChildWriteContext(context, source.getOwner());
            sourceCtx.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, (edge.getSourcePort().getOwner() instanceof IEdge) ? (IEdge)(edge.getSourcePort().getOwner()) : null);
            sourceId = getIdProvider().getNodeId(sourceCtx, sourceNode);
        } else {
            sourceId = getIdProvider().getNodeId(context, sourceNode);
        }
        
        String targetId = null;
        if (edge.getTargetPort() != null && target != edge.getTargetPort()) {
            ChildWriteContext targetCtx = new ChildWriteContext(context, target.getOwner());
            targetCtx.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, (edge.getTargetPort().getOwner() instanceof IEdge) ? (IEdge)(edge.getTargetPort().getOwner()) : null);
            targetId = getIdProvider().getNodeId(targetCtx, targetNode);
        } else {
            targetId = getIdProvider().getNodeId(context, targetNode);
        }
        
        // All ids are computed before the start element is written, so the id provider runs
        // outside the open edge element.
        String id = getIdProvider().getEdgeId(context, edge);

        context.getWriter().writeStartElement("edge", "http://graphml.graphdrawing.org/xmlns");

        XmlWriterHelper.writeAttribute(context.getWriter(), "id", id);
        XmlWriterHelper.writeAttribute(context.getWriter(), "source", sourceId);
        XmlWriterHelper.writeAttribute(context.getWriter(), "target", targetId);
        if (writePortIds) {
            // The port attributes use the ids of the edge's own ports, not the dummy ports, and
            // are left out entirely when ports are disabled.
            XmlWriterHelper.writeAttribute(context.getWriter(), "sourceport", getIdProvider().getPortId(context, edge.getSourcePort()));
            XmlWriterHelper.writeAttribute(context.getWriter(), "targetport", getIdProvider().getPortId(context, edge.getTargetPort()));
        }
        events.raiseEdgeStarting(events, new WriteEventArgs(context, edge));
        // Edge data has no precedence split, because an edge element has no nested graph.
        for (OutputHandlerEntry entry : (handlersByScope.get(KeyScope.EDGE))) {
            writeData(context, entry.getKey(), entry.getHandler());
        }

        events.raiseEdgeEnded(events, new WriteEventArgs(context, edge));
        context.getWriter().writeEndElement();
    }

    /**
     * The node id is computed before the element is opened. The nested graph and ports then go
     * between the node data at or below DEFAULT and the data above it.
     */
    private void writeNode(IWriteContext context, INode node) throws IOException {
        String id = getIdProvider().getNodeId(context, node);
        
        context.getWriter().writeStartElement("node", "http://graphml.graphdrawing.org/xmlns");
        XmlWriterHelper.writeAttribute(context.getWriter(), "id", id);
        events.raiseNodeStarting(events, new WriteEventArgs(context, node));

        boolean firstGraphWritten = false;
        for (OutputHandlerEntry entry : (handlersByScope.get(KeyScope.NODE))) {
            if (!firstGraphWritten && entry.getHandler().getPrecedence().value() > WritePrecedence.DEFAULT.value()) {
                writeNodeWithPorts(context, node);
                firstGraphWritten = true;
            }
            writeData(context, entry.getKey(), entry.getHandler());
        }

        if (!firstGraphWritten) {
            writeNodeWithPorts(context, node);
        }
        events.raiseNodeEnded(events, new WriteEventArgs(context, node));
        context.getWriter().writeEndElement();
    }

    /**
     * Writes a placeholder node element with only the edge reference data and port children. It
     * raises no node events and uses no other node handlers. context must already hold
     * REPRESENTED_EDGE, otherwise the edge reference data is treated as default and skipped.
     */
    private void writeEdgeDummyNode(IWriteContext context, @Nonnull INode node, @Nonnull IPortOwner reference)
            throws IOException {
        ChildWriteContext childWriteContext = new ChildWriteContext(context, node);

        String nodeId = getIdProvider().getNodeId(childWriteContext, node);
        context.getWriter().writeStartElement("node", "http://graphml.graphdrawing.org/xmlns");
        XmlWriterHelper.writeAttribute(context.getWriter(), "id", nodeId);

        // write the edge reference extension data
        writeData(context, edgeReferenceEntry.getKey(), edgeReferenceEntry.getHandler());

        // The ports written are those of the reference, which is the represented edge passed in by
        // writeGraphContent.
        writePorts(context, reference);
        
        context.getWriter().writeEndElement();
    }

    /**
     * A group node gets a nested graph element, whose writeGraphContent writes that group's
     * children. Ports are then written unless disabled.
     */
    private void writeNodeWithPorts(IWriteContext context, INode node) throws IOException {
        if (context.getGraph().isGroupNode(node)) {
            writeGraph(context, context.getGraph());
        }
        if (!GraphItemTypes.PORT.equals(context.getSerializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.PORT))) {
            writePorts(context, node);
        }
    }

    private void writePorts(IWriteContext context, IPortOwner portOwner) throws IOException {
        for (IPort port : portOwner.getPorts()) {
            writePort(context, port);
        }
    }

    /**
     * Writes one port element: its name attribute comes from the id provider, and the port's data
     * elements sit between the port events.
     */
    private void writePort(IWriteContext context, IPort port) throws IOException {
        ChildWriteContext childWriteContext = new ChildWriteContext(context, port);
        childWriteContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.PORT);

        String portId = getIdProvider().getPortId(childWriteContext, port);
        childWriteContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.PORT);

        childWriteContext.getWriter().writeStartElement("port", "http://graphml.graphdrawing.org/xmlns");
        // GraphML ports are identified by name, so the provider's port id is written as the name
        // attribute.
        XmlWriterHelper.writeAttribute(childWriteContext.getWriter(), "name", portId);
        
        events.raisePortStarting(events, new WriteEventArgs(childWriteContext, port));
        
        for (OutputHandlerEntry entry : (handlersByScope.get(KeyScope.PORT))) {
            writeData(childWriteContext, entry.getKey(), entry.getHandler());
        } 
        events.raisePortEnded(events, new WriteEventArgs(childWriteContext, port));
        childWriteContext.getWriter().writeEndElement();
    }
    //endregion

    //region Utilities
    private IGraphElementIdProvider getIdProvider() {
        return idProvider;
    }

    /**
     * A mapper registered in the context takes priority. Otherwise one is built from the
     * NAMESPACE_PREFIX_MAPPINGS property on each call.
     */
    private static IXamlPrefixMapper getPrefixMapper(IWriteContext context) {
        IXamlPrefixMapper mapper = context.lookup(IXamlPrefixMapper.class);

        if (mapper == null) {
            mapper =  NamespacePrefixMapper.createMapper(context.getSerializationProperty(SerializationProperties.NAMESPACE_PREFIX_MAPPINGS));
        }

        return mapper;
    }
    //endregion

//region Nested types
    private static class OutputHandlerEntry {
        /**
         * The key stays null from write until declareKeys assigns it.
         */
        private IOutputHandler handler;
        private String key;

        public OutputHandlerEntry(IOutputHandler handler, String key) {
            this.setHandler(handler);
            this.setKey(key);
        }

        /**
         * The handler to use
         */
        public final IOutputHandler getHandler() {
            return handler;
        }

        private void setHandler(IOutputHandler value) {
            handler = value;
        }

        /**
         * The key id of the handler, used as the key attribute value of its data elements
         */
        public final String getKey() {
            return key;
        }

        /**
         * Public because declareKeys sets the key after the entry was created in write.
         */
        public void setKey(String value) {
            key = value;
        }
    }

    /**
     * Two-way lookup between namespaces and prefixes, backed by a namespace-to-prefix map and its
     * inverse.
     */
    private static final class NamespacePrefixMapper implements IXamlPrefixMapper {
        final Map<String, String> prefixByNamespace;
        final Map<String, String> namespaceByPrefix;

        private NamespacePrefixMapper(Map<String, String> prefixByNamespace, Map<String, String> namespaceByPrefix) {
            this.prefixByNamespace = prefixByNamespace;
            this.namespaceByPrefix = namespaceByPrefix;
        }

        @Override
        public String getPrefixOfNamespace(String namespace) {
            return prefixByNamespace.get(namespace);
        }

        @Override
        public String getNamespaceOfPrefix(String prefix) {
            return namespaceByPrefix.get(prefix);
        }

        static IXamlPrefixMapper createMapper(Map<String, String> mapping) {
            // With no mappings, one empty map serves both directions, so every lookup returns
            // null.
            if (mapping == null || mapping.isEmpty()) {
                final HashMap<String, String> map = new HashMap<String, String>(1);
                return new NamespacePrefixMapper(map, map);
            }
            // The inverse is keyed by prefix. If two namespaces share a prefix, the entry visited
            // last wins.
            HashMap<String, String> inverse = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : mapping.entrySet()) {
                inverse.put(entry.getValue(), entry.getKey());
            } 
            return new NamespacePrefixMapper(mapping, inverse);
        }
    }

    /**
     * Data handler for dummy nodes that writes the id of the edge the node stands for.
     */
    private static class EdgeReferenceOutputHandler extends MapperOutputHandler<INode, String> {
        public EdgeReferenceOutputHandler() {
            super(INode.class, String.class, "EdgeReference");
            setKeyDefinitionUri("http://www.syvoto.com/xml/yfiles-common/2.0/EdgeReference");
            // Key default writing is disabled, because the value only has meaning for the dummy
            // nodes that carry it.
            setKeyDefaultWritingEnabled(false);
        }

        @Override
        public boolean isDefaultValue(IWriteContext context) {
            // Regular nodes have no REPRESENTED_EDGE, so for them writeData writes nothing.
            return context.getSerializationProperty(SerializationProperties.REPRESENTED_EDGE) == null;
        }

        @Override
        protected String getValue(IWriteContext context, INode dummyNode) {
            IEdge represented = context.getSerializationProperty(SerializationProperties.REPRESENTED_EDGE);
            // only used when a represented edge is set, see isDefaultValue
            IGraphElementIdProvider idProvider = (LookupExtensions.safeLookup(IGraphElementIdProvider.class, context));
            // The edge id is requested in a child context with REPRESENTED_EDGE set, using the id
            // provider found in the context that write registers.
            ChildWriteContext ctx = new ChildWriteContext(context);
            ctx.setSerializationProperty(SerializationProperties.REPRESENTED_EDGE, represented);
            return idProvider.getEdgeId(ctx, represented);
        }

        @Override
        protected void writeValueCore(IWriteContext context, String value) {
            // Values matching the GraphMLIOHandler CDATA pattern are written as a CDATA section;
            // all other values are written as plain text.
            if (GraphMLIOHandler.CDATA_PATTERN.isMatch(value)) {
                context.getWriter().writeCData(value);
                return;
            }
            context.getWriter().writeString(value);
        }
    }

    /**
     * Per-document index of edges built by collectEdges and read by writeGraphContent.
     */
    private static class PendingEdges {
        /**
         * Gets the edges by their nesting level
         */
        public final IMapper<INode, List<IEdge>> getEdgesByGroup() {
            return edgesByGroup;
        }

        /**
         * Keyed by group node, with null for the top level. Filled only when grouping is enabled.
         */
        @SuppressWarnings("unchecked")
        private IMapper<INode, List<IEdge>> edgesByGroup = new Mapper<INode, List<IEdge>>((Class)List.class);

        /**
         * Gets the edges that have at least one port
         */
        public final List<IEdge> getEdgesWithPorts() {
            return edgesWithPorts;
        }

        private List<IEdge> edgesWithPorts = new ArrayList<IEdge>();

        /**
         * Set once any edge has a missing end and never cleared, since a new instance is made for
         * each document.
         */
        private boolean dangling;

        public final boolean isDangling() {
            return dangling;
        }

        public final void setDangling(boolean value) {
            dangling = value;
        }
    }
//endregion
}
