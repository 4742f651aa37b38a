package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import javax.swing.SwingUtilities;

/**
 *
 * This implementation overrides the createHandleMessageSubscriber implementation so that
 * it uses a subscriber that only uses SwingUtilities.invokeLater for GuiProgressBar
 * messages; all other messages are dispatched directly on the calling thread.
 *
 */
public class ApiGuiMessageHandler extends GuiMessageHandler {

    /**
     * Constructs the ApiGuiMessageHandler with the dispatcher and exception handler
     */
    public ApiGuiMessageHandler(Dispatcher dispatcher, CentralExceptionHandler ceHandler) {
        super(dispatcher, ceHandler);
    }

    /**
     * Constructs a new handle message subscriber, which is an instance of APIHandleMessageSubscriber
     */
    @Override
    protected Subscriber createHandleMessageSubscriber(Subscriber subscriber) {
        return new APIHandleMessageSubscriber(subscriber);
    }

    /**
     * This is an API variation of the HandleMessageSubscriber. It doesn't call SwingUtilities
     * for messages besides GuiProgressBar, which is dispatched in the UI thread
     */
    private class APIHandleMessageSubscriber implements Subscriber {

        Subscriber _subscriber;

        private APIHandleMessageSubscriber(Subscriber subscriber) {
            _subscriber = subscriber;
        }

        @Override
        public boolean receiveMsg(final AuroraMessage msg) {

            // The same body serves both paths, so a GuiProgressBar message and an inline message
            // go through identical start, exception and completion handling.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    msg.startDispatching();
                    boolean exceptionThrown = false;
                    try {

                        // Any Throwable from the wrapped subscriber is caught here, so a failing
                        // subscriber never propagates into the caller's thread or the Swing event
                        // thread.
                        _subscriber.receiveMsg(msg);

                    } catch (Throwable thr) {
                        _ceHandler.handleException(thr);
                        exceptionThrown = true;
                    }

                    // Completion messages are sent only when the subscriber returned normally;
                    // after an exception the message's complete messages are never sent.
                    if (!exceptionThrown) {

                        // When this message is done dispatching, send all of its complete msgs:
                        if (msg.completeDispatching()) {
                            msg.sendCompleteMsgs(_dispatcher);
                        }
                    }

                }
            };

            // Not all messages should be passed on the event handling thread.  There is a small
            // set of Aurora messages that must be dispatched on the event handling thread.
            // The current list includes: GuiProgressBar.  NOTE: If more are added, they should be included here.
            if ("GuiProgressBar".equals(msg.getMsgName())) {
                // Only this message name is queued on the event thread; a new message that touches
                // Swing must be added to this check or it will run on the caller's thread.
                SwingUtilities.invokeLater(runnable);
            } else {
                // All other messages should be processed locally:
                runnable.run();
            }
            // Always reports success, even when the subscriber threw, because the failure has
            // already been passed to the exception handler.
            return true;
        }
    }
}
