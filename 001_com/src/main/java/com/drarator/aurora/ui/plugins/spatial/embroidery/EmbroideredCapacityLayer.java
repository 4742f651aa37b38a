/*
 * Paints a capacity layer and then overlays extra drawing for each assignment group, handing the
 * per-group work to a calculator that the subclass supplies while this object is being
 * constructed. On every paint the superclass content comes first. The graphics then get a default
 * blue 3-pixel stroke, and the calculator is prepared and configured from the plot definition.
 * Finally the calculator is called once per group on the y axis's assignment page. The base
 * calculator's hooks are empty, so nothing is overlaid unless a subclass returns a calculator that
 * overrides them.
 */
package com.drarator.aurora.ui.plugins.spatial.embroidery;

import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.CapacityLayer;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

public abstract class EmbroideredCapacityLayer extends CapacityLayer {

    private final EmbroideredLayerCalculator _calculator;

    public EmbroideredCapacityLayer(SpatialPlotLogic plotLogic, SpatialPlotPanel plotPanel) {
        super(plotLogic);
        // The subclass's getOrCreateCalculator runs here, inside the superclass constructor, so it
        // executes before the subclass's own field initializers have run.
        _calculator = getOrCreateCalculator(plotLogic, plotPanel);
    }

    /** subclasses need to decide what the strategy will be. */
    protected abstract EmbroideredLayerCalculator getOrCreateCalculator(SpatialPlotLogic plotLogic, SpatialPlotPanel plotPanel);

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The overlay is drawn after the base layer so that it lands on top of it.
        drawEmbroidery(g);
    }

    protected void drawEmbroidery(Graphics g) {

        Graphics2D g2d = (Graphics2D)g;

        // These are only defaults; the calculator may set its own paint and stroke when it draws.
        setAppearance(g2d);

        TemporalAxisLogic xLogic = getLogic().getXAxisLogic();
        SpatialAxisLogic yLogic = getLogic().getYAxisLogic();

        // Preparing and configuring happen on every paint, before the null checks, so the
        // calculator picks up plot definition changes even on paints where no group is drawn.
        _calculator.prepare();

        PlotDefinition plotDefinition = _logic.getDisplayLogic().getPlotDefinition();
        _calculator.configure(plotDefinition);

        // Without y axis logic or an assignment page there are no groups to draw, so the paint
        // stops here.
        if (yLogic == null || yLogic.getAssignmentPage() == null) {
            return;
        }

        List<AssignmentGroup> groups = yLogic.getAssignmentPage().getGroups();
        for (AssignmentGroup group : groups) {
            _calculator.drawEmbroidery(g2d, group, xLogic, yLogic);
        }
    }

    protected void setAppearance(Graphics2D g2d) {
        g2d.setColor(Color.blue);
        g2d.setStroke(new BasicStroke(3.0f));
    }

    public static class EmbroideredLayerCalculator {

        public void configure(PlotDefinition plotDefinition) {}

        public void prepare() {}

        public void drawEmbroidery(Graphics2D g2d, AssignmentGroup group, TemporalAxisLogic xLogic, SpatialAxisLogic yLogic) {}
    }
}
