/*
 * Builds a Swing editor for one work assignment: a label field, a resource picker and a tabbed set
 * of schedule panels, and turns the user's choices into dispatcher messages that edit the
 * assignment's activity, resource options and calendar. The constructor lays out the widgets and
 * fills them from the assignment. showDialog then wraps the editor in a dialog whose OK button
 * runs applyChanges. applyChanges reads times, dates, flow values and workdays from whichever tab
 * is selected, since each tab is a SchedulePanel subclass answering the same questions in its own
 * way. Dates are de-baselined when loaded and re-baselined when saved, so the two steps must stay
 * paired.
 */
package com.drarator.boeing.ui.view.workassignments;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.IngrainedPropertyDictionary;
import com.drarator.aurora.model.rules.CreateResourceOptionElement;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.util.ButtonSelectedCondition;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.util.UIConditions;
import com.drarator.aurora.ui.view.calendar.ShiftHoursWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkAssignmentEditor extends JComponent implements I_WorkAssignmentEditor {
	private static final long serialVersionUID = 2409411471506598865L;
	private static final Logger LOGGER = LoggerFactory.getLogger(WorkAssignmentEditor.class);

	/**
	 * Source of every value shown on load; its activity and calendar identifiers are also the
	 * targets of the messages sent by applyChanges.
	 */
	protected final WorkAssignment _assignment;
	/**
	 * Holds the selected resources or resource sets as a list of Identifier;
	 * EveryDayPanel.getWorkdays reads it too, so workdays on that tab follow the current
	 * selection, not the saved one.
	 */
	protected final EditorWidget _resourceWidget;
	protected final JTextField _labelField;

	protected final SchedulingGuiDataModel _dataModel;

	/**
	 * Only the panels that match the assignment type are built in buildSchedulePanel; for the
	 * root-calendar type the other three stay null, and for every other type the no-calendar panel
	 * stays null.
	 */
	private OneTimePanel _oneTimePanel;
	private OneTimeNoCalendarPanel _oneTimeNoCalendarPanel;
	private EveryDayPanel _everyDayPanel;
	private SelectedDaysPanel _selectedDaysPanel;
	protected JTabbedPane _schedulePanel;

	/**
	 * Layout must come before setValuesFromAssignment, because the panel fields are created inside
	 * buildSchedulePanel and would still be null otherwise.
	 */
	public WorkAssignmentEditor(SchedulingGuiDataModel dataModel, WorkAssignment assn) {
		_dataModel = dataModel;

		_assignment = assn;

		_labelField = new JTextField();

		_resourceWidget = Slot.getEditorWidgetFactory().createEditorWidget(new TypeMultiplicity("ResourceOrSet", true));

		setLayout(new BorderLayout());
		Box labelRow = Box.createHorizontalBox();
		labelRow.add(new JLabel("Label: "));
		labelRow.add(_labelField);
		Box resourceRow = Box.createHorizontalBox();
		resourceRow.add(new JLabel("Resources: "));
		resourceRow.add(_resourceWidget);

		_schedulePanel = new JTabbedPane();

		Box top = Box.createVerticalBox();
		top.add(labelRow);
		top.add(resourceRow);
		add(top, BorderLayout.NORTH);
		add(buildSchedulePanel(), BorderLayout.CENTER);

		setValuesFromAssignment();
	}

	/**
	 * Chooses the tabs from the assignment type: the root-calendar type gets a single no-calendar
	 * tab, and every other type gets the one-time, every-day and selected-days tabs;
	 * layoutComponents returns the panel itself so it can be built and added in one expression.
	 */
	protected JTabbedPane buildSchedulePanel() {
		_schedulePanel = new JTabbedPane();
		if (_assignment.getWorkAssignmentType(_dataModel) == WorkAssignment.WorkAssignmentType.ONE_TIME_ROOT_CAL) {
			_oneTimeNoCalendarPanel = new OneTimeNoCalendarPanel().layoutComponents();
			_schedulePanel.addTab("One Time", _oneTimeNoCalendarPanel);
		} else {
			_oneTimePanel = new OneTimePanel().layoutComponents();
			_everyDayPanel = new EveryDayPanel().layoutComponents();
			_selectedDaysPanel = new SelectedDaysPanel().layoutComponents();
			_schedulePanel.addTab("One Time", _oneTimePanel);
			_schedulePanel.addTab("Every Day", _everyDayPanel);
			_schedulePanel.addTab("Selected Days", _selectedDaysPanel);
		}

		return _schedulePanel;
	}

	/**
	 * Fills every built panel, not only the selected one, so switching tabs after opening shows
	 * the assignment's values on each; it relies on getWorkAssignmentType returning the same type
	 * that buildSchedulePanel saw, or it would reach a null panel.
	 */
	protected void setValuesFromAssignment() {
		_labelField.setText(_assignment.getLabel());

		_resourceWidget.setValue(_assignment.getResources());

		WorkAssignment.WorkAssignmentType assignmentType = _assignment.getWorkAssignmentType(_dataModel);
		switch (assignmentType) {
		case ONE_TIME:
			_schedulePanel.setSelectedComponent(_oneTimePanel);
			break;
		case ONE_TIME_ROOT_CAL:
			_schedulePanel.setSelectedComponent(_oneTimeNoCalendarPanel);
			break;
		case EVERY_DAY:
			_schedulePanel.setSelectedComponent(_everyDayPanel);
			break;
		// Any type other than the three named ones opens on the selected-days tab.
		default:
			_schedulePanel.setSelectedComponent(_selectedDaysPanel);
			break;
		}

		if (assignmentType == WorkAssignment.WorkAssignmentType.ONE_TIME_ROOT_CAL) {
			_oneTimeNoCalendarPanel.setValuesFromAssignment();
		} else {
			_oneTimePanel.setValuesFromAssignment();
			_everyDayPanel.setValuesFromAssignment();
			_selectedDaysPanel.setValuesFromAssignment();
		}

	}

	/**
	 * Sends the edits as separate dispatcher messages in a fixed order: activity attributes,
	 * removal of the current resource options, creation of the new ones, then the calendar
	 * routines and name. A ParseException from a badly typed time leaves getShiftStart or
	 * getShiftEnd before anything is sent and reaches the OK handler, which shows warnUser and
	 * keeps the dialog open.
	 */
	protected void applyChanges() throws Exception {
		ShaiCalendar startOfTime = (ShaiCalendar) _dataModel.getGlobalValue("start_of_time");
		ShaiCalendar endOfTime = (ShaiCalendar) _dataModel.getGlobalValue("end_of_time");

		// Every tab added in buildSchedulePanel is a SchedulePanel, so the cast holds for
		// whichever tab is showing.
		SchedulePanel schedulePanel = (SchedulePanel) _schedulePanel.getSelectedComponent();

		// The activity wrapper is fetched before the edit message goes out; its resource
		// requirements are read later to decide which options to destroy.
		ActivityWrapper activity = _dataModel.getActivity(_assignment.getActivity());

		double shiftStart = schedulePanel.getShiftStart();
		double shiftEnd = schedulePanel.getShiftEnd();

		// A failure in ShiftHoursWidget's conversion is shown in a message box and ends the method
		// before any message is sent.
		try {
			/** convert shift start/end to internal shift hours */
			double convertedStart = ShiftHoursWidget.getInternalShiftStart(shiftStart, shiftEnd, false);
			double convertedEnd = ShiftHoursWidget.getInternalShiftEnd(convertedStart, shiftEnd, false);
			System.out.println("st " + shiftStart + "-->" + convertedStart);
			System.out.println("en " + shiftEnd + "-->" + convertedEnd);
			shiftStart = convertedStart;
			shiftEnd = convertedEnd;
		} catch (Exception e) {
			Window w = SwingUtilities.getWindowAncestor(this);
			JOptionPane.showMessageDialog(w, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Workday indices run from 0 to 6 and are matched against the same range in the routine
		// loop further down.
		Set<Integer> workdays = schedulePanel.getWorkdays();

		List<AttributeValue> slotsChanged = Lists.newArrayList();

		// The label text is written to both the name and the IP Number attribute, so the two
		// always match after an edit.
		slotsChanged.add(new AttributeValue("name", _labelField.getText()));
		slotsChanged.add(new AttributeValue("IP Number", _labelField.getText()));

		// The two branches write the same four attributes. Flow mode widens the calendar dates to
		// the global start and end of time and stores the flow numbers, while calendar mode stores
		// the picked dates and clears the flow numbers to null, so only one mode's values stay in
		// effect.
		if (schedulePanel.isFlowBasedDate()) {
			slotsChanged.add(new AttributeValue("early start date", startOfTime));

			slotsChanged.add(new AttributeValue("late end date", endOfTime));

			slotsChanged.add(new AttributeValue("flow based early start date", schedulePanel.getFlowStart()));

			slotsChanged.add(new AttributeValue("flow based late end date", schedulePanel.getFlowEnd()));
		} else {

			ShaiCalendar startDate = schedulePanel.getStartDate();
			ShaiCalendar endDate = schedulePanel.getEndDate();
			// Mirrors SchedulePanel.getDeBaselinedDate: the stored baseline is divided by 3600
			// before use, so 21600 is passed on as 6.0; a missing or zero baseline leaves the
			// picked dates unchanged, and null dates pass through as null.
			Long dayBaseline = (Long) GuiFacade.getGuiDataModel().getGlobal("calendarBaseline");
			if (dayBaseline != null && dayBaseline != 0L) {
				startDate = null == startDate ? null : SchedulingCalendar.reBaselineDate(startDate, dayBaseline / 60.0 / 60.0, false);
				endDate = null == endDate ? null : SchedulingCalendar.reBaselineDate(endDate, dayBaseline / 60.0 / 60.0, false);
			}

			slotsChanged.add(new AttributeValue("early start date", startDate));

			slotsChanged.add(new AttributeValue("late end date", endDate));

			slotsChanged.add(new AttributeValue("flow based early start date", null));

			slotsChanged.add(new AttributeValue("flow based late end date", null));
		}

		slotsChanged.add(new AttributeValue("days duration", -1.0));

		AuroraMessage editActivity = new AuroraMessage("GuiEditActivity");
		editActivity.setField(EditActivity.ID_PROP, _assignment.getActivity());
		editActivity.setField(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
		editActivity.setField(EditActivity.EDIT_CONTEXT_PROP, "user edit");
		GuiFacade.getDispatcher().sendMessage(editActivity);

		// Every requirement found on the activity is destroyed from option 0 before the chosen
		// resources are recreated there, so the saved set ends up equal to the widget's list
		// rather than merged with the old one.
		List<Identifier> requirements = AuroraUtil.flatten(activity.getResourceRequirements());
		for (Identifier requirementId : requirements) {
			AuroraMessage destroy = new AuroraMessage("GuiDestroyResourceOptionElement");
			destroy.setField("resourceOptionElement", requirementId);
			destroy.setField("whichOption", 0);
			GuiFacade.getDispatcher().sendMessage(destroy);
		}

		@SuppressWarnings("unchecked")
		List<Identifier> resources = (List<Identifier>) _resourceWidget.getValue();

		// One create message is sent per selected entry; an empty list leaves the activity with
		// none in option 0.
		for (Identifier resourceOrSet : resources) {
			AuroraMessage create = new AuroraMessage("GuiCreateResourceOptionElement");
			create.setField(CreateResourceOptionElement.ID_PROP, _assignment.getActivity());
			create.setField("resource", resourceOrSet);
			create.setField("whichOption", 0);
			create.setField("quantity", -1.0);
			GuiFacade.getDispatcher().sendMessage(create);
		}

		// Root-calendar assignments have no calendar of their own to edit, so routines and the
		// calendar name are only touched for the other types.
		if (_assignment.getWorkAssignmentType(_dataModel) != WorkAssignment.WorkAssignmentType.ONE_TIME_ROOT_CAL) {
			SchedulingCalendarWrapper calendar = _dataModel.getCalendarElement(_assignment.getCalendar());
			// Only the first routine is edited, and the changes go into a new Routine built from
			// it rather than the one held by the wrapper; the edited copy is sent as the new
			// routines value.
			Routine routine = calendar.getRoutines().get(0);
			routine = new Routine(routine);

			DailyRoutine workRoutine = new DailyRoutine();
			DailyRoutine nonWorkRoutine = new DailyRoutine();
			// The shift is stored as a start and a length, so a start of 7.0 and an end of 15.5
			// give an 8.5-hour shift; the same work routine object is reused for every chosen day,
			// and non-work days get a routine with no shifts.
			workRoutine.addShift(shiftStart, shiftEnd - shiftStart, "Work Assignment");
			// Day indices 0 to 6 select the daily routine slot; an index missing from workdays
			// gets the empty routine, so unticked days lose any earlier shifts.
			for (int day = 1; day <= 7; day++) {
				int dayIndex = day - 1;
				routine.setDailyRoutineForIndex(dayIndex, workdays.contains(dayIndex) ? workRoutine : nonWorkRoutine);
			}

			AuroraMessage editRoutines = new AuroraMessage("GuiEditCalendar");
			editRoutines.setField(EditCalendar.ID_PROP, _assignment.getCalendar());
			editRoutines.setField("property", "routines");
			editRoutines.setField("action", "edit");
			editRoutines.setField("value", routine);
			GuiFacade.getDispatcher().sendMessage(editRoutines);

			// The calendar is renamed after the label, for example "Line A" becomes "Line A
			// Calendar".
			AuroraMessage editName = new AuroraMessage("GuiEditCalendar");
			editName.setField(EditCalendar.ID_PROP, _assignment.getCalendar());
			editName.setField("property", "name");
			editName.setField("action", "edit");
			editName.setField("value", _labelField.getText() + " Calendar");
			GuiFacade.getDispatcher().sendMessage(editName);
		}
	}

	@Override
	public void showDialog(Component parent) {
		Window parentWindow = SwingUtilities.getWindowAncestor(parent);
		final HighlightedDialog dialog = new HighlightedDialog(parentWindow, "Edit Work Assignment");
		JPanel buttons = new JPanel();
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		buttons.add(ok);
		buttons.add(cancel);

		// The dialog closes only when applyChanges returns without throwing; on an exception the
		// dialog stays open so the user can correct the input.
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					applyChanges();
					dialog.dispose();
				} catch (Exception exception) {
					warnUser(dialog, exception);
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		dialog.add(this, BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);

		// Making OK the default button lets Enter in any field apply the changes.
		dialog.getRootPane().setDefaultButton(ok);

		dialog.pack();
		dialog.setLocationRelativeTo(parentWindow);
		dialog.highlightContents();
		dialog.setVisible(true);
	}

	/**
	 * Shows the exception text under a fixed heading in an HTML-formatted dialog owned by the edit
	 * dialog.
	 */
	protected void warnUser(Dialog parent, Exception exception) {
		JOptionPane.showConfirmDialog(parent, String.format("<html>Could not edit work assignment<br>%s</html>", exception.getMessage()));
	}

	// ----------------------------------------------
	// Panels
	// ----------------------------------------------

	protected abstract class SchedulePanel extends JComponent {
		private static final long serialVersionUID = -623289556425263768L;

		/**
		 * Shared base for every tab: these two text fields hold typed shift times and feed
		 * getShiftStart and getShiftEnd, while subclasses supply dates, workdays and, where
		 * offered, flow values.
		 */
		protected final JTextField _startTimeField;
		protected final JTextField _endTimeField;

		public SchedulePanel() {
			_startTimeField = new JTextField();
			_endTimeField = new JTextField();
		}

		/**
		 * Must be called once after construction; subclasses set a MigLayout first, because
		 * addTimeComponents passes MigLayout constraint strings.
		 */
		public abstract SchedulePanel layoutComponents();

		protected void addTimeComponents() {
			add(new JLabel("From: "), "");
			add(_startTimeField, "grow,gap 5");
			add(new JLabel("To: "), "");
			add(_endTimeField, "grow,wrap");
		}

		public abstract ShaiCalendar getStartDate();

		public abstract ShaiCalendar getEndDate();

		/**
		 * Reverses the baseline shift that applyChanges applies on save, using the same 3600
		 * divisor, so a date round-trips through the editor unchanged; null input returns null and
		 * a missing or zero baseline returns the date as given.
		 */
		public ShaiCalendar getDeBaselinedDate(ShaiCalendar date) {
			if (null == date) return null;
			Long dayBaseline = (Long) GuiFacade.getGuiDataModel().getGlobal("calendarBaseline");
			if (dayBaseline != null && dayBaseline != 0L) {
				ShaiCalendar deBaselinedDate = SchedulingCalendar.deBaselineDate(date, (dayBaseline / 60.0 / 60.0), false);
				return deBaselinedDate;
			}
			return date;
		}

		/**
		 * Defaults for panels without a flow option: calendar dates are always used and both flow
		 * values are null.
		 */
		public boolean isFlowBasedDate() {
			return false;
		}

		public Integer getFlowStart() {
			return null;
		}

		public Integer getFlowEnd() {
			return null;
		}

		/**
		 * Implementations return day indices 0 to 6; applyChanges marks exactly those indices as
		 * workdays.
		 */
		public abstract Set<Integer> getWorkdays();

		public double getShiftStart() throws ParseException {
			return parseHours(_startTimeField.getText());
		}

		public double getShiftEnd() throws ParseException {
			return parseHours(_endTimeField.getText());
		}

		/**
		 * Accepts whole hours with optional minutes and surrounding spaces, such as "7" or " 7:30
		 * "; a decimal like "7.5" or an empty field does not match.
		 */
		private final Pattern pattern = Pattern.compile("\\s*(\\d+)(?::(\\d+))?\\s*");

		/**
		 * "7:30" yields 7 + 30/60 = 7.5 and "8" yields 8.0; minutes are not range-checked, so
		 * "7:90" yields 8.5. Any non-matching text throws ParseException, which applyChanges lets
		 * propagate to the OK handler.
		 */
		private double parseHours(String text) throws ParseException {
			Matcher matcher = pattern.matcher(text);
			if (matcher.matches()) {
				String hour = matcher.group(1);
				String minute = matcher.group(2);

				double hours = Integer.parseInt(hour);
				if (minute != null) {
					hours += Integer.parseInt(minute) / 60.0;
				}

				return hours;
			}
			throw new ParseException("Could not parse time: " + text, 0);
		}

		/**
		 * Starts from empty fields so an assignment without a calendar, or whose first routine has
		 * no workday, shows blank times. Otherwise it reads shift 0 of the first workday routine,
		 * for example a start of 6.0 with 8.5 hours gives an end of 14.5.
		 */
		public void setValuesFromAssignment() {
			_startTimeField.setText("");
			_endTimeField.setText("");

			if (_assignment.getCalendar() != null) {
				SchedulingCalendarWrapper calendar = _dataModel.getCalendarElement(_assignment.getCalendar());
				Routine routine = calendar.getRoutines().get(0);

				DailyRoutine workRoutine = routine.getFirstWorkdayRoutine();
				if (null != workRoutine) {
					double start = workRoutine.getShiftStart(0);
					double end = start + workRoutine.getShiftHours(0);

					_startTimeField.setText(WorkAssignmentOverview.formatHours(start, true));
					_endTimeField.setText(WorkAssignmentOverview.formatHours(end, false));
				}
			}
		}

		protected void setStartTimeField(double startHours) {
			_startTimeField.setText(WorkAssignmentOverview.formatHours(startHours, true));
		}

		protected void setEndTimeField(double endHours) {
			_endTimeField.setText(WorkAssignmentOverview.formatHours(endHours, false));
		}
	}

	/**
	 * Single-day tab: either one calendar date or one flow number, with the end taken as the
	 * following day or following flow number.
	 */
	private class OneTimePanel extends SchedulePanel {
		private static final long serialVersionUID = -2802468441254965154L;
		private final JDateChooser _datePicker;
		private final EditorWidget _flowField;
		private final JRadioButton _dateRadio;
		private final JRadioButton _flowRadio;
		private final JLabel _dateLabel1;
		private final JLabel _dateLabel2;

		public OneTimePanel() {
			super();

			_datePicker = new JDateChooser();

			// This raw date is replaced by the de-baselined one when the outer constructor calls
			// setValuesFromAssignment.
			if (_assignment.getCalendarStart() != null) {
				_datePicker.setDate(_assignment.getCalendarStart().getTime());
			}

			IngrainedProperty propertyMetadata = IngrainedPropertyDictionary.getMetadata(BoeingActivityPropertyMap.class, "flow based early start date");
			_flowField = Slot.getEditorWidgetFactory().createEditorWidget(new TypeMultiplicity(propertyMetadata.type(), propertyMetadata.aggregate()));

			_dateRadio = new JRadioButton("Calendar");
			_dateRadio.setOpaque(false);
			_dateLabel1 = new JLabel("Date:");

			_flowRadio = new JRadioButton("Flow");
			_flowRadio.setOpaque(false);
			_dateLabel2 = new JLabel("Date:");

			// Each radio enables only its own label and input, so the inactive choice is greyed
			// out; selecting the calendar radio here sets that state before any values load.
			UIConditions.setEnabled(new ButtonSelectedCondition(_dateRadio), _dateLabel1, _datePicker);
			UIConditions.setEnabled(new ButtonSelectedCondition(_flowRadio), _dateLabel2, _flowField);

			Buttons.newButtonGroup(_dateRadio, _flowRadio);
			_dateRadio.setSelected(true);

			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		@Override
		public OneTimePanel layoutComponents() {
			setLayout(new MigLayout("fillx,nogrid"));

			addTimeComponents();

			add(_dateRadio, "sg hdr");
			add(_dateLabel1);
			add(_datePicker, "grow,wrap");
			add(_flowRadio, "sg hdr");
			add(_dateLabel2);
			add(_flowField, "grow,wrap");

			return this;
		}

		/**
		 * A stored flow start wins over any calendar date: the flow radio is chosen and the picker
		 * cleared; otherwise the de-baselined calendar start fills the picker and the flow field
		 * is cleared.
		 */
		@Override
		public void setValuesFromAssignment() {
			super.setValuesFromAssignment();

			if (_assignment.getFlowStart() != null) {
				_flowRadio.setSelected(true);
				_datePicker.setDate(null);
				_flowField.setValue(_assignment.getFlowStart());
			} else {
				_dateRadio.setSelected(true);
				ShaiCalendar startDate = getDeBaselinedDate(_assignment.getCalendarStart());
				_datePicker.setDate(null == startDate ? null : startDate.getTime());
				_flowField.setValue(null);
			}
		}

		@Override
		public ShaiCalendar getStartDate() {
			Date date = _datePicker.getDate();
			if (date != null) {
				return new ShaiCalendar(date);
			}
			return null;
		}

		/**
		 * A picked day D gives a start of D and an end of D plus one day, so a one-time assignment
		 * always covers a full day span; with no pick both dates are null.
		 */
		@Override
		public ShaiCalendar getEndDate() {
			Date date = _datePicker.getDate();
			if (date != null) {
				ShaiCalendar end = new ShaiCalendar(date);
				end.add(Calendar.DAY_OF_MONTH, 1);
				return end;
			}
			return null;
		}

		@Override
		public boolean isFlowBasedDate() {
			return _flowRadio.isSelected();
		}

		@Override
		public Integer getFlowStart() {
			try {
				return (Integer) _flowField.getValue();
			} catch (Exception e) {
				LOGGER.warn("Exception getting flow value", e);
				return null;
			}
		}

		/**
		 * Derived from the start rather than its own field, so a flow start of 12 gives an end of
		 * 13; a missing or unreadable start gives null.
		 */
		@Override
		public Integer getFlowEnd() {
			Integer flowStart = getFlowStart();
			if (flowStart != null) {
				return flowStart + 1;
			}

			return null;
		}

		/**
		 * A one-time assignment counts every weekday, returning all indices 0 to 6.
		 */
		@Override
		public Set<Integer> getWorkdays() {
			Set<Integer> workdays = new HashSet<Integer>();
			for (int day = 1; day <= 7; day++) {
				int dayIndex = day - 1;
				workdays.add(dayIndex);
			}

			return workdays;
		}
	}

	/**
	 * Date-range tab with separate start and end, chosen either as calendar dates or as flow
	 * numbers; SelectedDaysPanel reuses its layout and fields.
	 */
	private class EveryDayPanel extends SchedulePanel {
		private static final long serialVersionUID = 6257169950577821673L;
		private final JDateChooser _startPicker;
		private final JDateChooser _endPicker;
		private final JRadioButton _dateRadio;
		private final JRadioButton _flowRadio;
		private final EditorWidget _flowStartField;
		private final EditorWidget _flowEndField;
		private final JLabel _startLabel1;
		private final JLabel _endLabel1;
		private final JLabel _startLabel2;
		private final JLabel _endLabel2;

		public EveryDayPanel() {
			super();

			_startPicker = new JDateChooser();
			_endPicker = new JDateChooser();

			// Fixes only the width of both pickers at 125 pixels and keeps their natural height.
			_startPicker.setPreferredSize(new Dimension(125, _startPicker.getPreferredSize().height));
			_endPicker.setPreferredSize(new Dimension(125, _endPicker.getPreferredSize().height));

			IngrainedProperty startMetadata = IngrainedPropertyDictionary.getMetadata(BoeingActivityPropertyMap.class, "flow based early start date");
			_flowStartField = Slot.getEditorWidgetFactory().createEditorWidget(new TypeMultiplicity(startMetadata.type(), startMetadata.aggregate()));
			IngrainedProperty endMetadata = IngrainedPropertyDictionary.getMetadata(BoeingActivityPropertyMap.class, "flow based late end date");
			_flowEndField = Slot.getEditorWidgetFactory().createEditorWidget(new TypeMultiplicity(endMetadata.type(), endMetadata.aggregate()));

			// These initial values are overwritten by setValuesFromAssignment, which also picks
			// the radio and de-baselines the dates.
			_startPicker.setDate(_assignment.getCalendarStart() == null ? null : _assignment.getCalendarStart().getTime());
			_flowStartField.setValue(_assignment.getFlowStart());
			_endPicker.setDate(_assignment.getCalendarEnd() == null ? null : _assignment.getCalendarEnd().getTime());
			_flowEndField.setValue(_assignment.getFlowEnd());

			_startLabel1 = new JLabel("Start:");
			_endLabel1 = new JLabel("End:");
			_startLabel2 = new JLabel("Start:");
			_endLabel2 = new JLabel("End:");

			_dateRadio = new JRadioButton("Calendar");
			_dateRadio.setOpaque(false);

			_flowRadio = new JRadioButton("Flow");
			_flowRadio.setOpaque(false);

			Buttons.newButtonGroup(_dateRadio, _flowRadio);

			UIConditions.setEnabled(new ButtonSelectedCondition(_dateRadio), _startLabel1, _endLabel1, _startPicker, _endPicker);
			UIConditions.setEnabled(new ButtonSelectedCondition(_flowRadio), _startLabel2, _endLabel2, _flowStartField, _flowEndField);

			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			_dateRadio.setSelected(true);
		}

		@Override
		public EveryDayPanel layoutComponents() {
			setLayout(new MigLayout("fillx,nogrid"));

			addTimeComponents();
			addCalendarComponents();

			return this;
		}

		/**
		 * The "sg hdr" and "sg lbl" constraints put the radios and labels into MigLayout size
		 * groups, and the empty labels fill the radio column on the end rows so the End labels
		 * line up under the Start labels.
		 */
		protected void addCalendarComponents() {
			add(_dateRadio, "sg hdr");
			add(_startLabel1, "sg lbl");
			add(_startPicker, "grow,wrap");
			add(new JLabel(), "sg hdr");
			add(_endLabel1, "sg lbl");
			add(_endPicker, "grow,wrap");

			add(_flowRadio, "sg hdr");
			add(_startLabel2, "sg lbl");
			add(_flowStartField, "grow,wrap");
			add(new JLabel(), "sg hdr");
			add(_endLabel2, "sg lbl");
			add(_flowEndField, "grow,wrap");
		}

		/**
		 * Same rule as the one-time tab: a stored flow start selects flow mode and clears both
		 * pickers; otherwise both calendar dates are de-baselined and both flow fields are
		 * cleared.
		 */
		@Override
		public void setValuesFromAssignment() {
			super.setValuesFromAssignment();

			if (_assignment.getFlowStart() != null) {
				_flowRadio.setSelected(true);
				_startPicker.setDate(null);
				_endPicker.setDate(null);
				_flowStartField.setValue(_assignment.getFlowStart());
				_flowEndField.setValue(_assignment.getFlowEnd());
			} else {
				_dateRadio.setSelected(true);
				ShaiCalendar startDate = getDeBaselinedDate(_assignment.getCalendarStart());
				_startPicker.setDate(null == startDate ? null : startDate.getTime());
				ShaiCalendar endDate = getDeBaselinedDate(_assignment.getCalendarEnd());
				_endPicker.setDate(null == endDate ? null : endDate.getTime());
				_flowStartField.setValue(null);
				_flowEndField.setValue(null);
			}
		}

		@Override
		public ShaiCalendar getEndDate() {
			Date date = _endPicker.getDate();
			return date == null ? null : new ShaiCalendar(date);
		}

		@Override
		public ShaiCalendar getStartDate() {
			Date date = _startPicker.getDate();
			return date == null ? null : new ShaiCalendar(date);
		}

		@Override
		public boolean isFlowBasedDate() {
			return _flowRadio.isSelected();
		}

		@Override
		public Integer getFlowStart() {
			try {
				return (Integer) _flowStartField.getValue();
			} catch (Exception e) {
				LOGGER.warn("Exception getting flow value", e);
				return null;
			}
		}

		@Override
		public Integer getFlowEnd() {
			try {
				return (Integer) _flowEndField.getValue();
			} catch (Exception e) {
				LOGGER.warn("Exception getting flow value", e);
				return null;
			}
		}

		/**
		 * Workdays come from the resources currently chosen in the outer widget, not from the
		 * calendar; if reading the widget fails, an empty list is passed instead.
		 */
		@Override
		public Set<Integer> getWorkdays() {
			List<Identifier> selectedResources;
			try {
				selectedResources = (List<Identifier>) _resourceWidget.getValue();
			} catch (Exception e) {
				e.printStackTrace();
				selectedResources = Collections.emptyList();
			}

			return _assignment.deriveWorkdaysFromResources(_dataModel, selectedResources);
		}
	}

	/**
	 * Tab used only for root-calendar assignments: start and end each combine a date with a time
	 * of day from a spinner, and no calendar routine is edited on save.
	 */
	private class OneTimeNoCalendarPanel extends SchedulePanel {
		private static final long serialVersionUID = -2802468441254965154L;
		private final JDateChooser _startDatePicker;
		private final JDateChooser _endDatePicker;
		private final JSpinner _startTimeSpinner;
		private final JSpinner _endTimeSpinner;

		public OneTimeNoCalendarPanel() {
			super();

			_startDatePicker = new JDateChooser();
			SpinnerModel startModel = new SpinnerDateModel();
			_startTimeSpinner = new JSpinner(startModel);
			JComponent startEditor = new JSpinner.DateEditor(_startTimeSpinner, "HH:mm");
			_startTimeSpinner.setEditor(startEditor);
			// The chooser's text fields are made read-only and widened to 50 columns, so the date
			// can only change through the chooser's other controls.
			for (Component comp : _startDatePicker.getComponents()) {
				if (comp instanceof JTextField) {
					((JTextField) comp).setColumns(50);
					((JTextField) comp).setEditable(false);
				}
			}

			if (_assignment.getCalendarStart() != null) {
				_startDatePicker.setDate(_assignment.getCalendarStart().getTime());
				_startTimeSpinner.setValue(_assignment.getCalendarStart().getTime());
			}

			_endDatePicker = new JDateChooser();
			SpinnerModel endModel = new SpinnerDateModel();
			_endTimeSpinner = new JSpinner(endModel);
			JComponent endEditor = new JSpinner.DateEditor(_endTimeSpinner, "HH:mm");
			_endTimeSpinner.setEditor(endEditor);
			for (Component comp : _endDatePicker.getComponents()) {
				if (comp instanceof JTextField) {
					((JTextField) comp).setColumns(50);
					((JTextField) comp).setEditable(false);
				}
			}

			if (_assignment.getCalendarEnd() != null) {
				_endDatePicker.setDate(_assignment.getCalendarEnd().getTime());
				_endTimeSpinner.setValue(_assignment.getCalendarEnd().getTime());
			}

			IngrainedPropertyDictionary.getMetadata(BoeingActivityPropertyMap.class, "flow based early start date");

			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		@Override
		public OneTimeNoCalendarPanel layoutComponents() {
			setLayout(new MigLayout("fillx,nogrid"));

			addTimeComponents();

			return this;
		}

		/**
		 * Replaces the inherited text fields with date and time pickers, so the base class's time
		 * fields are never placed in this panel.
		 */
		@Override
		protected void addTimeComponents() {
			add(new JLabel("From: "), "");
			add(_startDatePicker, "grow,gap 5");
			add(_startTimeSpinner, "grow,wrap");
			add(new JLabel("To: "), "");
			add(_endDatePicker, "grow,gap 5");
			add(_endTimeSpinner, "grow,wrap");
		}

		/**
		 * Reads the hour and minute of the spinner's date, so 14:45 gives 14 + 45/60 = 14.75; a
		 * non-Date value gives 0. It never throws, despite the declared ParseException.
		 */
		@Override
		public double getShiftStart() throws ParseException {
			Object spinnerValue = _startTimeSpinner.getValue();
			return spinnerValue instanceof Date ? ((Date) spinnerValue).getHours() + ((Date) spinnerValue).getMinutes() / 60.0 : 0;
		}

		@Override
		public double getShiftEnd() throws ParseException {
			Object spinnerValue = _endTimeSpinner.getValue();
			return spinnerValue instanceof Date ? ((Date) spinnerValue).getHours() + ((Date) spinnerValue).getMinutes() / 60.0 : 0;
		}

		/**
		 * After the base fill, the pickers and spinners take the de-baselined start and end; a
		 * null date clears the picker but leaves the spinner at its previous time.
		 */
		@Override
		public void setValuesFromAssignment() {
			super.setValuesFromAssignment();

			ShaiCalendar startDate = getDeBaselinedDate(_assignment.getCalendarStart());
			_startDatePicker.setDate(null == startDate ? null : startDate.getTime());
			if (null != startDate) {
				_startTimeSpinner.setValue(startDate.getTime());
			}

			ShaiCalendar deBaselinedEnd = getDeBaselinedDate(_assignment.getCalendarEnd());
			ShaiCalendar endDate = null == deBaselinedEnd ? null : deBaselinedEnd.clone();
			_endDatePicker.setDate(null == endDate ? null : endDate.getTime());
			if (null != endDate) {
				_endTimeSpinner.setValue(endDate.getTime());
			}
		}

		/**
		 * Combines the picked day with the spinner's time through setHours; the catch only
		 * satisfies the getShiftStart signature, since the override never throws.
		 */
		@Override
		public ShaiCalendar getStartDate() {
			Date date = _startDatePicker.getDate();
			if (date != null) {
				ShaiCalendar augmentedDate = new ShaiCalendar(date);
				try {
					augmentedDate.setHours(getShiftStart());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return augmentedDate;
			}
			return null;
		}

		@Override
		public ShaiCalendar getEndDate() {
			Date date = _endDatePicker.getDate();
			if (date != null) {
				ShaiCalendar augmentedDate = new ShaiCalendar(date);
				try {
					augmentedDate.setHours(getShiftEnd());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return augmentedDate;
			}
			return null;
		}

		@Override
		public boolean isFlowBasedDate() {
			return false;
		}

		@Override
		public Integer getFlowStart() {
			return null;
		}

		@Override
		public Integer getFlowEnd() {
			return null;
		}

		/**
		 * Returns all indices 0 to 6, although applyChanges skips the routine edit for this tab's
		 * assignment type.
		 */
		@Override
		public Set<Integer> getWorkdays() {
			Set<Integer> workdays = new HashSet<Integer>();
			for (int day = 1; day <= 7; day++) {
				int dayIndex = day - 1;
				workdays.add(dayIndex);
			}

			return workdays;
		}
	}

	/**
	 * Adds weekday check boxes to the every-day layout; the ticked boxes, not the selected
	 * resources, decide the workdays for this tab.
	 */
	private class SelectedDaysPanel extends EveryDayPanel {
		private static final long serialVersionUID = 6218008495321592313L;

		private final Map<Integer, JCheckBox> _checkBoxes;
		private final JPanel _daysPanel;

		public SelectedDaysPanel() {
			super();

			_checkBoxes = new HashMap<Integer, JCheckBox>();
			// With a nonzero row count, GridLayout ignores the column count and uses four columns
			// for seven boxes, giving four on the first row and three on the second.
			JPanel checksPanel = new JPanel(new GridLayout(2, 5));
			checksPanel.setOpaque(false);
			// Keys are weekday numbers 1 to 7 as passed to getShortWeekdayName; the box for key 1
			// is placed last.
			for (int day : new int[] { 2, 3, 4, 5, 6, 7, 1 }) {
				JCheckBox check = new JCheckBox(ShaiCalendar.getShortWeekdayName(day));
				check.setOpaque(false);
				checksPanel.add(check);
				_checkBoxes.put(day, check);
			}

			JButton none = new JButton("Clear");
			JButton all = new JButton("All");
			all.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setAll(true);
				}
			});
			none.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setAll(false);
				}
			});

			JPanel buttons = new JPanel(new GridLayout(2, 1));
			buttons.setOpaque(false);
			buttons.add(all);
			buttons.add(none);

			_daysPanel = new JPanel(new BorderLayout());
			_daysPanel.setOpaque(false);
			_daysPanel.add(checksPanel, BorderLayout.CENTER);
			_daysPanel.add(buttons, BorderLayout.EAST);

			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Same as the every-day layout with the day check boxes inserted between the time row and
		 * the calendar rows.
		 */
		@Override
		public SelectedDaysPanel layoutComponents() {
			setLayout(new MigLayout("fillx,nogrid"));

			addTimeComponents();
			add(_daysPanel, "grow,wrap");
			addCalendarComponents();

			return this;
		}

		private void setAll(boolean selected) {
			for (JCheckBox check : _checkBoxes.values()) {
				check.setSelected(selected);
			}
		}

		/**
		 * Ticks each box whose weekday the calendar's first routine marks as a workday; without a
		 * calendar the boxes stay as they were, unticked on first open.
		 */
		@Override
		public void setValuesFromAssignment() {
			super.setValuesFromAssignment();

			if (_assignment.getCalendar() != null) {
				SchedulingCalendarWrapper calendar = _dataModel.getCalendarElement(_assignment.getCalendar());
				Routine routine = calendar.getRoutines().get(0);
				for (int day = 1; day <= 7; day++) {
					_checkBoxes.get(day).setSelected(routine.isWeekdayWorkday(day));
				}
			}
		}

		/**
		 * Key 2 becomes index 1 and key 1 becomes index 0, matching the index applyChanges uses
		 * for each daily routine slot; with no box ticked the set is empty and every day gets the
		 * empty routine.
		 */
		@Override
		public Set<Integer> getWorkdays() {
			Set<Integer> workdays = new HashSet<Integer>();
			for (int day = 1; day <= 7; day++) {
				if (_checkBoxes.get(day).isSelected()) {
					int dayIndex = day - 1;
					workdays.add(dayIndex);
				}
			}
			return workdays;
		}
	}
}
