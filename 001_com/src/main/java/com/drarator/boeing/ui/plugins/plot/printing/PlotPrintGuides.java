/*
 * Transparent Swing overlay that draws dashed lines where printed page boundaries would fall on
 * the plot, and lets the user drag a line to choose a print scale. The line spacing comes from
 * computeSpacing, which combines the page format from the printer settings, the ScaleFactor
 * attribute or a drag-time override, and the sizes of the fixed axis headers. contains reports
 * hits only near a line, so the overlay takes mouse events just there. While dragging, the
 * listener sets the override scale and repaints; on release it writes the scale back into the
 * shared print attributes.
 */
package com.drarator.boeing.ui.plugins.plot.printing;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.printing.Component_ColumnHeaderPrinter;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.printing.PrinterSettingsProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.attribute.ScaleFactor;
import jpdf.manage.PrintParameterHolder;
import jpdf.utility.PageDecorationPainter;
import jpdf.utility.PageDecorationUtility;
import jpdf.utility.PrintUtility;

/**
 * Draw multi-page printing guidelines on plot.
 * Dragging a guideline changes the print scale factor.
 */
public class PlotPrintGuides extends JComponent {

	private static final long serialVersionUID = -2479437512000990235L;
	
	public static final String SHOW_PRINT_GUIDES_PROPERTY = "show printing guides";

	/**
	 * Names one guideline by its orientation and by its place in the sequence, with 0 for the
	 * first page boundary.
	 */
	static class GuidelineDesc {
		enum Direction {
			HORIZONTAL,
			VERTICAL
		}
		int index;
		Direction direction;
	}

	/**
	 * Set while dragging so that computeSpacing uses overrideScaleFactor instead of the
	 * ScaleFactor attribute; cleared on mouse release.
	 */
	private boolean useOverrideScaleFactor = false;
	private float overrideScaleFactor = 1.0f;

	private final PrinterSettingsProvider _printerSettingsProvider;
	private final SchedulingPlotDisplay _display;

	public PlotPrintGuides(PrinterSettingsProvider settingsProvider, SchedulingPlotDisplay display) {
		setOpaque(false);
		_printerSettingsProvider = settingsProvider;
		_display = display;
		// Effectively unbounded maximum drawing size
		setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		
		DragListener dragListener = new DragListener();
		addMouseListener(dragListener);
		addMouseMotionListener(dragListener);
	}

	/**
	 * Distances in plot pixels: the offset of the first vertical and first horizontal guideline,
	 * and the step between consecutive lines.
	 */
	static class Spacing {
		double left;
		double width;
		double top;
		double height;
	}

	private boolean areGuidesEnabled() {
		if (AuroraPrintManager.isPrintOperationInProgress()) {
			// No guides while printing
			return false;
		}
		SchedulingPlotDisplayLogic displayLogic = _display.getPlotPanel().getLogic().getDisplayLogic();
		Boolean printGuides = (Boolean)displayLogic.getPlotDefinition().getProperty(SHOW_PRINT_GUIDES_PROPERTY);
		// A missing property counts as false, so guides stay hidden until the plot definition
		// turns them on.
		return MoreObjects.firstNonNull(printGuides, Boolean.FALSE);
	}

	private GuidelineDesc findGuidelineAtPoint(int px, int py) {
		// A 10-by-10 box centred on the point, so any line within about five pixels counts as a
		// hit.
		Rectangle boundingBox = new Rectangle(px - 5, py - 5, 10, 10);
		PrinterSettings printerSettings = AuroraPrintManager.getPrinterSettings(_printerSettingsProvider);
		PrintRequestAttributeSet theAttributeSet = printerSettings.getPrintAttributes();
		PageFormat thePageFormat = PrintUtility.createPageFormat(theAttributeSet);
		Spacing spacing = computeSpacing(theAttributeSet, thePageFormat, true);
		GuidelineDesc desc = new GuidelineDesc();
		// find vertical guideline
		desc.direction = GuidelineDesc.Direction.VERTICAL;
		desc.index = 0;
		// Vertical lines are tested first, so near a crossing the vertical line wins; index counts
		// the lines passed.
		for (double x = spacing.left; x < getWidth(); x += spacing.width, desc.index++) {
			Line2D line = new Line2D.Double(x, 0, x, getHeight());
			if (line.intersects(boundingBox)) {
				return desc;
			}
		}
		// find horizontal guideline
		desc.direction = GuidelineDesc.Direction.HORIZONTAL;
		desc.index = 0;
		for (double y = spacing.top; y < getHeight(); y += spacing.height, desc.index++) {
			Line2D line = new Line2D.Double(0, y, getWidth(), y);
			if (line.intersects(boundingBox)) {
				return desc;
			}
		}
		return null;
	}

