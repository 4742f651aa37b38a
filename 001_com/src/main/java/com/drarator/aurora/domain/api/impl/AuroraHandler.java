/*
 * Bridges messages from the UI dispatcher to registered AuroraListener callbacks on a dedicated
 * background thread. The constructor first starts the dispatcher thread and then subscribes to the
 * message names it handles. receiveMsg runs on the sender's thread: it applies pending listener
 * removals and queues the message. The dispatcher thread takes messages in arrival order and hands
 * each to processMsg. processMsg converts the payload into listener-facing values (translated
 * attributes, logic check tables, cleaned status text) and calls every listener. terminate stops
 * the thread.
 */
package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.domain.api.AuroraListener;
import com.drarator.aurora.domain.api.helpers.LogicCheckResults;
import com.drarator.aurora.domain.api.impl.translation.TranslationTable;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Listeners can be added from any thread but are only called on the dispatcher thread, one message
 * at a time.
 */
public class AuroraHandler implements Subscriber {
    /**
     * Guarded by its own monitor; processMsg holds it while calling listeners, so addListener from
     * another thread waits until the current fan-out finishes.
     */
    private final List<AuroraListener> _listeners;
    /**
     * Removals wait here until the next receiveMsg call, so a removed listener can still get
     * callbacks until another message arrives.
     */
    private final List<AuroraListener> _toBeRemoved;

    private final TranslationTable _transTable;

    private AuroraHandlerDispatcher _handlerDispatch;

    // ************************* Construction
    public AuroraHandler(TranslationTable transTable) {
        // Only used when translating DomainSetValue attributes.
        _transTable = transTable;

        _listeners = new ArrayList<>();
        _toBeRemoved = new ArrayList<>();

        // The dispatcher must exist before subscribing, or a message arriving right after
        // subscription would reach receiveMsg while _handlerDispatch is still null.
        initDispatcher();
        subscribe();
    }

    protected void initDispatcher() {
        _handlerDispatch = new AuroraHandlerDispatcher();
        _handlerDispatch.start();

    }

