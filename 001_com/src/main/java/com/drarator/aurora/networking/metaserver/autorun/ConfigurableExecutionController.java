package com.drarator.aurora.networking.metaserver.autorun;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.communication.MetaServerMessagingHelper;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.timer.DateTimeTimerManager;
import com.drarator.aurora.util.timer.PlannedTimerManager;
import com.drarator.aurora.util.timer.ResetableTimerManager;
import com.drarator.aurora.util.timer.ResetableTimerTask;
import com.drarator.aurora.util.timer.ResetableTimerTaskHusk;
import com.drarator.aurora.util.timer.TimerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Based off the AutoSave controller, this class has a more sophisticated
 * commitment, namely setting up an external configuration file for it's
 * timers.  
 * 
 * The timings of the scheduled tasks are read from configuration files
 * and can be reset, paused, resumed or triggered at runtime.
 * 
 */
public class ConfigurableExecutionController extends AutoSaveExecutionController
{
   /** Message containing reporting of execution info */
   public static final String REPORT_EXECUTION_INFO = "ReportExecutionInfoMsg";
   
   /** Message notifying of an added category */
   public static final String EXECUTION_CAT_ADDED = "ExecutionCategoryAddedMsg";
   /** The key to the timerCategory in Exection CAt Added messages */
   public static final String EXECUTION_CAT_PARAM = "category";
   /** The key to the client default configuration file name in Exection CAt Added messages*/
   public static final String EXECUTION_CAT_DEFAULT_FILE_PARAM = "default file";
   /** 
    * The key to the output string in execution info report messages. */
   public static final String OUTPUT_PARAM = "output";

   /** 
    * Message argument that when received by the ConfigurableExecutionController
    * causes it to reset the timing plan it uses for the category speciifed
    * by TASK_NAME_PARAM to the plan specified by TIMING_INFO_PARAM. */
   public static final String RESET_TIMING_INFO_MSG = "ResetTimingInfoMsg";
   /** The key to the task name for adjusting timing plans */
   public static final String TASK_NAME_PARAM = "task name";
   /** The key to the new timing info for adjusting timing plans */
   public static final String TIMING_INFO_PARAM = "timing info";
   
   /** Pause msg */
   public static final String PAUSE_MSG = "PauseTaskMsg";
   /** Resume msg */
   public static final String RESUME_MSG = "ResumeTaskMsg";
   /** Run now msg */
   public static final String RUN_NOW_MSG = "RunTaskMsg";
   
   /** The timer managers, for reconfiguration by the user at runtime. */
   protected Map<String, PlannedTimerManager> _timingManagers;
   /** The timer configuration manager, for reading in client-setup timings */
   protected TimerConfigurationManager _configurationManager;
   
   /** 
    * Constructs a new ConfigurableExecutionController with the given config, 
    * max VM size, GUI dispatcher and metaserver
    * @param config the configuration in which to pull info from
    * @param maxVmSize the maximum VM size
    * @param guiDispatcher the dispatcher used to report info messages
    * @param metaserver the metaserver associated with this controller
    */
   public ConfigurableExecutionController(ConfigObject config, String maxVmSize,
         Dispatcher guiDispatcher, MetaServer metaserver)
   {
      super(config, maxVmSize, guiDispatcher, metaserver);
   }
   
   @Override
   protected void initializeCommunications()
   {
      super.initializeCommunications();
      subscribe();
      // Create the manager after the base class has set up communications, because its constructor
      // subscribes through the metaserver dispatcher.
      _configurationManager = new TimerConfigurationManager();
   }
   
