/*
 * Tests the grouping commands of a command input mode installed on a graph component. The commands
 * work on the canvas selection. They only become executable after grouping operations are allowed
 * on the mode.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.GraphComponent;

import org.junit.Test;

public class GroupingCommandInputModeTest {
  /**
   * With the mode installed on a graph component and grouping allowed, the group command puts the
   * selected nodes into a new group node around them, and the ungroup command takes them out again.
   */
  @Test
  public void groupAndUngroupTheSelectedNodes() {
    GraphComponent canvas = new GraphComponent();
    IGraph graph = canvas.getGraph();
    INode first = graph.createNode(new RectD(0, 0, 30, 30));
    INode second = graph.createNode(new RectD(100, 50, 30, 30));
    GroupingCommandInputMode mode = new GroupingCommandInputMode();
    canvas.setInputMode(mode);
    canvas.getSelection().setSelected(first, true);
    canvas.getSelection().setSelected(second, true);
    // canExecute is false before grouping is allowed, even though two nodes are already selected.
    assertFalse(ICommand.GROUP_SELECTION.canExecute(null, canvas));
    mode.setAllowGroupingOperations(true);

    ICommand.GROUP_SELECTION.execute(null, canvas);

    INode group = graph.getParent(first);
    assertSame(group, graph.getParent(second));
    assertTrue(graph.isGroupNode(group));
    RectD bounds = RectangleExtensions.toRectD(group.getLayout());
    // The two nodes span 0,0 to 130,80. contains rather than equality leaves room for any padding
    // the group adds around them.
    assertTrue(bounds.contains(new RectD(0, 0, 130, 80)));

    ICommand.UNGROUP_SELECTION.execute(null, canvas);
    assertNull(graph.getParent(first));
    assertNull(graph.getParent(second));
    // Ungrouping gives both nodes the root as parent again (null), but the group node itself
    // stays, so the count is 2 + 1 = 3.
    assertEquals(3, graph.getNodes().size());
  }
}
