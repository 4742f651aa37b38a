/*
 * Opaque white layer behind a plot that fills the clipped area and draws grid lines.
 * paintComponent reads the "horizontal lines" and "vertical lines" flags from the plot definition.
 * For each enabled axis it sets the axis display logic's index to the clip start, then steps with
 * getNextDivision, getNextDivider and incrementIndex until divisions run out or pass the clip's
 * far edge. Each line's color comes from the definition's color list via the divider's color
 * index, and its stroke width from the divider's weight.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;

public class PlotBackground extends JComponent {

	private static final long serialVersionUID = 1L;
	protected PlotPanel _panel;
	protected PlotLogic _logic;
	protected PlotDisplay _display;
	
	
	public PlotBackground(PlotPanel panel, PlotLogic logic, PlotDisplay display) {
		_panel = panel;
		_logic = logic;
		_display = display;
		setBackground(Color.white);
		setOpaque(true);
	}
	
	/**
	 * Starts as the white set in the constructor unless setBackground is called later.
	 */
	public Color getPrimaryBackgroundColor(){
		return getBackground();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
				

		// Get area to paint
		Rectangle clippingArea = g.getClipBounds();
		int clipX = clippingArea.x;
		int clipY = clippingArea.y;
		int clipWidth = clippingArea.width;
		int clipHeight = clippingArea.height;
		fillBackground(g);

		// Paint grid
		Boolean hlines = (Boolean)_logic.getDisplayLogic().getPlotDefinition().getProperty("horizontal lines");
		Boolean vlines = (Boolean)_logic.getDisplayLogic().getPlotDefinition().getProperty("vertical lines");
		
		if (hlines != null && hlines.booleanValue() && _display.getYAxisDisplayLogic() != null){
			List<Color> colors = (List<Color>)_logic.getDisplayLogic().getPlotDefinition().getProperty("horizontal line colors");
			// Positions the axis at the clip's top edge so only divisions in view are walked.
			_display.getYAxisDisplayLogic().setIndex(clipY);
			int nextDivision = 0;
			// The bound is tested against the previously fetched division, so the loop ends after
			// fetching the first division beyond the clip's bottom edge.
			while (_display.getYAxisDisplayLogic().hasNextDivision() && nextDivision <= clipY + clipHeight) {
				nextDivision = _display.getYAxisDisplayLogic().getNextDivision();
				// Divisions above the clip are stepped over without drawing.
				if (nextDivision >= clipY) {
					AxisDisplayLogic.AxisDivider divider = _display.getYAxisDisplayLogic().getNextDivider();
					int colorIndex = divider == null ? 0 : divider.getColorIndex();
					// Falls back to black when there is no color list or the index is past its
					// end, e.g. index 2 with two colors.
					Color color = colors == null || colors.size() <= colorIndex ? Color.black : colors.get(colorIndex);
					g.setColor(color);
					// The stroke stays on the Graphics, so a line without a divider reuses the
					// previous line's weight.
					if (divider != null) ((Graphics2D)g).setStroke(new BasicStroke(divider.getWeight()));
					// A division at 0 is never drawn.
					if (nextDivision > 0) g.drawLine(clipX, nextDivision, clipX + clipWidth, nextDivision);
				}
				_display.getYAxisDisplayLogic().incrementIndex();
			}
		}
		if (vlines != null && vlines.booleanValue() && _display.getXAxisDisplayLogic() != null){
			List<Color> colors = (List<Color>)_logic.getDisplayLogic().getPlotDefinition().getProperty("vertical line colors");
			// Same walk as the horizontal grid, along the X axis and bounded by the clip's right
			// edge.
			_display.getXAxisDisplayLogic().setIndex(clipX);
			int nextDivision = 0;
			while (_display.getXAxisDisplayLogic().hasNextDivision() && nextDivision <= clipX + clipWidth) {
				nextDivision = _display.getXAxisDisplayLogic().getNextDivision();
				if (nextDivision >= clipX){
					AxisDisplayLogic.AxisDivider divider = _display.getXAxisDisplayLogic().getNextDivider();
					int colorIndex = divider == null ? 0 : divider.getColorIndex();
					Color color = colors == null || colors.size() <= colorIndex ? Color.black : colors.get(colorIndex);
					g.setColor(color);
					if (divider != null) ((Graphics2D)g).setStroke(new BasicStroke(divider.getWeight()));
					if (nextDivision > 0) g.drawLine(nextDivision, clipY, nextDivision, clipY + clipHeight);
				}
				_display.getXAxisDisplayLogic().incrementIndex();
			}			
		}
		
	}

	/**
	 * Paints only the clip rectangle, through a Graphics2D cast.
	 */
	protected void fillBackground(Graphics g){
		g.setColor(getBackground());
		Rectangle clipBounds = g.getClipBounds();		
		((Graphics2D)g).fill(clipBounds);	
	}
}
