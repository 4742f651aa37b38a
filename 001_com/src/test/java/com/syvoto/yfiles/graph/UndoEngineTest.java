package com.syvoto.yfiles.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UndoEngineTest {
  /**
   * A graph with its undo engine enabled offers the engine as its undo support, so units added
   * through the graph are recorded, undone and redone.
   */
  @Test
  public void unitsAddedThroughTheGraphAreUndoneAndRedone() {
    DefaultGraph graph = new DefaultGraph();
    graph.setUndoEngineEnabled(true);
    UndoEngine engine = GraphExtensions.getUndoEngine(graph);
    int[] count = {1};
    GraphExtensions.addUndoUnit(graph, "Undo", "Redo", () -> count[0]--, () -> count[0]++);
    assertTrue(engine.canUndo());
    engine.undo();
    assertEquals(0, count[0]);
    assertFalse(engine.canUndo());
    engine.redo();
    assertEquals(1, count[0]);
  }
}
