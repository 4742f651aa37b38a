package com.syvoto.yfiles.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;

import java.util.Arrays;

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
    // A one-element array lets the lambdas change the count.
    int[] count = {1};
    // Undo decrements and redo increments. The count starts at 1, so undo gives 0 and redo gives 1
    // again.
    GraphExtensions.addUndoUnit(graph, "Undo", "Redo", () -> count[0]--, () -> count[0]++);
    assertTrue(engine.canUndo());
    engine.undo();
    assertEquals(0, count[0]);
    assertFalse(engine.canUndo());
    engine.redo();
    assertEquals(1, count[0]);
  }

  /**
   * Moving nodes inside an edit that records their layouts: undo sets the moved node back, redo
   * moves it again, and the node that did not move is left alone.
   */
  @Test
  public void aMoveRecordedByAnEditIsUndoneAndRedone() {
    DefaultGraph graph = new DefaultGraph();
    graph.setUndoEngineEnabled(true);
    INode moved = graph.createNode(new RectD(0, 0, 30, 30));
    INode kept = graph.createNode(new RectD(100, 0, 30, 30));
    IMementoSupport layouts = new IMementoSupport() {
      public Object getState(Object item) {
        return RectangleExtensions.toRectD(((INode) item).getLayout());
      }

      public void applyState(Object item, Object state) {
        graph.setNodeLayout((INode) item, (RectD) state);
      }

      public boolean stateEquals(Object state1, Object state2) {
        return state1.equals(state2);
      }
    };
    // The edit records the layouts of both nodes when it begins. On commit, stateEquals leaves
    // only moved as changed.
    ICompoundEdit edit = GraphExtensions.beginEdit(graph, "Move", "Move", Arrays.asList(moved, kept), item -> layouts);
    graph.setNodeLayout(moved, new RectD(50, 60, 30, 30));
    edit.commit();
    // kept moves after the commit, outside the edit, so undo must not put it back.
    graph.setNodeLayout(kept, new RectD(200, 0, 30, 30));

    UndoEngine engine = GraphExtensions.getUndoEngine(graph);
    engine.undo();
    assertEquals(new RectD(0, 0, 30, 30), RectangleExtensions.toRectD(moved.getLayout()));
    assertEquals(new RectD(200, 0, 30, 30), RectangleExtensions.toRectD(kept.getLayout()));
    // One undo leaves nothing further to undo.
    assertFalse(engine.canUndo());
    engine.redo();
    assertEquals(new RectD(50, 60, 30, 30), RectangleExtensions.toRectD(moved.getLayout()));
  }
}
