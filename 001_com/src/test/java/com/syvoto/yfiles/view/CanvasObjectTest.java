/*
 * Adds two children to a new group under the root of a fresh canvas, first and then last, calls ā
 * on last with that same group, and checks which child the group reports as first and as last.
 */
package com.syvoto.yfiles.view;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CanvasObjectTest {
  /**
   * Moving an object into the group it already belongs to makes it the first child of that group.
   */
  @Test
  public void movingIntoItsOwnGroupMakesTheObjectTheFirstChild() {
    CanvasComponent canvas = new CanvasComponent();
    ICanvasObjectGroup group = canvas.getRootGroup().addGroup();
    ICanvasObject first = group.addChild("first", ICanvasObjectDescriptor.ALWAYS_DIRTY_INSTANCE);
    ICanvasObject last = group.addChild("last", ICanvasObjectDescriptor.ALWAYS_DIRTY_INSTANCE);

    last.ā(group);
    assertSame(last, group.getFirst());
    assertSame(first, group.getLast());
  }
}
