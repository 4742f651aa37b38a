/*
 * Runs the server's main loop. Each round dispatches the dispatcher's queue, hands up to 100
 * waiting engine messages to the ModelCurator, runs cron jobs, and waits on the dispatcher monitor
 * only when the queue is empty. subscribe sets up three routes. A termination subscriber clears
 * _rockOn unless the session is shared and the termination is not forced. A host-link subscriber
 * unbundles "BundledMessage" and queues every message into the dispatcher. An outbound "Message"
 * subscriber bundles by start and end message pairs when the link is a JmsLink, and otherwise
 * forwards untranslated messages directly. Call the constructor, then setModelCurator and
 * initialize, then manage.
 */
package com.drarator.aurora;

import com.drarator.aurora.engine.EngineInterface;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.messaging.bundling.BundlingManager;
import com.drarator.aurora.messaging.bundling.MessageUnbundler;
import com.drarator.aurora.model.curator.ModelCurator;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.util.ConfigObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispatchManagerCore extends DispatchManager {

    private static final Logger LOGGER = LoggerFactory.getLogger( DispatchManagerCore.class );

    public static final int MAX_AURORA_MSGS_PER_ROUND = 100;
    public static final long MIN_PAUSE_LENGTH = 5; // minimum pause per loop so the dispatch manager does not hog the processor

    protected CommunicationLink _link;

    /**
     * When this is unset, each engine message raises a NullPointerException, which the loop passes
     * to the central exception handler.
     */
    protected ModelCurator _engineMessageProcessor;

    /**
     * Only initialize sets this, from the "shared" parameter; it decides whether an unforced
     * termination message stops the loop.
     */
    protected boolean _isSharedSession = false;


    public DispatchManagerCore(CommunicationLink link) {
        _link = link;
        // The link is registered with MessagingFacade at construction, before initialize
        // subscribes to it.
        MessagingFacade.setUiLink(link);

    }

    @Override
    public void initialize(ConfigObject config) {
        // hasParam is checked first, so a missing "shared" parameter yields false without calling
        // getBooleanParam.
        _isSharedSession = config.hasParam("shared") && config.getBooleanParam("shared");
         // _dispatcher must be assigned before subscribe, which uses it, and super.initialize
         // comes last to set _rockOn. Without this order, subscribe would dereference a null
         // dispatcher.
         _dispatcher = MessagingFacade.coreDispatcher();
        subscribe();
        super.initialize(config);
    }

    public void setModelCurator(ModelCurator engineMessageProcessor) {
        _engineMessageProcessor = engineMessageProcessor;
    }

    @Override
    public void manage() {
        int interfaceDispatchCount;
        while (_rockOn) {
            long loopStart = System.currentTimeMillis();
            dispatchMessages();  // First dispatch any messages in the queue

            interfaceDispatchCount = 0;  // Keep track of how many messages from calc, to keep up with any host messages

            // Handle Aurora messages from calc
            while (EngineInterface.getInterface().callWaiting() && interfaceDispatchCount++ < MAX_AURORA_MSGS_PER_ROUND) {

                AuroraMessage msg = EngineInterface.getInterface().getFromApp();

                try {
                    // Throwable is caught so that one failing engine message is reported to the
                    // central handler as a server error and does not end the loop.
                    _engineMessageProcessor.processMessage(msg);
                } catch (Throwable thr) {
                    CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException(thr);

                }

            }

            long currTime = System.currentTimeMillis();
            _dispatcher.doCronJobs(currTime);
            // The elapsed time covers dispatching and engine processing but not the cron jobs.
            long elapsed = currTime - loopStart;

            long pauseLength = MAIN_LOOP_DURATION_MS - elapsed;
            // A round that ran 120 ms gives minus 20, which is raised to 5 ms.
            pauseLength = Math.max(pauseLength, MIN_PAUSE_LENGTH);
            if (pauseLength > 0) {
                // The wait is skipped while messages are queued, so they go out immediately in the
                // next round. A notify on the monitor also ends the wait early.
                if (!_dispatcher.hasMessages()) {
                    try {
                        synchronized(_dispatcher.getMonitor()) {
                            _dispatcher.getMonitor().wait(pauseLength);
                        }
                    } catch (InterruptedException ie) {

                    }
                }
            }

        }
        if (! EngineInterface.getInterface().appTerminated()) {
            EngineInterface.getInterface().appTerminated();
        }
    }

    public void subscribe() {

        _dispatcher.subscribe(new Subscriber() {

            public boolean receiveMsg(AuroraMessage msg) {
                System.out.println("Received termination message; history:");
                AuroraMessage.CumulativeMessageInfo context = msg.getContext();
                if (context != null) System.out.println(context.toString());
                // A non-shared session always stops. A shared session stops only when the force
                // field is present and true, and it stays alive when the field is missing. Both
                // paths return true.
                if (!_isSharedSession || (msg.hasField(FORCE_TERMINATE_PARAM) && (Boolean) msg.getField(FORCE_TERMINATE_PARAM))) {
                    System.out.println("Terminating server side" + ((_isSharedSession) ? (" of shared session") : ""));
                    _rockOn = false;
                } else {
                    System.out.println("Leaving server alive because this is a shared session and the termination is not forced");
                }
                return true;
            }},
                GUI_TERMINATE_MSG);

        /**
         * All messages from host go to queue
         */
        _link.subscribe(new Subscriber() {

                public boolean receiveMsg(AuroraMessage msg) {
                    // When unbundleMessage returns null, nothing is queued, including the bundle
                    // itself.
                    if (msg.getMsgName().equals("BundledMessage")) {
                        // Unpack the bundled message
                        System.out.println("unbundling");
                        List<AuroraMessage> unbundled = MessageUnbundler.unbundleMessage(msg);
                        if (unbundled != null) {
                            for (AuroraMessage om : unbundled) {
                                _dispatcher.acceptMsg(om);
                            }
                            return true;
                        }
                    } else {

                        _dispatcher.acceptMsg(msg);
                    }
                    return true;
                }
            },
            "Message");

        // The map sends each start message to the message that ends its group. Several start
        // messages share an end message; for example, START_LOAD and "loadFromDatabaseMsg" both
        // end at COMPLETE_LOAD.
        if (_link instanceof JmsLink) {

            Map<String, String> bookendMsgs = new HashMap<String, String>();
            bookendMsgs.put(FileManager.START_LOAD, FileManager.COMPLETE_LOAD);
            bookendMsgs.put("StartUpdatingScheduleInfo", "DoneSendingScheduleInfo");
            bookendMsgs.put("GuiImportFile", "CompleteImportFile");
            bookendMsgs.put("ImportResources", "CompleteImportFile");
            bookendMsgs.put("CreateJobs", "DoneProcessingJobs");
            bookendMsgs.put("CreateConstraints", "DoneCreateConstraints");
            bookendMsgs.put("DoneCheckingRsrcSets", "CompleteCmadInfoExtraction");
            bookendMsgs.put("DetermineCriticalChain", "DoneFindingCriticalChain");
            bookendMsgs.put("DetermineFeederChains", "DoneFindingFeederChains");
            bookendMsgs.put("InsertBuffers", "AutoArrange");
            bookendMsgs.put("MergeFilesMessage", "CmpImport_CreationComplete");
            bookendMsgs.put("loadFromDatabaseMsg", FileManager.COMPLETE_LOAD);
            bookendMsgs.put("StartMergePropertyTransfer", "CompleteMergePropertyTransfer");
            bookendMsgs.put("CmpImport_FromGui_CreateSelectedElements", "CmpImport_CreationComplete");
            bookendMsgs.put("GuiReplyUnmatchedElements", "DomainReplyMergeFromDB");
            bookendMsgs.put("RequestDataDumpMsg", "DataDumpCompleteMsg");
            bookendMsgs.put("StartMassJobRemoval", "CompleteMassJobRemoval");
            bookendMsgs.put("Baseline_Sched_Msg", "DoneSettingBaseline_Msg");
            bookendMsgs.put("CreateStableSched", "DoneSettingBaseline_Msg");
            bookendMsgs.put("GuiAddSchedSnapshot", "CompleteAddSchedSnapshot");
            bookendMsgs.put("StartCompoundEdit", "CompleteCompoundEdit");
            bookendMsgs.put("CreateElementsStartMsg", "CreateElementsCompleteMsg");
            bookendMsgs.put("DestroyElementsStartMsg", "DestroyElementsCompleteMsg");
            bookendMsgs.put("StartTranslateModel", "TranslateModelComplete");
            bookendMsgs.put("MonteCarloMultirunStartMsg", "MonteCarloMultirunEndMsg");
            bookendMsgs.put("SensitivityAnalysisMultirunStartMsg", "SensitivityAnalysisMultirunEndMsg");
            bookendMsgs.put("RunFlowAnalysisMultilineMultirunMsg", "RunFlowAnalysisMultilineMultirunEndMsg");
            bookendMsgs.put("RateReadinessMultiLineMultirunMsg", "RunRateReadinessMultiLineMultirunEndMsg");
            bookendMsgs.put("ClassImportMsg", "ClassImportCompleteMsg");
            bookendMsgs.put("SetDefaultMappingForYear", "DomainCurrentYearUpdated");
            bookendMsgs.put("ExecuteYearMappingMsg", "ExecuteYearMappingCompleteMsg");

            BundlingManager bm = new BundlingManager(bookendMsgs, _link);
            bm.setDescriptor("Core Bundling Manager");
            // Both branches subscribe under "Message" with the same third argument, 2, so only the
            // outbound handler differs between link types.
            _dispatcher.subscribe(bm, "Message", 2);
        } else {
            _dispatcher.subscribe(new Subscriber() {
                @Override
                public boolean receiveMsg(AuroraMessage msg) {
                    // A message whose "translated" field is TRUE is not sent back out; a missing,
                    // null or false field lets it through.
                    if (!receivedAlready(msg)) {
                        _link.sendOutgoingMessage(msg);
                    }
                    return true;
                }
            }, "Message", 2);
        }

    }

    boolean receivedAlready(AuroraMessage msg) {
        // The cast throws ClassCastException if "translated" holds a type other than Boolean.
        Boolean handledAlready = (Boolean) msg.getField("translated");
        return Boolean.TRUE.equals(handledAlready);
    }

    public String toString() {
        return "[DispatchManagerServer] ";
    }
}
