package com.syvoto.yfiles.graphml;

/**
 * The write events of a GraphML document under the names the serializer raises them by: each
 * <code>raise</code> method informs the listeners of the matching {@link WriteEvents} event.
 */
public class GraphMLEvents extends WriteEvents {
  /**
   * Informs the listeners that the document is about to be written.
   */
  public final void raiseDocumentStarting(final Object sender, final WriteEventArgs args) {
    // Each Starting method raises the matching Writing event, and each Ended method raises the
    // matching Written event. Listeners registered through the write events see only those names.
    onDocumentWriting(sender, args);
  }

  /**
   * Informs the listeners that the document has been written.
   */
  public final void raiseDocumentEnded(final Object sender, final WriteEventArgs args) {
    onDocumentWritten(sender, args);
  }

  /**
   * Informs the listeners that the graphml element is about to be written.
   */
  public final void raiseGraphMLStarting(final Object sender, final WriteEventArgs args) {
    // The graphml element, unlike the document itself, is reported through its own pair of events.
    onGraphMLWriting(sender, args);
  }

  /**
   * Informs the listeners that the graphml element has been written.
   */
  public final void raiseGraphMLEnding(final Object sender, final WriteEventArgs args) {
    // This one is named Ending rather than Ended, but it raises the same kind of after-writing
    // event as the others.
    onGraphMLWritten(sender, args);
  }

  /**
   * Informs the listeners that a key definition is about to be written.
   */
  public final void raiseKeyDefinitionStarting(final Object sender, final WriteEventArgs args) {
    // Key definitions are reported to the plain key listeners; nothing here distinguishes a key
    // definition from a key.
    onKeyWriting(sender, args);
  }

  /**
   * Informs the listeners that a key definition has been written.
   */
  public final void raiseKeyDefinitionEnded(final Object sender, final WriteEventArgs args) {
    onKeyWritten(sender, args);
  }

  /**
   * Informs the listeners that a data element is about to be written.
   */
  public final void raiseDataStarting(final Object sender, final WriteEventArgs args) {
    // Data events are raised per data element, separately from the events of the item that owns
    // the data.
    onDataWriting(sender, args);
  }

  /**
   * Informs the listeners that a data element has been written.
   */
  public final void raiseDataEnded(final Object sender, final WriteEventArgs args) {
    onDataWritten(sender, args);
  }

  /**
   * Informs the listeners that a graph is about to be written.
   */
  public final void raiseGraphStarting(final Object sender, final WriteEventArgs args) {
    onGraphWriting(sender, args);
  }

  /**
   * Informs the listeners that a graph has been written.
   */
  public final void raiseGraphEnded(final Object sender, final WriteEventArgs args) {
    onGraphWritten(sender, args);
  }

  /**
   * Informs the listeners that a node is about to be written.
   */
  public final void raiseNodeStarting(final Object sender, final WriteEventArgs args) {
    // Node, edge and port events all use the same WriteEventArgs type; listeners tell the element
    // kind by the event they subscribed to.
    onNodeWriting(sender, args);
  }

  /**
   * Informs the listeners that a node has been written.
   */
  public final void raiseNodeEnded(final Object sender, final WriteEventArgs args) {
    onNodeWritten(sender, args);
  }

  /**
   * Informs the listeners that an edge is about to be written.
   */
  public final void raiseEdgeStarting(final Object sender, final WriteEventArgs args) {
    onEdgeWriting(sender, args);
  }

  /**
   * Informs the listeners that an edge has been written.
   */
  public final void raiseEdgeEnded(final Object sender, final WriteEventArgs args) {
    onEdgeWritten(sender, args);
  }

  /**
   * Informs the listeners that a port is about to be written.
   */
  public final void raisePortStarting(final Object sender, final WriteEventArgs args) {
    onPortWriting(sender, args);
  }

  /**
   * Informs the listeners that a port has been written.
   */
  public final void raisePortEnded(final Object sender, final WriteEventArgs args) {
    onPortWritten(sender, args);
  }
}
