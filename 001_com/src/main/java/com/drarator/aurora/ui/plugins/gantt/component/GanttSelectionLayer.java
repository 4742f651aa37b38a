package com.drarator.aurora.ui.plugins.gantt.component;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttSelectionModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.SelectionLayer;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Selection layer for a Gantt.  Treats selected summary bars as selected
 * elements as well, and paints slack time information when the plot
 * definition asks for it.
 *
 */
public class GanttSelectionLayer extends SelectionLayer {
    private static final long serialVersionUID = -7828550802352585318L;

    public GanttSelectionLayer(GanttPlotPanel plotPanel) {
        super(plotPanel);
    }

    @Override
    protected GanttPlotPanel getPlotPanel() {
        return (GanttPlotPanel) super.getPlotPanel();
    }

    @Override
    protected GanttSelectionModel getSelectionModel() {
        return (GanttSelectionModel) super.getSelectionModel();
    }

    /**
     * Returns a list of all selected elements including those in the SelectionModel
     * plus all the summary bars.
     * @return 
     */
    @Override
    protected List<PlotElement> getSelectedElementsSimple() {
        List<PlotElement> selected = new ArrayList<PlotElement>(super.getSelectedElementsSimple());
        // Summary bars are tracked separately by the selection model, so they are added here to be
        // painted as selected too. The superclass list is copied before any change.
        selected.addAll(getSelectionModel().getSelectedSummaries());

        return selected;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        PlotDisplayLogic displayLogic = _plotPanel.getLogic().getDisplayLogic();
        PlotDefinition plotDef = displayLogic.getPlotDefinition();
        // A missing property counts as false; a value that is not a Boolean throws
        // ClassCastException.
        Boolean showSlack = (Boolean) plotDef.getProperty("show slack time");
        if (showSlack != null && showSlack) {
            Collection<PlotElement> elements = _plotPanel.getPlotElements();
            for (PlotElement element : elements) {
                // Slack information is drawn for every plot element, not only for the selected
                // ones.
                paintSlackInfo(g, element);
            }
        }
    }

    /**
     * Computes the Y offset for slack info (relative to the top of the element bbox)
     * @param selRect
     * @return
     */
    @Override
    protected int getSlackYOffset(Rectangle selRect) {
        // A fixed 5 pixel offset, whatever the size of the rectangle.
        return 5;
    }

    /**
     * Computes the height for slack info generically
     * @param selRect 
     * @return 
     */
    @Override
    protected int getSlackHeight(Rectangle selRect) {
       // A quarter of the selection height, rounded; for example, a height of 18 gives 5 (4.5
       // rounded up).
       return (int) Math.round(selRect.height/4.0);
    }
}
