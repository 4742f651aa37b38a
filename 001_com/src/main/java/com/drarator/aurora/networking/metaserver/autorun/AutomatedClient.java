/*
 * Runs an unattended client with no GUI. It connects to a controller over a JMS link, may set up
 * database access, then builds and starts a networked interface from a configuration file or
 * stream. init fixes the startup order: configuration, server URL, controller link, database,
 * interface, category overrides, session parameters, initialize, start, subscriptions, and finally
 * an "autoExecInitializedMsg" announcement. Controller messages trigger loads, termination or
 * restart requests that go back to the controller. A queue of coordinated actions spaces actions
 * apart in time; the queue and `_mostRecentActionTime` are guarded by the object's monitor and
 * drained by sleeping timer threads.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import com.google.common.base.Objects;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.EntryInterface;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.database.hibernate.HibernateConfigFactory;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.domain.api.BuildType;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceModuleHelper;
import com.drarator.aurora.domain.api.networked.APIEntryClient;
import com.drarator.aurora.domain.api.networked.NetworkedAuroraInterface;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.PidUtility;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.api.modules.ApiSystemModule;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Map;

/**
 * Subclasses customise behaviour through protected hooks such as parseSubdomainCommand,
 * getApiClientConfigurationFile, initControllerLink, createHibernateConfigFactory and
 * createAuroraEntryClient, all invoked from the constructor path.
 */
public class AutomatedClient {
	
	/**
	 * All work happens inside the constructor, so the instance is not kept; init has already
	 * started the interface and registered the subscribers.
	 */
	public static void main(String[] args) throws Exception{
		new AutomatedClient(args);
	}

	protected AutomatedClient(String[] args) throws Exception {
		System.out.println("PID = " + PidUtility.getProcessID());
		String configPath = "";
		String serverURL = null;
		String dbUsername=null;
		// The password comes from the environment variable by default; a "-dbPassword" argument
		// replaces it.
		String dbPassword=System.getenv(DB_PASSWORD_VARIABLE);
		String dbURL=null;
		System.out.println("Parsing arguments "+args);
		// Stays -1 when no "-id" flag is given, and is sent that way in the initialization
		// message.
		int id = -1;
		// The index advances by one, so each value token is also visited as args[i]. For "-id 3",
		// the token "3" reaches parseSubdomainCommand, so hooks must ignore tokens they do not
		// recognise.
		for (int i=0; i<args.length; i++){
			if (("-dir".equals(args[i]) || "-config".equals(args[i]))){
				configPath = args[i+1];
			}
			else if ("-server".equals(args[i])){
				serverURL = args[i+1];
			}
			else if ("-id".equals(args[i])){
				id = Integer.valueOf(args[i+1]);
			}
			else if ("-dbUsername".equals(args[i])){
				dbUsername= args[i+1];
			}
			else if ("-dbPassword".equals(args[i])){
				dbPassword= args[i+1];
			}
			else if ("-dbURL".equals(args[i])){
				dbURL= args[i+1];
			}
			else if ("-category".equals(args[i])){
				_category = args[i+1];
			}
			else {
				// Passes the following token as the argument, or null when the command is the last
				// token.
				parseSubdomainCommand(args[i],args.length>i+1?args[i+1]:null);
			}
		}
		// The command-line path supplies no session model, no session name, normal memory and no
		// extra parameters.
		init(id,configPath,null,serverURL,dbUsername,dbPassword,dbURL,null,null,false,null);
	}
	
	public boolean isInitialized() {
		// Valid only after init has assigned `_auroraApi`.
		return _auroraApi.isInitialized();
	}
	
	public String getInitializationError() {
		return _auroraApi.getInitializationError();
	}
	
	public NetworkedAuroraInterface getApiInterface() {
		return _auroraApi;
	}
	
	
	/**
	 * Extension hook to allow subclasses to add processing to the command parser.
	 */
	protected void parseSubdomainCommand(String command, String argument) {
		
	}

