package com.drarator.aurora.database;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.ConfigObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Acts as a layer between the Main Module and the DatabaseHandler itself. Defines the messages that the Main Module
 * should send to the Database Service, and creates the outgoing message and sends it (delegates down to the underlying handler) when it receives the incoming message.
 * 
 * Also checks whether the handler used is valid (the database may be turned off, the handler may be null
 * or may have failed to load the models). "Mirrors" the DatabaseHandler interface because it doesn't know
 * which handler it delegates to.
 *
 */
public class DatabaseInterfaceImpl extends DatabaseInterface {
	// Some necessary static final Strings
	
	// Used when the database is available but the models could not be loaded because of an earlier error
	protected static final String LOADING_EXCEPTION_TEXT = "No schedules are available from the database\nbecause of an earlier database error.";
	
	// Used when the database is turned off
	protected static final String UNAVAILABLE_TEXT = "The database is currently turned off.\nPlease use local models (save to/load from CMP models) until its availability is restored.";

	// The handler implementation
	protected DatabaseHandler _handler;

	// To know whether the DB is turned off or not
	protected boolean _isAvailable = true;

	// An exception to record when the models have not been loaded
	private final Exception _loadingException = new Exception(LOADING_EXCEPTION_TEXT);
	
	// To read the database user, password and URL for the database availability reply
	ConfigObject _config;

	public DatabaseInterfaceImpl(CommunicationLink client,
			DatabaseHandler handler, CentralExceptionHandler ceHandler, ConfigObject config) {
		super(client, ceHandler);
		_handler = handler;
		_config = config;
		// Subscribing happens last so _handler and _config are set before any handler can run;
		// _oppositeCoreLink comes from the superclass constructor.
		subscribeForMessages(_oppositeCoreLink);
	}

	/**
	 * @return whether the database is turned on and the handler exists and
	 *         has loaded its models without error
	 */
	public boolean isValidDb() {
		// Availability is checked first, so a turned-off database is invalid even when a handler
		// with loaded models exists.
		if (!_isAvailable)
			return false;
		if (_handler == null)
			return false;
		if (_handler.errorLoadingModels())
			return false;
		return true;
	}

	public void setAvailable(boolean isAvailable) {
		_isAvailable = isAvailable;
	}

	public boolean isAvailable() {
		return _isAvailable;
	}

	protected DatabaseHandler getHandler() {
		return _handler;
	}

	public void setHandler(DatabaseHandler handler) {
		_handler = handler;
	}

	/**
	 * @param msg the message that just received. Not used in this class, but available to subclasses that override it.
	 * @return the reply-to object for the message passed (opposite link to the core)
	 */
	protected CommunicationLink.TargetedCommunicationHelper getReplyTo(AuroraMessage msg) {
		// Always replies on the opposite core link, with a new helper for each message; subclasses
		// may choose another target from the message.
		return new CommunicationLink.TargetedCommunicationHelper(_oppositeCoreLink);
	}

