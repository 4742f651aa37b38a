package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Displays labels and separation lines on the horizontal axis (the column header of a plot):
 * a tick rises from the bottom edge at each division, and each label is centered over its span.
 */
public class XAxisDisplay extends AxisDisplay
{

	private static final long serialVersionUID = 1L;

	/** Whether every division is drawn like one at a major date change. */
	private boolean _allTicksMajorDateChange = false;

	public XAxisDisplay(PlotDisplay plotDisplay, AxisDisplayLogic displayLogic, int layerSize, int tickHeight, PlotEventHandler eventHandler)
	{
		super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
	}

	/**
	 * With createControls false the display gets no axis control and no mouse listeners, e.g. as
	 * a part of a composite timeline that handles the mouse itself.
	 */
	public XAxisDisplay(PlotDisplay plotDisplay, AxisDisplayLogic displayLogic, int layerSize, int tickHeight, boolean createControls, PlotEventHandler eventHandler)
	{
		super(plotDisplay, displayLogic, layerSize, tickHeight, createControls, eventHandler);
	}

	/**
	 * With true every division gets a full height tick in the major divider color.
	 */
	public void setAllTicksMajorDateChange(boolean allTicksMajorDateChange)
	{
		_allTicksMajorDateChange = allTicksMajorDateChange;
	}

	/**
	 * The color of vertical divider lines with the given color index, taken from the plot
	 * definition's "vertical line colors"; black when the list has no such entry.
	 */
	public static Color getDividerColor(PlotDisplay plotDisplay, int colorIndex)
	{
		PlotDefinition plotDef = plotDisplay.getPlotPanel().getLogic().getDisplayLogic().getPlotDefinition();
		@SuppressWarnings("unchecked")
		List<Color> colors = (List<Color>) plotDef.getProperty("vertical line colors");
		// A missing list, a negative index or an index past the end gives black.
		return colors != null && colorIndex >= 0 && colors.size() > colorIndex ? colors.get(colorIndex) : Color.black;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Rectangle clippingArea = g.getClipBounds();
		if (clippingArea == null)
			// nothing to paint
			return;

		int clipX = clippingArea.x;
		int clipWidth = clippingArea.width;

		// Draw the ticks (and the labels of major divisions) from the left edge of the clip on.
		_displayLogic.setIndex(clipX);
		// Starting at 0 lets the loop run at least once; a negative division ends the walk.
		int nextDivision = 0;
		// The bounds test the division from the round before, so one division right of the clip is
		// still fetched and drawn, and the graphics clip cuts it off.
		while (_displayLogic.hasNextDivision()
				&& nextDivision <= clipX + clipWidth
				&& nextDivision >= 0)
		{
			g.setColor(getTickColor());
			nextDivision = _displayLogic.getNextDivision();
			// Divisions left of the clip are skipped, but the index still moves on.
			if (nextDivision >= clipX)
			{
				drawTick(g, nextDivision);
				String label = _displayLogic.getDivisionLabel();
				if (label != null)
				{
					drawTickLabel(g, nextDivision, label);
				}
			}
			_displayLogic.incrementIndex();
		}

		g.setColor(Color.black);
		if (getTimelineFont() != null)
		{
			g.setFont(getTimelineFont());
		}

		// Draw the labels of the spans; the walk starts again at the clip.
		_displayLogic.setIndex(clipX);
		// labelEnd changes only on non-null labels, so null labels never end the walk.
		int labelEnd = 0;
		while (_displayLogic.hasNextLabel()
				&& labelEnd <= clipX + clipWidth)
		{
			Object nextLabel = _displayLogic.getNextLabelObject();
			if (nextLabel != null)
			{
				labelEnd = _displayLogic.getLabelEnd();
				int labelStart = _displayLogic.getLabelStart();
				// Spans that end left of the clip are not drawn.
				if (labelEnd >= clipX)
					drawLabel(g, labelStart, labelEnd, nextLabel);
			}
			_displayLogic.incrementIndex();
		}

		int displayWidth = getDisplayWidth();
		// An empty axis gets no axis line.
		if (displayWidth > 0)
		{
			// the axis line along the bottom edge, where the ticks start
			g.drawLine(0, _minorAxisSize, displayWidth, _minorAxisSize);
		}
	}

	protected int getDisplayWidth()
	{
		return _displayLogic.getSize();
	}

	private Color getTickColor()
	{
		if (_allTicksMajorDateChange)
		{
			// Color index 1 is the major divider color.
			return getDividerColor(_plotDisplay, 1);
		}
		AxisDisplayLogic.AxisDivider divider = _displayLogic.getNextDivider();
		return getDividerColor(_plotDisplay, divider != null ? divider.getColorIndex() : 0);
	}

	public void drawTick(Graphics g, int tick)
	{
		// Major ticks run from the top; the others rise _tickSize pixels from the bottom edge.
		int top = _allTicksMajorDateChange ? 0 : _minorAxisSize - _tickSize;
		g.drawLine(tick, top, tick, _minorAxisSize);
	}

	/**
	 * The label starts two pixels right of its tick, at the top of the display.
	 */
	public void drawTickLabel(Graphics g, int tick, String label)
	{
		FontMetrics fm = g.getFontMetrics();
		// With the baseline at the ascent, the top of the text touches the top of the display.
		g.drawString(label, tick + 2, fm.getAscent());
	}

	/**
	 * The label is centered over its span and vertically in the display. A collection label is
	 * joined with spaces. When it is wider than its span it starts at the span start.
	 */
	protected void drawLabel(Graphics g, int labelStart, int labelEnd, Object labelObj)
	{
		String labelText;
		if (labelObj instanceof Collection)
		{
			StringBuilder sb = new StringBuilder();
			for (Object o : (Collection<?>) labelObj)
			{
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(o);
			}
			labelText = sb.toString();
		}
		else
		{
			labelText = String.valueOf(labelObj);
		}
		FontMetrics fm = g.getFontMetrics();
		int textWidth = fm.stringWidth(labelText);
		// A span from 20 to 80 with text 30 wide puts the text at x 35; wider text starts at 20.
		int x = labelStart + Math.max(0, (labelEnd - labelStart - textWidth) / 2);
		int y = (_minorAxisSize - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(labelText, x, y);
	}

	@Override
	public Dimension getPreferredSize()
	{
		int width = getDisplayWidth();
		// Clamp the width so that adding one cannot overflow to a negative value.
		return new Dimension(Math.min(width, Integer.MAX_VALUE - 1) + 1, _minorAxisSize + 1);
	}

	/**
	 * No control by default; subclasses add zooming or resizing.
	 */
	@Override
	protected AxisControl createAxisControl()
	{
		return null;
	}
}