	/**
	 * Generates a session name from the current time, e.g. "API session " followed by a timestamp
	 * in ShaiCalendar's standard seconds format.
	 */
	protected AutomatedClient(int id,String pathToConfigDir, String serverUrl, String dbUsername, String dbPassword, String dbURL) throws Exception{
		init(id,pathToConfigDir,null, serverUrl,dbUsername,dbPassword,dbURL,null,"API session "+new ShaiCalendar(true,true).format(ShaiCalendar.STANDARD_FORMAT_SECS),
				false,null);
	}
	
	protected AutomatedClient(int id,String pathToConfigDir, String serverUrl, String dbUsername, String dbPassword,
			String dbURL, String sessionModelId, String sessionName, boolean isHighMemory,Map<String,String> additionalParams) throws Exception{
		init(id,pathToConfigDir,null,serverUrl,dbUsername,dbPassword,dbURL,sessionModelId,sessionName,isHighMemory,additionalParams);
	}
	
	/**
	 * The configuration is read from the stream, so createAuroraInterface receives a null
	 * directory path.
	 */
	protected AutomatedClient(int id,InputStream configStream, String serverUrl, String dbUsername, String dbPassword,
			String dbURL, String sessionModelId, String sessionName) throws Exception{
		init(id,null,configStream,serverUrl,dbUsername,dbPassword,dbURL,sessionModelId,sessionName,false,null);
	}
	
	protected void init(int id,String pathToConfigDir, InputStream configInputStream, String serverUrl, String dbUsername, 
			String dbPassword, String dbURL,String sessionModelId,String sessionName, boolean isHighMemory,
			Map<String,String> additionalParams) throws Exception{
		ConfigObject config = null;
		// A stream takes precedence over a directory. A null or empty path falls back to
		// getApiClientConfigurationFile, and the configuration is loaded as a release build.
		if (configInputStream != null)
			config = new ConfigObject(configInputStream);
		else
			config = AuroraInterfaceImpl.loadConfigObject(null, pathToConfigDir == null || pathToConfigDir.isEmpty()
					? getApiClientConfigurationFile() : pathToConfigDir, BuildType.RELEASE);
		String serverUrlParam = "ServerURL";
		// An explicit URL is written into the configuration so the interface sees the same value.
		// Otherwise "ServerURL" is read from the configuration, and a missing value leaves link
		// creation to fail.
		if (serverUrl == null){
			System.out.println("No server URL supplied; checking configuration file...\n");
			serverUrl=config.getStringParam(serverUrlParam);
			if (serverUrl == null)
				System.out.println("\tNo parameter "+serverUrlParam+" found; startup will fail");
			else
				System.out.println("\tFound "+serverUrlParam+" "+serverUrl);
		}
		else
			config.setParam(serverUrlParam, serverUrl);

		// The link must exist before subscribeToMessages and the final announcement, which both
		// use `_controllerLink`.
		initControllerLink(serverUrl);

		// Database setup happens before the interface is created and initialized.
		initDB(dbUsername,dbPassword,dbURL);
		
		// Marks the process as headless before the interface is built.
		GuiFacade.setHasGui(false);
		_auroraApi = createAuroraInterface(pathToConfigDir);
		
		// Uses `_category` as it stands now. The "-category" flag sets it during parsing, but
		// setCategory called after construction no longer affects the configuration.
		adjustClientConfigurationsByCategory(config);

		// Session parameters are added after the category adjustment, and additionalParams are
		// added last, one entry at a time.
		if (sessionModelId != null)
			config.addParam("SESSION_MODEL_ID", sessionModelId);
		if (sessionName != null)
			config.addParam("SESSION_NAME", sessionName);
		if (isHighMemory){
			config.addParam("high_mem", true);
		}
		if (additionalParams != null){
			for (String param: additionalParams.keySet())
				config.addParam(param, additionalParams.get(param));
		}

		// Makes the interface create its modules through the helper below, which binds an
		// ApiSystemModule to this client.
		config.setParam("module init helper",new NetworkedAuroraInterfaceModuleHelper());
		_auroraApi.initialize(config);

		_auroraApi.start();
		
		// Subscriptions are registered only after start. The announcement carries the id and
		// category so the controller can identify this client.
		subscribeToMessages(_auroraApi,_controllerLink);
		sendMessageToController(new AuroraMessage("autoExecInitializedMsg").
				setFields("id",id).setFields("category",_category));
	}
	
	
	public APIEntryClient getAuroraEntryClient(){
		return _client;
	}
	
