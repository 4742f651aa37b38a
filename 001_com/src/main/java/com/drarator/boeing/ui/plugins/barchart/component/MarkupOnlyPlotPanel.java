package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.boeing.ui.plugins.barchart.logic.MarkupOnlyPlotLogic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Scrollable;

/**
 * Panel for displaying markups at resource groupings.
 */
public class MarkupOnlyPlotPanel extends PlotPanel implements Scrollable {
	private static final long serialVersionUID = -4029034953829023023L;

	/**
	 * Create a new panel.
	 * 
	 * @param width The original width of the panel
	 * @param associatedXAxisLogic The logic for the associated x-axis
	 * @param height The original height of the panel
	 * @param associatedYAxisLogic The logic for the associated y-axis
	 * 
	 * @param eventHandler The event handler for the plugin
	 */
	public MarkupOnlyPlotPanel(int width, AxisLogic<?> associatedXAxisLogic, int height, AxisLogic<?> associatedYAxisLogic, PlotEventHandler eventHandler) {
		// The panel builds its own logic, which follows the given x and y axes.
		super(new MarkupOnlyPlotLogic(width, associatedXAxisLogic, height, associatedYAxisLogic, eventHandler), eventHandler);
		
		this.setBackground(Color.white);
		this.setOpaque(true);
		
		//When a user clicks elsewhere, unselect whatever was selected
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A click on the panel clears the markup selection, with null meaning nothing is
				// selected.
				MarkupOnlyPlotPanel.this.getMarkupLayer().getSelectionModel().setSelected(null);
			}
		});
	}
	
	@Override
	public MarkupOnlyPlotLogic getLogic() {
		return (MarkupOnlyPlotLogic)super.getLogic();
	}

	@Override
	protected PlotElementControl createElementControl() {
		//Markups can't be manipulated directly by the user here
		return null;
	}

	//From here onward, implementation of show the user a scroll bar, scroll unit sizes, etc.
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return this.getPreferredSize();
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Tracking the viewport width keeps the panel as wide as the view, so only vertical
		// scrolling happens.
		return true;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 20;
	}
	
	/**
	 * Set our preferred height.
	 * 
	 * @param height The height to set
	 */
	public void setHeight(int height) {
		this.getLogic().setHeight(height);
	}

	/**
	 * @return Get our preferred height, as known by our logic
	 */
	@Override
	public int getHeight() {
		return this.getLogic().getHeight();
	}
}
