package com.drarator.boeing.analysis.multirun;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.RecentFile;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.AbstractTreePanelData;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.analysis.multiship.MultishipListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

/**
 * Provides structure and deliverables for a job that will perform some
 * sequence of tasks multiple times on data from a set of files.
 */
public abstract class AbstractMultirun
{
    protected final SchedulingMenuBar _menuBar;
    protected final GuiMessageHandler _messageHandler;
    protected final SchedulingGuiDataModel _dataModel;
    
    /**
     * Set by the conflict listener on whatever thread fires the data change and polled by the
     * execution thread in checkConflicts, so it must be atomic rather than a plain boolean.
     */
    protected final AtomicBoolean _gotConflictUpdate = new AtomicBoolean(false);
    
    /**
     * One-shot listener: constructing it registers it on the flow tree data, and it removes itself
     * after the first "conflicts changed" event, so each iteration needs a fresh instance.
     */
    protected class ConflictUpdateListener implements DataChangeListener {
        public ConflictUpdateListener() {
            AbstractTreePanelData flowTreeData = _dataModel.getFlowTreeData();
            flowTreeData.addDataChangeListener(this);
        }
        
        @Override
        public void changedState(DataChangeEvent change) {
            if("conflicts changed".equals(change.getPropertyName())) {
                // The flag is set before the listener is removed so the polling loop can proceed
                // as soon as the event arrives; other property changes are ignored and leave it
                // registered.
                _gotConflictUpdate.set(true);
                AbstractTreePanelData flowTreeData = _dataModel.getFlowTreeData();
                flowTreeData.removeDataChangeListener(this);
            }
        }
    }
    
    /*============================================================*
     *  Constructors
     *============================================================*/
    public AbstractMultirun(SchedulingMenuBar menuBar,
            SchedulingGuiDataModel dataModel, GuiMessageHandler messageHandler) {
        super();
        _menuBar = menuBar;
        _dataModel = dataModel;
        _messageHandler = messageHandler;
    }
    
    /*============================================================*
     *  Listener Management
     *============================================================*/
    protected final List<MultirunListener> _listeners = new ArrayList<MultirunListener>();
    
    /**
     * Registers a listener to receive updates regarding the status of this
     * multirun as it progresses.
     * @param listener
     *          the object to be notified
     */
    public void addMultirunListener(MultirunListener listener) {
        // Registration and removal lock the list so a notify in progress on the execution thread
        // never sees it change mid-copy.
        synchronized(_listeners) {
            _listeners.add(listener);
        }
    }
    
    /**
     * Deregisters a listener from receiving updates regarding the status of
     * this multirun.
     * @param listener
     *          the object to remove from the registered listeners and be
     *          given no further notifications
     */
    public void removeMultirunListener(MultishipListener listener) {
        // The parameter type is MultishipListener; only an object that is also a registered
        // MultirunListener is actually found and removed.
        synchronized(_listeners) {
            _listeners.remove(listener);
        }
    }
    
    /**
     * Notifies all listeners of a console log update via
     * {@link MultirunListener#updateConsoleLog(String)}.
     * @param message
     *          the message to be broadcast
     */
    protected void notifyUpdateConsoleLog(String message) {
        List<MultirunListener> listenerCopy;
        // create a copy rather than synchronizing across all notify calls
        synchronized(_listeners) {
            // The snapshot lets listeners add or remove themselves during a callback without a
            // ConcurrentModificationException and without holding the lock while they run.
            listenerCopy = new ArrayList<MultirunListener>(_listeners);
        }
        for(MultirunListener listener : listenerCopy) {
            listener.updateConsoleLog(message);
        }
    }
    
    /*============================================================*
     *  Multiship Execution
     *============================================================*/
    /**
     * Extension of {@link Thread} configured specifically for the
     * Multi-ship Analysis.
     *
     * An instance of {@link ExecutionThread} runs independent of
     * the GUI thread.
     *
     * The following methods are provided as hooks for subclasses to
     * execute procedures at the appropriate moments during the course of the
     * analysis, in the order that they are called.
     * <ol>
     *  <li>prepareForMultirun</li>
     *  <li>getIterations</li>
     *  <li>for each iteration:
     *   <ol>
     *    <li>loadNextFile (loadFile and completeLoad when the file changes,
     *        then prepareForRound)</li>
     *    <li>prepareForIteration</li>
     *    <li>initConflictCheck</li>
     *    <li>performScheduling (runSchedulingRound)</li>
     *    <li>checkConflicts</li>
     *    <li>completeIteration</li>
     *   </ol>
     *  </li>
     *  <li>completeMultiship</li>
     * </ol>
     * The iteration steps repeat according to the return of
     * {@link #getIterations()}, and stop early if scheduling or the
     * conflict check indicates that the analysis should not continue.
     */
    public class ExecutionThread extends Thread
    {
        protected final List<Pair<String, IoStrategy>> _fileList;
        protected final int _iterations;
        
        protected Pair<String, IoStrategy> _previousFile;
        
