/*
 * Builds a master graph with a group of two children and one outside node, then views it through a
 * folding view made by a FoldingManager. View nodes are separate from master nodes, so the tests
 * find the view node of a group by mapping each view node back with getMasterItem. The first test
 * collapses and then expands the group, checking the counts in the view and in the master. The
 * second test adds a label to the collapsed folder while the master's undo engine records it.
 * After each undo step it looks the folder up again through the helper.
 */
package com.syvoto.yfiles.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.syvoto.yfiles.geometry.RectD;

import org.junit.Test;

public class FoldingManagerTest {
  /**
   * Collapsing a group in a folding view shows it as a folder node that takes the edges leaving
   * the group; expanding it shows the children again. The master graph keeps all its items.
   */
  @Test
  public void collapseShowsAFolderAndExpandRestoresTheGroup() throws Throwable {
    DefaultGraph master = new DefaultGraph();
    INode group = master.createGroupNode(null, new RectD(0, 0, 200, 100), null, null);
    INode first = master.createNode(group, new RectD(10, 10, 30, 30), null, null);
    INode second = master.createNode(group, new RectD(100, 10, 30, 30), null, null);
    INode outside = master.createNode(null, new RectD(400, 10, 30, 30), null, null);
    master.createEdge(first, second, null, null);
    master.createEdge(second, outside, null, null);
    IFoldingView foldingView = new FoldingManager(master).createFoldingView();
    IGraph view = (IGraph) foldingView;
    // Stays null if no view node maps to the group. If several do, the loop keeps the last match.
    INode viewGroup = null;
    for (INode node : view.getNodes()) {
      if (foldingView.getMasterItem(node) == group) {
        viewGroup = node;
      }
    }

    foldingView.collapse(viewGroup);
    // After the collapse the view holds the folder and the outside node. The first→second edge
    // lies inside the group and disappears, and second→outside is drawn from the folder, leaving
    // one edge.
    assertEquals(2, view.getNodes().size());
    assertEquals(1, view.getEdges().size());
    IEdge folded = view.getEdges().getItem(0);
    assertSame(group, foldingView.getMasterItem(folded.getSourceNode()));
    assertFalse(foldingView.isExpanded(folded.getSourceNode()));
    // Collapsing only changes the view: the master still holds group, first, second and outside,
    // plus both edges.
    assertEquals(4, master.getNodes().size());
    assertEquals(2, master.getEdges().size());

    foldingView.expand(folded.getSourceNode());
    assertEquals(4, view.getNodes().size());
    assertEquals(2, view.getEdges().size());
  }

  /**
   * A label added to a folder node is undone and redone through the master graph's undo engine.
   */
  @Test
  public void aLabelAddedToAFolderIsUndoneAndRedone() throws Throwable {
    DefaultGraph master = new DefaultGraph();
    master.setUndoEngineEnabled(true);
    INode group = master.createGroupNode(null, new RectD(0, 0, 200, 100), null, null);
    master.createNode(group, new RectD(10, 10, 30, 30), null, null);
    IFoldingView foldingView = new FoldingManager(master).createFoldingView();
    IGraph view = (IGraph) foldingView;
    foldingView.collapse(group);
    view.addLabel(folder(foldingView, group), "folded", null, null, null, null);
    // The label was added through the view, yet the undo step is taken from the master graph's
    // engine.
    UndoEngine engine = GraphExtensions.getUndoEngine(master);

    engine.undo();
    assertEquals(0, folder(foldingView, group).getLabels().size());
    engine.redo();
    assertEquals("folded", folder(foldingView, group).getLabels().getItem(0).getText());
  }

  /**
   * Returns the first view node whose master item is the group, or null when there is none, for
   * example if the group is not shown in the view.
   */
  private static INode folder(IFoldingView foldingView, INode group) {
    for (INode node : ((IGraph) foldingView).getNodes()) {
      if (foldingView.getMasterItem(node) == group) {
        return node;
      }
    }
    return null;
  }
}
