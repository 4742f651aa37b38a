package com.dordelio.swingutils.table;

import com.dordelio.swingutils.table.TableUtils.IntRange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

// Highlights the selection of a JTable by painting a slightly tinted rectangle over the
// bounding box of each range of selected rows, and a tinted, outlined rectangle over each
// block of cells lying at the intersection of selected row and column ranges.
// Note that this implementation ignores selected columns without selected rows as the respective cells
// will never be painted with the implemented approach.
public class TableSelectionOverlayPainter implements TableOverlayManager.TableOverlayPainter {

    private static final Color ROWS_OVERLAY_COLOR = new Color(0, 0, 0, 45);
    private static final Color CELLS_OVERLAY_COLOR = new Color(0, 0, 0, 35);
    private static final Color CELLS_BORDER_COLOR = Color.orange;
    private static final Stroke CELLS_BORDER_STROKE = new BasicStroke(3);

    public TableSelectionOverlayPainter(JTable table) {
        // Any change to the row or column selection repaints the visible area so the overlay
        // follows it; the listeners stay attached for the life of the table.
        Runnable tableRepainter = () -> table.repaint(table.getVisibleRect());
        table.getSelectionModel().addListSelectionListener(evt -> tableRepainter.run());
        table.getColumnModel().getSelectionModel().addListSelectionListener(evt -> tableRepainter.run());
    }

    @Override
    public void paint(Graphics g, JTable table) {
        // Without selected rows nothing is drawn, even if columns are selected.
        if (table.getSelectedRowCount() > 0) {
            Graphics2D g2d = (Graphics2D)g.create();
            paintSelectionBoxes(table, g2d);
            g2d.dispose();
        }
    }

    private void paintSelectionBoxes(JTable table, Graphics2D g2d) {
        SelectionBoxes selectionBoxes = getSelectionBoxes(table);

        // Paint the rectangles for selected rows first
        for (Rectangle r : selectionBoxes._rows) {
            g2d.setColor(ROWS_OVERLAY_COLOR);
            // Filling one pixel short of the width and height keeps the tint off the next cell's
            // grid line.
            g2d.fillRect(r.x, r.y, r.width-1, r.height-1);
        }

        // For selected cells, paint their bounding boxes and then a rectangular border around that bounding box
        for (Rectangle r : selectionBoxes._cells) {
            g2d.setColor(CELLS_OVERLAY_COLOR);
            g2d.fillRect(r.x, r.y, r.width-1, r.height-1);
            g2d.setColor(CELLS_BORDER_COLOR);
            // The border is drawn one pixel outside the box and its stroke is 3 wide, so it
            // straddles the cell edges. The stroke stays set on the copied graphics for later
            // boxes.
            g2d.setStroke(CELLS_BORDER_STROKE);
            g2d.drawRect(r.x-1, r.y-1, r.width, r.height);
        }
    }

    private SelectionBoxes getSelectionBoxes(JTable table) {
        SelectionBoxes selectionBoxes = new SelectionBoxes();

        List<IntRange> selectedRows = TableUtils.getSelectedRowsAsRanges(table);
        List<IntRange> selectedColumns = TableUtils.getSelectedColumnsAsRanges(table);

        // Every selected row range gets a full-width box, plus one box for each pairing of that
        // row range with a selected column range. For example, rows {0-1, 4} and columns {2-3}
        // give two row boxes and two cell boxes.
        for (IntRange rowRange : selectedRows) {
            selectionBoxes._rows.add(TableUtils.getBoundingBoxForRowRange(table, rowRange));
            for (IntRange columnRange : selectedColumns) {
                selectionBoxes._cells.add(TableUtils.getBoundingBoxForCells(table, rowRange, columnRange));
            }
        }

        return selectionBoxes;
    }

    private static class SelectionBoxes {
        private List<Rectangle> _rows = new ArrayList<Rectangle>();
        private List<Rectangle> _cells = new ArrayList<Rectangle>();
    }
}
