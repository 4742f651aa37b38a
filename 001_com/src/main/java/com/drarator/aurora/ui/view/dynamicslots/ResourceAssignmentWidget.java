/*
 * Shows a read-only, sorted list of the resources assigned to an element. Each entry carries the
 * resource name and, when the resource was chosen through an xor requirement, the quantity and the
 * resource or set of the chosen option. setValue stores the assignment list and pushes it into the
 * inner list model, which builds each label through getAssignmentText and getResourceName using
 * the shared GUI data model. getDisplayString and getObjectToCompare give a comma-joined name
 * summary of the same list. Editing is never offered.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ResourceAssignmentWidget extends EditorWidget{
	public static final boolean SHOW_ASSIGNMENT_DETAILS_IN_TOOLTIP = false;
	private static final long serialVersionUID = 1705182081806538868L;
	private final JList _displayList;
	private final JScrollPane _displayListScroll;
	private List<ResourceAssignment> _assignmentList;
	SchedulingGuiDataModel _dataModel;
	NumberFormat _numberFormatHelper;
	
	public ResourceAssignmentWidget(){
		setLayout(new BorderLayout());
		
		_dataModel = GuiFacade.getGuiDataModel();
		// Formats option quantities with up to two fraction digits and none forced, so 2.0 prints
		// as "2", 1.5 as "1.5" and 0.333 as "0.33", with the locale's separators.
		_numberFormatHelper = NumberFormat.getNumberInstance();
		_numberFormatHelper.setMinimumFractionDigits(0);
		_numberFormatHelper.setMaximumFractionDigits(2);
		
		_displayList = new JList(new ResourceAssignmentListModel());
		String text = "All assigned resources.\nIf the resource is part of an xor requirement, then the details for requirement " +
				"are shown in parenthesis.";
		_displayList.setToolTipText(GuiUtil.wrapToolTipText(text));
		_displayList.setLayoutOrientation(JList.VERTICAL);
		// Disabling the list keeps it display only, so entries cannot be selected.
		_displayList.setEnabled(false);
		_displayListScroll = new JScrollPane(_displayList){
			private static final long serialVersionUID = -5410116182716573904L;
			@Override
			public Dimension getPreferredSize(){
				// The width comes from the default layout, but the height is fixed at five text
				// lines, so longer lists scroll.
				Dimension preferredSize = super.getPreferredSize();
				FontMetrics fontMetrics = _displayList.getFontMetrics(_displayList.getFont());
				int fontHeight = fontMetrics.getHeight();
				/*
				 * The height of the scroll area is defined here. Possible improvement is to make
				 * it dependent on the number of assigned resources and change the config dialog
				 * dimensions accordingly.
				 */
				return new Dimension(preferredSize.width, fontHeight*5);
			}
		};
		add(_displayListScroll,BorderLayout.CENTER);
	}
	/**
	 * Holds ready-made labels rather than the assignments, so getElementAt returns strings for
	 * display.
	 */
	private class ResourceAssignmentListModel extends AbstractListModel{
		private static final long serialVersionUID = -1345643884322607156L;
		
		private final List<String> _assignedResourceNames = new ArrayList<String>();

		public void setData(List<ResourceAssignment> assignmentList) {
			_assignedResourceNames.clear();
			// A set drops repeated labels, so two assignments of the same resource with positive
			// quantities appear once.
			Set<String> assignments = new HashSet<String>();
			for (ResourceAssignment assignment : assignmentList){
				// Assignments with zero or negative quantity are left out of the list.
				if (assignment.getQuantity() > 0){
					assignments.add(getAssignmentText(assignment));
				}
			}
			
			_assignedResourceNames.addAll(assignments);
			// Sorted by natural String order, which is case sensitive.
			Collections.sort(_assignedResourceNames);
			super.fireContentsChanged(this,0,assignmentList.size()-1);
		}

		@Override
		public Object getElementAt(int index) {
			return _assignedResourceNames.get(index);
		}

		@Override
		public int getSize() {
			return _assignedResourceNames.size();
		}
	}
	@Override
	public JComponent getFirstComponentToFocus() {
		return _displayList;
	}
	@Override
	public Object getValue() throws Exception {
		return _assignmentList;
	}

	@Override
	public void setEditable(boolean editable) {
		// We never edit
	}

	@Override
	public void setValue(Object o) {
		// Anything that is not a List, including null, is treated as no assignments, so the list
		// model and getDisplayString always get a non-null list.
		if (o instanceof List)
			_assignmentList = (List<ResourceAssignment>) o;
		else
			_assignmentList = new ArrayList<ResourceAssignment>();
		((ResourceAssignmentListModel)_displayList.getModel()).setData(_assignmentList);
		
		// Scrolls back to the top left so a new value is not shown at the previous scroll
		// position.
		_displayListScroll.getHorizontalScrollBar().setValue(0);
		_displayListScroll.getVerticalScrollBar().setValue(0);
		_displayList.ensureIndexIsVisible(0);
	}

	@Override
	public boolean shouldShow() {
		return true;
	}
	@Override
	public String getDisplayString(){
		final StringBuilder assignments = new StringBuilder();
		// Unlike the list, this includes every assignment whatever its quantity, keeps repeats and
		// adds no xor detail.
		for (ResourceAssignment assignment : _assignmentList){
			assignments.append(getResourceName(assignment));
			assignments.append(", ");
		}
		String retString = assignments.toString();
		// Strips the trailing ", ": for two assignments named A and B the builder holds "A, B, "
		// and the result is "A, B". With no assignments the empty string is returned.
		if (retString.length() > 1)
			retString = retString.substring(0,retString.length()-2);
		return retString;
	}

	@Override
	public Object getObjectToCompare() throws Exception {
		// Comparison goes by the name summary, so lists with the same resource names in the same
		// order give the same object to compare even if their quantities differ.
		return getDisplayString();
	}
	
	protected String getAssignmentText(ResourceAssignment assignment){
		final String resourceName = getResourceName(assignment);
		final GuiModelElementWrapper el = _dataModel.getElement(assignment.getSchedId());
		// The scheduled element's "resource requirement" property holds its resource combinations;
		// a missing element leaves this null.
		final List<ResourceCombination> combo = (el==null)?null:(List<ResourceCombination>)el.getPropertyValue("resource requirement");
		// An xor is assumed only when there is more than one combination and the second has at
		// least one requirement. Otherwise the plain name is used.
		final boolean hasXor = (combo!=null && combo.size()>1 && combo.get(1).getRequirements().size()>0);
		if (!hasXor)
			return resourceName;
	
		/*
		 * find the actual assignment requirement through the resource option element
		 */
		final GuiModelElementWrapper roe = _dataModel.getElement(assignment.getResourceOptionElementId());
		// The resource option element names the required resource or set and the quantity asked
		// for. If the option, its quantity or that resource element is missing, the plain name is
		// returned.
		final Identifier rsrcOrSetId = (roe==null)?null:(Identifier)roe.getPropertyValue("resource");
		final Double quantity = (roe==null)?null:(Double)roe.getPropertyValue("quantity");
		final GuiModelElementWrapper rsrc = (rsrcOrSetId==null)?null:_dataModel.getElement(rsrcOrSetId); 
		if (quantity==null || rsrc==null)
			return resourceName;
		
		// Builds labels of the form name (quantity-required element name), e.g. "Crane
		// (2-Lifting)".
		final StringBuilder builder = new StringBuilder();
		builder.append(resourceName);
		builder.append(" (");
		builder.append(_numberFormatHelper.format(quantity));
		builder.append('-');
		builder.append(rsrc.getName());
		builder.append(')');
		return builder.toString();
	}
	
	 protected String getResourceName(ResourceAssignment assignment){
		 // Falls back step by step: "Not found" when the data model has no element for the
		 // resource id, otherwise the descriptive name, then the description, then "unnamed".
		 final SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		 ResourceWrapper resource = null;
		 if (dataModel.hasElement(assignment.getResourceId()))
			 resource = dataModel.getResource(assignment.getResourceId());
		 String name = (resource==null)?"Not found":resource.getDescriptiveName();
		 if (name==null)
			 name = resource.getDescription();
		 if (name==null)
			 name = "unnamed";
		 return name;
	 }
}
