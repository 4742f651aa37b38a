/*
 * Builds a bordered panel for editing one resource option element of a requirement, looked up in
 * the shared data model by its identifier. Nothing is laid out until init is called after
 * construction. init adds a title link to the chosen resource or set, a quantity field with a
 * full-capacity checkbox, a consume checkbox, and change and delete buttons. Every edit is sent
 * through the owning ResourceRequirementEditor, and when a quantity edit is refused the quantity
 * controls are reset to match the model. A quantity of -1.0 stands for full capacity, which is
 * shown as the summed capacity of the resource or of every resource in a set.
 */
package com.drarator.aurora.ui.view.resource;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.DoubleFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.ComponentTitledBorder;
import com.drarator.aurora.ui.view.helpers.ElementHyperlinkLabel;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ResourceOptionEditor extends RoleManagedPanel
{
	private static final boolean INCLUDE_CONDITIONAL_OPTIONS = false;

	/**
	 * The owning editor supplies the data model, the number field size, the select action, and the
	 * edit and delete messages that this panel delegates to.
	 */
	protected final ResourceRequirementEditor _restrictionEditor;
	protected final SchedulingGuiDataModel _dataModel;
	protected final Identifier _elementId;
	protected final Identifier _roeId;
	/**
	 * This value is not interpreted here; it is passed unchanged to destroyRoe when the delete
	 * button is pressed.
	 */
	protected final int _which;

	public ResourceOptionEditor(ResourceRequirementEditor restrictionEditor, UserAuthority.UserLevel minUserLevel, Identifier elementId, Identifier roeId, int which)
	{
		super(minUserLevel);
		_restrictionEditor = restrictionEditor;
		// The model is taken from the owning editor, so both panels read and edit the same model.
		_dataModel = _restrictionEditor._dataModel;
		_elementId = elementId;
		_roeId = roeId;
		_which = which;
	}

	public void init()
	{
		ResourceOptionElementWrapper roe = _dataModel.getResourceOptionElement(_roeId);
		setLayout(new MigLayout("fill", "[fill,grow][]"));
		// The title links to the option's resource or set only when the option exists, names a
		// target, and the model still holds that target; otherwise the target is null and the
		// title reads "Select".
		GuiModelElementWrapper hyperlinkTarget = roe == null || roe.getResourceOrSet() == null || !_dataModel.hasElement(roe.getResourceOrSet()) ? null : _dataModel.getElement(roe.getResourceOrSet());

		String hyperlinkString = hyperlinkTarget == null ? "Select" : hyperlinkTarget.toString();
		JComponent titleComponent = createTitleComponent(hyperlinkTarget, hyperlinkString);
		ComponentTitledBorder titledBorder = new ComponentTitledBorder(titleComponent, this);

		setBorder(titledBorder);

		Box resourcePanel = Box.createVerticalBox();
		resourcePanel.add(buildResourcePanel(_elementId, _roeId));
		add(resourcePanel);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		Border outBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1);
		Border inBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(outBorder, inBorder));
		// The change button uses the owning editor's inner select action, bound to this option,
		// which may be null.
		JButton changeButton = GuiUtil.createButton(_restrictionEditor.new ResourceSelectAction(roe));
		changeButton.setToolTipText("Change this element");
		buttonPanel.add(changeButton);
		registerComponent(changeButton);
		JButton deleteButton = GuiUtil.createButton(new DestroyResourceOptionElementAction(_which, _elementId, _roeId));
		deleteButton.setToolTipText("Delete this element");
		buttonPanel.add(deleteButton);
		registerComponent(deleteButton);
		add(buttonPanel);

		// the tooltip shows whether the element is pinned
			Boolean pinned = roe == null ? null : (Boolean)roe.getPropertyValue("is pinned"); 
			// A missing "is pinned" property is treated the same as not pinned.
			if (pinned == null)
				pinned = Boolean.FALSE;
			setToolTipText(pinned ? "pinned" : "not pinned");

	}

	protected JComponent createTitleComponent(GuiModelElementWrapper hyperlinkTarget, String hyperlinkString)
	{
		JLabel titleComponent = new ElementHyperlinkLabel(hyperlinkString, hyperlinkTarget, this);
		// The title is coloured like standard titled-border text, using the look-and-feel
		// defaults.
		titleComponent.setForeground(UIManager.getColor("TitledBorder.titleColor"));
		return titleComponent;
	}

	protected JComponent buildResourcePanel(Identifier elementId, Identifier roeId)
	{
		ResourceOptionElementWrapper roe = _dataModel.getResourceOptionElement(roeId);
		JPanel resourcePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// When the option is not in the model, an empty panel is returned, so init still completes
		// its layout.
		if (roe == null)
			return resourcePanel;
		DoubleFieldWidget numberField = new DoubleFieldWidget(3, false);
		setNumberFieldVal(numberField, roe);
		// Edits are written to "quantity"; if an edit is refused, the field is restored from the
		// model.
		numberField.setValueChangeListener(new ROEChangeListener(roeId, numberField));
		numberField.setPreferredSize(_restrictionEditor._numberSize);
		resourcePanel.add(numberField.getEditor());
		registerComponent(numberField);
		boolean usesFullSet = determineUsesFull(roe); // a quantity of -1.0 represents "uses full capacity"
		// While full capacity is selected, the field is disabled because its value is derived
		// rather than entered.
		setConditionallyEnabled(numberField, usesFullSet ? false : true);
		JCheckBox checkBox = new JCheckBox();
		checkBox.setSelected(usesFullSet);
		// Toggling this checkbox writes -1.0 or the computed full quantity; see UseFullSetAction.
		checkBox.setAction(new UseFullSetAction(roe, numberField, usesFullSet));
		resourcePanel.add(checkBox);
		registerComponent(checkBox);
		
		// consume property
		boolean consumeResource = !Boolean.FALSE.equals(roe.getPropertyValue("consume"));
		
		// Consume counts as true unless the property is explicitly false, so a missing or null
		// value means consuming.
		JCheckBox consumeCheckBox = new JCheckBox();
		consumeCheckBox.setSelected(consumeResource);
		consumeCheckBox.setAction(new ROEConsumeChangeListener(roeId));
		// the consume option is not shown in these domains
	    if (!ConfigObject.DOMAIN.equals("Boeing") && !ConfigObject.DOMAIN.equals("Camcar"))
	    	resourcePanel.add(consumeCheckBox);
	    // The consume checkbox is registered even in the two configured domains where it is not
	    // added to the panel.
	    registerComponent(consumeCheckBox);

		return resourcePanel;
	}

	protected void setNumberFieldVal(DoubleFieldWidget numberField, ResourceOptionElementWrapper roe)
	{
		Double quant = roe.getQuantity();
		boolean usesFullSet = determineUsesFull(roe);
		// For example, a null quantity shows 0, -1.0 over a set of resources with 4 and 6 shows
		// 10, and any other quantity shows as stored.
		numberField.setValue(quant == null ? 0 : (usesFullSet ? getFullQuantity(roe) : quant));
	}

	protected JComponent buildConditionalPanel(Identifier elementId, Identifier roeId)
	{
		final JCheckBox conditionalCheck = new JCheckBox("conditional");
		final JComboBox comparisonFnBox = new JComboBox(new String[] { "=", ">", String.valueOf('\u2265'), "<", String.valueOf('\u2264') });
		registerComponent(conditionalCheck);
		registerComponent(comparisonFnBox);

		ResourceOptionElementWrapper roe = _dataModel.getResourceOptionElement(roeId);
		Boolean consuming = (Boolean) roe.getPropertyValue("consumptionFunction");
		Integer comparison = (Integer) roe.getPropertyValue("comparisionFunction");
		// The checkbox is ticked only when consumptionFunction is explicitly false, because that
		// property stores the inverse of "conditional".
		conditionalCheck.setSelected(Boolean.FALSE.equals(consuming));
		comparisonFnBox.setEnabled(conditionalCheck.isSelected());
		// With no stored comparison, index 2 is selected, which is the third symbol in the list.
		comparisonFnBox.setSelectedIndex(comparison == null ? 2 : comparison);

		conditionalCheck.addItemListener(new ItemListener()
		{

			public void itemStateChanged(ItemEvent e)
			{
				comparisonFnBox.setEnabled(conditionalCheck.isEnabled());
				sendConditionalProperties(roeId, conditionalCheck.isSelected(), comparisonFnBox.getSelectedIndex());
			}

		});
		comparisonFnBox.addItemListener(new ItemListener()
		{

			public void itemStateChanged(ItemEvent e)
			{
				// A selection change fires both a deselect and a select event, so sending only on
				// SELECTED avoids a duplicate message.
				if (e.getStateChange() == ItemEvent.SELECTED)
					sendConditionalProperties(roeId, conditionalCheck.isSelected(), comparisonFnBox.getSelectedIndex());
			}

		});

		JPanel flexiblePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		flexiblePanel.add(conditionalCheck);
		flexiblePanel.add(comparisonFnBox);
		return flexiblePanel;
	}

	/**
	 * Each property is added with its type when the element lacks it, and edited otherwise,
	 * because an edit needs the property to exist; consumptionFunction receives the negation of
	 * conditional.
	 */
	private void sendConditionalProperties(Identifier roeId, boolean conditional, int comparisonFn)
	{
		GuiModelElementWrapper roe = _dataModel.getElement(roeId);
		if (!roe.hasProperty("consumptionFunction"))
			sendAddPropertyMessage(roeId, "consumptionFunction", "Boolean", false, !conditional);
		else
			sendEditMessage(roeId, "consumptionFunction", !conditional);
		if (!roe.hasProperty("comparisionFunction"))
			sendAddPropertyMessage(roeId, "comparisionFunction", "Integer", false, comparisonFn);
		else
			sendEditMessage(roeId, "comparisionFunction", comparisonFn);
	}

	/**
	 * This listener works for any property: it sends the new value, and if the edit is refused it
	 * copies the model's current value back into the widget.
	 */
	protected class RoeValueChangeListener implements ValueChangeListener
	{
		Identifier _roeId;
		EditorWidget _field;
		String _propName;

		public RoeValueChangeListener(Identifier roeId, String propName, EditorWidget field)
		{
			_roeId = roeId;
			_field = field;
			_propName = propName;
		}

		public void valueChanged(Object newValue)
		{
			if (!sendEditMessage(_roeId, _propName, newValue))
			{
				ResourceOptionElementWrapper roe = _dataModel.getResourceOptionElement(_roeId);
				_field.setValue(roe.getPropertyValue(_propName));
			}
		}

	}

	public class ROEChangeListener implements ValueChangeListener
	{
		Identifier _roeId;
		DoubleFieldWidget _numberField;

		public ROEChangeListener(Identifier roeId, DoubleFieldWidget numberField)
		{
			_roeId = roeId;
			_numberField = numberField;
		}

		public void valueChanged(Object newValue)
		{
			// On refusal, setNumberFieldVal recomputes the display, so a full-capacity option
			// shows its computed total rather than -1.0.
			if (!sendEditMessage(_roeId, "quantity", newValue))
			{
				ResourceOptionElementWrapper roe = _dataModel.getResourceOptionElement(_roeId);
				setNumberFieldVal(_numberField, roe);
			}
		}

	}
	
	/**
	 * The action's name becomes the checkbox label; the send result is ignored, so the checkbox is
	 * not reverted when an edit is refused.
	 */
	private class ROEConsumeChangeListener extends AbstractAction
	{
		Identifier _roeId;

		public ROEConsumeChangeListener(Identifier elementId)
		{
			super("allocate resource");
			_roeId = elementId;
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if (source instanceof JCheckBox)
			{
				boolean selected = ((JCheckBox) source).isSelected();
				sendEditMessage(_roeId, "consume", selected);
			}
		}

	}

	protected boolean determineUsesFull(ResourceOptionElementWrapper requirement)
	{
		Double quantity = requirement.getQuantity();
		// The null check runs before unboxing, and the comparison is exact: only -1.0 marks full
		// capacity, and other negative values count as ordinary quantities.
		if (quantity != null && quantity == -1.0)
			return true;
		return false;
	}

	protected class UseFullSetAction extends AbstractAction
	{

		DoubleFieldWidget _numberField;
		ResourceOptionElementWrapper _requirement;

		public UseFullSetAction(ResourceOptionElementWrapper requirement, DoubleFieldWidget numberField, boolean usesFull)
		{
			super("use full set");
			_requirement = requirement;
			_numberField = numberField;
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if (source instanceof JCheckBox)
			{
				boolean selected = ((JCheckBox) source).isSelected();
				// Unchecking replaces the -1.0 marker with the current full capacity as a concrete
				// quantity.
				Double quantity = selected ? -1.0 : getFullQuantity(_requirement);
				// Only after the model accepts the edit does the field's enablement change; if the
				// edit is refused, the checkbox is flipped back to match the model.
				if (sendEditMessage(_requirement.getUniqueName(), "quantity", quantity))
					setConditionallyEnabled(_numberField, !selected);
				else
					((JCheckBox) source).setSelected(!selected);
			}
		}
	}

	protected double getFullQuantity(ResourceOptionElementWrapper requirement)
	{
		return getFullQuantity(requirement, _dataModel);
	}

	/**
	 * This static form needs only a model. For a set, it sums each member resource's capacity, so
	 * members of 4 and 6 give 10; any other target is treated as a single resource identifier.
	 */
	public static double getFullQuantity(ResourceOptionElementWrapper requirement, SchedulingGuiDataModel dataModel)
	{
		Identifier req = requirement.getResourceOrSet();
		GuiModelElementWrapper resourceOrSet = dataModel.getElement(req);
		if (resourceOrSet instanceof ResourceSetWrapper)
		{
			ResourceSetWrapper set = (ResourceSetWrapper) resourceOrSet;
			Identifier[] resources = set.getResources();
			double total = 0;
			for (Identifier rsrc : resources)
			{
				total += getFullRsrcQuant(rsrc, dataModel);
			}
			return total;
		}
		else
		{
			return getFullRsrcQuant(req, dataModel);
		}
	}

	protected static double getFullRsrcQuant(Identifier rsrcId, SchedulingGuiDataModel dataModel)
	{
		ResourceWrapper rsrc = dataModel.getResource(rsrcId);
		// A resource the model does not know contributes 0 to the total.
		return rsrc == null ? 0 : rsrc.getQuantity();
	}

	private class DestroyResourceOptionElementAction extends AbstractAction
	{
		Identifier _element;
		Identifier _roe;
		int _whichList;

		DestroyResourceOptionElementAction(int whichList, Identifier elementId, Identifier roe)
		{
			// The text is empty and an icon is given, so the button shows only the delete icon.
			super("", SchedulingGuiUtil.DELETE_ICON);
			_whichList = whichList;
			_roe = roe;
			_element = elementId;

		}

		public void actionPerformed(ActionEvent e)
		{
			// Removal is handled entirely by the owning editor; this panel does not remove itself.
			_restrictionEditor.destroyRoe(_element, _roe, _whichList);
		}

	};

	protected boolean sendEditMessage(Identifier roeId, String property, Object newValue)
	{
		return _restrictionEditor.sendEditMessage(roeId, property, newValue);
	}

	protected void sendAddPropertyMessage(Identifier roeId, String property, String type, boolean isMultiple, Object value)
	{
		_restrictionEditor.sendAddPropertyMessage(roeId, property, type, isMultiple, value);
	}

}