    protected void subscribe() {
        Dispatcher clientDisp = MessagingFacade.uiDispatcher();

        clientDisp.subscribe(this, "AurDoneScheduling");
        clientDisp.subscribe(this, "DoneSendingScheduleInfo");
        clientDisp.subscribe(this, "DomainUpdateConflicts");
        clientDisp.subscribe(this, FileManager.COMPLETE_LOAD);
        clientDisp.subscribe(this, FileManager.COMPLETE_SAVE);
        clientDisp.subscribe(this, "DomainSetValue");
        clientDisp.subscribe(this, TabularReport.SHOW_REPORT_MESSAGE);
        clientDisp.subscribe(this, "AurUpdateSchedulingStatus");
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate without holding _listeners or
     * seeing later changes.
     */
    protected AuroraListener[] getListeners() {
        AuroraListener listeners[];
        synchronized (_listeners) {
            listeners = _listeners.toArray(new AuroraListener[0]);
        }

        return listeners;
    }

    // ************************* Listeners
    public void addListener(AuroraListener listener) {
        synchronized (_listeners) {
            _listeners.add(listener);
        }
    }

    /**
     * Deferred rather than removing directly: a listener calling this from inside a callback runs
     * on the dispatcher thread, which already holds _listeners and is iterating it, so a direct
     * remove would fail the for-each with ConcurrentModificationException.
     */
    public void removeListener(AuroraListener listener) {
        synchronized (_toBeRemoved) {
            _toBeRemoved.add(listener);
        }
    }

    /**
     * _toBeRemoved and _listeners are never held together here, so a callback that calls
     * removeListener while holding _listeners cannot deadlock with this method.
     */
    protected void removeListeners() {
        AuroraListener[] removed;
        synchronized (_toBeRemoved) {
            // Copy and clear happen under one lock, so a concurrent removeListener lands either in
            // this batch or in the next one, never lost.
            removed = _toBeRemoved.toArray(new AuroraListener[0]);
            _toBeRemoved.clear();
        }

        synchronized (_listeners) {
            for (AuroraListener listener : removed) {
                // Removes the first equal entry only; addListener accepts duplicates, so a
                // listener added twice needs two removals.
                _listeners.remove(listener);
            }
        }
    }

    // ************************* Message receiving & processing
    public boolean receiveMsg(AuroraMessage msg) {
        // Always returns true, whether or not the message name is one processMsg handles.
        removeListeners();

        _handlerDispatch.addMessage(msg);

        return true;
    }

    /**
     * Runs only on the dispatcher thread, and matches on the message name; names with no branch
     * are dropped silently.
     */
    protected void processMsg(AuroraMessage msg) {
        String msgName = msg.getMsgName();

        if (msgName.equals("AurDoneScheduling")) {
            synchronized (_listeners) {
                for (AuroraListener listener : _listeners) {
                    listener.doneScheduling();
                }
            }
        } else if (msgName.equals("DoneSendingScheduleInfo")) {
            synchronized (_listeners) {
                for (AuroraListener listener : _listeners) {
                    listener.doneSendingScheduleInfo();
                }
            }
        } else if (msgName.equals("DomainSetValue")) {
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            Identifier id = (Identifier) msg.getField("uniqueName");
            // Updates for identifiers unknown to the GUI data model are ignored without notifying
            // anyone.
            if (dataModel.hasElement(id)) {
                List<AttributeValue> properties = (List<AttributeValue>) msg.getField("changedAttributes");
                HashMap<String, Object> retProperties = new HashMap<>();

                for (AttributeValue av : properties) {
                    String elType = dataModel.getElement(id).getElementType();
                    // Each attribute/value pair is mapped from its internal form to the
                    // user-facing one for the element's type; if two pairs map to the same
                    // attribute name, the later one overwrites the earlier in the map.
                    AttributeValue ret = _transTable.auroraToUser(elType, av.getAttribute(), av.getValue());
                    retProperties.put(ret.getAttribute(), ret.getValue());
                }

                // No callback when the message carried no changed attributes.
                if (retProperties.size() > 0) {
                    synchronized (_listeners) {
                        for (AuroraListener listener : _listeners) {
                            listener.updatedInstance(id, retProperties);
                        }
                    }
                }
            }
        } else if (msgName.equals(TabularReport.SHOW_REPORT_MESSAGE)) {
            // Only this one report name is turned into logic check results; other report messages
            // fall through.
            if ("Pre-Schedule Analysis Problem Report".equals(msg.getField(TabularReport.REPORT_NAME_FIELD))) {
                // Process results
                Pair<List<LogicCheckResults>, List<LogicCheckResults>> processedErrors = convertSchedErrors(msg);
                List<LogicCheckResults> errorResults = processedErrors.first;
                List<LogicCheckResults> warningResults = processedErrors.second;

                // Propagate results
                if (!errorResults.isEmpty() || !warningResults.isEmpty()) {
                    synchronized (_listeners) {
                        for (AuroraListener listener : _listeners) {
                            listener.updatedSchedulingLogicChecks(errorResults, warningResults);
                        }
                    }
                }
            }
        } else if (msgName.equals("DomainUpdateConflicts")) {
            List<Conflict> conflicts = new ArrayList<Conflict>();

            // A missing field gives listeners an empty list instead of null.
            if (msg.getField("totalConflicts") != null) {
                conflicts = (List<Conflict>) msg.getField("totalConflicts");
            }

            synchronized (_listeners) {
                for (AuroraListener listener : _listeners) {
                    listener.updatedConflicts(conflicts);
                }
            }
        } else if (msgName.equals(FileManager.COMPLETE_SAVE)) {
            String filename = (String) msg.getField("filename");
            // A completed save of a file whose name contains "programinfo.cmp" is not reported; a
            // null filename is still reported.
            if (filename == null || !filename.contains("programinfo.cmp")) {
                synchronized (_listeners) {
                    for (AuroraListener listener : _listeners) {
                        listener.doneSaving();
                    }
                }
            }
        } else if (msgName.equals(FileManager.COMPLETE_LOAD)) {
            String filename = (String) msg.getField("filename");
            if (filename == null || !filename.contains("programinfo.cmp")) {
                synchronized (_listeners) {
                    for (AuroraListener listener : _listeners) {
                        listener.doneLoading();
                    }
                }
            }
        } else if (msgName.equals("AurUpdateSchedulingStatus")) {
            String status = (String) msg.getField("status");
            // Strips the HTML wrapper and turns line breaks into spaces, e.g. "<html>Step 1<br>of
            // 3</html>" becomes "Step 1 of 3".
            status = status.replace("<html>", "");
            status = status.replace("</html>", "");
            status = status.replace("<br>", " ");

            synchronized (_listeners) {
                for (AuroraListener listener : _listeners) {
                    listener.updateSchedulingProgress(status);
                }
            }
        }
    }

    /**
     * Splits the "results" field into error and warning tables by each entry's isError flag,
     * keeping input order within each list. Column headers are translated to display terms; rows
     * are copied unchanged. A missing field yields two empty lists.
     */
    public static Pair<List<LogicCheckResults>, List<LogicCheckResults>> convertSchedErrors(AuroraMessage msg) {
        final TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();

        List<LogicCheckResults> errorResults = new ArrayList<>();
        List<LogicCheckResults> warningResults = new ArrayList<>();

        List<AnalysisResults> allResults = (List<AnalysisResults>) msg.getField("results");
        if (allResults == null) {
            return new Pair<List<LogicCheckResults>, List<LogicCheckResults>>(errorResults, warningResults);
        }

        for (AnalysisResults results : allResults) {
            String[] columnNames = results.getResultColumnNames();
            // Translated names keep the same index as the column classes they are paired with.
            String[] newColumnNames = new String[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                newColumnNames[i] = translator.getDisplay(columnNames[i]);
            }

            LogicCheckResults newResults = new LogicCheckResults(results.getResultName(), results.getDescription(), results.getResultColumnClasses(), newColumnNames);

            for (AnalysisResults.AnalysisResult result : results.getResults()) {
                newResults.addRow(new LogicCheckResults.LogicCheckResult(result.getElementForResult(), result.getArrayFormOfResultStringCompatible()));
            }

            if (results.isError()) {
                errorResults.add(newResults);
            } else {
                warningResults.add(newResults);
            }
        }

        return new Pair<List<LogicCheckResults>, List<LogicCheckResults>>(errorResults, warningResults);
    }

    /**
     * Single consumer thread; messages are processed strictly in the order addMessage queued them.
     */
    private class AuroraHandlerDispatcher extends Thread {
        volatile boolean loop;
        /**
         * A synchronized list because receiveMsg threads add without holding mutex while this
         * thread removes.
         */
        List<AuroraMessage> msgQueue = Collections.synchronizedList(new LinkedList<AuroraMessage>());
        Object mutex = new Object();

        public AuroraHandlerDispatcher() {
            super("AuroraHandlerDispatch");
            loop = true;
        }

        public void run() {
            while (loop) {
                // wait while the message queue is empty
                synchronized (mutex) {
                    // Checking loop here lets terminate wake the thread even when the queue is
                    // empty; an interrupt just leads back to the re-check.
                    while (loop && msgQueue.isEmpty()) {
                        try {
                            mutex.wait();
                        } catch (InterruptedException e) {}
                    }
                }

                // Drains the whole queue before looking at loop again, so messages queued before
                // terminate are still processed; anything added after the thread exits never is.
                while (msgQueue.isEmpty() == false) {
                    processMsg(msgQueue.remove(0));
                }
            }
        }

        /**
         * The message is queued before notify, so a wakeup always finds the queue non-empty; the
         * empty check and the wait hold mutex, so the notify cannot fall between them.
         */
        public void addMessage(AuroraMessage msg) {
            msgQueue.add(msg);

            synchronized (mutex) {
                mutex.notify();
            }
        }
    }

    /**
     * Returns without waiting for the thread to finish; the null check covers subclasses whose
     * initDispatcher creates no dispatcher.
     */
    public void terminate() {
        if (_handlerDispatch == null) {
            return;
        }

        _handlerDispatch.loop = false;

        synchronized (_handlerDispatch.mutex) {
            _handlerDispatch.mutex.notify();
        }
    }
}
