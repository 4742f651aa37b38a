package com.dordelio.swingutils.table;

import java.awt.Graphics;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JTable;
import javax.swing.plaf.LayerUI;

// Allows adding one or more overlay painters on top of a table
// This functionality is built using a JLayer.
public class TableOverlayManager {

    /**
     * Returns the layer wrapping the table, and that layer, not the table itself, has to be added
     * to the container for the overlays to show.
     */
    public static JLayer<JTable> getLayer(JTable table, List<TableOverlayPainter> painters) {
        return new JLayer<>(table, new TableLayerUI(painters));
    }

    // Painter responsible for painting some content over a JTable
    public static interface TableOverlayPainter {
        void paint(Graphics g, JTable table);
    }

    // Work-horse behind this implementation
    private static class TableLayerUI extends LayerUI<JTable> {
        private static final long serialVersionUID = 1L;

        private List<TableOverlayPainter> _painters;

        private TableLayerUI(List<TableOverlayPainter> painters) {
            _painters = painters;
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            // The table is painted first so that the overlays land on top of it; painters run in
            // list order, each over the previous one.
            super.paint(g, c);
            JTable table = (JTable)((JLayer<?>)c).getView();
            for (TableOverlayPainter painter : _painters) {
                painter.paint(g, table);
            }
        }
    }
}
