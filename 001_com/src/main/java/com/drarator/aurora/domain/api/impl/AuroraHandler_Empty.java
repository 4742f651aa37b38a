/*
 * Inert AuroraHandler: the base constructor calls the overridden initDispatcher and subscribe,
 * which do nothing, so no thread starts and no messages are subscribed. Listeners are not stored
 * and incoming messages are discarded.
 */
package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.domain.api.AuroraListener;
import com.drarator.aurora.messaging.AuroraMessage;

public class AuroraHandler_Empty extends AuroraHandler {

    public AuroraHandler_Empty() {
        // Null translation table is acceptable because processMsg, its only user, is overridden to
        // do nothing.
        super(null);
    }

    // ************************* Construction
    @Override
    protected void initDispatcher() {
    }

    @Override
    protected void subscribe() {
    }

    @Override
    public void addListener(AuroraListener listener) {
    }

    // ************************* Message receiving & processing
    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        return true;
    }

    @Override
    protected void processMsg(AuroraMessage msg) {
    }
}
