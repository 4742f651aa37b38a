package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

/**
 * Gui facade for API mode.  It supplies the API message handler, which routes
 * exceptions raised by subscribers to the client's central exception handler.
 *
 */
public class ApiGuiFacade extends GuiFacade {

    /**
     * Creates a new gui message handler.  Since there's no Gui we just call the special
     * API message handler
     */
    @Override
    public GuiMessageHandler createGuiMessageHandler() {
        // Both the dispatcher and the handler come from shared accessors, so subscriber exceptions
        // reach the same client handler that ApiLoaderUI installs as the default uncaught handler.
        return new ApiGuiMessageHandler(MessagingFacade.uiDispatcher(), CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
    }
}
