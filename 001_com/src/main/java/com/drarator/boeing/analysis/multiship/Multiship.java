package com.drarator.boeing.analysis.multiship;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageDataChangeHelper;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.optimization.OptimizationControlComm;
import com.drarator.aurora.ui.view.optimization.ResourceOptimizer;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.analysis.multirun.AbstractMultirun;
import com.drarator.boeing.analysis.multirun.MultirunListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class provides the capability to run multiple cycles of the application with the idea that resources can be
 * carried over between cycles. High level algorithm:
 * <ol>
 * <li>begin loop for each cycle
 * <li>schedule cycle start <i>x</i> days in the future, where <i>x</i> is configurable (schedule cycle <i>n</i>).
 * <li>run capacity optimization (or scheduling only, if optimization is turned off)
 * <li>export capacity profiles to .use file
 * <li><i>if !done with all cycles</i> roll time forward to cycle <i>n+1</i> and advance schedule start date to that
 * cycle
 * <li>import .use file to keep resource usage during cycle <i>n</i>
 * <li>goto top of loop; repeat until done with all cycles.
 * </ol>
 */
public class Multiship extends AbstractMultirun {
  // these are the resources with a target quantity set
  private final Set<String> _optimizationTargets = new HashSet<String>();

  private String            _durationType;
  private final ResourceOptimizer           _optimizer;
  
  private Date[]            _customStartDates   = null;

  // files to be deleted at end of run
  private final List<String> _temporaryFiles = new ArrayList<String>();
  
  /*
   * constructor
   */
  public Multiship(SchedulingMenuBar menuBar, SchedulingGuiDataModel dataModel,
      GuiMessageHandler messageHandler) {
    super(menuBar, dataModel, messageHandler);

    // create optimizer
    _optimizer = new ResourceOptimizer(dataModel);
    _optimizer.initTargetResources();
    _optimizer.addOptimizationListener(new OptimizationControlComm(_optimizer, null));
    _optimizer.addOptimizationListener(new MultishipOptimizationLogger());
  }

  /*
   * run multiship
   */
  public void runMultiship(List<Pair<String, SelectedPreferences.IoStrategy>> fileList, int iterations,
      double period, boolean scheduling) {
    new MultishipExecutionThread(fileList, iterations, period, scheduling).start();
  }
  
  /**
   * Set the custom start dates to use for future iterations. This must be called before {@link #runMultiship}. It is
   * not necessary to set the same number of start dates as iterations. If the number of start dates is less than the
   * number of iterations, the process will be stopped at the end of the list. If a custom set of dates is desired, set
   * them first and then run the analysis. 
   */
  public void setCustomStartDates(Date[] startDates) {
    _customStartDates = startDates;
  }
  
  /**
   * Returns the current customized start dates. A null return signifies that start dates have not been set (and
   * therefore will be calculated using the scheduling period). 
   */
  public Date[] getCustomStartDates() {
    return _customStartDates;
  }
  
  /**
   * Returns the instance of {@link ResourceOptimizer} used by this class. Call before running multiship to configure
   * optimization targets. 
   */
  public ResourceOptimizer getResourceOptimizer() {
    return _optimizer;
  }
  
  /**
   * Calculates start dates spaced apart by the given period. The given flow supplies the calendar and the initial
   * start date. The current baseline is also used. 
   */
  public Date[] calculateStartDates(FlowWrapper referenceFlow, int iterations, double period) {
    Date[] startDates = new Date[iterations];
    
    // The flow's display calendar takes precedence, and the root calendar is the fallback.
    Identifier calendarID = (Identifier) referenceFlow.getPropertyValue("display calendar");
    if (calendarID == null) {
      calendarID = (Identifier) _dataModel.getGlobalValue("rootCalendarId");
    }
    Number baselineSeconds = (Number) _dataModel.getGlobalValue("calendarBaseline");
    // A missing baseline counts as zero hours.
    Duration baselineDur = baselineSeconds == null ? Duration.ZERO : Duration.seconds(baselineSeconds.longValue());
    SchedulingCalendarWrapper calendar = _dataModel.getCalendarElement(calendarID);
    ShaiCalendar startDate = (ShaiCalendar) referenceFlow.getPropertyValue("early start date");
    ShaiCalendar currentDate = startDate;
    for (int i = 0; i < iterations; i++) {
      if (i > 0) {
        // find the date that is (1 + period) days of flow time later than the last one
        currentDate = calendar.getRelativeDateByFlowTime(currentDate, (int)(86400.0 * (1.0 + period)), baselineDur.toHours(), false);
      }
      startDates[i] = currentDate.getTime();
    }
    
    return startDates;
  }
  
