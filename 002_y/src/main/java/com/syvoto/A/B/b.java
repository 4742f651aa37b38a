/*
 * Gathers the table-node editing parts of the graph editors: a factory for the mouse handler and a
 * delete action. The delete action lets the inherited deletion run first. It then walks the nodes
 * still in the graph, and for each table realizer removes the selected columns, then the selected
 * rows. Selected lanes are collected into lists before any is removed.
 */
package com.syvoto.A.B;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import y.J.DA;
import y.J.EC;
import y.J.TA;
import y.J.U;
import y.J.gA;
import y.J.B.LabelCreationMode;

/**
 * Editing of table nodes in the graph editors.
 */
public final class b {

  private b() {
  }

  /**
   * Returns the mouse input handler of table nodes: a dispatcher whose handler moves the labels of
   * rows and columns and creates them at the hot spots of the node.
   */
  @NotNull
  public static TA.M Ă() {
    // A new dispatcher is built on every call, so editors never share one handler.
    final DA dispatcher = new DA();
    dispatcher.ā(new LabelCreationMode());
    return dispatcher;
  }

  /**
   * The delete action of the graph editors: besides the selected items of the graph it deletes the
   * selected rows and columns of table nodes.
   */
  public static class B_2 extends EC.C_2 {
    public B_2(final U view) {
      super(view);
    }

    @Override
    protected void ā(final gA graph) {
      // The inherited step runs before the lanes are handled, so the loop walks the nodes present
      // after it.
      super.ā(graph);
      for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
        final y.J.LA realizer = graph.Ģ(nodes.ĉ());
        // Only table realizers are touched; other nodes pass unchanged.
        if (realizer instanceof y.J.B.I) {
          deleteSelectedLanes(((y.J.B.I) realizer).getTable());
        }
      }
    }

    private static void deleteSelectedLanes(final y.J.B.I.C_2 table) {
      // A table realizer without a table is skipped.
      if (table == null) {
        return;
      }
      // The lanes are collected first, because removing them changes the lists walked.
      final List<y.J.B.I.K> columns = new ArrayList<y.J.B.I.K>();
      for (Object column : table.Ē()) {
        collectColumns((y.J.B.I.K) column, columns);
      }
      for (y.J.B.I.K column : columns) {
        // All columns are removed before the rows are collected, so the row lists are read from
        // the table as it is after the column removal.
        column.ě();
      }
      final List<y.J.B.I.L> rows = new ArrayList<y.J.B.I.L>();
      for (Object row : table.ā()) {
        collectRows((y.J.B.I.L) row, rows);
      }
      for (y.J.B.I.L row : rows) {
        row.Ĉ();
      }
    }

    private static void collectColumns(final y.J.B.I.K column, final List<y.J.B.I.K> selected) {
      if (column.isSelected()) {
        // A selected column goes with its nested columns.
        selected.add(column);
        return;
      }
      // Only unselected columns are searched deeper, so a selected column C with a selected child
      // D yields just C.
      for (Object child : column.Ē()) {
        collectColumns((y.J.B.I.K) child, selected);
      }
    }

    private static void collectRows(final y.J.B.I.L row, final List<y.J.B.I.L> selected) {
      // Rows follow the same rule as columns: a selected row is taken with its nested rows, which
      // are not searched further.
      if (row.isSelected()) {
        selected.add(row);
        return;
      }
      for (Object child : row.ā()) {
        collectRows((y.J.B.I.L) child, selected);
      }
    }
  }
}
