/*
 * Computes and shows, for a chosen date, how many activity instances are still unfinished and how
 * many labor hours and pure hours remain, each beside its overall total. generateReport builds the
 * date widget and results labels, seeds the date from the model's "now" global value and computes
 * once. After that, each date change in the widget recomputes through calculateValues, which
 * writes its results into the shared label fields. getReportContents reads those label texts back,
 * so generateReport must have created the labels before it is called. Durations are kept in days
 * and only turned into "h:mm" text for display.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.layout.SpringUtilities;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;
import com.drarator.boeing.ui.view.dynamicslots.BoeingDatePanelWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;

public class SchedulingProgressReport extends Report
{
    public static final String NAME = "Schedule Progress Report";

    /**
     * One rectangle shared by every instance of this report and passed to each dialog it opens.
     */
    private static final Rectangle SAVED_DIALOG_BOUNDS = new Rectangle();

    private final SchedulingGuiDataModel _dataModel;

    private JLabel _remainingIPs;
    private JLabel _totalIPs;
    private JLabel _remainingProduction;
    private JLabel _totalProduction;
    private BoeingDatePanelWidget _dateWidget;
    private JLabel _remainingPure;
    private JLabel _totalPure;
    private JPanel _panel;


    public SchedulingProgressReport(SchedulingGuiDataModel dataModel)
    {
        this(dataModel, true);
    }

    /**
     * The subscribe flag goes straight to the Report superclass; the one-argument constructor
     * passes true.
     */
    public SchedulingProgressReport(SchedulingGuiDataModel dataModel, boolean subscribe)
    {
        super(subscribe);
        _dataModel = dataModel;
    }

    public String getReportName()
    {
        return NAME;
    }

    public void generateReport(AuroraMessage message)
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));

        _dateWidget = new BoeingDatePanelWidget();
        // Recomputes the results whenever the widget's date changes; the cast expects the widget's
        // value to be a ShaiCalendar.
        _dateWidget.setValueChangeListener(new ValueChangeListener()
        {
            public void valueChanged(Object newValue)
            {
                calculateValues((ShaiCalendar) newValue);
            }
        });
        panel.add(_dateWidget, BorderLayout.NORTH);
        panel.add(createResultsPanel(), BorderLayout.CENTER);

        // The starting date comes from the model's "now" value; if that is null, calculateValues
        // shows all zeros.
        ShaiCalendar now = (ShaiCalendar) _dataModel.getGlobalValue("now");
        _dateWidget.setValue(now);
        calculateValues(now);

        // When a configured callback exists, it receives this report and no dialog is opened;
        // otherwise a 400 by 220 dialog holding the panel is shown, but only if a GUI is present.
        if(_configuredCallback != null)
        {
            _configuredCallback.callback(this);
        }
        else if(GuiFacade.hasGui())
        {
            JDialog dialog = new PositionMemoryDialog(GuiFacade.getGui(), getReportName(), false, 400, 220, SAVED_DIALOG_BOUNDS);
            dialog.add(panel);
            dialog.setVisible(true);
        }
    }

    /**
     * A null time keeps whatever values were last computed. The six rows come back in a fixed
     * order, each row a caption and the label's current text.
     */
    public String[][] getReportContents(ShaiCalendar time)
    {
        if(time != null)
            calculateValues(time);

        String[][] results =
                {
                        {"Remaining IPs", _remainingIPs.getText()},
                        {"Total IPs", _totalIPs.getText()},
                        {"Remaining Labor Hours", _remainingProduction.getText()},
                        {"Total Labor Hours", _totalProduction.getText()},
                        {"Remaining Pure Hours", _remainingPure.getText()},
                        {"Total Pure Hours", _totalPure.getText()}
                };

        return results;
    }

    private Component createResultsPanel()
    {
        // Kept in a field so calculateValues can revalidate it after changing label texts.
        _panel = new JPanel(new SpringLayout());

        Font font = _panel.getFont().deriveFont(16f);
        Font boldFont = font.deriveFont(Font.BOLD);

        _remainingIPs = new JLabel();
        _remainingIPs.setFont(font);
        _totalIPs = new JLabel();
        _totalIPs.setFont(font);
        _remainingProduction = new JLabel();
        _remainingProduction.setFont(font);
        _totalProduction = new JLabel();
        _totalProduction.setFont(font);
        _remainingPure = new JLabel();
        _remainingPure.setFont(font);
        _totalPure = new JLabel();
        _totalPure.setFont(font);

        JLabel remainingIPsLabel = new JLabel("Remaining IPs:");
        remainingIPsLabel.setFont(boldFont);

        JLabel totalIPsLabel = new JLabel("/");
        totalIPsLabel.setFont(boldFont);

        JLabel remainingHoursLabel = new JLabel("Labor Hours:");
        remainingHoursLabel.setFont(boldFont);

        JLabel totalHoursLabel = new JLabel("/");
        totalHoursLabel.setFont(boldFont);

        JLabel remainingPureLabel = new JLabel("Pure Hours:");
        remainingPureLabel.setFont(boldFont);

        JLabel totalPureLabel = new JLabel("/");
        totalPureLabel.setFont(boldFont);

        // Three rows of five cells: a caption, the remaining value, "/", the total value and
        // "(total)". This must match the 3 by 5 grid below, so adding or removing a cell means
        // changing those counts.
        _panel.add(remainingIPsLabel);
        _panel.add(_remainingIPs);
        _panel.add(totalIPsLabel);
        _panel.add(_totalIPs);
        _panel.add(new JLabel("(total)"));

        _panel.add(remainingHoursLabel);
        _panel.add(_remainingProduction);
        _panel.add(totalHoursLabel);
        _panel.add(_totalProduction);
        _panel.add(new JLabel("(total)"));

        _panel.add(remainingPureLabel);
        _panel.add(_remainingPure);
        _panel.add(totalPureLabel);
        _panel.add(_totalPure);
        _panel.add(new JLabel("(total)"));


        SpringUtilities.makeCompactGrid(_panel,
                3, 5,  //rows, cols
                0, 0,    //initX, initY
                10, 10); //xPad, yPad

        Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10),
                BorderFactory.createTitledBorder("Results"));
        _panel.setBorder(border);

        return _panel;
    }

    /**
     * With a null date every counter stays zero. Otherwise only activity elements that are
     * BoeingActivityWrapper instances, with isInstance true and isBuffer false, are used. Every
     * kept activity adds to the totals; only those ending after the date also add to the remaining
     * figures. Labor hours are headcount times duration in days, and pure hours are the duration
     * alone.
     */
    private void calculateValues(ShaiCalendar now)
    {
        int remainingIPs = 0;
        int totalIPs = 0;
        double remainingProduction = 0;
        double totalProduction = 0;
        double remainingPure = 0;
        double totalPure = 0;

        if(now != null)
        {
            List<BoeingActivityWrapper> activities = new ArrayList<>();
            for(GuiModelElementWrapper element : _dataModel.getElementsOfType("activity"))
            {
                if(element instanceof BoeingActivityWrapper)
                {
                    BoeingActivityWrapper activity = (BoeingActivityWrapper) element;
                    if(activity.isInstance() && !activity.isBuffer())
                    {
                        activities.add(activity);
                    }
                }
            }

            for(BoeingActivityWrapper activity : activities)
            {
                double laborQuantity = activity.getLaborHeadcount(_dataModel);

                // An activity with no end date is never counted as remaining, though it still adds
                // to the totals.
                if(activity.getEndDate() != null && activity.getEndDate().after(now))
                {
                    remainingIPs++;

                    double partialDuration = getPartialDuration(activity, now);
                    remainingProduction += laborQuantity * partialDuration;
                    remainingPure += partialDuration;
                }

                double fullDuration = getFullDuration(activity);
                totalProduction += laborQuantity * getFullDuration(activity);
                totalPure += fullDuration;
                totalIPs++;
            }
        }

        _remainingIPs.setText(String.valueOf(remainingIPs));
        _totalIPs.setText(String.valueOf(totalIPs));
        _remainingProduction.setText(convertToHours(remainingProduction));
        _totalProduction.setText(convertToHours(totalProduction));
        _remainingPure.setText(convertToHours(remainingPure));
        _totalPure.setText(convertToHours(totalPure));

        _panel.revalidate();
    }

    /**
     * Example: 1.5 days gives floor(36) = 36 hours with no remainder, so "36:00". 0.0104 days
     * gives 0 hours, and 0.0104 × 1440 = 14.976 minutes floors to 14, so "0:14". Minutes are
     * truncated, not rounded.
     */
    private String convertToHours(double daysDuration)
    {
        int hours = (int) Math.floor(daysDuration * 24);
        double remainderDays = daysDuration - (hours / 24.0);
        int minutes = (int) Math.floor(remainderDays * 24 * 60);

        return String.format("%d:%02d", hours, minutes);
    }

    /**
     * An end date before the date gives zero. A start at or after the date means the activity
     * hasn't begun, so its full duration counts. Otherwise the day difference between the end date
     * and the date is used. When called from calculateValues the end date is non-null and after
     * the date, so the first branch does not fire there.
     */
    private double getPartialDuration(BoeingActivityWrapper activity, ShaiCalendar now)
    {
        double partialDuration;
        if(activity.getEndDate() != null && activity.getEndDate().before(now))
            partialDuration = 0;
        else if(activity.getStartDate() != null && !activity.getStartDate().before(now))
            partialDuration = getFullDuration(activity);  //activity not yet started
        else
            partialDuration = activity.getEndDate().getDayDifference(now);
        return partialDuration;
    }

    /**
     * When both the "actual start" and "actual end" properties are set, their day difference is
     * used, which overrides the planned duration here and in the not-yet-started case above.
     * Otherwise getDaysDuration is used, with null treated as zero.
     */
    private double getFullDuration(BoeingActivityWrapper activity)
    {
        ShaiCalendar actualStart = (ShaiCalendar) activity.getPropertyValue("actual start");
        ShaiCalendar actualEnd = (ShaiCalendar) activity.getPropertyValue("actual end");

        if(actualStart != null && actualEnd != null)
            return actualEnd.getDayDifference(actualStart);

        return activity.getDaysDuration() == null ? 0 : activity.getDaysDuration();
    }
}
