/*
 * Builds a "GuiCreateResourceSet" message whose "root" entry is the unique name of the root of the
 * data model's resource-set tree. prepareToBuildMessages must run first: it reads the tree model's
 * root node, casts its user object and stores that object's unique name, which buildMessage then
 * sends.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.trees.ResourceSetTreeData;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class ResourceSetCreationHelper extends ElementCreationHelper {

    private Identifier _parentName;

    public ResourceSetCreationHelper(TabularEditor tabularEditor) {
        super("resource_set", tabularEditor);
    }

    @Override
    public void prepareToBuildMessages() {
        ResourceSetTreeData rsTreeData =
                _tabularEditor.getDataModel().getResourceSetTreeData();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)rsTreeData.getTreeModel().getRoot();
        // The cast expects the root node's user object to be a ResourceSetWrapper; any other type
        // throws ClassCastException here.
        ResourceSetWrapper resourceSet = (ResourceSetWrapper)root.getUserObject();
        _parentName = resourceSet.getUniqueName();
    }

    @Override
    public AuroraMessage buildMessage() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("root", _parentName);
        return new AuroraMessage("GuiCreateResourceSet", data);
    }
}
