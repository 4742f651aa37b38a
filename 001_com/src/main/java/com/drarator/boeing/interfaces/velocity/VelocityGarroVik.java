/*
 * Runs the accessor that starts one child JVM per approved execution model and routes messages
 * between web services, server-side clients, the GUI and those children. The constructor builds
 * three JMS links, registers subscribers on them and schedules two periodic tasks on one shared
 * timer. A build plan list request is checked against the database, expanded into control
 * station/line number/model keys, and forwarded to a child interface that is created on demand. A
 * child later reports vaiInitializedMsg with its numeric id, and the matching info then gets its
 * reply link. Most state sits in two maps, one keyed by CsLnName and one by id, and is guarded by
 * the instance lock; reply links are cached per topic in a separate locked map.
 */
package com.drarator.boeing.interfaces.velocity;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.database.ObjectModelDatabaseHelper;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.networking.jms.JmsHandler;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.communication.MetaServerMessagingHelper;
import com.drarator.aurora.util.FileHelpers;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.StreamGobbler;
import com.drarator.aurora.util.eventlog.EventLogger;
import com.drarator.boeing.BoeingLoaderCore;
import com.drarator.boeing.interfaces.velocity.periodic.CheckVAITimeoutTask;
import com.drarator.boeing.interfaces.velocity.periodic.RefreshVAIsTask;
import com.drarator.boeing.interfaces.velocity.vai.VelocityAuroraInterface;
import com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap;
import com.drarator.boeing.model.elements.properties.CsLn;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for the Velocity/Aurora Accessor (VAA)
 */
public class VelocityGarroVik implements VelocityConstants {
	private static final Logger LOGGER = LoggerFactory.getLogger(VelocityGarroVik.class);
	
	/**
	 * First JDWP port handed to a child started with remote debugging; spawnVelocityInterface
	 * post-increments it, so successive debug children get 35351, 35352, and so on.
	 */
	private static int debugPort = 35351;
	
	public static final boolean DEBUG_XML = false;
	public static final boolean LOAD_TEST_VAI = false; // Load a standard VAI at startup?
	public static final boolean TEST_5_MIN = false;
	// Warning sent to event logger when a VAI is restarted.
	protected final String VAI_RESTART_WARNING =
		"Restarting VAI for control station %s, line number %s";
	
	/**
	 * Read only by getBuildPlanList; while false, a request without a "send all" field is answered
	 * for the requested control station alone.
	 */
	public static final boolean SEND_ALL_ASSOCIATED = false;
	
	public static final boolean VELOCITY_AUTHORITY_ONLY = true;

	/**
	 * Folder name passed to FileHelpers by constructStreamToFile, so every child's captured stdout
	 * and stderr file lands here.
	 */
	protected static final String OUTPUT_FOLDER = "VAI_Logs";
	
	/**
	 * Read by WebServiceSubscriber before handling a request and written by setReadyForRequests;
	 * the atomic flag needs no lock on either side.
	 */
	private final AtomicBoolean _readyForRequests = new AtomicBoolean(false);
	
	/**
	 * VelocityInterfaces might generate multiple CsLnName objects. Rather
	 * than have a multi-key hash map here, we store the VelocityInterfaces in
	 * a hashtable indexed by an internal ID number. _interfaceCounter keeps
	 * track of the Interface IDs so that we don't start 2 interfaces with the
	 * same ID.
	 */
	private int _interfaceCounter = 0;
	//TODO: make this a many-to-one map, where velocity info objects are automatically atomic
	protected final Map<CsLnName, VelocityInterfaceInfo> _interfaces =
		new HashMap<CsLnName, VelocityInterfaceInfo>();
	/**
	 * Holds one entry per spawned child, keyed by the id from _interfaceCounter, whereas
	 * _interfaces may hold several keys for the same info. terminateVelocityInterface removes the
	 * id here first, so a late vaiInitializedMsg for that id finds nothing and is ignored.
	 */
	protected final Map<Integer, VelocityInterfaceInfo> _idToInterface =
		new HashMap<Integer, VelocityInterfaceInfo>();
	
	/**
	 * Passed to each child as "-dir" only when it is non-null and not blank after trimming.
	 */
	private final String _pathToConfigDir;
	/**
	 * Appended directly after "-Xmx" on the child command line, so it must be a heap size the java
	 * launcher accepts.
	 */
	private String _vmMax = null;

	/**
	 * Map of JmsLinks indexed by reply topic.
	 */
	protected final Map<String, JmsLink> _replyToMap = new HashMap<String, JmsLink>();
	
	
	/**
	 * Request/reply link with web services, built in QUEUE mode; each of these three links stays
	 * null if its creation failed, so every user checks for null first.
	 */
	protected JmsLink _webServiceLink;
	protected JmsLink _clientsLink;
	protected JmsLink _vaiLink;


	
	/**
	 * Dispatcher for sending messages directly to GUI
	 */
	protected final Dispatcher _guiDispatcher;

	/**
	 * URL where web services wants the results of build plan list request sent
	 */
	private final String _buildPlanResponseUrl;

	/**
	 * Reply topics of every web service caller seen so far; closeWebServiceConnections sends each
	 * one wsCloseConnectionMsg and then empties the set. Being a set, a caller that sends many
	 * requests is told only once.
	 */
	private final Set<String> _webServiceTopics = new HashSet<String>();
	
	protected Subscriber _webServiceSubscriber;
	protected EventLogger _eventLogger;
	/**
	 * Single timer thread shared by the timeout and refresh tasks; terminate cancels it, which
	 * stops both tasks together.
	 */
	private final Timer _vaiTimer;


