/*
 * Writes an IGraph as GraphML to an IXmlWriter. It keeps listener chains that answer serialization
 * requests, output-handler queries, reference-id queries and writing/written notifications, plus a
 * property map and lookup table that each RootWriteContext reads through. write() builds the root
 * context and fires the writing event. It then either makes two passes with a
 * SharingReferenceHandler or a single pass over a ChildWriteContext, hands the chosen context to
 * GraphMLDocumentWriter, and fires the written event only if no exception escaped. Two static
 * delegates, selected by MethodId, register namespace prefixes and the xsi:schemaLocation
 * attribute on the GraphML element.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.DictionaryLookup;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.SingleEnumerable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GraphMLWriter {

    /**
     * Chain asked in invocation order by onHandleSerialization until one listener marks the args
     * handled; null while no listener is registered.
     */
    private IEventListener.Delegate<HandleSerializationEventArgs> handleSerializationListeners;

    /**
     * Adds a handler for the {@link #addHandleSerializationListener(IEventListener) event}.
     * If set the listener is called when an object has to be serialized.
     */
    public final void addHandleSerializationListener(
            @Nonnull IEventListener<HandleSerializationEventArgs> listener) {
        // Unlike the written, writing and reference-id add methods, the new listener is passed as
        // the first argument to combine and the existing chain as the second.
        handleSerializationListeners = AbstractDelegate.combine(
                IEventListener.Delegate.create(listener), IEventListener.Delegate.create(handleSerializationListeners));
    }

    /**
     * Removes a handler for the {@link #addHandleSerializationListener(IEventListener) event}.
     */
    public final void removeHandleSerializationListener(
            @Nonnull IEventListener<HandleSerializationEventArgs> listener) {
        handleSerializationListeners = AbstractDelegate.remove(IEventListener.Delegate.create(handleSerializationListeners), IEventListener.Delegate.create(listener));
    }

    /**
     * Held as a plain IEventListener and invoked once as a whole, so every listener in it receives
     * the same args and may add handlers to it.
     */
    private IEventListener<QueryOutputHandlersEventArgs> queryOutputHandlersListeners;

    /**
     * Adds a handler for the {@link #addQueryOutputHandlersListener(IEventListener) event}.
     */
    public final void addQueryOutputHandlersListener(
            @Nonnull IEventListener<QueryOutputHandlersEventArgs> listener) {
        queryOutputHandlersListeners = AbstractDelegate.combine(IEventListener.Delegate.create(listener), IEventListener.Delegate.create(queryOutputHandlersListeners));
    }

    /**
     * Removes a handler for the {@link #addQueryOutputHandlersListener(IEventListener) event}.
     */
    public final void removeQueryOutputHandlersListener(
            @Nonnull IEventListener<QueryOutputHandlersEventArgs> listener) {
        queryOutputHandlersListeners = AbstractDelegate.remove(IEventListener.Delegate.create(queryOutputHandlersListeners), IEventListener.Delegate.create(listener));
    }

    /**
     * Keyed by TypedKey instances; RootWriteContext.getSerializationProperty reads straight from
     * this map, so changes made between write calls take effect on the next write.
     */
    private final HashMap<Object, Object> serializationProperties = new HashMap<Object, Object>();
    /**
     * Backs lookup(Class), which RootWriteContext falls back to for every type it does not answer
     * itself.
     */
    private final DictionaryLookup lookupTable = new DictionaryLookup();

    /**
     * During a sharing write, the SharingReferenceHandler forwards its reference-id queries to
     * this chain through onQueryReferenceId.
     */
    private IEventListener.Delegate<QueryReferenceIdEventArgs> queryReferenceIdListeners;

    /**
     * Adds a handler for the {@link #addQueryReferenceIdListener(IEventListener) event}.
     */
    public final void addQueryReferenceIdListener(@Nonnull IEventListener<QueryReferenceIdEventArgs> listener) {
        queryReferenceIdListeners = AbstractDelegate.combine(this.queryReferenceIdListeners, IEventListener.Delegate.create(listener));
    }

    /**
     * Removes a handler for the {@link #addQueryReferenceIdListener(IEventListener) event}.
     */
    public final void removeQueryReferenceIdListener(@Nonnull IEventListener<QueryReferenceIdEventArgs> listener) {
        queryReferenceIdListeners = AbstractDelegate.remove(this.queryReferenceIdListeners, IEventListener.Delegate.create(listener));
    }


    /**
     * Fires the {@link #addHandleSerializationListener(IEventListener) event}.
     */
    protected void onHandleSerialization(
            @Nonnull HandleSerializationEventArgs args) {
        // Stops at the first listener that sets handled, so later listeners are never called; if
        // none does, serialize throws.
        if (handleSerializationListeners != null) {
            for (IEventListener<HandleSerializationEventArgs> handler : handleSerializationListeners.getInvocationList()) {
                handler.onEvent(this, args);
                if (args.isHandled()) {
                    return;
                }
            }
        }
    }

    /**
     * Fires the {@link #addQueryOutputHandlersListener(IEventListener) event}
     */
    protected void onQueryOutputHandlers(
            @Nonnull QueryOutputHandlersEventArgs args) {
        if (queryOutputHandlersListeners != null) {
            queryOutputHandlersListeners.onEvent(this, args);
        }
    }

    /**
     * Fires the {@link #addQueryReferenceIdListener(IEventListener) event}.
     */
    protected void onQueryReferenceId(
            @Nonnull QueryReferenceIdEventArgs args) {
        if (queryReferenceIdListeners != null) {
            for (IEventListener<QueryReferenceIdEventArgs> handler : queryReferenceIdListeners.getInvocationList()) {
                // Handled is checked before each call, so already-handled args reach no listener
                // at all, and the last listener's result is not checked afterwards.
                if(args.isHandled()) {
                    return;
                }
                handler.onEvent(this,args);
            }
        }
    }

    /**
     * Returns all {@link IOutputHandler}s known in this
     * {@link GraphMLWriter} for the given scope.
     */
    @Nonnull
    public Iterable<IOutputHandler> getOutputHandlers(@Nonnull IWriteContext context, @Nonnull KeyScope scope){
        // The handlers come only from query listeners; with sharing enabled, a one-shot listener
        // registered in write() adds a SharedDataOutputHandler for the GRAPHML scope.
        QueryOutputHandlersEventArgs args = new QueryOutputHandlersEventArgs(context, scope);
        this.onQueryOutputHandlers(args);
        return args.getHandlers();
    }

    /**
     * Writes a single object into a (child of the) context
     * @param type the type to write
     */
    protected <T> void serialize(
            Type type,
            @Nonnull IWriteContext context,
            @Nullable Object item) throws SerializationNotSupportedException {
        HandleSerializationEventArgs args = new HandleSerializationEventArgs(context, item, type);

        onHandleSerialization(args);

        // Throws when no listener claimed the item, which includes the case where no
        // HandleSerialization listener is registered at all.
        if (!args.isHandled()) {
            throw new SerializationNotSupportedException("Unable to serialize "+item);
        }
    }

    /**
     * Provides a mechanism for arbitrary passing of information
     */
    public <T> void setSerializationProperty(@Nonnull TypedKey<T> key, @Nullable T value) {
        // A null value is stored as such, but getSerializationProperty then returns the key's
        // default, because isInstance(null) is false.
        this.serializationProperties.put(key, value);
    }

    /**
     * Removes the serialization property with the given key from this writer.
     */
    public <T> void removeSerializationProperty(@Nonnull TypedKey<T> key) {
        this.serializationProperties.remove(key);
    }

    /**
     * Provides information for arbitrary types
     * @return the corresponding value or the key's default value
     *
     * @see #setSerializationProperty(TypedKey, Object)
     */
    @Nullable
    public <T> T getSerializationProperty(@Nonnull TypedKey<T> key) {
        Object serializationProperty = this.serializationProperties.get(key);
        // Example: a key whose type is Boolean with a stored String gives false here and returns
        // the default; an absent key yields null from get and also returns the default.
        if (key.getKeyType().isInstance(serializationProperty)) {
            return (T) serializationProperty;
        } else {
            return key.getDefaultValue();
        }
    }

    /**
     * Allows to associate arbitrary lookups
     */
    public <T> void setLookup(Class<T> key, @Nullable T value) {
        // Entries are resolved by lookup(Class), which is reached from any RootWriteContext lookup
        // that is not one of its four built-in types.
        this.lookupTable.put(key, value);
    }

    /**
     * Removes the lookup registered for the given type.
     */
    public <T> void removeLookup(Class<T> key) {
         this.lookupTable.remove(key);
    }

    /**
     * Retrieves the object of type <code>clazz</code> that had been registered at this
     * {@link GraphMLWriter} instance using the {@link #setLookup(Class, Object)} method.
     * @return the lookup as specified by <code>clazz</code> or null if none was found.
     */
    @Nullable
    protected Object lookup(@Nonnull Class clazz) {
        return this.lookupTable.lookup(clazz);
    }

    /**
     * Creates a write context that will be used to write the document.
     * Called by {@link #write(IGraph, IXmlWriter)}.
     */
    @Nonnull
    protected IWriteContext createWriteContext(@Nonnull IGraph graph, @Nonnull final IXmlWriter writer) {
        // A new root context is created on every write call, and this writer's WriteEvents is
        // attached to that context's own events.
        RootWriteContext context = new RootWriteContext(this, writer);
        writeEvents.attach(context.getWriteEvents());
        context.setGraph(graph);
        return context;
    }

    /**
     * Single instance kept for the writer's lifetime and handed out by getWriteEvents; it is
     * attached to each new root context in createWriteContext.
     */
    private final WriteEvents writeEvents = new WriteEvents();

    /**
     *
     * @return the {@link IWriteEvents}
     */
    @Nonnull
    public final IWriteEvents getWriteEvents() {
        return this.writeEvents;
    }

    /**
     * Writes graphml from the specified graph to the xml writer.
     * @throws java.io.IOException
     */
    public void write(@Nonnull IGraph graph, @Nonnull IXmlWriter writer) throws IOException {

        // Root context; its serialization properties and unmatched lookups come from this writer.
        IWriteContext c = this.createWriteContext(graph, writer);

        ChildWriteContext writeContext;

        GraphMLDocumentWriter documentWriter = new GraphMLDocumentWriter();

        // Fired before the try block, so a RuntimeException thrown by a writing listener
        // propagates unwrapped, and the written event is then not fired.
        onWriting(new WriteEventArgs(c, null));

        try {
            // With sharing enabled, the document is written twice. A first pass over a
            // GraphMlWriteContext lets the handler collect shared objects. The real pass then
            // runs on a ReferenceAwareWriteContext.
            if (c.getSerializationProperty(SharingProperties.SHARING_ENABLED)) {
                final SharingReferenceHandler handler = new SharingReferenceHandler();
                // Relays the handler's reference-id queries to this writer's QueryReferenceId
                // listeners, so those listeners can decide the ids of shared objects.
                handler.addQueryReferenceIdListener(new IEventListener<QueryReferenceIdEventArgs>() {
                    @Override
                    public void onEvent(Object sender, QueryReferenceIdEventArgs args) {
                        GraphMLWriter.this.onQueryReferenceId(args);
                    }
                });

                final GraphMlWriteContext globalContext = new GraphMlWriteContext(c, handler);
                documentWriter.write(globalContext);

                final ReferenceAwareWriteContext core = new ReferenceAwareWriteContext(c, handler);
                // When the second pass writes the GraphML element, the mappings that the first
                // pass's namespace manager holds as global are registered again as local mappings
                // on the real writer's namespace manager.
                core.getWriteEvents().addGraphMLWritingListener(new IEventListener<WriteEventArgs>() {
                    @Override
                    public void onEvent(Object sender, WriteEventArgs args) {
                        IXmlNamespaceManager namespaceManager = args.getContext().getWriter().getNamespaceManager();

                        for (Map.Entry<String, String> entry : globalContext.getWriter().getNamespaceManager().getGlobalNamespaces().entrySet()) {
                            namespaceManager.registerLocalMapping(entry.getKey(), entry.getValue());
                        }
                    }
                });
                // These two delegates are the same ones the non-sharing branch adds, so both
                // branches emit namespace prefixes and the schema location.
                core.getWriteEvents().addGraphMLWritingListener(createEventDelegate(rootNamespaceWritingMethod));
                core.getWriteEvents().addGraphMLWritingListener(createEventDelegate(schemaWritingMethod));

                // Ids are assigned against the second-pass context before it is written, so they
                // exist when SharedDataOutputHandler writes its entries.
                handler.assignInternalIds(core);

                // The listener must remove itself, and an anonymous class cannot name a local
                // variable inside that variable's own initializer, so the reference is held in a
                // mutable holder.
                final ObjectReference<IEventListener<QueryOutputHandlersEventArgs>> listenerRef = new ObjectReference<IEventListener<QueryOutputHandlersEventArgs>>(null);
                listenerRef.value = new IEventListener<QueryOutputHandlersEventArgs>() {
                    @Override
                    public void onEvent(Object sender, QueryOutputHandlersEventArgs args) {
                        // Only a query for the GRAPHML scope adds the shared-data handler, and the
                        // listener then unregisters, so a later write call does not receive a
                        // handler bound to this write's reference handles.
                        if (args.getScope() == KeyScope.GRAPHML) {
                            args.addOutputHandler(new SharedDataOutputHandler(handler.getInternalHandles()));
                            GraphMLWriter.this.removeQueryOutputHandlersListener(listenerRef.value);
                        }
                    }
                };

                   this.addQueryOutputHandlersListener(listenerRef.value);


                documentWriter.write(core);

            } else {
                // Without sharing, there is one pass over a child of the root context, with the
                // current key scope set to GRAPHML.
                writeContext = new ChildWriteContext(c);
                writeContext.setSerializationProperty(SerializationProperties.CURRENT_KEY_SCOPE, KeyScope.GRAPHML);

                writeContext.getWriteEvents().addGraphMLWritingListener(createEventDelegate(rootNamespaceWritingMethod));

                writeContext.getWriteEvents().addGraphMLWritingListener(createEventDelegate(schemaWritingMethod));

                documentWriter.write(writeContext);
            }
        } catch (IOException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw new IOException("An exception occurred during writing.", ex);
        }

        onWritten(new WriteEventArgs(c, null));
    }

    /**
     * Both constants are compared by reference in createEventDelegate, so only these two instances
     * select a behaviour.
     */
    static final MethodId rootNamespaceWritingMethod = MethodId.create("com.syvoto.yfiles.graphml.GraphMLWriter#RootNamespaceWriting(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

    static final MethodId schemaWritingMethod = MethodId.create("com.syvoto.yfiles.graphml.GraphMLWriter#SchemaWriting(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

    /**
     * Wraps a listener that dispatches on methodId into a Delegate carrying that id; passing any
     * other MethodId makes the listener throw IllegalArgumentException on its first event.
     */
    static IEventListener.Delegate<WriteEventArgs> createEventDelegate(final MethodId methodId) {
        IEventListener<WriteEventArgs> delegate = new IEventListener<WriteEventArgs>() {
            public void onEvent(Object sender, WriteEventArgs e) {
                if(methodId == schemaWritingMethod) {
                    writeSchemaLocation(sender, e);
                    return;
                }

                if(methodId == rootNamespaceWritingMethod) {
                    registerGraphMLNamespaces(sender, e);
                    return;
                }
                throw new IllegalArgumentException();
            }
        };
        return new IEventListener.Delegate<WriteEventArgs>(null, methodId, delegate);
    }

    /**
     * When NAMESPACE_PREFIXES is null, nothing is registered, including the fallback "x" prefix
     * below.
     */
    private static void registerGraphMLNamespaces(Object sender, WriteEventArgs e) {
        Map<String,String> namespacePrefixes = e.getContext().getSerializationProperty(SerializationProperties.NAMESPACE_PREFIXES);
        if(namespacePrefixes != null) {
            IXmlNamespaceManager namespaceManager = e.getContext().getWriter().getNamespaceManager();

            for (Map.Entry<String,String> uriPrefixPair : namespacePrefixes.entrySet()) {
                namespaceManager.registerLocalMapping(uriPrefixPair.getKey(),uriPrefixPair.getValue());
            }
            // If the map lacks this URI and the context's reference handler has at least one
            // internal handle, the URI gets prefix "x". Example: an empty map plus a handler with
            // one handle registers only that mapping.
            if (!namespacePrefixes.containsKey("http://www.vendor.example/xml/common/markup/3.0")) {
                IReferenceHandler handler = e.getContext().lookup(IReferenceHandler.class);
                if (handler != null && IterableExtensions.firstOrDefault(handler.getInternalHandles()) != null) {
                    namespaceManager.registerLocalMapping("http://www.vendor.example/xml/common/markup/3.0", "x");
                }
            }
        }
    }

    /**
     * Called for the GraphML element through the schemaWritingMethod delegate; needs both the
     * WRITE_SCHEMA_LOCATION flag and a non-null SCHEMA_LOCATIONS map.
     */
    private static void writeSchemaLocation(Object sender, WriteEventArgs e) {
        Map<String,String> schemaLocations = e.getContext().getSerializationProperty(SerializationProperties.SCHEMA_LOCATIONS);
        boolean writeSchemaLocation = e.getContext().getSerializationProperty(SerializationProperties.WRITE_SCHEMA_LOCATION);
        if(writeSchemaLocation && schemaLocations != null) {
            StringBuilder schemaLocationString = new StringBuilder();

            for(Map.Entry<String,String> uriLocationPair : schemaLocations.entrySet()) {
                // Key and value pairs are joined with single spaces, leaving a trailing space.
                // Example: one entry A mapped to a.xsd gives "A a.xsd ".
                schemaLocationString.append(uriLocationPair.getKey()+" "+uriLocationPair.getValue()+" ");
            }

            e.getContext().getWriter().writeAttribute("xsi", "schemaLocation", "http://www.w3.org/2001/XMLSchema-instance",schemaLocationString.toString());
        }
    }

    /**
     * Invoked only after a write finished without exception, with the root context of that write.
     */
    protected void onWritten(@Nonnull WriteEventArgs args) {
        if (this.writtenListeners != null) {
            this.writtenListeners.onEvent(this, args);
        }
    }

    private IEventListener.Delegate<WriteEventArgs> writtenListeners;

    public final void addWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener) {
        this.writtenListeners = AbstractDelegate.combine(this.writtenListeners, IEventListener.Delegate.create(listener));
    }

    public final void removeWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener) {
        this.writtenListeners = AbstractDelegate.remove(this.writtenListeners, IEventListener.Delegate.create(listener));
    }

    /**
     * Invoked before any output is produced, with the root context of the current write.
     */
    protected void onWriting(@Nonnull WriteEventArgs args) {
        if (this.writingListeners != null) {
            this.writingListeners.onEvent(this, args);
        }
    }

    private IEventListener.Delegate<WriteEventArgs> writingListeners;

    public final void addWritingListener(@Nonnull IEventListener<WriteEventArgs> listener) {
        this.writingListeners = AbstractDelegate.combine(this.writingListeners, IEventListener.Delegate.create(listener));
    }

    public final void removeWritingListener(@Nonnull IEventListener<WriteEventArgs> listener) {
        this.writingListeners = AbstractDelegate.remove(this.writingListeners, IEventListener.Delegate.create(listener));
    }

    /**
     * Bottom of the context chain: it has no current object, reads properties live from the
     * writer, and sends serialize calls back to the writer's HandleSerialization listeners.
     */
    private static final class RootWriteContext implements IWriteContext {

        public RootWriteContext(@Nonnull GraphMLWriter graphMLWriter, @Nonnull IXmlWriter writer) {
            this.graphMLWriter = graphMLWriter;
            this.writer = writer;
        }

        private final GraphMLWriter graphMLWriter;

        @Override
        public final <TLookup> TLookup lookup(Class<TLookup> type) {
            // Comparisons are by Class identity, so a query for an interface such as
            // IWriteEvents.class does not match here and falls through to the writer's lookup
            // table.
            if(type == WriteEvents.class) {
                return (TLookup)this.writeEvents;
            } else if(type == GraphMLWriter.class) {
                return (TLookup)this.graphMLWriter;
            } else if(type == IXmlWriter.class) {
                return (TLookup)this.writer;
            } else if(type == IWriteContext.class) {
                return (TLookup)this;
            }
            return (TLookup)this.graphMLWriter.lookup(type);
        }


        /**
         * One static instance is returned by every root context.
         */
        private static final IListEnumerable<Object> EMPTY_OBJECT_STACK = new SingleEnumerable<Object>(null);

        @Override
        public final IListEnumerable<Object> getObjectStack() {
            return EMPTY_OBJECT_STACK;
        }

        @Override
        public final <T> T getCurrent(Class<T> type) {
            // The root context has no current item, so the default value for the requested type is
            // returned.
            return com.syvoto.yfiles.utils.DefaultValue.of(type);
        }


        private final WriteEvents writeEvents = new WriteEvents();

        @Override
        public final IWriteEvents getWriteEvents() {
            return this.writeEvents;
        }


        private final IXmlWriter writer;

        @Override
        public final IXmlWriter getWriter() {
            return this.writer;
        }


        @Override
        public final <T> T getSerializationProperty(TypedKey<T> key) {
            return graphMLWriter.getSerializationProperty(key);
        }

        private IGraph graph;

        @Override
        public final IGraph getGraph() {
            return this.graph;
        }

        final void setGraph(IGraph value) {
            this.graph = value;
        }


        @Override
        public final void serialize(Type type, IWriteContext context, Object item)
        throws SerializationNotSupportedException {
            // Routes back into GraphMLWriter.serialize, which throws
            // SerializationNotSupportedException when no listener handles the item.
            graphMLWriter.serialize(type, context, item);
        }
    }


    /**
     * Output handler used only in sharing mode: it writes one SharedData element containing a
     * SharedDataEntry for each reference handle collected by the SharingReferenceHandler.
     */
    private static class SharedDataOutputHandler implements IOutputHandler {

        private final WritePrecedence precedence;

        @Nonnull
        public final WritePrecedence getPrecedence() {
            return precedence;
        }

        /**
         * Key definition attributes: attr.name is SharedData, and attr.uri carries the shared-data
         * identifier in the vendor namespace.
         */
        public IEnumerable<GraphMLXmlAttribute> getKeyDefinitionAttributes() {
            return Bridge.wrapIterable(Arrays.asList(
                    new GraphMLXmlAttribute(XmlName.get("attr.name", ""), "SharedData"),
                    new GraphMLXmlAttribute(XmlName.get("attr.uri", "http://www.vendor.example/xml/common/3.0"), "http://www.vendor.example/xml/common/2.0/SharedData")
            ));
        }

        public final IEnumerable<GraphMLXmlAttribute> getDataTagAttributes() {
            return IEnumerable.EMPTY;
        }

        private final Iterable<IReferenceHandle> referenceHandles;

        public SharedDataOutputHandler(Iterable<IReferenceHandle> iterable) {
            this.referenceHandles = iterable;
            // Written with BEFORE_CHILDREN precedence.
            this.precedence = WritePrecedence.BEFORE_CHILDREN;
        }

        public final boolean isDefaultValue(IWriteContext context) {
            // Reports a non-default value only while the object stack has at most one entry.
            // Example: size 1 gives false, while a size of 2 or more gives true.
            return context.getObjectStack().size()>1;
        }

        public final void writeValue(IWriteContext wc) throws SerializationNotSupportedException {
            // SHARED_SUBJECT is set on this child context rather than on wc, and it is updated
            // before each entry so SharedDataWriter sees the subject that belongs to the entry it
            // writes.
            ChildWriteContext context = new ChildWriteContext(wc);
            // The start and end calls bracket all entries, so an empty handle list still produces
            // an empty SharedData element.
            wc.getWriter().writeStartElement("y", "SharedData", "http://www.vendor.example/xml/common/3.0");

            {
                for (IReferenceHandle handle : this.referenceHandles) {
                    context.setSerializationProperty(SharingProperties.SHARED_SUBJECT,
                            handle.getSubject());

                    SharedDataWriter.write(SharedDataEntry.class,
                            context,
                            new SharedDataEntry(handle.getId(), handle.getSubject()));
                }
            }
            wc.getWriter().writeEndElement();
        }

        /**
         * Adds no content inside the key definition; the attributes above are its only output.
         */
        public final void writeKeyDefinitionContent(IWriteContext context) {

        }
    }
}