  /*
   * listener messages
   */
  /**
   * The registered listeners that are multiship listeners; plain multirun listeners only get the
   * console log updates. Called while holding the lock on _listeners.
   */
  private List<MultishipListener> copyMultishipListeners() {
    List<MultishipListener> copy = new ArrayList<MultishipListener>();
    for (MultirunListener listener : _listeners) {
      if (listener instanceof MultishipListener) {
        copy.add((MultishipListener) listener);
      }
    }
    return copy;
  }

  private void notifyBeginOptimization() {
    List<MultishipListener> listenerCopy;
    synchronized (_listeners) {
      // Listeners are copied under the lock and called outside it, so a listener may add or remove
      // listeners without a concurrent modification error.
      listenerCopy = copyMultishipListeners();
    }
    for (MultishipListener listener : listenerCopy) {
      listener.beginOptimization();
    }
  }

  private void notifyCompleteOptimization() {
    List<MultishipListener> listenerCopy;
    synchronized (_listeners) {
      listenerCopy = copyMultishipListeners();
    }
    for (MultishipListener listener : listenerCopy) {
      listener.completeOptimization();
    }
  }

  private void notifyBeginMultiship() {
    List<MultishipListener> listenerCopy;
    synchronized (_listeners) {
      listenerCopy = copyMultishipListeners();
    }
    for (MultishipListener listener : listenerCopy) {
      listener.beginMultiship();
    }
  }

  private void notifyCompleteMultiship() {
    List<MultishipListener> listenerCopy;
    synchronized (_listeners) {
      listenerCopy = copyMultishipListeners();
    }
    for (MultishipListener listener : listenerCopy) {
      listener.completeMultiship();
    }
  }

  /*
   * advance flows to the desired date
   */
  private void advanceFlows(Date newStart) {
    // Every flow instance gets the same early start date.
    Iterator<Identifier> flowIt = _dataModel.getFlowInstanceList().iterator();
    while (flowIt.hasNext()) {
      // get the next flow
      Identifier flowID = flowIt.next();

      // get the flow
      FlowWrapper flow = _dataModel.getFlow(flowID);

      // create the early start date
      ShaiCalendar newEarlyStart = new ShaiCalendar(newStart);

      // create the attribute
      AttributeValue earlyStartAttribute = new AttributeValue("early start date",
          newEarlyStart);

      // build the edit message
      AuroraMessage editMessage = new AuroraMessage("GuiEditFlow");
      editMessage.setField(EditSchedulable.ID_PROP, flowID);
      editMessage.setField("slotsChangedArray", Arrays.asList(earlyStartAttribute));

      // notify user
      notifyUpdateConsoleLog("Advancing early start date of " + flow.getDescriptiveName()
          + " to " + newEarlyStart);

      // send the message to the backend
      MessageDataChangeHelper editHelper = new MessageDataChangeHelper(_messageHandler
          .getDispatcher(), flow.getChangeHandler(),
          "early start date");
      editHelper.sendMessage(editMessage);
    }
  }
  