	public void setCategory(String category){
		_category=category;
	}
	
	/**
	 * A relative path, so it resolves against the working directory; subclasses can point
	 * elsewhere.
	 */
	protected String getApiClientConfigurationFile() {
		return "config/autoExApiClient.ini";
	}


	/**
	 * Every outgoing controller message uses the single link created by initControllerLink.
	 */
	protected void sendMessageToController(AuroraMessage msg) {
		_controllerLink.sendOutgoingMessage(msg);
	}

	protected void initControllerLink(String serverUrl) throws Exception {
		_controllerLink = new JmsLink(false, "VelocityAuroraInterface",
				"jms/topic.autoClientToController",
				"jms/topic.controllerToAutoClient",serverUrl,
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
	}

	/**
	 * With category "A": if "session_to_join_A" exists, its value replaces "session_to_join".
	 * Otherwise an existing "Main" becomes "Main (A)". Keys with neither form are left untouched.
	 */
	protected void adjustClientConfigurationsByCategory(ConfigObject config) {
		if (_category == null)
			return;
		String[] configToUpdate={"session_to_join","session_to_start","session_join_msg"};
		for (String toUpdate:configToUpdate){
			String overrideName=toUpdate+"_"+_category.toString();
			if (config.hasParam(overrideName)){
				config.setParam(toUpdate, config.getStringParam(overrideName));
			}
			else if (config.hasParam(toUpdate)){
				config.setParam(toUpdate, config.getStringParam(toUpdate)+" ("+_category.toString()+")");
			}
		}
	}
	
	/**
	 * Messages without a category are accepted by every client. With Objects.equal, a client whose
	 * category is null rejects any message that carries one.
	 */
	protected boolean msgIsForUs(AuroraMessage msg){
		Object targetCategory = msg.getField("category");
		if (targetCategory!=null && !Objects.equal(targetCategory,_category)){
			System.out.println("Suppressing msg for other category, "+targetCategory+"(this wants "+_category+")");
			return false;
		}
		
		return true;
	}

	protected NetworkedAuroraInterface createAuroraInterface(
			String pathToConfigDir) {
		// Overrides createCore so the entry client the interface builds is also recorded in
		// `_client`.
		return new NetworkedAuroraInterface(pathToConfigDir){
			@Override
			protected EntryInterface createCore() {
				EntryInterface entryClient = createAuroraEntryClient();
				_client=(APIEntryClient) entryClient;
				return entryClient;
			}
		};
	}
	
	/**
	 * Assigns `_client` itself as well, so subclasses that override this should do the same or
	 * rely on createCore's assignment.
	 */
	protected APIEntryClient createAuroraEntryClient(){
		_client = new APIEntryClient(this);
		return _client;
	}
	
	
	/**
	 * Held as an Object; its toString builds configuration keys, and it is sent with the
	 * initialization and restart messages.
	 */
	protected Object _category=null;

	/**
	 * Registered for "controllerTerminate"; it terminates the interface regardless of the
	 * message's category.
	 */
	protected class ShutdownSubscriber implements Subscriber{

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			System.out.println("Auto client received terminate message "+msg.getMsgName());
			_auroraApi.terminate(true);
			return true;
		}
	}

