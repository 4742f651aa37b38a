/*
 * Plot print panel that answers blank-page checks by passing them to another checker, after
 * removing the fixed axis headers from the queried region.
 */
package com.drarator.aurora.ui.plugins.plot.printing;

import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.printing.BlankPageCheck;

import java.awt.Dimension;
import java.awt.Rectangle;

public class BlankPageCheckPrintableDisplayPanel extends PrintablePlotDisplayPanel implements BlankPageCheck {

	private static final long serialVersionUID = -6379063518455783113L;
	private final BlankPageCheck blankPanelCheck;
	
	public BlankPageCheckPrintableDisplayPanel (PlotDisplay display, BlankPageCheck blankPanelCheck) { 
		super(display);
		this.blankPanelCheck = blankPanelCheck;
	}
	
	@Override
	public boolean isRegionBlank(Rectangle region) {
		Dimension colHeaderSize = _display.getFixedXAxisHeader().getPreferredSize();
		Dimension rowHeaderSize = _display.getFixedYAxisHeader().getPreferredSize();
		// Moves the region right by the row header width and down by the column header height, and
		// shrinks it by the same amounts; for example, (0, 0, 500, 400) with a 60-wide row header
		// and a 30-high column header becomes (60, 30, 440, 370).
		Rectangle panelRegion = new Rectangle(region.x + rowHeaderSize.width, region.y + colHeaderSize.height, region.width - rowHeaderSize.width, region.height -colHeaderSize.height);
		return blankPanelCheck.isRegionBlank(panelRegion);
	}

}
