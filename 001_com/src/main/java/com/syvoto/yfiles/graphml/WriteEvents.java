/*
 * Collects listeners for sixteen write events, one writing and one written event for each of
 * document, GraphML, graph, key, data, node, edge and port, and fires them through the matching
 * on-methods. Each event kind owns a combined delegate field: its add and remove methods rebuild
 * that field, and its on-method invokes it when it is not null. attach makes this instance a
 * listener of another IWriteEvents source. It subscribes one delegate per event kind, built by
 * createListener with a static MethodId, and each delegate routes the source's event to the
 * on-method its id selects. Listeners added here therefore hear the source's events, with the
 * source's sender and arguments passed through unchanged.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.MethodId;

/**
 * Collects listeners for the events of {@link IWriteEvents} and forwards
 * the events of other {@link IWriteEvents} instances to them.
 */
public class WriteEvents implements IWriteEvents {

  /**
   * Each event kind keeps its own combined delegate; null means no listener is registered, and the
   * matching on-method then does nothing.
   */
  private IEventListener.Delegate<WriteEventArgs> documentWrittenListeners;

  /**
   * Adds a listener that is informed every time a document has been written.
   */
  @Override
  public final void addDocumentWrittenListener(final IEventListener<WriteEventArgs> listener) {
    // combine returns a new delegate rather than changing the old one, so the result has to be
    // assigned back to the field. Adding the same listener twice registers it twice.
    documentWrittenListeners = AbstractDelegate.combine(documentWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed every time a document has been written.
   */
  @Override
  public final void removeDocumentWrittenListener(final IEventListener<WriteEventArgs> listener) {
    // A new delegate wrapping the same listener is built for removal, so remove has to match by
    // the wrapped listener rather than by the delegate instance; the field may become null once
    // the last listener is gone.
    documentWrittenListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(documentWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Combined document-writing delegate, null until a listener is added. onDocumentWriting fires
   * it, and an attached source reaches that method through writingDocumentId.
   */
  private IEventListener.Delegate<WriteEventArgs> documentWritingListeners;

  /**
   * Adds a listener that is informed when a document is about to be written.
   */
  @Override
  public final void addDocumentWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Because combine builds a new delegate, a listener added while onDocumentWriting is running
    // is first invoked on the next document-writing event.
    documentWritingListeners = AbstractDelegate.combine(documentWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed when a document is about to be written.
   */
  @Override
  public final void removeDocumentWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Pass the same listener object that was added; the wrapper built here only serves to find it
    // in the combined delegate.
    documentWritingListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(documentWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addDocumentWritingListener}.
   */
  public final void onDocumentWriting(final Object sender, final WriteEventArgs args) {
    // The null check is needed because the field stays null until the first listener is added and
    // can return to null after the last one is removed.
    if (documentWritingListeners != null) {
      // One call invokes every combined listener with the same sender and args, so a listener that
      // changes args affects the ones invoked after it.
      documentWritingListeners.onEvent(sender, args);
    }
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addDocumentWrittenListener}.
   */
  public final void onDocumentWritten(final Object sender, final WriteEventArgs args) {
    // Fires for document-written events, whether it is called directly or through a createListener
    // delegate with writtenDocumentId. Nothing happens while no listener is registered.
    if (documentWrittenListeners != null) {
      documentWrittenListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined node-writing delegate. Null means there are no node-writing listeners, and
   * onNodeWriting then skips the call.
   */
  private IEventListener.Delegate<WriteEventArgs> nodeWritingListeners;

  /**
   * Adds a listener that is informed every time a node is about to be written.
   */
  @Override
  public final void addNodeWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Each call adds a new wrapper, so a listener registered n times is invoked n times by one
    // onNodeWriting call.
    nodeWritingListeners = AbstractDelegate.combine(nodeWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed every time a node is about to be written.
   */
  @Override
  public final void removeNodeWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Only node-writing registrations are searched, so the same listener added for node-written
    // stays registered.
    nodeWritingListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(nodeWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addNodeWritingListener} .
   */
  public final void onNodeWriting(final Object sender, final WriteEventArgs args) {
    // Public and final: callers can fire node-writing events directly, and subclasses cannot
    // change how the delegate is invoked.
    if (nodeWritingListeners != null) {
      nodeWritingListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined node-written delegate, fired by onNodeWritten. An attached source reaches it through
   * writtenNodeId.
   */
  private IEventListener.Delegate<WriteEventArgs> nodeWrittenListeners;

  /**
   * Adds a listener that is informed every time a node has been written.
   */
  @Override
  public final void addNodeWrittenListener(final IEventListener<WriteEventArgs> listener) {
    // Registering here changes only this instance's node-written listeners; it has no effect on
    // any source this dispatcher is attached to.
    nodeWrittenListeners = AbstractDelegate.combine(nodeWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed every time a node has been written.
   */
  @Override
  public final void removeNodeWrittenListener(final IEventListener<WriteEventArgs> listener) {
    nodeWrittenListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(nodeWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addNodeWrittenListener} .
   */
  public final void onNodeWritten(final Object sender, final WriteEventArgs args) {
    // The sender is passed on as given, so after attach the listeners see the source's sender, not
    // this dispatcher.
    if (nodeWrittenListeners != null) {
      nodeWrittenListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined edge-writing delegate, null while empty. Only onEdgeWriting reads it.
   */
  private IEventListener.Delegate<WriteEventArgs> edgeWritingListeners;

  /**
   * Adds a listener that is informed every time an edge is about to be written.
   */
  @Override
  public final void addEdgeWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Edge-writing registrations are separate from edge-written ones, so adding here never makes
    // onEdgeWritten call the listener.
    edgeWritingListeners = AbstractDelegate.combine(edgeWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed every time an edge is about to be written.
   */
  @Override
  public final void removeEdgeWritingListener(final IEventListener<WriteEventArgs> listener) {
    edgeWritingListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(edgeWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addEdgeWritingListener} .
   */
  public final void onEdgeWriting(final Object sender, final WriteEventArgs args) {
    // Fired directly by callers or through writingEdgeId from an attached source. It does nothing
    // while no edge-writing listener is registered.
    if (edgeWritingListeners != null) {
      edgeWritingListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined edge-written delegate. onEdgeWritten invokes it, and createListener routes
   * writtenEdgeId to that method.
   */
  private IEventListener.Delegate<WriteEventArgs> edgeWrittenListeners;

  /**
   * Adds a listener that is informed every time an edge has been written.
   */
  @Override
  public final void addEdgeWrittenListener(final IEventListener<WriteEventArgs> listener) {
    // A listener added here hears edge-written events whether onEdgeWritten is called directly or
    // reached from an attached source.
    edgeWrittenListeners = AbstractDelegate.combine(edgeWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed every time an edge has been written.
   */
  @Override
  public final void removeEdgeWrittenListener(final IEventListener<WriteEventArgs> listener) {
    // Only the edge-written delegate is searched, so a registration of the same listener for
    // edge-writing stays in place.
    edgeWrittenListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(edgeWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addEdgeWrittenListener} .
   */
  public final void onEdgeWritten(final Object sender, final WriteEventArgs args) {
    if (edgeWrittenListeners != null) {
      edgeWrittenListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined port-writing delegate, null while empty. The first branch in createListener, for
   * writingPortId, leads to onPortWriting, which fires it.
   */
  private IEventListener.Delegate<WriteEventArgs> portWritingListeners;

  /**
   * Adds a listener that is informed when a port is about to be written.
   */
  @Override
  public final void addPortWritingListener(final IEventListener<WriteEventArgs> listener) {
    // One listener object may be added to several event kinds; it is then called once for each
    // kind that fires.
    portWritingListeners = AbstractDelegate.combine(portWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed when a port is about to be written.
   */
  @Override
  public final void removePortWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Removes from the port-writing delegate only. The field may end up null, which onPortWriting
    // checks for.
    portWritingListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(portWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addPortWritingListener} .
   */
  public final void onPortWriting(final Object sender, final WriteEventArgs args) {
    if (portWritingListeners != null) {
      portWritingListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined port-written delegate, fired by onPortWritten and reached from a source through
   * writtenPortId.
   */
  private IEventListener.Delegate<WriteEventArgs> portWrittenListeners;

  /**
   * Adds a listener that is informed when a port has been written.
   */
  @Override
  public final void addPortWrittenListener(final IEventListener<WriteEventArgs> listener) {
    // Registration takes effect on the next onPortWritten call; a call already running invokes the
    // delegate it started with.
    portWrittenListeners = AbstractDelegate.combine(portWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed when a port has been written.
   */
  @Override
  public final void removePortWrittenListener(final IEventListener<WriteEventArgs> listener) {
    // Once every port-written listener is removed, onPortWritten calls no listener.
    portWrittenListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(portWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addPortWrittenListener} .
   */
  public final void onPortWritten(final Object sender, final WriteEventArgs args) {
    if (portWrittenListeners != null) {
      portWrittenListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined graph-writing delegate for graph elements, separate from the GraphML-writing one.
   * onGraphWriting fires it.
   */
  private IEventListener.Delegate<WriteEventArgs> graphWritingListeners;

  /**
   * Adds a listener that is informed when a graph element is about to be written.
   */
  @Override
  public final void addGraphWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Graph-writing listeners are not called for GraphML-writing events, which have their own
    // field.
    graphWritingListeners = AbstractDelegate.combine(graphWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed when a graph element is about to be written.
   */
  @Override
  public final void removeGraphWritingListener(final IEventListener<WriteEventArgs> listener) {
    graphWritingListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(graphWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addGraphWritingListener} .
   */
  public final void onGraphWriting(final Object sender, final WriteEventArgs args) {
    // Reached from an attached source through writingGraphId. It invokes the delegate with sender
    // and args unchanged.
    if (graphWritingListeners != null) {
      graphWritingListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined graph-written delegate, null while empty. onGraphWritten fires it.
   */
  private IEventListener.Delegate<WriteEventArgs> graphWrittenListeners;

  /**
   * Adds a listener that is informed when a graph element has been written.
   */
  @Override
  public final void addGraphWrittenListener(final IEventListener<WriteEventArgs> listener) {
    graphWrittenListeners = AbstractDelegate.combine(graphWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed when a graph element has been written.
   */
  @Override
  public final void removeGraphWrittenListener(final IEventListener<WriteEventArgs> listener) {
    graphWrittenListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(graphWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addGraphWrittenListener} .
   */
  public final void onGraphWritten(final Object sender, final WriteEventArgs args) {
    // Fires graph-written listeners; an attached source reaches this method through
    // writtenGraphId.
    if (graphWrittenListeners != null) {
      graphWrittenListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined GraphML-writing delegate for the GraphML element, kept apart from graph elements.
   * onGraphMLWriting fires it, reached through writingGraphMLId.
   */
  private IEventListener.Delegate<WriteEventArgs> graphMLWritingListeners;

  /**
   * Adds a listener that is informed when the GraphML element is about to be written.
   */
  @Override
  public final void addGraphMLWritingListener(final IEventListener<WriteEventArgs> listener) {
    // A GraphML-writing listener added here also runs for GraphML-writing events from every source
    // this dispatcher is attached to.
    graphMLWritingListeners = AbstractDelegate.combine(graphMLWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed when the GraphML element is about to be written.
   */
  @Override
  public final void removeGraphMLWritingListener(final IEventListener<WriteEventArgs> listener) {
    graphMLWritingListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(graphMLWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addGraphMLWritingListener} .
   */
  public final void onGraphMLWriting(final Object sender, final WriteEventArgs args) {
    if (graphMLWritingListeners != null) {
      graphMLWritingListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined GraphML-written delegate, fired by onGraphMLWritten, which createListener calls for
   * writtenGraphMLId.
   */
  private IEventListener.Delegate<WriteEventArgs> graphMLWrittenListeners;

  /**
   * Adds a listener that is informed after the GraphML element has been written.
   */
  @Override
  public final void addGraphMLWrittenListener(final IEventListener<WriteEventArgs> listener) {
    graphMLWrittenListeners = AbstractDelegate.combine(graphMLWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed after the GraphML element has been written.
   */
  @Override
  public final void removeGraphMLWrittenListener(final IEventListener<WriteEventArgs> listener) {
    graphMLWrittenListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(graphMLWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addGraphMLWrittenListener} .
   */
  public final void onGraphMLWritten(final Object sender, final WriteEventArgs args) {
    // Fired directly by callers or from a source through writtenGraphMLId. Nothing happens when
    // there are no listeners.
    if (graphMLWrittenListeners != null) {
      graphMLWrittenListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined data-writing delegate, null while empty. onDataWriting fires it, reached from a
   * source through writingDataId.
   */
  private IEventListener.Delegate<WriteEventArgs> dataWritingListeners;

  /**
   * Adds a listener that is informed when a data element is about to be written.
   */
  @Override
  public final void addDataWritingListener(final IEventListener<WriteEventArgs> listener) {
    dataWritingListeners = AbstractDelegate.combine(dataWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed when a data element is about to be written.
   */
  @Override
  public final void removeDataWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Matching is by the wrapped listener, so an anonymous listener can only be removed through
    // the reference kept when it was added.
    dataWritingListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(dataWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addDataWritingListener} .
   */
  public final void onDataWriting(final Object sender, final WriteEventArgs args) {
    // Public, so any caller may fire data-writing events here directly, as well as through an
    // attached source.
    if (dataWritingListeners != null) {
      dataWritingListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined data-written delegate, fired by onDataWritten through writtenDataId.
   */
  private IEventListener.Delegate<WriteEventArgs> dataWrittenListeners;

  /**
   * Adds a listener that is informed every time a data element has been written.
   */
  @Override
  public final void addDataWrittenListener(final IEventListener<WriteEventArgs> listener) {
    dataWrittenListeners = AbstractDelegate.combine(dataWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed every time a data element has been written.
   */
  @Override
  public final void removeDataWrittenListener(final IEventListener<WriteEventArgs> listener) {
    dataWrittenListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(dataWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addDataWrittenListener} .
   */
  public final void onDataWritten(final Object sender, final WriteEventArgs args) {
    // Reached from an attached source through writtenDataId; the sender and args are passed on
    // unchanged.
    if (dataWrittenListeners != null) {
      dataWrittenListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined key-writing delegate for key elements, fired by onKeyWriting. An attached source
   * reaches it through writingKeyId.
   */
  private IEventListener.Delegate<WriteEventArgs> keyWritingListeners;

  /**
   * Adds a listener that is informed when a key element is about to be written.
   */
  @Override
  public final void addKeyWritingListener(final IEventListener<WriteEventArgs> listener) {
    keyWritingListeners = AbstractDelegate.combine(keyWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed when a key element is about to be written.
   */
  @Override
  public final void removeKeyWritingListener(final IEventListener<WriteEventArgs> listener) {
    // Removal affects this dispatcher only; a source it is attached to keeps its own subscription
    // that leads to onKeyWriting.
    keyWritingListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(keyWritingListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addKeyWritingListener} .
   */
  public final void onKeyWriting(final Object sender, final WriteEventArgs args) {
    // Fires key-writing listeners for a key element, reached from a source through writingKeyId.
    if (keyWritingListeners != null) {
      keyWritingListeners.onEvent(sender, args);
    }
  }

  /**
   * Combined key-written delegate, null while empty. onKeyWritten fires it through writtenKeyId.
   */
  private IEventListener.Delegate<WriteEventArgs> keyWrittenListeners;

  /**
   * Adds a listener that is informed every time a key element has been written.
   */
  @Override
  public final void addKeyWrittenListener(final IEventListener<WriteEventArgs> listener) {
    // The listener is not invoked at registration; it first runs on the next onKeyWritten call.
    keyWrittenListeners = AbstractDelegate.combine(keyWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Removes a listener that is informed every time a key element has been written.
   */
  @Override
  public final void removeKeyWrittenListener(final IEventListener<WriteEventArgs> listener) {
    keyWrittenListeners = AbstractDelegate.<IEventListener<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>,IEventListener.Delegate<WriteEventArgs>>remove(keyWrittenListeners, IEventListener.Delegate.<WriteEventArgs>create(listener));
  }

  /**
   * Invokes all delegates added through {@link com.syvoto.yfiles.graphml.WriteEvents#addKeyWrittenListener} .
   */
  public final void onKeyWritten(final Object sender, final WriteEventArgs args) {
    // Each kind's add, remove and on-method touch only their own field, so event kinds never share
    // listeners.
    if (keyWrittenListeners != null) {
      keyWrittenListeners.onEvent(sender, args);
    }
  }

  /**
   * Each id pairs a subscription in subscribeTo with a branch in createListener; a new event kind
   * needs an id here, a subscription there and a matching branch in the listener.
   */
  static final MethodId writtenDataId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenData(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Each id is created once when the class loads. createListener relies on these exact instances
   * because it compares them with ==.
   */
  static final MethodId writingDataId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingData(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Routes a source's document-written events to onDocumentWritten.
   */
  static final MethodId writtenDocumentId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenDocument(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Routes a source's document-writing events to onDocumentWriting.
   */
  static final MethodId writingDocumentId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingDocument(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onEdgeWritten; attach pairs it with addEdgeWrittenListener.
   */
  static final MethodId writtenEdgeId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenEdge(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onEdgeWriting; attach pairs it with addEdgeWritingListener.
   */
  static final MethodId writingEdgeId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingEdge(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onGraphMLWritten for GraphML-written events from a source.
   */
  static final MethodId writtenGraphMLId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenGraphML(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onGraphMLWriting.
   */
  static final MethodId writingGraphMLId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingGraphML(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onGraphWritten for graph-written events.
   */
  static final MethodId writtenGraphId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenGraph(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onGraphWriting.
   */
  static final MethodId writingGraphId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingGraph(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onKeyWritten; attach uses it for addKeyWrittenListener.
   */
  static final MethodId writtenKeyId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenKey(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onKeyWriting.
   */
  static final MethodId writingKeyId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingKey(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onNodeWritten.
   */
  static final MethodId writtenNodeId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenNode(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onNodeWriting.
   */
  static final MethodId writingNodeId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingNode(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onPortWritten.
   */
  static final MethodId writtenPortId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenPort(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Selects onPortWriting, the first branch tested in createListener.
   */
  static final MethodId writingPortId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingPort(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  /**
   * Subscribes this dispatcher to the given instance's events.
   */
  public final void attach(final IWriteEvents writeEvents) {
    // Sources are wired in the same order as the add methods on IWriteEvents, written before
    // writing, which says nothing about the order events fire in.
    writeEvents.addDataWrittenListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writtenDataId));
    // The data-writing subscription is created with the writing-data id, so data-writing events
    // from a subscribed source reach onDataWriting and fire this dispatcher's data-writing
    // listeners.
    writeEvents.addDataWritingListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writingDataId));
    // Document events are wired in pairs: a source's document-written event fires
    // onDocumentWritten here, and its document-writing event fires onDocumentWriting.
    writeEvents.addDocumentWrittenListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writtenDocumentId));
    writeEvents.addDocumentWritingListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writingDocumentId));
    // Edge events, each routed to the on-method of the same name here.
    writeEvents.addEdgeWrittenListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writtenEdgeId));
    writeEvents.addEdgeWritingListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writingEdgeId));
    // GraphML element events, kept apart from the graph events below.
    writeEvents.addGraphMLWrittenListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writtenGraphMLId));
    writeEvents.addGraphMLWritingListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writingGraphMLId));
    // Graph element events.
    writeEvents.addGraphWrittenListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writtenGraphId));
    writeEvents.addGraphWritingListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writingGraphId));
    // Key element events.
    writeEvents.addKeyWrittenListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writtenKeyId));
    writeEvents.addKeyWritingListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writingKeyId));
    // Node events.
    writeEvents.addNodeWrittenListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writtenNodeId));
    writeEvents.addNodeWritingListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writingNodeId));
    // Port events; after this line the source holds sixteen subscriptions from this call.
    writeEvents.addPortWrittenListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writtenPortId));
    // Nothing records the source, and each call adds sixteen more subscriptions. Attaching one
    // source twice therefore fires each listener here twice per event when the source keeps
    // duplicates, as this class does.
    writeEvents.addPortWritingListener(WriteEvents.<WriteEventArgs>createListener(this, WriteEvents.writingPortId));
  }

  /**
   * Creates a delegate that forwards events to the dispatcher method identified by the given id.
   */
  static IEventListener.Delegate<WriteEventArgs> createListener(final WriteEvents dispatcher, final MethodId methodId) {
    // The dispatcher and method id are handed to the delegate alongside the callback, which
    // appears to let delegates built from the same pair be matched on removal without keeping the
    // original instance.
    return new IEventListener.Delegate<WriteEventArgs>(dispatcher, methodId, new IEventListener<WriteEventArgs>() {
      // Called once per source event. dispatcher and methodId are final parameters captured from
      // createListener, so every delegate keeps its own pair.
      @Override
      public void onEvent(final Object sender, final WriteEventArgs evt) {
        // The ids are compared by reference with ==, so only the exact static MethodId instances
        // of this class select a branch; an equal id built elsewhere falls through to the
        // exception.
        if (methodId == WriteEvents.writingPortId) {
          // At most one branch runs per event. The branches are tested in a different order from
          // attach, but only the matching id counts.
          dispatcher.onPortWriting(sender, evt);
        } else if (methodId == WriteEvents.writtenPortId) {
          dispatcher.onPortWritten(sender, evt);
        } else if (methodId == WriteEvents.writingNodeId) {
          dispatcher.onNodeWriting(sender, evt);
        } else if (methodId == WriteEvents.writtenNodeId) {
          dispatcher.onNodeWritten(sender, evt);
        } else if (methodId == WriteEvents.writingKeyId) {
          dispatcher.onKeyWriting(sender, evt);
        } else if (methodId == WriteEvents.writtenKeyId) {
          dispatcher.onKeyWritten(sender, evt);
        } else if (methodId == WriteEvents.writingGraphId) {
          dispatcher.onGraphWriting(sender, evt);
        } else if (methodId == WriteEvents.writtenGraphId) {
          dispatcher.onGraphWritten(sender, evt);
        } else if (methodId == WriteEvents.writingGraphMLId) {
          // The GraphML and graph ids are distinct instances, so the two kinds never reach each
          // other's on-methods.
          dispatcher.onGraphMLWriting(sender, evt);
        } else if (methodId == WriteEvents.writtenGraphMLId) {
          dispatcher.onGraphMLWritten(sender, evt);
        } else if (methodId == WriteEvents.writingEdgeId) {
          dispatcher.onEdgeWriting(sender, evt);
        } else if (methodId == WriteEvents.writtenEdgeId) {
          dispatcher.onEdgeWritten(sender, evt);
        } else if (methodId == WriteEvents.writingDocumentId) {
          dispatcher.onDocumentWriting(sender, evt);
        } else if (methodId == WriteEvents.writtenDocumentId) {
          dispatcher.onDocumentWritten(sender, evt);
        } else if (methodId == WriteEvents.writtenDataId) {
          // The data pair is tested written first, then writing, the reverse of the pairs above;
          // because the ids are distinct, this changes nothing.
          dispatcher.onDataWritten(sender, evt);
        } else if (methodId == WriteEvents.writingDataId) {
          dispatcher.onDataWriting(sender, evt);
        } else {
          // Reached only for an id that is not one of the sixteen static instances. The exception
          // is thrown when an event arrives, not when createListener builds the delegate.
          throw new IllegalArgumentException();
        }
      }
    });
  }

}
