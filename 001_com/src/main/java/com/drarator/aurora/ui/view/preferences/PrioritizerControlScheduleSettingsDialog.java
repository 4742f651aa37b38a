/*
 * Builds a modal-style settings dialog that edits the data model's ScheduleSettings in place. The
 * constructor pulls the settings and root activity id from the data model, then initGraphics
 * assembles a parameter panel (the prioritizer lists plus one widget per custom parameter) above
 * the inherited button panel. Widget listeners write straight into the shared settings object or
 * send edit messages to the root activity, so no separate apply step is performed here. Protected
 * hooks (updateCustomProps, includeParamInGui, constructComponentForCustomParam,
 * getPrioritizationPanel) let subclasses change what is shown and what happens on close.
 */
package com.drarator.aurora.ui.view.preferences;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.EnumerationWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.SlotChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.TypedValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * Common dialog for performing settings for user scheduling runs
 */
public class PrioritizerControlScheduleSettingsDialog extends SettingsDialog
{
	private static final long				serialVersionUID	= -9137852363692969716L;
	
	public static final boolean SHOW_JOB_PARAMS = false;
	
	protected Identifier _rootActId;
	
	protected ScheduleSettings	_settings;
	
	public PrioritizerControlScheduleSettingsDialog(SchedulingGuiDataModel dataModel, HashMap<String, Object> globals)
	{
		super(dataModel, globals);
		// _settings and _rootActId must be set before initGraphics, because the panel builders
		// read both; subclass overrides of those builders run inside this constructor, before the
		// subclass's own field initializers.
		_settings = dataModel.getScheduleSettings();
		_rootActId = getRootActId(); 
		initGraphics();
	}
	
	@Override
	protected void takeCloseAction()
	{
		// Runs the subclass hook before the inherited close handling, so custom properties are
		// synchronized while the dialog state is still available.
		updateCustomProps();
		super.takeCloseAction();
	}

	protected void updateCustomProps() {}

	private Identifier getRootActId()
	{
		// May yield null when the global is absent; getRootActivity then falls back to a default
		// activity.
		return (Identifier) _dataModel.getGlobalValue("rootActivityId");
	}
	
