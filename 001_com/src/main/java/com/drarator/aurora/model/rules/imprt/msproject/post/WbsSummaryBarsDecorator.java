/*
 * Shows the imported WBS tree as Gantt summary bars. Each WBS, in tree order, becomes a
 * conditional summary whose filter matches elements whose "wbs" user attribute equals that WBS id,
 * drawn in black under the WBS name with a bracket-like shape. The plot configuration is then
 * switched from the full summary to these conditional summaries, all placed in one stripe.
 */
package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.elements.properties.SchedulableProperties;
import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.PairPropertyHusk;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.util.Pair;
import com.dordelio.utils.ListUtils;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.List;

/**
 * Facility for showing WBS elements as conditional summary 
 * bars in the gantt plot whose names denote WBS names.
 */
public class WbsSummaryBarsDecorator {

    public static void createConditionalSummaries(SchedulingGuiDataModel dataModel,
                                                  GanttPlotLogic plotLogic) {
        List<Wbs> sortedWbsList = SortedWbsListSupplier.get(dataModel);
        // An empty list means there is no single rooted WBS tree, so the plot configuration is
        // left unchanged.
        if (sortedWbsList.isEmpty()) {
            return;
        }
        ConditionalSummaryCreator conditionalSummaryCreator
                = new ConditionalSummaryCreator(plotLogic);
        // Mapping keeps the list's order, so each parent's summary comes before its children's.
        List<GanttConditionalSummaryConfig> conditionalSummaries
                = ListUtils.map(sortedWbsList, wbs -> conditionalSummaryCreator.create(wbs));
        GanttConfiguration configuration = plotLogic.getConfiguration();
        // The setters run only after every summary is built; they replace the full summary with
        // the conditional ones built above.
        configuration.setShowFullSummary(false);
        configuration.setShowConditionalSummaries(true);
        configuration.setCascadeSummaries(GanttConfiguration.CascadeSummaries.ALL_BLOCKS_IN_ONE_STRIPE);
        configuration.setConditionalSummaries(conditionalSummaries);
        configuration.setDivideSummariesIntoBlocks(false);
    }

    /**
     * Fetches the plot's filtration context once, so every filter it builds shares it.
     */
    private static class ConditionalSummaryCreator implements SchedulableProperties {
        private static final Color BAR_COLOR = Color.black;

        private FiltrationContext _filtrationContext;

        private ConditionalSummaryCreator(GanttPlotLogic plotLogic) {
            _filtrationContext = plotLogic.getFiltrationContext();
        }

        private GanttConditionalSummaryConfig create(Wbs wbs) {
            // The husk holds one String pair, with key "wbs" and the WBS id as value, which the
            // USER_ATTRIBUTES_EQUALS filter below matches against each element.
            PropertyHusk propHusk = new PairPropertyHusk("user attributes",
                    new TypeMultiplicity("Pair[String,String]", TypeMultiplicity.Multiplicity.SINGLE),
                    new Pair<>("wbs", String.valueOf(wbs.getId())));
            QueryFilter filter = new QueryFilter("user attributes", propHusk,
                    "USER_ATTRIBUTES_EQUALS", _filtrationContext);
            CriteriaCoordinator coord = new CriteriaCoordinator();
            coord.setFilter(filter);
            GanttConditionalSummaryConfig conditionalSummary
                    = new GanttConditionalSummaryConfig(coord, BAR_COLOR);
            conditionalSummary.setName(wbs.getName());
            conditionalSummary.setShapeSupplier(new ConditionalSummaryShapeSupplier());
            return conditionalSummary;
        }
    }

    /**
     * Summary bar shape whose ends hang down into points on both sides.
     */
    private static class ConditionalSummaryShapeSupplier
            implements PlotElementRectanglePainter.ShapeSupplier {

        @Override
        public Shape getShape(PlotElementRectanglePainter.RectangleStyle rStyle,
                              Rectangle r) {
            // Traces a top bar with a pointed leg hanging from each end. For r = (0,0,100,10): x2
            // = 99, y2 = 9, halfHeight = 5 and yMiddle = 5, giving (0,0) → (99,0) → (99,5) →
            // (94,9) → (89,5) → (10,5) → (5,9) → (0,5), then closing back to (0,0).
            Path2D path = new Path2D.Double();
            int x2 = r.x + r.width - 1;
            int y2 = r.y + r.height - 1;
            int halfHeight = r.height / 2;
            int yMiddle = r.y + halfHeight;
            path.moveTo(r.x, r.y);
            path.lineTo(x2, r.y);
            path.lineTo(x2, yMiddle);
            path.lineTo(x2 - halfHeight, y2);
            path.lineTo(x2 - r.height, yMiddle);
            path.lineTo(r.x + r.height, yMiddle);
            path.lineTo(r.x + halfHeight, y2);
            path.lineTo(r.x, r.y + halfHeight);
            path.closePath();
            return path;
        }
    }

}
