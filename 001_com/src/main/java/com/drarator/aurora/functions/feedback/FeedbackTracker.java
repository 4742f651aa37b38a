package com.drarator.aurora.functions.feedback;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a subscriber that listens to messages that either
 *  indicate the start or stop of some operation, or updates on the status
 *  of such an operation.  This creates and destroys ProgressBars and changes
 *  the status of existing ProgressBars related to the operation.
 */
public class FeedbackTracker implements Subscriber
{

	private static final Logger LOGGER = LoggerFactory.getLogger(FeedbackTracker.class);

	/**
     *  Constant names used to configure fields on the messages passed into
     * receiveMsg().
     */
    public static final String PROGRESS_TEXT_FIELD = "progressText";
    public static final String MODULE_FIELD = "module";
    public static final String PROGRESS_FIELD = "progress";

    public static final String DISABLE_PROGRESS_FIELD = "disable";


    /**
     *  FeedbackTracker assigns each subprocess a module ID.  Each module runs
     * for a configured fraction of the overall operation, and advances from 0 to
     * 100% completion in the course of the operation.  These integer IDs
     * corresponds to types of modules, each of which have a progress update and
     * a stop message.
     */
    protected static Integer SCHED_ID = 10;
    public static Integer SEND_ID = 11;

    /**
     *  These constants are used to configure the cumulative progress bar
     * behavior.  They represent the fraction of the overall operation contributed
     * by the scheduling phase and the results-sending phase of operation.
     */
    protected static int SCHED_PORTION = 50;
    /**
     * Derived so the two default portions add up to the whole bar: 100 - 50 = 50.
     */
    protected static int SEND_PORTION = 100 - SCHED_PORTION;

    /**
     *  Messages on which the progress bar starts, stops, and updates.
     */
    final String _startMsg;
    final String _stopMsg;
    final String _progressMsg;

    /**
     *  Default name of the ProgressBar being created.
     */
    final String _defaultText;

    /**
     *  ID of the current stop message, which is then cleared when received.
     */
    protected static String _targetStopMsg = null;
    /**
     * Shared by every tracker instance, so a start on one tracker replaces the stop message
     * another tracker is waiting for; all access goes through this lock.
     */
    protected static Object _targetStopMsgLock = new Object();

    /**
     *  Keeps track of the behavior of the progressbars, i.e., total progress
     * allocated to the start, and advancement, and finish.
     */
    protected HashMap<Integer, Integer> _updateConfiguration;

    /**
     *  Indicates whether or not we are currently in the state of scheduling.
     */
    protected boolean _schedulingInProgress;

    /**
     *  Indicates whether or not we are currently in the state of sending results.
     */
    protected boolean _sendingSchedInfo;

    /**
     *  How many progress messages have we seen for this operation so far?
     */
    protected int _setValMsgs;

    /**
     *  The dispatcher we use to listen for the start and stop messages from.
     */
    protected Dispatcher _dispatcher;



    //------------------------------------------------------------
    //   Constructor and Genesis
    //------------------------------------------------------------

    /**
     * Base constructor allows more general progress bar configurations.  Progress
     *  is disabled or enabled by the presence of a "disable" boolean field, that,
     *  when true, prevents progress bars from being created.  This allows us to
     *  hook up progress messages to components, and then disable updates on that
     *  component's execution.
     */
    public FeedbackTracker(Dispatcher dispatcher, String startMsg, String stopMsg, String text)
    {
        // The default configuration maps SCHED_ID to 50 and SEND_ID to 50, read from the mutable
        // statics at the time of the call.
        this(dispatcher, startMsg, stopMsg, text, generateDefaultUpdateConfiguration());
    }

    /**
     *   Creates a ProgressBar around a portion of an operation, configured from
     *  the given dispatch messages.
     */
    public FeedbackTracker(Dispatcher dispatcher, String startMsg, String stopMsg, String text,
                        HashMap<Integer, Integer> updateConfiguration)
    {
        // No progress message is passed, so subscribe() registers only start and stop, and the
        // progress branch in receiveMsg never matches.
        this(dispatcher, startMsg, stopMsg, null, text, updateConfiguration);
    }

