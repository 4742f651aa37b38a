package com.drarator.aurora.ui.plugins.spatial.component;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.view.helpers.VerticallyCenteredEditorKit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JTextPane;

/**
 * A renderer that shows more detail for the corresponding <code>SpatialAxisLogic</code>.
 * This includes grouping headers show a header describing each group.
 */
public abstract class A_DetailedSpatialAxisDisplay extends SpatialAxisDisplay {
    private static final long serialVersionUID = -7883550535096453171L;

    public A_DetailedSpatialAxisDisplay(PlotDisplay plotDisplay,
            AxisDisplayLogic initialDisplayLogic, int headerHeight,
            int tickHeight, PlotEventHandler handler) {
        super(plotDisplay, initialDisplayLogic, headerHeight, tickHeight, handler);
    }

	@Override
    protected JTextPane initLabelRenderer(JTextPane jLabelRenderer) {
	    jLabelRenderer = super.initLabelRenderer(jLabelRenderer);
	    jLabelRenderer.setEditorKit(new VerticallyCenteredEditorKit());
	    return jLabelRenderer;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The clip bounds limit the fill and the group header painting to the repainted area; the
        // whole component is not redrawn.
        Rectangle clipBounds = g.getClipBounds();

        g.setColor(Color.white);
        ((Graphics2D) g).fill(clipBounds);

        // The property is cast without a check, so every entry must be a Color. The second entry
        // is used here, and black is the fallback when the list is missing, has fewer than two
        // entries or holds null there.
        List<Color> colors = (List<Color>) getPlotDefinition().getProperty("horizontal line colors");
        Color lineColor = (colors != null && colors.size() > 1 ? colors.get(1) : Color.black);
        g.setColor((lineColor == null ? Color.black : lineColor));

        SpatialAxisLogic axisLogic = (SpatialAxisLogic) _displayLogic.getLogic();
        // The groups at the top and bottom edges of the clip area bound which headers get
        // repainted; either may be null when the edge falls outside any group.
        SpatialAxisLogic.SpatialAxisLocation firstAxisLocation = axisLogic.getAxisLocation(clipBounds.y);
        SpatialAxisLogic.SpatialAxisLocation lastAxisLocation = axisLogic.getAxisLocation(clipBounds.y + clipBounds.height);
        AssignmentGroup firstGroup = (firstAxisLocation != null ? firstAxisLocation._group : null);
        AssignmentGroup lastGroup = (lastAxisLocation != null ? lastAxisLocation._group : null);

        if (axisLogic.getAssignmentPage() != null) {
            boolean inClipBounds = false;
            for (AssignmentGroup group : axisLogic.getAssignmentPage().getGroups()) {
                // Only groups from the one at the top of the clip area up to the one at the bottom
                // are painted. If the top location has no group, the flag is never set and no
                // header is painted.
                if (!inClipBounds && group == firstGroup) {
                    inClipBounds = true; // group is top of clip bounds clip area
                }
                if (inClipBounds) {
                    ScreenRange screenRange = axisLogic.getScreenRange(group);
                    // One pixel is added to the height so the bottom border line drawn at y =
                    // height is still inside the child graphics.
                    Graphics groupG = g.create(0, screenRange.getStart(), getWidth(), screenRange.getSize() + 1);
                    paintGroupHeader(groupG, group, getWidth(), screenRange.getSize());
                    groupG.dispose();

                    // The flag is cleared after painting the bottom group, so groups further down
                    // the page are skipped.
                    if (group == lastGroup) {
                        inClipBounds = false; // group is bottom of clip bounds clip area
                    }
                }
            }
        }

        // end vertical line
        g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
    }

    /**
     * Paint the group header area: its content for the group's first element, bordered top and bottom.
     * 
     * @param g Graphics object
     * @param group group to paint
     * @param width width available
     * @param height height available
     */
    private void paintGroupHeader(Graphics g, AssignmentGroup group, int width, int height) {
        List<GuiModelElementWrapper> elements = group.getElements();
        // Header content comes from the first element only; a group with no elements still gets
        // its top and bottom borders.
        if (elements != null && !elements.isEmpty()) {
            GuiModelElementWrapper resource = elements.get(0);
            paintGroupHeaderContent(g, group, resource, width, height);
        }

        // group border top and bottom
        g.drawLine(0, 0, width, 0);
        g.drawLine(0, height, width, height);
    }
    
    protected abstract void paintGroupHeaderContent(Graphics g, AssignmentGroup group, GuiModelElementWrapper resource, int width, int height);

    /**
     * Draw the specified text within the given bounds. 
     * 
     * @param g Graphics handle.
     * @param text text to paint.
     * @param x top-left x coord.
     * @param y top-left y coord.
     * @param width max width of text.
     * @param height height of text area.
     */
    protected void paintText(Graphics g, String text, int x, int y, int width, int height) {
    	// The one shared label renderer is resized and repainted for each call, so it only holds
    	// the last text drawn.
    	getLabelRenderer().setText(text);
    	getLabelRenderer().setSize(width, height);
    	// Painting goes through a child graphics placed at (x, y) and limited to width by height,
    	// so the renderer paints at its own origin and cannot draw outside that box.
    	Graphics tempGraphics = g.create(x, y, width, height);
    	getLabelRenderer().paint(tempGraphics);
    	tempGraphics.dispose();
    }
}
