/*
 * Creates activities as children of a flow the user picks. checkCanCreate gathers every flow that
 * is neither a dummy nor the root flow, and refuses creation when none remain. adjustOptionsPanel
 * then shows those flows for selection, so it must run after checkCanCreate.
 * prepareToBuildMessages reads the root activity id and the chosen flow. Either buildMessage
 * variant then packs both into a creation request. Because sendsSingleBuildMessage answers true, a
 * batch is expressed as one composite request rather than one message per element.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.view.NewElementParentSelectionPanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ActivityCreationHelper extends ElementCreationHelper
{
	public static final int BATCH_THRESHOLD = 100;
	
	/**
	 * Filled by checkCanCreate and read by adjustOptionsPanel, so the check must come first.
	 */
	private List<GuiModelElementWrapper> _flowList;
	/**
	 * Set directly by the setters or overwritten in prepareToBuildMessages; sent as "activity" and
	 * "flow" in every built message.
	 */
	private Identifier _rootActivityId;
	private Identifier _flowId;
	
	private NewElementParentSelectionPanel _selectionHelper;
	
	public ActivityCreationHelper(TabularEditor tabularEditor)
	{
		super("activity", tabularEditor);
	}
	
	public void setRootActivityId(Identifier rootActivityId)
	{
		_rootActivityId = rootActivityId;
	}
	
	public void setFlowId(Identifier flowId)
	{
		_flowId = flowId;
	}
	
	public Identifier getFlowId()
	{
		return _flowId;
	}
	
	public String[] checkCanCreate()
	{
		// Read once per check; the matcher below compares each candidate flow's id against it.
		final Identifier rootFlowId = (Identifier)_tabularEditor.getDataModel().getGlobalValue("rootFlowId");
		_flowList = _tabularEditor.getDataModel().getMatchingElements(
			new SchedulingGuiDataModel.TypeBasedElementMatcher("flow")
			{
				// Filter out dummy flows, and the root flow
				@Override
				public boolean includeElement(GuiModelElementWrapper el)
				{
					// The type test runs first, so only "flow" elements reach the dummy and root
					// tests.
					if (!super.includeElement(el)) {
						return false;
					}
					if (el.isDummy()) {
						return false;
					}
					if (rootFlowId.equals(el.getId())) {
						return false;
					}
					return true;
				}
			});
		
		// Follows the interface contract of message followed by dialog title; null below means
		// creation may proceed.
		if(_flowList.isEmpty())
		{
			String message = "To create activities, you must specify a flow, but there " +
				"are no flows created yet.";
			String title = "No Flows Exist";
			return new String[] {message, title};
		}
		
		return null;
	}
	
	public void adjustOptionsPanel(JPanel optionsPanel)
	{
		JPanel centerPanel = new JPanel(new BorderLayout(0, 3));
		
		centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 3, 0));
		
		String format = "To which " + GuiFacade.getTerminologyManager().getTranslatedTypeName(
			"flow") + " would you like to add the %s/%s?";
		String labelText = String.format(format, getSingularFormOfElType().toLowerCase(),
			getPluralFormOfElType().toLowerCase());
		
		centerPanel.add(new JLabel(labelText), BorderLayout.NORTH);
		// Uses the flow list from the latest checkCanCreate; the panel's selected parent later
		// becomes _flowId.
		_selectionHelper = new NewElementParentSelectionPanel("name", _flowList);
		centerPanel.add(new JScrollPane(_selectionHelper), BorderLayout.CENTER);
		
		optionsPanel.add(centerPanel, BorderLayout.CENTER);
	}
	
	public AuroraMessage buildStartNotificationMsg(int numToCreate)
	{
		return null;
	}

	public AuroraMessage buildCompleteNotificationMsg(int numToCreate)
	{
		return null;
	}
	
	// INHERITED
	public void prepareToBuildMessages()
	{
		String rootActId = "rootActivityId";
		_rootActivityId = (Identifier)_tabularEditor.getDataModel().getGlobalValue(rootActId);
		
		// With no panel or no selection, _flowId keeps whatever setFlowId or an earlier run left
		// in it.
		if (_selectionHelper != null && _selectionHelper.getSelectedParent() != null)
		{
			_flowId = _selectionHelper.getSelectedParent().getUniqueName();
		}
	}

	public boolean sendsSingleBuildMessage()
	{
		return true;
	}
	
	public AuroraMessage buildMessage()
	{
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Same keys and values as the composite request built by buildMessage(int).
		data.put("activity", _rootActivityId);
		data.put("flow", _flowId);
		data.put("isChild", Boolean.TRUE);
		data.put("pre-process edits", true);
		
		AuroraMessage message = new AuroraMessage("GuiAddActivityToFlow", data);
		return message;
	}
	
	public AuroraMessage buildMessage(int numToCreate)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("activity", _rootActivityId);
		data.put("flow", _flowId);
		data.put("isChild", Boolean.TRUE);
		data.put("pre-process edits", true);
			
	   // The outer message names "CreateActivityInFlow" as the per-element creation message it
	   // stands for.
	   AuroraMessage compositeCreation = new AuroraMessage("CreateElementsMsg", data);
	   compositeCreation.setField("creation message", "CreateActivityInFlow");
	      
	   List<List<AttributeValue>> params = new ArrayList<List<AttributeValue>>();
	   // One null entry per element, so every element has no attribute values of its own; for
	   // numToCreate 3, "to create" holds [null, null, null].
	   for(int ii = 0; ii < numToCreate; ii++)
	   {
	      params.add(null);
	   }
	   compositeCreation.setField("to create", params);
	  
	   return compositeCreation;
	}

	public int compare(FlowWrapper o1, FlowWrapper o2)
	{
		return 0;
	}
}
