/*
 * Flow tree data that only passes the data model and root node up to FlowTreeData, adding no
 * behaviour of its own.
 */
package com.drarator.aurora.domain.temporal.gui.datamodel;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;

import javax.swing.tree.DefaultMutableTreeNode;

public class TemporalFlowTreeData extends FlowTreeData
{
    public TemporalFlowTreeData(SchedulingGuiDataModel dataModel, DefaultMutableTreeNode root)
    {
        super(dataModel, root);
    }
}