	// JComponent
	@Override
	public boolean contains(int px, int py) {
		// Returning true only on a guideline lets mouse events anywhere else reach the components
		// beneath the overlay.
		if (areGuidesEnabled()) {
			GuidelineDesc guideline = findGuidelineAtPoint(px, py);
			if (guideline != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void paintComponent(Graphics graphics) {
		if (areGuidesEnabled()) {
			Graphics2D g = (Graphics2D)graphics;
			PrinterSettings printerSettings = AuroraPrintManager.getPrinterSettings(_printerSettingsProvider);
			PrintRequestAttributeSet theAttributeSet = printerSettings.getPrintAttributes();
			PageFormat thePageFormat = PrintUtility.createPageFormat(theAttributeSet);
			Spacing spacing = computeSpacing(theAttributeSet, thePageFormat, true);
			g.setColor(new Color(32,32,32));
			// A one-pixel dashed stroke: 4 pixels drawn, 8 skipped.
			g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
					0.0f, new float[] {4.0f, 8.0f}, 0.0f));
			// vertical lines
			for (double x = spacing.left; x < getWidth(); x += spacing.width) {
				Line2D line = new Line2D.Double(x, 0, x, getHeight());
				g.draw(line);
			}
			// horizontal lines
			for (double y = spacing.top; y < getHeight(); y += spacing.height) {
				Line2D line = new Line2D.Double(0, y, getWidth(), y);
				g.draw(line);
			}
		}
	}

	private Spacing computeSpacing(PrintRequestAttributeSet theAttributeSet, PageFormat thePageFormat, boolean scale) {
	    // Store the results of getPreferredSize:
	    final Dimension xHeaderSize = _display.getFixedXAxisHeader().getPreferredSize();
	    final Dimension yHeaderSize = _display.getFixedYAxisHeader().getPreferredSize();
	    
	    // initial (if ScaleFactor attribute is set - scaled) page size:
	    PageDecorationUtility.DecorationOptions theDecorationOptions = new PageDecorationUtility.DecorationOptions();
	    PrintParameterHolder theParamHolder = new PrintParameterHolder();
	    
	    // With scale false, the holder keeps its own default factor, so the spacing ignores the
	    // current ScaleFactor; mouseDragged depends on this.
	    if (scale) {
	    	if (useOverrideScaleFactor) {
	    		theParamHolder.scaleFactor = overrideScaleFactor;
	    	} else {
		    	theParamHolder.scaleFactor = ScaleFactor.getScaleFactor(theAttributeSet, 1);
	    	}
	    }
	    
	    // When the x-axis header repeats on each page, the subheader painter reserves its scaled
	    // height on every page. For example, a 40-pixel header at scale 0.5 reserves ceil(20) =
	    // 20.
	    boolean repeatingXAxis = Component_ColumnHeaderPrinter.RepeatingXAxis.TRUE
        .equals(theAttributeSet.get(Component_ColumnHeaderPrinter.RepeatingXAxis.class));
	    if (repeatingXAxis) {
			theDecorationOptions.pageSubheaderPainter = new PageDecorationPainter() {
				@Override
				public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder thePrintParamHolder) {
					return (int) Math.ceil(thePrintParamHolder.scaleFactor * xHeaderSize.height);
				}
				@Override
				public int print(Graphics2D the2dGraphics, int theAvailableWidth, int theXShift, int theYShift,
	                    PrintParameterHolder thePrintParamHolder) {
					// This painter is only used to measure page space here, never to draw.
					throw new UnsupportedOperationException();
				}
			};
		}
	    
	    final Dimension availSpace =
	        PageDecorationUtility.computeAvailablePageSpace(thePageFormat, theAttributeSet, theDecorationOptions, theParamHolder);
	    
	    // Dividing by the scale turns page space into plot pixels: 500 units at scale 0.5 cover
	    // 1000 plot pixels.
	    final double imageableWidth = (availSpace.width/theParamHolder.scaleFactor);
	    final double imageableHeight = (availSpace.height/theParamHolder.scaleFactor);
	    final double leftMargin = yHeaderSize.width;
	    final double topMargin = repeatingXAxis ? 0 : xHeaderSize.height;
    	
    	Spacing spacing = new Spacing();
    	// The first page also holds the fixed y-axis header, so its boundary comes earlier: a
    	// width of 1000 with a 100-pixel header puts lines at 900, 1900, 2900. With a repeating
    	// x-axis the header height is already reserved per page, so the top margin is zero.
    	spacing.left = imageableWidth - leftMargin;
    	spacing.width = imageableWidth;
    	spacing.top = imageableHeight - topMargin;
    	spacing.height = imageableHeight;
    	return spacing;
	}

