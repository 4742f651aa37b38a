package com.drarator.aurora.functions.feedback;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements a subscriber that listens to messages that either
 *  indicate the start or stop of some operation, or updates on the status
 *  of such an operation.  This creates and destroys ProgressBars and changes
 *  the status of existing ProgressBars related to the operation.
 */
public class SchedulingFeedbackTracker implements Subscriber
{
	public static final String SET_ENABLED_MSG = "SetSchedulingFeedbackTrackerEnabledMsg";
	public static final String PARAM_ENABLED = "is enabled";
	/**
	 * Trackers start enabled until a SET_ENABLED_MSG says otherwise.
	 */
	boolean _isEnabled = true;
	
    /**
     *  FeedbackTracker assigns each subprocess a module ID.  Each module runs
     * for a configured fraction of the overall operation, and advances from 0 to
     * 100% completion in the course of the operation.  These integer IDs
     * corresponds to types of modules, each of which have a progress update and
     * a stop message.
     */
    public static int SCHED_ID = 10;
    protected static int SEND_ID = 11;

    /**
     *  These constants are used to configure the cumulative progress bar
     * behavior.  They represent the fraction of the overall operation contributed
     * by the scheduling phase and the results-sending phase of operation.
     */
    protected static int SCHED_PORTION = 90;
    /**
     * Derived: 100 - 90 = 10 for the send section.
     */
    protected static int SEND_PORTION = 100 - SCHED_PORTION;

    /**
     *  Indicates whether or not we are currently in the state of scheduling.
     */
    protected boolean _schedulingInProgress;

    /**
     *  Indicates whether or not we are currently in the state of sending results.
     */
    protected boolean _sendingSchedInfo;

    /**
     *  Indicates whether or not Aurora sends continuous status updates while
     * scheduling in addition to the final results message.
     */
    protected boolean _continuousUpdates;

    /**
     *  Keep track of the start time of this operation, for timing.
     */
    protected ShaiCalendar _start;

    protected Dispatcher _dispatcher;

    //------------------------------------------------------------
    //   Constructor and Genesis
    //------------------------------------------------------------

    public SchedulingFeedbackTracker(Dispatcher dispatcher)
    {
        _dispatcher = dispatcher;
        _sendingSchedInfo = false;
        _schedulingInProgress = false;

        subscribe();
    }

    /* ----------------------------------
     *  Subscriber Callback
     * ---------------------------------- */

    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
        String msgName = msg.getMsgName();
        
        //is updating progress bars enabled?
        if(msgName.equals(SET_ENABLED_MSG))
        {
        	// Handled before the enabled check so that a disabled tracker can still be re-enabled.
        	_isEnabled = msg.getBooleanField(PARAM_ENABLED);
        }
        
        // While disabled, every other message is dropped but still reported as handled.
        if(!_isEnabled)
        	return true;
        
        // Update the display on the progress bar.

        if (msgName.equals("DoneSendingScheduleInfo"))
        {
            if (_start != null)
            {
                System.out.println(new StringBuilder("full schedule && send took ")
                        .append(_start.getMilliDifference(new ShaiCalendar(true, true)) / 1000d).toString());
            }

            _schedulingInProgress = false;
            _sendingSchedInfo = false;

            // Update the progress bar to be full and destroy it.
            if (!_continuousUpdates)
                changeSchedState(SEND_ID, 100, "Finished processing results.");
            destroySchedProgressBar();

            alertTrackerOfOperationCompletion();
        }
        else if (msgName.equals("DomainStartScheduling"))
        {
        	alertTrackerToCurrentOperation();
            _start = new ShaiCalendar();
            _schedulingInProgress = true;
            boolean continuousProgress = false;
            // Reset on each start, so settings from a previous run do not carry over.
            _continuousUpdates = false;

            // Update the configuration for the progress bar:  track whether
            // progress information and continuous updates will be sent.
            Integer sendProgressEveryN = (Integer) msg.getField("sendProgressEveryN");
            Integer sendUpdateEveryN = (Integer) msg.getField("sendUpdateEveryN");
            // Zero or negative intervals count as off, the same as an absent field.
            if (sendProgressEveryN != null && sendProgressEveryN > 0)
                continuousProgress = true;
            if (sendUpdateEveryN != null && sendUpdateEveryN > 0)
                _continuousUpdates = true;

            createSchedProgressBar(msg, continuousProgress, _continuousUpdates);
        }
        else if (msgName.equals("OgSendScheduleInfo"))
        {
            // Restarts timing at the send phase, so the elapsed time printed on completion covers
            // only sending.
            _start = new ShaiCalendar();
            _continuousUpdates = false;

            // The sending process has started, so show the send progress bar.
            createSendProgressBar();
        }
        else if (msgName.equals("AurUpdateSchedulingStatus"))
        {
            String title = getSchedulingStatusText(msg);

            // The field is a fraction scaled to percent, for example 0.456 becomes 46. A missing
            // field throws NullPointerException on unboxing.
            int percentDone = (int) Math.round(100 * ((Double) msg.getField("percentDone")).doubleValue());

            changeSchedState(SCHED_ID, percentDone, title);
            // Matches exactly 100 after rounding, so 0.996 already counts as done. The switch to
            // the send section happens once per run.
            if (percentDone == 100)
            {
                _schedulingInProgress = false;

                // Once scheduling is complete, start the send portion of the
                // progress bar.  We only do this if continuous updates are NOT sent.
                if (!_continuousUpdates)
                {
                    _sendingSchedInfo = true;

                    changeSchedState(SEND_ID, 0, getProcessingResultsText());
                }
            }

            // Unlike the other branches, this status message returns false.
            return false;
        }

