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
    INode viewGroup = null;
    for (INode node : view.getNodes()) {
      if (foldingView.getMasterItem(node) == group) {
        viewGroup = node;
      }
    }

    foldingView.collapse(viewGroup);
    assertEquals(2, view.getNodes().size());
    assertEquals(1, view.getEdges().size());
    IEdge folded = view.getEdges().getItem(0);
    assertSame(group, foldingView.getMasterItem(folded.getSourceNode()));
    assertFalse(foldingView.isExpanded(folded.getSourceNode()));
    assertEquals(4, master.getNodes().size());
    assertEquals(2, master.getEdges().size());

    foldingView.expand(folded.getSourceNode());
    assertEquals(4, view.getNodes().size());
    assertEquals(2, view.getEdges().size());
  }
}
