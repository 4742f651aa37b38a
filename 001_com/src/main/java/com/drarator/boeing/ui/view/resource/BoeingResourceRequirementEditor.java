package com.drarator.boeing.ui.view.resource;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.resource.ResourceOptionEditor;
import com.drarator.aurora.ui.view.resource.ResourceRequirementEditor;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.CreateResourceOptionElement;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Requirement editor that asks the user to confirm labor edits when "lock labor assignments" is
 * on, and offers adding variable labor.
 */
public class BoeingResourceRequirementEditor extends ResourceRequirementEditor {
	
	public BoeingResourceRequirementEditor(SchedulableWrapper element,  
				SchedulingGuiDataModel model, UserAuthority.UserLevel minUserLevel) {
		
		super(element, model, minUserLevel);
		
	}


	private static final long serialVersionUID = -1036910098816042944L;


	/**
	 * <p>If <code>roeId</code> corresponds to variable labor, return a variable labor editor; otherwise, return
	 * a vanilla requirement editor.</p>
	 * @param roeId identifier of ResourceOptionElement to edit
	 * @param which which list the element belongs to
	 */
	@Override
	protected JPanel createResourceOptionPanel(Identifier roeId, int which) {
		
		ResourceOptionEditor editor = null;
		// Variable-labor options get their own editor type; all others get the primary-aware
		// editor.
		if (isVariableDuration(roeId)) {
			editor = new BoeingVariableLaborResourceOptionEditor(this, _minUserLevel, _element.getUniqueName(), roeId, which);
		} else {
			editor = createVanillaResourceOptionEditor(roeId, which);
		}

		editor.init();			
		
		return editor;
		
	}
	
	/**
	 * Create a vanilla requirement editor
	 */
	protected ResourceOptionEditor createVanillaResourceOptionEditor(Identifier roeId, int which) {
		return new BoeingResourceOptionEditor(this, _minUserLevel, _element.getUniqueName(), roeId, which);
	}
	

	
	/**
	 * This override adds a message to the user if <code>resourceId</code> is a labor resource and <code>_element</code> has the 
	 * 'lock labor assignments' property enabled
	 */
	@Override
	protected void addROE(Identifier resourceId, int whichList) {
		
		// roeId is null here, so the resource check uses the resource being added.
		if (!verifyLaborEdit(null, resourceId, "<html>This action will add a labor requirement for <resource name>. Labor assignments are locked.<br>" +
		"Are you sure that you want to make this edit?</html>")) return;
		
		super.addROE(resourceId, whichList);	
	}

	
	/**
	 * This override adds a message to the user if <code>roe</code> is a labor resource and <code>_element</code> has the 
	 * 'lock labor assignments' property enabled
	 */
	@Override
	protected void destroyRoe(Identifier element, Identifier roe, int whichList) {			
		if (!verifyLaborEdit(roe, null, "<html>This action will remove the requirement for <resource name>. Labor assignments are locked.<br>" +
						"Are you sure that you want to make this edit?</html>")) return;
		super.destroyRoe(element, roe, whichList);
	}
	

	
	@Override
	protected boolean sendEditMessage(Identifier roeId, String property, Object newValue) {
		// "is primary" edits skip the labor-lock confirmation.
		if (!"is primary".equals(property)) {
			if (!verifyLaborEdit(roeId, null, "<html>This action will change " + property + " for <resource " +
			"name>. Labor assignments are locked.<br>Are you sure that you want to make this edit?</html>")) return false;
			// Changing a non-labor requirement to labor gets a second prompt keyed to the new
			// resource. The first prompt above only checks the current resource, so it passes
			// through for non-labor.
			if ("resource".equals(property)) {
				GuiModelElementWrapper roeEl = _dataModel.getElement(roeId);
				Identifier currResourceId = (Identifier)roeEl.getPropertyValue("resource");
				if (!isLaborReq(currResourceId) && isLaborReq((Identifier)newValue)) {
					if (!verifyLaborEdit(null, (Identifier)newValue, "<html>This action will change a non-labor requirement " +
									"to a requirement for <resource name>.<br>Labor assignments are locked.<br>" +
									"Are you sure that you want to make this edit?</html>")) return false;
				}
			}

		}
		return super.sendEditMessage(roeId, property, newValue);
	}


