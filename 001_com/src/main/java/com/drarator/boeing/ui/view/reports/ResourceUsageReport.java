/*
 * Base for tabular resource usage reports. generateReport checks that the page builder supplies an
 * assignment page and that report bounds exist, warning by dialog or, without a GUI, only through
 * recorded warnings, before handing off to the TabularReport base. The background step
 * recalculates the bounds and calls generateResourceReport, which runs updateReport between helper
 * cache setup and clearing. It then wraps the report panel with From/To date and time inputs and a
 * Refresh button. The inputs write into the calendars returned by the helper's getReportStart and
 * getReportEnd, and Refresh re-runs updateReport. The protected hooks performUpdateReportAction,
 * tooManyGroups and getExplanation have neutral defaults; setReportContent swaps what the report
 * panel shows.
 */
package com.drarator.boeing.ui.view.reports;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;
import net.sourceforge.jdatepicker.JDateComponentFactory;
import net.sourceforge.jdatepicker.JDatePicker;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

public abstract class ResourceUsageReport extends TabularReport<JComponent,Object>
    {
    /**
     * Both %s slots receive the same group count; see continueReportGeneration.
     */
    private static final String REPORT_COUNT_QUESTION_FORMAT =
    "This report is currently configured to include %s resources. For a smaller report, " +
    "create a resource plot that only includes those resources you are interested in, " +
    "and run the report with that plot showing.<br><br>" +
    "Do you want to continue with the report on these %s resources?";

    protected boolean _ignoreWorkAssignments = true;

    protected SchedulingGuiDataModel _dataModel;
    protected ResourceUsageHelper _helper;
    /**
     * A persistent container whose content setReportContent replaces; constructReportSuperpanel
     * embeds this same panel, so refreshes appear in a report that is already displayed.
     */
    protected JPanel _reportPanel = new JPanel( new BorderLayout() );
    /**
     * Set only after generateReport's page and bounds checks pass.
     */
    protected AssignmentPage _reportPage;


    /**
     * Constructor chain: the one-argument form subscribes, the two-argument form adds a
     * PageBuilderHelper built from the data model, and all three end in the full constructor.
     */
    public ResourceUsageReport(SchedulingGuiDataModel dataModel)
        {
        this( dataModel, true );
        }


    public ResourceUsageReport(SchedulingGuiDataModel dataModel, boolean subscribe)
        {
        this( dataModel, subscribe, new PageBuilderHelper( dataModel ) );
        }


    public ResourceUsageReport(SchedulingGuiDataModel dataModel, boolean subscribe, PageBuilderHelper pageBuilder)
        {
        super( subscribe );
        _helper = new ResourceUsageHelper( dataModel, true );
        _dataModel = dataModel;
        // The page builder must be installed before generateReport, which asks it for the
        // assignment page.
        _helper.setPageBuilder( pageBuilder );
        }


    @Override public void generateReport(AuroraMessage message)
        {
        // Drops warnings from an earlier run so only this run's problems remain.
        clearWarnings();
        AssignmentPage page = _helper.getPageBuilder().getAssignmentPage();
        if (page == null)
            {
            addWarning( "No resources selected for report generation." );
            // Headless runs print a console warning and return; the warning is recorded either
            // way.
            if (!GuiFacade.hasGui())
                {
                System.out.println( "WARNING: No resources selected for report generation." );
                return;
                }

            JOptionPane.showMessageDialog( GuiFacade.getMainWindow(), "No resources selected for report generation.",
                "Resource Report Error", JOptionPane.INFORMATION_MESSAGE );
            return;
            }

        if (_helper.getReportBounds() == null)
            {
            addWarning( "No scheduled information available for report generation." );
            // Unlike the missing-page case, a headless run records this warning without printing
            // it.
            if (!GuiFacade.hasGui())
                return;

            JOptionPane.showMessageDialog( GuiFacade.getMainWindow(), "No scheduled information available for report generation.",
                "Resource Report Error", JOptionPane.INFORMATION_MESSAGE );
            return;
            }

        // Stored only once both checks pass, so a failed call leaves the previous page in place.
        _reportPage = page;

        super.generateReport( message );
        }


    /**
     * Runs with the SwingWorker handed in by the base class; bounds are recomputed before
     * building, and a null result means nothing is to be shown.
     */
    @Override protected JComponent performBackgroundProcessing(SwingWorker<JComponent,Object> worker)
        {
        _helper.calculateReportBounds();
        JComponent panel = generateResourceReport();

        return panel;
        }


    /**
     * The default never flags a report as too large, so continueReportGeneration asks nothing
     * unless this is overridden.
     */
    protected boolean tooManyGroups(List<AssignmentGroup> groups)
        {
        return false;
        }


    /**
     * Returns true without asking when there is no GUI or the group count is acceptable. Otherwise
     * it asks with the count: 250 groups give "include 250 resources ... on these 250 resources?".
     * Only Yes continues; No or closing the dialog stops.
     */
    protected boolean continueReportGeneration(List<AssignmentGroup> groups)
        {
        if (!GuiFacade.hasGui())
            return true;

        if (!tooManyGroups( groups ))
            return true;

        Component parentComponent = GuiFacade.getMainWindow();
        String question = String.format( REPORT_COUNT_QUESTION_FORMAT, groups.size(), groups.size() );
        // The fixed 400-pixel table cell makes the label wrap the long question.
        String questionHtml = new StringBuilder().append( "<html><table width=400><tr><td>" ).append( question ).append( "</table></html>" ).toString();
        JLabel questionLabel = new JLabel( questionHtml );
        String title = "Show Report?";
        int option = JOptionPane.showConfirmDialog( parentComponent, questionLabel, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );

        if (option == JOptionPane.YES_OPTION)
            return true;

        return false;
        }


    public JComponent generateResourceReport()
        {
        // Passing true marks the update as preceding display; when it returns false no panel is
        // built and null is returned.
        boolean shouldShowDialog = updateReport( true );

        JComponent panel = null;
        if (shouldShowDialog)
            panel = constructReportSuperpanel();

        _helper.clearCache();

        return panel;
        }


    protected boolean updateReport(boolean aboutToShowDialog)
        {
        // The main window shows a wait cursor for the duration of the update; this is skipped
        // headless.
        boolean hasGui = GuiFacade.hasGui();

        Cursor hourglassCursor = new Cursor( Cursor.WAIT_CURSOR );
        if (hasGui)
            GuiFacade.getMainWindow().setCursor( hourglassCursor );

        // The helper cache lives only for this update: it is set up before
        // performUpdateReportAction and cleared after, so nothing cached carries into the next
        // refresh.
        _helper.initCache();
        boolean showReport = performUpdateReportAction( aboutToShowDialog );

        Cursor normalCursor = new Cursor( Cursor.DEFAULT_CURSOR );
        if (hasGui)
            GuiFacade.getMainWindow().setCursor( normalCursor );

        _helper.clearCache();

        return showReport;
        }


    /**
     * The default does no work and returns true, so generateResourceReport still builds the panel.
     */
    protected boolean performUpdateReportAction(boolean aboutToShowDialog)
        {
        return true;
        }


    protected JPanel getReportPanel()
        {
        return _reportPanel;
        }


    protected void setReportContent(Component content)
        {
        // Removes, adds, validates and repaints, so Swing lays out and draws the new content even
        // in a panel that is already visible.
        _reportPanel.removeAll();
        _reportPanel.add( content, BorderLayout.CENTER );

        _reportPanel.invalidate();
        _reportPanel.validate();
        _reportPanel.repaint();
        }


    protected JPanel constructReportSuperpanel()
        {
        JPanel parentPanel = new JPanel( new BorderLayout() );
        parentPanel.add( _reportPanel, BorderLayout.CENTER );

        JPanel paramPanel = new JPanel( new BorderLayout() );

        // wrap 4 matches the four cells addDateWidget adds (label, date picker, hour, minute), so
        // From and To each fill a row and the Refresh button starts a third.
        JPanel dateInputPanel = new JPanel( new MigLayout( "wrap 4" ) );

        addDateWidget( dateInputPanel, _helper.getReportStart(), "From:" );
        addDateWidget( dateInputPanel, _helper.getReportEnd(), "To:" );

        JButton refreshButton = new JButton( new AbstractAction( "Refresh Report" )
        {
            @Override public void actionPerformed(ActionEvent e)
                {
                // Passes false because the superpanel already exists and only its content is
                // updated.
                updateReport( false );
                }
        } );
        dateInputPanel.add( refreshButton );

        // The default getExplanation returns null, so no hint panel appears above the date inputs
        // unless it is overridden.
        Explanation explanation = getExplanation();
        if (explanation != null)
            {
            JPanel explanationPanel = DialogUtils.initHintPanel( explanation.text1, explanation.text2, null );
            explanationPanel.setBorder( GuiUtil.createEmptyBorder( 5 ) );
            paramPanel.add( explanationPanel, BorderLayout.NORTH );
            }

        paramPanel.add( dateInputPanel, BorderLayout.SOUTH );
        parentPanel.add( paramPanel, BorderLayout.NORTH );

        return parentPanel;
        }


    protected Explanation getExplanation()
        {
        return null;
        }


    /**
     * Builds a fresh Explanation on each call; its long text is null when there is no display
     * calendar, and the control panel then shows no help button for this report.
     */
    @Override public Pair<String,String> getCommentary()
        {
        Explanation explanation = createExplanation();
        String shortHint = explanation.text1;
        String longHint = explanation.text2;

        return new Pair<String,String>( shortHint, longHint );
        }


    protected Explanation createExplanation()
        {
        return new Explanation();
        }


    protected class Explanation
        {
        protected String text1;
        protected String text2;


        /**
         * text1 lists what the calculation used; the display calendar is named only when one
         * exists and the helper's _applyDisplayCalendar flag is set.
         */
        private Explanation()
            {
            StringBuilder sb = new StringBuilder();

            sb.append( "Report was computed based on allocations" );

            SchedulingCalendarWrapper displayCalendar = _helper.getPageBuilder().getDisplayCalendar();
            if ((displayCalendar != null) && _helper._applyDisplayCalendar)
                {
                String calendarName = displayCalendar.getDescriptiveName();
                sb.append( String.format( ", display calendar \"%s\", ", calendarName ) );
                }

            sb.append( " and resource calendars.<br>" +
                "Any work assignments were treated as calendar down time." );

            text1 = sb.toString();

            // text2 stays null without a display calendar, since its advice is about changing that
            // calendar.
            if (displayCalendar != null)
                {
                text2 = "If this report was run with the wrong display calendar, " +
                "change it in the plot properties and re-run the report";
                }
            }
        }


    /**
     * Adds four cells for one bound: a label, a date picker, an hour spinner (0–23) and a minute
     * spinner (0–59), all seeded from target. They share one DateChangeHandler that writes edits
     * back into target. Nothing is recomputed until Refresh.
     */
    protected void addDateWidget(JPanel dateInputPanel, ShaiCalendar target, String labelText)
        {
        dateInputPanel.add( new JLabel( labelText ) );

        UtilDateModel dateModel = new UtilDateModel( target.getTime() );
        DateChangeHandler dateChangeHandler = new DateChangeHandler( this, target );
        dateModel.addChangeListener( dateChangeHandler );

        JDatePicker datePicker = JDateComponentFactory.createJDatePicker( dateModel );
        dateInputPanel.add( (Component)datePicker );

        int hours = target.get( Calendar.HOUR_OF_DAY );
        JSpinner hourInput = new JSpinner( new SpinnerNumberModel( hours, 0, 23, 1 ) );
        // The pattern 00 shows leading zeros, so 7 displays as 07.
        hourInput.setEditor( new JSpinner.NumberEditor( hourInput, "00" ) );
        hourInput.addChangeListener( dateChangeHandler );
        dateInputPanel.add( hourInput );

        int minutes = target.get( Calendar.MINUTE );
        JSpinner minuteInput = new JSpinner( new SpinnerNumberModel( minutes, 0, 59, 1 ) );
        minuteInput.setEditor( new JSpinner.NumberEditor( minuteInput, "00" ) );
        minuteInput.addChangeListener( dateChangeHandler );
        dateInputPanel.add( minuteInput );
        }


    protected void setPageBuilder(PageBuilderHelper pageBuilder)
        {
        _helper.setPageBuilder( pageBuilder );
        }

    /**
     * Copies a new calendar value into target and refreshes the report, ignoring null and values
     * equal to the current target.
     */
    protected class DateBoundsListener implements ValueChangeListener
        {
        ShaiCalendar _target;


        public DateBoundsListener(ShaiCalendar target)
            {
            _target = target;
            }


        @Override public void valueChanged(Object newValue)
            {
            if (_target.equals( newValue ))
                return;

            if (newValue == null)
                return;

            _target.setTime( ((ShaiCalendar)newValue).getTime() );
            updateReport( false );
            }
        }

    /**
     * Static, so it holds the report explicitly; one instance serves a bound's date model and both
     * its spinners, telling them apart by event source.
     */
    private static class DateChangeHandler implements ChangeListener
        {
        private final ResourceUsageReport _report;
        private final ShaiCalendar _target;


        private DateChangeHandler(ResourceUsageReport report, ShaiCalendar target)
            {
            _report = report;
            _target = target;
            }


        @Override public void stateChanged(ChangeEvent e)
            {
            // The target's time is copied before the edit so the result can be compared with it.
            Calendar before = Calendar.getInstance();
            before.setTime( _target.getTime() );

            Object evtSource = e.getSource();
            // Any source other than the date model is taken to be one of the two spinners.
            if (evtSource instanceof UtilDateModel)
                maybeUpdateTargetFromDatePicker( (UtilDateModel)evtSource );
            else
                updateTargetFromSpinner( (JSpinner)evtSource );

            if (Objects.equal( before.getTime(), _target.getTime() ))
                return;
            }

        private void maybeUpdateTargetFromDatePicker(UtilDateModel dateModel)
            {
            Date newDate = dateModel.getValue();
            // A cleared picker is reset to the target's date instead of leaving the field blank.
            if (newDate == null)
                {
                dateModel.setValue( _target.getTime() );
                return;
                }
            Calendar cal = Calendar.getInstance();
            cal.setTime( dateModel.getValue() );

            // Only day, month and year are copied, so the hour and minute set by the spinners
            // survive a date change.
            _target.set( Calendar.DAY_OF_MONTH, cal.get( Calendar.DAY_OF_MONTH ) );
            _target.set( Calendar.MONTH, cal.get( Calendar.MONTH ) );
            _target.set( Calendar.YEAR, cal.get( Calendar.YEAR ) );
            }


        private void updateTargetFromSpinner(JSpinner spinner)
            {
            SpinnerNumberModel spinnerModel = (SpinnerNumberModel)spinner.getModel();
            // the hour spinner is the one whose maximum is 23
            boolean isHourInput = spinnerModel.getMaximum().equals( 23 );
            int field = isHourInput ? Calendar.HOUR_OF_DAY : Calendar.MINUTE;
            // The value is an Integer because the model was built from ints.
            _target.set( field, ((Integer)spinnerModel.getValue()).intValue() );
            }
        }
    }
