package com.drarator.aurora.filing.filer;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.SchedulingDomainModel;

/**
 * Restores the schedule state of the domain model once a file load has completed.
 */
public class RestoreScheduleStateSubscriber implements Subscriber {

    private final Dispatcher _dispatcher;

    /**
     * Listen to when a domain model loads.
     *
     * @param domainModel - The mode we want to subscriber too
     * @param dispatcher  - The dispatcher
     */
    public RestoreScheduleStateSubscriber(SchedulingDomainModel domainModel,
                                          Dispatcher dispatcher) {
        _domainModel = domainModel;
        _dispatcher = dispatcher;

        dispatcher.subscribe(this, FileManager.COMPLETE_LOAD);
    }


    // The domain model that will be listen for whether a domain changes.
    private SchedulingDomainModel _domainModel;


    /* (non-Javadoc)
         * @see com.drarator.aurora.messaging.Subscriber#receiveMsg(com.drarator.aurora.messaging.AuroraMessage)
         */
    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        // Check if the file was successfully loaded, if not return
        boolean loadSuccessful = msg.getBooleanField("successful", true);
        // With the default of true passed here, a message without a "successful" field counts as a
        // successful load. A failed load restores nothing but is still reported as handled.
        if (!loadSuccessful) {
            return true;
        }

        // Check if the cached scheduled conflicts are there.
        boolean suppressConflicts = _domainModel.getGlobal("cached conflicts") != null;

        // suppressConflicts is true only when the model holds a "cached conflicts" global at the
        // moment the load completes.
        AuroraMessage restoreMsg = new AuroraMessage("DomainRestoreScheduleState")
                .setFields("suppressConflicts", suppressConflicts);

        // The restore request is wrapped so it is delivered after 5 dispatcher cycles, not at
        // once.
        AuroraMessage delayedRestoreMsg = new DelayForNCyclesMessage(restoreMsg, 5);

        // Dispatch the message to start restoring the schedule state.
        _dispatcher.acceptMsg(delayedRestoreMsg);

        return true;
    }
}
