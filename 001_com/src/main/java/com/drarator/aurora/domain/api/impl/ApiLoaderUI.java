package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.SchedulingLoaderUI;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.terminology.TerminologyManager;

/**
 * 
 * This is a custom implementation of the LoaderUI for API.  It does not show conflict
 * notifications, it does not initialize the file manager, it installs the client's central
 * exception handler as the default uncaught exception handler, and it does not start up the gui
 * (doesn't use the gui)
 * 
 */
public class ApiLoaderUI extends SchedulingLoaderUI {

    /**
     * We don't need the file manager for API mode so don't do anything
     */
    @Override
    protected void constructFileManager(ConfigObject config) {
        // Do nothing
    }

    /**
     * Initializes the app's uncaught exception handler.
     *
     * This basically sets the Java system default exception handler to global
     * handler for exceptions on this machine.
     */
    @Override
    protected void initExceptionHandler() {
		// The dispatcher must be attached before the handler is installed so exceptions caught
		// from that moment on can be published as messages.
		Dispatcher dispatcher = MessagingFacade.uiDispatcher();
		
        CentralExceptionHandler centralExcHandler = CentralExceptionHandler
                .getInstance(CentralExceptionHandler.AppSystem.CLIENT);
        
        centralExcHandler.setDispatcher(dispatcher);
        // This replaces the JVM-wide default, so uncaught exceptions on every thread without its
        // own handler go to the client handler.
        Thread.setDefaultUncaughtExceptionHandler(centralExcHandler);
    }

    /**
     * Sets up the terminology manager without creating a gui.
     *
     * @param config Configuration object
     * @return Always null for this class
     */
	@Override
	public SchedulingGui initGui(ConfigObject config) {
  		// The terminology manager is still required by shared code even though no window exists;
  		// it must be set before anything asks the facade for terms.
  		GuiFacade.setTerminologyManager(createTerminologyManager());

        // Callers of initGui must accept a null gui in this mode.
        return null;
	}
	
	/**
	 * Returns a scheduling terminology manager
	 */
	protected TerminologyManager createTerminologyManager() {
		return new TerminologyManager();
	}
	
	/**
	 * Initializes the gui data model object.
     * 
     * This implementation additionally sets the data model to not show conflict notifications.
	 */
	@Override
	public SchedulingGuiDataModel initGuiDataModel(ConfigObject config) {
		SchedulingGuiDataModel model =  super.initGuiDataModel(config);
		// Turned off because there is no gui to show the notification on.
		model.setShowConflictNotification(false);
		return model;
	}
}
