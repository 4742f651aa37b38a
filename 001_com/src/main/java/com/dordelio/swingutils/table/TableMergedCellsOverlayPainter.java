/*
 * Paints merged cell spans over a JTable as an overlay. On each paint the supplier is asked for
 * the current spans, and each span is drawn as one renderer stretched over the bounding box of its
 * cells. That renderer shows the value of the span's first row and first column, centred. The
 * renderer's alignment is changed only for that one paint and is then put back.
 */
package com.dordelio.swingutils.table;

import com.dordelio.swingutils.table.TableUtils.IntRange;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TableMergedCellsOverlayPainter implements TableOverlayManager.TableOverlayPainter {
    /**
     * Called on every paint, so the spans can change between repaints. It must not return null,
     * because paint calls isEmpty on the result.
     */
    private Supplier<List<CellSpan>> _cellSpansSupplier;

    // Constructor: cellSpansSupplier - permitted to return an empty list if there are no spans to paint
    public TableMergedCellsOverlayPainter(Supplier<List<CellSpan>> cellSpansSupplier) {
        _cellSpansSupplier = cellSpansSupplier;
    }

    // Constructor: cellSpans - empty list is permitted
    public TableMergedCellsOverlayPainter(List<CellSpan> cellSpans) {
        this(() -> cellSpans);
    }

    @Override
    public void paint(Graphics g, JTable table) {
        List<CellSpan> cellSpans = _cellSpansSupplier.get();
        if (cellSpans.isEmpty()) {
            return;
        }
        // Draws on a copy so that changes made while painting do not reach the caller's Graphics.
        // The copy is disposed after all spans are drawn.
        Graphics2D g2d = (Graphics2D)g.create();
        for (CellSpan cellSpan : cellSpans) {
            paintMergedCells(table, cellSpan, g2d);
        }
        g2d.dispose();
    }

    private void paintMergedCells(JTable table, CellSpan cellSpan, Graphics2D g2d) {
        int firstRow = cellSpan._rowRange._min;
        int firstColumn = cellSpan._columnRange._min;

        // The renderer must be a JLabel, or this cast throws ClassCastException.
        JLabel cellRenderer = (JLabel)table.prepareRenderer(table.getCellRenderer(firstRow, firstColumn), firstRow, firstColumn);
        // For example, rows 2–3 and columns 1–2 give the union of four cell rectangles, with
        // intercell spacing included.
        Rectangle cellsBox = TableUtils.getBoundingBoxForCells(table, cellSpan._rowRange, cellSpan._columnRange);
        cellRenderer.setSize(cellsBox.getSize());

        // Saved here so that the restore below keeps the centring from carrying over to cells that
        // this renderer paints later.
        int horizontalAlignment = cellRenderer.getHorizontalAlignment();
        int verticalAlignment = cellRenderer.getVerticalAlignment();
        cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        cellRenderer.setVerticalAlignment(SwingConstants.CENTER);
        SwingUtilities.paintComponent(g2d, cellRenderer, table, cellsBox);
        cellRenderer.setHorizontalAlignment(horizontalAlignment);
        cellRenderer.setVerticalAlignment(verticalAlignment);
    }

    // Encapsulates the area of table cells that merge
    public static class CellSpan {
        public final IntRange _rowRange;
        public final IntRange _columnRange;

        public CellSpan(IntRange rowRange, IntRange columnRange) {
            _rowRange = rowRange;
            _columnRange = columnRange;
        }
    }
}
