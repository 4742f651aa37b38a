/*
 * Moves a row under a new parent that already has a child and checks where the moved row ends up
 * among that parent's children.
 */
package com.syvoto.yfiles.graph;

import static org.junit.Assert.assertSame;

import com.syvoto.yfiles.utils.IterableExtensions;

import org.junit.Test;

public class TableExtensionsTest {
  /**
   * A row moved to a new parent becomes the last child row of that parent.
   */
  @Test
  public void setParentAppendsRowToNewParent() {
    Table table = new Table();
    IRow row = TableExtensions.createRow(table, table.getRootRow());
    IRow parent = TableExtensions.createRow(table, table.getRootRow());
    // The parent gets a child of its own first, so appending must put the moved row after it, not
    // at the front.
    TableExtensions.createRow(table, parent);
    TableExtensions.setParent(table, row, parent);
    // Identity is checked with assertSame, not equality.
    assertSame(row, IterableExtensions.last(parent.getChildRows()));
  }
}
