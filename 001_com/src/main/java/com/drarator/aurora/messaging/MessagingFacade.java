/*
 * Holds process-wide messaging state in static fields: a core dispatcher using the SERVER
 * exception handler, a UI dispatcher using the CLIENT one, an optional UI link, and which
 * dispatcher counts as primary. initializeSubsystem must run before addFileSaveOnHold or
 * primaryDispatcher is called; the setters can replace any of these afterwards.
 */
package com.drarator.aurora.messaging;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.util.ConfigObject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagingFacade {

	private final static Logger LOGGER = LoggerFactory.getLogger(DispatcherType.class);

	public enum DispatcherType {
		CORE, UI
	}

	private static Dispatcher _coreDispatcher;
	private static Dispatcher _uiDispatcher;
	private static DispatcherType _primaryDispatcher;
	private static CommunicationLink _uiLink;

	public static void initializeSubsystem(ConfigObject config, DispatcherType primaryDispatcherType) {
		// Both dispatchers take the same VerifyMessages setting from config.
		boolean verifyMsgs = config.getBooleanParam("VerifyMessages");
		_coreDispatcher = new Dispatcher(verifyMsgs, CentralExceptionHandler
				.getInstance(CentralExceptionHandler.AppSystem.SERVER));
		_uiDispatcher = new Dispatcher(verifyMsgs, CentralExceptionHandler
				.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
		_primaryDispatcher = primaryDispatcherType;

		verifyMsgs = true;

		// The helper is built with the core dispatcher, and no reference to it is kept here.
		new BackEndDelayForNCyclesMessageHelper(_coreDispatcher);

		LOGGER.info("Messaging subsystem initialized.");
	}

	public static void addFileSaveOnHold() {
		// Registers a hold helper with the core dispatcher. It is built from the "saving" label,
		// START_SAVE, a COMPLETE_SAVE list and a list of message names.
		_coreDispatcher.registerOnHoldHelper(new Dispatcher.HoldMessageHelper("saving", FileManager.START_SAVE, Arrays
				.asList(FileManager.COMPLETE_SAVE), Arrays.asList("GuiProgressBar", "saveToDatabaseMsg",
				"replySaveToDatabaseMsg", "databaseErrorMsg", "DisplayWarning", "ShowMessage", "msHeartbeatLostMsg",
				"serverHeartbeatMsg", "clientHeartbeatMsg", "msHeartbeatLostMsg", "serverHeartbeatLostMsg",
				"clientHeartbeatLostMsg", "FatalErrorMsg", "GuiTerminateMsg", FileManager.FILE_SAVE_MSG,
				FileManager.COMPLETE_FILE_SAVE_MSG)) {
			@Override
			public boolean passesHoldFilter(AuroraMessage msg) {
				// Whatever the inherited filter passes still passes. A SetCurrentOperation whose
				// operationDescription is "saving" also passes, and the constant-first equals
				// gives false rather than an exception when that field is null.
				if (super.passesHoldFilter(msg))
					return true;

				// we also let through the "saving" status update
				if (msg.getMsgName().equals("SetCurrentOperation")
						&& "saving".equals(msg.getField("operationDescription")))
					return true;

				return false;
			}
		});
	}

	public void terminateSubsystem() {
	}

	public static Dispatcher coreDispatcher() {
		return _coreDispatcher;
	}

	public static void setCoreDispatcher(Dispatcher dispatcher) {
		_coreDispatcher = dispatcher;
	}

	public static Dispatcher uiDispatcher() {
		return _uiDispatcher;
	}

	public static void setUIDispatcher(Dispatcher dispatcher) {
		_uiDispatcher = dispatcher;
	}

	public static CommunicationLink getUiLink() {
		return _uiLink;
	}

	public static void setUiLink(CommunicationLink uiLink) {
		_uiLink = uiLink;
	}

	/**
	 * Returns the dispatcher that we'd consider to be the "primary" in any
	 * given JVM: the UI one if the primary type is UI, otherwise the CORE one.
	 */
	public static Dispatcher primaryDispatcher() {
		// Switching on a null enum throws NullPointerException, so initializeSubsystem must have
		// set the type. CORE, and any value other than UI, gives the core dispatcher.
		switch (_primaryDispatcher) {
		case UI:
			return _uiDispatcher;
		case CORE:
		default:
			return _coreDispatcher;

		}
	}
}
