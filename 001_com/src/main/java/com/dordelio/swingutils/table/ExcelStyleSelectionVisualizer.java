package com.dordelio.swingutils.table;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

/**
 * This can be used by any table to make it display its rectangular selection in a way similar to Excel:
 * a clearly-delineated rectangular border around the selection, and a translucent fill color.
 * The bounds drawn enclose every selected row and column, so
 * {@link JTable#getColumnSelectionAllowed} and {@link JTable#getRowSelectionAllowed}
 * should both be true.
 */
@SuppressWarnings("synthetic-access")
public class ExcelStyleSelectionVisualizer {

	/**
	 * Orange border with a black fill at alpha 56 of 255.
	 */
	private static final Color BORDER_COLOR = Color.orange;
	private static final Color FILL_COLOR = new Color(0, 0, 0, 56);

	/** Returns the JScrollPane wrapped in a JLayer with a special UI that understands how to draw a rectangular cell selection visualizer.
	 * Place the returned JLayer inside a {@link java.awt.Container}, instead of the original JScrollPane. */
	public static JLayer<JScrollPane> getLayer( JScrollPane scrollPane ) {
		return new JLayer<JScrollPane>( scrollPane, new ScrollPaneLayerUI() );
	}
	
	/** ScrollPane UI which understands how to draw a rectangular cell selection visualizer. */
	private static class ScrollPaneLayerUI extends LayerUI<JScrollPane> {
		
		private static final long serialVersionUID = 1L;
		
		@Override
		public void paint( Graphics g, JComponent c ) {
			super.paint( g, c );
			// Assumes the layer wraps a scroll pane whose viewport view is a JTable; anything else
			// throws ClassCastException.
			JScrollPane scrollPane = (JScrollPane)((JLayer<?>)c).getView();
			JTable table = (JTable)scrollPane.getViewport().getView();
			// Either count zero means no rectangle, and getSelectionBounds would have nothing to
			// union.
			if ((table.getSelectedRowCount() == 0) || (table.getSelectedColumnCount() == 0)) return;
			Rectangle r = new Rectangle(getSelectionBounds( scrollPane, table ));
			// A copy of the graphics is used so the color changes don't leak into later painting.
			Graphics2D g2 = (Graphics2D)g.create();
			// Translucent fill.
			g2.setColor(FILL_COLOR);
			g2.fillRect(r.x, r.y, r.width - 1, r.height - 1);
			// Border around the selection, 2 pixels wide.
			g2.setColor( BORDER_COLOR );
			// Two nested one-pixel outlines give a two-pixel border inside the selection bounds.
			g2.drawRect(r.x, r.y, r.width - 2, r.height - 2);
			g2.drawRect(r.x + 1, r.y + 1, r.width - 4, r.height - 4);
			g2.dispose();
		}
		
		private Rectangle getSelectionBounds( JScrollPane scrollPane, JTable table ) {
			Rectangle selectionBounds = null;
			// Every selected row is paired with every selected column, so the rectangle spans from
			// the outermost row and column even when the selection has gaps.
			for ( int rowIndex : table.getSelectedRows() ) {
				for ( int columnIndex : table.getSelectedColumns() ) {
					Rectangle cellRect = table.getCellRect( rowIndex, columnIndex, true );
					if( selectionBounds == null ) {
						selectionBounds = cellRect;
					} else {
						selectionBounds = selectionBounds.union( cellRect );
					}
				}
			}
			// Cell rectangles are in table coordinates; they are converted into the scroll pane's
			// so scrolling moves the highlight with the cells.
			selectionBounds = SwingUtilities.convertRectangle( table, selectionBounds, scrollPane );
			return selectionBounds;
        }
	}
}
