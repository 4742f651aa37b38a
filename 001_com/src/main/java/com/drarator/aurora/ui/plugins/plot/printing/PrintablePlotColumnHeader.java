/*
 * Printable wrapper that paints a plot's column header shifted right by the row header width, so
 * that it lines up above the plot body.
 */
package com.drarator.aurora.ui.plugins.plot.printing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class PrintablePlotColumnHeader extends JComponent {

	private static final long serialVersionUID = 7062531253916513494L;
	private final Component _colHeader;
	private final int _rowHeaderWidth;
	
	public PrintablePlotColumnHeader(Component colHeader, int rowHeaderWidth) {
		_colHeader = colHeader;
		_rowHeaderWidth = rowHeaderWidth;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension colHeaderSize = _colHeader.getPreferredSize();
		// The width adds the row header width plus 3; a 400-wide header with a 60-wide row header
		// gives 463.
		return new Dimension(colHeaderSize.width + _rowHeaderWidth + 3, colHeaderSize.height);
	}
	
	@Override
	public void paint(Graphics g) {
		Dimension colHeaderSize = _colHeader.getPreferredSize();
		Graphics g2 = g.create(_rowHeaderWidth, 0, colHeaderSize.width, colHeaderSize.height);
		_colHeader.paint(g2);
		g2.dispose();
	}
}
