/*
 * Activity tree data that only passes the data model and root node up to ActivityTreeData, adding
 * no behaviour of its own.
 */
package com.drarator.aurora.domain.temporal.gui.datamodel;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.ActivityTreeData;

import javax.swing.tree.DefaultMutableTreeNode;

public class TemporalActivityTreeData extends ActivityTreeData{

    public TemporalActivityTreeData(SchedulingGuiDataModel dm, DefaultMutableTreeNode root) {
        super(dm, root);
    }

}
