/*
 * Extends the resource option editor with a "primary" checkbox, shown only when the resource
 * option element has an "is primary" property. The checkbox starts from the element's current
 * value and, through RoleEditAction, sends the new selection with sendEditMessage each time it is
 * toggled.
 */
package com.drarator.boeing.ui.view.resource;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.view.resource.ResourceOptionEditor;
import com.drarator.aurora.ui.view.resource.ResourceRequirementEditor;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * <p>This editor supports specification of the "is primary" property of ResourceOptionElement, if the element has it.</p>
 */
public class BoeingResourceOptionEditor extends ResourceOptionEditor {

	private static final long serialVersionUID = 1529985999975610049L;

	public BoeingResourceOptionEditor(ResourceRequirementEditor restrictionEditor, UserAuthority.UserLevel minUserLevel, Identifier elementId,
			Identifier roeId, int which) {
		super(restrictionEditor, minUserLevel, elementId, roeId, which);
	}

	@Override
	protected JComponent buildResourcePanel(Identifier elementId, Identifier roeId) {
		JComponent resourcePanel = super.buildResourcePanel(elementId, roeId);
		ResourceOptionElementWrapper roe = _dataModel.getResourceOptionElement(roeId);
		
		if (roe.hasProperty("is primary")) {
			JCheckBox isPrimary = new JCheckBox();
			// The value is unboxed, so a null value for a present property would throw here.
			isPrimary.setSelected((Boolean)roe.getPropertyValue("is primary"));
			// setAction copies the action's properties onto the checkbox, including its unnamed
			// text, so the label must be set afterward.
			isPrimary.setAction(new RoleEditAction(roe, isPrimary));
			isPrimary.setText("primary");
			resourcePanel.add(isPrimary);
			registerComponent(isPrimary);
		}
		return resourcePanel;
	}

	
	/**
	 * Serves as both the checkbox action and a property change listener; either path reads the
	 * checkbox's current selection and sends it, ignoring any value carried by the event.
	 */
	protected class RoleEditAction extends AbstractAction implements PropertyChangeListener {

		private static final long serialVersionUID = 6312388408682972404L;

		JCheckBox _widget;
		
		ResourceOptionElementWrapper _requirement;
		
		public RoleEditAction(ResourceOptionElementWrapper requirement, JCheckBox widget) {
			_widget = widget;
			_requirement = requirement;
		}
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			editRole();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editRole();
		}

		protected void editRole() {
			boolean selected = _widget.isSelected();
			// The edit targets the option element by its unique name.
			sendEditMessage(_requirement.getUniqueName(), "is primary", selected);
		}
		
	}
	
	
}
