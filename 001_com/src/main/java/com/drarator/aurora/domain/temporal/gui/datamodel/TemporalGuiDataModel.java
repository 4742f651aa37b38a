/*
 * Scheduling GUI data model that overrides three factory methods so the base class builds temporal
 * activity trees, temporal flow trees and temporal activity wrappers. The subscribe flag passes
 * straight through to SchedulingGuiDataModel.
 */
package com.drarator.aurora.domain.temporal.gui.datamodel;

import com.drarator.aurora.domain.temporal.gui.datamodel.element.TemporalActivity;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.trees.ActivityTreeData;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;

import javax.swing.tree.DefaultMutableTreeNode;

public class TemporalGuiDataModel extends SchedulingGuiDataModel{
    public TemporalGuiDataModel(boolean subscribe)
    {
        super(subscribe);
    }

    protected ActivityTreeData createActivityTreeData(DefaultMutableTreeNode activityRoot)
    {
        return new TemporalActivityTreeData(this, activityRoot);
    }

    protected FlowTreeData createFlowTreeData(DefaultMutableTreeNode flowRoot)
    {
        return new TemporalFlowTreeData(this, flowRoot);
    }

    /**
     * Builds the wrapper from the element's id, its properties clone and the button manager field
     * inherited from the base model.
     */
    protected ActivityWrapper createActivity(ModelElement activityRoot)
    {
        return new TemporalActivity(activityRoot.getId(),
                                    activityRoot.getPropertiesClone(),
                                    _buttonMgr);
    }
}