	protected void initGraphics()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());

		JPanel scheduleParamPanel = createSchedulerParamPanel();
		mainPanel.add(scheduleParamPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = createButtonPanel(); 
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);
		setResizable(false);
		pack();
	}

	@Override
	protected JPanel createSchedulerParamPanel()
	{
		JPanel fullParamPanel = super.createSchedulerParamPanel();
		// Replaces whatever layout the inherited panel had, so children added by the superclass
		// are laid out by MigLayout from here on.
		fullParamPanel.setLayout(new MigLayout());

		JPanel paramPanel = new JPanel(new VerticalFlowLayout());
		paramPanel.setBorder(BorderFactory.createTitledBorder("Scheduling Parameters"));
		JPanel priorityPanel = getPrioritizationPanel();
		// Subclass overrides may return null to drop the prioritizer section entirely.
		if (priorityPanel != null)
			paramPanel.add(priorityPanel);
		
		paramPanel.add(getAdditionalSchedParams());
		
		// "growy" lets the parameter box stretch vertically to fill the MigLayout cell.
		fullParamPanel.add(paramPanel,"growy");
		
		return fullParamPanel;
	}
	
	/**
	 * Panel for Job (root activity) parameters.   Override this to construct a component for a job parameters tab
	 */
	protected JPanel constructJobParamPanel()
	{
		JPanel jobPanel = new JPanel();
		jobPanel.setLayout(new BoxLayout(jobPanel, BoxLayout.Y_AXIS));
		jobPanel.setBorder(BorderFactory.createTitledBorder("Default Job Parameters"));
		addJobParameters(jobPanel);
		return jobPanel;
	}

	protected void addJobParameters(JPanel jobPanel)
	{
		jobPanel.add(getScheduleMethodPanel());
		
		// Fetched once and reused for each parameter below.
		ActivityWrapper rootAct = getRootActivity();

		
		String[] parameters = { "can break across days", "can break across shifts" };
		
		for (String parameter: parameters)
		{
			tryAddJobParameter(jobPanel, parameter, rootAct);
		}
	}

	protected void tryAddJobParameter(JPanel jobPanel, String param, ActivityWrapper rootAct)
	{
		// Parameters the root activity does not define are skipped silently, so the list works for
		// activities that carry only some of them.
		ElementProperty prop = rootAct.getProperty(param);
		if (prop == null)
			return;
		// The Slot reports edits to JobChangeListener with rootAct as context, which forwards them
		// to the activity as edit messages.
		Slot slot = new Slot(new JobChangeListener(), prop, rootAct);
		JPanel propPanel = new JPanel();
		JLabel label = new JLabel(prop.getName()+": ");
		propPanel.add(label);
		propPanel.add(slot.getEditorWidget());
		jobPanel.add(propPanel);
	}
	
	/**
	 * Only value changes matter; slots are never added or removed from this dialog, so those
	 * callbacks do nothing.
	 */
	protected static class JobChangeListener implements SlotChangeListener
	{

		@Override
		public void slotValueChanged(AttributeValue slot, Object context)
		{
			((ActivityWrapper) context).sendEditMessage(slot.getAttribute(), slot.getValue());
		}

		@Override
		public void slotAdded(String description, TypeMultiplicity type, Object context)
		{
		}

		@Override
		public void slotRemoved(String description, Object context)
		{
		}
	}

	protected JPanel getScheduleMethodPanel()
	{
		ActivityWrapper rootAct = getRootActivity();
		
		Object method = rootAct.getPropertyValue("schedule method");
		String schedMethod = (method == null) ? null : method.toString(); 
		
		JPanel methodPanel = new JPanel();
		// With no schedule method value the caller still gets an empty panel, never null.
		if (schedMethod != null)
		{
			JLabel label = new JLabel("schedule method: ");
			String[] methods = new String[] { "forward schedule", "backward schedule" }; 
			JComboBox comboBox = new JComboBox(methods);
			// Selection is set before the action is attached, so setting the initial value does
			// not send an edit message to the activity.
			comboBox.setSelectedItem(schedMethod);

			SchedMethodSelAction action = new SchedMethodSelAction(rootAct);
			comboBox.setAction(action);

			methodPanel.add(label);
			methodPanel.add(comboBox);
		}
		return methodPanel;
	}
	
	protected JPanel getPrioritizationPanel()
	{
		JPanel priorityPanel = new JPanel(new BorderLayout());
		
		//List of prioritization methods
		VerticalFlowLayout methodLayout = new VerticalFlowLayout();
		methodLayout.setJustified(true);  //make all components the same width
		JPanel methodPanel = new JPanel(methodLayout);

		
		// These are the settings' own lists when the settings return their fields, as
		// PrioritizerControlScheduleSettings does, so reordering below changes the settings
		// directly.
		List<String> fixedOrderMethods = _settings.getFixedOrderPriorityMethods();
		List<String> flexOrderMethods = _settings.getFlexOrderPriorityMethods();
		
		// The fixed-order list is shown disabled because its order is not user-editable; only the
		// flex list gets move buttons.
		createDisplayList(methodPanel, fixedOrderMethods, false);
		JList flexList = createDisplayList(methodPanel, flexOrderMethods, true);
		priorityPanel.add(methodPanel, BorderLayout.CENTER);
		
		
		//up/down arrows for priority ordering of flex methods
		JPanel buttonPanel = new JPanel(new VerticalFlowLayout());
		JButton upButton = new JButton(PlotGuiUtil.UP_ARROW_ICON);
		// Both listeners share flexList and flexOrderMethods, so either button swaps entries in
		// the same backing list.
		MoveElementListener upListener = new MoveElementUpListener(flexList, flexOrderMethods);
		upButton.addActionListener(upListener);
		buttonPanel.add(upButton);
		
		JButton downButton = new JButton(PlotGuiUtil.DOWN_ARROW_ICON);
		MoveElementListener downListener = new MoveElementDownListener(flexList, flexOrderMethods);
		downButton.addActionListener(downListener);
		buttonPanel.add(downButton);
		
		priorityPanel.add(buttonPanel, BorderLayout.EAST);
		
		
		
		return priorityPanel;
	}
	
	/**
	 * Construct the panel with any additional scheduling parameters
	 */
	protected JPanel getAdditionalSchedParams()  //slots for all custom Scheduling parameters
	{
		JPanel paramPanel = new JPanel(new VerticalFlowLayout(
				VerticalFlowLayout.VAlignment.NORTH, VerticalFlowLayout.HAlignment.WEST));
		
		// Each custom key gets at most one component; keys filtered out or with no supported
		// component type are left out of the panel.
		List<String> customParams = _settings.getCustomParamKeys();
		for (String param: customParams)
		{
			Object val = _settings.getParameter(param);
			if (!includeParamInGui(param, val))
				continue;
			JComponent component = constructComponentForCustomParam(param, val);
			if (component != null)
				paramPanel.add(component);
		}
		return paramPanel;
	}

	/**
	 * Returns whether the parameter should be included in the GUI
	 */
	protected boolean includeParamInGui(String param, Object val)
	{
		return true;
	}

	/**
	 * Construct a GUI component for the custom parameter 
	 */
	protected JComponent constructComponentForCustomParam(final String param, Object val)
	{
		// String.valueOf turns a null type into the text "null", which fails the enum test and
		// falls through to the Integer or unsupported branches.
		TypedValue.TypedMapEntry entry = _settings.getCustomParameter(param,false);
		String type = String.valueOf(entry.getType());
		
		// Boolean values are tested first, so a Boolean never reaches the enum test even if its
		// type string mentions enum.
		if (val instanceof Boolean)
		{
			JCheckBox checkbox = createCustomParamCheckbox(param);
			checkbox.addActionListener(new BoolParameterSetAction(param, checkbox));
			return checkbox;
		}
		else if (type.toLowerCase().contains("enum"))  //create a component with a combo box of allowed possibilities
		{
			EnumerationWidget enumWidget = new EnumerationWidget();
			enumWidget.setType(new TypeMultiplicity(type,false));
			enumWidget.setValue(val);
			final JComboBox comboBox = enumWidget.getComboBox();
			comboBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e)
				{
					System.out.println("Setting "+param+" to "+comboBox.getSelectedItem()); 
					// Writes the chosen item into the settings on every combo action, including
					// selection changes made by the user.
					_settings.setParameter(param, comboBox.getSelectedItem());
				}
				
			});

			//now put it into a composite panel with the label
			JPanel labeledComboBox = new JPanel();
			JLabel label = new JLabel(param);
			labeledComboBox.add(label);
			labeledComboBox.add(comboBox);
			
			return labeledComboBox;
		}
		else if(val instanceof Integer) {
			JPanel numberPanel = new JPanel();
			// Any document change, including each keystroke, immediately rewrites the parameter.
			final NumberField numberField = new NumberField(3, false, true);
			numberField.setNumber((Number) val);
			numberPanel.add(numberField);
			JLabel label = new JLabel(param);
			numberPanel.add(label);
			
			numberField.getDocument().addDocumentListener(new DocumentListener() {
				
				protected void setNumberParameter() {
					Number number = numberField.getNumber();
					// An empty or unparseable field is stored as 0 rather than leaving the
					// previous value.
					if(number == null) number = 0;
					System.out.println("Setting "+param+" to "+number);
					_settings.setParameter(param, number.intValue());					
				}
				
				@Override
				public void removeUpdate(DocumentEvent e)
				{setNumberParameter();}
				
				@Override
				public void insertUpdate(DocumentEvent e)
				{setNumberParameter();}
				
				@Override
				public void changedUpdate(DocumentEvent e)
				{setNumberParameter();}
			});
			return numberPanel;
		}
		else
		{
			System.out.println("Could not create schedule settings component for "+param+" / "+val+"; may require constructComponentForCustomParam to be augmented or overridden");
			return null;
		}
	}
	
	protected JCheckBox createCustomParamCheckbox(String property)
	{
		JCheckBox customBool = new JCheckBox(property);
		Boolean value = (Boolean) _settings.getParameter(property);
		// A missing value shows as unchecked; the first click will then store true.
		if (value == null)
			value = Boolean.FALSE;
		customBool.setSelected(value);
		customBool.addActionListener(new BoolParameterSetAction(property, customBool));
		return customBool;
	}



	protected JList createDisplayList(JPanel panel, List<String> subject, boolean enable)
	{
		JList list = new JList();
		updateTargetList(list, subject);
		list.setEnabled(enable);
		panel.add(list);
		return list;
	}
	
	protected void updateTargetList(JList target, List<String> targetList)
	{
		// The JList holds an array snapshot, so any later change to targetList must be followed by
		// another call here to appear on screen.
		target.setListData(targetList.toArray());
	}
	
	protected ActivityWrapper getRootActivity()
	{

		GuiModelElementWrapper tryAct = _dataModel.getElement(_rootActId);
		// Falls back to the activity with identifier 1 when the root id is missing or names
		// something other than an activity.
		return (tryAct instanceof ActivityWrapper) ? (ActivityWrapper) tryAct : _dataModel.getActivity(new Identifier(1));
	}
	
	protected static class SchedMethodSelAction extends AbstractAction
	{

		private static final long serialVersionUID = -2848068251123772859L;
		ActivityWrapper _rootAct;
		
		public SchedMethodSelAction(ActivityWrapper rootAct)
		{
			_rootAct = rootAct;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Object client = e.getSource();
			// Ignores events from any other source so the cast below cannot fail.
			if (client instanceof JComboBox)
			{
				JComboBox methodBox = (JComboBox) client;
				Object selMethod = methodBox.getSelectedItem();
				_rootAct.sendEditMessage("schedule method", selMethod);
			}
			
		}
		
	}
	
	/**
	 * Template for the up and down buttons: subclasses supply the bounds check and the neighbour
	 * index, and this class performs the swap.
	 */
	protected abstract class MoveElementListener implements ActionListener
	{
		JList _target;
		List<String> _targetList;

		public MoveElementListener(JList clientList, List<String> updateTarget)
		{
			_target = clientList;
			_targetList = updateTarget;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			int index = _target.getSelectedIndex();
			// Rejects a missing selection (-1) and moves past either end of the list.
			if (!checkIndex(index))
				return;
			String me = _targetList.get(index); // get the item
			// Example: list A, B, C with index 2 selected and moving up gives swap index 1; after
			// the two sets the list is A, C, B.
			String up = _targetList.get(getSwapIndex(index)); // get the item
			_targetList.set(getSwapIndex(index), me); //swap the values
			_targetList.set(index, up); //swap the values
			updateTargetList();
			// Reselecting the moved item lets repeated clicks keep moving the same entry; in the
			// example index 1 becomes selected.
			_target.setSelectedIndex(getSwapIndex(index)); // select index of one moved
		
		}
		
		protected abstract boolean checkIndex(int baseIndex);
		

		protected abstract int getSwapIndex(int baseIndex);
		
		protected void updateTargetList()
		{
			PrioritizerControlScheduleSettingsDialog.this.updateTargetList(_target, _targetList);
		}
	}
	
	protected class MoveElementUpListener extends MoveElementListener
	{
		public MoveElementUpListener(JList clientList, List<String> updateTarget)
		{
			super(clientList, updateTarget);
		}
		
		@Override
		protected boolean checkIndex(int baseIndex)
		{
			// Rejects both the top row (0) and no selection (-1).
			if (baseIndex > 0) //index > 0 means not at top
				return true;
			else
				return false;
		}
		@Override
		protected int getSwapIndex(int baseIndex)
		{
			return baseIndex - 1;
		}
	}
	
	protected class MoveElementDownListener extends MoveElementListener
	{
		public MoveElementDownListener(JList clientList, List<String> updateTarget)
		{
			super(clientList, updateTarget);
		}
		
		@Override
		protected boolean checkIndex(int baseIndex)
		{
			// For a list of 3 entries only indexes 0 and 1 pass, since the last row has nothing
			// below it.
			if (baseIndex >= 0 && baseIndex < _targetList.size() - 1) //index < 0 means nothing selected
				return true;
			else
				return false;
		}
		@Override
		protected int getSwapIndex(int baseIndex)
		{
			return baseIndex + 1;
		}
	}
	
	/**
	 * Subclasses write into the enclosing dialog's _settings under the name fixed at construction.
	 */
	public abstract class ParameterSetAction implements ActionListener
	{
		String _paramName;
		
		ParameterSetAction(String paramName)
		{
			_paramName = paramName;
		}
		
		protected void setParameter(Object value)
		{
			_settings.setParameter(_paramName, value);
		}
	}
	
	//Action to set a parameter externally
	public class BoolParameterSetAction extends ParameterSetAction 
	{
		JCheckBox _client;
	
		public BoolParameterSetAction(String paramName, JCheckBox client)
		{
			super(paramName);
			_client = client;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Stores the checkbox state as it is after the click, as a Boolean.
			setParameter(_client.isSelected());
		}
		
	}

}