	/**
	 * Setup order matters: the boolean property registry is filled before any database flag is
	 * decoded, the links exist before the tasks and subscribers that receive them, and subscribe
	 * runs last so messages can only arrive once everything is in place.
	 */
	public VelocityGarroVik(String configDir, String buildPlanResponseUrl,
			String batchInitiationUrl, Long updatePeriod,
			Long inactiveVAITimeOut, String maxVmSize,
			Dispatcher guiDispatcher, MetaServer metaserver) {
		_buildPlanResponseUrl = buildPlanResponseUrl;
		_pathToConfigDir = configDir;
		
		_guiDispatcher = guiDispatcher;
		_vmMax = maxVmSize;
		
		_eventLogger = EventLogger.getEventLogger(); // local event logger
		
		// Registers the package so BooleanPropertyManager can resolve property map classes, which
		// ipExists needs when it decodes the "is velocity authority" flag.
		BooleanPropertyManager.addKnownPackage("com.drarator.boeing.model.elements.properties");
		// the registry reads the classes it was given, not packages: the loader gives the Boeing ones
		new BoeingLoaderCore().initBooleanProperties();
		BooleanPropertyManager.getInstance().initRegistryIfNecessary();

		// Must run before the RefreshVAIsTask line because _vaiLink is passed to that task by
		// value; a link created later would never reach it.
		initializeCommunications();
		
		// Lets the metaserver ask for a snapshot of the current interfaces, which
		// VAADataDumpHelper sends as add-interface messages.
		metaserver.addDataDumpHelper(new VAADataDumpHelper());
		
		_vaiTimer = new Timer("VAI Timer");
		// Receives this object and the shared timer; the inactivity timeout value is not used
		// anywhere else in this class.
		new CheckVAITimeoutTask(this, inactiveVAITimeOut, _vaiTimer);
		new RefreshVAIsTask(this, _vaiLink, _vaiTimer);

		subscribe();
		
		BooleanPropertyManager.getInstance();
		System.out.println("VAA Ready");
		System.out.println("--");
	}
	
