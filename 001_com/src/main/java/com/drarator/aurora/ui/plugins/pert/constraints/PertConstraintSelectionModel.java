/*
 * Extends constraint selection with a list of selected control points and keeps each point's
 * selected flag in step with its membership; clearing the selected constraints also unselects and
 * drops every control point.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintSelectionModel;

import java.util.ArrayList;
import java.util.List;

public class PertConstraintSelectionModel extends ConstraintSelectionModel {

    final private List<ConstraintControlPoint> _selectedControlPoints = new ArrayList<ConstraintControlPoint>();

    public void addSelectedControlPoint(ConstraintControlPoint controlPoint) {
        // Duplicates are not checked, so adding one point twice lists it twice.
        _selectedControlPoints.add(controlPoint);
        controlPoint.setSelected(true);
    }

    public void removeSelectedControlPoint(ConstraintControlPoint controlPoint) {
        _selectedControlPoints.remove(controlPoint);
        controlPoint.setSelected(false);
    }

    @Override
    public void clearSelectedConstraints() {
        super.clearSelectedConstraints();
        for (ConstraintControlPoint controlPoint : _selectedControlPoints) {
            controlPoint.setSelected(false);
        }
        _selectedControlPoints.clear();
    }

    public void setSelectedControlPoint(ConstraintControlPoint controlPoint) {
        // Replaces the whole selection, constraints included, with this single control point.
        clearSelectedConstraints();
        addSelectedControlPoint(controlPoint);
    }

    public List<ConstraintControlPoint> getSelectedControlPoints() {
        // Returns the live list; changing it directly skips the setSelected updates.
        return _selectedControlPoints;
    }
}
