package com.drarator.boeing.ui.plugins.cumulativeuse.logic;

import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.ui.plugins.cumulativeuse.component.CumulativeUsePlotPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An <code>AssignmentGroup</code> allows us to represent assignments that
 * are related to an element within the given spatial axis.
 */
public class CumulativeUseAssignmentGroup extends AssignmentGroup {

    private static final long serialVersionUID = -6025871468747270158L;

    /**
     * Set only by the four-argument constructor or initCalculator, so an instance made through the
     * no-argument constructor needs initCalculator before getMaxResourceQuantity.
     */
    private CumulativeUseCalculator _calculator;

    /**
     * Required for persistence; not intended to be called directly.
     */
    public CumulativeUseAssignmentGroup() {
        super();
    }

    /**
     * Creates a new group with the given attributes.
     */
    public CumulativeUseAssignmentGroup(NamedElementGroup elementGroup, CumulativeUsePlotLogic plotLogic, boolean snapshot, CumulativeUsePlotPanel plotPanel) {
        super(elementGroup, plotLogic, snapshot);
        initCalculator(plotPanel);
    }

    /**
     * Initializes the calculator instance.
     */
    public void initCalculator(CumulativeUsePlotPanel plotPanel) {
        _calculator = plotPanel.getCalculator();
    }

    /**
     * Creates an instance of this class.
     *
     * @return AssignmentGroup instance
     */
    @Override
    public CumulativeUseAssignmentGroup createInstance() {
        return new CumulativeUseAssignmentGroup();
    }

    /**
     * Overrides to take shift patterns into account.
     */
    @Override
    public double getMaxResourceQuantity() {
        // The separator group keeps the inherited maximum; every other group is measured per
        // shift.
        if (getElementGroup() == NamedElementGroup.SEPARATOR) {
            return super.getMaxResourceQuantity();
        } else {
            // Re-caches the daily routines so the shifts follow the plot's current time range.
            _calculator.prepare();
            double _theMaxQuantity = 0.0;
            // The result is the largest per-shift sum, not a total over all shifts; two shifts
            // summing to 3.0 and 5.0 give 5.0. No shifts gives 0.0.
            for (CumulativeUseCalculator.ShiftDataItem shiftDataItem : _calculator.getShiftData(this)) {
                Map<Date, Pair<Double, Integer>> loadIncreases = shiftDataItem.getLoadIncreases();
                List<Date> increasePoints = new ArrayList<>(loadIncreases.keySet());
                // Sorting does not change a plain sum; it keeps the same order as the drawn line.
                Collections.sort(increasePoints);
                double maxQuantity = 0.0;
                for (Date increasePt : increasePoints) {
                    Pair<Double, Integer> pair = loadIncreases.get(increasePt);
                    double resourceQuantity = pair.getFirst();
                    maxQuantity += resourceQuantity;
                }
                if (maxQuantity > _theMaxQuantity) {
                    _theMaxQuantity = maxQuantity;
                }
            }
            return _theMaxQuantity;
        }
    }

}
