/*
 * Groups a list of conflicts by the resources involved and shows them as a one-level tree: a root
 * node, then one node per resource holding its conflicts, sorted by name. A resource requirement
 * conflict is filed under the resource it requires. Any conflict is also filed under every
 * participant whose schedulable element has type "resource", so one conflict can appear beneath
 * several resources.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.util.SortedList;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ResourceConflictsPanel extends ConflictsPanel {

	/**
	 * Orders resource nodes by their string forms using case-sensitive String.compareTo, so "Zeta"
	 * sorts before "alpha".
	 */
	protected class ResourceNameComparator implements Comparator<ConflictList> {

		@Override
		public int compare(ConflictList l1, ConflictList l2) {
			return l1.toString().compareTo(l2.toString());
		}
	}
	
	public ResourceConflictsPanel(SchedulingGuiDataModel dataModel) {
		super(dataModel);
	}

	@Override
	public void setConflicts(List<Conflict> conflicts) {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

		// With null or no conflicts the tree is only a labelled root, and no node is expanded.
		if (conflicts == null || conflicts.size() == 0) {
			rootNode.setUserObject(new ConflictList("No resource conflicts"));
			_tree.setModel(new DefaultTreeModel(rootNode));
			return;
		}
		
		rootNode.setUserObject(new ConflictList("Resources"));
		// Keyed by resource identifier, so two resources with equal names still get separate
		// nodes.
		Map<Identifier, ConflictList> conflictMap = new HashMap<Identifier, ConflictList>();
		
		for (Conflict conflict : conflicts) {
			
			if (conflict instanceof ResourceRequirementConflict) {
				ResourceRequirementConflict rsrcReqConflict = (ResourceRequirementConflict)conflict;
				addConflict(conflictMap, conflict, rsrcReqConflict.getResourceId(), rsrcReqConflict.getResourceName());
			}
			
			List<Identifier> participants = conflict.getConflictParticipants();
			for (Identifier schedId : participants) {
				// Null ids, ids with no schedulable element and non-resource elements are all
				// skipped; only resources get a node here.
				if (schedId == null) {
					continue;
				}
				SchedulableWrapper sched = _dataModel.getSchedulableElement(schedId);
				if (sched == null) {
					_dataModel.getElement(schedId);
					continue;
				}
				if (!"resource".equals(sched.getElementType())) {
					continue;
				}
				
				addConflict(conflictMap, conflict, schedId, sched.getDescriptiveName());
			}
			
		}
		
		List<ConflictList> conflictLists = new SortedList<ConflictList>(conflictMap.values(), new ResourceNameComparator());
		for (ConflictList conflictList : conflictLists) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(conflictList);
			rootNode.add(node);
		}
		
		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
		_tree.setModel(treeModel);
		expandNodes(rootNode);
	}

	/**
	 * Creates the resource's list on first use, named with the name given alongside that first
	 * conflict. Later calls for the same id append to that list and ignore their name.
	 */
	protected void addConflict(Map<Identifier, ConflictList> conflictMap, Conflict conflict, Identifier rsrcId, String rsrcName) {
		ConflictList conflictList = conflictMap.get(rsrcId);
		if (conflictList == null) {
			conflictList = new ConflictList(rsrcName);
			conflictMap.put(rsrcId, conflictList);
		}
		
		conflictList.add(conflict);
	}

	@Override
	protected String getTreeTitle() {
		return "Conflicted Resources";
	}

	@Override
	protected Icon getParentNodeIcon(Object obj) {
		return SchedulingGuiUtil.RESOURCE_INSTANCE_ICON;
	}

	@Override
	protected Icon getChildNodeIcon(Object obj) {
		return SchedulingGuiUtil.RESOURCE_INSTANCE_ICON;
	}

}
