package com.syvoto.A.Q;

import com.syvoto.A.B.H_2;
import com.syvoto.A.c_2;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NotNull;

import y.J.LA;
import y.J.gA;

/**
 * Selects the nodes and edges of the dynamic palette category graph that match the presented items.
 */
public class SelectFromDynamicPaletteCategoryAction extends com.syvoto.A.L.A.F
{

  /**
   * Creates an instance of this action.
   */
  public SelectFromDynamicPaletteCategoryAction()
  {
    // The string is the action's identifier.
    super("SelectFromDynamicPaletteCategory");
  }

  @Override
  protected void Ĝ() {
    // Always enabled; missing context is handled in ā by doing nothing.
    setEnabled(true);
  }

  /**
   * Performs this action.
   */
  @Override
  public void ā(@NotNull ActionEvent e) throws c_2 {
    final com.syvoto.A.X.X presentation = getContext().ā(com.syvoto.A.X.X.class);
    final com.syvoto.A.A.O host = getContext().ā(com.syvoto.A.A.O.class);
    // Does nothing unless both a presentation and a host are in the context.
    if (presentation == null || host == null) {
      return;
    }

    Object prop = host.getClientProperty("yed.dynamic.category.handler");
    // The handler is found through a client property; any other kind of value is ignored.
    if (prop instanceof o) {
      final o dch = (o) prop;

      //find the affected elements from the graph
      final gA graph = dch.Ć();

      if (graph != null) {
        try {
          // Paired with dch.Ĉ() in the finally block, so the handler is restored even when
          // selection fails.
          dch.Ą();
          // Runs before the node and edge passes, so only the matches found here end up selected.
          graph.Ň();

          final LA label = presentation.ā(LA.class);
          if (label != null) selectNodes(graph, dch, label);

          final y.J.y_2 edgeLabel = presentation.ā(y.J.y_2.class);
          if (edgeLabel != null) selectEdges(graph, dch, edgeLabel);
        } finally {
          dch.Ĉ();
        }
      }
    }
  }

  private void selectNodes(gA graph, o dch, LA label) {
    // Paired with graph.č() in the finally block, so a failure in the loop does not leave it
    // unbalanced.
    graph.Ğ();
    try {
      for (y.A.F nodeCursor = graph.Ď(); nodeCursor.ă(); nodeCursor.Ă()) {
        final y.A.V node = nodeCursor.ĉ();
        LA labelInCanvas = H_2.Ă(graph.Ģ(node));

        //check if the given item matches the current node from the graph
        if (dch.ā(label, labelInCanvas)) {
          graph.ā(node, true);
        }
      }
    } finally {
      graph.č();
    }
    graph.Ř();
  }

  private void selectEdges(gA graph, o dch, y.J.y_2 edgeLabel) {
    graph.Ğ();
    try {
      for (y.A.X edgeCursor = graph.ą(); edgeCursor.ă(); edgeCursor.Ă()) {
        final y.A.J edge = edgeCursor.ċ();
        final y.J.y_2 labelInCanvas = graph.ę(edge);

        //check if the given item matches the current edge from the graph
        if (dch.ā(edgeLabel, labelInCanvas)) {
          graph.Ă(edge, true);
        }
      }
    } finally {
      graph.č();
    }
    graph.Ř();
  }
}
