package com.dordelio.swingutils.list;

import javax.swing.JList;

/**
 * Utility methods for {@link JList}.
 */
public class ListUtils {

	/**
	 * Refits the cell width of the given {@link JList} to the width of its currently
	 * rendered items.
	 */
	public static void fitListWidthToRenderedItems(JList<?> list) {
		// Setting a fixed width and then -1 makes the list drop its cached cell width and measure
		// the items again.
		list.setFixedCellWidth(1);
		list.setFixedCellWidth(-1);
		list.revalidate();
		list.repaint();
	}
}
