package com.drarator.boeing.interfaces.velocity.vai;

import PelbeVik.Aurora.AuroraBuildPlan;
import PelbeVik.Aurora.Aurora_LaborAssignment;
import PelbeVik.Aurora.Aurora_ResourceRequirement;
import PelbeVik.Aurora.Aurora_SOI;
import PelbeVik.Aurora.Aurora_StableJobProperties;
import PelbeVik.Aurora.Aurora_TemporalConstraint;
import PelbeVik.Aurora.TempResourceRequirement;

import com.drarator.aurora.AuroraException;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.domain.api.boeing.BoeingAuroraInterface;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.PidUtility;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.eventlog.EventLogger;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.timezone.TimeZoneManager;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;
import com.drarator.boeing.interfaces.velocity.VelocityConstants;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.BoeingResource;
import com.drarator.boeing.model.elements.properties.CsLn;
import com.drarator.boeing.model.rules.SetPreferenceConstraintsActiveFlag;
import com.drarator.boeing.ui.integrations.cmpimport.ConstraintAssessor;
import com.drarator.boeing.ui.integrations.velocity.replace.VelocityIntegrationAttributeSetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelocityAuroraInterface implements VelocityConstants
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VelocityAuroraInterface.class);

	public static final String DATE_MAPPING_KEY = "date mapping";
	public static final String DATE_SOURCE_TARGET = "date source"; //supported values: scheduled dates, stable dates

	/**Default batch size.
	 * @see #getBuildPlanList(String, String, String, int)*/
	public static final int DEFAULT_BATCH_SIZE = 1000;

	public static final boolean SEND_ACTUAL_DATES = false;
	public static final boolean ERG_GRANULARITY_SHIFT = true;
	public static final boolean BRIDGE_GAPS = true;
	public static final boolean MARK_BRIDGING_CONSTRAINTS_SOFT = true;
	public static final boolean ALL_CONSTRAINTS_SOFT = false;
	public static final boolean SEND_LABOR_REQS_ONLY = true;
	public static final boolean SEND_REQUIREMENTS = false;

	protected BoeingAuroraInterface _api;
	
	/**Used for the {@link #getBuildPlanList(String, String, String, int)} method*/
	Map<CsLnPair, List<Aurora_SOI>> _simpleDataModel;

	/**Each pair is a [LN,IP#] pair for which the velocity authority flag is set to true.  This value
	 * is populated by {@link #createVelocityDataModel(CsLnPair, ViableForVelocityPassCondition)}*/
	Set<LnIpPair> _allAuthoritySois = new HashSet<>();
	
	/**CS/LN pairs representing all control stations/line numbers associated with the loaded file*/
	protected List<CsLnPair> _csLnPairs;

	/**Flag used to indicate if the VAI is loading a model*/
	protected AtomicBoolean _loading = new AtomicBoolean(false);
	private final AtomicBoolean _failedLoad = new AtomicBoolean(false);

	/**DB id that the VAI is loading/has loaded*/
	protected long _dbid;

	/**Information about the model that has been imported into this VAI*/
	protected ModelInfo _modelInfo;

	private final String _serverUrl;
	private final JmsLink _vaaLink;
	private final VelocityInterfaceMessageDispatcher _dispatcher;
	private final Map<String, JmsLink> _replyToMap = new HashMap<>();

	protected EventLogger _eventLogger;

	//constructors
	public VelocityAuroraInterface(int id, String pathToConfigDir, String serverUrl, String dbUsername, String dbPassword, String dbURL) throws Exception
	{
		System.out.println("PID = " + PidUtility.getProcessID());

		_serverUrl = serverUrl;

		_eventLogger = EventLogger.getEventLogger();
		// The user name is set before the API and database are created, so anything they record
		// under the process user carries this VAI's ID.
		System.setProperty("user.name", "VAI" + id);
		
		//initialize the API
		_api = BoeingAuroraInterface.getInstance(pathToConfigDir);
		_simpleDataModel = new HashMap<>();
		
		// Message types are loaded before the JMS link below is created and the initialized
		// message is sent; if they cannot be read the process exits.
		initMessages();
		initDB(dbUsername, dbPassword, dbURL);

		_vaaLink = new JmsLink(false, "VelocityAuroraInterface", "jms/topic.vaisToVAA", "jms/topic.vaaToVAIs", serverUrl, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
		_dispatcher = new VelocityInterfaceMessageDispatcher(_vaaLink, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
		new VelocityInterfaceMessageHandler(this);

		AuroraMessage message = new AuroraMessage("vaiInitializedMsg");
		message.setField("id", id);
		// The VAA is told this VAI exists only after the database and message handler are set up.
		_vaaLink.sendOutgoingMessage(message);
		
		initListeners();
		GuiFacade.setHasGui(false);
	}
	
	/**Initializes messages
	 */
	protected void initMessages()
	{
		//initialize JMS messages
		try
		{
			 AuroraMessageType.loadMessageTypes(VelocityGarroVik.class.getResource("messages.txt"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**Initializes any listeners - currently, this subscribes a single listener to the
	 * GUI terminate and fatal error messages
	 */
	protected void initListeners()
	{
		System.out.println("Initializing heartbeat lost listener");
		SuicideSubscriber subscriber = new SuicideSubscriber();
		_api.subscribeToMessage("GuiTerminateMsg", subscriber);
		_api.subscribeToMessage("FatalErrorMsg", subscriber);
	}
	
	protected class SuicideSubscriber implements Subscriber
	{	
		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			String msgName = msg.getMsgName();
			if (!"GuiTerminateMsg".equals(msgName)
				&& !"FatalErrorMsg".equals(msgName))
			{
				// Returning true for other message names leaves them to the subscriber's caller
				// without further handling here.
				return true;
			}
			
			// A kill request needs a CS/LN to name this VAI, so before any model has been loaded
			// the terminate and fatal error messages are only logged.
			if (_csLnPairs == null || _csLnPairs.size() == 0)
			{
				System.out.println("ERROR: could not commit suicide; no cs/ln information");
				return true;
			}

			System.out.println("Received terminal message " + msgName);
			System.out.println("Committing suicide");
			
			Map<String, Object> params = new HashMap<>();
			
			//use the first CS/LN as the kill target
			CsLnPair suicideTarget = _csLnPairs.get(0);
			
			params.put("controlStation", suicideTarget.getControlStation());
			params.put("lineNumber", suicideTarget.getLineNumber());
			
			if (_modelInfo != null)
			{
				params.put("name", _modelInfo.getName());
			}
			else
			{
				System.out.println("No model info; could not get a name parameter for kill message");
			}

			System.out.println("Sending kill message " + params);
			_vaaLink.sendOutgoingMessage(new AuroraMessage("killVaiMsg", params));
			return true;
		}
	}

	/**Initializes VAI persistence
	 * @param username
	 * @param password
	 * @param url
	 */
	protected void initDB(String username, String password, String url)
	{
		CoreFacade.setDatabaseUsername(username);
		CoreFacade.setDatabasePassword(password);
		CoreFacade.setDatabaseUrl(url);

		//use the same database interface for core (including CoreFacade) as is nominally accessed in the GUI
		CoreFacade.setDatabaseInterface(GuiFacade.getDatabaseInterface());

		try
		{
			HibernateUtil.init(new BoeingHibernateConfigFactory());
		}
		catch (AuroraException e)
		{
			e.printStackTrace();
			System.out.println("Could not access database; will not be able to perform all VAI tasks.");
		}
	}

	public JmsLink getVAALink()
	{
		return _vaaLink;
	}

	public VelocityInterfaceMessageDispatcher getDispatcher()
	{
		return _dispatcher;
	}

	//methods
	/**Gets the control station/line number pairs associated with the passed model.  Usually, this should only have
	 * one element, but in the case of multi-ship models it could have more.
	 * @param model The model for which to get the information
	 * @return A list of [CS, LN] pairs representing the nominal information about the file.
	 */
	protected List<CsLnPair> getCsLnInfo(ModelInfo model)
	{
		Map<CsLn, Set<String>> csLnInfo = model.getControlStationLineNumbers();
		System.out.println("Model cs/ln info: " + csLnInfo);

		Set<CsLnPair> csLnPairs = new HashSet<>();
		// Line numbers are gathered only to log single- or multi-ship; an empty line number is
		// left out of that count.
		Set<String> lineNumbers = new HashSet<>();
		for (CsLn csLn : csLnInfo.keySet())
		{
			Integer ln = csLn.getSecond();
			String csStr = csLn.getControlStation();
			String lnStr = VelocityGarroVik.safeConvert(ln);

			System.out.println(csStr + ", " + ln + " --> " + csStr + ", " + lnStr);

			CsLnPair csLnStr = new CsLnPair(csStr, lnStr);
			csLnPairs.add(csLnStr);

			if (!"".equals(csLnStr.getLineNumber()))
			{
				lineNumbers.add(csLnStr.getLineNumber());
			}
		}

		if (lineNumbers.size() > 1)
		{
			System.out.println("Multi-ship model: " + csLnPairs);
		}
		else
		{
			System.out.println("Single-ship model: " + csLnPairs);
		}

		// Duplicate CS/LN pairs collapse in the set, and the returned list has no fixed order.
		return new ArrayList<>(csLnPairs);
	}

	public boolean load(ModelInfo model)
	{
		if (isLoading())
		{
			throw new UnsupportedOperationException("Attempting to reload the VAI while already loading.  This should be impossible!");
		}

		// Loading clears when the load finishes, whether it succeeds, fails or throws; the
		// failed-load flag is the record of a failure.
		setLoading(true);
		try
		{
			_csLnPairs = getCsLnInfo(model);
			if (_csLnPairs.size() == 0)
			{
				System.out.println("There are no control stations in this file; this will wreak havoc shortly");
			}

			_dbid = model.getModelId();
			// The database load uses the model ID from the passed model, while the CS/LN pairs were
			// already taken from that same model before the load.
			boolean success = _api.loadFromDB(_dbid);
			
			//get the model info for the loaded model from the API
			_modelInfo = _api.getModelInfo(_dbid);
			
			//also save the model info into the GUI data model
			GuiFacade.getGuiDataModel().setFileInfo(_modelInfo);
			
			if (success)
			{
				// Invalid elements are bridged over before the data model is built, and this pass
				// condition ignores velocity authority; the bridging constraints read later come from
				// this step.
				_api.bridgeOverInvalidElements(new ViableForVelocityPassCondition(false));
				createVelocityDataModel();
				setFailedLoad(false);
			}
			else
			{
				setFailedLoad(true);
			}

			return success;
		}
		finally
		{
			setLoading(false);
		}
	}
	
	protected static class ViableForVelocityPassCondition implements ConstraintAssessor.NodePassCondition
	{
		protected boolean _checkVelAuthority = false;
		
		public ViableForVelocityPassCondition(boolean checkVelAuthority)
		{
			_checkVelAuthority = checkVelAuthority;
		}
		
		@Override
		public boolean nodeIsActive(GuiModelElementWrapper element)
		{
			if (element == null)
			{
				return false;
			}
			
			boolean viable = activityIsViable(element.getModelElement());
			return viable;
		}
		
		public boolean activityIsViable(ModelElement element)
		{
			if (!(element instanceof BoeingJob))
			{
				return false;
			}
			
			BoeingJob job = (BoeingJob)element;
			if (isComplete(job))
			{
				return false;
			}

			if (isCanceled(job))
			{
				return false;
			}
			
			if (_checkVelAuthority)
			{
				return job.isVelocityAuthority();
			}
			
			return true;
		}
		
		/**Determines if the passed job has been completed - this is flagged if the job has both an actual start
		 * and an actual end date.
		 * @param job The job to check
		 * @return True if the job has been completed, false otherwise.  If the job has an actual end date but no
		 * actual start date, this prints a warning and returns false
		 */
		protected boolean isComplete(BoeingJob job)
		{
			ShaiCalendar actualStart = job.getActualStart();
			ShaiCalendar actualEnd = job.getActualEnd();
			if (actualEnd != null)
			{
				if (actualStart != null)
				{
					return true;
				}
				
				System.out.println("WARNING: " + job.getIpNumber() + " has an actual end date, but no actual start date");
			}
			
			return false;
		}

		/**Determines if the passed job has been canceled
		 * @param job The job to check
		 * @return True if the job has been canceled, false otherwise.
		 */
		protected boolean isCanceled(BoeingJob job)
		{
			String status = job.getJobStatus();
			return "Canceled".equals(status);
		}
	}

	/**Gets the BEMS number of the user who last saved the model.  If
	 * this is not a valid number, this will print an error and return a test BEMS.
	 * @return
	 */
	protected String getIeBems()
	{
		String bems = _modelInfo.getLastSavedById();
		// A last-saved ID that is not an integer, including null, is replaced by the fixed BEMS
		// below.
		if (!AuroraUtil.isInteger(bems))
		{
			System.out.println("Invalid BEMS " + bems + " received; will instead send with test BEMS 1234567 (Test User) - this should have full authority in test environments, but not in Prod");
			bems = "1234567";
		}

		return bems;
	}

	/**Gets the date mapping that should be input, based on what is specified by the attributes.  Note that this does not actually verify that the attribute is "correct"/has a valid value.
	 * @return The upper-cased date mapping that should be associated with outgoing sois.
	 *
	 */
	protected String getDateMapping()
	{
		String setting = VelocityIntegrationAttributeSetter.getAttributeValue(_modelInfo, DATE_MAPPING_KEY);
		// MANUFACTURING is sent as RECOVERY; any other value, valid or not, is passed through
		// upper-cased.
		if (setting != null && "MANUFACTURING".equalsIgnoreCase(setting))
		{
			setting = "RECOVERY";
		}
		
		if (setting == null)
		{
			setting = "scheduled";
			System.out.println("No date mapping specified; will use the default, " + setting);
		}
		
		return setting.toUpperCase();
	}
	
	protected String getSchedSource()
	{
		String setting = VelocityIntegrationAttributeSetter.getAttributeValue(_modelInfo, DATE_SOURCE_TARGET);

		if (setting == null)
		{
			//the default is stable dates
			setting = "stable dates";
			System.out.println("No schedule source specified; will use the default, " + setting);
		}

		return setting;
	}

	/**Gets the configured start date: depending on the setting of the date source parameter, this will use either
	 * scheduled or stable dates.
	 * @param act
	 * @return
	 */
	protected ShaiCalendar getConfiguredStartDate(BoeingActivity act)
	{
		String schedSource = getSchedSource();
		// Any setting other than the exact string "scheduled dates", including the default, makes
		// stable dates the primary target and scheduled dates the fallback.
		String primaryTarget = (schedSource.equals("scheduled dates") ? "start date" : "stable start date");
		ShaiCalendar primaryTargetVal = (ShaiCalendar)act.getPropertyValue(primaryTarget);
		if (primaryTargetVal != null)
		{
			return primaryTargetVal;
		}
		
		//if we get here, the primary target had no value; fall back to the other date
		String secondaryTarget = (!schedSource.equals("scheduled dates") ? "start date" : "stable start date");
		
		System.out.println("Could not get " + primaryTarget + " for " + act.getIpNumber() + "; trying " + secondaryTarget + " alternative");		
		ShaiCalendar secondaryTargetVal = (ShaiCalendar)act.getPropertyValue(secondaryTarget);
		System.out.println("\t" + (secondaryTargetVal != null ? "success" : "failure"));
		
		return secondaryTargetVal;
	}
	
	/**Gets the configured end date: depending on the setting of the date source parameter, this will use either
	 * scheduled or stable dates.
	 * @param act
	 * @return
	 */
	protected ShaiCalendar getConfiguredEndDate(BoeingActivity act)
	{
		String schedSource = getSchedSource();
		String primaryTarget = (schedSource.equals("scheduled dates") ? "end date" : "stable end date");
		ShaiCalendar primaryTargetVal = (ShaiCalendar)act.getPropertyValue(primaryTarget);
		if (primaryTargetVal != null)
		{
			return primaryTargetVal;
		}
		
		//if we get here, the primary target had no value; fall back to the other date
		String secondaryTarget = (!schedSource.equals("scheduled dates") ? "end date" : "stable end date");
		
		System.out.println("Could not get " + primaryTarget + " for " + act.getBoeingId() + "; trying " + secondaryTarget + " alternative");		
		ShaiCalendar secondaryTargetVal = (ShaiCalendar)act.getPropertyValue(secondaryTarget);
		System.out.println("\t" + (secondaryTargetVal != null ? "success" : "failure"));
		
		return secondaryTargetVal;
	}
	
	/**Creates the simple data model, which is implemented as a control station/line number pair that is mapped onto
	 * a list of SOIs.  This will perform some filtering to be sure that only elements that should be sent are actually sent.
	 */
	protected void createVelocityDataModel()
	{
		System.out.println("Creating data model");
		System.out.println("\t Using " + getSchedSource());
		
		String dateMapping = getDateMapping(); 
		System.out.println("\t Mapping to " + dateMapping);
		
		ViableForVelocityPassCondition passCondition = new ViableForVelocityPassCondition(true);
		
		for (CsLnPair csLn : _csLnPairs)
		{
			createVelocityDataModel(csLn, passCondition);
		}
	}

	protected void createVelocityDataModel(CsLnPair csLn, ViableForVelocityPassCondition passCondition)
	{
		// Both the control station and the line number must be integer strings; any other pair
		// gets no entry in the data model, so getBuildPlanList later returns one empty batch for
		// it.
		if (csLn.first == null
				|| !AuroraUtil.isInteger(csLn.first)
				|| csLn.second == null
				|| !AuroraUtil.isInteger(csLn.second))
		{
			System.out.println("Cannot process null CS/LN; skipping " + csLn);
			return;
		}
		
		System.out.println("Creating data model for " + csLn);
		
		List<Identifier> activities = _api.getActivityInstances(csLn.getControlStation(), csLn.getLineNumber());

		List<Aurora_SOI> simple = new ArrayList<>();
		// The list is stored before it is filled, so a CS/LN that is processed again replaces any
		// earlier SOIs with a new list.
		_simpleDataModel.put(csLn, simple);
		
		for (Identifier id : activities)
		{
			BoeingActivity act = _api.getActivity(id);
			
			//record every job that has velocity authority
			if (act instanceof BoeingJob && (boolean)((BoeingJob)act).getPropertyValue("is velocity authority"))
			{
				_allAuthoritySois.add(new LnIpPair(csLn.getLineNumber(), act.getIpNumber()));
			}

			/*filter out any activities that don't meet our filtering criteria - we should only 
			 * process primary activities*/
			if (!passCondition.activityIsViable(act))
			{
				continue;
			}
			
			//find out if the activity has a primary
			Identifier primaryJob = (Identifier)act.getPropertyValue("primary job");
			// Jobs that point to a primary job are segments of that job; they are folded into the
			// primary's SOI through its job segments, not sent on their own.
			if (primaryJob != null)
			{
				continue;
			}
	
			Aurora_SOI newSoi = createSoi((BoeingJob)act, id);
			if (newSoi != null)
			{
				simple.add(newSoi);
			}
		}
	}
	
	/**Creates an Aurora_SOI object corresponding to the passed (already-filtered) job.
	 * Note that this will return null if the job does not have velocity authority.
	 * @param act the job for which to create an SOI
	 * @param id - the ID of act
	 * @return The SOI corresponding to act
	 */
	protected Aurora_SOI createSoi(BoeingJob act, Identifier id)
	{
		if (!act.isVelocityAuthority())
		{
			return null;
		}
		
		boolean sendDates = true;
		// These flags are unboxed straight from properties, so a job missing any of them throws a
		// NullPointerException here.
		boolean sendStableProps = (Boolean)act.getPropertyValue("send details to Velocity");
		boolean includeConstraints = (Boolean)act.getPropertyValue("send constraints to Velocity");
		boolean includeReqs = (Boolean)act.getPropertyValue("send requirements to Velocity");
		boolean includeLabor = (Boolean)act.getPropertyValue("send labor to Velocity");

		//get secondary jobs, if there are any
		List<Identifier> secondaryJobIds = (List<Identifier>)act.getPropertyValue("job segments");
		List<BoeingActivity> secondaryActs = new ArrayList<>();
		if (secondaryJobIds != null)
		{
			for (Identifier secId : secondaryJobIds)
			{
				if (secId == null)
				{
					continue;
				}

				BoeingActivity secAct = _api.getActivity(secId);
				if (secAct != null)
				{
					secondaryActs.add(secAct);
				}
				else
				{
					System.out.println("WARNING: filtering secondary job " + secId + " because it could not be found");
				}
			}
		}
		
		String boeingId = getBoeingId(act);
		Aurora_SOI soi = new Aurora_SOI(boeingId);
		
		// Dates are always sent because sendDates is fixed to true above; the stable-properties
		// flag is passed along but not used by setSoiDates.
		setSoiDates(act, secondaryActs, soi, sendDates, sendStableProps);
		if (sendStableProps)
		{
			setStableJobProperties(act, secondaryActs, soi);
		}

		double priority = getGlobalPriority(act);
		soi.setPriority(priority);

		if (includeConstraints)
		{
			setConstraints(act, soi);
		}
		// Labor is sent through setLabor, and resource requirements are never attached here; both
		// keep only requirements of type Labor.
		if (includeLabor)
		{
			setLabor(act, secondaryActs, soi);
		}

		return soi;
	}
	/**Sets all of the stable properties of the activity on the passed soi
	 * @param act
	 * @param secondaryActs
	 * @param soi
	 */
	protected void setStableJobProperties(BoeingJob act, List<BoeingActivity> secondaryActs, Aurora_SOI soi)
	{
		Aurora_StableJobProperties stableProps = soi.getStableJobProperties(true);

		stableProps.setWorkType(getWorkType(act));
		stableProps.setCriticalMilestone(act.getCriticalMilestone());
		stableProps.setCriticalChain(getActiveCriticalChain(act));
		
		// Duration is the sum over the primary and its segments; any segment with no duration adds
		// -1, so a primary of 5 days and one unknown segment give 4.
		double duration = getDuration(act);
		for (BoeingActivity secondaryAct : secondaryActs)
		{
			duration += getDuration(secondaryAct);
		}
		stableProps.setDuration(duration);
		

		ShaiCalendar baselineStart = getEarliestDate(act, secondaryActs, true);
		ShaiCalendar baselineEnd = getLatestDate(act, secondaryActs, true);
		
		baselineStart = manipulateDateByTimezone(baselineStart, true);
		baselineEnd = manipulateDateByTimezone(baselineEnd, true);

		stableProps.setBaselineStartDate(baselineStart);
		stableProps.setBaselineEndDate(baselineEnd);
	}
	/**Sets the dates on the SOI based on the passed information.
	 * @param act
	 * @param secondaryActs
	 * @param soi
	 * @param sendDates True if dates should be sent, false otherwise
	 * @param sendStableProps 
	 */
	protected void setSoiDates(BoeingJob act, List<BoeingActivity> secondaryActs, Aurora_SOI soi, boolean sendDates, boolean sendStableProps)
	{
		if (!sendDates)
		{
			soi.setUpdateDates(false);
			return;
		}
		
		ShaiCalendar startDate = getEarliestDate(act, secondaryActs, false);
		if (startDate == null)
		{
			//not a critical error - it just means that it cannot send a start date, which is not always necessary
			startDate = act.getEarlyStartDate();
		}

		ShaiCalendar endDate = getLatestDate(act, secondaryActs, false);
		
		// Both dates are shifted for sending only after the earliest and latest are chosen, so the
		// comparison happens on the unshifted values.
		startDate = manipulateDateByTimezone(startDate, true);
		endDate = manipulateDateByTimezone(endDate, true);
		
		soi.setStartDate(startDate);
		soi.setEndDate(endDate);
		soi.setUpdateDates(true);
	}

	/**Gets the earliest start date of the primary and secondary activities.  It supports getting either baseline
	 * or configured dates, depending on the baseline flag.
	 * @param primaryAct
	 * @param secondaryActs
	 * @param baselineDate True if the baseline (stable) date should be returned, false if the configured date should be returned.
	 * @return
	 */
	protected ShaiCalendar getEarliestDate(BoeingActivity primaryAct, List<BoeingActivity> secondaryActs, boolean baselineDate)
	{
		ShaiCalendar startDate = (baselineDate ? primaryAct.getBaselineStartDate() : getConfiguredStartDate(primaryAct));
		
		if (secondaryActs != null)
		{
			for (BoeingActivity secondaryAct : secondaryActs)
			{
				ShaiCalendar secondaryStartDate = (baselineDate ? secondaryAct.getBaselineStartDate() : getConfiguredStartDate(secondaryAct));
				// The earliest date is taken across the primary and all its segments; how a null
				// on either side is treated depends on ShaiCalendar.getEarlierDate.
				startDate = ShaiCalendar.getEarlierDate(startDate, secondaryStartDate);
			}

			return startDate;
		}
		
		return startDate;
	}
	
	/**Gets the latest end date of the primary and secondary activities.  It supports getting either baseline
	 * or configured dates, depending on the baseline flag.
	 * @param primaryAct
	 * @param secondaryActs
	 * @param baselineDate True if the baseline (stable) date should be returned, false if the configured date should be returned.
	 * @return
	 */
	protected ShaiCalendar getLatestDate(BoeingActivity primaryAct, List<BoeingActivity> secondaryActs, boolean baselineDate)
	{
		ShaiCalendar endDate = (baselineDate ? primaryAct.getBaselineEndDate() : getConfiguredEndDate(primaryAct));
		
		if (secondaryActs != null)
		{
			for (BoeingActivity secondaryAct : secondaryActs)
			{
				ShaiCalendar secondaryEndDate = baselineDate ? secondaryAct.getBaselineEndDate() : getConfiguredEndDate(secondaryAct);
				// The latest date is taken across the primary and all its segments; how a null on
				// either side is treated depends on ShaiCalendar.getLaterDate.
				endDate = ShaiCalendar.getLaterDate(endDate, secondaryEndDate);
			}

			return endDate;
		}
		
		return endDate;
	}
	
	protected void setRequirements(BoeingJob act, List<BoeingActivity> secondaryActs, Aurora_SOI soi)
	{
		List<TempResourceRequirement> reqs = getAllRequirements(act, secondaryActs);
		soi.setRequirements(getFilteredRequirements(reqs));
	}
	
	protected Aurora_ResourceRequirement[] getFilteredRequirements(List<TempResourceRequirement> allReqs)
	{
		List<Aurora_ResourceRequirement> requirementsToSend = new ArrayList<Aurora_ResourceRequirement>(allReqs.size());

		for (TempResourceRequirement req : allReqs)
		{
			if ("Labor".equals(req.getResourceType()))
			{
				requirementsToSend.add(new Aurora_ResourceRequirement(req));
			}
		}

		Aurora_ResourceRequirement[] requirementArray = new Aurora_ResourceRequirement[requirementsToSend.size()];
		if (!requirementsToSend.isEmpty())
		{
			requirementsToSend.toArray(requirementArray);
		}

		return requirementArray;
	}
	
	protected void setLabor(BoeingJob act, List<BoeingActivity> secondaryActs, Aurora_SOI soi)
	{
		List<TempResourceRequirement> reqs = getAllRequirements(act, secondaryActs);
		soi.setLaborAssignments(getFilteredLabor(reqs));
	}
	protected Aurora_LaborAssignment[] getFilteredLabor(List<TempResourceRequirement> allReqs)
	{
		List<Aurora_LaborAssignment> requirementsToSend = new ArrayList<Aurora_LaborAssignment>(allReqs.size());

		for (TempResourceRequirement req : allReqs)
		{
			if ("Labor".equals(req.getResourceType()))
			{
				requirementsToSend.add(new Aurora_LaborAssignment(req));
			}
		}

		Aurora_LaborAssignment[] requirementArray = new Aurora_LaborAssignment[requirementsToSend.size()];
		if (!requirementsToSend.isEmpty())
		{
			requirementsToSend.toArray(requirementArray);
		}

		return requirementArray;
	}
	
	protected List<TempResourceRequirement> getAllRequirements(BoeingJob act, List<BoeingActivity> secondaryActs)
	{
		// The list returned for the primary is extended in place with the segment requirements.
		List<TempResourceRequirement> reqs = getRequirements(act);
		if (secondaryActs != null)
		{
			for (BoeingActivity secondaryAct : secondaryActs)
			{
				// Every segment is cast to BoeingJob, so a segment of any other activity type
				// throws a ClassCastException.
				List<TempResourceRequirement> secondaryReqs = getRequirements((BoeingJob)secondaryAct);
				reqs.addAll(secondaryReqs);
			}
			
			return reqs;
		}
		
		return reqs;		
	}
	
	protected void setConstraints(BoeingJob act, Aurora_SOI soi)
	{
		Pair<Aurora_TemporalConstraint[], Aurora_TemporalConstraint[]> constraints = getConstraints(act);
		
		Aurora_TemporalConstraint[] predecessorArray = constraints.getFirst();
		Aurora_TemporalConstraint[] successorArray = constraints.getSecond();
		
		// When a job has no predecessors and no successors at all, a single soft placeholder
		// predecessor is sent instead, and the successor list stays empty.
		if (predecessorArray != null && predecessorArray.length == 0 && successorArray != null && successorArray.length == 0)
		{
			//with no constraints at all, send a placeholder constraint with the special ID empty_list_sentinel
			Aurora_TemporalConstraint[] dummyPlaceholder = {new Aurora_TemporalConstraint("empty_list_sentinel", true)};
			predecessorArray = dummyPlaceholder;
		}

		soi.setPredecessorConstraints(predecessorArray);
		soi.setSuccessorConstraints(successorArray);
	}
	
	protected String getWorkType(BoeingJob job)
	{
		String ermWorkType = job.getErmWorkType();
		String workType = ermWorkType;
		if (workType == null || "".equals(workType))
		{
			String ieWorkType = job.getIeWorkType();
			workType = ieWorkType;
		}
		
		return workType;
	}

	/**Combines the contents of each array into a combined array.
	 * @param array1 The item to place at the front of the combined array.
	 * @param array2 The item to place at back of the combined array.
	 * @param combinedArray The array in which to store the items from both prior arrays.  Its size should be array1.length + array2.length.
	 */
	protected void combineArrays(Object[] array1, Object[] array2, Object[] combinedArray)
	{
		int counter = 0;

		for (int ii=0; ii<array1.length; ii++)
		{
			combinedArray[counter++] = array1[ii];
		}

		for (int ii=0; ii<array2.length; ii++)
		{
			combinedArray[counter++] = array2[ii];
		}
	}

	/**Shifts the passed date based on the time zone of the current file.  If no time zone manager, file info or
	 * time zone is available, the date is returned unchanged.
	 * @param outgoing True if the date is being sent out
	 */
	protected ShaiCalendar manipulateDateByTimezone(ShaiCalendar date, boolean outgoing)
	{
		if (date == null)
		{
			return null;
		}

		//get the manager and the time zone
		TimeZoneManager zoneManager = GuiFacade.getTimeZoneManager();
		if (zoneManager == null)
		{
			System.out.println("WARNING: could not perform time zone conversion; no time zone mgr available");
			return date;
		}

		// The time zone comes from the GUI data model's file info, which load sets before it
		// builds the data model.
		FileInfo info = GuiFacade.getGuiDataModel().getFileInfo();
		if (info == null)
		{
			System.out.println("WARNING: could not perform time zone conversion; could not access file info");
			return date;
		}

		String descriptiveTimeZone = info.getTimeZone();
		if (descriptiveTimeZone == null)
		{
			System.out.println("WARNING: could not perform time zone conversion; no time zone set");
			return date;
		}

		// Outgoing dates are shifted away from the file's designated zone, and incoming dates are
		// shifted into it.
		boolean shiftToDesignated = !outgoing;

		//perform the time zone shift
		ShaiCalendar shiftedDate = zoneManager.shiftDateTimeBasedOnZoneOffset(date, descriptiveTimeZone, shiftToDesignated);

		System.out.println(date + " --> " + shiftedDate);
		return shiftedDate;
	}

	/**Gets any predecessor and/or successor constraints of the passed job, including bridging constraints.
	 * @param job The job for which to get the constraints
	 * @return A pair of arrays.  The first element is an Aurora_TemporalConstraint array representing predecessors,
	 * while the second is an Aurora_TemporalConstraint array representing successors.
	 */
	private Pair<Aurora_TemporalConstraint[], Aurora_TemporalConstraint[]> getConstraints(BoeingJob job)
	{
		// Hash sets drop duplicate constraints when real and bridging constraints name the same
		// job, provided Aurora_TemporalConstraint defines equality; array order then follows hash
		// order rather than insertion order.
		Collection<Aurora_TemporalConstraint> predecessors = new HashSet<>();
		Collection<Aurora_TemporalConstraint> successors = new HashSet<>();
		
		processRealConstraintsInfoVelObjects(predecessors, successors, job);
		// Bridging constraints are always marked soft, unlike real constraints, whose softness
		// follows their importance.
		processBridgingConstraints(predecessors, successors, job);

		Aurora_TemporalConstraint[] successorArray = new Aurora_TemporalConstraint[successors.size()];
		if (!successors.isEmpty())
		{
			successors.toArray(successorArray);
		}

		Aurora_TemporalConstraint[] predecessorArray;
		if (predecessors.size() > 0)
		{
			predecessorArray = new Aurora_TemporalConstraint[predecessors.size()];
			predecessors.toArray(predecessorArray);
		}
		else
		{
			predecessorArray = new Aurora_TemporalConstraint[0];
		}

		return new Pair<>(predecessorArray, successorArray);
	}
	
	private void processBridgingConstraints(Collection<Aurora_TemporalConstraint> predecessors, Collection<Aurora_TemporalConstraint> successors, BoeingJob job)
	{
		Identifier id = job.getId();
		List<String> predecessorIps = _api.getBridgingPredecessors(id);
		for (String pred : predecessorIps)
		{
			predecessors.add(new Aurora_TemporalConstraint(pred, true));
		}
		
		List<String> successorIps = _api.getBridgingSuccessors(id);
		for (String succ : successorIps)
		{
			successors.add(new Aurora_TemporalConstraint(succ, true));
		}
	}
	
	private void processRealConstraintsInfoVelObjects(Collection<Aurora_TemporalConstraint> predecessors, Collection<Aurora_TemporalConstraint> successors, BoeingJob job)
	{
		Identifier id = job.getId();
		List<Identifier> constraints = job.getConstraints();
		for (Identifier constraint : constraints)
		{
			// Only temporal constraints are sent; every other constraint type is ignored.
			if (!"temporalConstraintType".equals(_api.getProperty(constraint, "type")))
			{
				continue;
			}
			
			Identifier first = (Identifier)_api.getProperty(constraint, "first");
			Identifier second = (Identifier)_api.getProperty(constraint, "second");
			
			String relation = (String)_api.getProperty(constraint, "relation");
			String qualifier = (String)_api.getProperty(constraint, "qualifier");
			Double importance = (Double)_api.getProperty(constraint, "importance");
			// Softness depends only on importance, and a null importance is passed straight to
			// isHard.
			boolean isSoft = !SetPreferenceConstraintsActiveFlag.isHard(importance);

			// For SF constraints, LEQ ones are skipped; the other end of the constraint becomes a
			// predecessor when this job is first, otherwise a successor.
			if ("SF".equals(relation))
			{
				if("LEQ".equals(qualifier))
				{
					continue;
				}

				if (id.equals(first))
				{
					// When the other end has no IP number its identifier string is used, matching
					// how getBoeingId names SOIs.
					String pred = (String)_api.getProperty(second, "IP Number");
					if (pred == null)
					{
						pred = second.toString();
					}
					predecessors.add(new Aurora_TemporalConstraint(pred, isSoft));
				}
				else
				{
					String succ = (String)_api.getProperty(first, "IP Number");
					if (succ == null)
					{
						succ = first.toString();
					}
					successors.add(new Aurora_TemporalConstraint(succ, isSoft));
				}
			}
			else if ("FS".equals(relation))
			{
				// For FS constraints, GEQ ones are skipped; here the roles are reversed from SF,
				// so the other end becomes a successor when this job is first.
				if ("GEQ".equals(qualifier))
				{
					continue;
				}

				if (id.equals(first))
				{
					String succ = (String)_api.getProperty(second, "IP Number");
					if (succ == null)
					{
						succ = second.toString();
					}
					successors.add(new Aurora_TemporalConstraint(succ, isSoft));
				}
				else
				{
					String pred = (String)_api.getProperty(first, "IP Number");
					if (pred == null)
					{
						pred = first.toString();
					}
					predecessors.add(new Aurora_TemporalConstraint(pred, isSoft));
				}
			}
		}
	}
	
	private List<TempResourceRequirement> getRequirements(BoeingJob job)
	{
		List<TempResourceRequirement> requirementList = new ArrayList<>();
		List<ResourceAssignment> assignments = job.getResourceAssignments();

		ShaiCalendar targetTime = null;

		for (ResourceAssignment assignment : assignments)
		{
			//only take the assignments that start at the same time as the first assignment
			if (targetTime == null)
			{
				targetTime = assignment.getStartDate();
			}
			else if (!targetTime.equals(assignment.getStartDate()))
			{
				continue;
			}
			
			Identifier resourceId = assignment.getResourceId();
			
			Resource resource = _api.getResource(resourceId);
			if (resource == null || !(resource instanceof BoeingResource))
			{
				continue;
			}
			
			BoeingResource bRsrc = (BoeingResource)resource;
			Double quantity = assignment.getQuantity();

			String name = bRsrc.getName();
			String type = bRsrc.getResourceType();
			
			if ("Ergonomic".equals(type))
			{
				// Ergonomic quantities are scaled by 100, so an assignment quantity of 0.25 is
				// sent as 25; a null quantity here would throw on unboxing.
				quantity = (quantity * 100);
			}
			
			String skillCode = bRsrc.getSkillCode();
			// A non-blank skill code replaces the resource name in the outgoing requirement.
			if (skillCode != null && !"".equals(skillCode.trim()))
			{
				name = skillCode;
			}
			
			Identifier roeId = assignment.getResourceOptionElementId();
			ResourceRequirement rsrcReq = _api.getResourceRequirement(roeId);
			Boolean isPrimary = (rsrcReq == null ? null : (Boolean)rsrcReq.getPropertyValue("is primary"));
			if (isPrimary == null)
			{
				isPrimary = false;
			}
			
			// At most the first three shift entries are used; missing entries or entries with a
			// null first value stay null in the requirement.
			String[] bemsArray = new String[3];
			List<Pair<String, String>> bems = bRsrc.getLaborByShift();
			if(bems != null)
			{
				for (int ii=0; ii<Math.min(3, bems.size()); ii++)
				{
					Pair<String, String> laborInfo = bems.get(ii);
					if (laborInfo != null && laborInfo.getFirst() != null)
					{
						bemsArray[ii] = laborInfo.getFirst();
					}
				}
			}

			requirementList.add(new TempResourceRequirement(name, type,quantity, isPrimary, bemsArray[0], bemsArray[1], bemsArray[2]));
		}

		return requirementList;
	}

	/**Gets the value of the active critical chain flag, or false if it is not set
	 */
	private boolean getActiveCriticalChain(BoeingJob job)
	{
		Boolean tempACC = job.getActiveCriticalChain();

		boolean ret;
		if (tempACC != null)
			ret = (boolean)tempACC;
		else
			ret = false; // NOTE - hardcoded value

		return ret;
	}

	private double getDuration(BoeingActivity act)
	{
		Double tempDur = act.getDaysDuration();

		double ret;
		if (tempDur != null)
			ret = (double)tempDur;
		else
			ret = -1; // NOTE - hardcoded value

		return ret;
	}

	/**Gets the task priority of the activity if it is a job, or -1 if none is available.
	 * @param act
	 * @return
	 */
	private double getGlobalPriority(BoeingActivity act)
	{
		Double tempPrio = null;
		if (act instanceof BoeingJob)
		{
			tempPrio = ((BoeingJob)act).getTaskPriority(); 
		}

		double ret;
		if (tempPrio != null)
			ret = (double)tempPrio;
		else
			ret = -1; // NOTE - hardcoded value

		return ret;
	}

	/**Gets the outgoing ID of an activity: its IP number, or its identifier if it has no IP number.
	 * @param act
	 * @return
	 */
	private String getBoeingId(BoeingActivity act)
	{
		String ret = act.getIpNumber();
		if (ret == null)
		{
			ret = act.getId().toString();
		}

		return ret;
	}

	/**Closes the VAA link and terminates the API
	 */
	public void terminate()
	{
		// The VAA link is closed before the API is terminated; cached reply links in the map are
		// not closed.
		_vaaLink.close();
		
		_api.terminate(true);
	}

	//*****************************************************************************/
	//getters/setters
	protected boolean isLoading()
	{
		return _loading.get();
	}

	protected void setLoading(boolean loading)
	{
		_loading.set(loading);
	}
	
	protected void setFailedLoad(boolean failed)
	{
		_failedLoad.set(failed);
	}
	
	protected boolean failedToLoad()
	{
		return _failedLoad.get();
	}

	/**Gets a collection of build plans, each containing a batch of the {@link Aurora_SOI}s currently
	 * imported into the VAI for the given control station/line number.
	 * @param controlStation The control station
	 * @param lineNumber The line number
	 * @param targetIp May be null. If specified, only activities with this IP will be included.
	 * @param batchSize The number of SOIs to send in a single batch
	 * @return The collection of build plans created based on this information
	 */
	public AuroraBuildPlan[] getBuildPlanList(String controlStation, String lineNumber, String targetIp, int batchSize)
	{
		// The lookup key is a fresh CsLnPair, so it matches only if Pair compares by value and the
		// strings equal those built in getCsLnInfo, which come from
		// VelocityGarroVik.safeConvert rather than the raw integer.
		List<Aurora_SOI> soiList = _simpleDataModel.get(new CsLnPair(controlStation, lineNumber));
		if (soiList == null)
		{
			System.out.println("WARNING: no jobs found for " + controlStation + "/" + lineNumber + "; will return an empty list");
			soiList = new ArrayList<>(0);
		}

		List<List<Aurora_SOI>> batchedSois = new ArrayList<>();
		// There is always at least one batch, even when nothing matches, so the result is never an
		// empty array and an empty request still yields one build plan with no SOIs.
		List<Aurora_SOI> currBatch = new ArrayList<>(Math.min(batchSize, soiList.size()));
		batchedSois.add(currBatch);

		int numToSend = 0;
		for (Aurora_SOI soi : soiList)
		{
			if (targetIp == null || targetIp.equals(soi.getIpNumber()))
			{
				currBatch.add(soi);
				numToSend++;
			}

			//if we filled up our current batch, add another one to the list
			if (currBatch.size() == batchSize)
			{
				currBatch = new ArrayList<>(batchSize);
				batchedSois.add(currBatch);
			}
		}

		//remove a trailing empty batch
		if (currBatch.size() == 0 && batchedSois.size() > 1)
		{
			batchedSois.remove(currBatch);
		}

		AuroraBuildPlan[] results = new AuroraBuildPlan[batchedSois.size()];

		String dateMapping = getDateMapping();
		String ieBems = getIeBems();
		
		System.out.println("Will send " + numToSend + " jobs in " + batchedSois.size() + " batches for " + controlStation + ", " + lineNumber
							+ " with date mapping " + dateMapping + ", IE BEMS " + ieBems
								+ " batches (batch size=" + batchSize + ")");
		for (int ii=0; ii<batchedSois.size(); ii++)
		{
			List<Aurora_SOI> currSois = batchedSois.get(ii);
			Aurora_SOI[] soiArray = new Aurora_SOI[currSois.size()];
			soiArray = currSois.toArray(soiArray);
			// Batch numbers are 1-based and every plan carries the total batch count, so with 2500
			// SOIs and a batch size of 1000 the plans are numbered 1/3, 2/3 and 3/3.
			results[ii] = new AuroraBuildPlan(controlStation, lineNumber, dateMapping, ieBems, ii+1, batchedSois.size(), soiArray);
		}

		return results;
	}

	protected void sendMessage(String type, String sendTo)
	{
		sendMessage(type, new HashMap<String, Object>(), sendTo);
	}

	protected void sendMessage(String type, Map<String, Object> data, String sendTo)
	{
		sendMessage(new AuroraMessage(type, data), sendTo);
	}

	protected void sendReplyMessage(AuroraMessage msg, AuroraMessage inReplyTo)
	{
		String replyTo = (String)inReplyTo.getField("replyTo");
		// A message with no replyTo field gets no reply at all; otherwise the conversation ID is
		// copied so the reply can be matched to its request.
		if (replyTo != null)
		{
			msg.setField("conversationID", inReplyTo.getField("conversationID"));
			sendMessage(msg, replyTo);
		}
	}

	protected void sendMessage(AuroraMessage msg, String sendTo)
	{
		try
		{
			getReplyTo(sendTo).sendOutgoingMessage(msg);
		}
		catch (Exception e)
		{
			LOGGER.error("Unable to create JMSLink to " + sendTo + ":");
			LOGGER.error("Unexpected exception", e);
		}
	}

	protected JmsLink getReplyTo(String topic) throws Exception
	{
		// Links are created lazily, one per topic, and the lock keeps two threads from creating
		// two links for the same topic.
		synchronized(_replyToMap)
		{
			if (!_replyToMap.containsKey(topic))
			{
				// Reply links have no incoming topic, so they are used only for sending.
				_replyToMap.put(topic, new JmsLink(false, "VelocityAuroraInterface", topic, null, _serverUrl, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT)));
			}

			return _replyToMap.get(topic);
		}
	}


	//static methods
	public static void main(String[] args) throws Exception
	{
		String configPath = "";
		String serverURL = null;

		String dbUsername = null, dbPassword = null, dbURL = null;

		int id = -1;

		for (int i = 0; i < args.length; i++)
		{
			if("-dir".equals(args[i]))
			{
				// Each option reads the next argument, so an option given last with no value
				// throws ArrayIndexOutOfBoundsException; an ID left out stays -1.
				configPath = args[i+1];
			}
			else if("-server".equals(args[i]))
			{
				serverURL = args[i+1];
			}
			else if ("-id".equals(args[i]))
			{
				id = Integer.valueOf(args[i+1]);
			}
			else if ("-dbUsername".equals(args[i]))
			{
				dbUsername = args[i+1];
			}
			else if ("-dbPassword".equals(args[i]))
			{
				dbPassword = args[i+1];
			}
			else if ("-dbURL".equals(args[i]))
			{
				dbURL = args[i+1];
			}
		}

		new VelocityAuroraInterface(id, configPath, serverURL, dbUsername, dbPassword, dbURL);
	}

	/**Subclass implementation of a {@link Pair} for CS/LN information*/
	public static class CsLnPair extends Pair<String, String>
	{
		public CsLnPair(String cs, String ln)
		{
			super(cs, ln);
		}
		
		/**@return The control station, from the first element */
		public String getControlStation()
		{
			return getFirst();
		}
		
		/**@return The line number, from the second element */
		public String getLineNumber()
		{
			return getSecond();
		}
	}
	
	/**Subclass implementation of a {@link Pair} for LN/IP information*/
	public static class LnIpPair extends Pair<String, String>
	{
		public LnIpPair(String ln, String ip)
		{
			super(ln, ip);
		}
		
		/**@return The line number, from the first element */
		public String getLineNumber()
		{
			return getFirst();
		}
		
		/**@return The IP number, from the second element */
		public String getIpNumber()
		{
			return getSecond();
		}
	}
}