   /**
    * Each subscriber reads TASK_NAME_PARAM as a String key into _timingManagers and always returns
    * true.
    */
   protected void subscribe()
   {
      _metaserver.getDispatcher().subscribe(new Subscriber()
      {
         public boolean receiveMsg(AuroraMessage msg)
         {
            System.out.println("Received reset via MS dispatcher");
            processResetRequest(msg);
            return true;
         }
      }, RESET_TIMING_INFO_MSG);
      
      _metaserver.getDispatcher().subscribe(new Subscriber()
      {
         public boolean receiveMsg(AuroraMessage msg)
         {
            System.out.println("Received pause via MS dispatcher");
            processPauseRequest((String)msg.getField(TASK_NAME_PARAM));
            return true;
         }
      }, PAUSE_MSG);
      _metaserver.getDispatcher().subscribe(new Subscriber()
      {
         public boolean receiveMsg(AuroraMessage msg)
         {
            System.out.println("Received resume via MS dispatcher");
            processResumeRequest((String)msg.getField(TASK_NAME_PARAM));
            return true;
         }
      }, RESUME_MSG);
      _metaserver.getDispatcher().subscribe(new Subscriber()
      {
         public boolean receiveMsg(AuroraMessage msg)
         {
            System.out.println("Triggering run manually");
            processRunRequest((String)msg.getField(TASK_NAME_PARAM));
            return true;
         }
      }, RUN_NOW_MSG);
   }
   
   /**
    * Handles RESET_TIMING_INFO_MSG. Unknown task names, including null, are only logged.
    */
   protected void processResetRequest(AuroraMessage msg)
   {
      String target = (String)msg.getField(TASK_NAME_PARAM);
      System.out.println("Received request to reset " + target);
      PlannedTimerManager timeManager = _timingManagers == null ? 
            null : _timingManagers.get(target);
      if(timeManager == null)
      {
         System.out.println("\tCould not reset timing for unknown manager");
      }
      else
      {
         // The message must carry a DateTimeTimerManager under TIMING_INFO_PARAM. Any other type
         // fails this cast.
         DateTimeTimerManager newTimingInfo = (DateTimeTimerManager)msg.getField(TIMING_INFO_PARAM);
         System.out.println("Resetting timing info to:");
         System.out.println(newTimingInfo);
         // Stop the running task and drop the old plans before installing the new source, so the
         // old plans do not stay scheduled beside the new ones. run() then restarts with the new
         // plan.
         timeManager.stopCurrentTask();
         timeManager.clearTimerPlans();
         timeManager.setTimerPlanDataSource(newTimingInfo);
         timeManager.run();
      }
   }
   
   /**
    * A null or unknown target is logged and ignored. The same holds for resume and run.
    */
   protected void processPauseRequest(String target)
   {
      System.out.println("Received request to pause " + target);
      PlannedTimerManager timeManager = _timingManagers == null ? 
            null : _timingManagers.get(target);
      if(timeManager == null)
      {
         System.out.println("\tCould not pause unknown manager");
      }
      else
      {
         // Pausing clears the plans but keeps the plan source, so a later resume can call run()
         // again without a new reset.
         timeManager.stopCurrentTask();
         timeManager.clearTimerPlans();
         timeManager.reportOutput("Paused\n");
      }
   }
   
   protected void processResumeRequest(String target)
   {
      System.out.println("Received request to resume " + target);
      PlannedTimerManager timeManager = _timingManagers == null ? 
            null : _timingManagers.get(target);
      if(timeManager == null)
      {
         System.out.println("\tCould not resume unknown manager");
      }  
      else
      {
         // Resume does not stop anything first. Resuming a task that is not paused calls run() on
         // an active manager.
         timeManager.reportOutput("Resuming...\n");
         timeManager.run();
      }
   }

   protected void processRunRequest(String target)
   {
      System.out.println("Received request to run " + target);
      PlannedTimerManager timeManager = _timingManagers == null ? 
            null : _timingManagers.get(target);
      if(timeManager == null)
      {
         System.out.println("\tCould not run unknown manager");
      }  
      else
      {
         // Runs the task once, outside its plan.
         timeManager.runManually();
      }
   }
   
