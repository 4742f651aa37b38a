/*
 * Chooses which activities a user may pick for an element and opens the matching selection window.
 * The arguments are stored in fields first because getTreeData and the sort comparator read them
 * from there. Flow mode lists the flow's own activities; for an instance element every activity id
 * from the data model is listed, sorted by display name; otherwise the data model's activity tree
 * is used. Tree data is wrapped in a selectable model with the root hidden and the window returns
 * the chosen elements.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.logic.trees.SelectableTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivitySelectionManager {

	private GuiModelElementWrapper _element;
	private boolean _flowActivities;
	private SchedulingGuiDataModel _dataModel;

	/**
	 * get activity list for given element and show selection dialog
	 * @return selected elements
	 */
	public List<GuiModelElementWrapper> showSelectionDialog(GuiModelElementWrapper element, boolean flowActivities, SchedulingGuiDataModel dataModel, boolean singleSelection, List<GuiModelElementWrapper> initialSelection) {
		_element = element;
		_flowActivities = flowActivities;
		_dataModel = dataModel;

		TreePanelData treeData = getTreeData();
		// getTreeData can only yield null when the data model's activity tree is null, since the
		// list branches always build an object; then an empty list window is shown.
		if (treeData != null) {
			SelectableTreeData data = new SelectableTreeData(treeData);
			data.setShowRoot(false);
			return GuiUtil.createTreeSelectionWindow("Select", data, singleSelection, initialSelection);
		} else {
			List<GuiModelElementWrapper> listData = new ArrayList<>();
			return GuiUtil.createListSelectionWindow("Select...", listData, new ArrayList());
		}
	}

	private TreePanelData getTreeData() {
		// In flow mode the element must be a FlowWrapper, and otherwise an InheritableWrapper, or
		// the cast throws.
		if (_flowActivities) {
			FlowWrapper flow = (FlowWrapper) _element;
			return createListTreeData(flow.getActivities());
		}
		// support Flow Instances
		InheritableWrapper inheritable = (InheritableWrapper) _element;
		if (_element != null && Boolean.TRUE.equals(inheritable.isInstance())) {
			// sort instance activities by display name
			List<Identifier> instanceIds = _dataModel.getAllActivityIds(true);
			Collections.sort(instanceIds, new Comparator<Identifier>() {

				@Override
				public int compare(Identifier o1, Identifier o2) {
					GuiModelElementWrapper e1 = _dataModel.getElement(o1);
					GuiModelElementWrapper e2 = _dataModel.getElement(o2);
					// The same element compares equal, elements with no model entry sort first,
					// and others order by toString, e.g. "Assemble" before "Paint".
					return e1 == e2? 0 : (e1 == null? -1 : (e2 == null? 1 : e1.toString().compareTo(e2.toString())));
				}
				
			});
			return createListTreeData(instanceIds.toArray(new Identifier[0]));
		} else {

			if (_dataModel == null) {
				_dataModel = GuiFacade.getGuiDataModel();
			}
			return _dataModel.getActivityTreeData();
		}
	}

	private TreePanelData createListTreeData(Identifier[] actIds) {
		List<ActivityWrapper> activities = new ArrayList<>(actIds.length);
		for (Identifier id : actIds) {
			// Each id is looked up in the stored data model and cast to ActivityWrapper, so every
			// id passed in must resolve to an activity.
			activities.add((ActivityWrapper) _dataModel.getElement(id));
		}
		return new ListTreePanelData<>(activities);
	}
	
}
