/*
 * Swing action, named after the configuration, that gives each selected edge a realizer copied
 * from the configuration's prototype with createCopy(current). The loop runs between selection.ą
 * and selection.ă. The second call sits in a finally block, so it runs even when a copy throws.
 * graph.Ř is called once after the loop, not once per edge.
 */
package com.syvoto.A.B.H;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import y.J.gA;
import y.J.y_2;

/**
 * Gives the selected edges realizers of the type of a configuration: each selected edge gets a
 * copy of the configuration's realizer that takes over the settings of its current one. While the
 * component that fires the action has the client property "ignoreChanges" set to TRUE, nothing
 * happens.
 */
public class PA extends AbstractAction {
  private final com.syvoto.A.X.X configuration;
  private final gA graph;
  private final com.syvoto.A.J.M selection;

  public PA(@NotNull com.syvoto.A.X.X configuration, @NotNull gA graph,
            @NotNull com.syvoto.A.J.M selection) {
    super(configuration.getName());
    this.configuration = configuration;
    this.graph = graph;
    this.selection = selection;
  }

  public void actionPerformed(ActionEvent e) {
    if (e != null && e.getSource() instanceof JComponent
        && Boolean.TRUE.equals(((JComponent) e.getSource()).getClientProperty("ignoreChanges"))) {
      return;
    }
    final y_2 prototype = configuration.ā(y_2.class);
    // A configuration without an edge realizer leaves the selection and the graph untouched.
    if (prototype == null) {
      return;
    }
    selection.ą();
    try {
      for (com.syvoto.A.a.O item : selection.ā()) {
        final y_2 current = item.ā(y_2.class);
        // Items without an edge realizer, or whose realizer has no edge, are skipped.
        if (current == null || current.getEdge() == null) {
          continue;
        }
        final y.A.J edge = current.getEdge();
        graph.ā(edge, prototype.createCopy(current));
      }
    } finally {
      selection.ă();
    }
    graph.Ř();
  }
}