        public ExecutionThread(List<Pair<String, IoStrategy>> fileList, int iterations) {
            super();
            _fileList = fileList;
            _iterations = iterations;
        }
        
        @Override
        public void run() {
            // Hook order matters: the start file is taken after prepareForMultirun, so a file
            // opened there counts as already loaded and is not reloaded for the first iteration.
            prepareForMultirun();
            _previousFile = getStartFile();
            // Read once before the loop, so an override of getIterations decides the count even
            // when it differs from the constructor value.
            int iterations = getIterations();
            MULTIRUN:
                for(int i = 0; i < iterations; i++) {
                    notifyUpdateConsoleLog("Begin iteration " + (i+1));
                    loadNextFile(i);
                    
                    prepareForIteration(i);
                    initConflictCheck();
                    
                    // stop the entire analysis if scheduling terminated or conflicts occurred
                    if(!performScheduling() || !checkConflicts()) {
                        break MULTIRUN;
                    }
                    completeIteration(i);
                }
            completeMultiship();
        }
        
        /**
         * Loads a file only when it differs from the previous one, then always calls
         * prepareForRound, even with no file list, and tells it whether a reload happened.
         */
        private boolean loadNextFile(int i) {
            boolean reloaded = false;
            // read the file, if one is specified
            if(_fileList != null && !_fileList.isEmpty()) {
                // Files cycle when there are more iterations than files; with 2 files, iteration 3
                // (i=2) uses the first file again.
                Pair<String, IoStrategy> nextFile = _fileList.get(i % _fileList.size());
                // Pair equality decides the reload, so the same name with a different IoStrategy
                // counts as a new file; a null start file always forces a load.
                if(!nextFile.equals(_previousFile)) {
                    reloaded = true;
                    loadFile(nextFile.getFirst(), nextFile.getSecond());
                    completeLoad();
                }
                _previousFile = nextFile;
            }
            
            prepareForRound(i, reloaded);
            return reloaded;
        }
        
        protected void completeLoad() {}
        
        protected void prepareForRound(int i, boolean reloaded) {}
        
        /**
         * Default implementation does nothing.  Subclasses overriding this
         * location might import files, etc.
         */
        protected void prepareForMultirun() { /* implemented by subclasses */ }
        
        /**
         * Specifies how many times the analysis loop should cycle
         * through the sequence of iterations and rounds.  Subclasses
         * may override this method to specify an appropriate number.
         *
         * <p>The default value is the iteration count given to the
         * constructor.
         * @return the number of times the iteration and round loops will be performed
         */
        protected int getIterations() {
            return _iterations;
        }
        
        /**
         * Default implementation does nothing.
         *
         * @param i
         *      the iteration we are about to begin
         */
        protected void prepareForIteration(int i) { /* implemented by subclasses */ }
        
        /**
         * Actually executes the scheduling of the currently loaded
         * file.  Returns whether the analysis should continue.
         * @return <code>true</code> if the scheduling completed
         *  normally or the user opted to continue, <code>false</code> otherwise
         */
        protected boolean performScheduling() {
            // Problem reports are always suppressed here so the unattended run is not interrupted
            // by them.
            if(!runSchedulingRound(true)) {
                // the user declined to continue after premature scheduling termination
                return false;
            }
            return true;
        }
        
        /**
         * Default implementation does nothing.
         *
         * @param i
         *      the iteration we are about to complete
         */
        protected void completeIteration(int i) { /* implemented by subclasses */ }
        
        /**
         * Default implementation logs that the analysis is complete.
         */
        protected void completeMultiship() {
            notifyUpdateConsoleLog("Multi-Ship Analysis complete");
        }
    }
    
    /*============================================================*
     *  Multi-ship Execution Helper Methods
     *============================================================*/
    /**
     * Determines the scheduling file and its input strategy
     * currently open in the GUI.  Intended to retrieve the
     * starting file for a multiship analysis.
     */
    public Pair<String, IoStrategy> getStartFile() {
        // Returns null when the default file is open, which makes the first iteration of a run
        // reload whatever is first in its file list.
        Pair<String, IoStrategy> previousFile = null;
        // only a file other than the default one can serve as the start file
        if(!SchedulingFileManager.isDefaultFileOpen()) {
            String filename = SchedulingFileManager.getCurrentFileFullPath();
            IoStrategy strategy = IoStrategy.FILE;
            FileInfo info = _dataModel.getFileInfo();
            // A model id of -1 marks a file not tied to a database model, so it keeps the FILE
            // strategy.
            if(info instanceof ModelInfo && ((ModelInfo)info).getModelId() != -1) {
                strategy = IoStrategy.DATABASE;
            }
            previousFile = new Pair<String, IoStrategy>(filename, strategy);
        }
        return previousFile;
    }
    
