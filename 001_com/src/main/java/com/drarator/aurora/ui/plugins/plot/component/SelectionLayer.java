/*
 * Paints selection highlights over a plot panel. paintComponent takes the elements grouped by
 * SelectionAppearance from getSelectedElements and draws each element's selection rectangle with a
 * translucent fill and a dashed border. Each group uses its appearance's stroke and colour, or the
 * defaults from getBorderStroke and getSelectionColor. The selection model is taken from the panel
 * once, at construction. paintSlackInfo and drawSlack are separate entry points that draw
 * early-start and late-end slack markers beside an element when the plot definition enables "show
 * slack time".
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

@SuppressWarnings("rawtypes")
public class SelectionLayer extends JComponent {
	private static final long serialVersionUID = 1340952118912447198L;
	
	/**
	 * A 3-pixel, butt-capped line dashed as 8 pixels drawn and 2 skipped.
	 */
	private static final Stroke BORDER_STROKE = new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 8.0f, 2.0f}, 0);


	
	protected final PlotPanel _plotPanel;

	private final PlotSelectionModel _selectionModel;

	public SelectionLayer(PlotPanel plotPanel) {
		super();
		_plotPanel = plotPanel;
		_selectionModel = _plotPanel.getSelectionModel();
	}
	
	protected PlotPanel getPlotPanel() {
		return _plotPanel;
	}
	
	protected PlotSelectionModel getSelectionModel() {
		return _selectionModel;
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Stroke stroke = g2d.getStroke();

		Map<SelectionAppearance, Collection<PlotElement>> selectedByCategory = getSelectedElements();
		for (SelectionAppearance appearance : selectedByCategory.keySet()) {
			Color selColor = appearance._color;
			if (selColor == null) {
				selColor = getSelectionColor();
			}

			Color overlayColor = null;
			Color borderColor = selColor;
			// During printing the fill is skipped and the border keeps the opaque selection
			// colour. On screen the fill uses alpha 40 from getOverlayColor and the border uses
			// alpha 210.
			boolean transparentColorsOk = !GuiUtil.isPrintOperationInProgress();
			if (transparentColorsOk) {
				overlayColor = getOverlayColor(selColor);
				borderColor = new Color(selColor.getRed(), selColor.getGreen(), selColor.getBlue(), 210);
			}
			boolean doOverlay = overlayColor != null;

			Stroke selStroke = appearance._stroke;
			if (selStroke == null) {
				selStroke = getBorderStroke();
			}
			g2d.setStroke(selStroke);

			Collection<PlotElement> elements = selectedByCategory.get(appearance);
			for (PlotElement selElement : elements) {
				Rectangle rect = getSelectionRectangle(selElement);
				if (doOverlay) {
					g2d.setColor(overlayColor);
					g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
				}

				g2d.setColor(borderColor);
				g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
			}
		}

		// The original stroke is put back so later painting with this Graphics is not affected by
		// the selection strokes.
		g2d.setStroke(stroke);
	}
	
	protected void paintSlackInfo(Graphics g, PlotElement plotElement) {
		PlotDisplayLogic displayLogic = _plotPanel.getLogic().getDisplayLogic();
		PlotDefinition plotDef = displayLogic.getPlotDefinition();

		// check if slack time is active in the plot definition
		Boolean showSlack = (Boolean)plotDef.getProperty("show slack time");
		// A missing or false property turns the slack markers off.
		if ((showSlack == null) || (!showSlack))
			return;
		
		TemporalAxisLogic header = (TemporalAxisLogic) getPlotPanel().getLogic().getXAxisLogic();
		if (header == null)
			return;
		
		GuiModelElementWrapper el = plotElement.getEntity().getGuiModelElement();
		if (el == null)
			return;
		
		Graphics2D g2d = (Graphics2D)g;
		paintSlackInfo(g2d, header, plotElement, el);
	}
	
	protected void paintSlackInfo(Graphics2D g2d, TemporalAxisLogic header, PlotElement plotElement, GuiModelElementWrapper el) {
		Rectangle selRect = getSelectionRectangle(plotElement);
		
		ShaiCalendar earlyStartDate = (ShaiCalendar)el.getPropertyValue("early start date");
		// The early-start marker is drawn only when its date is not before the axis start, and the
		// late-end marker only when its date is before the axis end.
		if ((earlyStartDate != null) && !earlyStartDate.before(new ShaiCalendar(header.getStartDate()))) {
			int xLoc = header.getScreenLocation(earlyStartDate.getTime(), false);
			g2d.setColor(Color.black);
			drawSlack(g2d, selRect, true, xLoc);
		}
		
		ShaiCalendar lateEndDate = (ShaiCalendar)el.getPropertyValue("late end date");
		if ((lateEndDate != null) && lateEndDate.before(new ShaiCalendar(header.getEndDate()))) {
			int xLoc = header.getScreenLocation(lateEndDate.getTime(), false);
			g2d.setColor(Color.black);
			drawSlack(g2d, selRect, false, xLoc);
		}
		
	}
	
	/**
	 * Draws a vertical tick from 10 pixels below the rectangle's top to its bottom, then a bar
	 * from maxY minus getSlackYOffset, getSlackHeight tall, spanning the gap between the tick and
	 * the rectangle's left edge (earlier) or right edge (later). No bar is drawn when the tick
	 * falls inside the rectangle. For example, minX 100 and tick 60 give fillRect(60, maxY-3, 40,
	 * 3).
	 */
	protected void drawSlack(Graphics2D g2d, Rectangle selRect, boolean shouldBeEarlier, int tickLoc) {
		g2d.drawLine(tickLoc, (int)selRect.getMinY()+10, tickLoc, (int)selRect.getMaxY());
		if (shouldBeEarlier) {
			// early start date
			int width = (int)selRect.getMinX()-tickLoc;
			if (width > 0) {
				g2d.fillRect(tickLoc, (int)selRect.getMaxY()-getSlackYOffset(selRect), width, getSlackHeight(selRect));
			}
		} else if (! shouldBeEarlier) {
			// late end date
			int width = tickLoc - (int)selRect.getMaxX();
			if (width > 0) {
			g2d.fillRect((int)selRect.getMaxX(), (int) selRect.getMaxY()-getSlackYOffset(selRect), width, getSlackHeight(selRect));
			}
		}
	}

	protected int getSlackYOffset(Rectangle selRect) {
		return 3;
	}
	
	protected int getSlackHeight(Rectangle selRect) {
		return 3;
	}
	
	@SuppressWarnings("unchecked")
	protected Map<SelectionAppearance, Collection<PlotElement>> getSelectedElements() {
		Map<SelectionAppearance, Collection<PlotElement>> elementsByAppearance = new HashMap<>();
		elementsByAppearance.put(new SelectionAppearance(), getSelectedElementsSimple());
		return elementsByAppearance;
	}
	
	@SuppressWarnings("unchecked")
	protected Collection<PlotElement> getSelectedElementsSimple() {
		return getDirectlySelectedElements();
	}
	
	protected Collection<PlotElement> getDirectlySelectedElements() {
		return _selectionModel.getSelectedElements();
	}
	
	protected Color getOverlayColor(Color selColor) {
		return new Color(selColor.getRed(), selColor.getGreen(), selColor.getBlue(), 40);
	}
	
	protected Stroke getBorderStroke() {
		return BORDER_STROKE;
	}
	
	/**
	 * The activity definition's "selected color" wins; red is used when there is no display logic
	 * or the property is unset.
	 */
	protected Color getSelectionColor() {
		PlotDisplayLogic displayLogic = _plotPanel.getLogic().getDisplayLogic();
		if (displayLogic != null) {
			PlotDefinition plotDef = _plotPanel.getLogic().getDisplayLogic().getPlotDefinition();
			ScheduleDefinition schedDef = plotDef.getActivityDefinition();
			Color selColor = (Color)schedDef.getProperty("selected color");
			if (selColor != null) {
				return selColor;
			}
		}
		return Color.red;
	}
	
	/**
	 * The element bounds grow by the insets: x and y move out by left and top, and width and
	 * height grow by right and bottom. With the default insets (1,1,2,2), bounds (10,20,30,15)
	 * become (9,19,32,17), one pixel past every side.
	 */
	protected Rectangle getSelectionRectangle(PlotElement plotEl) {
		Rectangle elBounds = plotEl.getBoundsBasedOnRectangles();
		Insets insets = getSelectionRectangleInsets();
		int x = elBounds.x - insets.left;
		int y = elBounds.y - insets.top;
		int width = elBounds.width + insets.right;
		int height = elBounds.height + insets.bottom;
		return new Rectangle(x, y, width, height);
	}
	
	protected Insets getSelectionRectangleInsets() {
		return new Insets(1, 1, 2, 2);
	}

	/**
	 * Holds the stroke and colour for one selection group; a null field means the layer's default
	 * is used.
	 */
	public static class SelectionAppearance {
		Stroke _stroke;
		Color _color;
		
		public SelectionAppearance(Stroke stroke, Color color) {
			_stroke = stroke;
			_color = color;
		}
		
		public SelectionAppearance() {
		}
	}

}
