/*
 * Shows a network's work assignments in a table, one row per assignment, with buttons to edit, add
 * and remove them. The table model copies the assignments from a WorkAssignmentModel and then
 * follows its add, remove and update callbacks to stay in step. Edit, Add and Remove send messages
 * to the dispatcher rather than changing data here. Editing an assignment whose calendar is
 * shared, or is the root calendar, can first copy the calendar and point the activity at the copy;
 * that runs as two chained data-change callbacks and opens the editor only at the end. showDialog
 * wraps the panel in a non-modal dialog and calls the model's cleanup when the dialog closes.
 */
package com.drarator.boeing.ui.view.workassignments;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageCallbackOnDataChangeHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.RobustLogicalStringComparator;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Displays a summary of the resource work assignments currently created for
 * resources in a scheduling network.
 */
public class WorkAssignmentOverview extends JComponent {

	private static final long serialVersionUID = -4201597120466245353L;
	/**
	 * One shared date format for the start and end columns, built from
	 * DateFormat.getDateInstance().
	 */
	private static DateFormat DATE_FORMAT = DateFormat.getDateInstance();

	/**
	 * Built per instance because the two date headings depend on _endDateInclusive; the order must
	 * match the column switch in AssnTableModel.getValueAt.
	 */
	private final String[] COLUMN_NAMES;

	private final WorkAssignmentModel _model;
	private final SchedulingGuiDataModel _dataModel;

	private final JTable _table;
	private final AssnTableModel _tableModel;

	private final JButton _editButton;
	private final JButton _addButton;
	/**
	 * When true, the stored end date is shown one day earlier and the date columns are titled
	 * First Date and Last Date.
	 */
	private boolean _endDateInclusive;

	private final JButton _removeButton;

	/**
	 * Static, so every instance passes this same Rectangle to each PositionMemoryDialog it opens.
	 */
	private static final Rectangle SAVED_BOUNDS = new Rectangle();