  /*
   * run the current resource optimizer for one pass
   */
  private void runOptimizationRound() {
    // create a listener for the back end
    ActionListener optimizeAction = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        notifyBeginOptimization();
        _optimizer.runOptimization();
      }
    };
    
    // register the listener before starting so a finished message is not missed
    MessageQueryHelper optimizeHelper = new MessageQueryHelper(_messageHandler
        .getDispatcher(), "DoneOptimizing", 2);
    optimizeHelper.setTimeout(0);
    optimizeHelper.performAction(optimizeAction);
    
    // This runs after performAction returns, so completion is reported once the helper stops
    // waiting.
    notifyCompleteOptimization();
  }
  
  /*
   * remember the current schedule settings so they can be restored later
   */
  private void stashScheduleSettings() {
    // the active duration type
    _durationType = (String) this._dataModel.getGlobalValue("active duration");
  }
  
  /*
   * reset schedule settings from before overrode them
   */
  private void resetScheduleSettings() {
    notifyUpdateConsoleLog("Resetting scheduling parameters");
    
    // duration type
    if (_durationType != null) {
      // build the message
      AuroraMessage msg = new AuroraMessage("SetManipulateDuration");
      msg.setField("target duration", _durationType);

      // send the message
      MessageQueryHelper setHelper = new MessageQueryHelper(_messageHandler.getDispatcher(), "CompleteSendSetDuration");
      setHelper.sendMessage(msg);
    }
  }
  
  /*
   * remember what optimization targets were set before we messed them up
   */
  private void stashOptimizationSettings() {
    // Only targets flagged for optimization are remembered, and they are matched by name when
    // restored.
    _optimizationTargets.clear();
    for (ResourceOptimizer.TargetResource target : _optimizer.getTargetResources()) {
      if (target.isOptimize()){ 
        _optimizationTargets.add(target.getName());
      }
    }
  }
  
  /*
   * reset optimization targets from before overrode them
   */
  private void resetOptimizationSettings() {
    notifyUpdateConsoleLog("Resetting optimization parameters");
    
    // initialize a new set of targets (so that it knows about resources that have been added)
    _optimizer.initTargetResources();
    
    // set the targets to match what they were before
    for (ResourceOptimizer.TargetResource target : _optimizer.getTargetResources()) {
      target.setOptimize(_optimizationTargets.contains(target.getName()));
    }
  }
  
  /*
   * save the capacity plan for the given iteration to file
   */
  private void exportUseProfile(int i)  {
    // The file name is 1-based and relative to the working directory, e.g. iteration 0 writes
    // temporary_1.use, and importUseProfile(0) reads the same name back.
    String filename = "temporary_" + (1 + i) + ".use";
    // The name is recorded before the export so deleteTemporaryFiles removes it even if the export
    // does not finish.
    _temporaryFiles.add(filename);
    // build the message
    AuroraMessage exportMessage = new AuroraMessage("GuiExportDeltaCapacityPlan");
    exportMessage.setField("filename", filename);
    exportMessage.setField("composite", Boolean.TRUE);

    // send the message
    MessageQueryHelper exportHelper = new MessageQueryHelper(this._messageHandler.getDispatcher(),
        "CompleteExportDeltaCapacityPlan");
    exportHelper.setTimeout(0);
    exportHelper.sendMessage(exportMessage);
    
    // notify user
    notifyUpdateConsoleLog("Use profiles exported to " + filename);
  }
  
  /*
   * imports the capacity plan from disk that was saved with the given iteration number
   */
  private void importUseProfile(int i)  {
    // build the message
    String filename = "temporary_" + (1 + i) + ".use";
    AuroraMessage importMessage = new AuroraMessage("GuiImportDeltaCapacityPlan");
    importMessage.setField("filename", filename);

    // send the message
    MessageQueryHelper importHelper = new MessageQueryHelper(this._messageHandler.getDispatcher(),
        "CompleteImportDeltaCapacityPlan");
    importHelper.setTimeout(0);
    importHelper.sendMessage(importMessage);
    
    // notify user
    notifyUpdateConsoleLog("Use profiles imported from " + filename);
  }
  
  /*
   * deletes any use files we've saved for the multiship run
   */
  private void deleteTemporaryFiles() {
    notifyUpdateConsoleLog("Deleting temporary .use files");
    for (String filename : _temporaryFiles) {
      // The result of delete is ignored, so a file that could not be removed stays on disk
      // silently.
      new File(filename).delete();
    }
    _temporaryFiles.clear();
  }

  /**
   * Extension for optimization logging
   */
  private class MultishipOptimizationLogger extends ResourceOptimizer.OptimizationListener {
    /**
     * @see ResourceOptimizer.OptimizationListener#startOptimization() 
     */
    @Override
    protected void startOptimization() {
      notifyUpdateConsoleLog("Begin optimization");
    }
    
    /**
     * @see ResourceOptimizer.OptimizationListener#setOptimizationMessage(int, boolean) 
     */
    @Override
    protected void setOptimizationMessage(int iterUsed, boolean isOptimized) {
      // A report of zero iterations is not logged.
      if (iterUsed == 0) return;
      
      StringBuilder message = new StringBuilder();
      message.append("Optimization used ");
      message.append(iterUsed);
      message.append(" iterations. ");

      if (isOptimized) {
        message.append("Resource usage is optimized");
      } else {
        message.append("Resource usage is not optimized");
      }
      
      notifyUpdateConsoleLog(message.toString());
    }
    
    /**
     * @see ResourceOptimizer.OptimizationListener#setOptimizationComplete() 
     */
    @Override
    protected void setOptimizationComplete() {
      notifyUpdateConsoleLog("Optimization complete");
    }
  }
  
  /**
   * This extension of the {@link AbstractMultirun.ExecutionThread} performs a multiship analysis
   */
  private class MultishipExecutionThread extends AbstractMultirun.ExecutionThread {
    private final double   period;
    private final boolean  scheduling;
    private Date[]         startDates = _customStartDates;
    
    /**
     * Creates a new instance with the given file list, number of iterations, scheduling period and scheduling
     * enabled state
     */
    public MultishipExecutionThread(List<Pair<String, SelectedPreferences.IoStrategy>> fileList, int iterations, double period, boolean scheduling) {
      super(fileList, iterations);
      this.period = period;
      this.scheduling = scheduling;
    }
    
    /**
     * @see AbstractMultirun.ExecutionThread#prepareForMultirun() 
     */
    @Override
    protected void prepareForMultirun() {
      notifyBeginMultiship();

      if (_customStartDates == null) {
        notifyUpdateConsoleLog("Starting Multi-Ship Analysis with iterations = " + _iterations
            + ", period = " + period + " days");
      } else {
        notifyUpdateConsoleLog("Starting Multi-Ship Analysis with custom start dates");
      }
      notifyUpdateConsoleLog("");

      stashScheduleSettings();
      // Optimization targets are only saved, and later restored, when the run optimizes rather
      // than only schedules.
      if (!scheduling) {
        stashOptimizationSettings();
      }
    }
    
    /**
     * @see AbstractMultirun.ExecutionThread#getIterations() 
     */
    @Override
    protected int getIterations() {
      Date[] startDates = _customStartDates;
      int iterations = _iterations;
      
      if (startDates != null) {
        // With custom dates the run stops at whichever is shorter, the requested iteration count
        // or the date list.
        iterations = Math.min(iterations, startDates.length);
      }
      return iterations;
    }
    
    /**
     * @see AbstractMultirun.ExecutionThread#completeLoad() 
     */
    @Override
    protected void completeLoad() {
      if (!scheduling) {
        // Restores the settings in the same order they were saved, optimization before scheduling,
        // matching prepareForMultirun.
        resetOptimizationSettings();
      }
      resetScheduleSettings();
    }
    
    /**
     * @see AbstractMultirun.ExecutionThread#prepareForRound(int, boolean) 
     */
    @Override
    protected void prepareForRound(int i, boolean reloaded) {
      // Quantities are reverted only when optimizing and the round did not reload.
      if (!reloaded && !scheduling) {
        // optimizing, so reset capacity
        notifyUpdateConsoleLog("Resetting resource quantities");
        _optimizer.revertQuantities(true);
      }
    }
    
    /**
     * @see AbstractMultirun.ExecutionThread#prepareForIteration(int) 
     */
    @Override
    protected void prepareForIteration(int i) {
      // import diffs
      if (i > 0) {
        // Starts from the usage that the previous iteration exported, so resources carry over
        // between cycles.
        importUseProfile(i - 1);
      }
      
      // set custom dates if none provided
      if (startDates == null) {
        notifyUpdateConsoleLog("Initializing start dates");
        // Dates are computed once, on the first iteration, from the first flow; they are kept for
        // this run only, so later runs compute their own.
        startDates = calculateStartDates(_dataModel.getFirstFlowInstance(), _iterations, period);
      }
      
      // advance to desired time
      if (startDates != null) {
        // Indexing assumes i is below the array length, which getIterations guarantees only when
        // the custom dates existed before the run began.
        advanceFlows(startDates[i]);
      }
    }
    
    /**
     * @see AbstractMultirun.ExecutionThread#performScheduling() 
     */
    @Override
    protected boolean performScheduling() {
      if (scheduling) {
        // use the scheduling path
        if (!runSchedulingRound(true)) { 
          // round failed, abort
          return false;
        }
      } else {
        // The optimization path always reports success, so only a failed scheduling round aborts
        // the iteration.
        runOptimizationRound();
      }
      
      return true;
    }
    
    /**
     * @see AbstractMultirun.ExecutionThread#completeIteration(int) 
     */
    @Override
    protected void completeIteration(int i) {
      // save the results for the next iteration (if needed)
      if (i < _iterations - 1) {
        exportUseProfile(i);
        notifyUpdateConsoleLog("");
      }
    }
    
    /**
     * @see AbstractMultirun.ExecutionThread#completeMultiship() 
     */
    @Override
    protected void completeMultiship() {
      // delete temps
      notifyUpdateConsoleLog("");
      // Temporary files are deleted before listeners hear of completion.
      deleteTemporaryFiles();
      
      // notify complete
      notifyUpdateConsoleLog("Multi-Ship Analysis complete");
      notifyCompleteMultiship();
    }
  }
}