   @Override
   protected void schedulePeriodicTasks(JmsLink clientLink, Timer timer)
   {
      RefreshAutoRunClient restartClientTask = 
         createAutoRunRestartTimer(clientLink);   
      scheduleTaskDaily(restartClientTask, timer, "auto restart");

      // Re-reads every registered timing file once a day, so edits to those files take effect
      // without a restart.
      scheduleTaskDaily(_configurationManager, timer, "timer config file");
   }

   @Override
   protected void configureTimersForNewCategory(Object category, 
         String modelName)
   {
      SaveBackupsTask saveTask = createAutoSaveTask(_autoExecComm._vaiLink, category, 
            _catToFilenameMappings.get(category));

      DateTimeTimerManager timingMgr = new DateTimeTimerManager();
      // Default plan: applied for all days with arguments 05.00, 22.50 and 1. The config file that
      // is loaded later can replace it.
      timingMgr.addTimeFrequencyForAllDays(05.00, 22.50, 1);
      
      // With a null category the file is auto_save.txt. For a category such as "A" it is
      // auto_save_A.txt.
      String autoSaveConfigName = category == null ?
            "auto_save.txt" :
            "auto_save_" + category + ".txt";
      System.out.println("Setting up auto-save for " + category + " with configuration " + autoSaveConfigName);

      // The addendum keeps task names distinct per category. Otherwise they would overwrite each
      // other in _timingManagers.
      String taskAddendum = category == null ? "" : " for " + category;
      
      scheduleTimerTaskConfigurable(saveTask, timingMgr, 
         "Auto-Save" + taskAddendum, autoSaveConfigName,
         "Save the current Aurora Production File to saved_models/" + _catToFilenameMappings.get(category) + taskAddendum);
   }
   
   protected PlannedTimerManager scheduleTimerTaskConfigurable(TimerTask task,
         DateTimeTimerManager timingMgr, String shortName, 
         String configFile, String description)
   {
      ResetableTimerTask resetableTask = null;
      // Tasks that are not already resettable are wrapped, so any TimerTask can be driven by the
      // ResetableTimerManager.
      if(task instanceof ResetableTimerTask)
      {
         resetableTask = (ResetableTimerTask)task;
      }
      else
      {
         resetableTask = new ResetableTimerTaskHusk(task);
      }
      ResetableTimerManager mgr = new ResetableTimerManager(shortName, resetableTask);

      //Now, wrap in a planneed timer mgr for datetime support
      PlannedTimerManager master = new PlannedTimerManager(mgr, null, 
         Duration.hours(24));
      
      // The map is created lazily. Until the first task is scheduled, every request handler finds
      // it null and reports an unknown manager.
      if(_timingManagers == null)
      {
         _timingManagers = new HashMap<String, PlannedTimerManager>();
      }
      // Keyed by shortName. A second task with the same name replaces the earlier manager in the
      // map, so requests can no longer reach the earlier one.
      _timingManagers.put(shortName, master);
      
      // Only tasks with a config file get a TimerReporter. Creating the reporter sends
      // EXECUTION_CAT_ADDED, which makes TimerConfigurationManager record the file and try to load
      // it.
      if(configFile != null)
      {
         TimerReporter timeReporter = new TimerReporter(shortName, configFile);
         master.addListener(timeReporter);
         _metaserver.addDataDumpHelper(timeReporter);
      }
      // Set the plan source only after the reporter is attached, so the listener sees the first
      // output of the plan.
      master.setTimerPlanDataSource(timingMgr);
      
      // A task with a config file is not started here. It waits until its file is loaded through
      // the reset message; a task without a file starts at once.
      if(configFile == null)
      {
         master.run();
      }
      
      return master;
   }

   /**
    * Reports timer output through a dispatcher
    */
   public class TimerReporter extends MetaServerMessagingHelper.DataDumpHelper implements TimerListener
   {
      /** The name of the associated timer */
      protected String _associatedTimer;
      
      protected Dispatcher _dispatcher;
      
      protected LinkedList<String> _history = new LinkedList<String>();
      
