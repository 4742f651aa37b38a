/*
 * Builds the editor for a resource option that shows the inherited resource controls with a
 * lock-at-preferred-level checkbox, and below them integer min, max and step fields. The resource
 * panel looks up the option element for roeId in the data model and uses its property values to
 * set each control's starting value. Each later user change goes through sendVariableEdit, which
 * dispatches a one-slot edit message keyed by the inherited _roeId. The number fields send their
 * values through a listener that turns them into doubles, or into null for anything that is not a
 * Number.
 */
package com.drarator.boeing.ui.view.resource;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditResourceOptionElement;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.DoubleFieldWidget;
import com.drarator.aurora.ui.view.resource.ResourceOptionEditor;
import com.drarator.aurora.ui.view.resource.ResourceRequirementEditor;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingResourceRequirementProperties;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Resource option UI for the 'Variable Labor' restriction.
 */
public class BoeingVariableLaborResourceOptionEditor extends ResourceOptionEditor implements BoeingResourceRequirementProperties
{
	private static final long serialVersionUID = -8225756227957214690L;

	// Constructor
	public BoeingVariableLaborResourceOptionEditor(ResourceRequirementEditor restrictionEditor,
												   UserAuthority.UserLevel minUserLevel,
												   Identifier elementId,
												   Identifier roeId,
												   int which)
	{
		super(restrictionEditor, minUserLevel, elementId, roeId, which);
	}

	@Override
	protected JComponent createTitleComponent(GuiModelElementWrapper hyperlinkTarget,
											  String hyperlinkString)
	{
		// Only the link text changes: a hyperlinkString of "Crew A" is shown as "Variable: Crew
		// A".
		return super.createTitleComponent(hyperlinkTarget, "Variable: " + hyperlinkString);
	}

// -----------------------------------------------------------------------------------------------
//                                           RESOURCE SECTION
// -----------------------------------------------------------------------------------------------

	/**
	 * This builds the 'Resource' section of the UI where users can input all the variable labor elements
	 */
	@Override
	protected JComponent buildResourcePanel(final Identifier elementId,
											final Identifier roeId)
	{
		ResourceOptionElementWrapper roe = _dataModel.getResourceOptionElement(roeId);

		// make starting panel
		JPanel resourcePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// With no option element there is nothing to read, so the bare centered panel comes back
		// without the checkbox or the min, max and step section.
		if (roe == null) {
			return resourcePanel;
		}

		DoubleFieldWidget numberField = new DoubleFieldWidget(3, false);
		setNumberFieldVal(numberField, roe);
		numberField.setValueChangeListener(new ROEChangeListener(roeId, numberField));
		numberField.setPreferredSize(_restrictionEditor._numberSize);

		JPanel resourceSubPanel = new JPanel();
		resourceSubPanel.add(numberField.getEditor());
		resourceSubPanel.add(new JLabel("preferred"));
		// The element must hold a Boolean under this key, because the cast value is unboxed into
		// the constructor's boolean parameter.
		JCheckBox reqPreferredLevel = new JCheckBox("require preferred level",
			(Boolean) roe.getPropertyValue("lock at preferred level"));
		reqPreferredLevel.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Each check or uncheck sends true or false for the lock slot; other state changes
				// send nothing.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					sendVariableEdit("lock at preferred level", true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					sendVariableEdit("lock at preferred level", false);
				}
			}
		});
		resourceSubPanel.add(reqPreferredLevel);
		resourcePanel.add(resourceSubPanel);
		registerComponent(numberField);

		// add formatted text fields for variable staffing
		JFormattedTextField minField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		// Each field's value is set before its listener is attached, so filling in the stored
		// value does not send an edit back.
		minField.setValue(roe.getPropertyValue("variable labor min"));
		minField.addPropertyChangeListener("value", new SendNumberEditListener("variable labor min"));

		JFormattedTextField maxField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		maxField.setValue(roe.getPropertyValue("variable labor max"));
		maxField.addPropertyChangeListener("value", new SendNumberEditListener("variable labor max"));

		JFormattedTextField stepField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		stepField.setValue(roe.getPropertyValue("variable labor step"));
		stepField.addPropertyChangeListener("value", new SendNumberEditListener("variable labor step"));

		// Initialize panel
		JPanel varPnl = new JPanel(new MigLayout("fill",
			"[][sg,fill,grow]10[][sg,fill,grow]10[][sg,fill,grow]"));

		// Add the fields
		varPnl.add(new JLabel("min"));
		// The six columns take label and field pairs in order; the shared sg group gives the three
		// fields equal width, with 10 pixel gaps between pairs.
		varPnl.add(minField);
		varPnl.add(new JLabel("max"));
		varPnl.add(maxField);
		varPnl.add(new JLabel("step"));
		varPnl.add(stepField);


		// Add the panels
		JPanel outerPnl = new JPanel(new MigLayout("wrap 1, insets 0, center, fill",
												 "[fill, center]"));
		// The single wrapping column stacks the standard resource panel above the variable
		// staffing row.
		outerPnl.add(resourcePanel); // standard resource panel
		outerPnl.add(varPnl); // varible staffing section


		return outerPnl;
	}

	/**
	 * Binds one slot name, so every value change on the watched field becomes an edit of that
	 * slot.
	 */
	private class SendEditListener implements PropertyChangeListener
	{
		private String _property;

		public SendEditListener(String property)
		{
			_property = property;
		}

		/**
		 * The subclass overrides this to convert the value before sending the edit.
		 * Default is a no-op, i.e. return value unchanged.
		 */
		protected Object interpretValue(Object value)
		{
			return value;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// The new value goes through interpretValue first, so subclasses decide what type is
			// sent.
			sendVariableEdit(_property, interpretValue(evt.getNewValue()));
		}
	}

	private class SendNumberEditListener extends SendEditListener
	{
		public SendNumberEditListener(String property)
		{
			super(property);
		}

		@Override
		protected Object interpretValue(Object value)
		{
			// The integer format gives whole-number values, so a typed 12 is sent as 12.0; a
			// cleared field with a null value is sent as null.
			if (value instanceof Number)
				return ((Number) value).doubleValue();
			else
				return null;
		}
	}

	protected void sendVariableEdit(String property,
								Object value)
	{
		// The edit uses the editor's _roeId field, not the roeId given to buildResourcePanel, and
		// carries a list holding just this one attribute.
		GuiFacade.getDispatcher().sendMessage(
			new AuroraMessage("GuiEditResourceOptionElement").setFields(
				EditResourceOptionElement.ID_PROP, _roeId,
				EditResourceOptionElement.SLOTS_CHANGED_PROP,
				Arrays.asList(new AttributeValue(property, value))));
	}

}
