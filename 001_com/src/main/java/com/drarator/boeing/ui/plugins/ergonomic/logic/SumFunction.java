/*
 * A histogram binning function that adds up the quantities of assignments active between start and
 * end in a HistogramAssignmentGroup, counting each resource option element only once. When the bin
 * is a ColorBarHistogram and the group has a cached criteria model, the total is also split into
 * bars by each assignment's "fill color" criteria value.
 */
package com.drarator.boeing.ui.plugins.ergonomic.logic;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaLogic;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.ColorBarHistogram;
import com.drarator.aurora.util.histogram.ColorBarHistogramEntry;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramEntry;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SumFunction extends HibernateRoot implements BinningFunction {
    private static final long serialVersionUID = 6825472524763858964L;

    @Override
    public HistogramEntry processHistogram(Histogram oneBin, Date start,
            Date end, Histogram calendarHistogram, Object context) {
        // The context must be a HistogramAssignmentGroup, or the cast throws ClassCastException.
        HistogramAssignmentGroup assnGroup = (HistogramAssignmentGroup) context;
        List<ResourceAssignment> active = assnGroup.getAssignments()
                .getActive(start, end);
        double total = 0.0;
        Map<Color, Double> totalByColor = new HashMap<Color, Double>();
        boolean doColor = (oneBin instanceof ColorBarHistogram)
                && (assnGroup.getCachedCriteriaModel() != null);
        // Deduplication by resource option element id. Example: active assignments A(id1, 2),
        // B(id1, 5) and C(id2, 3) give a total of 5, because the later id1 entry is skipped
        // entirely; which one counts depends on the order getActive returns.
        Set<Identifier> seen = new HashSet<Identifier>();

        for (ResourceAssignment ra : active) {
            if (!seen.contains(ra.getResourceOptionElementId())) {
                seen.add(ra.getResourceOptionElementId());
            } else {
                continue;
            }

            total += ra.getQuantity();

            if (doColor) {
                CriteriaModel criteriaModel = assnGroup
                        .getCachedCriteriaModel();
                GuiModelElementWrapper element = GuiFacade.getGuiDataModel()
                        .getElement(ra.getSchedId());
                // A new CriteriaLogic is built per assignment, and it looks up the first
                // applicable "fill color" value for the scheduled element, with null as the
                // default.
                Color bgColor = (Color) new CriteriaLogic(criteriaModel)
                        .findFirstApplicableTransformValue(element, "fill color", null);

                // Assignments without a color still count toward the total, so the color bars can
                // add up to less than it.
                if (bgColor != null) {
                    if (!totalByColor.containsKey(bgColor)) {
                        totalByColor.put(bgColor, 0.0);
                    }

                    totalByColor.put(bgColor,
                            totalByColor.get(bgColor) + ra.getQuantity());
                }
            }
        }

        if (doColor) {
            ColorBarHistogramEntry colorEntry = new ColorBarHistogramEntry(
                    total);

            // HashMap iteration order is unspecified, so the order in which bars are added can
            // vary between calls.
            for (Map.Entry<Color, Double> mapEntry : totalByColor.entrySet()) {
                colorEntry.addColorBar(mapEntry.getValue(), mapEntry.getKey());
            }

            return colorEntry;
        } else {
            // Without coloring, a plain entry carries only the total.
            return new HistogramEntry(total);
        }
    }

    @Override
    public String toString() {
        // The display name of this binning function.
        return "Sum";
    }
}
