package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Displays selected conflicts, listing flows and then the activities within them.
 *
 */
public class ClientConflictPanel extends ConflictsPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Orders activities by flow name, then flow id, then activity name, then activity id, so
	 * activities of the same flow stay together.
	 */
	protected class FlowAndActivityNameComparator implements Comparator<Identifier>{
		public int compare(Identifier id1, Identifier id2){

			// get name and identifier of the flows containing the given activities.
			ActivityWrapper act1 = _dataModel.getActivity(id1);
			ActivityWrapper act2 = _dataModel.getActivity(id2);
						
			// Assumes every id resolves to an activity and its flow; a null lookup throws here.
			Identifier flowId1 = act1.getFlow();
			Identifier flowId2 = act2.getFlow();

			String flowName1 = _dataModel.getFlow(flowId1).getDescriptiveName();
			String flowName2 = _dataModel.getFlow(flowId2).getDescriptiveName();

			// Treat missing flow names as empty
			if (flowName1 == null) flowName1 = "";
			if (flowName2 == null) flowName2 = "";

			// First compare flowIds
			int flowIdComp  = flowId1.compareTo(flowId2);

			// we will use this in case the flowIds differ
			int flowNameComp = flowName1.compareTo(flowName2);

			// The result is zero only for the same activity id, so the TreeSet never drops two
			// distinct activities.
			if (flowIdComp == 0){
				// flows are the same, we will compare activities within the flow.
				int actIdComp = id1.compareTo(id2);

				// These are the names of the activities we are comparing. Missing names are treated as empty
				String act1Name = act1.getDescriptiveName();
				if (act1Name  == null) act1Name = "";
				String act2Name = act2.getDescriptiveName();
				if (act2Name  == null) act2Name = "";
				int actNameComp = act1Name.compareTo(act2Name);

				// if we have to compare identifiers the acts are not only within
				// the same flow but they also have the same name.
				// so even though we're comparing according to activityIds we are
				// basically sorting the by their respective flows' and activities' names.
				if(actIdComp == 0) {return 0;}

				if (actNameComp == 0) return actIdComp;
				return actNameComp;
			}
			// we will use flow id if the flow names are equal.
			if (flowNameComp == 0) return flowIdComp;

			return flowNameComp;
		}
	}


	public ClientConflictPanel(SchedulingGuiDataModel dataModel) {
		super(dataModel);
	}

	/**
	 * Sets the conflicts to be shown in this panel. The client conflict panel
	 * displays activities in the tree with their parent flow names.
	 * @param conflicts list of Conflict objects
	 */
	public void setConflicts(List<Conflict> conflicts){
		Map<Identifier, ConflictList> activities = initActivityMap(conflicts);

		// The comparator groups each flow's activities together, which the loop below needs in
		// order to start one node per flow.
		Set<Identifier> sortedActivities = new TreeSet<Identifier>(new FlowAndActivityNameComparator());
		sortedActivities.addAll(activities.keySet());
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
		
		// With no activities, only a placeholder root is shown and nodes are not expanded.
		if (activities.size() == 0) {
			rootNode.setUserObject(new ConflictList("No activities"));
			_tree.setModel(new DefaultTreeModel(rootNode));
			return;
		}
		
		rootNode.setUserObject(new ConflictList("Flows"));
		Identifier lastFlowId = null;
		DefaultMutableTreeNode lastFlowNode = null;
		for (Identifier id : sortedActivities) {
			ActivityWrapper activity = _dataModel.getActivity(id);
			FlowWrapper flow = _dataModel.getFlow(activity.getFlow());

			// A new flow node starts whenever the flow changes; this relies on the sorted order
			// keeping the flow's activities adjacent.
			if (!flow.getUniqueName().equals(lastFlowId)) {
				lastFlowId = flow.getUniqueName();
				lastFlowNode = new DefaultMutableTreeNode(new ConflictList(flow.getDescriptiveName()));
				rootNode.add(lastFlowNode);
			}
			if (lastFlowNode != null) {
				ConflictList conflictList = activities.get(activity.getUniqueName());
				lastFlowNode.add(new DefaultMutableTreeNode(conflictList));
			}
		}
		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
		_tree.setModel(treeModel);
		expandNodes(rootNode);
	}

	protected String getTreeTitle() {
		String activitiesAreCalled = _dataModel.getActivityTreeData().getTitle();
		return "Conflicted " + activitiesAreCalled;
	}

	protected Map<Identifier,ConflictList> initActivityMap(List<Conflict> conflicts) {

		Map<Identifier,ConflictList> activities = new HashMap<Identifier,ConflictList>();

		assert conflicts != null;

		for (Conflict conflict : conflicts){
			// Null participants are skipped; only ids that resolve to an "activity" element are
			// collected.
			for (Identifier userId : conflict.getConflictParticipants()) {
				if (userId == null) continue;
				addActivityToConflictList(activities, userId, conflict);
			}
		}
		return activities;
	}

	protected void addActivityToConflictList(Map<Identifier,ConflictList> activities,
			Identifier id, Conflict conflict) {
		GuiModelElementWrapper elem = _dataModel.getElement(id);
		if (elem == null) return;

		if (elem.getElementType().equals("activity")) {
			ConflictList conflictList = activities.get(id);
			if (conflictList == null) {
				conflictList = new ConflictList(elem);
				activities.put(id, conflictList);
			}
			conflictList.add(conflict);
		}
	}

	@Override
	protected Icon getParentNodeIcon(Object obj) {
		return SchedulingGuiUtil.FLOW_INSTANCE_ICON;
	}

	@Override
	protected Icon getChildNodeIcon(Object obj) {
		return SchedulingGuiUtil.ACTIVITY_INSTANCE_ICON;
	}

}