	/**
	 * <p>If <code>_element</code> is locked and <code>roeId</code> corresponds to a labor resource, ask the user for confirmation to allow 
	 * the edit.  If labor requirements are not locked or <code>roeId</code> does not correspond to a labor resource, return <code>true</code> 
	 * immediately.</p>
	 * 
	 * @param roeId ResourceOptionElement being edited
	 * @return whether the edit should be allowed to proceed
	 */
	protected boolean verifyLaborEdit(Identifier roeId, Identifier resourceId, String message) {
		Boolean laborLocked = (Boolean)_element.getPropertyValue("lock labor assignments");
		if (laborLocked != null && laborLocked) {
			if (resourceId == null) {
				GuiModelElementWrapper roeEl = _dataModel.getElement(roeId);										
				resourceId = (Identifier)roeEl.getPropertyValue("resource");
			}
			if (!isLaborReq(resourceId)) return true;
						
			String rsrcName =(String)_dataModel.getElement(resourceId).getPropertyValue("name");
			
			message = message.replace("<resource name>", rsrcName);						
					
			int response = JOptionPane.showConfirmDialog(
								DialogManager.getInstance().requestDialogParent(), 
								message,
								"Confirm Labor Edit",
								JOptionPane.OK_CANCEL_OPTION);
			// Only an explicit OK lets the edit proceed. Cancel or closing the dialog blocks it.
			if (response != JOptionPane.OK_OPTION) return false;
		}
		
		return true;		
	}
	
	
	/**
	 * <p>Return <code>true</code> if <code>resourceId</code> is a labor resource or an element whose resources include a labor
	 * resource; otherwise return <code>false</code>.</p>
	 */
	@SuppressWarnings("unchecked")
	private boolean isLaborReq(Identifier resourceId) {
		GuiModelElementWrapper el = _dataModel.getElement(resourceId);
		if ("resource".equals(el.getElementType())) {
			return "Labor".equalsIgnoreCase((String)el.getPropertyValue("resource type"));
		}
		List<Identifier> resources = (List<Identifier>)el.getPropertyValue("resources");
		if (resources == null) return false;
		Iterator<Identifier> iterator = resources.iterator();
		while (iterator.hasNext()) {
			if (isLaborReq(iterator.next())) return true;
		}
		
		return false;
	}

	
	
	@Override
	protected JPanel createAddButtonPanel(int which) {
		JPanel p = new JPanel(new MigLayout("center"));
		
		JButton addBtn = new JButton("Add Requirement", SchedulingGuiUtil.RESOURCE_ICON);
		addBtn.addActionListener(new AddOptionAction(which));
		registerComponent(addBtn);
		p.add(addBtn, "sg");
		
		// The variable-labor button appears only while this list has no variable-labor
		// requirement, which limits each list to one.
		if (!anyVariableDuration(which)) {
			JButton addVarBtn = new JButton("Add Variable Labor", SchedulingGuiUtil.RESOURCE_ICON);
			addVarBtn.addActionListener(new AddVariableAction(which));
			registerComponent(addVarBtn);
			p.add(addVarBtn, "sg");
		}
		
		return p;
	}

	/**
	 * Returns true if this requirement list contains at least one requirement corresponding to a labor resource
	 * with variable duration, else returns false.
	 */
	private boolean anyVariableDuration(int which) {
		// An index past the existing lists is a new, empty list.
		if (which >= _resReq.size()) return false;
		
		for (Identifier roeId : _resReq.get(which)) {
			if (isVariableDuration(roeId)) return true;
		}
		
		return false;
	}
	

	private boolean isVariableDuration(Identifier roeId) {
		ResourceOptionElementWrapper rsrcReq = _dataModel.getResourceOptionElement(roeId);
		if (rsrcReq == null) return false;
		
		Boolean isVariable = (Boolean)rsrcReq.getPropertyValue("is variable labor");
		if (isVariable != null && isVariable) return true;
		
		return false;
	}

	
	
	/**
	 * Creates a requirement flagged as variable labor and not locked at preferred level, using
	 * only the first selected resource.
	 */
	private class AddVariableAction extends AddOptionAction {
		
		private static final long serialVersionUID = 7371870391759210853L;

		public AddVariableAction(int which) {
			super(which);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			TreePanelData resourceTree = createResourceTree();
			List<Identifier> selectedRsrcs = getResourceList(promptUserForResource(resourceTree, true, null));
			// An empty selection means the user cancelled.
			if (selectedRsrcs.isEmpty()) return;  //hit cancel
			
			Identifier rsrcId = selectedRsrcs.get(0);
			
			AuroraMessage message = new AuroraMessage("GuiCreateResourceOptionElement");
			message.setField(CreateResourceOptionElement.ID_PROP, _element.getUniqueName());
			message.setField("whichOption", _whichList);
			message.setField("resource", rsrcId);
			message.setField(EditRule.SLOTS_CHANGED_PROP, 
					Arrays.asList(new AttributeValue("is variable labor", Boolean.TRUE), new AttributeValue("lock at preferred level", Boolean.FALSE)));


			GuiFacade.getDispatcher().sendMessage(message);
		}
	}
	
	
}