        return true;
    }

    /**
     * Determines what text is in the title bar of the progress bar during
     * the scheduling portion of the progress updates.
     */
    protected String getSchedulingStatusText(AuroraMessage msg)
    {
        String title = (String) msg.getField("status");

        return title;
    }

    /**
     * Determines what text is in the title of the progress bar during
     * the processing of results to send to Aurora.
     */
    protected String getProcessingResultsText()
    {
        return "Processing results...";
    }
    
    private void alertTrackerToCurrentOperation()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("operationDescription", "scheduling" );
		AuroraMessage message = new AuroraMessage("SetCurrentOperation", params);
		_dispatcher.acceptMsg(message);
		
	}

    private void alertTrackerOfOperationCompletion()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		AuroraMessage message = new AuroraMessage("ClearCurrentOperation", params);
		_dispatcher.acceptMsg(message);
	}

	/* ----------------------------------
     *  Progress Bars
     * ---------------------------------- */

    /**
     * Creates a ProgressBar with the given configuration properties.
     */
    protected void createSchedProgressBar(AuroraMessage msg, boolean continuousProgress,
                                       boolean continuousUpdates)
    {

        HashMap<Integer, Integer> progressBarConfig = new HashMap<Integer, Integer>();

        // Without continuous updates the bar is split between the scheduling
        // and sending sections; otherwise scheduling takes the whole bar.
        if (!continuousUpdates)
        {
            progressBarConfig.put(SCHED_ID, SCHED_PORTION);
            progressBarConfig.put(SEND_ID, SEND_PORTION);
        }
        else
            progressBarConfig.put(SCHED_ID, 100);

        String initialTitle;

        // Indicate whether or not we will get progress information.
        if (continuousProgress)
            initialTitle = getInitializingText();
        else
            initialTitle = "Scheduling...";

        ProgressBarKeeper.barKeeper().createProgressBar(initialTitle, progressBarConfig,
                                                        "Stop", "GuiStopScheduling");
    }

    /**
     * Determines what text is in the title of the progress bar during
     * this portion when updates are not guaranteed to be included in the
     * process.
     */
    protected String getInitializingText()
    {
        return "Initializing...";
    }

    /**
     * Creates a progress bar for  the operation of sending the results list to
     * Aurora.
     */
    protected void createSendProgressBar()
    {
        HashMap<Integer, Integer> progressBarConfig = new HashMap<Integer, Integer>(1);

        // The send-only bar gives the whole range to SEND_ID.
        progressBarConfig.put(SEND_ID, 100);

        ProgressBarKeeper.barKeeper().createProgressBar("Sending schedule info...", progressBarConfig);
    }

    /**
     * Changes the current scheduling state of the progress bar.
     */
    protected void changeSchedState(Integer module, Integer percDone, String text)
    {
        ProgressBarKeeper.barKeeper().updateProgressBar(module, percDone, text, false);
    }

    /**
     * Destroys the progress bar created to block display while scheduling.
     */
    protected void destroySchedProgressBar()
    {
        ProgressBarKeeper.barKeeper().destroyProgressBar(2);
    }

    /* ----------------------------------
     *  Subscription
     * ---------------------------------- */

    protected void subscribe()
    {
    	_dispatcher.subscribe(this, SET_ENABLED_MSG);
        _dispatcher.subscribe(this, "DoneSendingScheduleInfo");
        _dispatcher.subscribe(this, "DomainStartScheduling");
        _dispatcher.subscribe(this, "OgSendScheduleInfo");
        // Only the status message is registered with an explicit numeric argument; the rest use
        // the default overload.
        _dispatcher.subscribe(this, "AurUpdateSchedulingStatus", 0);
    }
}
