/*
 * Edits a RecurringDate's name, start date, optional end date and yearly or monthly recurrence in
 * a form. The constructor copies the model's values into working caches (the name, clones of the
 * two dates and the two flags), builds the input fields from those caches, and then sets which
 * fields are enabled. Focus and checkbox listeners keep the caches current while the user edits.
 * applyChanges re-reads the text fields, then writes the caches back to the RecurringDate, passing
 * it clones of the working dates. updateInputComponents decides which date fields can be edited
 * from the recurrence flags and the multiple-days box.
 */
package com.drarator.aurora.ui.view.calendar.exceptions;

import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RecurringDateConfigPanel extends RoutineExceptionConfigPanel
{
    private static final long serialVersionUID = 3589961242777565395L;

    // GUI
    // input components
    private JTextField _nameField;

    /**
     * Start date inputs, shown as year, one-based month and day of month.
     */
    private NumberField _startYearField;
    private NumberField _startMonthField;
    private NumberField _startDayField;

    /**
     * When unchecked, the end date is kept equal to the start date and the end fields are
     * disabled.
     */
    private JCheckBox _multipleDaysBox;

    private NumberField _endYearField;
    private NumberField _endMonthField;
    private NumberField _endDayField;

    private JCheckBox _yearBox;
    private JCheckBox _monthBox;

    // Working caches
    private String _tempName;

    /**
     * The same object is changed in place by the start-field listeners and by applyChanges, so it
     * can stay final.
     */
    private final ShaiCalendar _tempStartDate;
    /**
     * Not final because unchecking the multiple-days box replaces it with a new calendar built
     * from the start date.
     */
    private ShaiCalendar _tempEndDate;

    /**
     * Mirrors of the two recurrence checkboxes, kept current by their change listeners and read by
     * updateInputComponents.
     */
    private boolean _tempRecurYear;
    private boolean _tempRecurMonth;

    /**
     * The model object that applyChanges writes to; nothing in it changes until applyChanges runs.
     */
    private final RecurringDate _recurringDate;

    public RecurringDateConfigPanel(final RecurringDate rd)
    {
        this._recurringDate = rd;
        this._tempName = rd.getName();
        this._tempStartDate = rd.getStartDate() == null ? null : rd
                .getStartDate().clone();
        this._tempEndDate = rd.getEndDate() == null ? null : rd.getEndDate()
                .clone();
        this._tempRecurYear = rd.getRecurYear();
        this._tempRecurMonth = rd.getRecurMonth();

        setLayout(new GridBagLayout());

        // The order matters: the fields must exist before listeners are attached and before
        // buildPanel places them.
        initInputComponents();
        addListenersToInputComponents();
        buildPanel();

        this._nameField.setSelectionStart(0);
        this._nameField.setSelectionEnd(this._tempName.length());

        // Runs last, once the checkboxes exist, so the fields start enabled or disabled to match
        // the loaded flags.
        updateInputComponents();
    }

    @Override
    public void applyChanges()
    {
        // The fields are read again here, so a value typed into a field that still has focus is
        // captured.
        this._tempName = this._nameField.getText();
        // The start fields are always read. The end fields are read only while the multiple-days
        // box is checked, because otherwise the end date is derived from the start date below.
        readDateFields(this._tempStartDate, this._startYearField, this._startMonthField,
                this._startDayField);
        if (this._multipleDaysBox.isSelected())
            readDateFields(this._tempEndDate, this._endYearField, this._endMonthField,
                    this._endDayField);

        // Each value is set on the model only when it differs from the working copy, which avoids
        // needless setter calls.
        if (!this._recurringDate.getName().equals(this._tempName))
            this._recurringDate.setName(this._tempName);

        if (!this._recurringDate.getStartDate().equals(this._tempStartDate))
            this._recurringDate.setStartDate(this._tempStartDate.clone());

        if (this._multipleDaysBox.isSelected())
        {
            // The end date is cloned as well so later end-date edits in this panel do not reach
            // the stored date.
            if (!this._recurringDate.getEndDate().equals(this._tempEndDate))
                this._recurringDate.setEndDate(this._tempEndDate.clone());
        }
        else
        {
            // By this point the stored start date already holds any new start value, so a
            // single-day date ends on that same day. For example, a start of 25 Dec gives an end
            // of 25 Dec.
            this._recurringDate.setEndDate(this._recurringDate.getStartDate()
                    .clone());
        }
        // The recurrence flags are written every time, with no change check.
        this._recurringDate.setRecurMonth(this._tempRecurMonth);
        this._recurringDate.setRecurYear(this._tempRecurYear);
    }

    /**
     * Preinitalizes all of the needed components using the contents of the
     * RecurringDate instance. Called only in constructor.
     * 
     */
    private void initInputComponents()
    {
        // initialize text field to contain the name of the RecurringDate
        this._nameField = new JTextField(this._tempName, 20);

        // year field
        this._startYearField = new NumberField(4, true, true);
        this._startYearField.setNumber(this._tempStartDate
                .get(Calendar.YEAR));
        this._startYearField.setBackground(Color.white);

        // month field
        this._startMonthField = new NumberField(2, true, true);
        // Calendar.MONTH is zero-based, so the field shows it plus one: January is stored as 0 and
        // shown as 1.
        this._startMonthField.setNumber(this._tempStartDate
                .get(Calendar.MONTH) + 1);
        this._startMonthField.setBackground(Color.white);

        // day field
        this._startDayField = new NumberField(2, true, true);
        this._startDayField.setNumber(this._tempStartDate
                .get(Calendar.DAY_OF_MONTH));
        this._startDayField.setBackground(Color.white);

        // The box starts checked only when the loaded start and end dates are not equal.
        final boolean multipleDays = !this._tempStartDate
                .equals(this._tempEndDate);
        this._multipleDaysBox = new JCheckBox("Holiday is multiple days?",
                multipleDays);

        // The end fields are filled even for a single-day date, so they show the start date values
        // while they are disabled.
        this._endYearField = new NumberField(4, true, true);
        this._endYearField.setNumber(this._tempEndDate.get(Calendar.YEAR));
        this._endYearField.setBackground(Color.white);

        this._endMonthField = new NumberField(2, true, true);
        this._endMonthField.setNumber(this._tempEndDate
                .get(Calendar.MONTH) + 1);
        this._endMonthField.setBackground(Color.white);

        this._endDayField = new NumberField(2, true, true);
        this._endDayField.setNumber(this._tempEndDate
                .get(Calendar.DAY_OF_MONTH));
        this._endDayField.setBackground(Color.white);

        this._yearBox = new JCheckBox("Recur annually?", this._tempRecurYear);
        this._monthBox = new JCheckBox("Recur monthly?", this._tempRecurMonth);

    } // end initInputComponents

    /**
     * Adds focus listeners to the input components. Called only in
     * constructor. This autoUpdates the private "_temp" properties.
     * 
     */
    private void addListenersToInputComponents()
    {

        // name field
        this._nameField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                // Caches are updated when a field loses focus. applyChanges also reads the fields
                // directly, so a value typed into a field that still has focus is captured.
                RecurringDateConfigPanel.this._tempName = RecurringDateConfigPanel.this._nameField
                        .getText();
            }
        });

        // start year field
        this._startYearField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                // getNumber can return null, for example when the field is empty; in that case the
                // cached year is left as it was.
                final Number year = RecurringDateConfigPanel.this._startYearField
                        .getNumber();
                if (year != null)
                    RecurringDateConfigPanel.this._tempStartDate.set(
                            Calendar.YEAR, year.intValue());
            }
        });

        // start month field
        this._startMonthField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                final Number month = RecurringDateConfigPanel.this._startMonthField
                        .getNumber();
                // The one-based month typed by the user is converted back to Calendar's zero-based
                // value, so 3 becomes 2 (March).
                if (month != null)
                    RecurringDateConfigPanel.this._tempStartDate.set(
                            Calendar.MONTH, month.intValue() - 1);
            }
        });

        // start day field
        this._startDayField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                final Number day = RecurringDateConfigPanel.this._startDayField
                        .getNumber();
                if (day != null)
                    RecurringDateConfigPanel.this._tempStartDate.set(
                            Calendar.DAY_OF_MONTH, day.intValue());
            }
        });

        // multiple days check
        this._multipleDaysBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Unchecking rebuilds the end date from the start date's time and refreshes all
                // three end fields to match. Checking the box leaves the end date as it was, ready
                // to be edited.
                if (!RecurringDateConfigPanel.this._multipleDaysBox.isSelected())
                {
                    // user unchecked the box; end date now equals start date
                    RecurringDateConfigPanel.this._tempEndDate = new ShaiCalendar(
                            RecurringDateConfigPanel.this._tempStartDate
                                    .getTime());
                    RecurringDateConfigPanel.this._endYearField
                            .setNumber(RecurringDateConfigPanel.this._tempEndDate
                                    .get(Calendar.YEAR));
                    RecurringDateConfigPanel.this._endMonthField
                            .setNumber(RecurringDateConfigPanel.this._tempEndDate
                                    .get(Calendar.MONTH) + 1);
                    RecurringDateConfigPanel.this._endDayField
                            .setNumber(RecurringDateConfigPanel.this._tempEndDate
                                    .get(Calendar.DAY_OF_MONTH));
                }
                // Runs on both check and uncheck so the end fields are enabled or disabled to
                // match the box.
                updateInputComponents();
            }
        });

        // end year field
        this._endYearField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                final Number year = RecurringDateConfigPanel.this._endYearField
                        .getNumber();
                if (year != null)
                    RecurringDateConfigPanel.this._tempEndDate.set(
                            Calendar.YEAR, year.intValue());
            }
        });

        // end month field
        this._endMonthField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                final Number month = RecurringDateConfigPanel.this._endMonthField
                        .getNumber();
                if (month != null)
                    RecurringDateConfigPanel.this._tempEndDate.set(
                            Calendar.MONTH, month.intValue() - 1);
            }
        });

        // end day field
        this._endDayField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(final FocusEvent fe)
            {
                final Number day = RecurringDateConfigPanel.this._endDayField
                        .getNumber();
                if (day != null)
                    RecurringDateConfigPanel.this._tempEndDate.set(
                            Calendar.DAY_OF_MONTH, day.intValue());
            }
        });

        // Recur yearly box
        this._yearBox.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent ce)
            {
                // A ChangeListener also fires for rollover and press changes, not only for
                // selection, so the flag is simply re-read from isSelected each time.
                RecurringDateConfigPanel.this._tempRecurYear = RecurringDateConfigPanel.this._yearBox
                        .isSelected();
                updateInputComponents();
            }
        });

        this._monthBox.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent ce)
            {
                RecurringDateConfigPanel.this._tempRecurMonth = RecurringDateConfigPanel.this._monthBox
                        .isSelected();
                updateInputComponents();
            }
        });
    } // end addListeners

    /**
     * Arranges the input components into a panel. Called only in the
     * constructor.
     * 
     */
    private void buildPanel()
    {

        // setup the layout manager of this
        final GridBagConstraints gbc = new GridBagConstraints();
        // One GridBagConstraints object is reused for every add, so each setting carries over to
        // later components until it is changed again.
        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.gridwidth = 1;

        // nameField
        add(new JLabel("Holiday Name:"), gbc);

        // REMAINDER makes the name field the last cell of its row, so the next component starts a
        // new row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(this._nameField, gbc);

        // setup start date panel
        JPanel subpanel;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // A 15-pixel top inset separates the start date row from the name row.
        gbc.insets.top = 15;
        add(new JLabel("Start Date:"), gbc);

        // Two rows of three cells: the labels sit in the first row and the matching fields sit
        // directly below them.
        subpanel = new JPanel(new GridLayout(2, 3, 2, 0));
        // labels
        subpanel.add(new JLabel("Year", SwingConstants.CENTER));
        subpanel.add(new JLabel("Month", SwingConstants.CENTER));
        subpanel.add(new JLabel("Day", SwingConstants.CENTER));
        // input components
        subpanel.add(this._startYearField);
        subpanel.add(this._startMonthField);
        subpanel.add(this._startDayField);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        add(subpanel, gbc);

        // gridwidth is still REMAINDER, so the checkbox gets its own row, with a smaller gap above
        // it.
        gbc.insets.top = 4;
        add(this._multipleDaysBox, gbc);

        // setup end date panel
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(new JLabel("End Date:"), gbc);

        subpanel = new JPanel(new GridLayout(2, 3, 2, 0));
        // labels
        subpanel.add(new JLabel("Year", SwingConstants.CENTER));
        subpanel.add(new JLabel("Month", SwingConstants.CENTER));
        subpanel.add(new JLabel("Day", SwingConstants.CENTER));
        // input components
        subpanel.add(this._endYearField);
        subpanel.add(this._endMonthField);
        subpanel.add(this._endDayField);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        add(subpanel, gbc);

        // recur date boxes
        subpanel = new JPanel(new GridLayout(2, 1, 0, 1));
        subpanel.add(this._yearBox);
        subpanel.add(this._monthBox);
        // Still REMAINDER width from the end date row, so the two recurrence boxes form their own
        // centered row.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.top = 15;
        add(subpanel, gbc);
    } // end buildPanel

    /**
     * Updates the status of the input components for situations when one can
     * depend on the status of another (e.g. end date fields vs. the multiple
     * days box).
     * 
     */
    private void updateInputComponents()
    {
        // The year can be edited only when neither kind of recurrence is on, and the month only
        // when monthly recurrence is off. For example, with annual recurrence on, the year field
        // is disabled while the month and day fields stay enabled.
        this._startYearField
                .setEnabled(!this._tempRecurYear && !this._tempRecurMonth);
        this._startMonthField.setEnabled(!this._tempRecurMonth);

        final boolean multipleDays = this._multipleDaysBox.isSelected();
        // The end fields follow the same rules as the start fields, but each one also needs the
        // multiple-days box to be checked.
        this._endYearField.setEnabled(multipleDays && !this._tempRecurYear
                && !this._tempRecurMonth);
        this._endMonthField.setEnabled(multipleDays && !this._tempRecurMonth);
        this._endDayField.setEnabled(multipleDays);
    }

} // end class RecurringDateConfigPanel
