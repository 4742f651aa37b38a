/*
 * Adapts a GraphViewBase editor to the com.syvoto.A.J.M interface. It lists the selected graph
 * elements as contexts, gives one context for the editor as a whole, and names a category when the
 * selection holds one kind only. It also brackets changes to the graph: ą and ă count nesting in
 * openEdits and call the graph's Ğ and č only at the outermost level. Callers must pair every ą
 * with an ă, or call ć to close all open levels.
 */
package com.syvoto.A.B.J;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.A.J;
import y.A.V;
import y.J.SA;
import y.J.aB;
import y.J.gA;

/**
 * The items an editor edits: the selected elements of its graph. An edit is one block of changes
 * of the graph; edits may be nested, and only the outermost one opens and closes the block.
 */
public class L<T extends G> implements com.syvoto.A.J.M {
  private final GraphViewBase<T> editor;
  /**
   * The number of ą calls not yet matched by ă; it never goes below zero.
   */
  private int openEdits;

  public L(@NotNull GraphViewBase<T> editor) {
    this.editor = editor;
  }

  /**
   * Returns a context for each selected node, edge, node label and edge label. A context hands out
   * the element, its realizer (for nodes and edges) and the graph.
   */
  @Override
  @NotNull
  public List<com.syvoto.A.a.O> ā() {
    final com.syvoto.A.B.I.GraphSelection selection = editor.getViewModeGroup();
    final gA graph = editor.ŭ();
    final List<com.syvoto.A.a.O> result = new ArrayList<com.syvoto.A.a.O>();
    // Contexts come in the order nodes, edges, node labels, edge labels; node and edge contexts
    // also carry their realizer looked up in the graph.
    for (V node : selection.getSelectedNodes()) {
      result.add(com.syvoto.A.a.C_2.ā(node, graph.Ģ(node), graph));
    }
    for (J edge : selection.getSelectedEdges()) {
      result.add(com.syvoto.A.a.C_2.ā(edge, graph.ę(edge), graph));
    }
    for (aB label : selection.getSelectedNodeLabels()) {
      result.add(com.syvoto.A.a.C_2.ā(label, graph));
    }
    for (SA label : selection.getSelectedEdgeLabels()) {
      result.add(com.syvoto.A.a.C_2.ā(label, graph));
    }
    return result;
  }

  /**
   * Returns the context of the selection as a whole: the graph, the view and the document.
   */
  @Override
  @NotNull
  public com.syvoto.A.a.O Ą() {
    return com.syvoto.A.a.C_2.ā(editor.ŭ(), editor.getView(), editor.Ĵ());
  }

  /**
   * Returns the category of the selection when it holds items of one kind only: the nodes, the
   * edges, the node labels or the edge labels of the document; otherwise <code>null</code>.
   */
  @Override
  @Nullable
  public com.syvoto.A.J.H Ă() {
    final com.syvoto.A.B.I.GraphSelection selection = editor.getViewModeGroup();
    final String name;
    // The kinds are tested in this order, and a selection mixing kinds falls through to null.
    if (selection.isOnlyNodesSelected()) {
      name = com.syvoto.A.B.Z.NODES;
    } else if (selection.isOnlyEdgesSelected()) {
      name = com.syvoto.A.B.Z.EDGES;
    } else if (selection.isOnlyNodeLabelsSelected()) {
      name = "nodeLabels";
    } else if (selection.isOnlyEdgeLabelsSelected()) {
      name = "edgeLabels";
    } else {
      return null;
    }
    // The category is keyed by the document's type from ŀ plus the kind name.
    return new com.syvoto.A.J.H(editor.Ĵ().ŀ(), name);
  }

  /**
   * Starts an edit. The outermost edit starts a block of changes of the graph.
   */
  @Override
  public void ą() {
    // The post-increment opens the block only on the step from 0 to 1. Example: ą, ą, ă, ă calls Ğ
    // once and č once.
    if (openEdits++ == 0) {
      editor.ŭ().Ğ();
    }
  }

  /**
   * Ends the edit started last. The outermost edit ends the block of changes of the graph.
   */
  @Override
  public void ă() {
    // An ă with no open edit is ignored instead of driving the count negative.
    if (openEdits > 0 && --openEdits == 0) {
      editor.ŭ().č();
    }
  }

  /**
   * Updates the views of the graph after the items were changed outside an edit.
   */
  @Override
  public void Ć() {
    // Calls the graph's Ř directly and leaves the edit count alone.
    editor.ŭ().Ř();
  }

  /**
   * Ends every edit that is still open, so that the graph is left outside any block of changes.
   */
  public void ć() {
    // Loops through ă, so č is called exactly once if any edit was open, and not at all otherwise.
    while (openEdits > 0) {
      ă();
    }
  }
}
