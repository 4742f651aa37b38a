/*
 * Gantt plot panel that may show a one-time information dialog after its first recreation,
 * suggesting the "Show All Jobs" setting when the model looks small and simple. The owning plugin
 * reports through setWasRestored whether its state was restored; the dialog appears only if that
 * flag is false at the first recreation. The simplicity test reads the configuration sections of
 * SensitivityOverviewPlotLogic as slack buckets, takes the first as the minimum-slack bucket, and
 * compares per-bucket job counts against fixed thresholds. After the first recreation
 * _completeRecreationInvoked blocks every later dialog.
 */
package com.drarator.boeing.ui.plugins.gantt.component;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.AntiAliasedShapesLabel;
import com.drarator.boeing.ui.plugins.gantt.logic.SensitivityOverviewPlotLogic;

import java.awt.Window;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SensitivityOverviewPlotPanel extends BoeingGanttPlotPanel
    {

    private static final long serialVersionUID = 1L;
    /**
     * Set by SensitivityOverviewPlotPlugin from wasStateRestored(); while true the hint dialog is
     * suppressed.
     */
    private boolean _wasRestored = false;
    /**
     * Becomes true at the end of the first completeRecreation whatever the outcome, so the hint
     * can show at most once per panel.
     */
    private boolean _completeRecreationInvoked = false;
    
    public SensitivityOverviewPlotPanel(GanttPlotLogic logic, PlotEventHandler eventHandler)
        {
        super(logic, eventHandler);
        }
    
    @Override
    protected void completeRecreation()
        {
        super.completeRecreation();

        // The two flag checks short-circuit before the job counting in
        // isSmallModelWithFairlySimpleSchedule.
        if (!_wasRestored && !_completeRecreationInvoked && isSmallModelWithFairlySimpleSchedule())
            {            
            // Parents the dialog to the window holding this panel; if there is none,
            // getWindowAncestor returns null and JOptionPane falls back to its default frame.
            Window parent = SwingUtilities.getWindowAncestor(this);

            String msg = "This is a small model with a fairly simple schedule. The current results are shown with the standard configuration," +
                    " but viewing individual jobs may work well for you. If you want to try, please follow the configuration steps below:" +
                    "<ol>" +
                    "<li>In the toolbar, click the \"Define visual settings for this plot\" button (pencil and notepad icon)</li>" +
                    "<li>Select the Summary Bars tab</li>" +
                    "<li>At the bottom, select the \"Show All Jobs\" radio button and click OK</li>" +
                    "</ol>";
            
            // The message carries HTML list tags and is passed through getPackableMultilineText
            // with 450 before it goes into the label.
            msg = GuiUtil.getPackableMultilineText(msg, 450);
            JLabel message = new AntiAliasedShapesLabel(msg);
            String title = null;
            
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);             
            }
        
        // Set even when the dialog was skipped, so the simplicity check runs only on the first
        // recreation.
        _completeRecreationInvoked = true;
        }

    @Override
    public SensitivityOverviewPlotLogic getLogic()
        {
        return (SensitivityOverviewPlotLogic) super.getLogic();
        }

    /**
     * Package-private; called from SensitivityOverviewPlotPlugin.completeInitialization.
     */
    void setWasRestored(boolean wasRestored)
        {
        _wasRestored = wasRestored;
        }

    /**
     * Returns false if there are no sections or if the first bucket holds more than 10 jobs.
     * Otherwise it counts the non-empty remaining buckets and those among them with at most 4
     * jobs. It returns true when no remaining bucket has jobs, or when at least 80% of the
     * non-empty ones are few. Example: first bucket 6 jobs, others 3, 2, 0, 7, 1 gives 3 of 4,
     * i.e. 0.75, so false; change the 7 to 4 and 4 of 4 gives true.
     */
    private boolean isSmallModelWithFairlySimpleSchedule()
        {
        SensitivityOverviewPlotLogic plotLogic = getLogic();
        List<? extends PlotSectionDescriptor> buckets = plotLogic.getConfiguration().getSections();
        
        if (buckets == null || buckets.isEmpty())
            {
            return false;
            }
        else
            {
            PlotSectionDescriptor minSlackBucket = buckets.get(0);
            
            // Exactly 10 jobs still counts as small.
            if (plotLogic.getJobCount(minSlackBucket) > 10) // too many jobs; not small model
                {
                return false;
                }
                            
            // With a single bucket this view is empty, the loop does nothing and the method
            // returns true.
            List<? extends PlotSectionDescriptor> otherBuckets = buckets.subList(1, buckets.size());
            int numBucketsWithFewJobs = 0;
            int numBucketsWithAnyJobs = 0;
            
            for (PlotSectionDescriptor bucket : otherBuckets)
                {
                int jobCount = plotLogic.getJobCount(bucket);
                
                if (jobCount > 0)
                    {
                    numBucketsWithAnyJobs++;
                    
                    // Empty buckets are excluded from both counts, so they neither raise nor lower
                    // the ratio.
                    if (jobCount <= 4)
                        {
                        numBucketsWithFewJobs++;
                        }
                    }
                }
            
            // This early return also keeps the division below from dividing by zero.
            if (numBucketsWithAnyJobs == 0) // no jobs in the other buckets
                {
                return true;
                }
            
            // The double cast avoids integer division, which would yield 0 for any ratio under 1;
            // for example 4 of 5 gives 0.8 and passes.
            if ((double) numBucketsWithFewJobs / numBucketsWithAnyJobs >= 0.80) // 80%+ buckets are "few"; considered fairly simple
                {
                return true;
                }
            else
                {
                return false;
                }
            }        
        }
    }