    /**
     * Reloads the specified scheduling file into the GUI using the
     * specified input strategy.
     * @param filename
     *          the name of the file to load
     * @param strategy
     *          the method of loading the file; should be one of
     *          {@link IoStrategy#FILE} or
     *          {@link IoStrategy#DATABASE}
     */
    protected void loadFile(final String filename, final IoStrategy strategy) {
        notifyUpdateConsoleLog("Loading from "
            + (strategy == IoStrategy.FILE ? "file:" : "database:")
            + filename);
        // actually load the file
        ActionListener reloadAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _menuBar.getFileLoadCoordinator().doReopen(
                    new RecentFile(filename, strategy), true, true);
            }
        };
        // The reopen runs through the helper so the call returns only once
        // FileManager.COMPLETE_LOAD is seen, keeping later steps off a half-loaded model.
        MessageQueryHelper loadHelper = new MessageQueryHelper(
                _messageHandler.getDispatcher(),
                FileManager.COMPLETE_LOAD);
        // A timeout of 0 means no limit, so a load that never completes leaves the execution
        // thread waiting indefinitely.
        loadHelper.setTimeout(0); // block until done
        loadHelper.performAction(reloadAction);
    }
    
    /**
     * Invokes a full reschedule of the currently loaded file,
     * monitors the process to determine whether it terminates
     * normally, and updates the console accordingly.  Returns
     * whether the analysis should continue.
     *
     * @param suppressReports
     *          whether to suppress problem reports during
     *          rescheduling
     * @return <code>true</code> if the scheduling appeared to complete
     *  normally or the user opted to continue, <code>false</code> otherwise
     */
    protected boolean runSchedulingRound(boolean suppressReports) {
        // tell the model to reschedule
        notifyUpdateConsoleLog("Begin scheduling");
        
        // tell the gui to reschedule, suppressing problem reporters
        AuroraMessage remoteTrigger = new AuroraMessage("RequestReschedule");
        remoteTrigger.setField("key", "UnscheduleScheduleAction");
        remoteTrigger.setField("suppress problem reports", suppressReports);
        
        // monitor the done-scheduling message to ensure that it terminates normally
        MessageQueryHelper scheduleHelper = new MessageQueryHelper(
                _messageHandler.getDispatcher(),
                "AurDoneScheduling");
        // A timeout of 0 means no limit; the thread waits for "AurDoneScheduling" however long
        // scheduling takes.
        scheduleHelper.setTimeout(0); // block until done
        
        // wait for the schedule to complete
        AuroraMessage doneMessage = scheduleHelper.sendMessage(remoteTrigger);
        
        notifyUpdateConsoleLog("Scheduling complete");
        
        boolean shouldContinue = true;
        // A missing reply, a "completed" field that is anything but Boolean.TRUE, or an "error" of
        // Boolean.TRUE all count as abnormal termination.
        if(doneMessage == null
                || !Boolean.TRUE.equals(doneMessage.getField("completed"))
                || Boolean.TRUE.equals(doneMessage.getField("error"))) {
            // something went wrong during scheduling, perhaps premature termination
            notifyUpdateConsoleLog("Scheduling terminated prematurely");
            // The modal dialog is shown from the execution thread and blocks it until the user
            // answers; closing the dialog counts as No.
            int response = JOptionPane.showConfirmDialog(GuiFacade.getGui(),
                    "Scheduling terminated prematurely.\nDo you want to continue analysis?",
                    "Continue Analysis",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            shouldContinue = response == JOptionPane.YES_OPTION;
            
            if(shouldContinue) {
                notifyUpdateConsoleLog("Opted to continue analysis");
            } else {
                notifyUpdateConsoleLog("Opted to discontinue analysis");
            }
        }
        
        return shouldContinue;
    }
    
    /**
     * Registers a {@link DataChangeListener} to detect when
     * {@link #checkConflicts()} can occur.
     */
    protected void initConflictCheck() {
        // The flag is cleared before the listener is registered and before scheduling starts, so
        // only a conflict update from this round releases checkConflicts.
        _gotConflictUpdate.set(false);
        new ConflictUpdateListener();
        // the listener removes itself once triggered
    }
    
    /**
     * Ensures that whatever scheduling has most recently been done did not
     * result in any conflicts.  Returns whether scheduling may proceed or
     * should be halted.
     *
     * @return <code>true</code> if the scheduling resulted in no
     *  conflicts or the user opted to continue, <code>false</code> otherwise
     */
    private boolean checkConflicts() {
        // ensure that conflict info has been refreshed
        while(!_gotConflictUpdate.get()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}
        }
        
        List<Conflict> conflicts = _dataModel.getConflictManager().getAllConflicts();
        boolean shouldContinue = true;
        // if conflicts arose, verify desire to continue
        if(conflicts != null && !conflicts.isEmpty()) {
            notifyUpdateConsoleLog("Schedule resulted in conflicts");
            int response = JOptionPane.showConfirmDialog(GuiFacade.getGui(),
                    "Scheduling resulted in conflicts.\nDo you want to continue analysis?",
                    "Continue Analysis",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            
            shouldContinue = response == JOptionPane.YES_OPTION;
            
            if(shouldContinue) {
                notifyUpdateConsoleLog("Opted to continue analysis");
            } else {
                notifyUpdateConsoleLog("Opted to discontinue analysis");
            }
        }
        
        return shouldContinue;
    }
}