	/**
	 * Handle mouse gestures for dragging guidelines to set scale factor.
	 */
	private class DragListener implements MouseListener, MouseMotionListener {

		private GuidelineDesc selectedGuideline;

		@Override
		public void mouseDragged(MouseEvent e) {
			// Nothing happens unless the press landed on a guideline.
			if (selectedGuideline != null) {
				PrinterSettings printerSettings = AuroraPrintManager.getPrinterSettings(_printerSettingsProvider);
				PrintRequestAttributeSet theAttributeSet = printerSettings.getPrintAttributes();
				PageFormat thePageFormat = PrintUtility.createPageFormat(theAttributeSet);

				Spacing spacing = computeSpacing(theAttributeSet, thePageFormat, false);
				useOverrideScaleFactor = true;
				float newScaleFactor;
				if (selectedGuideline.direction == GuidelineDesc.Direction.HORIZONTAL) {
		    		// The new scale is the ratio of the line's unscaled position to the pointer
		    		// coordinate: a line at 900 dragged to x = 450 gives 2.0.
		    		double unscaledPosition = spacing.top + selectedGuideline.index * spacing.height;
		    		// Math.abs keeps a drag above or left of the overlay from producing a negative
		    		// scale.
		    		newScaleFactor = (float) (unscaledPosition / Math.abs(e.getY()));
				} else {
		    		double unscaledPosition = spacing.left + selectedGuideline.index * spacing.width;
		    		newScaleFactor = (float) (unscaledPosition / Math.abs(e.getX()));
				}
				// The scale is clamped to 0.01 through 30; a pointer at coordinate 0 divides to
				// infinity and ends at 30.
				newScaleFactor = Math.min(30, Math.max(0.01f, newScaleFactor));
				overrideScaleFactor = newScaleFactor;
				repaint();
			}
		}
		@Override
		public void mouseMoved(MouseEvent e) {
			// NOP
		}
		@Override
		public void mouseClicked(MouseEvent e) {
			// NOP
		}
		@Override
		public void mousePressed(MouseEvent e) {
			// Stores null when the press is not on a line, which disables dragging until the next
			// press.
			GuidelineDesc guideline = findGuidelineAtPoint(e.getX(), e.getY());
			selectedGuideline = guideline;
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			PrinterSettings printerSettings = AuroraPrintManager.getPrinterSettings(_printerSettingsProvider);
			PrintRequestAttributeSet theAttributeSet = printerSettings.getPrintAttributes();
			// Stores the scale in the shared print attributes and drops the override. After a
			// simple click without dragging, the stored scale is kept.
			if (useOverrideScaleFactor) {
				theAttributeSet.add(new ScaleFactor(overrideScaleFactor));
			}
			useOverrideScaleFactor = false;
			setCursor(Cursor.getDefaultCursor());
			repaint();
		}
		@Override
		public void mouseEntered(MouseEvent e) {
			// The cursor shows the drag axis: north resize for horizontal lines, which move up and
			// down, and west resize for vertical ones.
			GuidelineDesc guideline = findGuidelineAtPoint(e.getX(), e.getY());
			if (guideline != null) {
				if (guideline.direction == GuidelineDesc.Direction.HORIZONTAL) {
					setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				} else {
					setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				}
			}
		}
		@Override
		public void mouseExited(MouseEvent e) {
			setCursor(Cursor.getDefaultCursor());
		}
	}
}
