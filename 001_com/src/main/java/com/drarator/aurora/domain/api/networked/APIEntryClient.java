/*
 * An entry client for running aurora without a user interface. It supplies an ApiGuiFacade, turns
 * off graphics, and builds session preferences from the config. A kill request ends the process.
 * It also exposes the inherited server and meta-server JMS links to the api implementation that
 * wraps it. Each session setting is read with getParamAsString, which takes either a single string
 * or the first element of a list. A setting that is missing leaves the ApiSessionPreferences
 * default in place.
 */
package com.drarator.aurora.domain.api.networked;

import com.drarator.aurora.domain.api.impl.ApiGuiFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.client.AuroraEntryClient;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.ConfigObject;

import java.util.List;

/** The entry client that spins up a network instance of aurora and lets third-party 
 *  clients communicate with it.
 */
public class APIEntryClient<T> extends AuroraEntryClient{

	/**
	 * The api implementation that owns this client; it is set once in the constructor.
	 */
	protected T _apiImplementation;
	
	public APIEntryClient(T apiImplementation){
		_apiImplementation = apiImplementation;
	}
	
	/** Low-level link from client to server */
	public JmsLink getServerLink(){
		return _serverLink;
	}
	
	/** Low-level link from client to meta-server */
	public JmsLink getMetaServerLink(){
		return _metaServerLink;
	}

	@Override
	protected GuiFacade createGuiFacade() {
		return new ApiGuiFacade();
	}

	@Override
	protected boolean shouldSupportGraphics(ConfigObject config) {
		// Returning false keeps this client headless whatever the config says.
		return false;
	}

	@Override
	protected SessionPreferences createDefaultSessionPreferences(ConfigObject config) {
		ApiSessionPreferences sessionPreferences = new ApiSessionPreferences();
		
		// SESSION_MODEL_ID names an existing session to join.
		String modelId = getParamAsString(config, "SESSION_MODEL_ID");
		if (modelId != null){
			sessionPreferences.setSessionToJoin(modelId);
		}
		
		String sessionName = getParamAsString(config, "SESSION_NAME");
		if (sessionName != null){
			// Giving a session name also makes the session public and accepts join requests
			// automatically. For example, with SESSION_NAME=Plan, a session named Plan is opened
			// to other users.
			sessionPreferences.setSessionName(sessionName);
			sessionPreferences.setAutoAcceptJoinRequests(true);
			sessionPreferences.setPrivateSession(false);
		}
		
		String programCategory = getParamAsString(config, "SESSION_PROGRAM_CATEGORY");
		if (programCategory != null){
			sessionPreferences.setProgramCategory(programCategory);
		}
		
		// The whitelist values are copied as supplemental properties under the same key names used
		// in the config.
		String whitelistUsername = getParamAsString(config, "whitelist name");
		if (whitelistUsername != null){
			sessionPreferences.addSupplementalProperty("whitelist name", whitelistUsername);
		}
		
		String whitelistPassword = getParamAsString(config, "whitelist password");
		if (whitelistPassword != null){
			sessionPreferences.addSupplementalProperty("whitelist password", whitelistPassword);
		}
		
		return sessionPreferences;
	}

	@Override
	protected void handleKillRequest(AuroraMessage msg) {
		System.out.println("Received kill request - exiting");
		// The process exits at once with status 0, without calling terminate or any other closing
		// step.
		System.exit(0);
	}

	/** Returns the parameter as a string, or the first element if it is a list */
	private String getParamAsString(ConfigObject config, String param){
		// The value is read under the given key. A String is returned as is, and for a List the
		// first element is cast to String, so ["A","B"] gives "A". An empty list throws
		// IndexOutOfBoundsException, and any other type, or no value, gives null.
		Object sessionName = config.getParam(param);
		if (sessionName instanceof String){
			return (String)sessionName;
		}
		else if (sessionName instanceof List){
			return (String)((List)sessionName).get(0);
		}
		return null;
	}
	
	/** Describes the behavior of a networked aurora session */
	public static class ApiSessionPreferences extends SessionPreferences{
		private static final long serialVersionUID = -3698848725209492150L;
		protected String _programCategory;
		
		public ApiSessionPreferences(){
			// API sessions start with auto-run and auto-accept switched on; the other preference
			// fields keep the SessionPreferences defaults.
			_isAutoRun = true;
			_autoAccept = true;
		}
		
		public String getProgramCategory() {
			return _programCategory;
		}
		
		public void setProgramCategory(String programCategory) {
			_programCategory = programCategory;
		}
		
	}
}
