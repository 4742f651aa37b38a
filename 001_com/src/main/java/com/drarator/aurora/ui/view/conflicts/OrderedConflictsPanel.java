/*
 * Fills the tree with one node per conflict, in ascending ordinal order. Each node holds a
 * one-conflict ConflictList labelled "ordinal. descriptive type". Its leaf icon shows whether that
 * conflict is a resource-requirement conflict.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class OrderedConflictsPanel extends ConflictsPanel {

  private static final long serialVersionUID = -6281525717331631224L;

  public OrderedConflictsPanel(SchedulingGuiDataModel dataModel) {
    super(dataModel);
  }

  @Override
  protected Icon getChildNodeIcon(Object obj) {
    // The object is the tree node. Its icon follows the class of the first conflict in its list,
    // and an empty or missing list gives no icon.
    if (obj != null) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) obj;
      ConflictList conflictList = (ConflictList) treeNode.getUserObject();

      if ((conflictList != null) && !conflictList.isEmpty()) {
        Conflict conflict = conflictList.get(0);
        if (conflict instanceof ResourceRequirementConflict) {
          return SchedulingGuiUtil.RESOURCE_INSTANCE_ICON;
        } else {
          return SchedulingGuiUtil.CONSTRAINT_ICON;
        }
      }
    }
    return null;
  }

  @Override
  protected Icon getParentNodeIcon(Object obj) {
    // Every non-leaf node gets the constraint icon, whatever it holds.
    return SchedulingGuiUtil.CONSTRAINT_ICON;
  }

  @Override
  protected String getTreeTitle() {
    return "Ordered Conflicts";
  }

  @Override
  public void setConflicts(List<Conflict> conflicts) {
    // Sorts the caller's list in place by ordinal, smallest first. The dialog passes its own
    // conflict list here, so that list is reordered.
    Collections.sort(conflicts, new Comparator<Conflict>() {
      @Override
      public int compare(Conflict o1, Conflict o2) {
        return o1.getOrdinal() - o2.getOrdinal();
      }
    });
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    for (Conflict conflict : conflicts) {
      // For example, ordinal 3 gives a label starting "3. " followed by the conflict's descriptive
      // type.
      ConflictList conflictList = new ConflictList(String.format("%d. %s",
          conflict.getOrdinal(), conflict.getDescriptiveType()));
      conflictList.add(conflict);
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(conflictList);
      root.add(node);
    }
    // Replaces the whole tree model, so earlier nodes and any selection are discarded.
    _tree.setModel(new DefaultTreeModel(root));
  }

}