	public WorkAssignmentOverview(SchedulingGuiDataModel dataModel,
			boolean endDateInclusive) {
		_dataModel = dataModel;
		_endDateInclusive = endDateInclusive;
		COLUMN_NAMES = new String[] {
				"Label",
				"Groups",
				"Schedule",
				_endDateInclusive ? "First Date" : "Start Date",
				_endDateInclusive ? "Last Date" : "End Date" };

		// The model must exist before the table model, which copies its assignments and registers
		// as its listener in the constructor.
		_model = createWorkAssignmentModel(dataModel);

		_tableModel = new AssnTableModel(_model);

		_table = new JTable(_tableModel);
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		GuiUtil.setPreferredColumnWidths(_table, 150);
		// This EditListener handles double-clicks on the table; a second instance handles the Edit
		// button.
		_table.addMouseListener(new EditListener());
		_editButton = new JButton("Edit");
		_addButton = new JButton("Add");
		_removeButton = new JButton("Remove");

		_editButton.addActionListener(new EditListener());
		_addButton.addActionListener(new AddListener());
		_removeButton.addActionListener(new RemoveListener());

		// Both buttons start disabled because nothing is selected yet; the selection listener
		// below turns them on.
		_editButton.setEnabled(false);
		_removeButton.setEnabled(false);

		_table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						ListSelectionModel selectionModel = (ListSelectionModel) e
								.getSource();
						// Edit needs exactly one selected row (min equals max and is not -1),
						// while Remove accepts any selection; selecting rows 2 to 4 gives min 2
						// and max 4, so Edit stays off and Remove turns on.
						_editButton
								.setEnabled(selectionModel
										.getMinSelectionIndex() != -1
										&& selectionModel
												.getMinSelectionIndex() == selectionModel
												.getMaxSelectionIndex());
						_removeButton.setEnabled(selectionModel
								.getMinSelectionIndex() != -1);
					}
				});

		setLayout(new BorderLayout(5, 5));
		add(new JScrollPane(_table), BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
	}

	/**
	 * Overridable factory so subclasses can supply their own model; it is called from the
	 * constructor.
	 */
	protected WorkAssignmentModel createWorkAssignmentModel(
			SchedulingGuiDataModel dataModel) {
		return new WorkAssignmentModel(dataModel);
	}

	public void showDialog(Component c) {
		Window parent = SwingUtilities.getWindowAncestor(c);

		// The false argument makes the dialog non-modal, so the overview stays usable while it is
		// open.
		final PositionMemoryDialog dialog = new PositionMemoryDialog(parent,
				"Edit Work Assignments", false, 480, 200, SAVED_BOUNDS);

		JButton closeButton = new JButton("Close");
		// Both the Close button and the window-closing event call _model.cleanup(), so cleanup
		// runs however the dialog is closed; only the button also disposes the dialog.
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				_model.cleanup();
				dialog.dispose();
			}
		});
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				_model.cleanup();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(_editButton);
		buttons.add(_addButton);
		buttons.add(_removeButton);
		JSeparator separator = new JSeparator(JSeparator.VERTICAL);
		separator.setPreferredSize(new Dimension(separator.getPreferredSize().width, 25));
		buttons.add(separator);
		buttons.add(closeButton);

		dialog.add(this);
		dialog.add(buttons, BorderLayout.SOUTH);

		dialog.setVisible(true);
		// Called after setVisible, once the dialog is showing.
		dialog.highlightContents();
	}

	/**
	 * Formats the hour as a 24 HR time string.
	 */
	public static String formatHours(double hours, boolean isStart) {
		// Negative hours wrap once into the same day, so -1.5 becomes 22.5 and formats as "22:30";
		// values of 24 or more are not wrapped, so 24 gives "24:00".
		if (hours < 0) {
			hours += 24;
		}
		int hour = (int) Math.floor(hours);
		// Minutes that round up to 60 carry into the hour, e.g. 7.999 formats as "8:00".
		int minute = (int) Math.round((hours - hour) * 60);
		if (minute == 60) {
			hour++;
			minute = 0;
		}

		return String.format("%d:%02d", hour, minute);
	}

	/**
	 * One class serves both the table double-click and the Edit button, and each path opens the
	 * editor for the selected row.
	 */
	private class EditListener extends MouseAdapter implements ActionListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Acts only on double-clicks and uses the table's current selection, not the clicked
			// point.
			if (e.getClickCount() == 2) {
				int selectedRow = _table.getSelectedRow();
				if (selectedRow >= 0) {
					WorkAssignment wa = _tableModel.getAssignment(selectedRow);
					editWorkAssignment(wa);
				}
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int selectedRow = _table.getSelectedRow();
			if (selectedRow >= 0) {
				WorkAssignment wa = _tableModel.getAssignment(selectedRow);
				editWorkAssignment(wa);
			}
		}

		/**
		 * The editor opens here only when checkOkToEdit returns true; when a calendar copy is
		 * started, the callbacks open it later.
		 */
		private void editWorkAssignment(WorkAssignment wa) {
			if (checkOkToEdit(wa)) {

				I_WorkAssignmentEditor editor = createWorkAssignmentEditor(wa);
				editor.showDialog(WorkAssignmentOverview.this);
			}
		}

		/**
		 * Returns true to edit at once, and false when the user cancels or when a calendar copy
		 * has been started. One-time assignments on the root calendar skip all checks. Other
		 * assignments on the root calendar must be moved to a copy first. On any other calendar,
		 * the user is asked only if other activities use the same calendar.
		 */
		private boolean checkOkToEdit(WorkAssignment wa) {

			// The root calendar identifier is read from the data model's global value
			// "rootCalendarId".
			Identifier rootCalendar = (Identifier) _dataModel.getGlobalValue("rootCalendarId");
			boolean usesRootCalendar = Objects.equal(wa.getCalendar(),
					rootCalendar);
			SchedulingCalendarWrapper calendar = _dataModel.getCalendarElement(wa.getCalendar());
			// The display name is looked up up front because both warning messages show it.
			String calendarName = GuiFacade.getTerminologyManager().getDisplayName(calendar);

			if (wa.getWorkAssignmentType(_dataModel) == WorkAssignment.WorkAssignmentType.ONE_TIME_ROOT_CAL) {

				// one-time assignment on the root calendar: editing needs no
				// calendar check

			} else {

				boolean ok = true;
				if (!usesRootCalendar) {

					// find other users of the calendar
					List<String> otherUsers = Lists.newArrayList();
					for (Identifier otherId : _dataModel
							.getAllActivityIds(true)) {
						SchedulableWrapper other = _dataModel.getSchedulableElement(otherId);
						// The assignment's own activity is skipped, so only other activities on
						// the same calendar are counted as sharing it.
						if (!Objects.equal(wa.getActivity(), otherId)) {
							if (Objects.equal(wa.getCalendar(),
									other.getCalendar())) {
								String displayName = GuiFacade.getTerminologyManager()
										.getDisplayName(other);
								// Activities with a null or empty display name are listed as
								// "Unnamed Task".
								otherUsers
										.add(displayName == null
												|| "".equals(displayName) ? "Unnamed Task"
												: displayName);
							}
						}
					}

					if (!otherUsers.isEmpty()) {

						Collections.sort(otherUsers,
								new RobustLogicalStringComparator());
						String otherUserString = Joiner.on(", ")
								.join(otherUsers);
						String title = "Editing Shared Calendar";

						StringBuilder message = new StringBuilder();
						message.append("<html>The work assignment calendar <b>");
						message.append(calendarName);
						message.append("</b> is currently assigned to other activities:<br><br>");
						// The joined list is cut after sorting and joining, so a 130-character
						// list shows its first 100 characters followed by "...".
						if (otherUserString.length() > 100) {
							otherUserString = otherUserString.substring(0, 100)
									+ "...";
						}
						message.append("&nbsp;&nbsp;&nbsp;");
						message.append(otherUserString);
						message.append("<br><br>Editing the work assignment will affect the shared calendar unless you create a new calendar");
						message.append("<br>for this work assignment based on the shared calendar.</html>");

						String[] choices = new String[] {
								"Use Shared Calendar", "Create New Calendar",
								"Cancel" };
						String initialValue = "Create New Calendar";
						String[] options = choices;
						int selection = JOptionPane
								.showOptionDialog(
										WorkAssignmentOverview.this,
										message,
										title,
										JOptionPane.YES_NO_CANCEL_OPTION,
										JOptionPane.WARNING_MESSAGE,
										null,
										options,
										initialValue);

						// The selection is an index into choices, or -1
						// (JOptionPane.CLOSED_OPTION) when the dialog is dismissed. Index 0 ("Use
						// Shared Calendar") leaves ok true and edits the shared calendar, 1 starts
						// the copy, and 2 or -1 cancels.
						if (selection == -1 || selection == 2) {
							ok = false;
						} else if (selection == 1) {

							// create a new calendar before editing; the editor opens once the
							// copy is in place
							ok = false;
							copyWorkAssignmentCalendar(wa);
						}
					}
				} else {

					String title = "Editing Root Calendar";

					StringBuilder message = new StringBuilder();
					message.append("<html>The work assignment calendar <b>");
					message.append(calendarName);
					message.append("</b> is the shared 24/7 Calendar.");
					message.append("<br>You must create a new calendar for this work assignment before continuing</html>");

					String[] choices = new String[] { "Create New Calendar",
							"Cancel" };
					String initialValue = "Create New Calendar";
					String[] options = choices;
					int selection = JOptionPane.showOptionDialog(
							WorkAssignmentOverview.this, message, title,
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE, null, options,
							initialValue);

					// Here choices has two entries: 0 starts the copy, while 1 or -1 (dialog
					// closed) cancels; editing is never allowed directly on the root calendar.
					if (selection == -1 || selection == 1) {
						ok = false;
					} else if (selection == 0) {

						// create a new calendar before editing; the editor opens once the
						// copy is in place
						ok = false;
						copyWorkAssignmentCalendar(wa);
					}
				}

				return ok;
			}
			return true;
		}

		/**
		 * Sends a GuiCopyCalendar message with the current calendar as "orig". The helper watches
		 * the calendar tree data for "add calendar" and passes the resulting change event to
		 * _onCalendarAdded.
		 */
		private void copyWorkAssignmentCalendar(WorkAssignment wa) {

			new MessageCallbackOnDataChangeHelper(
					MessagingFacade.uiDispatcher(),
					_dataModel.getCalendarTreeData(), "add calendar",
					_onCalendarAdded(wa))
					.sendMessage(new AuroraMessage("GuiCopyCalendar").setFields("orig", wa.getCalendar()));
		}

		/**
		 * The new value of the change event is taken as the copied calendar's identifier. A
		 * GuiEditActivity message then sets that calendar on the assignment's activity as a "user
		 * edit", and _onActivityCalendarSet runs on the activity's "calendar" change. A null event
		 * or value throws, which ends the chain without opening the editor.
		 */
		private Callback<DataChangeEvent> _onCalendarAdded(final WorkAssignment wa) {

			return new Callback<DataChangeEvent>() {
				public void callback(DataChangeEvent event) {
					if (event == null || event.getNewValue() == null)
						throw new RuntimeException("Failed to copy calendar");

					Identifier newCalendar = (Identifier) event.getNewValue();
					ActivityWrapper activity = _dataModel.getActivity(wa.getActivity());
					new MessageCallbackOnDataChangeHelper(
							MessagingFacade.uiDispatcher(),
							activity.getChangeHandler(), "calendar",
							_onActivityCalendarSet(wa, newCalendar))
							.sendMessage(new AuroraMessage("GuiEditActivity").setFields(EditActivity.ID_PROP,
									wa.getActivity(),
									EditActivity.SLOTS_CHANGED_PROP,
									Arrays.asList(new AttributeValue(
											"calendar", newCalendar)),
											EditActivity.EDIT_CONTEXT_PROP, "user edit"));
				}
			};
		}

		/**
		 * Last step of the copy chain: the local assignment is pointed at the new calendar before
		 * the editor is created, so the editor works with the copy rather than the shared
		 * calendar.
		 */
		private Callback<DataChangeEvent> _onActivityCalendarSet(
				final WorkAssignment wa, final Identifier newCalendar) {
			return new Callback<DataChangeEvent>() {
				public void callback(DataChangeEvent event) {
					if (event == null || event.getNewValue() == null)
						throw new RuntimeException(
								"Failed to set calendar property");

					wa.setCalendar(newCalendar);

					I_WorkAssignmentEditor editor = createWorkAssignmentEditor(wa);
					editor.showDialog(WorkAssignmentOverview.this);
				}
			};
		}
	}

	/**
	 * Overridable factory used by every path that opens an editor.
	 */
	protected I_WorkAssignmentEditor createWorkAssignmentEditor(
			WorkAssignment assn) {
		return new WorkAssignmentEditor(_dataModel, assn);
	}

	private class AddListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The model sends the create request, and its callback receives the new assignment,
			// which then opens straight in the editor.
			_model.sendCreateMessage(new Callback<WorkAssignment>() {

				@Override
				public void callback(WorkAssignment assn) {
					I_WorkAssignmentEditor editor = createWorkAssignmentEditor(assn);
					editor.showDialog(WorkAssignmentOverview.this);
				}
			});
		}
	}

	private class RemoveListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			// All selected rows are turned into assignments before any destroy message is sent, so
			// each index is read against the list as it stood at the click.
			List<WorkAssignment> toDelete = new ArrayList<>();

			for (int selectedRow : _table.getSelectedRows()) {
				WorkAssignment wa = _tableModel.getAssignment(selectedRow);
				toDelete.add(wa);
			}
			for (WorkAssignment wa : toDelete) {
				destroyWorkAssignment(wa.getActivity());
			}
		}

		private void destroyWorkAssignment(Identifier activity) {
			AuroraMessage destroy = new AuroraMessage("GuiDestroyWorkAssignment");
			// The destroy message identifies the assignment by its activity identifier under the
			// field "name".
			destroy.setField("name", activity);
			GuiFacade.getDispatcher().sendMessage(destroy);
		}
	}

	/**
	 * Holds its own list of assignments, filled from the model once and then kept current through
	 * the WorkAssignmentListener callbacks. Rows appear in insertion order, and new assignments
	 * are appended as the last row.
	 */
	private class AssnTableModel extends AbstractTableModel implements
			WorkAssignmentListener {
		private static final long serialVersionUID = 5450474947486642768L;

		private final List<WorkAssignment> _assignments = new ArrayList<>();

		public AssnTableModel(WorkAssignmentModel model) {
			_assignments.addAll(model.getAssignments());
			model.addListener(this);
		}

		public WorkAssignment getAssignment(int index) {
			return _assignments.get(index);
		}

		@Override
		public void workAssignmentAdded(WorkAssignment assignment) {
			_assignments.add(assignment);
			// The new assignment is always the last element, so the inserted range is the single
			// index size - 1.
			fireTableRowsInserted(_assignments.size() - 1, _assignments.size() - 1);
			GuiUtil.setPreferredColumnWidths(_table, 150);
		}

		@Override
		public void workAssignmentRemoved(WorkAssignment assignment) {
			// indexOf finds the first element equal to the assignment, and only that element is
			// removed.
			int index = _assignments.indexOf(assignment);
			if (index != -1) {
				_assignments.remove(index);
			}
			fireTableRowsDeleted(index, index);
			GuiUtil.setPreferredColumnWidths(_table, 150);
		}

		@Override
		public void workAssignmentUpdated(WorkAssignment assignment) {
			// The list itself is not changed; only the row at the assignment's index is reported
			// as updated so the table redraws it.
			int index = _assignments.indexOf(assignment);
			fireTableRowsUpdated(index, index);
			GuiUtil.setPreferredColumnWidths(_table, 150);
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public int getRowCount() {
			return _assignments.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Columns 0 to 3 map to label, groups, schedule and start; every other index, column 4
			// here, shows the end.
			WorkAssignment assn = _assignments.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return assn.getLabel();
			case 1:
				return formatResources(assn);
			case 2:
				return formatSchedule(assn);
			case 3:
				return formatStart(assn);
			default:
				return formatEnd(assn);
			}
		}

		private String formatResources(WorkAssignment assn) {
			// Each resource is shown by its element's descriptive name, or by the identifier's
			// toString when the data model has no element for it; names are joined with "," and no
			// space.
			List<Identifier> resources = Lists.newArrayList(assn.getResources());
			Iterable<String> resourceStrings = Iterables.transform(resources,
					new Function<Identifier, String>() {

						@Override
						public String apply(Identifier o) {
							GuiModelElementWrapper element = _dataModel.getElement(o);
							return element == null ? o.toString() : element
									.getDescriptiveName();
						}
					});
			return Joiner.on(",").join(resourceStrings);
		}

		private String formatSchedule(WorkAssignment assn) {

			Identifier calendarId = assn.getCalendar();
			SchedulingCalendarWrapper calendar = null;
			// A null calendar identifier, or one with no calendar element, gives "No Schedule".
			if (calendarId != null) {
				calendar = _dataModel.getCalendarElement(calendarId);
			}
			if (calendar == null) {
				return "No Schedule";
			}

			// One-time assignments show the shifts of the single day routine at the assignment's
			// calendar start date.
			if (assn.getWorkAssignmentType(_dataModel) == WorkAssignment.WorkAssignmentType.ONE_TIME) {

				DailyRoutine dailyRoutine = calendar.getDailyRoutine(assn
						.getCalendarStart());
				return formatShifts(dailyRoutine.getShifts());
			} else {

				List<Integer> workdays = Lists.newArrayList();
				// areAllWorkdaysTheSame fills workdays as an output list and reports whether those
				// days share the same shifts; the first routine of the calendar supplies the
				// shifts.
				boolean allWorkdaysAreTheSame = assn.areAllWorkdaysTheSame(
						_dataModel, workdays);
				final Routine routine = calendar.getRoutines().get(0);

				// When the days differ, each workday is listed with its own shifts, giving "every
				// <day name> from 8:00 to 12:00" entries joined by ", ". An empty workday list
				// gives an empty string.
				if (workdays.isEmpty() || !allWorkdaysAreTheSame) {
					Iterable<String> strings = Iterables.transform(workdays,
							new Function<Integer, String>() {
								@Override
								public String apply(Integer day) {
									String dayName = ShaiCalendar
											.getWeekdayName(day);
									String formattedShifts = formatShifts(routine
											.getDailyRoutine(day).getShifts());
									return String.format("every %s %s",
											dayName, formattedShifts);
								}
							});
					return Joiner.on(", ").join(strings);

				} else {

					// All workdays share one routine, so the first day's shifts stand for all of
					// them.
					List<DailyRoutine.Shift> shifts = routine.getDailyRoutine(
							workdays.get(0)).getShifts();
					if (workdays.size() == 7) {
						return String.format("every day %s",
								formatShifts(shifts));
					} else if (workdays.size() == 1) {
						int day = workdays.get(0);
						return String.format("every %s %s",
								ShaiCalendar.getWeekdayName(day),
								formatShifts(shifts));
					} else {

						// Days are in sequence when each number is one more than the one before
						// it, in list order. [2,3,4,5,6] prints as a range from the first to the
						// last abbreviation, while [2,4,6] falls through to a comma-joined list of
						// abbreviations.
						boolean inSequence = !workdays.isEmpty();
						for (int i = 1; i < workdays.size() && inSequence; i++) {
							if (workdays.get(i - 1) + 1 != workdays.get(i)) {
								inSequence = false;
							}
						}

						if (inSequence) {
							String sequenceStart = ShaiCalendar
									.getWeekdayAbbrev(workdays.get(0));
							String sequenceEnd = ShaiCalendar
									.getWeekdayAbbrev(workdays.get(workdays
											.size() - 1));
							return String
									.format("every %s-%s %s", sequenceStart,
											sequenceEnd, formatShifts(shifts));
						} else {
							String days = Joiner.on(",").join(Iterables.transform(workdays,
					                new Function<Integer, String>() {
					                    @Override
					                    public String apply(Integer o) {
					                        return ShaiCalendar.getWeekdayAbbrev(o);
					                    }
					                }));

							return String.format("every %s %s", days,
									formatShifts(shifts));
						}
					}
				}
			}
		}

		/**
		 * Joins one "from H:MM to H:MM" entry per shift with ", "; an empty shift list gives "".
		 */
		private String formatShifts(List<DailyRoutine.Shift> shifts) {
			return Joiner.on(", ").join(Iterables.transform(shifts,
	                new Function<DailyRoutine.Shift, String>() {
	                    @Override
	                    public String apply(DailyRoutine.Shift shift) {
	                        return formatShift(shift);
	                    }
	                }));
		}

		private String formatShift(DailyRoutine.Shift shift) {
			// Start and end are formatted the same way, because formatHours does not use its
			// isStart argument.
			String shiftStartStr = formatHours(shift.getStart(), true);
			String shiftEndStr = formatHours(shift.getEnd(), false);

			return String.format("from %s to %s", shiftStartStr, shiftEndStr);
		}

		/**
		 * A flow start takes precedence over the calendar date and shows as "flow day N"; with
		 * neither set the cell is empty.
		 */
		private String formatStart(WorkAssignment assn) {
			if (assn.getFlowStart() != null) {
				return "flow day " + assn.getFlowStart();
			} else {
				return assn.getCalendarStart() == null ? "" : DATE_FORMAT
						.format(assn.getCalendarStart().getTime());
			}
		}

		private String formatEnd(WorkAssignment assn) {
			// One-time assignments have no separate end, so the cell shows " - ".
			if (assn.getWorkAssignmentType(_dataModel) == WorkAssignment.WorkAssignmentType.ONE_TIME) {
				return " - ";
			} else if (assn.getFlowStart() != null) {
				return assn.getFlowEnd() == null ? "" : "flow day "
						+ assn.getFlowEnd();
			} else {
				if (assn.getCalendarEnd() != null) {
					ShaiCalendar endCal = assn.getCalendarEnd();
					// In inclusive mode the displayed date is one day before the stored end, so a
					// stored end on the 10th shows as the 9th. add(-1) is applied to
					// endCal.clone(), not to the object returned by getCalendarEnd().
					if (_endDateInclusive) {
						endCal = endCal.clone();
						endCal.add(Calendar.DATE, -1);
					}
					return DATE_FORMAT.format(endCal.getTime());
				} else {
					return "";
				}
			}
		}
	}
}
