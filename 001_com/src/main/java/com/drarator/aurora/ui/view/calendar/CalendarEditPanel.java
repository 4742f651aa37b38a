/*
 * Lets the user edit one scheduling calendar's name, description, routines and holiday set. Edits
 * never change the calendar wrapper directly. Each change goes out as a "GuiEditCalendar" message
 * through the dispatcher. The panel listens for "DomainSetValue" messages to refresh its holiday
 * set display. It also listens for "calendarSelection" data-change events, which make it save
 * pending edits, tear down its widgets and rebuild them for the new calendar. The holiday set
 * actions are enabled or disabled only through RoleManager, so user level as well as editability
 * decides whether their buttons work.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class CalendarEditPanel extends JPanel implements Subscriber, 
		AbstractNotifierListener<DataChangeEvent> {

	private static final long serialVersionUID = 1L;
	/**
	 * Text shown in the holiday set field when the calendar has no holiday set assigned.
	 */
	private static final String NO_HOLIDAY_SET_TEXT = "";
	
	private JLabel _nameLabel;
	private JTextField _nameField;
	
	private JLabel _descLabel;
	private JTextArea _descArea;
	private JScrollPane _descScroll;
	
	private JPanel _holidaySetPanel;
	private JLabel _holidaySetLabel;
	private JTextField _holidaySetField;
	private Action _selectHolidaySetAction;
	private Action _editHolidaySetAction;
	private Action _clearHolidaySetAction;

	/**
	 * Labels whose enabled state follows setEditable; trackLabels refills the list on every
	 * rebuild, because create makes new label objects each time.
	 */
	private final List<JLabel> _labels;

	private AbstractRoutineEditor _routineEditor;


	
	/**
	 * Calendar currently shown; changedState replaces it. initComponents dereferences it, so it
	 * must be non-null whenever create runs, including from the constructor.
	 */
	private SchedulingCalendarWrapper _calendar = null;
	
	/**
	 * Last value passed to setEditable. It starts false, and receiveMsg reuses it when it
	 * recomputes action enablement.
	 */
	private boolean _editable;

	public CalendarEditPanel(SchedulingCalendarWrapper calendar,
			SchedulingGuiDataModel dataModel) {
		super(new GridBagLayout());
		
		_labels = new ArrayList<JLabel>();
		
		_calendar = calendar;
		
		// A null data model is allowed; the panel then never sees calendar selection changes.
		if (dataModel != null) {
			dataModel.getCalendarTreeData().addDataChangeListener(this);
		}

		GuiFacade.getDispatcher().subscribeToMessage("DomainSetValue", this);

		// Gray one-pixel line on top only, plus 5 pixels of padding on every side.
		Border outsideBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray);
		Border insideBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));

		create();
	}

	/**
	 * Ignores messages with no uniqueName or with another calendar's name. The holiday set is
	 * reread from the GUI data model rather than from the message, and every path returns true.
	 */
	public boolean receiveMsg(AuroraMessage msg) {
		Identifier id = (Identifier)msg.getField("uniqueName");
		if (id == null) return true;

		if (id.equals(_calendar.getUniqueName())) {
			List<AttributeValue> attlist = 
					(List<AttributeValue>)msg.getField("changedAttributes");
			if (attlist == null || attlist.isEmpty()) return true;
			// Only the first changed attribute is checked, so a message listing "holidays" later
			// in the list does not refresh the field.
			if ("holidays".equals(attlist.get(0).getAttribute())) {
				HolidaySetWrapper holidaySet = getHolidaySet();
				if (holidaySet == null) {
					_holidaySetField.setText("");
				} else {
					_holidaySetField.setText(holidaySet.toString());
				}
				
				// look to RoleManager for appropriate enablement for actions
				RoleManager.getInstance().setConditionallyEnabled(
					_selectHolidaySetAction, _editable);
				
				// Edit and clear need both an editable panel and an assigned holiday set; select
				// needs only editability.
				boolean enable = (_editable && holidaySet != null);
				RoleManager.getInstance().setConditionallyEnabled(
						_editHolidaySetAction, enable);
				RoleManager.getInstance().setConditionallyEnabled(
						_clearHolidaySetAction, enable);
			}
		}
		return true;
	}
	
	/**
	 * The read-only state is captured before the rebuild, because the new text fields start
	 * editable. saveChanges must run before _calendar is replaced, since it compares the old
	 * fields with the old calendar and addresses its messages to that calendar. The routine editor
	 * is closed before removeAll drops it.
	 */
	public void changedState(DataChangeEvent dce) {
		String prop = dce.getPropertyName();
		if (prop != null && prop.equals("calendarSelection")) {
			SchedulingCalendarWrapper calendar = (SchedulingCalendarWrapper)dce.getNewValue();
			boolean readOnly = !_nameField.isEditable();
			saveChanges();
			clearWidgets();
			removeAll();
			_calendar = calendar;
			create();
			if (readOnly) {
				setEditable(false);
			}
			
			// Needed after removeAll and re-adding children, otherwise the new layout is not
			// computed or drawn.
			validate();
			repaint();
		}
	}

	/**
	 * Must be called only after create, since it dereferences the fields and the routine editor
	 * that create makes.
	 */
	public void setEditable(boolean editable) {
		_editable = editable;
		_nameField.setEditable(editable);
		_descArea.setEditable(editable);
		_routineEditor.setEditable(editable);
	
		// look to RoleManager for appropriate enablement for actions
		RoleManager.getInstance().setConditionallyEnabled(
				_selectHolidaySetAction, editable);
		
		boolean enable = (editable && getHolidaySet() != null);
		RoleManager.getInstance().setConditionallyEnabled(
				_editHolidaySetAction, enable);
		RoleManager.getInstance().setConditionallyEnabled(
				_clearHolidaySetAction, enable);
		
		for (JLabel label : _labels) {
			label.setEnabled(editable);
		}
	}

	/**
	 * Order matters: trackLabels needs the labels from initComponents, decorateComponents styles
	 * the tracked labels, and addComponents needs every widget built.
	 */
	private void create() {
		initComponents();
		trackLabels();
		decorateComponents();
		addListenersToComponents();
		addComponents();
	}

	/**
	 * Each save sends a message only when its text differs from the calendar's current value, so
	 * calling this with no edits sends nothing.
	 */
	private void saveChanges() {
		if (_calendar == null) return;
		saveName();
		saveDescription();
	}

	private void clearWidgets() {
		_routineEditor.closing();
	}
	
	/**
	 * Resolves the calendar's holiday set identifier to its wrapper through the GUI data model;
	 * returns null when there is no calendar or no set.
	 */
	private HolidaySetWrapper getHolidaySet() {

		// Return the holiday set element

		if (_calendar == null) return null;
		Identifier holidaySet = _calendar.getHolidaySet();
		if (holidaySet == null) return null;
		SchedulingGuiDataModel sgdm =
			GuiFacade.getGuiDataModel();
		HolidaySetWrapper wrapper = sgdm.getHolidaySetElement(holidaySet);
		return wrapper;
	}

	/**
	 * Builds fresh widgets from the calendar's current values on every call, so a rebuild shows
	 * the new calendar and drops the old references.
	 */
	private void initComponents() {
		_nameLabel = new JLabel("Name ");
		_nameField = new JTextField(_calendar.getDescriptiveName());

		_descLabel = new JLabel("Description", SwingConstants.LEFT);
		_descArea = new JTextArea(_calendar.getDescription(), 4, 30);
		_descScroll = new JScrollPane(_descArea);

		_routineEditor = new CompoundRoutineEditor(_calendar);

		initHolidaySetPanelComponents();
		buildHolidaySetPanel();
	}

	private void trackLabels() {
		_labels.clear();
		_labels.add(_nameLabel);
		_labels.add(_descLabel);
		_labels.add(_holidaySetLabel);
	}

	private void decorateComponents() {
		for (JLabel label : _labels) {
			label.setFont(GuiUtil.DEFAULT_BOLD_FONT);
		}
		
		_descArea.setLineWrap(true);
		_descArea.setWrapStyleWord(true);
		// Gives the text area the default text field font so that description and name look alike.
		_descArea.setFont(new JTextField().getFont());
		_descScroll.setPreferredSize(new Dimension(100, 75));

		_routineEditor.setMinimumSize(new Dimension(100, 200));
		_routineEditor.setPreferredSize(new Dimension(100, 350));
	}

	/**
	 * Edits are sent when a field loses focus; changedState calls saveChanges for text still
	 * focused when the calendar selection changes.
	 */
	private void addListenersToComponents() {
		_nameField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				saveName();
			}
		});

		_descArea.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				saveDescription();
			}
		});
		
	}

	private void addComponents() {
		// Replaces the GridBagLayout set in the constructor. It uses one filling column and wraps
		// after each add, so each component gets its own row, and the trailing push gives extra
		// vertical space to the gap after the fourth row.
		setLayout(new MigLayout("fill, wrap 1", "[fill]", "[][][][]push"));

		add(buildInputWidgetPanel(_nameLabel, _nameField, BorderLayout.WEST));
		add(buildInputWidgetPanel(_descLabel, _descScroll, BorderLayout.NORTH));

		add(_routineEditor);
	
		add(_holidaySetPanel);
	}

	/**
	 * Sends the calendar's unique name, the property and the new text. The wrapper is not updated
	 * here; the message is this method's only output.
	 */
	private void saveName() {
		if (!_nameField.getText().equals(_calendar.getDescriptiveName())) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("name", _calendar.getUniqueName());
			data.put("property", "name");
			data.put("value", _nameField.getText());			
			// Request name change
			GuiFacade.getDispatcher().sendMessage(
					new AuroraMessage("GuiEditCalendar", data));
		}
	}

	private void saveDescription() {
		if (!_descArea.getText().equals(_calendar.getDescription())) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("name", _calendar.getUniqueName());
			data.put("property", "description");
			data.put("value", _descArea.getText());			
			// Request description change
			GuiFacade.getDispatcher().sendMessage(
					new AuroraMessage("GuiEditCalendar", data));
		}
	}

	/**
	 * All three actions start disabled and are registered with RoleManager at regular-user level;
	 * setEditable or receiveMsg enables them later.
	 */
	private void initHolidaySetPanelComponents() {
		_holidaySetLabel = new JLabel("Holiday Set", SwingConstants.LEFT);
		_holidaySetField = new JTextField(getHolidaySetName());
		_holidaySetField.setEditable(false);

		_selectHolidaySetAction = 
				new AbstractAction("Select", SchedulingGuiUtil.HOL_SET_ICON) {
			public void actionPerformed(ActionEvent ae) {
				onSelectHolidaySet();
			}
		};
		// look to RoleManager for conditional enablement of action
		RoleManager.getInstance().setConditionallyEnabled(
				_selectHolidaySetAction, false);
		RoleManager.getInstance().registerAction(
				UserAuthority.UserLevel.REGULAR_USER, _selectHolidaySetAction);
		
		_editHolidaySetAction = 
				new AbstractAction("Edit", GuiUtil.OPEN_ICON) {
			public void actionPerformed(ActionEvent ae) {
				editHolidaySet();
			}
		};
		// look to RoleManager for conditional enablement of action
		RoleManager.getInstance().setConditionallyEnabled(
				_editHolidaySetAction, false);
		RoleManager.getInstance().registerAction(
				UserAuthority.UserLevel.REGULAR_USER, _editHolidaySetAction);		
		
		_clearHolidaySetAction = 
				new AbstractAction("Clear", GuiUtil.DELETE_ICON) {
			public void actionPerformed(ActionEvent ae) {
				clearHolidaySet();
			}
		};
		// look to RoleManager for conditional enablement of action
		RoleManager.getInstance().setConditionallyEnabled(
				_clearHolidaySetAction, false);
		RoleManager.getInstance().registerAction(
				UserAuthority.UserLevel.REGULAR_USER, _clearHolidaySetAction);		
	}

	private void buildHolidaySetPanel() {
		_holidaySetPanel = new JPanel(new BorderLayout());
		_holidaySetPanel.add(_holidaySetLabel, BorderLayout.NORTH);
		_holidaySetPanel.add(_holidaySetField, BorderLayout.CENTER);

		String selectTip = "Select a new Holiday Set";
		String editTip = "Edit the selected Holiday Set";
		String clearTip = "Clear the selected Holiday Set";

		// One row of three actions with a matching row of tooltips, in the same order.
		Action[][] actions = {{_selectHolidaySetAction, _editHolidaySetAction,
			_clearHolidaySetAction}};
		String[][] toolTips = {{selectTip, editTip, clearTip}};

		JPanel buttonPanel = GuiUtil.createButtonPanel(actions, toolTips);

		_holidaySetPanel.add(buttonPanel, BorderLayout.EAST);
	}

	private JPanel buildInputWidgetPanel(JLabel label, JComponent inputWidget,
			String labelLoc) {
		JPanel iwPanel = new JPanel(new BorderLayout());
		iwPanel.add(label, labelLoc);
		iwPanel.add(inputWidget);
		return iwPanel;
	}

	private String getHolidaySetName() {
		HolidaySetWrapper holidaySet = getHolidaySet();
		if (holidaySet == null) return NO_HOLIDAY_SET_TEXT;
		return holidaySet.toString();
	}

	/**
	 * Opens a tree selection window preselected with the current set. A null result restores the
	 * field text. An empty list clears the set. Exactly one element is published, shown and
	 * enables edit and clear. Any other size changes nothing.
	 */
	private void onSelectHolidaySet() {
		TreePanelData treeData = GuiFacade.getGuiDataModel()
				.getHolidaySetTreeData();
		List<GuiModelElementWrapper> initialSelection =
				new ArrayList<GuiModelElementWrapper>();
		HolidaySetWrapper holidaySet = getHolidaySet();
		if (holidaySet != null)
			initialSelection.add(holidaySet);
		List<GuiModelElementWrapper> elements = GuiUtil
				.createTreeSelectionWindow("Select Holiday Set", treeData,
						"Select Holiday Set", "Cancel", true, false,
						initialSelection);
		if (elements != null) {
			if (elements.size() == 1) {
				// The cast assumes that the holiday set tree only offers HolidaySetWrapper
				// elements.
				HolidaySetWrapper newHolidaySet = (HolidaySetWrapper) elements
						.get(0);
				publishHolidaySetChanged(newHolidaySet);
				_holidaySetField.setText(newHolidaySet.toString());
				RoleManager.getInstance().setConditionallyEnabled(
						_editHolidaySetAction, true);
				RoleManager.getInstance().setConditionallyEnabled(
						_clearHolidaySetAction, true);
			} else if (elements.size() == 0) {
				clearHolidaySet();
			}
		} else {
			if (holidaySet != null) {
				_holidaySetField.setText(holidaySet.toString());
			}
		}
	}

	/**
	 * Opens a HolidaySetChooser on the current set, which may be null. Only the field text
	 * changes, and only when the chooser reports that editing was completed; no calendar message
	 * is sent here.
	 */
	private void editHolidaySet() {
		HolidaySetWrapper holidaySet = getHolidaySet();
		HolidaySetChooser chooser = new HolidaySetChooser(holidaySet);
		chooser.setVisible(true);
		if (chooser.editingWasCompleted()) {
			_holidaySetField.setText(chooser.getNameInput());
		} 
	}

	/**
	 * Leaves the select action as it is, so the user can still pick a new set after clearing.
	 */
	private void clearHolidaySet() {
		publishHolidaySetCleared();
		_holidaySetField.setText(NO_HOLIDAY_SET_TEXT);
		RoleManager.getInstance().setConditionallyEnabled(
				_editHolidaySetAction, false);
		RoleManager.getInstance().setConditionallyEnabled(
				_clearHolidaySetAction, false);
	}
	
	private void publishHolidaySetChanged(HolidaySetWrapper value) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", _calendar.getUniqueName());
		data.put("property", "holidays");
		// Sends the set's unique name, not the wrapper; publishHolidaySetCleared sends null for
		// the same property.
		data.put("value", value.getUniqueName());
		
		GuiFacade.getDispatcher().sendMessage(
				new AuroraMessage("GuiEditCalendar", data));
	}

	private void publishHolidaySetCleared() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", _calendar.getUniqueName());
		data.put("property", "holidays");
		data.put("value", null);
		
		GuiFacade.getDispatcher().sendMessage(
				new AuroraMessage("GuiEditCalendar", data));
	}
}