	private void startTestVai() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(20000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("Starting test VAI");
				String controlStation = "5";
				String lineNumber = "5";
				String filename = "app_ex_XYZ";
				
				CsLnName lookupInfo = new CsLnName(controlStation, lineNumber, filename);
				VelocityInterfaceInfo fileInfo = getInterfaceInfo(lookupInfo, true);
				System.out.println("Loaded test interface " + fileInfo);
			}
		}.start();
	}
	
	//TODO: should this create the links directly, or have maps from link name to link?
	protected void initializeCommunications() {
		// Each call returns null on failure after logging, so one broken link does not stop the
		// other two from being built.
		_webServiceLink = tryCreateLink("jms/topic.fromVAA", "jms/topic.toVAA",
				"Error creating incoming link: ", JmsHandler.JmsConfiguration.QUEUE);
		_clientsLink = tryCreateLink(null, "jms/topic.serversToVAA",
				"Error creating link incoming from servers: ", JmsHandler.JmsConfiguration.VIRTUAL_TOPICS);
		_vaiLink = tryCreateLink("jms/topic.vaaToVAIs", "jms/topic.vaisToVAA",
				"Error creating link to VelocityAuroraInterfaces: ", JmsHandler.JmsConfiguration.VIRTUAL_TOPICS);
	}
	
	/**
	 * Builds a link on the local broker and swallows any exception; the caller gets null and the
	 * failure goes to both the event log and the SLF4J logger.
	 */
	protected JmsLink tryCreateLink(String sendTopic, String receiveTopic,
			String errorMsg, JmsHandler.JmsConfiguration config) {
		try {
			JmsLink newLink = new JmsLink(false, "VelocityGarroVik", sendTopic, receiveTopic,
					MetaServer.getLocalBrokerUrl(), config,
					CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));
			return newLink;
		} catch (Exception e) {
			// The caller's message is prefixed to the exception text, which gives the three links
			// distinguishable event log entries.
			String error = errorMsg;
			_eventLogger.logEvent(1, 7, 4105, error + e.getMessage());
			LOGGER.error("Unexpected exception", e);
		}
		return null;
	}
	
	/**
	 * Wires message names to handlers on each link that exists. ClientSubscriber is shared between
	 * the clients link, the VAI link and the GUI dispatcher, so "killVaiMsg" from any of the three
	 * ends up in killVai.
	 */
	protected void subscribe() {
		if (_webServiceLink != null) {
			_webServiceSubscriber = new WebServiceSubscriber();
			_webServiceLink.subscribe(_webServiceSubscriber, "getBuildPlanListMsg");
		}
		
		ClientSubscriber clientSubscriber = new ClientSubscriber();
		if (_clientsLink != null) {
			_clientsLink.subscribe(clientSubscriber, "killVaiMsg");
			_clientsLink.subscribe(clientSubscriber, "sendBuildPlanListMsg");
		}
		
		if (_vaiLink != null) {
			VelocityInterfaceSubscriber vaiSubscriber = new VelocityInterfaceSubscriber();
			_vaiLink.subscribe(vaiSubscriber, "vaiInitializedMsg");
			_vaiLink.subscribe(vaiSubscriber, "restartVaiMsg");
			// Children report doneLoadingModelMsg and killVaiMsg on the VAI link, and these go to
			// the same ClientSubscriber that the clients link uses, not to vaiSubscriber.
			_vaiLink.subscribe(clientSubscriber, "doneLoadingModelMsg");
			_vaiLink.subscribe(clientSubscriber, "killVaiMsg");
			_vaiLink.subscribe(_webServiceSubscriber, "getBuildPlanListMsg");
		}
		
		// The GUI dispatcher takes only kill requests; it sends them straight to the shared client
		// handler.
		if (_guiDispatcher != null)
			_guiDispatcher.subscribe(clientSubscriber, "killVaiMsg");
	}
	
	/**
	 * Handles requests from web services on the queue link; every request first records its
	 * replyTo topic so the caller can later be told its connection is closing.
	 */
	private class WebServiceSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage message) {
			// Runs before the readiness check, so even an ignored request adds its topic to
			// _webServiceTopics.
			addWebServiceTopic((String) message.getField("replyTo"));
			processMessage(message);

			return true;
		}

		
		/**
		 * Only getBuildPlanListMsg does real work. Any other type receives a bare
		 * requestAcknowledgedMsg, and nothing at all is sent while the LLH is not ready.
		 */
		protected void processMessage(AuroraMessage message) {
			String msgType = message.getMsgName();
			if (isReadyForRequests()) {
				if (msgType.equals("getBuildPlanListMsg")) {
					getBuildPlanList(message);
				} else {
					sendAcknowledgeMessage(message);
					
					System.out.println("ERROR: Don't know how to handle " + msgType);
				}
			} else {
				// No reply goes out here, so a caller that sent a request while the flag was false
				// receives no response for it.
				System.out.println("Received message " + msgType +
					", but ignoring because no LLH is available");
			}
		}
		
		private void sendAcknowledgeMessage(AuroraMessage message) {
			AuroraMessage ackMessage = new AuroraMessage("requestAcknowledgedMsg");
			sendReplyMessage(ackMessage, message);
		}
	}
	
	/**
	 * Routes client and child messages by name; every branch ends with a "Done processing" line,
	 * and the handler always reports the message as consumed.
	 */
	private class ClientSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage message) {
			String msgName = message.getMsgName();
			
			System.out.println("Received client link message " + message.getMsgName());
			System.out.flush();
			
			if (msgName.equals("sendBuildPlanListMsg")) {
				getBuildPlanList(message);
			} else if (msgName.equals("doneLoadingModelMsg")) {
				// The key is rebuilt from the controlStation, lineNumber and name fields that
				// setStandardCsLnMessageFields writes on the sending side.
				CsLnName loadedCsLn = VelocityGarroVik.getStandardCsLnMessageFields(message);
				
				System.out.println("VAI for " + loadedCsLn.getCs() + ", " +
					loadedCsLn.getLn() + " (" + loadedCsLn.getName() +
					") is loaded and ready to go.");
			} else if (msgName.equals("killVaiMsg")) {
				killVai(message);
			} else {
				System.out.println("WARNING: ClientSubscriber could not handle unknown message " +
					message);
			}
			
			System.out.println("Done processing " + message.getMsgName());
			
			return true;
		}
	}
	
	/**
	 * Handles lifecycle reports from children: initialization attaches the reply link, and restart
	 * requests tear down and respawn the named interface.
	 */
	private class VelocityInterfaceSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			
			if (msgName.equals("vaiInitializedMsg")) {
				// The child sends back the id it was given on its "-id" argument, together with
				// the topic it listens on; both fields are cast without checks.
				velocityInterfaceInitialized((Integer) msg.getField("id"), (String) msg.getField("replyTo"));
			} else if (msgName.equals("doneLoadingModelMsg")) {
				CsLnName loadedCsLn = VelocityGarroVik.getStandardCsLnMessageFields(msg);
				
				System.out.println("VAI for " + loadedCsLn.getCs() + ", " +
					loadedCsLn.getLn() + " (" + loadedCsLn.getName() +
					") is loaded and ready to go.");
			} else if (msgName.equals("restartVaiMsg")) {
				restartVai(msg);
			}
			
			// Return false so that other handlers can see message
			return false;
		}
	}


	/**
	 * Synchronized on this instance, the same lock closeWebServiceConnections holds while it
	 * iterates and clears the set.
	 */
	public synchronized void addWebServiceTopic(String topic) {
		_webServiceTopics.add(topic);
	}


	/**
	 * Marks whether the local LLH is available. Web service requests are
	 * ignored until it is.
	 */
	public void setReadyForRequests(boolean readyForRequests) {
		_readyForRequests.set(readyForRequests);
	}


	public boolean isReadyForRequests() {
		return _readyForRequests.get();
	}


	/**
	 * Shuts down the VAI for the control station named in the message and
	 * replies with the result if a reply topic is given.
	 * 
	 * @param message - The message naming the control station, line number and model
	 */
	public void killVai(AuroraMessage message) {
		// Fields that are missing come back as nulls inside the key, and such a key simply finds
		// no interface.
		CsLnName key = getStandardCsLnMessageFields(message);
		String replyTo = (String) message.getField("replyTo");
		
		System.out.println("Killing VAI for " + getSummaryString(key));
		System.out.println("--");

		boolean success = true;
		// Calls the two-argument overload, so a miss on the exact key also prints the weaker
		// control station/line match; nothing is created for it.
		VelocityInterfaceInfo vii = getInterfaceInfo(key, false);
		
		if (vii == null) {
			System.out.println("	No VAI found for " + getSummaryString(key));
			success = false;
		} else {
			System.out.println("	Killing VAI " + vii.getID());
			
			terminateVelocityInterface(vii, true);
		}
		
		// The reply echoes the key fields back so the caller can match it, and success is false
		// only when no interface was found.
		if (replyTo != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			setStandardCsLnMessageFields(data, key);
			data.put("success", success);
			
			sendMessage("replyKillVaiMsg", data, replyTo);
		}
	}
	
	
	/**
	 * Restarts the VAI named by the control station fields of the message.
	 * @see CsLnName
	 * @param msg
	 */
	protected void restartVai(AuroraMessage msg) {
		CsLnName csLn = getStandardCsLnMessageFields(msg);
		
		restartVai(csLn);
	}
	
	
	/**
	 * Restarts a VAI by terminating it and creating a new one.
	 * 
	 * @see CsLnName
	 * @param csLn - The CS/LN pair whose VAI should be restarted.
	 */
	public void restartVai(CsLnName csLn) {
		VelocityInterfaceInfo vii = getInterfaceInfo(csLn, false);
		
		if (vii == null) {
			System.out.println("Received request to restart VAI handling " +
				getSummaryString(csLn) +
				" but no VAI exists for those values.");
		} else {
			// The exact same formatted string is passed later to clearBatchLog in
			// velocityInterfaceInitialized, so the batched restart warning is cleared once the
			// replacement child reports in.
			String warning =
				String.format(VAI_RESTART_WARNING, csLn.getCs(),
				csLn.getLn());
			
			_eventLogger.batchLogEvent(2, 7,
				4114, warning, 6);
			System.out.println(warning);
			
			// Passing true drops every key of the old info from _interfaces, so the next call
			// re-creates the keys from the model's current control station/line list.
			terminateVelocityInterface(vii, true);
			
			// Uses the same csLn, so its model name picks the model that is reloaded.
			createVelocityInterface(csLn);
		}
	}
	
	
	/**
	 * @return a List of CsLnNames for which there are running VAIs.
	 */
	public synchronized List<CsLnName> getActiveVAIs() {
		System.out.println("getting active VAIs");
		// Iterates by id, so an interface stored under several keys still contributes only one
		// entry: whichever key getControlAndLineForInterface finds first.
		Collection<VelocityInterfaceInfo> currInterfaces =
			_idToInterface.values();
		List<CsLnName> activeSet = new ArrayList<CsLnName>();
		
		for (VelocityInterfaceInfo info : currInterfaces) {
			// Returns null when the info has no key left in _interfaces, for example after it was
			// removed while its id entry remained.
			CsLnName csLn = getControlAndLineForInterface(info);
			
			if (csLn == null) {
				System.out.println("No control station/line number pairs " +
					"own VAI " + info.getID());
			} else {
				activeSet.add(csLn);
				System.out.println("	adding " + csLn);
			}
		}
		
		return activeSet;
	}
	
	
	/**
	 * Linear scan that compares by identity; with several keys for one info, which one is returned
	 * depends on HashMap iteration order.
	 */
	protected synchronized CsLnName getControlAndLineForInterface(VelocityInterfaceInfo target) {
		for (CsLnName key : _interfaces.keySet()) {
			if (_interfaces.get(key) == target) {
				return key;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Gets the build plan list for the control station and line number in
	 * the message. Sends back a response if the combination is unknown.
	 * @param message - The build plan list request
	 */
	protected void getBuildPlanList(AuroraMessage message) {
		// Fields are cast straight to their types; targetIp is optional and triggers the velocity
		// authority check only when present.
		String controlStation = (String) message.getField("controlStation");
		String lineNumber = (String) message.getField("lineNumber");
		String targetIp = (String) message.getField("targetIp");
		
		System.out.println("Received build plan list request for " +
			controlStation + ", " + lineNumber +
			(targetIp == null ? "" : (", " + targetIp)));
		
		// Example: targetIp "10" whose activities in the approved models lack the velocity
		// authority flag gets CS_LN_IP_COMBO_NOT_FOUND, and no associated station lookup is done.
		if (targetIp != null && !ipExists(controlStation, lineNumber, targetIp)) {
			System.out.println("	" + controlStation + ", " + lineNumber +
				", " + targetIp + " does not exist");
			
			sendBplResponse(message, "CS_LN_IP_COMBO_NOT_FOUND");
			
			return;
		}
		
		// Both a null list (no database, or a query that failed) and an empty one lead to the same
		// CS_LN_COMBO_NOT_FOUND reply.
		List<String> associatedCS = getAssociatedControlStations(controlStation, lineNumber);
		
		if (associatedCS == null || associatedCS.isEmpty()) {
			sendBplResponse(message, "CS_LN_COMBO_NOT_FOUND");
		} else {
			Boolean sendAllCs = (Boolean) message.getField("send all");
			
			// Because SEND_ALL_ASSOCIATED is false, both remaining branches pick false; only an
			// explicit "send all" of true fans the request out. Example: stations ["3","4"] with
			// "send all"=true calls doGetBuildPlanList for 3 and for 4 with the same line number.
			if (sendAllCs == null) {
				if (SEND_ALL_ASSOCIATED) {
					sendAllCs = true;
				} else if (targetIp != null) {
					sendAllCs = false;
				} else {
					sendAllCs = false;
				}
			}
			
			if (sendAllCs) {
				for (String cs : associatedCS) {
					doGetBuildPlanList(cs, lineNumber, message);
				}
			} else {
				doGetBuildPlanList(controlStation, lineNumber, message);
			}
		}
	}
	
	
	/**
	 * Returns true only when some approved execution model for the station and line contains an
	 * activity with this IP number whose boolean property set has "is velocity authority" on; a
	 * missing model list or any database error yields false.
	 */
	protected boolean ipExists(String controlStation, String lineNumber, String ipNumber) {
		System.out.println("Checking whether " + controlStation + ", " +
			lineNumber + ", " + ipNumber + " exists");
		
		DatabaseInterface dbInterface = CoreFacade.getDatabaseInterface();
		List<ModelInfo> models = null;

		try {
			// A failure here leaves models null, which the check below treats like an empty
			// result.
			models = dbInterface.getAssociatedModels(controlStation, lineNumber,
					"approved", "execution");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (models == null || models.size() == 0) {
			System.out.println("	No approved execution models found for " +
				controlStation + ", " + lineNumber +
				"; short-circuiting check");
			return false;
		}
		
		Connection conn = null;
		boolean foundAuthority = false;
			
		try {
			// The connection is opened outside the model loop and closed in the finally block, so
			// every model's query shares it.
			conn = new ObjectModelDatabaseHelper(null).getManualConnection(true);
			
			
			for (ModelInfo model : models) {
				StringBuilder sqlQuery = new StringBuilder();
				
				sqlQuery.append("SELECT model_elements.boolean_properties");
				sqlQuery.append(" FROM model_elements, model_info, boeing_activities");
				sqlQuery.append(
					" WHERE model_info.model_info_id = " + model.getModelId());
				sqlQuery.append(" AND boeing_activities.b_activity_mid = model_info.model_info_id");
				sqlQuery.append(" AND boeing_activities.ip_number = ?");
				sqlQuery.append(" AND model_elements.element_id = boeing_activities.b_activity_id " +
					"AND  model_elements.model_id = model_info.model_info_id");
				
				PreparedStatement query = conn.prepareStatement(sqlQuery.toString());
				query.setString(1, ipNumber);
				ResultSet result = query.executeQuery();
				
				while (result.next()) {
					// The column holds a packed set of boolean flags; BooleanPropertyManager
					// decodes the named flag from it using the BoeingActivityPropertyMap
					// definitions.
					Long booleanSet = result.getLong(1);
					
					if (BooleanPropertyManager.getInstance().getPropertyValue(BoeingActivityPropertyMap.class, 
						"is velocity authority", booleanSet)) {
						foundAuthority = true;
						// Leaves only the row loop; later models are still queried, which cannot
						// turn a true result back to false.
						break;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch(SQLException he) {
				LOGGER.error("Error: Unable to close db connection.");
			}
		}	

		return foundAuthority;
	}
	
	
	/**
	 * Sends on _webServiceLink, not on the caller's replyTo topic, and copies conversationID so
	 * the web service can match the answer to its request.
	 */
	protected void sendBplResponse(AuroraMessage originalMessage,
			String response) {
		String reply = "replyGetBuildPlanListMsg";
		// Defaults to false when the field is absent. Example: synchronous=true with response
		// CS_LN_COMBO_NOT_FOUND produces replyGetBuildPlanListMsgWithResult, while
		// INITIATION_SUCCESSFUL always uses the plain reply name.
		Boolean synchronous =
			originalMessage.getBooleanField("synchronous", Boolean.FALSE);
		
		if (synchronous && !"INITIATION_SUCCESSFUL".equals(response)) {
			reply = "replyGetBuildPlanListMsgWithResult";
		}
		
		AuroraMessage replyMessage = new AuroraMessage(reply);
		replyMessage.setField("response", response);
		
		System.out.println("Sending " + replyMessage.getMsgName() + " to " +
			"web services" + " with response " + response +
			", conversation ID=" + originalMessage.getField("conversationID"));
		
		System.out.flush();
		
		replyMessage.setField("conversationID",
			originalMessage.getField("conversationID"));
		
		_webServiceLink.sendOutgoingMessage(replyMessage);
		
		System.out.println("		Done sending " +
			replyMessage.getMsgName());
	}
	
	
	/**
	 * Actually gets a build plan list for the specified controlStation.
	 * 
	 * @param controlStation - The controlStation ID
	 * @param message - The GETBUILDPLANLIST message that called this
	 */
	private void doGetBuildPlanList(String controlStation, String lineNumber,
			AuroraMessage message) {
		// The value "not set" is treated like an absent URL, and the default replaces it.
		String responseUrl = (String) message.getField("responseUrl");
		
		if (responseUrl == null || "not set".equals(responseUrl)) {
			// If no response URL has been specified, use the default.
			responseUrl = _buildPlanResponseUrl;
			
			// Written back onto the original message so that each forwarded copy made below
			// carries the resolved URL.
			message.setField("responseUrl", responseUrl);
		}
		
		Boolean internalTrigger =
			(Boolean) message.getField("internally initiated");
		if (internalTrigger == null)
			internalTrigger = false;
		
		System.out.println(new Date(System.currentTimeMillis()));
		// A filename narrows the query to one model key and creates its interface if needed;
		// without it, every approved model for the station and line is looked up and created.
		String filename = message.hasField("filename") ? (String) message.getField("filename") : null;
		System.out.println("Received " + (internalTrigger ? "internal" : "external") +
			" request for Build Plan List: controlStation = " + controlStation +
			" lineNumber = " + lineNumber +
			(filename != null ? " filename = " + filename :  "") +
			" Response URL = " + responseUrl);
		System.out.println("--");

		// Do getting the build plan list
		Set<VelocityInterfaceInfo> info = new HashSet<VelocityInterfaceInfo>();
		
		if (filename != null) {
			System.out.println("Restricting build plan query to " + filename);
			CsLnName lookupInfo = new CsLnName(controlStation, lineNumber, filename);
			VelocityInterfaceInfo fileInfo = getInterfaceInfo(lookupInfo, true);
			
			// Will be null if model is not appropriate or does not exist
			if (fileInfo != null)
				info.add(fileInfo);
		} else {
			System.out.println("Running unrestricted build plan query");
			// This overload builds its keys from the database and spawns a child for each key that
			// has none yet.
			info = getInterfaceInfo(controlStation, lineNumber, true);
		}
		
		// Reached when no model matched, or when getModelInfo turned down the named file as not
		// approved or not an execution model.
		if (info.size() == 0) {
			System.out.println("WARNING: could not send build plan for unknown combo " + controlStation + ", " + lineNumber);
			sendBplResponse(message, "CS_LN_COMBO_NOT_FOUND");
			
			return;
		}
		
		for (VelocityInterfaceInfo vii : info) {
			vii.markAccess();
			
			// Sent once per matched interface, so a request matching two models produces two
			// INITIATION_SUCCESSFUL replies with the same conversationID.
			sendBplResponse(message, "INITIATION_SUCCESSFUL");
			
			// Forward message to VAI
			AuroraMessage messageCopy = new AuroraMessage(message);
			messageCopy.setField("controlStation", controlStation);
			messageCopy.setField("internally initiated", internalTrigger);
			
			System.out.println("	Forwarding build plan request for " + controlStation + ", " + lineNumber);
			
			vii.sendMessage(messageCopy);
		}
	}


	/**
	 * Gets the JMS Link corresponding to the specified reply topic, or
	 * creates it if it hasn't been created before. This method is protected
	 * because only other methods in this class should create and send
	 * outgoing links.
	 * @param topic - The topic to send to.
	 * @return the JMS Link needed to communicate with the specified topic
	 * @throws Exception if the JMS Link cannot be created.
	 */
	protected JmsLink getReplyTo(String topic) throws Exception {
		JmsLink link = null;
		
		// The whole check-and-create runs under the map's lock, so two threads asking for the same
		// new topic share one link.
		synchronized (_replyToMap) {
			if (!_replyToMap.containsKey(topic)) {
				// Reply links use the external broker URL, unlike the three main links on the
				// local broker; nothing in this class removes them, so each one lasts as long as
				// this object.
				_replyToMap.put(topic,
					new JmsLink(false, "VelocityGarroVik", topic, null,
						MetaServer.EXTERNAL_BROKER_URL, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER)));
			}
			
			link = _replyToMap.get(topic);
		}
		
		return link;
	}
	

	/**
	 * Do cleanup and terminate.
	 */
	public synchronized void terminate() {
		// Passes false because removing from _interfaces while iterating its values here would
		// throw ConcurrentModificationException; the map is left as it is.
		for (VelocityInterfaceInfo interfaceInfo : _interfaces.values()) {
			terminateVelocityInterface(interfaceInfo, false);
		}
		
		// Runs before the links are closed so the close notices can still go out, though they
		// travel on reply links rather than on the three main links.
		closeWebServiceConnections();
		
		_vaiTimer.cancel();
		
		if (_webServiceLink != null)
			_webServiceLink.close();
		if (_clientsLink != null)
			_clientsLink.close();
		if (_vaiLink != null)
			_vaiLink.close();

	}
	
	
	public synchronized void closeWebServiceConnections() {
		// Each send goes through sendMessage, which creates or reuses a reply link per topic and
		// logs, rather than throws, any failure.
		for (String topic : _webServiceTopics) {
			sendMessage("wsCloseConnectionMsg", topic);
		}
		
		_webServiceTopics.clear();
	}
	
	
	public List<String> getAssociatedControlStations(String controlStation,
			String lineNumber) {
		DatabaseInterface dbInterface = CoreFacade.getDatabaseInterface();
		List<String> controlStations = null;
		
		// Returns null here instead of an empty list; getBuildPlanList treats the two alike.
		if (dbInterface == null) {
			System.out.println("WARNING: no DB available. " +
				"Control Station query failed");
			return controlStations;
		}
		
		try {
			controlStations = dbInterface.getAssociatedControlStations(controlStation, lineNumber);
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
		}
		
		return controlStations;
	}
	
	
	/**
	 * Gets the model info for the named model.
	 * @param modelName - The name of the model to get
	 * @return The model info, or null if the model is not an approved
	 *   execution model or could not be read.
	 */
	public ModelInfo getModelInfo(String modelName) {
		DatabaseInterface dbInterface = CoreFacade.getDatabaseInterface();
		
		try {
			// A model that is not found or cannot be read ends in the catch block and yields null,
			// just like a model that fails the status check.
			ModelInfo model = dbInterface.getModelInfoForName(modelName);
			
			// Both checks ignore case, so "Approved" and "EXECUTION" are accepted.
			if ("approved".equalsIgnoreCase(model.getFileStatus()) &&
					"execution".equalsIgnoreCase(model.getFileType())) {
					return model;
			} else {
				System.out.println("WARNING: " + modelName + " is not an approved execution model");
			}
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
		}
		
		return null;
	}
	
	
	/**
	 * Exact lookup on the full key including the model name; unlike getInterfaceInfo, it never
	 * creates or falls back.
	 */
	protected synchronized boolean hasInterface(CsLnName csLn) {
		return _interfaces.containsKey(csLn);
	}
	
	
	public synchronized VelocityInterfaceInfo getInterfaceInfo(CsLnName csLn, boolean createNew) {
		return getInterfaceInfo(csLn, createNew, true);
	}
	
	
	/**
	 * Creates only when createNew is set and getModelInfo accepts the model name; otherwise the
	 * result is null for an unknown key. The weaker match is only printed: the return value always
	 * comes from the exact key.
	 */
	public synchronized VelocityInterfaceInfo getInterfaceInfo(CsLnName csLn, boolean createNew, boolean tryWeakerMatch) {
		System.out.println("Looking up CS LN " + csLn);
		
		if (!_interfaces.containsKey(csLn)) {
			if (createNew) {
				createVelocityInterface(csLn);
			} else if (tryWeakerMatch) {
				System.out.println("Trying weaker match...");
				// In this branch createNew is false, so the control station/line lookup cannot
				// spawn anything.
				System.out.println(getInterfaceInfo(csLn._cs, csLn._ln, createNew));
			} else {
				System.out.println("Could not locate " + csLn);
			}
		}
		
		return _interfaces.get(csLn);
	}
	
	
	public synchronized Set<VelocityInterfaceInfo> getInterfaceInfo(String controlStation, String lineNumber, boolean createNew) {
		System.out.println("Looking up CS LN " + controlStation + ", " + lineNumber);
		Set<VelocityInterfaceInfo> viis = new HashSet<VelocityInterfaceInfo>();
		// Keys come from the database when it answers, and otherwise from the existing keys for
		// this station and line.
		Set<CsLnName> csLns = getCsLnNames(controlStation, lineNumber);
		
		for (CsLnName csLn : csLns) {
			// tryWeakerMatch is false so a miss does not loop back into this method.
			VelocityInterfaceInfo vii = getInterfaceInfo(csLn, createNew, false);
			
			if (vii != null) {
				System.out.println("	Match=" + csLn);
				viis.add(vii);
			}
		}
		
		return viis;
	}
	
	
	public synchronized Set<CsLnName> getCsLnNames(String controlStation,
			String lineNumber) {
		DatabaseInterface dbInterface = CoreFacade.getDatabaseInterface();
		Set<CsLnName> csLns = new HashSet<CsLnName>();
		
		try {
			// Any exception here, including a null list or no database interface, drops to the
			// fallback loop below.
			List<ModelInfo> models = dbInterface.getAssociatedModels(
					controlStation, lineNumber, "approved", "execution");
			
			for (ModelInfo model : models) {
				Map<CsLn, Set<String>> posInfo =
					model.getControlStationLineNumbers();
				
				for (CsLn csLn : posInfo.keySet()) {
					// One key per station/line pair in each model; safeConvert turns a null line
					// number into "", so such a pair gets an empty line number.
					csLns.add(new CsLnName(csLn.getControlStation(),
						safeConvert(csLn.getLineNumber()), model.getName()));
				}
			}
			
			return csLns;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fall back to the interfaces already known for this control
		// station and line number.
		for (CsLnName csLn : _interfaces.keySet()) {
			// A key whose control station or line number is null would throw here, since equals is
			// called on the key's own values.
			if (csLn.getCs().equals(controlStation)
					&& csLn.getLn().equals(lineNumber))
				csLns.add(csLn);
		}

		
		return csLns;
	}
	
	
	/**
	 * Used to create a new velocity interface and having it load the
	 * model associated with the specified control station and line number.
	 * 
	 * @param csLnInfo - The CS/LN pair to load and track
	 */
	protected synchronized void createVelocityInterface(CsLnName csLnInfo) {
		// The model is looked up by the key's name only; the control station and line number of
		// csLnInfo play no part in choosing it.
		ModelInfo model = getModelInfo(csLnInfo.getName());
		
		if (model != null) {
			// Post-increment, so the first child gets id 0; ids are never reused while this object
			// lives.
			int id = _interfaceCounter++;
			VelocityInterfaceInfo info = new VelocityInterfaceInfo(id);
			_idToInterface.put(id, info);
			
			boolean dirty = false;
			
			Map<CsLn, Set<String>> csLnPosInfo =
				model.getControlStationLineNumbers();
			
			// Registers one shared info under every station/line pair of the model, so a model
			// listing pairs (1,A) and (2,B) gives two keys that point to one child.
			for (CsLn csLn : csLnPosInfo.keySet()) {
				String cs = csLn.getControlStation();
				String ln = safeConvert(csLn.getSecond());
				
				CsLnName currCsLn = new CsLnName(cs, ln, csLnInfo.getName());
				
				// Overwrites any earlier mapping for the same key, which leaves the old info
				// reachable only through _idToInterface.
				_interfaces.put(currCsLn, info);
				
				Map<String, Object> data = new HashMap<String, Object>();
				setStandardCsLnMessageFields(data, currCsLn);
				
				Boolean lastDirty = null;
				if (lastDirty == null || lastDirty == true)
					dirty = true;
				
				// The GUI learns of each key separately, together with the shared id;
				// terminateVelocityInterface later sends the matching remove message for each key.
				AuroraMessage addMessage = new AuroraMessage("vaaGuiAddInterfaceMsg");
				setStandardCsLnMessageFields(addMessage, currCsLn);
				addMessage.setField("id", info.getID());
				
				_guiDispatcher.acceptMsg(addMessage);
			}
			
			info.setDirty(dirty);
			
			// Stamps the last-access time, which doGetBuildPlanList also updates on every
			// forwarded request.
			info.markAccess();
			
			// Debugging is always off here, so debugPort is not consumed on this path.
			spawnVelocityInterface(info, false);
			
			// Queued on the info before the child has reported in; its reply link is attached only
			// when vaiInitializedMsg with this id arrives.
			AuroraMessage loadMessage = new AuroraMessage("loadModelMsg");
			loadMessage.setField("model", model);
			setStandardCsLnMessageFields(loadMessage, csLnInfo);
			
			info.sendMessage(loadMessage);
		} else {
			System.out.println("ERROR: could not find model for " +
				csLnInfo.getName());
		}
	}
	

	/**
	 * Completes the handshake started by spawnVelocityInterface: the id from the child's message
	 * finds its info, and the child's own topic becomes that info's outgoing link.
	 */
	protected synchronized void velocityInterfaceInitialized(Integer id, String replyTo) {
		try {
			// The link is created or reused before the id lookup, so an unknown id still leaves a
			// cached link for that topic.
			JmsLink replyLink = getReplyTo(replyTo);
			
			VelocityInterfaceInfo info = _idToInterface.get(id);
			
			if (info != null) {
				info.setLink(replyLink);
				
				CsLnName csln = getControlAndLineForInterface(info); 
				
				String warning =
					String.format(VAI_RESTART_WARNING,
						csln.getCs(), csln.getLn());
				
				// Clears the warning batched by restartVai; the formatted text has to match
				// exactly, which is why both places use VAI_RESTART_WARNING.
				_eventLogger.clearBatchLog(2, 7, 4114, warning);
			}
		} catch (Exception e) {
			LOGGER.error("Unable to create link to new VelocityAuroraInterface:");
			LOGGER.error("Unexpected exception", e);
		}
	}
	
	
	/**
	 * Used to generate a new VelocityAuroraInterface.
	 * 
	 * @param info
	 */
	protected void spawnVelocityInterface(VelocityInterfaceInfo info, boolean remoteDebug) {
		// Starts a separate JVM on this process's classpath running VelocityAuroraInterface, with
		// heap limits, two module opens, broker and database settings, and the id that the child
		// echoes back in vaiInitializedMsg.
		List<String> commandList = new ArrayList<String>();
		
		commandList.add("java");
		commandList.add("-Xms10m");
		commandList.add("-Xmx" + _vmMax);
        commandList.add("--add-opens"); commandList.add("java.base/sun.security.ssl=ALL-UNNAMED");
        commandList.add("--add-opens"); commandList.add("java.base/java.lang=ALL-UNNAMED");
		commandList.add("-classpath");
		commandList.add(System.getProperty("java.class.path"));
		
		if (remoteDebug) {
			commandList.add("-Xdebug");
			// suspend=n lets the child run without waiting for a debugger; the post-increment
			// makes the next debug child use the next port.
			commandList.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=" + (debugPort++));
		}
		
		// Everything after the main class name reaches the child program as its own arguments, not
		// as JVM options.
		commandList.add(VelocityAuroraInterface.class.getName());
		
		if (_pathToConfigDir != null && !_pathToConfigDir.trim().equals("")) {
			commandList.add("-dir");
			commandList.add(_pathToConfigDir);
		}
		
		commandList.add("-server");
		commandList.add(MetaServer.EXTERNAL_BROKER_URL);
		commandList.add("-dbUsername");
		commandList.add(CoreFacade.getDatabaseUsername());
		commandList.add("-dbPassword");
		// Taken before the add, so this index points exactly at the password element in the list.
		int passwordIndex = commandList.size();
		commandList.add(CoreFacade.getDatabasePassword());
		commandList.add("-dbURL");
		commandList.add(CoreFacade.getDatabaseUrl());
		commandList.add("-id");
		commandList.add(String.valueOf(info.getID()));
		
		// Keep the database password out of the log
		List<String> loggedArgs = new ArrayList<String>(commandList);
		loggedArgs.set(passwordIndex, "****");
		System.out.println("Starting VAI with args " + loggedArgs);
		
		ProcessBuilder builder = new ProcessBuilder(commandList);
		
		try {
			Process process = builder.start();
			// The file name has the child id and the start time at minute precision, e.g. "VAI 3
			// started 01.02.2020 13.45.txt" in VAI_Logs.
			PrintStream filePrintStream = 
				constructStreamToFile("VAI " + info.getID() + " started " +
					new ShaiCalendar().format("MM.dd.yyyy HH.mm") + ".txt");
			
			// Each stream is written both to the console and to the shared file, so the file
			// collects stdout and stderr interleaved.
			PrintStream[] outputWriters =
				new PrintStream[]{System.out, filePrintStream};
			PrintStream[] errorWriters =
				new PrintStream[]{System.err, filePrintStream};
			
			StreamGobbler errorGobbler =
				new StreamGobbler(process.getErrorStream(),
					"VAI " + info.getID(), errorWriters, true);
			StreamGobbler outputGobbler =
				new StreamGobbler(process.getInputStream(),
					"VAI " + info.getID(), outputWriters, true);
			
			// The child's output streams are drained on their own threads; the Process object is
			// not kept, so this class has no direct handle to stop it.
			errorGobbler.start();
			outputGobbler.start();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println("Could not spawn new VelocityAuroraInterface");
		}
	}


	protected PrintStream constructStreamToFile(String fileName) {
		return FileHelpers.constructStreamToFile(fileName, OUTPUT_FOLDER);
	}
	
		
	/**
	 * Shuts down one child and tells the GUI about every key it served; with removeFromInterfaces
	 * false the keys stay in _interfaces.
	 */
	public synchronized void terminateVelocityInterface(
		VelocityInterfaceInfo info, boolean removeFromInterfaces) {
		// Removing the id first means a vaiInitializedMsg that is still in flight for this child
		// finds no info and does nothing.
		_idToInterface.remove(info.getID());
		
		info.sendMessage(new AuroraMessage("vaaTerminate"));
		
		// Collected before any removal from _interfaces so that the GUI remove messages below
		// still cover every key.
		Set<CsLnName> cslns = getKeys(info);
		
		System.out.print("Terminating " + info.getID() + " (");
		
		boolean first = true;
		for (CsLnName key : cslns) {
			if (first)
				first = false;
			else
				System.out.print("; ");
			
			System.out.print(key == null ? "null" : (key._cs + ", " +
				key._ln + ", " + key._name));
		}
		System.out.print(")\n");
		
		if (removeFromInterfaces) {
			// An iterator is used because several keys can point at the same info, and
			// iterator.remove drops each of them without a ConcurrentModificationException.
			Iterator<VelocityInterfaceInfo> infoIterator =
				_interfaces.values().iterator();
			while (infoIterator.hasNext()) {
				VelocityInterfaceInfo possibleInfo = infoIterator.next();
				
				if (possibleInfo == info) {
					infoIterator.remove();
				}
			}
		}
		
		for (CsLnName key : cslns) {
			AuroraMessage removeMessage =
				new AuroraMessage("vaaGuiRemoveInterfaceMsg");
			setStandardCsLnMessageFields(removeMessage, key);
			
			_guiDispatcher.acceptMsg(removeMessage);
		}
	}


	/**
	 * Compares with equals, whereas getControlAndLineForInterface and the removal loop compare by
	 * identity.
	 */
	protected synchronized Set<CsLnName> getKeys(VelocityInterfaceInfo info) {
		Set<CsLnName> ret = new HashSet<CsLnName>();
		
		for (Map.Entry<CsLnName, VelocityInterfaceInfo> entry :
				_interfaces.entrySet()) {
			if (info.equals(entry.getValue()))
				ret.add(entry.getKey());
		}
		
		return ret;
	}


	/**
	 * Sends a message with the given type to the specified host.
	 * @param type - The message type to send
	 * @param sendTo - The host to send the message to
	 */
	public void sendMessage(String type, String sendTo) {
		// A raw HashMap is used, so the call compiles only with an unchecked conversion to
		// Map<String, Object>.
		sendMessage(type, new HashMap(), sendTo);
	}
	
	
	/**
	 * Sends a message with the given type to the specified host.
	 * @param type - The message type to send
	 * @param data - The message parameters
	 * @param sendTo - The host to send the message to
	 */
	public void sendMessage(String type, Map<String, Object> data, String sendTo) {
		sendMessage(new AuroraMessage(type, data), sendTo);
	}
	
	
	/**
	 * Sends a reply message to the specified message.
	 * @param message - The reply message to send
	 * @param inReplyTo - The message to reply to
	 */
	public void sendReplyMessage(AuroraMessage message,
			AuroraMessage inReplyTo) {
		// With no replyTo field on the incoming message, nothing is sent and only the log line is
		// printed.
		String replyTo = (String) inReplyTo.getField("replyTo");
		
		System.out.println("Sending reply " + message.getMsgName() + " to " + replyTo);
		
		if (replyTo != null) {
			// Preserve conversation ID
			message.setField("conversationID",
				inReplyTo.getField("conversationID"));
			sendMessage(message, replyTo);
		}
	}
	
	
	/**
	 * Every send goes through a cached reply link for the topic; a failure to create or send is
	 * only logged, so callers never learn that it failed.
	 */
	protected void sendMessage(AuroraMessage msg, String sendTo) {
		System.out.println("Sending " + msg.getMsgName() + " to " + sendTo);
		System.out.flush();
		
		try {
			JmsLink replyLink = getReplyTo(sendTo);
			
			System.out.println("		(" + replyLink + ")");
			System.out.flush();
			
			replyLink.sendOutgoingMessage(msg);
			
			System.out.println("		Done sending " + msg.getMsgName());
			System.out.flush();
		} catch (Exception e) {
			LOGGER.error("Unable to create JMSLink to " + sendTo + ":");
			LOGGER.error("Unexpected exception", e);
		}
	}
	
	
	public EventLogger getEventLogger() {
		return _eventLogger;
	}


	public List<VelocityInterfaceInfo> getVelInterfaceInfos(){
		// A copy of the values, so an info stored under several keys appears once per key.
		List<VelocityInterfaceInfo> interfaces =
			new ArrayList<VelocityInterfaceInfo>(_interfaces.values());
		return interfaces;
	}
	
	
	/**
	 * Sets the value of controlStation, lineNumber, and name fields on the
	 * specified AuroraMessage. Note that this method does NOT replace the
	 * message type.
	 * @see CsLnName
	 * @param msg
	 * @param csLn
	 */
	public static void setStandardCsLnMessageFields(
			AuroraMessage msg, CsLnName csLn) {
		msg.setField("controlStation", csLn.getCs());
		msg.setField("lineNumber", csLn.getLn());
		msg.setField("name", csLn.getName());
	}

	
	/**
	 * Sets the value of controlStation, lineNumber, and name fields on the
	 * specified params hashmap.
	 * @see CsLnName
	 * @param params
	 * @param csLn
	 */
	public static void setStandardCsLnMessageFields(
			Map<String, Object> params, CsLnName csLn) {
		params.put("controlStation", csLn.getCs());
		params.put("lineNumber", csLn.getLn());
		params.put("name", csLn.getName());
	}	
	
	
	/**
	 * Reverses setStandardCsLnMessageFields; missing fields come through as null parts of the key.
	 */
	public static CsLnName getStandardCsLnMessageFields(AuroraMessage msg) {
		String controlStation = (String) msg.getField("controlStation");
		String lineNumber = (String) msg.getField("lineNumber");
		String name = (String) msg.getField("name");
		
		return new CsLnName(controlStation, lineNumber, name);
	}

	
	protected String getSummaryString(CsLnName csLn) {
		return "cs=" + csLn.getCs() + " ln=" + csLn.getLn() + " (" +
			csLn.getName() + ")";
	}
	
	
	/**
	 * Example: 7 becomes "7" and null becomes "", so keys built from models always hold a non-null
	 * line number.
	 */
	public static String safeConvert(Integer i) {
		if (i == null)
			return "";
		else
			return i.toString();
	}
	
	
	/**
	 * Replays the current interfaces in the same form that createVelocityInterface sends, so a
	 * dispatcher that joins later can rebuild its list.
	 */
	public class VAADataDumpHelper extends MetaServerMessagingHelper.DataDumpHelper {

		@Override
		public void sendDataDump(Dispatcher dispatcher) {			
			sendVais(dispatcher);
		}
		
		
		protected void sendVais(Dispatcher dispatcher) {
			for (CsLnName currCsLn : _interfaces.keySet()) {
				AuroraMessage addMessage = new AuroraMessage("vaaGuiAddInterfaceMsg");
				setStandardCsLnMessageFields(addMessage, currCsLn);
				// Sends one message per key, so an interface shared by several keys is announced
				// several times with the same id.
				addMessage.setField("id", _interfaces.get(currCsLn).getID());
				
				dispatcher.acceptMsg(addMessage);
			}
		}
	}
}