	/**
	 * Subscribes for the messages sent by the Main Module to the Database Service.
	 * Requires the available communication link to receive/send messages. The constructor passes the "opposite core link".
	 * @param link2 CommunicationLink responsible for the messages sent between the Main Module and the DatabaseService module.
	 */
	protected void subscribeForMessages(CommunicationLink link2) {
		final CommunicationLink oppositeLink = link2;

		// This uses DelegatorSubscriber, not CheckThatInfosAreLoaded, so the availability query is
		// answered with db_access_status false instead of a database error when the database is
		// off or the models failed.
		oppositeLink.subscribe(new DelegatorSubscriber() {
			@Override
			public void process(AuroraMessage msg) throws Exception {
				String conversationId = (String) msg
						.getField("conversationId");
				CommunicationLink.TargetedCommunicationHelper replyTo = getReplyTo(msg);
				Map<String, Object> data = new HashMap<String, Object>(2);
				
				// Create the info needed : whether the DB can be accessed and the necessary info in case it can (DB URL, user and password), 
				Map<String,Object> dbData = new HashMap<String,Object>();
				
				// Can it be accessed?
				boolean isValid = isValidDb();
				dbData.put("db_access_status", isValid);
				// User, password and URL are added only when the database is valid; otherwise the
				// map holds just db_access_status.
				if(isValid){
					dbData.put("UsingDb", Boolean.TRUE);
					dbData.put("DatabaseUser", _config.getParam("DatabaseUser"));
					dbData.put("DatabasePassword", _config.getParam("DatabasePassword"));
					dbData.put("DatabaseUrl", _config.getParam("DatabaseUrl"));
				}
				
				data.put("db_access_info", dbData);
				data.put("conversationId", conversationId);
				AuroraMessage outMsg = new AuroraMessage(
						"replyIsDbAvailMsg", data);
				replyTo.sendOutgoingMessage(outMsg);
			}
		}, "isDbAvailMsg");

		// If saveModelInfo throws, DelegatorSubscriber sends a database error in place of the
		// reply.
		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {
			@Override
			public void process(AuroraMessage msg) throws Exception {
				ModelInfo info = (ModelInfo) msg
						.getField("info");
				String conversationId = (String) msg
						.getField("conversationId");
				CommunicationLink.TargetedCommunicationHelper replyTo = getReplyTo(msg);
				long id = saveModelInfo(info);
				Map<String, Object> data = new HashMap<String, Object>(2);
				data.put("id", id);
				data.put("conversationId", conversationId);
				AuroraMessage outMsg = new AuroraMessage(
						"replySaveModelInfoMsg", data);
				replyTo.sendOutgoingMessage(outMsg);
			}
		}, "saveModelInfoMsg");

		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {
			@Override
			public void process(AuroraMessage msg) {
				String name = (String) msg
						.getField("name");
				ModelInfo info = getModelInfoForName(name);
				Map<String, Object> data = new HashMap<String, Object>(2);
				data.put("info", info);
				data.put("conversationId", msg.getField("conversationId"));
				AuroraMessage outMsg = new AuroraMessage(
						"replyGetInfoForNameMsg", data);
				getReplyTo(msg).sendOutgoingMessage(outMsg);
			}
		}, "getInfoForNameMsg");

		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {
			@Override
			public void process(AuroraMessage msg) {
				// A missing id gives null here, and unboxing it for getModelInfoForId(long)
				// throws; DelegatorSubscriber turns that into a database error reply.
				Long dbId = (Long) msg.getField("id");
				ModelInfo info = getModelInfoForId(dbId);
				Map<String, Object> data = new HashMap<String, Object>(2);
				data.put("info", info);
				data.put("conversationId", msg.getField("conversationId"));
				AuroraMessage outMsg = new AuroraMessage(
						"replyGetInfoForIdMsg", data);
				getReplyTo(msg).sendOutgoingMessage(outMsg);
			}
		}, "getInfoForIdMsg");

		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {
			@Override
			public void process(AuroraMessage msg) throws Exception {
				List<ModelInfo> models = getKnownModels();
				Map<String, Object> data = new HashMap<String, Object>(2);
				data.put("models", models);
				data.put("conversationId", msg.getField("conversationId"));
				AuroraMessage outMsg = new AuroraMessage(
						"replyGetKnownModelsMsg", data);
				getReplyTo(msg).sendOutgoingMessage(outMsg);
			}
		}, "getKnownModelsMsg");

		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {
			@Override
			public void process(AuroraMessage msg) throws Exception {
				System.out
						.println("Received client request to refresh models");
				refreshKnownModels();
				AuroraMessage outMsg = new AuroraMessage(
						"replyRefreshKnownModelsMsg");
				getReplyTo(msg).sendOutgoingMessage(outMsg);
			}
		}, "refreshKnownModelsMsg");

		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {
			@Override
			public void process(AuroraMessage msg) {
				long id = (Long) msg.getField("id");
				boolean permission = permissionToOverwrite(
						(String) msg.getField("username"), id);
				Map<String, Object> data = new HashMap<String, Object>(2);
				data.put("permission", permission);
				data.put("conversationId", msg.getField("conversationId"));
				AuroraMessage outMsg = new AuroraMessage(
						"replyPermissionToOverwriteMsg", data);
				getReplyTo(msg).sendOutgoingMessage(outMsg);
			}
		}, "permissionToOverwriteMsg");

		// Lock messages skip the loaded-models check, so they are processed while the database is
		// off; a null handler or a missing writeAccess throws and comes back as a database error.
		oppositeLink.subscribe(new DelegatorSubscriber() {
			@Override
			protected void process(AuroraMessage msg) throws Exception {
				String username = (String) msg.getField("username");
				String lockKey = (String) msg.getField("lockKey");
				Boolean writeAccess = (Boolean) msg.getField("writeAccess");
				boolean success = acquireLock(username, lockKey,
						writeAccess);
				Map<String, Object> data = new HashMap<String, Object>(2);
				data.put("success", success);
				data.put("conversationId", msg.getField("conversationId"));
				AuroraMessage outMsg = new AuroraMessage(
						"replyAcquireLockMsg", data);
				getReplyTo(msg).sendOutgoingMessage(outMsg);
			}
		}, "acquireLockMsg");

		oppositeLink.subscribe(new DelegatorSubscriber() {
			@Override
			protected void process(AuroraMessage msg) throws Exception {
				String username = (String) msg.getField("username");
				String lockKey = (String) msg.getField("lockKey");
				Boolean writeAccess=(Boolean) msg.getField("writeAccess");
				boolean success = releaseLock(username, lockKey,writeAccess);
				Map<String, Object> data = new HashMap<String, Object>(2);
				data.put("success", success);
				data.put("conversationId", msg.getField("conversationId"));
				AuroraMessage outMsg = new AuroraMessage(
						"replyReleaseLockMsg", data);
				CommunicationLink.TargetedCommunicationHelper link = getReplyTo(msg);
				// A subclass's getReplyTo may return null; then the release happens but no reply
				// is sent.
				if(link!=null)
					link.sendOutgoingMessage(outMsg);
			}
		}, "releaseLockMsg");

		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {
			@Override
			public void process(AuroraMessage msg) {
				long id = (Long) msg.getField("id");
				String username = (String) msg.getField("username");
				CommunicationLink.TargetedCommunicationHelper link = getReplyTo(msg);
				// No reply is built here; the handler receives the reply link and answers itself.
				deleteModel(id, username, link);
			}
		}, "deleteModelMsg");

		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {

			@Override
			public void process(AuroraMessage msg) {
				String controlStation = (String) msg
						.getField("controlStation");
				String lineNumber = (String) msg
						.getField("lineNumber");
				String status = (String) msg
						.getField("status");
				String type = (String) msg.getField("type");
				List<ModelInfo> list = getAssociatedModels(controlStation,
						lineNumber, status, type);

				AuroraMessage replyMsg = new AuroraMessage(
						"replyGetAssociatedModelsMsg");
				replyMsg.setField("infos", list);
				replyMsg.setField("conversationId", msg.getField("conversationId"));
				getReplyTo(msg).sendOutgoingMessage(replyMsg);
			}
		}, "getAssociatedModelsMsg");

		oppositeLink.subscribe(new CheckThatInfosAreLoaded() {

			@Override
			public void process(AuroraMessage msg) {
				String controlStation = (String) msg
						.getField("controlStation");
				String lineNumber = (String) msg
						.getField("lineNumber");

				List<String> list = getAssociatedControlStations(controlStation,
						lineNumber);

				AuroraMessage replyMsg = new AuroraMessage(
						"replyGetAssociatedControlStationsMsg");
				replyMsg.setField("infos", list);
				replyMsg.setField("conversationId", msg.getField("conversationId"));

				getReplyTo(msg).sendOutgoingMessage(replyMsg);
			}
		}, "getAssociatedControlStationsMsg");
	}

	/**
	 * 
	 * @return Whether the handler exists and has loaded the models
	 *         without error
	 */
	protected boolean infosAreLoaded() {
		// Unlike isValidDb, this ignores _isAvailable; CheckThatInfosAreLoaded tests availability
		// separately so it can choose which error text to send.
		if (_handler == null)
			return false;
		if (_handler.errorLoadingModels())
			return false;
		return true;
	}
	
	/*
	 * The remaining members delegate to the handler and are used in producing the messages themselves.
	 */

	@Override
	public List<String> getAssociatedControlStations(String controlStation,
			String lineNumber) {
		return getHandler().getAssociatedControlStations(controlStation, lineNumber);
	}

	@Override
	public Long saveModelInfo(ModelInfo info) throws Exception {
		return getHandler().saveModelInfo(info);
	}

	@Override
	public ModelInfo getModelInfoForName(String name) {
		return getHandler().getModelInfoForName(name);
	}

	@Override
	public ModelInfo getModelInfoForId(long dbId) {
		return getHandler().getModelInfoForId(dbId);
	}

	public void deleteModel(long id, String username,
			CommunicationLink.TargetedCommunicationHelper link) {
		getHandler().deleteModel(id, username, link);
	}

	@Override
	public List<ModelInfo> getKnownModels() {
		return getHandler().getKnownModels();
	}

	@Override
	public void refreshKnownModels() {
		getHandler().refreshModels();
	}

	@Override
	public boolean permissionToOverwrite(String username, long modelID) {
		return getHandler().permissionToOverwrite(username, modelID);
	}

	@Override
	public List<ModelInfo> getAssociatedModels(String controlStation,
			String lineNumber, String status, String type) {
		// A null or empty control station selects the handler overload that takes no control
		// station.
		if (controlStation == null || controlStation.equals("")) {
			return getHandler().getAssociatedModelInfos(lineNumber, status,
					type);
		}
		return getHandler().getAssociatedModelInfos(controlStation, lineNumber, status,
				type);
	}

	@Override
	public boolean acquireLock(String username, String lockKey, boolean writeAccess) {
		return getHandler().acquireLock(username, lockKey,writeAccess);
	}

	@Override
	public boolean releaseLock(String username, String lockKey, boolean writeAccess) {
		return getHandler().releaseLock(username, lockKey,writeAccess);
	}


	/**
	 * Makes sure that whatever exception is thrown during the process()
	 * operation will be recorded and sent back to display for the user
	 *
	 */
	protected abstract class DelegatorSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// Any exception from process() is caught, so a failing request gets an error reply on
			// the same conversation.
			try {
				process(msg);
			} catch (Exception e) {
				String conversationId = (String) msg
						.getField("conversationId");
				DatabaseHandler.recordAndSendDatabaseError(getReplyTo(msg),
						e, false, conversationId);
			}
			// Always returns true, whether process() succeeded or failed.
			return true;
		}

		/**
		 * A process method that can throw exceptions. The subscription will
		 * deal with them by default.
		 */
		protected abstract void process(AuroraMessage msg) throws Exception;
	}

	/**
	 * Processes the message only if the database is available and the models
	 * are loaded; otherwise sends back a database error. The rest is the same as
	 * {@link DelegatorSubscriber}
	 *
	 */
	protected abstract class CheckThatInfosAreLoaded extends
			DelegatorSubscriber {
		protected CheckThatInfosAreLoaded() {

		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// Both checks must pass. When the database is off, the unavailable text is sent even
			// if the models also failed to load.
			if (_isAvailable && infosAreLoaded())
				super.receiveMsg(msg);
			else {
				String conversationId = (String) msg
						.getField("conversationId");
				// The loading error is one shared instance sent for every such request; the
				// unavailable error is created anew each time.
				Exception exception = _isAvailable ? _loadingException
						: new Exception(UNAVAILABLE_TEXT);
				DatabaseHandler.recordAndSendDatabaseError(getReplyTo(msg),
						exception, false, conversationId);

			}
			return true;
		}

	}
}