	/**
	 * Registered on the interface for "FatalErrorMsg". It asks the controller for a restart
	 * instead of exiting locally.
	 */
	protected class FatalErrorSubscriber implements Subscriber{

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			System.out.println("Received fatal error message "+msg.getMsgName()+", requesting a restart.");
			requestRestart();
			return true;
		}
	}

	/**
	 * Loads asynchronously. `_isLoading` is set here and cleared only when the load callback
	 * fires, so a second request arriving before that throws.
	 */
	protected class LoadFileSubscriber implements Subscriber{

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			if (_isLoading)
				throw new UnsupportedOperationException("Attempting to reload the automated client while already loading. This should be impossible!");
			_isLoading=true;
			final String filename = (String)msg.getField("file");
			_auroraApi.loadFromFile(filename, new Callback<AuroraMessage>(){
	            @Override
	            public void callback(final AuroraMessage reply) {
	            	_isLoading=false;
					// A missing or unreadable file leads to termination, because a restart would
					// meet the same file. Any other load failure asks the controller for a
					// restart.
					if (FileManager.LOAD_FAILED.equals(reply.getMsgName())){
						System.out.println("Load failed. Checking status....");
						File file = new File(filename);
						if (!file.exists()){
							System.out.println("File "+filename+" could not be located. Should shut down.");
							_auroraApi.terminate(true);
							return;
						}

						if (!file.canRead()){
							System.out.println("File "+filename+" is not readable. Should shut down.");
							_auroraApi.terminate(true);
							return;
						}
						requestRestart();
					}
					else{
						// On success the client marks itself ready and reports completion with
						// "doneLoadingFileMsg".
						_ready=true;
						sendMessageToController(new AuroraMessage("doneLoadingFileMsg"));
					}
	            }
			});
			return true;

		}
	}

	/**
	 * Handles "loadModelMsg", which carries a ModelInfo under "model" and an optional "replyTo"
	 * value echoed in the confirmation.
	 */
	protected class LoadModelSubscriber implements Subscriber{

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			ModelInfo model = (ModelInfo)msg.getField("model");
			String replyTo = (String)msg.getField("replyTo");
			if (tryLoadModelAndDealWithFailure(model)){
				AuroraMessage doneMsg = new AuroraMessage("doneLoadingModelMsg");
				// Confirmation is sent only on success; on failure tryLoadModelAndDealWithFailure
				// has already requested a restart.
				if (replyTo!=null){
					doneMsg.setField("replyTo", replyTo);
				}
				System.out.println("Model loaded. Sending confirmation message.");
				sendMessageToController(doneMsg);
			}
			return true;
		}

		protected boolean tryLoadModelAndDealWithFailure(ModelInfo model) {
			if (!tryLoadModel(model)){
				System.out.println("Model load failed. Will request a restart");
				requestRestart();
				return false;
			}
			return true;
		}

		/**
		 * Loads synchronously from the database by model id. Here `_isLoading` brackets the
		 * blocking call instead of waiting for a callback.
		 */
		protected boolean tryLoadModel(ModelInfo model) {
			System.out.println("Received request to load "+model);
			if (_isLoading)
				throw new UnsupportedOperationException("Attempting to reload the automated client while already loading.  This should be impossible!");
			_isLoading=true;

			boolean success = _auroraApi.loadFromDB(model.getModelId());
			
			_isLoading=false;
			if (success)
				_ready=true;
			return success;
		}

	}
	
	private boolean _isLoading = false;
	private boolean _ready = false;
	protected JmsLink _controllerLink;
	protected NetworkedAuroraInterface _auroraApi;
	protected APIEntryClient _client;
	public final static String SESSION_MODEL_ID="SESSION_MODEL_ID";
	public final static String SESSION_NAME="SESSION_NAME";
	public final static String SESSION_PROGRAM_CATEGORY="SESSION_PROGRAM_CATEGORY";
	public static final String SESSION_WHITELIST_USERNAME = "whitelist name";
	public static final String SESSION_WHITELIST_PASSWORD = "whitelist password";
	/** The environment variable in which the execution controller gives the client the database password. */
	public static final String DB_PASSWORD_VARIABLE = "AURORA_DB_PASSWORD";

	/**
	 * Adds an ApiSystemModule after the standard modules, pointing it back at the enclosing client
	 * so the module can reach it.
	 */
	protected class NetworkedAuroraInterfaceModuleHelper extends AuroraInterfaceModuleHelper{
		ApiSystemModule _systemModule;
		
		@Override
		protected void initializeModules(AuroraInterfaceImpl auroraApi){
			super.initializeModules(auroraApi);
			_systemModule=new ApiSystemModule(auroraApi);
			_systemModule.setClient(AutomatedClient.this);
		}

		@Override
		public ApiSystemModule getSystemModule() {
			return _systemModule;
		}

		
	}
	
	/**
	 * Stores the description and spacing that tryInitiateCoordinatedAction reads for logging and
	 * timing.
	 */
	protected abstract class AbstractCoordinatedAction implements CoordinatedAction{
		String _description;
		long _spacingMilli;
		public AbstractCoordinatedAction(String description,long spacingMilli){
			_description=description;
			_spacingMilli=spacingMilli;
		}
		@Override
		public String getActionDescription() {
			return _description;
		}
		@Override
		public long getRequiredSpacingMilli() {
			return _spacingMilli;
		}
		
	}
	
	/**
	 * Sends a prepared message on the given link once its turn in the coordinated queue arrives.
	 */
	protected class DispatchMessageCoordinatedAction extends AbstractCoordinatedAction{
		JmsLink _link;
		AuroraMessage _msg;
		public DispatchMessageCoordinatedAction(JmsLink link, AuroraMessage msg,String description, long spacing){
			super(description,spacing);
			_link=link;
			_msg=msg;
		}
		@Override
		public void initiateAction(){
			_link.sendOutgoingMessage(_msg);
		}
		
	}
	
	/**
	 * Wraps a subscriber so that deliveries pass through the coordinated queue. It holds at most
	 * one pending message, and messages for other categories are acknowledged but ignored.
	 */
	public class RegulatedSubscriber extends AbstractCoordinatedAction implements Subscriber{
		Subscriber _client;
		AuroraMessage _msg;

		public RegulatedSubscriber(String description,long spacingMilli,Subscriber client) {
			super(description,spacingMilli);
			_client=client;
		}
		
		@Override
		public void initiateAction(){
			// Delivers the pending message, then clears it so the next request is accepted.
			_client.receiveMsg(_msg);
			_msg=null;
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			if (!msgIsForUs(msg))
				return true;
			// While a message is still pending, further requests are dropped rather than queued.
			if (_msg!=null){
				System.out.println("Received another "+this.getActionDescription()+" request before processing the previous; disregarding");
			}
			else{
				_msg=msg;
				tryInitiateCoordinatedAction(this);
			}
			return true;
		}

	}

	protected interface CoordinatedAction{
		/**
		 * This can be triggered with a delay in response to tryInitiateCoordinatedAction.  Therefore, implementations should make no assumptions
		 * about the state of the program at the time that they are run.
		 */
		public void initiateAction();
		public String getActionDescription();
		/**
		 * Minimum amount of time that must elapse before another action can be started.  If this is declared to be 0 then there are no minimum
		 * time requirements for executing another action.
		 */
		public long getRequiredSpacingMilli();
	}

	/**
	 * Null until the first action runs, which makes the first action always run immediately.
	 */
	Long _mostRecentActionTime;
	private LinkedList<CoordinatedAction> _coordinatedActions=new LinkedList<CoordinatedAction>();
	/**
	 * Tries to initiate a coordinated action.  If not enough
	 * time has elapsed since the most recently initiated action, it schedules it for later.  If another action has already 
	 * been scheduled, it queues it behind that scheduled action.
	 */
	synchronized protected void tryInitiateCoordinatedAction(
			CoordinatedAction action) {
		Long timeNow = System.currentTimeMillis();
		// Example: spacing 5000 ms, previous action at t=10000, now t=12000. The gap of 2000 is
		// under 5000, so the action is queued.
		if (_mostRecentActionTime==null||timeNow.longValue()-_mostRecentActionTime.longValue()>=action.getRequiredSpacingMilli()){
			_mostRecentActionTime=timeNow;
			System.out.println("Executing "+action.getActionDescription()+" immediately");
			action.initiateAction();
		}
		else{
			// Only the first queued action starts a timer; later ones are chained by triggerAction
			// when their predecessor runs.
			boolean startTimer = _coordinatedActions.size()==0;
			CoordinatedAction prevAction=_coordinatedActions.size()>0?_coordinatedActions.getLast():null;
			_coordinatedActions.add(action);
			if (startTimer){
				// Continuing the example: wait = 5000 - 2000 = 3000 ms.
				long waitTime=action.getRequiredSpacingMilli()-(timeNow.longValue()-_mostRecentActionTime.longValue());
				System.out.println("Will wait "+waitTime/1000.+" seconds before executing "+action.getActionDescription()+" to avoid potential overlap issues");
				startActionTimer(waitTime);
				System.out.println("Timer initiated");
			}
			else{
				System.out.println("Will wait "+action.getRequiredSpacingMilli()/1000.+" seconds after "+prevAction.getActionDescription()+" executes to run "+action.getActionDescription());
			}
		}
	}

	/**
	 * Each timer runs on its own thread. If the sleep is interrupted, triggerAction is skipped and
	 * the queue waits until another timer drains it.
	 */
	protected synchronized void startActionTimer(final long sleepTime) {
		new Thread(){
			@Override
			public void run(){
				try {
					System.out.println("Starting timer");
					Thread.sleep(sleepTime);
					System.out.println("Timer done; initiating action");
					triggerAction();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Runs the CoordinatedAction whose time for execution is now.  Should only be called by threads that are internal to AutomatedClient so that we 
	 * don't have to worry about the program's state having changed from the time when the action was first requested.
	 */
	protected synchronized void triggerAction(){
		if (_coordinatedActions.size()==0)
			return;
		// Removes the head and stamps the time before running it, so the next action's spacing is
		// measured from this start.
		CoordinatedAction action = _coordinatedActions.removeFirst();
		System.out.println("Initiating "+action.getActionDescription());
		Long timeNow = System.currentTimeMillis();
		_mostRecentActionTime=timeNow;
		if (_coordinatedActions.size()>0){
			CoordinatedAction next = _coordinatedActions.getFirst();
			System.out.println("Queueing "+next.getActionDescription()+" to occur in "+(next.getRequiredSpacingMilli()/1000.)+" seconds");
			// The next action waits its own full spacing from now.
			startActionTimer(next.getRequiredSpacingMilli());
		}
		System.out.println("Executing "+action.getActionDescription());
		// Runs while holding the monitor, so new tryInitiateCoordinatedAction calls block until it
		// returns.
		action.initiateAction();
	}
	
	public void requestRestart(){
		System.out.println("Automated client requesting restart");
		// The controller handles the restart; the category lets it target the right client.
		sendMessageToController(new AuroraMessage("RestartAutoClientMsg").setFields("category",_category));
	}

	/**
	 * "FatalErrorMsg" comes from the interface; the other three messages come from the controller
	 * link. Null arguments skip their subscriptions.
	 */
	protected void subscribeToMessages(NetworkedAuroraInterface auroraApi,JmsLink controllerLink) {
		System.out.println("Initializing automated operation listeners");

		if (auroraApi!=null){
			auroraApi.subscribe(new FatalErrorSubscriber(),"FatalErrorMsg");
		}
		if (controllerLink != null){
			controllerLink.subscribe(new ShutdownSubscriber(), "controllerTerminate");
			controllerLink.subscribe(new LoadModelSubscriber(), "loadModelMsg");
			controllerLink.subscribe(new LoadFileSubscriber(), "loadFileMsg");
		}	

		System.out.println("    Automated operation listeners finalized");
	}


	protected void initDB(String dbUsername,String dbPassword, String dbURL){       
		HibernateConfigFactory configFactory = createHibernateConfigFactory();
		// A null factory skips everything, including the CoreFacade credentials.
		if (configFactory == null)
			return;

		CoreFacade.setDatabaseUsername(dbUsername);
		CoreFacade.setDatabasePassword(dbPassword);
		CoreFacade.setDatabaseUrl(dbURL);
		CoreFacade.setDatabaseInterface(GuiFacade.getDatabaseInterface());

		try {
			// Requests a second factory from the hook. Failures are printed and startup continues
			// without the database.
			HibernateUtil.init(createHibernateConfigFactory());
		} catch (AuroraException e) {
			e.printStackTrace();
		}//if this fails, let startup proceed.
	}

	/**
	 * Default that disables database setup in initDB.
	 */
	protected HibernateConfigFactory createHibernateConfigFactory() {
		return null;//Subclasses may override this to supply a HibernateConfigFactory; returning null skips database initialization.
	}

}
