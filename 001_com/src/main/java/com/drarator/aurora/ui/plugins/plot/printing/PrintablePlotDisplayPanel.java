/*
 * Paints the pieces of a plot display onto one component for printing, laying them out flat
 * instead of inside a scroll pane. The column header and corner go on top and the row header on
 * the left. The plot panel sits in the middle, with the optional inner X footer and then the fixed
 * X footer beneath it, and the Y footer to its right. getPreferredSize and paint work out the same
 * piece sizes, and getFullPanelSize enlarges the plot panel to take in a visible scheduling
 * legend.
 */
package com.drarator.aurora.ui.plugins.plot.printing;

import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.YAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.printing.ColumnHeaderAwareComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

public class PrintablePlotDisplayPanel extends JComponent implements ColumnHeaderAwareComponent { 
	
	private static final long serialVersionUID = 1106107703498782872L;

	/**
	 * Source of every painted piece; the blank-page subclass also reads its headers.
	 */
	protected final PlotDisplay _display;
	
	/**
	 * When false, paint skips the column header and starts everything else at the top edge.
	 */
	private boolean _includeColHeader = true;
	
	public PrintablePlotDisplayPanel (PlotDisplay display) { 
		_display = display;
		
		// let the panel grow to any size
		setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
	}
	
	@Override
	public Dimension getPreferredSize() { 
		Dimension panelSize = getFullPanelSize();
		Dimension xHeaderSize = _display.getFixedXAxisHeader().getPreferredSize();
		Dimension xFooterSize = _display.getFixedXAxisFooter().getPreferredSize();
		Dimension yHeaderSize = _display.getFixedYAxisHeader().getPreferredSize();
		Dimension yFooterSize = _display.getFixedYAxisFooter().getPreferredSize();
		Dimension innerXFooterSize = new Dimension();
		if (_display.getInnerXAxisFooter() != null) 
			innerXFooterSize = _display.getInnerXAxisFooter().getPreferredSize();
		
		// The width uses the wider of the plot panel and the inner footer: a 60-wide row header,
		// 400-wide panel, 450-wide inner footer and 20-wide Y footer give 530. The height always
		// counts the column header, whatever the include flag says.
		return new Dimension(yHeaderSize.width + Math.max(panelSize.width, innerXFooterSize.width) + yFooterSize.width, 
				xHeaderSize.height + panelSize.height + innerXFooterSize.height + xFooterSize.height);
	}
	
	@Override
	public void paint(Graphics graphics) {
		
		YAxisDisplay rowHeader = null;
		boolean rowHeaderMoveIntoVisibleRect = true;
		if (_display.getFixedYAxisHeader() instanceof YAxisDisplay) {
			rowHeader = (YAxisDisplay)_display.getFixedYAxisHeader();
			rowHeaderMoveIntoVisibleRect = rowHeader.isMoveIntoVisibleRect();
			// Switched off for the length of the paint and put back in the finally block, even if
			// painting throws.
			rowHeader.setMoveIntoVisibleRect(false);
		}
		
		try { 
			Dimension panelSize = getFullPanelSize();
			Dimension xHeaderSize = _includeColHeader ? _display.getFixedXAxisHeader().getPreferredSize() : new Dimension();
			Dimension xFooterSize = _display.getFixedXAxisFooter().getPreferredSize();
			Dimension yHeaderSize = _display.getFixedYAxisHeader().getPreferredSize();
			Dimension yFooterSize = _display.getFixedYAxisFooter().getPreferredSize();
			Dimension innerXFooterSize = new Dimension();
			if (_display.getInnerXAxisFooter() != null) 
				innerXFooterSize = _display.getInnerXAxisFooter().getPreferredSize();
	
			// The print-in-progress flag stays set only while the pieces paint; the finally block
			// clears it.
			AuroraPrintManager.setPrintOperationInProgress(true);
			
			if (_includeColHeader) {
				// Each Graphics.create call moves the origin to the piece's slot and clips to its
				// preferred size, so each child paints as if it were at (0, 0).
				Graphics xHeaderGraphics = graphics.create(yHeaderSize.width, 0, xHeaderSize.width, xHeaderSize.height);
				_display.getFixedXAxisHeader().paint(xHeaderGraphics);
				xHeaderGraphics.dispose();
			}
	
			Graphics cornerGraphics = graphics.create(0, 0, yHeaderSize.width, xHeaderSize.height);
			Component corner =  _display.getScrollPane().getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER);
			if (corner != null) {
				corner.paint(cornerGraphics);
				cornerGraphics.dispose();
			}
	
			Graphics yHeaderGraphics = graphics.create(0, xHeaderSize.height, yHeaderSize.width, yHeaderSize.height);
			_display.getFixedYAxisHeader().paint(yHeaderGraphics);
			yHeaderGraphics.dispose();
	
			Graphics panelGraphics = graphics.create(yHeaderSize.width, xHeaderSize.height, panelSize.width, panelSize.height);
			_display.getPlotPanel().paint(panelGraphics);
			panelGraphics.dispose();
			
			if (_display.getInnerXAxisFooter() != null) {
				Graphics innerXFooterGraphics = graphics.create(yHeaderSize.width, xHeaderSize.height + panelSize.height, innerXFooterSize.width, innerXFooterSize.height);
				_display.getInnerXAxisFooter().paint(innerXFooterGraphics);
				innerXFooterGraphics.dispose();
			}
			
			// The X footer goes below both the plot panel and the inner footer, whose height is
			// zero when there is no inner footer.
			Graphics xFooterGraphics = graphics.create(yHeaderSize.width, xHeaderSize.height + panelSize.height + innerXFooterSize.height, xFooterSize.width, xFooterSize.height);
			_display.getFixedXAxisFooter().paint(xFooterGraphics);
			xFooterGraphics.dispose();
	
			// Aligned with the top of the panel, to the right of the enlarged panel width.
			Graphics yFooterGraphics = graphics.create(yHeaderSize.width + panelSize.width, xHeaderSize.height, yFooterSize.width, yFooterSize.height);
			_display.getFixedYAxisFooter().paint(yFooterGraphics);
			yFooterGraphics.dispose();
		} finally { 
			AuroraPrintManager.setPrintOperationInProgress(false);
			// restore the row header's original setting
			if (rowHeader != null) 
				rowHeader.setMoveIntoVisibleRect(rowHeaderMoveIntoVisibleRect);
		}
	}
	
	@Override
	public void setIncludeColumnHeader(boolean include) {
		_includeColHeader = include;
	}
	
	/**
	 * Returns the plot panel's preferred size, grown to its union with the legend bounds when a
	 * scheduling plot's legend is visible; a 400 by 300 panel with the legend at (350, 20, 100,
	 * 50) becomes 450 by 300.
	 */
	private Dimension getFullPanelSize() {
		Dimension panelSize = _display.getPlotPanel().getPreferredSize();
		if (_display instanceof SchedulingPlotDisplay) { 
			SchedulingPlotDisplay spDisplay = (SchedulingPlotDisplay)_display;
			SchedulingPlotLegend plotLegend = spDisplay.getPlotLegend();
			// The legend is inside the panel. If it is visible, make sure that we scale the panel
			// so that the legend fits entirely inside the panel.
			if (plotLegend != null && plotLegend.isVisible()) {
				Rectangle rect = new Rectangle(panelSize);
				rect.add(plotLegend.getBounds());
				panelSize = rect.getSize();
			}
		}
		return panelSize;
	}
}
