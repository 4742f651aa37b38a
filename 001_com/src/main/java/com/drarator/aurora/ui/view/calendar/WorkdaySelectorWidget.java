/*
 * Shows seven check boxes, one per weekday, that mirror the work days of the calendar named by the
 * constructor's identifier. The widget registers as a data-change listener on that calendar if it
 * exists, and re-syncs the boxes whenever the "routines" property changes. When the user toggles a
 * box, each RoutineEditListener is told only that an edit happened; the widget never writes to the
 * calendar, so listeners must read getWorkDays themselves. clear() must be called to unregister
 * from the calendar.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Display/edit widget for selecting the work days of a calendar.
 * 
 */
public class WorkdaySelectorWidget extends JPanel implements AbstractNotifierListener<DataChangeEvent> {
    /**
     * Cached from the last sync and replaced on every update.
     */
    private Routine                _routine;
    private final Identifier               _uniqueName;
    private List<DayCheckBox>      _checkBoxes;

    private final List<RoutineEditListener> _listeners = new ArrayList<RoutineEditListener>();

    /**
     * Constructor.
     */
    public WorkdaySelectorWidget(Identifier uniqueName) {
        super(new BorderLayout());
        _uniqueName = uniqueName;
        _checkBoxes = new ArrayList<DayCheckBox>();
        // create must run before updateCheckBoxes, since the sync iterates over the boxes create
        // installs.
        create();

        // update when the data model changes.
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        SchedulingCalendarWrapper calendar = dataModel.getCalendarElement(uniqueName);
        // With no such calendar, nothing is registered, and the boxes stay unselected.
        if(calendar != null) {
            calendar.getChangeHandler().addDataChangeListener(this);
        }
        updateCheckBoxes();
    }

    /**
     * Looks the calendar up again by identifier; if it is no longer in the data model, the
     * listener is not removed.
     */
    void clear() {
        // stop listening to data model changes.
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        SchedulingCalendarWrapper calendar = dataModel.getCalendarElement(_uniqueName);
        if(calendar == null) return;

        calendar.getChangeHandler().removeDataChangeListener(this);
    }

    // update work days when the data model changes.
    @Override
    public void changedState(DataChangeEvent change) {
        if ("routines".equals(change.getPropertyName())){
            updateCheckBoxes();
        }
    }

    private void updateCheckBoxes() {
        // sync the check boxes with the calendar's routine.
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        SchedulingCalendarWrapper calendar = dataModel.getCalendarElement(_uniqueName);
        if(calendar == null) return;

        _routine = calendar.getRoutine(null);

        for (DayCheckBox checkBox : _checkBoxes) {
            // setSelected fires no ActionEvent, so syncing from the model does not notify
            // RoutineEditListeners or trigger the last-workday check.
            checkBox.setSelected(_routine.isWeekdayWorkday(checkBox._day));
        }
    }

    /**
     * Set whether the components in this editor are editable.
     * @param editable whether the components in this editor are editable.
     */
    public void setEditable(boolean editable) {
        setEnabled(editable, this);
    }

	/**
	 * Recurses into every nested component before setting the component itself, so this panel and
	 * every check box end up in the same state.
	 */
	private void setEnabled(boolean editable, final Component c) {
		if(c instanceof Container){
			for(Component comp : ((Container)c).getComponents()) {
				setEnabled(editable, comp);
			}
		}
		c.setEnabled(editable);
	}

    /**
     * Layout/Create the components.
     */
    protected void create() {
        // The grid fills row by row, so this order puts Monday to Thursday down the left column
        // and Friday to Sunday down the right, leaving the eighth cell empty.
        JPanel dayPanel = new JPanel(new GridLayout(4, 2, 0, 0));
        dayPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        _checkBoxes = Arrays.asList(new DayCheckBox(Calendar.MONDAY),
                                    new DayCheckBox(Calendar.FRIDAY),
                                    new DayCheckBox(Calendar.TUESDAY),
                                    new DayCheckBox(Calendar.SATURDAY),
                                    new DayCheckBox(Calendar.WEDNESDAY),
                                    new DayCheckBox(Calendar.SUNDAY),
                                    new DayCheckBox(Calendar.THURSDAY));

        for (DayCheckBox checkBox : _checkBoxes) {
            dayPanel.add(checkBox);
        }

        add(dayPanel, BorderLayout.CENTER);
    }

    /**
     * Gets the current set of work days.
     * @return holding the set of integers denoting the work days, as defined in the {@link Calendar}
     * class.
     */
    public Set<Integer> getWorkDays() {
        // Holds Calendar day constants, e.g. Monday and Friday checked gives {2, 6}; unchecking
        // all is prevented, so after any user action this set is not empty.
        Set<Integer> workDays = new HashSet<Integer>();
        for (DayCheckBox checkBox : _checkBoxes) {
            if (checkBox.isSelected()) {
                workDays.add(checkBox._day);
            }
        }
        return workDays;
    }

    public void addRoutineEditListener(RoutineEditListener listener) {
        _listeners.add(listener);
    }

    public void removeRoutineEditListener(RoutineEditListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Customized check box for days.
     *
     */
    private class DayCheckBox extends JCheckBox implements ActionListener {
        private final int _day;

        private DayCheckBox(final int day) {
            super(SchedulingCalendarWrapper.getDayString(day));
            _day = day;

            addActionListener(this);
            setFont(new Font(GuiUtil.DEFAULT_FONT.getName(), Font.PLAIN, 10));
            setBorder(GuiUtil.createBorder());
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
        	// The action fires after the box has already changed, so unchecking the only selected
        	// box makes getWorkDays empty; the box is re-selected, and listeners are not notified.
        	if(!isSelected() && getWorkDays().size() == 0) {
        		// deselecting last workday, warn user. do not allow operation.
        		showWarningDialog();
        		setSelected(true);
        		return;
        	}

            for (RoutineEditListener listener : _listeners) {
                // The listeners receive null rather than an event.
                listener.routineEdited(null);
            }
        }
        
        private void showWarningDialog() {
			// The parent is null if the widget is not in a window; JOptionPane then uses its
			// default frame.
			Component parent = SwingUtilities.getWindowAncestor(this);
			String message = "You must keep at least one work day active";
			
			String title = "";
			
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
        }
    }
}
