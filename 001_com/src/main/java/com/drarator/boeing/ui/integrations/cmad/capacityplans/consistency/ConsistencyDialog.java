/*
 * A modal dialog in which the user brings a working copy of the daily routines and a calendar into
 * agreement on shift counts. The constructor clones the routines, asks CapPlanConsistencyAnalyzer
 * for a status, builds the content pane and shows a starting panel. Each screen is a StatusPanel
 * subclass swapped into the centre by setCurrPanel, and each panel supplies the buttons for the
 * south bar. Routine edits arriving through updateRoutines, and calendar picks in CalendarPanel,
 * rerun checkStatus, which refreshes the current panel's text and icon. OK sets
 * _transferEditedProperties and hides the dialog, while Cancel only hides it.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency;

import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineDayInfo;
import com.drarator.boeing.ui.integrations.cmad.capacityplans.CmadCapPlanDetailTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ConsistencyDialog extends JDialog implements RoutineMaintainer
{
	/**
	 * Result of the latest checkStatus call; it is set in the constructor before any panel is
	 * built.
	 */
	CapPlanConsistencyAnalyzer.ConsistencyStatus _status;
	/**
	 * Starts as the list returned by MasterCloner.clone of the caller's routines and is later
	 * replaced whole by updateRoutines.
	 */
	List<CmadRoutineDayInfo> _dailyRoutines;
	SchedulingCalendarWrapper _calendar;
	/**
	 * Panel currently in the centre of _contentPanel; it is null only until the constructor's
	 * setCurrPanel runs.
	 */
	StatusPanel _currPanel;
	CmadCapPlanDetailTable _parentTable;
	JPanel _buttonPanel, _contentPanel;
	
	/**
	 * Combo box entry wrapping a calendar; equality compares model element ids, so a fresh wrapper
	 * passed to setSelectedItem matches the listed entry for the same calendar.
	 */
	protected class CalendarInfo implements Comparable<CalendarInfo>
	{
		SchedulingCalendarWrapper _calendar;
		public CalendarInfo(SchedulingCalendarWrapper calendar)
		{
			_calendar = calendar;
		}
		@Override public String toString()
		{
			int numShifts = _calendar == null ? 0 : _calendar.getNumberShifts(null);
			// Renders, for example, "Name (1 shift)" or "Name (3 shifts)", and an empty string for
			// a null calendar.
			return _calendar == null ? "" : _calendar.getDescriptiveName() + " (" + numShifts + " shift" + (numShifts != 1 ? "s" : "") + ")";
		}
		@Override public int compareTo(CalendarInfo o)
		{
			// Orders entries by descriptive name and reads the name of both wrapped calendars.
			return _calendar.getDescriptiveName().compareTo(o._calendar.getDescriptiveName());
		}		
		@Override public boolean equals(Object obj)
		{
			if (obj instanceof CalendarInfo)
			{
				SchedulingCalendarWrapper other = ((CalendarInfo)obj)._calendar;
				// Two null calendars count as equal, and a null calendar never equals a real one.
				if (_calendar == null || other == null)
					return _calendar == other;
				return _calendar.getModelElement().getId().equals(other.getModelElement().getId());
			}
			return false;
		}
	}
	
	public ConsistencyDialog(Dialog owner, List<CmadRoutineDayInfo> dailyRoutines, SchedulingCalendarWrapper calendar, 
			CmadCapPlanDetailTable parentTable)
	{
		this(owner, dailyRoutines, calendar, parentTable, "BasePanel");
	}
	public ConsistencyDialog(Dialog owner, List<CmadRoutineDayInfo> dailyRoutines, SchedulingCalendarWrapper calendar, 
			CmadCapPlanDetailTable parentTable, String startPanel)
	{
		super(owner, "Consistency Wizard", true);
		_dailyRoutines = MasterCloner.clone(dailyRoutines);
		_calendar = calendar;
		_parentTable = parentTable;
		// The status must exist before panels are built, because StatusPanel and BasePanel read it
		// in their constructors. _currPanel is still null here, so no refresh runs. initGraphics
		// must come before setCurrPanel, which adds to _contentPanel and _buttonPanel.
		checkStatus();
		initGraphics();
		setCurrPanel(getPanelForString(startPanel));
	}
	
	/**
	 * Any other string, including null, gives the BasePanel; calling equals on the literal keeps a
	 * null argument from throwing.
	 */
	protected StatusPanel getPanelForString(String panel)
	{
		if ("RoutinePanel".equals(panel))
			return new RoutinePanel();
		return new BasePanel();
	}
	protected void initGraphics()
	{
		_contentPanel = new JPanel(new BorderLayout());
		setContentPane(_contentPanel);
		_buttonPanel = new JPanel();
		_contentPanel.add(_buttonPanel, BorderLayout.SOUTH);
	}
	protected void checkStatus()
	{
		// Only the panel on screen is refreshed; panels built later read _status in their own
		// constructors.
		_status = CapPlanConsistencyAnalyzer.checkConsistency(_dailyRoutines, _calendar);
		if (_currPanel != null)
			_currPanel.refreshStatus();
	}
	
	@Override public List<CmadRoutineDayInfo> getRoutines()
	{
		return _dailyRoutines;
	}
	/**
	 * The new list is stored as given, and the status is rechecked so the explanation and icon
	 * follow each edit.
	 */
	@Override public void updateRoutines(List<CmadRoutineDayInfo> routines)
	{
		_dailyRoutines = routines;
		checkStatus();
	}
	/**
	 * Header at NORTH with an icon to the west of read-only text; subclasses put their main
	 * content in the centre through setPrimaryPanel.
	 */
	protected class ExplanationPanel extends JPanel
	{
		protected JTextPane _explanation;
		protected JLabel _iconLabel;
		public ExplanationPanel(String explanation)
		{
			setLayout(new BorderLayout());
			JPanel labelPanel = new JPanel(new BorderLayout());
			labelPanel.setBorder(BorderFactory.createEmptyBorder(5,  5, 5, 5));

			_explanation = new JTextPane();
			// A null background makes the pane use its parent's colour, so the text reads as a
			// label.
			_explanation.setBackground(null);
			_explanation.setEditable(false);
			Font font = _explanation.getFont();
			_explanation.setFont(setFontCharacteristics(font));
			labelPanel.add(_explanation, BorderLayout.CENTER);
			
			JPanel iconPanel = new JPanel(new BorderLayout());
			iconPanel.setBorder(BorderFactory.createEmptyBorder(5,  0, 0, 5));
			_iconLabel = new JLabel();
			iconPanel.add(_iconLabel, BorderLayout.NORTH);
			
			labelPanel.add(iconPanel, BorderLayout.WEST);
			add(labelPanel, BorderLayout.NORTH);
			setExplanation(explanation);
		}
		protected Font setFontCharacteristics(Font font)
		{
			// Bold, then two points larger: a 12pt plain font becomes 14pt bold.
			font = font.deriveFont(Font.BOLD);
			font = font.deriveFont((float) (font.getSize() + 2));
			return font;
		}
		protected void setIcon(Icon icon)
		{
			_iconLabel.setIcon(icon);
		}
		protected void setPrimaryPanel(JPanel subPanel)
		{
			add(subPanel, BorderLayout.CENTER);
		}
		protected void setExplanation(String text)
		{
			_explanation.setText(text);
		}
	}
	protected class StatusPanel extends ExplanationPanel
	{
		public StatusPanel(String explanation)
		{
			super(explanation);
			// When a status exists, refreshStatus overwrites the explanation passed in with the
			// subclass's own text.
			if (_status != null)
				refreshStatus();
		}
		protected void refreshStatus()
		{
			autoSetExplanationText();
			setIcon(ConsistencyReportManager.getIconForConsistencyAnalysis(_status));
		}
		protected void autoSetExplanationText()
		{
			setExplanation(CapPlanConsistencyAnalyzer.getExplanation(_status));
		}
		protected JButton[] getButtons()
		{
			// New button instances are built on each call, since setCurrPanel removes the old ones
			// from the bar.
			JButton[] buttons = {new JButton(new CancelAction())};
			return buttons;
		}
	}
	protected class BasePanel extends StatusPanel
	{
		public BasePanel()
		{
			// Empty text, because refreshStatus fills it from the analyzer.
			super("");
			initGraphics();
		}
		protected void initGraphics()
		{
			JPanel subPanel = new JPanel();
			subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
			subPanel.setBorder(BorderFactory.createEmptyBorder(5,  5, 5, 5));
			
			JLabel label = new JLabel("What would you like to do?");
			label.setFont(setFontCharacteristics(label.getFont()));
			subPanel.add(label);
			JPanel buttonPanel = new JPanel(new FlowLayout());
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,  0, 5, 0));
			JButton calButton = new JButton(new ConstructAndSetCalendarPanel());
			buttonPanel.add(calButton);
			// The enabled state is decided once, when the panel is built; refreshStatus changes
			// only the text and icon.
			if (CapPlanConsistencyAnalyzer.ConsistencyStatus.DIFFERING_SHIFT_COUNTS.equals(_status))
			{
				calButton.setEnabled(false);
				calButton.setToolTipText("Please make routine shifts consistent before attempting to set the calendar");
			}
			buttonPanel.add(new JButton(new ConstructAndSetRoutinePanel()));
			subPanel.add(buttonPanel);
			setPrimaryPanel(subPanel);
		}
	}
	protected class EditingPanel extends StatusPanel
	{
		public EditingPanel(String explanation)
		{
			super(explanation);
		}
		@Override
		protected JButton[] getButtons()
		{
			// Editing panels show OK before Cancel.
			JButton[] buttons = {new JButton(new OkAction()), new JButton(new CancelAction())};
			return buttons;
		}
	}
	/**
	 * Each click builds a new panel, so nothing typed into an earlier panel instance carries over.
	 */
	protected abstract class ConstructAndSetActivePanel extends AbstractAction
	{
		public ConstructAndSetActivePanel(String text)
		{
			super(text);
		}
		@Override public void actionPerformed(ActionEvent e)
		{
			StatusPanel newPanel = createSelectedPanel();
			setCurrPanel(newPanel);
		}
		protected abstract StatusPanel createSelectedPanel();
	}
	protected class ConstructAndSetCalendarPanel extends ConstructAndSetActivePanel
	{
		public ConstructAndSetCalendarPanel()
		{
			super("Select Calendar");
		}
		@Override protected StatusPanel createSelectedPanel()
		{
			return new CalendarPanel();
		}		
	}
	protected class ConstructAndSetRoutinePanel extends ConstructAndSetActivePanel
	{
		public ConstructAndSetRoutinePanel()
		{
			super("Edit Routine");
		}
		@Override protected StatusPanel createSelectedPanel()
		{
			return new RoutinePanel();
		}
	}
	protected void setCurrPanel(StatusPanel content)
	{
		// Removes the old panel, adds the new one and rebuilds the south bar from its buttons.
		// Validation is needed because the dialog's children change after layout.
		if (_currPanel != null)
			_contentPanel.remove(_currPanel);
		_currPanel = content;
		_contentPanel.add(_currPanel, BorderLayout.CENTER);
		JButton[] buttons = content.getButtons();
		_buttonPanel.removeAll();
		for (JButton button : buttons)
			_buttonPanel.add(button);
		invalidate();
		validate();
		repaint();
	}
	protected class CalendarPanel extends EditingPanel
	{
		JLabel _currentCalName;
		JComboBox _calendarChooser;
		public CalendarPanel()
		{
			super("Please select a calendar that corresponds with the active routine shifting");
			initGraphics();
		}
		protected void initGraphics()
		{
			JPanel subPanelHusk = new JPanel();
			JPanel subPanel = new JPanel();
			subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
			subPanel.setBorder(BorderFactory.createEmptyBorder(5,  5, 5, 5));
			JPanel currCalPanel = new JPanel();
			currCalPanel.add(new JLabel("Current Calendar:"));
			_currentCalName = new JLabel();
			updateCurrentCalendar();
			currCalPanel.add(_currentCalName);
			subPanel.add(currCalPanel);
			JPanel shiftInfo = new JPanel();
			shiftInfo.add(new JLabel("Shifts in Routine:"));
			// This count is read once, at build time, and is not updated as the routines change.
			shiftInfo.add(new JLabel(CapPlanConsistencyAnalyzer.getMaxRoutineShifts(_dailyRoutines) + " shifts"));
			subPanel.add(shiftInfo);
			JPanel filterSelPanel = new JPanel();
			// _filterCalendars is already true here, because field initialisers run before the
			// constructor body calls initGraphics.
			JCheckBox filterCheckbox = new JCheckBox("Filter Calendar Choices", _filterCalendars);
			filterCheckbox.setToolTipText("Filters the calendar choices such that only calendars with the appropriate number of shifts are displayed");
			filterCheckbox.addItemListener(new ItemListener()
			{				
				@Override public void itemStateChanged(ItemEvent e)
				{
					// Unchecking the box lists every calendar from the parent table.
					_filterCalendars = e.getStateChange() == ItemEvent.SELECTED;
					updateCalendarChoices();
				}
			});
			filterSelPanel.add(filterCheckbox);
			subPanel.add(filterSelPanel);
			JPanel comboPanel = new JPanel();
			comboPanel.add(new JLabel("Calendar Options:"));
			_calendarChooser = new JComboBox();
			updateCalendarChoices();
			_calendarChooser.addActionListener(new ActionListener()
			{
				@Override public void actionPerformed(ActionEvent e)
				{
					// Clearing and refilling the combo box fires action events; the flag stops
					// those from overwriting _calendar.
					if (_updatingChooser)
						return;
					Object selected = _calendarChooser.getSelectedItem();
					if (selected != null)
					{
						// A pick changes the calendar for the whole dialog and reruns the
						// analysis.
						_calendar = ((CalendarInfo)selected)._calendar;
						updateCurrentCalendar();
						checkStatus();
					}
				}
			});
			comboPanel.add(_calendarChooser);
			subPanel.add(comboPanel);
			subPanelHusk.add(subPanel);
			setPrimaryPanel(subPanelHusk);
		}
		protected void updateCalendarChoices()
		{
			_updatingChooser = true;
			_calendarChooser.removeAllItems();
			Vector<CalendarInfo> calendarInfo = convertCalendarInfo(_parentTable.getAllCalendars(), 
					CapPlanConsistencyAnalyzer.getMaxRoutineShifts(_dailyRoutines), _filterCalendars);
			// Entries are sorted by name through CalendarInfo.compareTo.
			Collections.sort(calendarInfo);
			for (CalendarInfo cal : calendarInfo)
				_calendarChooser.addItem(cal);
			// The selection is cleared first, then the entry equal to the current calendar is
			// selected. If that calendar was filtered out or is null, a non-editable JComboBox
			// ignores the request and nothing stays selected.
			_calendarChooser.setSelectedIndex(-1);
			_calendarChooser.setSelectedItem(new CalendarInfo(_calendar));
			invalidate();
			validate();
			repaint();
			_updatingChooser = false;
		}
		protected void updateCurrentCalendar()
		{
			_currentCalName.setText(new CalendarInfo(_calendar).toString());
			invalidate();
			validate();
			repaint();
		}
		protected Vector<CalendarInfo> convertCalendarInfo(List<SchedulingCalendarWrapper> calendars, int numShifts, boolean filterByShifts)
		{
			Vector<CalendarInfo> calendarInfo = new Vector<CalendarInfo>(calendars.size());
			for (SchedulingCalendarWrapper cal : calendars)
			{
				// A calendar is skipped only when filtering is on, its shift count differs and
				// numShifts is not -1. With a routine of 2 shifts, a 3-shift calendar is dropped;
				// with -1, every calendar is kept.
				if (filterByShifts && cal.getNumberShifts(null) != numShifts && numShifts != -1)
					continue;
				calendarInfo.add(new CalendarInfo(cal));
			}
			return calendarInfo;
		}
		/**
		 * Any status other than CONSISTENT gets the same request to pick a matching calendar.
		 */
		@Override protected void autoSetExplanationText()
		{
			String text = null;
			if (CapPlanConsistencyAnalyzer.ConsistencyStatus.CONSISTENT.equals(_status))
				text = "Your calendar and routine shifting currently match; please pick another calendar (if desired) that has the same number of shifts";
			else
				text = "Please select a calendar that corresponds with the active routine shifting";
			setExplanation(text);
		}
		/**
		 * _updatingChooser is true only while updateCalendarChoices runs.
		 */
		boolean _updatingChooser = false, _filterCalendars = true;		
	}
	protected class RoutinePanel extends EditingPanel
	{
		RoutineTable _capTable;
		public RoutinePanel()
		{
			super("Please modify routines to be consistent and correspond with the selected calendar");
			initGraphics();
		}
		protected void initGraphics()
		{
			JPanel subPanel = new JPanel();
			subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
			subPanel.setBorder(BorderFactory.createEmptyBorder(5,  5, 5, 5));
			
			// The table receives the dialog as its RoutineMaintainer, so its edits flow through
			// getRoutines and updateRoutines.
			_capTable = new RoutineTable(ConsistencyDialog.this);
			JScrollPane scrollPane = new JScrollPane(_capTable);
			subPanel.add(scrollPane);
			setPrimaryPanel(subPanel);
		}
		@Override protected void autoSetExplanationText()
		{
			String text = null;
			// With no status, the text given to the constructor is kept.
			if (_status == null)
				return;
			// Each of the four statuses gets its own message; any other value passes null to
			// setExplanation.
			switch (_status)
			{
				case CONSISTENT:
					text = "Your calendar and routine shifting currently match; please do not change the number of shifts unless " +
							"you want to edit the calendar as well"; break;
				case TOO_MANY_SHIFTS_IN_ROUTINE:
					text = "Your routine has more shifts than your calendar; please select a shift to remove"; break;
				case TOO_FEW_SHIFTS_IN_ROUTINE:
					text = "Your routine has fewer shifts than your calendar; please add a shift"; break;
				case DIFFERING_SHIFT_COUNTS:
					text = "Your routine has an inconsistent number of shifts; please either remove the excess shift or fill in the blank spaces " +
							"to add shifts to the short days"; break;
			}
			setExplanation(text);
		}
	}
	
	protected class OkAction extends AbstractAction
	{
		public OkAction()
		{
			super("OK");
		}
		@Override public void actionPerformed(ActionEvent e)
		{
			// The dialog is hidden, not disposed; being modal, hiding it returns control to the
			// code that showed it.
			_transferEditedProperties = true;
			setVisible(false);
		}
	}
	protected class CancelAction extends AbstractAction
	{
		public CancelAction()
		{
			super("Cancel");
		}
		@Override public void actionPerformed(ActionEvent e)
		{
			// Cancel leaves _transferEditedProperties as it was.
			setVisible(false);
		}
	}
	/**
	 * Becomes true only through OkAction.
	 */
	boolean _transferEditedProperties = false;
}
