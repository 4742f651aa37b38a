/*
 * Builds a Swing editor for one holiday set. It offers a name field, one checkbox per holiday from
 * HolidayLoader, and two editable lists: RecurringDate custom holidays and WorkException entries.
 * setHolidaySet tears down and rebuilds every component from the wrapper's holidays property, so
 * setHolidaySet must run with a non-null set before the input getters or setEditable are used.
 * getHolidaysInput gathers the checked holidays and both list contents into one list. The name and
 * that list are sent as "GuiEditHolidaySet" messages through the GuiFacade dispatcher, either on
 * each change (makeEditsLive) or when PerformEditingAction runs.
 */
package com.drarator.aurora.ui.view.calendar;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.calendar.HolidayLoader;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.model.elements.calendar.holidays.ThanksgivingDay;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.calendar.exceptions.RoutineExceptionConfigPanel;
import com.drarator.aurora.ui.view.calendar.exceptions.RoutineExceptionConfigPanelFactory;
import com.drarator.aurora.util.AuroraUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel for editing {@link HolidaySetWrapper}s
 **/
public class HolidaySetPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Bold variant of the default label font, computed once at class load and applied to the
	 * "Name:" label.
	 */
	private static final Font STANDARD_FONT = new JLabel().getFont().deriveFont(Font.BOLD);

	/**
	 * Supplies the configuration dialog panel for a given routine exception; shared by the add and
	 * edit actions for both lists.
	 */
	private final RoutineExceptionConfigPanelFactory _configPanelFactory;

	// ----------------------
	// underlying business obj/data
	// ----------------------

	/** HolidaySet being edited */
	protected HolidaySetWrapper _holidaySet;

	/** name input for the HolidaySet */
	protected JTextField _nameInputField;

	/** property of the HolidaySet holding the routine exceptions being edited */
	private String _holidaysProperty;

	// ----------------------
	// editing-related fields
	// ----------------------
	private boolean _editingCompleted = false; // flag indicating whether the
												// user clicked Ok
	private boolean _editable = true; // flag indicating whether the panel's
										// buttons, checkboxes, etc are editable

	// ----------------------
	// components
	// ----------------------
	private JToolBar _shToolBar; // standard holidays toolbar
	private JButton _selectAllBtn;
	private JButton _selectNoneBtn;
	/**
	 * One checkbox per HolidayLoader holiday, in loader order; recreated on every build, and
	 * getHolidaysInput walks it in this order.
	 */
	private List<RoutineExceptionCheckBox> _checkBoxes;
	/**
	 * The checkbox whose holiday is a ThanksgivingDay; the day-after checkbox is enabled, cleared
	 * and laid out relative to it.
	 */
	private RoutineExceptionCheckBox _thanksgivingCB;
	private JCheckBox _dayAfterThanksgivingCB;
	private JToolBar _chToolBar; // custom holidays toolbar
	private JButton _chAddBtn;
	private JButton _chEditBtn;
	private JButton _chRemoveBtn;
	/**
	 * Created during the build; its HolidayListModel wraps a fresh list, so the edits here stay
	 * local until a message is sent.
	 */
	private JList _customHolidaysList;

	/**
	 * Created at construction so the field is never null, then replaced along with the three
	 * buttons below by initWorkExceptionsPanelComponents on every build.
	 */
	private JToolBar _weToolBar = new JToolBar(); // tool bar for work exceptions list
	private JButton _weAddBtn = new JButton(SchedulingGuiUtil.ADD_ICON);
	private JButton _weEditBtn = new JButton(SchedulingGuiUtil.EDIT_ICON);
	private JButton _weRemoveBtn = new JButton(SchedulingGuiUtil.DELETE_ICON);
	private JList _workExceptionsList;

	/**
	 * Builds nothing; "holidays" is the wrapper property read by getSelectedHolidays and named in
	 * routine edit messages.
	 */
	public HolidaySetPanel() {
		_configPanelFactory = new RoutineExceptionConfigPanelFactory();
		_holidaysProperty = "holidays";
	}

	/**
	 * Builds at once with live edits off, so changes leave the panel only through
	 * PerformEditingAction or explicit send calls.
	 */
	public HolidaySetPanel(HolidaySetWrapper holidaySet) {
		this();
		setHolidaySet(holidaySet, false);
	}

	/**
	 * Sets the holidaySet to be edited
	 * 
	 * @param holidaySet
	 * @param makeEditsLive
	 */
	public void setHolidaySet(HolidaySetWrapper holidaySet, boolean makeEditsLive) {
		// Clears the previous components before any rebuild; with a null set the panel stays empty
		// while the component fields still point at the old widgets.
		removeAll();
		this._holidaySet = holidaySet;
		if (_holidaySet != null) {
			// Each rebuild makes new components and listeners, so makeEditsLive is fixed per build
			// and decides whether every change sends a message.
			buildContentPane(makeEditsLive);
			revalidate();
		}
	}

	public void setHolidaysProperty(String holidaysProperty) {
		// Read when the build loads the current holidays and again each time sendEditRoutinesMsg
		// runs, so set it before setHolidaySet for the panel to show that property's contents.
		this._holidaysProperty = holidaysProperty;
	}

	/**
	 * Indicates whether the user clicked the Ok button
	 * 
	 * @return true if the user clicked Ok; false otherwise
	 */
	public boolean editingWasCompleted() {
		// Only PerformEditingAction sets this flag, and nothing shown resets it to false.
		return _editingCompleted;
	}

	public String getNameInput() {
		return _nameInputField.getText();
	}

	public List<RoutineException> getHolidaysInput() {
		// Result order: checked standard holidays in loader order, then custom holidays, then work
		// exceptions; a holiday in the set that matches no checkbox class and is neither kind of
		// list entry is not included.
		List<RoutineException> holidays = new ArrayList<RoutineException>();

		// get selections for standard holidays
		for (RoutineExceptionCheckBox holidayCB : _checkBoxes) {
			if (holidayCB.isSelected()) {
				RoutineException holiday = holidayCB._routineException;

				// thanks giving day is special
				if (holiday instanceof ThanksgivingDay) {
					ThanksgivingDay tDay = (ThanksgivingDay) holiday;
					// The clone carries the day-after choice, so the checkbox's own instance keeps
					// its loaded state; e.g. Thanksgiving checked with day-after unchecked yields
					// a clone with includesDayAfter false and an untouched original.
					holiday = tDay = tDay.clone(); // clone to avoid messing up
													// state of
													// holiday/RoutineExceptionCheckBox
					tDay.setIncludesDayAfter(_dayAfterThanksgivingCB.isSelected());
				}

				holidays.add(holiday);
			}
		}

		// any eventual custom holidays & work exceptions
		if (_customHolidaysList != null) {
			// Adds the model's backing list contents by reference, so later in-place edits to
			// these objects also affect a list already returned.
			holidays.addAll(((HolidayListModel) _customHolidaysList.getModel()).getHolidayList());
		}
		if (_workExceptionsList != null) {
			holidays.addAll(((HolidayListModel) _workExceptionsList.getModel()).getHolidayList());
		}
		return holidays;
	}

	/**
	 * Set whether all components on the page should be enabled
	 * 
	 * @param editable
	 *            true if editable; false if not editable (readOnly)
	 */
	public void setEditable(boolean editable) {
		// The flag is also read by the list selection listeners, which keep edit and remove
		// disabled while the panel is read-only.
		this._editable = editable;

		List<JComponent> editComponents = Lists.newArrayList();
		// Requires a completed build, because setEnabled is called on each of these fields; the
		// lists themselves are not in this set and stay enabled.
		editComponents.addAll(Arrays.asList(_nameInputField, _selectAllBtn, _selectNoneBtn, _dayAfterThanksgivingCB,
				_chAddBtn, _chEditBtn, _chRemoveBtn, _weAddBtn, _weEditBtn, _weRemoveBtn));

		// add all the checkboxes
		editComponents.addAll(_checkBoxes);

		for (JComponent editComponent : editComponents) {
			// Enabling turns on the edit and remove buttons even when nothing is selected in their
			// list; the selection listeners correct this on the next selection change.
			editComponent.setEnabled(editable);
		}
	}

	public void sendEditNameMsg() {
		// The set is identified by its unique name, while the field shows the descriptive name;
		// "value" carries the raw text of the field.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", _holidaySet.getUniqueName());
		data.put("property", "name");
		data.put("action", "edit");
		data.put("value", getNameInput());

		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiEditHolidaySet", data));
	}

	/**
	 * Every routine message carries the complete list from getHolidaysInput, so each send replaces
	 * the whole property rather than one entry.
	 */
	public void sendEditRoutinesMsg() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", _holidaySet.getUniqueName());
		data.put("property", _holidaysProperty);
		data.put("action", "edit");
		data.put("value", getHolidaysInput());

		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiEditHolidaySet", data));
	}

	protected void buildContentPane(boolean makeEditsLive) {
		// Layout: name row at NORTH, standard holidays at WEST of the center, and custom holidays
		// above work exceptions in a two-row grid that splits its height equally.
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		// name input panel
		addNameInputPanel(this, makeEditsLive);

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		// standard holidays panel
		JPanel standardHolidaysPanel = createStandardHolidaysPanel(makeEditsLive);
		centerPanel.add(standardHolidaysPanel, BorderLayout.WEST);

		// two panels: custom holidays and work exceptions
		JPanel rightPanel = new JPanel(new GridLayout(2, 1));
		// Fixes the right column at 200 pixels wide and matches its height to the standard
		// holidays panel, so both columns line up.
		rightPanel.setPreferredSize(new Dimension(200, standardHolidaysPanel.getPreferredSize().height));

		// custom holidays panel
		rightPanel.add(createCustomHolidaysPanel(makeEditsLive));

		// work exceptions panel
		rightPanel.add(createWorkExceptionsPanel(makeEditsLive));

		centerPanel.add(rightPanel);

		add(centerPanel);
	}

	protected void addNameInputPanel(JPanel contentPane, boolean makeEditsLive) {
		final JLabel label = new JLabel("Name:");
		_nameInputField = new JTextField(_holidaySet.getDescriptiveName());

		label.setFont(STANDARD_FONT);

		JPanel nameInputPanel = new JPanel(new BorderLayout(2, 0));
		nameInputPanel.add(label, BorderLayout.WEST);
		nameInputPanel.add(_nameInputField);
		contentPane.add(nameInputPanel, BorderLayout.NORTH);

		// Enter and focus loss both send, so pressing Enter and then leaving the field sends the
		// same name twice.
		if (makeEditsLive) {
			EditNameListener nameListener = new EditNameListener();
			_nameInputField.addFocusListener(nameListener);
			_nameInputField.addActionListener(nameListener);
		}
	}

	protected JPanel createStandardHolidaysPanel(boolean makeEditsLive) {
		JPanel standardHolidaysPanel = new JPanel(new BorderLayout());
		standardHolidaysPanel.setBorder(GuiUtil.createBoldTitledBorder("Standard Holidays"));

		// Order matters: init creates the widgets the later steps use; decorate sets the day-after
		// state before listeners are attached, so that setup sends no message.
		initStandardHolidaysPanelComponents();

		// configure standard holidays widgets
		decorateStandardHolidaysPanelComponents();

		addListenersToStandardHolidaysPanelComponents(makeEditsLive);

		addComponentsToStandardHolidaysPanel(standardHolidaysPanel);

		return standardHolidaysPanel;
	}

	/**
	 * Create and return the panel pane for custom holidays.
	 * 
	 * @return the panel
	 */
	protected JPanel createCustomHolidaysPanel(boolean makeEditsLive) {
		JPanel customHolidaysPanel = new JPanel(new GridBagLayout());
		customHolidaysPanel.setBorder(GuiUtil.createBoldTitledBorder("Custom Holidays"));

		// Components must exist before layout and listeners reference them; the list content comes
		// from the set's RecurringDate entries.
		initCustomHolidaysPanelComponents();

		// layout
		addComponentsToCustomHolidaysPanel(customHolidaysPanel);

		// add action to listeners
		addListenersToCustomHolidaysPanelComponents(makeEditsLive);

		return customHolidaysPanel;
	}

	/**
	 * Create and return the panel pane for work exceptions.
	 * 
	 * @return the panel
	 */
	protected JPanel createWorkExceptionsPanel(boolean makeEditsLive) {
		JPanel workExceptionsPanel = new JPanel(new GridBagLayout());
		workExceptionsPanel.setBorder(GuiUtil.createBoldTitledBorder("Work Exceptions"));

		initWorkExceptionsPanelComponents();

		// layout
		addComponentsToWorkExceptionsPanel(workExceptionsPanel);

		// add action to listeners
		addListenersToWorkExceptionsPanelComponents(makeEditsLive);

		return workExceptionsPanel;
	}

	// ------------------------------
	// standard holidays panel methods
	// ------------------------------
	private void initStandardHolidaysPanelComponents() {
		_shToolBar = new JToolBar();

		_selectAllBtn = new JButton("All", GuiUtil.SELECT_ALL_ICON);
		_shToolBar.add(_selectAllBtn);

		_shToolBar.add(new JToolBar.Separator());

		_selectNoneBtn = new JButton("None", GuiUtil.SELECT_NONE_ICON);
		_shToolBar.add(_selectNoneBtn);

		// create one checkBox for each holiday
		_checkBoxes = new ArrayList<RoutineExceptionCheckBox>();
		// Each constructed checkbox looks itself up in the set, so it starts checked when the set
		// already holds the same class.
		for (RoutineException holiday : HolidayLoader.getHolidays()) {
			RoutineExceptionCheckBox reCheckBox = new RoutineExceptionCheckBox(holiday);
			_checkBoxes.add(reCheckBox);

			// decorateStandardHolidaysPanelComponents casts this checkbox's holiday, so the loader
			// must supply a ThanksgivingDay; if it supplies several, the last one is kept.
			if (holiday instanceof ThanksgivingDay) {
				_thanksgivingCB = reCheckBox;
			}
		}

		_dayAfterThanksgivingCB = new JCheckBox("include day after");
	}

	private void decorateStandardHolidaysPanelComponents() {
		_shToolBar.setFloatable(false);

		_selectAllBtn.setToolTipText("Select all");
		_selectNoneBtn.setToolTipText("Select none");

		// config Thanksgiving Day checkbox
		ThanksgivingDay tDay = (ThanksgivingDay) _thanksgivingCB._routineException;
		// Day-after starts checked only when Thanksgiving is in the set and the stored copy
		// includes the day after; it is enabled only while Thanksgiving is checked.
		boolean selected = _thanksgivingCB.isSelected() && tDay.includesDayAfter();
		_dayAfterThanksgivingCB.setSelected(selected);
		_dayAfterThanksgivingCB.setEnabled(_thanksgivingCB.isSelected());
	}

	private void addListenersToStandardHolidaysPanelComponents(boolean makeEditsLive) {
		_selectAllBtn.addActionListener(new ChangeSelectionStateForAllCheckBoxes(true));
		_selectNoneBtn.addActionListener(new ChangeSelectionStateForAllCheckBoxes(false));

		// An action listener fires only on user clicks, not on setSelected calls, which is why the
		// All/None handler updates the day-after checkbox itself.
		_thanksgivingCB.addActionListener(new ThanksgivingDayCheckBoxListener());

		if (makeEditsLive) {
			EditRoutineListener routineListener = new EditRoutineListener();

			for (RoutineExceptionCheckBox checkBox : _checkBoxes) {
				// Item listeners fire on any state change, including those made by All/None, so
				// pressing All sends one message for each checkbox whose state actually flips.
				checkBox.addItemListener(routineListener);
			}

			_dayAfterThanksgivingCB.addItemListener(routineListener);
		}
	}

	private void addComponentsToStandardHolidaysPanel(JPanel standardHolidaysPanel) {
		standardHolidaysPanel.add(_shToolBar, BorderLayout.NORTH);

		// panel to hold holiday checkboxes
		JPanel checkBoxPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// gridy is incremented before each add, so the first checkbox lands in row 1 and row 0
		// stays empty.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;

		for (RoutineExceptionCheckBox reCheckBox : _checkBoxes) {
			gbc.gridy++;
			checkBoxPanel.add(reCheckBox, gbc);

			if (reCheckBox == _thanksgivingCB) {
				gbc.gridy++;
				// Puts day-after in the row directly under Thanksgiving, indented 20 pixels, then
				// resets the inset for the following checkboxes.
				gbc.insets.left = 20;
				checkBoxPanel.add(_dayAfterThanksgivingCB, gbc);
				gbc.insets.left = 0;
			}
		}

		// add vertical filler
		gbc.gridy++;
		// The filler row absorbs all spare height, so the checkboxes stay packed at the top of the
		// scroll pane.
		gbc.weighty = 1;
		checkBoxPanel.add(new JPanel(), gbc);

		// now add everything to a scroll pane
		JScrollPane scrollPane = new JScrollPane(checkBoxPanel);
		scrollPane.setBorder(null);

		standardHolidaysPanel.add(scrollPane);
	}

	// --------------------------------
	// custom holiday panel methods
	// --------------------------------
	private void initCustomHolidaysPanelComponents() {
		// tool bar
		_chToolBar = new JToolBar();

		_chAddBtn = new JButton(SchedulingGuiUtil.ADD_ICON);
		_chToolBar.add(_chAddBtn);

		_chEditBtn = new JButton(SchedulingGuiUtil.EDIT_ICON);
		_chToolBar.add(_chEditBtn);

		_chRemoveBtn = new JButton(SchedulingGuiUtil.DELETE_ICON);
		_chToolBar.add(_chRemoveBtn);

		// holiday list
		_customHolidaysList = new JList(new HolidayListModel(getCurrentCustomHolidays()));

		// configure components
		_chToolBar.setFloatable(false);
		_chAddBtn.setToolTipText("Add holiday");
		_chEditBtn.setToolTipText("Edit holiday(s)");
		_chEditBtn.setEnabled(false); // will be enabled when a holiday is
										// selected
		_chRemoveBtn.setToolTipText("Remove holiday(s)");
		_chRemoveBtn.setEnabled(false); // will be enabled when a holiday is
										// selected
	}

	private void addComponentsToCustomHolidaysPanel(JPanel customHolidaysPanel) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		customHolidaysPanel.add(_chToolBar, gbc);

		gbc.gridy++;
		// The list's scroll pane takes all remaining height and width under the toolbar.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		customHolidaysPanel.add(new JScrollPane(_customHolidaysList), gbc);
	}

	private void addListenersToCustomHolidaysPanelComponents(boolean makeEditsLive) {
		// true makes the adder create RecurringDate entries for this list; the work exceptions
		// panel passes false for WorkException.
		_chAddBtn.addActionListener(new RoutineExceptionAdder(true, makeEditsLive));
		_chEditBtn.addActionListener(new RoutineExceptionEditer(_customHolidaysList, makeEditsLive));
		_chRemoveBtn.addActionListener(new RoutineExceptionRemover(_customHolidaysList, makeEditsLive));

		// Keeps the edit and remove buttons enabled only while a row is selected and the panel is
		// editable.
		_customHolidaysList.addListSelectionListener(new CustomHolidaysListSelectionListener());
	}

	// --------------------------------
	// work exceptions panel methods
	// --------------------------------
	private void initWorkExceptionsPanelComponents() {
		// tool bar
		_weToolBar = new JToolBar();

		_weAddBtn = new JButton(SchedulingGuiUtil.ADD_ICON);
		_weToolBar.add(_weAddBtn);

		_weEditBtn = new JButton(SchedulingGuiUtil.EDIT_ICON);
		_weToolBar.add(_weEditBtn);

		_weRemoveBtn = new JButton(SchedulingGuiUtil.DELETE_ICON);
		_weToolBar.add(_weRemoveBtn);

		// list
		_workExceptionsList = new JList(new HolidayListModel(getCurrentWorkExceptions()));

		// configure components
		_weToolBar.setFloatable(false);
		_weAddBtn.setToolTipText("Add work exception");
		_weEditBtn.setToolTipText("Edit work exception(s)");
		_weEditBtn.setEnabled(false); // will be enabled when a we is selected
		_weRemoveBtn.setToolTipText("Remove work exception(s)");
		_weRemoveBtn.setEnabled(false); // will be enabled when a we is selected
	}

	private void addComponentsToWorkExceptionsPanel(JPanel workExceptionsPanel) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		workExceptionsPanel.add(_weToolBar, gbc);

		gbc.gridy++;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		workExceptionsPanel.add(new JScrollPane(_workExceptionsList), gbc);
	}

	private void addListenersToWorkExceptionsPanelComponents(boolean makeEditsLive) {
		// false selects the WorkException branch of the adder and its work exceptions list model.
		_weAddBtn.addActionListener(new RoutineExceptionAdder(false, makeEditsLive));
		_weEditBtn.addActionListener(new RoutineExceptionEditer(_workExceptionsList, makeEditsLive));
		_weRemoveBtn.addActionListener(new RoutineExceptionRemover(_workExceptionsList, makeEditsLive));

		_workExceptionsList.addListSelectionListener(new WorkExceptionsListSelectionListener());
	}

	// --------------------------------
	// utility methods
	// --------------------------------
	protected List<RoutineException> getSelectedHolidays() {
		// Reads the configured property on every call, so the checkboxes and both lists each see
		// the set's contents at the moment they are built.
		List<RoutineException> selectedHolidays = (List<RoutineException>) _holidaySet.getPropertyValue(_holidaysProperty);
		return AuroraUtil.nullSafe(selectedHolidays);
	}

	protected List<RoutineException> getCurrentCustomHolidays() {
		List<RoutineException> customHolidays = new ArrayList<RoutineException>();
		for (RoutineException routineException : getSelectedHolidays()) {
			// Only RecurringDate instances go to the custom list; work exceptions are filtered the
			// same way by WorkException below.
			if (routineException instanceof RecurringDate) {
				customHolidays.add(routineException);
			}
		}
		return customHolidays;
	}

	protected List<RoutineException> getCurrentWorkExceptions() {
		List<RoutineException> customHolidays = new ArrayList<RoutineException>();
		for (RoutineException routineException : getSelectedHolidays()) {
			if (routineException instanceof WorkException) {
				customHolidays.add(routineException);
			}
		}
		return customHolidays;
	}

	//
	// PRIVATE INNER CLASSES
	//

	private final class EditNameListener implements FocusListener, ActionListener {
		@Override
		public void focusLost(FocusEvent e) {
			sendEditNameMsg();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			sendEditNameMsg();
		}

		@Override
		public void focusGained(FocusEvent e) {
		}
	}

	private final class EditRoutineListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Sends the full current input whenever a standard checkbox or the day-after checkbox
			// is checked or unchecked.
			if ((e.getStateChange() == ItemEvent.SELECTED) || (e.getStateChange() == ItemEvent.DESELECTED)) {
				sendEditRoutinesMsg();
			}
		}
	}

	//
	// ----- private inner classes -----
	//

	/**
	 * List model for holiday lists.
	 */
	private class HolidayListModel extends AbstractListModel {
		private static final long serialVersionUID = 1L;

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// classes state
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private final List<RoutineException> _holidays;

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// constructor
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private HolidayListModel(List<RoutineException> holidays) {
			this._holidays = holidays;
		}

		// -------------------------
		// AbstractListModel Impls
		// -------------------------
		@Override
		public Object getElementAt(int index) {
			// The list displays holiday names, while getHolidayAt gives callers the underlying
			// object for the same index.
			return _holidays.get(index).getName();
		}

		@Override
		public int getSize() {
			return _holidays.size();
		}

		// -------------------------
		// helper methods
		// -------------------------
		private RoutineException getHolidayAt(int index) {
			return _holidays.get(index);
		}

		private List<RoutineException> getHolidayList() {
			// Returns the live backing list rather than a copy, so callers can see and change the
			// model's contents directly.
			return _holidays;
		}

		private void insertHoliday(RoutineException holiday) {
			// Appends at the end and reports that single index; with 3 entries the new one goes to
			// index 3 and the event covers 3..3.
			int size = _holidays.size();
			_holidays.add(size, holiday);
			fireIntervalAdded(holiday, size, size);
		}

		private void removeHolidayAt(int index) {
			// Removes first so listeners notified of the interval already see the smaller size.
			Object obj = _holidays.remove(index);
			fireIntervalRemoved(obj, index, index);
		}
	}

	//
	// ----- private inner classes -----
	//

	private class RoutineExceptionCheckBox extends JCheckBox {
		private static final long serialVersionUID = 1L;

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// classes state
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private RoutineException _routineException;

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// constructor
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private RoutineExceptionCheckBox(RoutineException routineException) {
			// initialize
			this._routineException = routineException;
			setText(_routineException.getName());
			// The loader instance supplies the label text; if the set holds an object of the exact
			// same class, that object replaces it so its stored properties (such as Thanksgiving's
			// day-after flag) are kept.
			RoutineException reCopy = findCopyInHolidaySet();
			setSelected(reCopy != null);
			if (reCopy != null) {
				this._routineException = reCopy; // substitute actual holiday
													// copy from HolidaySet
													// because such a copy may
													// have properties
			}
		}

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// private methods
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private RoutineException findCopyInHolidaySet() {
			for (RoutineException routineException : getSelectedHolidays()) {
				// Exact class equality, so subclasses do not match, and the first matching entry
				// in the set wins.
				if (_routineException.getClass() == routineException.getClass()) { // match
																					// found
					return routineException;
				}
			}
			return null;
		}
	}

	//
	// ----- protected inner classes -----
	//

	protected class PerformEditingAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		protected PerformEditingAction() {
			// The action is labelled OK; it sends both messages whether or not edits were live.
			super("OK");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Routine list first, then the name, then the completion flag.
			sendEditRoutinesMsg();

			sendEditNameMsg();

			_editingCompleted = true;
		}
	}

	//
	// ----- private inner classes -----
	//

	/**
	 * Selects or deselects all standard holiday checkboxes.
	 */
	private class ChangeSelectionStateForAllCheckBoxes implements ActionListener {
		private final boolean _state;

		private ChangeSelectionStateForAllCheckBoxes(boolean state) {
			this._state = state;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			for (RoutineExceptionCheckBox reCheckBox : _checkBoxes) {
				// setSelected fires each checkbox's item listeners, so in live mode this can send
				// several routine messages.
				reCheckBox.setSelected(_state);
			}
			// Day-after mirrors the chosen state: All checks and enables it, None clears and
			// disables it.
			_dayAfterThanksgivingCB.setSelected(_state);
			_dayAfterThanksgivingCB.setEnabled(_state);
		}
	}

	private class ThanksgivingDayCheckBoxListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JCheckBox checkBox = (JCheckBox) e.getSource();
			boolean selected = checkBox.isSelected();

			// Unchecking Thanksgiving also clears and disables day-after, so getHolidaysInput
			// never pairs a day-after choice with an unchecked Thanksgiving.
			_dayAfterThanksgivingCB.setEnabled(selected);
			if (!selected) {
				_dayAfterThanksgivingCB.setSelected(false);
			}
		}
	}

	/**
	 * Action to add a new holiday.
	 */
	private class RoutineExceptionAdder implements ActionListener {
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// classes state
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private final boolean _forCustomHolidays; // flag indicating whether this
													// is an adder for a custom
													// holiday
		private final boolean _makeEditsLive;

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// constructor
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private RoutineExceptionAdder(boolean forCustomHolidays, boolean makeEditsLive) {
			this._forCustomHolidays = forCustomHolidays;
			this._makeEditsLive = makeEditsLive;
		}

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// ActionListener Impl
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		@Override
		public void actionPerformed(ActionEvent ae) {
			// A new default instance is shown in a modal dialog and inserted only if the dialog is
			// confirmed.
			RoutineException routineException = getNewRoutineExceptionInstance();
			if (routineException != null) {
				boolean result = maybeConfigureHoliday(routineException);
				if (result) { // set edited
					getHolidayListModel().insertHoliday(routineException);
				}
				// In live mode the message also goes out after Cancel, carrying the unchanged
				// input.
				if (_makeEditsLive) {
					sendEditRoutinesMsg();
				}
			}
		}

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// private methods
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private RoutineException getNewRoutineExceptionInstance() {
			if (_forCustomHolidays) {
				RecurringDate customHoliday = new RecurringDate();
				customHoliday.setName("Custom Holiday");
				return customHoliday;
			} else {
				return new WorkException();
			}
		}

		private boolean maybeConfigureHoliday(RoutineException holiday) {
			// display routine exception config dialog
			@SuppressWarnings("rawtypes")
			RoutineExceptionConfigPanel configPanel = _configPanelFactory.getConfigPanel(holiday);
			// Blocks until the dialog closes; applyChanges copies the dialog input into the new
			// instance only after a true result.
			boolean result = GuiUtil.showDialog(holiday.getName(), configPanel, true, Dialog.ModalityType.APPLICATION_MODAL);
			if (!result) {
				return false;
			}

			configPanel.applyChanges();
			return true;
		}

		private HolidayListModel getHolidayListModel() {
			if (_forCustomHolidays) {
				return (HolidayListModel) _customHolidaysList.getModel();
			} else {
				return (HolidayListModel) _workExceptionsList.getModel();
			}
		}
	}

	/**
	 * Gives user a chance to edit a custom holiday or work exception.
	 */
	private class RoutineExceptionEditer implements ActionListener {
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// classes state
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private final JList _list;
		private final boolean _makeEditsLive;

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// constructor
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private RoutineExceptionEditer(JList list, boolean makeEditsLive) {
			this._list = list;
			this._makeEditsLive = makeEditsLive;
		}

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// ActionListener Impl
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent e) {
			// getSelectedIndex gives the lowest selected row, so with several rows selected only
			// that one is edited.
			int selected = _list.getSelectedIndex();
			if (selected != -1) {
				// get holiday
				HolidayListModel listModel = (HolidayListModel) _list.getModel();
				RoutineException holiday = listModel.getHolidayAt(selected);

				// display routine exception config dialog
				RoutineExceptionConfigPanel routineExceptionConfigPanel = _configPanelFactory.getConfigPanel(holiday);
				if ((routineExceptionConfigPanel != null) && GuiUtil.showDialog(holiday.getName(), routineExceptionConfigPanel, true, Dialog.ModalityType.APPLICATION_MODAL)) {
					routineExceptionConfigPanel.applyChanges();
					// The edit changes the object in place without a model event, so repainting is
					// what makes a changed name visible in the list.
					_list.repaint();
					if (_makeEditsLive) {
						sendEditRoutinesMsg();
					}
				}
			}
		}
	}

	/**
	 * Action to remove selected custom holidays and work exceptions.
	 */
	private class RoutineExceptionRemover implements ActionListener {
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// classes state
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private final JList _list;
		private boolean _makeEditsLive;

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// constructor
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private RoutineExceptionRemover(JList list, boolean makeEditsLive) {
			this._list = list;
			this._makeEditsLive = makeEditsLive;
		}

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// ActionListener Impl
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -

		@Override
		public void actionPerformed(ActionEvent e) {
			// remove selected holidays
			HolidayListModel listModel = (HolidayListModel) _list.getModel();
			// Collects the selected objects first, then finds each one's current index, so earlier
			// removals cannot shift later ones; e.g. selecting rows 1 and 3 of [A,B,C,D] removes
			// B, then finds D at index 2.
			for (RoutineException holiday : getSelectedHolidays()) {
				int index = listModel.getHolidayList().indexOf(holiday);
				listModel.removeHolidayAt(index);
			}
			if (_makeEditsLive) {
				sendEditRoutinesMsg();
			}
		}

		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// private methods
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private List<RoutineException> getSelectedHolidays() {
			List<RoutineException> selectedHolidays = new ArrayList<RoutineException>();
			// This getSelectedHolidays hides the panel's method of the same name and returns only
			// this list's selected entries, in index order.
			int[] selIndices = _list.getSelectedIndices();
			HolidayListModel listModel = (HolidayListModel) _list.getModel();
			for (int i = 0; i < selIndices.length; i++) {
				selectedHolidays.add(listModel.getHolidayAt(selIndices[i]));
			}
			return selectedHolidays;
		}
	}

	/**
	 * Listener for custom holidays list
	 */
	private class CustomHolidaysListSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Ignores events in the middle of a drag selection and acts only on the final
			// selection.
			if (!e.getValueIsAdjusting()) {
				boolean enable = _editable && (_customHolidaysList.getSelectedIndex() != -1);
				_chEditBtn.setEnabled(enable);
				_chRemoveBtn.setEnabled(enable);
			}
		}
	}

	/**
	 * Listener for work exceptions list.
	 */
	private class WorkExceptionsListSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				// The same rule as the custom holidays listener, applied to the work exceptions
				// buttons.
				boolean enable = _editable && (_workExceptionsList.getSelectedIndex() != -1);
				_weEditBtn.setEnabled(enable);
				_weRemoveBtn.setEnabled(enable);
			}
		}
	}
}