    public FeedbackTracker(Dispatcher dispatcher, String startMsg, String stopMsg, String progressMsg,
                        String defaultText, HashMap<Integer, Integer> updateConfiguration)
    {
        _dispatcher = dispatcher;

        _startMsg = startMsg;
        _stopMsg = stopMsg;
        _progressMsg = progressMsg;

        _defaultText = defaultText;

        _sendingSchedInfo = false;
        _schedulingInProgress = false;

        _updateConfiguration = updateConfiguration;

        // Runs inside the constructor, so an overriding subscribe() in a subclass runs before that
        // subclass's own fields are initialised.
        subscribe();

    }

    /**
     * Generate an update configuration from the modules and progress percentages.
     */
    public static HashMap<Integer, Integer> generateUpdateConfiguration(Integer[] modules, Integer[] portions)
    {
        HashMap<Integer, Integer> progressBarConfig = new HashMap<Integer, Integer>();

        // Enable the progressBar configuration to be created.
        int count = Math.min(modules.length, portions.length);
        // Only the first min(modules.length, portions.length) pairs are used and extra entries are
        // dropped. A repeated module ID keeps the last portion, and empty arrays give an empty
        // map.
        for (int ii = 0; ii < count; ii++)
            progressBarConfig.put(modules[ii], portions[ii]);

        return progressBarConfig;
    }


    /**
     * Gets the UpdateConfiguration that corresponds to default scheduling
     * behavior.  This handles generic progress bars related to scheduling.
     */
    protected static HashMap<Integer, Integer> generateDefaultUpdateConfiguration()
    {
        // Reads the static IDs and portions each time it is called, so changing them affects only
        // trackers built afterwards.
        Integer[] modules = new Integer[]{SCHED_ID, SEND_ID};
        Integer[] portions = new Integer[]{SCHED_PORTION, SEND_PORTION};

        return generateUpdateConfiguration(modules, portions);
    }


    /* ----------------------------------
     *  Target Stop Message
     * ---------------------------------- */

    /**
     *  Checks whether or not the argument matches the current value stopMsg.
     */
    public boolean isTargetStopMessage(String msg)
    {
        boolean result = false;

        synchronized (_targetStopMsgLock)
        {
            // A null argument never matches, and when no target is set the result is always false.
            if (_targetStopMsg != null && _targetStopMsg.equals(msg))
                result = true;
        }
        return result;
    }

    /**
     *  Sets the target stop message ID.
     */
    public void setTargetStopMessage(String msg)
    {
        synchronized (_targetStopMsgLock)
        {
            if (_targetStopMsg != null)
                System.out.println(new StringBuilder("Changing target stop message from ")
                                    .append(_targetStopMsg).append(" to ").append(msg).toString());

            // Overwrites the target unconditionally; the message is printed only when an existing
            // target is replaced.
            _targetStopMsg = msg;
        }
    }

    /**
     *  Clears the target stop message only if its value is currently set/equal to
     * the argument.
     */
    public void clearTargetStopMessage(String message)
    {
        synchronized (_targetStopMsgLock)
        {
            // Compare-and-clear: a stop for an older target leaves a newer target set by another
            // tracker in place.
            if (_targetStopMsg != null && _targetStopMsg.equals(message))
                _targetStopMsg = null;
        }
    }

    /* ----------------------------------
     *  Subscriber Callback
     * ---------------------------------- */

