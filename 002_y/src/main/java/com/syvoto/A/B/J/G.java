/*
 * An abstract document base holding a lazily created graph, a custom attributes object and a Swing
 * UndoManager. The graph is built on the first Ő() call through ŏ(), which by default calls Œ() to
 * create a gA carrying the default realizers, if they are set. The setters ą and Ą update both the
 * stored default and the live graph, and report the change through ō. ā(Class) hands out the
 * attributes or the graph by type. Ļ drops the graph, so the next Ő() builds a fresh one.
 */
package com.syvoto.A.B.J;

import java.beans.PropertyChangeSupport;

import javax.swing.undo.UndoManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.LA;
import y.J.gA;
import y.J.y_2;

/**
 * A document that holds a graph. It creates the graph on first use with its default node and edge
 * realizers, hands out the graph and its custom attributes by type, and keeps the undo history of
 * the document.
 */
public abstract class G extends com.syvoto.A.T.F {
  @NonNls
  public static final String DEFAULT_NODE_REALIZER = "defaultNodeRealizer";
  @NonNls
  public static final String DEFAULT_EDGE_REALIZER = "defaultEdgeRealizer";

  /**
   * Reports changes of the document's properties.
   */
  protected final PropertyChangeSupport ō = new PropertyChangeSupport(this);

  /**
   * Set while a default realizer is being changed.
   */
  protected boolean ŕ;

  /**
   * The default realizer for new nodes, or <code>null</code>.
   */
  protected LA Ő;

  /**
   * The default realizer for new edges, or <code>null</code>.
   */
  protected y_2 Œ;

  private final int id;
  private final String label;
  private final com.syvoto.A.T.C_2 type;
  private final com.syvoto.A.D.A_2 attributes = new com.syvoto.A.D.A_2();
  private final UndoManager undoManager = new UndoManager();
  /**
   * Null until the first Ő() call, and null again after Ļ.
   */
  private gA graph;

  protected G(int id, @NotNull String label, @NotNull com.syvoto.A.T.C_2 type) {
    this.id = id;
    this.label = label;
    this.type = type;
  }

  @Override
  @NotNull
  public com.syvoto.A.T.C_2 ŀ() {
    return type;
  }

  /**
   * Returns the graph of this document, or its custom attributes, if the type asks for one of
   * them; otherwise <code>null</code>.
   */
  @Override
  @Nullable
  public <T> T ā(@NotNull Class<T> type) {
    // The attributes are checked before the graph, so a type both match, such as Object, yields
    // the attributes, and the graph is created only when the attributes do not match.
    if (type.isInstance(attributes)) {
      return type.cast(attributes);
    }
    final gA g = Ő();
    if (type.isInstance(g)) {
      return type.cast(g);
    }
    return null;
  }

  /**
   * Returns the graph of this document. It is created by {@link #ŏ()} on the first call.
   */
  @NotNull
  public gA Ő() {
    if (graph == null) {
      graph = ŏ();
    }
    return graph;
  }

  /**
   * Creates the graph of this document.
   */
  @NotNull
  protected gA ŏ() {
    return Œ();
  }

  /**
   * Creates an empty graph that uses the default realizers of this document.
   */
  @NotNull
  public gA Œ() {
    final gA result = new gA();
    // Defaults left unset leave the new graph with the realizers it starts with.
    if (Ő != null) {
      result.setNodeRealizer(Ő);
    }
    if (Œ != null) {
      result.setEdgeRealizer(Œ);
    }
    return result;
  }

  /**
   * Gives the target graph the default realizers of the source graph.
   */
  protected void ā(@NotNull gA target, @NotNull gA source) {
    // Null realizers of the source are skipped, so the target keeps its own.
    if (source.getNodeRealizer() != null) {
      target.setNodeRealizer(source.getNodeRealizer());
    }
    if (source.getEdgeRealizer() != null) {
      target.setEdgeRealizer(source.getEdgeRealizer());
    }
  }

  /**
   * Sets the default realizer for new nodes of this document and its graph.
   */
  public void ą(@NotNull LA nodeRealizer) {
    ŕ = true;
    try {
      final LA old = Ő;
      Ő = nodeRealizer;
      // PropertyChangeSupport skips the event when old and new are equal and non-null. The event
      // fires before the graph is updated; if the graph did not exist yet, Ő() creates it here
      // already holding the new default.
      ō.firePropertyChange(DEFAULT_NODE_REALIZER, old, nodeRealizer);
      Ő().setNodeRealizer(nodeRealizer);
    } finally {
      ŕ = false;
    }
  }

  /**
   * Sets the default realizer for new edges of this document and its graph.
   */
  public void Ą(@NotNull y_2 edgeRealizer) {
    ŕ = true;
    try {
      final y_2 old = Œ;
      Œ = edgeRealizer;
      ō.firePropertyChange(DEFAULT_EDGE_REALIZER, old, edgeRealizer);
      Ő().setEdgeRealizer(edgeRealizer);
    } finally {
      ŕ = false;
    }
  }

  /**
   * Limits the number of steps that can be undone.
   */
  public void ā(int undoDepth) {
    // UndoManager drops the oldest edits once more than this many are held.
    undoManager.setLimit(undoDepth);
  }

  /**
   * Called after a step was undone. Tells the listeners of the property "undo".
   */
  protected void Ņ() {
    // False and true always differ, so this event is fired on every call.
    ō.firePropertyChange("undo", false, true);
  }

  /**
   * Called after a step was redone. Tells the listeners of the property "redo".
   */
  protected void Ŋ() {
    ō.firePropertyChange("redo", false, true);
  }

  /**
   * Disposes this document: drops its undo history and its graph.
   */
  public void Ļ() {
    // After this, Ő() creates a new empty graph, whereas ľ clears only the history and keeps the
    // graph.
    undoManager.discardAllEdits();
    graph = null;
  }

  @Override
  public void ľ() {
    undoManager.discardAllEdits();
  }

  /**
   * Tells the listeners of the property "loaded" that the document was read completely.
   */
  @Override
  public void Ľ() {
    ō.firePropertyChange("loaded", false, true);
  }

  @Override
  public String toString() {
    // Example: label "Flow" with id 3 gives "Flow (3)".
    return label + " (" + id + ")";
  }
}
