/*
 * Builds a scrollable editor that lists every visible constraint of one schedulable element, each
 * in its own view/edit panel with a Delete button, followed by an Add Constraint button. The
 * editor registers itself as a change listener on the element and rebuilds the whole panel
 * whenever the element's "constraints" property changes. Adding opens the data model's constraint
 * wizard, and deleting only sends a GuiDestroyConstraint message. Nothing here removes a
 * constraint's panel directly; only a rebuild does.
 */
package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.CustomEditor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ConstraintEditor extends RoleManagedPanel implements DataChangeListener, CustomEditor {
	private static final long serialVersionUID = 5323069379674052726L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ConstraintEditor.class);
	
	protected SchedulableWrapper _element = null;
	protected SchedulingGuiDataModel _dataModel = null;
	
	
	public ConstraintEditor(SchedulableWrapper element, SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel) {
		super(minUserLevel);
		setLayout(new BorderLayout());
		_dataModel = dataModel;
		setOpaque(true);
		// Preferred size is 30% of the main window's width and 60% of its height minus 40, with
		// minimums of 300 and 250. A 1200x800 window gives 360x440, and an 800x400 window gives
		// 300x250.
		int constraintWidth = Math.max((int)(GuiFacade.getMainWindow().getWidth()*0.30), 300);
		int constraintHeight = Math.max((int)(GuiFacade.getMainWindow().getHeight()*0.6-40),250);
		setPreferredSize(new Dimension(constraintWidth, constraintHeight));
		setElement(element);
	}
	
	@Override
	public String getPropertyName() {
		return "constraints";
	}

	protected SchedulableWrapper getOtherElement(ConstraintWrapper constraint) {
		Identifier other = constraint.getOtherElement(_element.getUniqueName());
		return _dataModel.getSchedulableElement(other);
	}
	
	@Override
	public void setElement(GuiModelElementWrapper element) {
		// Null also fails this instanceof test, so given null or a non-schedulable the editor
		// keeps whatever element and contents it had.
		if (!(element instanceof SchedulableWrapper)) {
			LOGGER.warn("Attempting to set the element of the ConstraintEditor to something other than a schedulable");
			return;
		}
		_element = (SchedulableWrapper)element;
		
		// Listen for changes to the element
		if (_element != null) {
			_element.getChangeHandler().addDataChangeListener(this);
		}
		
		initialize();
	}
	
	protected void initialize() {
		// Existing children are unregistered and removed first, so repeated rebuilds replace the
		// contents instead of stacking them.
		unregisterComponents();
		removeAll();			
		List<Identifier> constraints = (List<Identifier>)_element.getPropertyValue("constraints");
		JPanel mainPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.VAlignment.NORTH,
				VerticalFlowLayout.HAlignment.CENTER));
	
		for (Identifier constraintId : constraints) {
			ConstraintWrapper c = (ConstraintWrapper)_dataModel.getElement(constraintId);
			// The view/edit panel is requested before the visibility check. A constraint whose
			// panel is null gets neither a box nor a Delete button.
			Component viewEditPanel = c.getViewEditPanel(_dataModel, _minUserLevel);
			if (!c.isVisible()) {
				continue; // Skip invisible constraints
			}
			
			if (viewEditPanel != null) {
				JPanel constraintPanel = new JPanel();
				// The border title names the element at the other end of the constraint, as seen
				// from this editor's element.
				constraintPanel.setBorder(BorderFactory.createTitledBorder(getOtherElement(c).getDescriptiveName()));
				registerComponent(viewEditPanel);
				constraintPanel.add(viewEditPanel);
				
				JPanel constraintDelete = new JPanel();
				// The nested JPanels use FlowLayout by default, which keeps the constraint box and
				// its Delete button at their preferred sizes, side by side.
				JPanel spacer = new JPanel();
				spacer.add(constraintPanel);
				constraintDelete.add(spacer);
				JButton deleteButton = GuiUtil.createButton(new DeleteConstraint(constraintId));
				registerComponent(deleteButton);
				constraintDelete.add(deleteButton);
				
				spacer = new JPanel();
				spacer.add(constraintDelete);
				mainPanel.add(spacer);
			}
		}

		// Add a button to add a constraint
		JPanel buttonSpacer = new JPanel();
		JButton addButton = GuiUtil.createButton(new AddConstraint());
		registerComponent(addButton);
		buttonSpacer.add(addButton);
		mainPanel.add(buttonSpacer);

		JScrollPane scrollPane = new JScrollPane(mainPanel);

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(scrollPane, BorderLayout.CENTER);

		validate();
	}
	
	@Override
	public void cleanupElementReferences() {
		if (_element != null) {
			_element.getChangeHandler().removeDataChangeListener(this);
		}
	}
	
	@Override
	public void cleanupAllOtherReferences() {
		unregisterComponents();
	}
	
	@Override
	public void changedState(DataChangeEvent dce) {
		// Only changes to the "constraints" property rebuild the panel; events for other
		// properties are ignored.
		String propName = dce.getPropertyName();
		if( propName != null && propName.equals("constraints") ) {
			// rebuild the panel and repaint...
			initialize();
			repaint();
		}
	}
	
	private class AddConstraint extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public AddConstraint() {
			super("Add Constraint", SchedulingGuiUtil.CONSTRAINT_ICON);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The wizard starts from this editor's element alone, passed as a one-item list with
			// no tree panel data.
			List<SchedulableWrapper> startElements = Arrays.asList(_element);
			_dataModel.getConstraintGenerator().showConstraintWizard((Collection)startElements, (TreePanelData)null);
		}	
	}
	
	private class DeleteConstraint extends AbstractAction {
		private static final long serialVersionUID = 1L;
		Identifier _constraintId;
		
		public DeleteConstraint(Identifier constraintId) {
			super("Delete");
			_constraintId = constraintId;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The message names the constraint to destroy and flags it as a direct deletion;
			// nothing here updates the panel itself.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("name", _constraintId);
			data.put("direct deletion", Boolean.TRUE);
			AuroraMessage createConstraintMessage = new AuroraMessage("GuiDestroyConstraint", data);
			GuiFacade.getDispatcher().sendMessage(createConstraintMessage);
		}
	}
}