    @Override
    public boolean receiveMsg(AuroraMessage msg)
    {
        String msgName = msg.getMsgName();

        // Update the display on the progress bar.

        Boolean disableProgressObj = (Boolean) msg.getField("disable");
        // An absent field counts as enabled. A present field that is not a Boolean throws
        // ClassCastException at the cast above.
        boolean disableProgress = Boolean.TRUE.equals(disableProgressObj);

        // The stop branch is tested first, so if the start and stop names are equal, the message
        // is treated as a stop.
        if (msgName.equals(_stopMsg))
        {
            System.out.println(new StringBuilder("Stopping Feedback w/ ").append(msgName).toString());
            _schedulingInProgress = false;
            _sendingSchedInfo = false;

            // The bar is finished only if this tracker's stop is still the expected one; a later
            // start on any tracker will have replaced it.
            if (isTargetStopMessage(_stopMsg))
            {
                // Update the progress bar to be full and destroy it.

                changeSchedState(SEND_ID, 100, "Finished", _stopMsg);
                if (!disableProgress)
                    destroySchedProgressBar();
                clearTargetStopMessage(_stopMsg);
            }
            else
                System.out.println(new StringBuilder("Received stop message ").append(_stopMsg)
                                  .append(", but was expecting ").append(_targetStopMsg).toString());

            // Sent whether or not the stop matched the target, so every stop clears the current
            // operation.
            alertTrackerOfOperationCompletion();
        }
        else if (msgName.equals(_startMsg))
        {
            // Announced before the target stop message is set.
            alertTrackerToCurrentOperation();

            System.out.println(new StringBuilder("Starting Feedback w/ ").append(msgName).toString());
            _schedulingInProgress = true;
            // The count restarts for each new operation.
            _setValMsgs = 0;

            setTargetStopMessage(_stopMsg);

            // Create the progress bar for scheduling.

            if (!disableProgress)
            {
                // Configure the progress bar from the message.
                String progressText = (String) msg.getField(PROGRESS_TEXT_FIELD);
                if (progressText == null)
                    progressText = _defaultText;

                String targetProp = (String) msg.getField("target");

                System.out.println(new StringBuilder("Creating progress bar ").append(progressText)
                                      .append(" for ").append(targetProp).append(" based on ")
                                  .append(msgName).toString());

                // Ensure the name of the operation has a ... at the end.
                createSchedProgressBar(String.format("%s...", progressText), _startMsg, targetProp);
            }
        }
        else if (msgName.equals(_progressMsg))
        {
            if (!disableProgress)
            {
                String progressText = (String) msg.getField(PROGRESS_TEXT_FIELD);
                Integer module = (Integer) msg.getField(MODULE_FIELD);
                Integer progress = (Integer) msg.getField(PROGRESS_FIELD);

                // A missing module or progress value is sent as 0, and a missing text is passed as
                // null.
                changeSchedState((module == null) ? 0 : module,
                                 (progress == null) ? 0 : progress,
                                 (progressText == null) ? null
                                                        : String.format("%s...", progressText),
                                 _progressMsg);
            }
        }

        // Always reports true, whichever branch ran, including for unmatched names.
        return true;
    }

    
    private void alertTrackerToCurrentOperation()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// TODO: decode the incoming msg to something more useful, along the 
		//			lines of "Scheduling opportunity" or "Scheduling domain 9CO101", etc?
		String opDesc = new StringBuilder(_defaultText.substring(0, 1).toLowerCase()).append(_defaultText.substring(1)).toString();

		params.put("operationDescription", opDesc);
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
    protected void createSchedProgressBar(String text, String comment, String target)
    {
        ProgressBarKeeper.barKeeper().createProgressBarWithTarget(text, _updateConfiguration, comment, target);
    }

    /**
     * Changes the current scheduling state of the progress bar.
     */
    protected void changeSchedState(Integer module, Integer percDone, String text, String comment)
    {
        // A null text selects the overload that takes no title argument.
        if (text == null)
            ProgressBarKeeper.barKeeper().updateProgressBar(module, percDone, false, comment);
        else
            ProgressBarKeeper.barKeeper().updateProgressBar(module, percDone, text, comment, false);
    }

    /**
     * Destroys the progress bar created to block display while scheduling.
     */
    protected void destroySchedProgressBar()
    {
        ProgressBarKeeper.barKeeper().destroyProgressBar(2, false);
    }

    /* ----------------------------------
     *  Subscription
     * ---------------------------------- */

    protected void subscribe()
    {
        try
        {
            // Stop and start are registered with explicit numeric arguments, while progress uses
            // the default overload. Any exception is only logged, so the constructor still
            // completes, possibly with a partial subscription.
            _dispatcher.subscribe(this, _stopMsg, 2);
            _dispatcher.subscribe(this, _startMsg, 0);
            if (_progressMsg != null)
                _dispatcher.subscribe(this, _progressMsg);
        }
        catch (Exception ex)
        {
            LOGGER.error("Unexpected exception", ex);
        }
    }
}