      /** Constructs a new TimerReporter listening to the executions of
       * Timer associatedTimer
       * @param associatedTimer the Timer being listened to
       */
      public TimerReporter(String associatedTimer, String filename)
      {
         _associatedTimer = associatedTimer;
         // Starts with the GUI dispatcher. sendDataDump later switches it to the dispatcher it is
         // given.
         _dispatcher = _metaserver.getGUIDispatcher();
         notifyCategoryAdded(true, filename);
      }
      
      /**
       * Only the original add carries the default file name. Re-announcements from a data dump
       * leave it out, so the configuration manager does not register the file a second time.
       */
      public void notifyCategoryAdded(boolean isOriginalAdd, String filename)
      {
         AuroraMessage addMessage = new AuroraMessage(EXECUTION_CAT_ADDED);
         addMessage.setField(EXECUTION_CAT_PARAM, _associatedTimer);
         if(isOriginalAdd)
         {
            addMessage.setField(EXECUTION_CAT_DEFAULT_FILE_PARAM, filename);
         }
         _dispatcher.acceptMsg(addMessage);
      }
      
      public void reportOutput(String output)
      {
         sendOutput(output);
         // The history is locked because reports can arrive from timer threads while a data dump
         // is iterating it.
         synchronized(_history)
         {
            _history.add(output);
            // Keeps only the most recent 50 outputs. The oldest is dropped first.
            if(_history.size() > 50)
            {
               _history.removeFirst();
            }
         }
      }
      
      protected void sendOutput(String output)
      {
         AuroraMessage addMessage = new AuroraMessage(REPORT_EXECUTION_INFO);
         addMessage.setField(EXECUTION_CAT_PARAM, _associatedTimer);
         addMessage.setField(OUTPUT_PARAM, output);
         _dispatcher.acceptMsg(addMessage);
      }
      
      /**
       * Announces the category again and resends the stored reports in order.
       */
      public void sendDataDump(Dispatcher dispatcher)
      {
         // Later reports go to this dispatcher as well, not only the dump.
         _dispatcher = dispatcher;
         notifyCategoryAdded(false, null);
         synchronized(_history)
         {
            for(String hist : _history)
            {
               sendOutput(hist);
            }
         }
      }
   }
   
   public class TimerConfigurationManager extends TimerTask implements Subscriber
   {
      /**
       * Pairs of category and default file name, in the order they were announced. They are
       * appended from receiveMsg and read by run() without locking.
       */
      List<Pair<String, String>> _categories = new ArrayList<Pair<String, String>>();
      
      public TimerConfigurationManager()
      {
         _metaserver.getDispatcher().subscribe(this, EXECUTION_CAT_ADDED);
      }
      
      /**
       * Responds to new categories being added
       * @param msg {@inheritDoc}
      */
      public boolean receiveMsg(AuroraMessage msg)
      {
         String category = (String)msg.getField(EXECUTION_CAT_PARAM);
         String filename = (String)msg.getField(EXECUTION_CAT_DEFAULT_FILE_PARAM);
         // Only original announcements carry a file name. Others are ignored, so each category is
         // stored once for each of its original adds.
         if(filename != null)
         {
            _categories.add(new Pair<String, String>(category, filename));
            tryLoadConfigFile(category, filename);
         }
         return true;
      }
      
      protected void tryLoadConfigFile(String category, String filename)
      {
         TimingConfigurationReloadHelper configFileHelper =
            new TimingConfigurationReloadHelper();
         configFileHelper.tryLoadTimingInfo(_metaserver.getDispatcher(), 
            null, category, filename);
      }
      
      public void run()
      {
         System.out.println("Reloading timing configuration files");
         // Runs on the daily timer thread. A load that fails for one category does not stop the
         // others unless it throws.
         for(Pair<String, String>cat : _categories)
         {
            System.out.println("\tReloading " + cat.first + " from " + cat.second);
            tryLoadConfigFile(cat.first, cat.second);
         }
      }
   }
}
