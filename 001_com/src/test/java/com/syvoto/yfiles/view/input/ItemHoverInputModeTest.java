package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class ItemHoverInputModeTest {
  /**
   * Moving the mouse over a node of a graph component makes it the hovered item, and moving it off
   * again clears the hovered item.
   */
  @Test
  public void theNodeUnderTheMouseIsHovered() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    // Lays out the child component that receives the mouse events.
    canvas.doLayout();
    INode node = canvas.getGraph().createNode(new RectD(50, 50, 60, 40));
    ItemHoverInputMode mode = new ItemHoverInputMode();
    canvas.setInputMode(mode);
    Component area = canvas.getComponent(0);

    // (80, 70) is inside the node, which spans x 50..110 and y 50..90.
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 80, 70, 0, false, 0));
    assertSame(node, mode.getCurrentHoverItem());
    // (300, 200) is outside the node.
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 300, 200, 0, false, 0));
    assertNull(mode.getCurrentHoverItem());
  }
}
