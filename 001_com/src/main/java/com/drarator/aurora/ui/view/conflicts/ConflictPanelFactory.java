/*
 * Picks and builds the Swing component for one conflict, based on its type name. Callers use the
 * static buildConflictPanel. It delegates to a lazily created shared factory, and setInstance can
 * swap that factory for a subclass that overrides buildConflictPanel0.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.model.conflicts.TemporalConflict;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConflictPanelFactory {
    
    private static ConflictPanelFactory _singleton = null;

    /**
     * Creates the default factory on first use, unless setInstance has already supplied one.
     */
    protected static ConflictPanelFactory getInstance() {
        if (_singleton == null) {
            _singleton = new ConflictPanelFactory();
        }
        return _singleton;
    }

    /**
     * Replaces the shared factory. Passing null makes the next getInstance build a default one
     * again.
     */
    protected static void setInstance(ConflictPanelFactory factory) {
        _singleton = factory;
    }

    public static JComponent buildConflictPanel(Conflict conflict, SchedulingGuiDataModel dataModel,
            JPanel conflictDisplay) {
        return getInstance().buildConflictPanel0(conflict, dataModel, conflictDisplay);
    }
    
    protected JComponent buildConflictPanel0(Conflict conflict, SchedulingGuiDataModel dataModel,
            JPanel conflictDisplay) {
        // The type string is compared with ConflictTypeEnum constant names. A conflict whose type
        // names one of the two special cases must really be of the matching class, or the cast
        // throws ClassCastException.
        String conflictType = conflict.getConflictType();
        JComponent cnfpnl = null;
        if (ConflictTypeEnum.resourceRequirementConflicts.name().equals(conflictType)) {
            cnfpnl = new ResourceConflictPanel((ResourceRequirementConflict) conflict, dataModel,
                    conflictDisplay);
        }
        else if (ConflictTypeEnum.constraintConflicts.name().equals(conflictType)) {
            cnfpnl = new TemporalConflictPanel((TemporalConflict) conflict, dataModel,
                    conflictDisplay);
        }
        else {
            // Every other type, including null, gets the generic ConflictPanel.
            cnfpnl = new ConflictPanel(conflict, dataModel, conflictDisplay);
        }
        
        return cnfpnl;
    }

}
