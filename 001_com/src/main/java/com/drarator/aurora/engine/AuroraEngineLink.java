/*
 * Bridges the application's message dispatcher and a native scheduling engine loaded through JNI.
 * loadApp loads the library once, starts a thread that runs the native runAurora loop, and
 * subscribes this object to the core dispatcher. receiveMsg rewrites incoming requests and queues
 * them through sendToApp in _toAuroraBuffer, which is read back out through hasMessage and
 * getFromOgma. Messages going the other way are queued by sendToOgma in _toOgmaBuffer and drained
 * with callWaiting and getFromApp. setAppTerminated records shutdown or a fatal error code, and
 * the *Safe query methods wait for blocking to lift and the outbound queue to empty before calling
 * native code.
 */
package com.drarator.aurora.engine;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraEngineLink extends EngineInterface implements
		CalendarAnalysisInterface, ProfileInterface, Subscriber {

	/**
	 * Messages crossing the bridge are written to a separate lag file only when InfoLogger
	 * verbosity is above 1; see debugLogMessage.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(AuroraEngineLink.class); 

	public final static String LIBRARY_NAME = "Aurora";

	private final static String AURORA_TO_OGMA = "Aurora --> Ogma";
	private final static String OGMA_TO_AURORA = "Ogma --> Aurora";

	/**
	 * Static, so the constructor of any instance whose config sets MAX_LAG_FILE_LENGTH changes the
	 * limit for every instance; -1 disables the limit.
	 */
	private static int MAX_LAG_FILE_LENGTH = 10000; // 10,000 lines

	private static final int SHUTDOWN_TIMEOUT_MILLIS = 60000;

	/**
	 * Turned off for good once the lag file cannot be opened or the line limit is reached.
	 */
	private boolean _writeDebugOut = true;

	/**
	 * Used only by stringToDate to parse text such as "2024:03:05:09:07:03" laid out as
	 * year:month:day:hour:minute:second.
	 */
	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy:MM:dd:HH:mm:ss");

	private static final long MINIMUM_SLEEP_TIME = 50;

	// Error codes
	public static final int ERROR_OUT_OF_MEMORY = 1;
	public static final int ERROR_FATAL_EXCEPTION = 2;
	public static final int ERROR_ACCESS_VIOLATION = 3;
	public static final int ERROR_WIN32_EXCEPTION = 4;
	public static final int ERROR_UNDEFINED_EXCEPTION = 5;

	private final ConfigObject _config;
	private String _dllPath = null;

	/**
	 * A MAX_LAG_FILE_LENGTH parameter that is present but yields null leaves the current limit
	 * unchanged, yet the limit is still printed.
	 */
	public AuroraEngineLink(ConfigObject config) {
		_config = config;
		if (config.hasParam("MAX_LAG_FILE_LENGTH")) {
			Integer maxLagFileLength = config.getIntegerParam("MAX_LAG_FILE_LENGTH");
			if (maxLagFileLength != null) {
				MAX_LAG_FILE_LENGTH = maxLagFileLength.intValue();
			}
			System.out.println("MAX_LAG_FILE_LENGTH set to " +
					(MAX_LAG_FILE_LENGTH == -1 ? "-1 (no limit)" : MAX_LAG_FILE_LENGTH));
		}
	}

	@Override
	public String getLibraryName() {
		return LIBRARY_NAME;
	}

	@Override
	public void loadApp() throws EngineException {
		try {
			if (_systemLibraryName == null) {
				loadConfiguration();

				// determine name of library
				String libraryName = _config.getStringParam("AuroraLibrary");
				if (libraryName == null) {
					libraryName = LIBRARY_NAME;
				}
				// With DebugDlls set, a name such as "Aurora" becomes "Aurora_d"; a name already
				// ending in "_d" is left as it is.
				if (isDebugDlls() && !libraryName.endsWith("_d")) {
					libraryName += "_d";
				}
				// System.mapLibraryName adds the platform's file naming, e.g. "Aurora_d.dll" on
				// Windows or "libAurora_d.so" on Linux.
				_systemLibraryName = System.mapLibraryName(libraryName);

				boolean loadLibrariesByName = _config.hasParam("LoadLibrariesByName")
						&& _config.getBooleanParam("LoadLibrariesByName");

				if (!loadLibrariesByName) {
					// construct path based on system properties
					String auroraDllPath = getAuroraDLLPath();
					String path = new File(auroraDllPath, _systemLibraryName).getAbsolutePath();
					LOGGER.info("Loading " + path);
					System.load(path);
				} else {
					LOGGER.info("Loading from: " + System.getProperty("java.library.path"));
					// This branch searches java.library.path for LIBRARY_NAME.
					System.loadLibrary(LIBRARY_NAME);
				}
				// Clears the status flags so that a fresh load starts out neither terminated nor
				// errored.
				_appTerminated = false;
				_erroredOut = false;
				_errorCode = 0;
			}

			++_instance;
			// The thread belongs to _auroraThreads, so an uncaught exception from runAurora marks
			// the engine as errored out; see ExceptionNotificationThreadGroup.
			Thread t = new Thread(_auroraThreads, "Aurora Thread " + _instance) {
				@Override
				public void run() {
					runAurora();
				}
			};
			t.start();
		} catch (UnsatisfiedLinkError ex) {
			System.err.println("Problem loading Aurora. If this is the first time Aurora has been installed on this machine, "
					+ "it may be that msvcr90.dll and msvcp90.dll are missing or inaccessible."
					+ " This is not necessarily the issue, but it is one common explanation for this error."
					+ " See http://www.microsoft.com/en-us/download/details.aspx?id=13523 or"
					+ " https://www.microsoft.com/en-us/download/details.aspx?id=5555 for details.");
			throw new EngineException("Unable to load Aurora: " + ex.getMessage(), ex);
		} catch (RuntimeException rex) {
			LOGGER.error("Unexpected exception", rex);
			throw rex;
		}

		// tell Aurora to use the GUI's message trace level
		AuroraMessage verbosityMsg = new AuroraMessage("OgSetMessagesTraceLevel");
		verbosityMsg.setField("level", InfoLogger.getVerbosity());
		// Sent after the thread starts; sendToApp only queues it, so the engine picks it up once
		// its loop reads the buffer.
		sendToApp(verbosityMsg);

		// subscribe to the core dispatcher for the messages handled in receiveMsg
		Dispatcher dispatcher = MessagingFacade.coreDispatcher();
		// With no core dispatcher, nothing is subscribed and receiveMsg receives no messages from
		// the dispatcher.
		if (dispatcher != null) {
			dispatcher.subscribe(this, "DomainStartScheduling");
			dispatcher.subscribe(this, "GuiStopScheduling");
			dispatcher.subscribe(this, "DomainStartOptimizing");
			dispatcher.subscribe(this, "GuiStopOptimizing");
			dispatcher.subscribe(this, "GuiUnscheduleInstance");
			dispatcher.subscribe(this, "OgLoad");
			dispatcher.subscribe(this, "OgSave");
			// messages to block and unblock Aurora
			dispatcher.subscribe(this, BLOCK_AURORA_MESSAGE);
			dispatcher.subscribe(this, UNBLOCK_AURORA_MESSAGE);
		}
	}

	@Override
	public void unloadApp() throws EngineException {
		try {
			if (!_appTerminated && !_erroredOut) {
				sendToApp(new AuroraMessage("OgTerminate"));
			}
			int sleepLength = 100;
			int millisTrying = 0;
			while (!_appTerminated && !_erroredOut && millisTrying < SHUTDOWN_TIMEOUT_MILLIS) {
				Thread.sleep(sleepLength);
				millisTrying += sleepLength;
			}
		} catch (Exception ex) {
			throw new EngineException(ex.toString());
		}
	}

	// Subscriber method
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();
		try {
			if (msgName.equals("DomainStartScheduling")) {
				Map<String, Object> data = new HashMap<String, Object>(1, 1.0f);
				data.put("resume", Boolean.FALSE); // always start first run as
													// non-resume

				data.put("mode", msg.isField("mode") ? msg.getField("mode") : Integer.valueOf(1));

				data.put("tasks", msg.getField("tasks"));
				data.put("prioritizers", msg.getField("prioritizers"));

				data.put("sendProgressEveryN",
						msg.getField("sendProgressEveryN"));
				data.put("sendUpdateEveryN", msg.getField("sendUpdateEveryN"));
				data.put("doBalancing", msg.getField("doBalancing"));
				data.put("repairStrength", msg.getField("repairStrength"));
				data.put("compression", msg.getField("compression"));
				data.put("customParameters", msg.getField("customParameters"));
				sendToApp(new AuroraMessage("OgStartScheduling", data));
			} else if (msgName.equals("DomainStartOptimizing")) {
				// Works on a clone so that the subscriber's original message is not renamed;
				// options the sender left out get defaults, e.g. a message with only maxIter=10
				// keeps 10 and gets minUnit 1.0.
				AuroraMessage internalOpt = msg.clone();
				internalOpt.setMessageType(new AuroraMessageType("OgStartOptimizing"));
				if (!internalOpt.hasField("maxIter")) {
					internalOpt.setField("maxIter", 25);
				}
				if (!internalOpt.hasField("minUnit")) {
					internalOpt.setField("minUnit", 1.0);
				}
				if (!internalOpt.hasField("useStepSearch")) {
					internalOpt.setField("useStepSearch", Boolean.TRUE);
				}
				if (!internalOpt.hasField("usePreviousRun")) {
					internalOpt.setField("usePreviousRun", Boolean.FALSE);
				}
				if (!internalOpt.hasField("useShiftOptimization")) {
					internalOpt.setField("useShiftOptimization", Boolean.TRUE);
				}
				if (!internalOpt.hasField("rsrcs")) {
					internalOpt.setField("rsrcs", null);
				}
				sendToApp(internalOpt);
			} else if (msgName.equals("GuiStopScheduling")) {
				stopScheduling();
			} else if (msgName.equals("GuiStopOptimizing")) {
				// Stopping optimization also stops the scheduling run beneath it.
				stopOptimizing();
				stopScheduling();
			} else if (msgName.equals("GuiUnscheduleInstance")) {
				Identifier instance = (Identifier) msg.getField("instance");
				Boolean rollback = (Boolean) msg.getField("rollbackAllWindows");
				Map<String, Object> data = new HashMap<String, Object>();
				// A null instance is sent to the engine as Identifier.UNKNOWN_ID, while
				// removeAssignments receives the field exactly as given.
				data.put("id", (instance == null ? Identifier.UNKNOWN_ID
						: instance));
				data.put("rollbackAllWindows", rollback);
				sendToApp(new AuroraMessage("OgUnscheduleInstance", data));
				// The null check is needed because unboxing a missing "remove assignments" field
				// would throw.
				if (msg.getField("remove assignments") != null
						&& (Boolean) msg.getField("remove assignments")) {
					removeAssignments(instance);
				}
			} else if (msgName.equals(BLOCK_AURORA_MESSAGE)) {
				sendToApp(new AuroraMessage("OgStartBlocking"));
			} else if (msgName.equals(UNBLOCK_AURORA_MESSAGE)) {
				sendToApp(new AuroraMessage("OgStopBlocking"));
			} else {
				sendToApp(msg);
			}
		} catch (Exception ex) {
			LOGGER.error("Unexpected exception", ex);
		}
		return true;
	}

	/**
	 * Builds a GuiEditActivity edit that empties the resource assignments and explanation and
	 * nulls both dates, tagged with the "unschedule" context. It goes out through sendToOgma, so
	 * it is dropped once the engine has errored out.
	 */
	protected void removeAssignments(Identifier instance) {
		// clear the assignments, dates and explanation of the unscheduled instance
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(EditSchedulable.ID_PROP, instance);
		List<AttributeValue> changedVals = new ArrayList<AttributeValue>();
		changedVals
				.add(new AttributeValue("resource assignments",
						new ArrayList<Identifier>(), 0));
		changedVals.add(new AttributeValue("start date", null,
				0));
		changedVals.add(new AttributeValue("end date", null, 0));
		changedVals.add(new AttributeValue("explanation",
				new ArrayList<String>(), 0));
		params.put(EditActivity.SLOTS_CHANGED_PROP, changedVals);
		params.put(EditActivity.EDIT_CONTEXT_PROP, "unschedule");
		sendToOgma(new AuroraMessage("GuiEditActivity", params));
	}

	/**
	 * Created by loadConfiguration during the first loadApp; sendToApp relies on it being set.
	 */
	private AuroraMessageConverter _msgConverter;

	@Override
	public void sendToApp(AuroraMessage msg) throws EngineException {
		// The converter returns null for messages outside the engine's message set; those are
		// dropped without error.
		AuroraMessage msgConverted = _msgConverter.ensureValidMessage(msg);
		if (msgConverted == null) {
			// message not of app's language, just swallow
			return;
		}
		if (InfoLogger.getVerbosity() > 1) {
			debugLogMessage(OGMA_TO_AURORA, msgConverted);
		}
		// Synchronized list, because the dispatcher thread adds while the engine side removes.
		_toAuroraBuffer.add(msgConverted);
	}

	@Override
	public boolean appTerminated() {
		return _appTerminated;
	}

	public boolean erroredOut() {
		return _erroredOut;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	/**
	 * Maps the last code given to setAppTerminated; zero, negative and unknown codes all give "No
	 * Error".
	 */
	public String getErrorDescription() {
		switch (_errorCode) {
		case ERROR_OUT_OF_MEMORY:
			return "Out of Memory";
		case ERROR_FATAL_EXCEPTION:
			return "Fatal Exception";
		case ERROR_ACCESS_VIOLATION:
			return "Access Violation";
		case ERROR_WIN32_EXCEPTION:
			return "Win32 Exception";
		case ERROR_UNDEFINED_EXCEPTION:
			return "Undefined Exception";
		}
		return "No Error";
	}

	@Override
	public synchronized void setAppTerminated(int flag, int error) {
		// a positive error code marks the engine as errored out instead of terminated
		_errorCode = error;
		if (error > 0) {
			_erroredOut = true;
		} else {
			System.out.println("Setting app terminated to "
					+ (_appTerminated ? "true" : "false"));
			_appTerminated = (flag == 1);
			System.out.println("Setting app terminated to "
					+ (_appTerminated ? "true" : "false"));
		}
		sendErrorMessage(error);
		if (_debugOutMsgsToAurora != null) {
			_debugOutMsgsToAurora.close();
			_debugOutMsgsToAurora = null;
		}
	}

	public synchronized void manualFlushLog() {
		if (_debugOutMsgsToAurora != null) {
			_debugOutMsgsToAurora.flush();
		}
	}

	/*
	 * Sets the blocked flag; while it is set, the *Safe methods wait in
	 * waitForBlock before calling into the engine.
	 */
	public synchronized void setBlockedStatus(int flag) {
		// Only flag 1 blocks; any other value unblocks.
		_blocked = (flag == 1);
		System.out.println("Aurora C++ " + (_blocked ? "blocked" : "unblocked"));
	}

	// Error handler
	protected void sendErrorMessage(int exitID) {
		// Zero means a normal exit with nothing to report. Code 1 gets the out-of-memory text and
		// every other code the generic text, both marked fatal.
		if (exitID == 0) {
			return;
		}
		// send a fatal error message through the core dispatcher
		System.out.print("Sending error message . . .");
		HashMap<String, Object> params = new HashMap<String, Object>();
		String message = null;
		switch (exitID) {
		case ERROR_OUT_OF_MEMORY:
			message = "Aurora's scheduling engine has run out of memory,\n"
					+ "and the program must terminate.\n\n"
					+ "You may be able to complete your task successfully if\n"
					+ "you open a new session and only do one thing (e.g. schedule)\n"
					+ "in a given session. This may involve opening multiple sessions\n"
					+ "sequentially (not re-using the same session), saving in between.\n"
					+ "Unfortunately, some files are simply too large to be handled.\n";
			break;
		default:
			message = "Aurora's scheduling engine has terminated unexpectedly.\n\n"
					+ "Please try again, saving just before scheduling\n"
					+ "(or whatever action triggered the problem). \n"
					+ "If the system terminates again, please send the file to \n"
					+ "Aurora's administrator with an explanation of what happened.\n";
			break;
		}
		params.put("message", message);
		params.put("fatal", 1);
		// Without a core dispatcher the error is only printed to the console.
		if (MessagingFacade.coreDispatcher() != null) {
			AuroraMessage msg = new AuroraMessage("FatalErrorMsg", params);
			MessagingFacade.coreDispatcher().acceptMsg(msg);
			System.out.print("Message sent . . .");
		}

	}

	@Override
	public AuroraMessage getFromApp() {
		AuroraMessage msg = _toOgmaBuffer.remove(0);
		return msg;
	}

	@Override
	public boolean callWaiting() {
		// After an error, messages still queued are no longer reported, so consumers stop
		// draining.
		if (_erroredOut) {
			return false;
		}
		return !_toOgmaBuffer.isEmpty();
	}

	@Override
	public CalendarAnalysisInterface getCalendarAnalysisInterface() {
		return this;
	}

	@Override
	public ProfileInterface getProfileInterface() {
		return this;
	}

	// Buffer handling
	public void sendToOgma(AuroraMessage msg) {
		// Messages arriving after an error are discarded without logging.
		if (_erroredOut) {
			return;
		}
		try {
			if (InfoLogger.getVerbosity() > 1) {
				debugLogMessage(AURORA_TO_OGMA, msg);
			}
			_toOgmaBuffer.add(msg);
		} catch (Exception e) {
			LOGGER.error("Exception while sending msg from Aurora to Ogma");
			LOGGER.error("Unexpected exception", e);
		}
	}

	public AuroraMessage getFromOgma() {
		// Oldest first; like getFromApp, it throws on an empty queue, so hasMessage must be
		// checked first.
		AuroraMessage msg = _toAuroraBuffer.remove(0);
		return msg;
	}

	public boolean hasMessage() {
		return !_toAuroraBuffer.isEmpty();
	}

	public void sleep(Long sleepLength) {
		// the requested length is ignored; always sleeps the minimum time
		long lag = MINIMUM_SLEEP_TIME;
		
		try {
			Thread.sleep(lag);
		} catch (InterruptedException e) {
			LOGGER.error("Unexpected exception", e);
		}
	}

	public synchronized void logString(String msg) {
		LOGGER.info("AURORA: " + msg);
	}

	/**
	 * Fields are unpadded and the month is Calendar's zero-based value, e.g. March 5 at 09:07:03
	 * of year Y gives "Y:2:5:9:7:3".
	 */
	public String dateToString(GregorianCalendar date) {
		if (date == null) {
			return null;
		}
		return date.get(Calendar.YEAR) + ":" + date.get(Calendar.MONTH) + ":"
				+ date.get(Calendar.DATE) + ":" + date.get(Calendar.HOUR_OF_DAY)
				+ ":" + date.get(Calendar.MINUTE) + ":"
				+ date.get(Calendar.SECOND);
	}

	public GregorianCalendar stringToDate(String date_str) {
		// A string that does not match DATE_FORMAT is logged and replaced by the current time
		// instead of failing.
		GregorianCalendar calendarDate = new ShaiCalendar();
		Date date;
		try {
			date = DATE_FORMAT.parse(date_str);
		} catch (ParseException e) {
			date = new Date();
			LOGGER.error("Unexpected exception", e);
		}
		calendarDate.setTime(date);
		return calendarDate;
	}

	public GregorianCalendar createDate(int year, int month, int day, int hour,
			int minute, int second) {
		return new ShaiCalendar(year, month, day, hour, minute, second);
	}

	public String getAuroraInitPath() {
		return _config.getFullPath("EngineLibraryDir");
	}

	/**
	 * Appends a "dev" folder when the aurora.useDevelopmentDlls property is on, yes or true in any
	 * letter case.
	 */
	private static String maybeAddPathToDevDlls(String inPath) {
		String useStr = System.getProperty("aurora.useDevelopmentDlls");
		boolean useDevDlls = useStr != null && Arrays.asList("on", "yes", "true").contains(useStr.toLowerCase());
		if (useDevDlls) {
			return inPath + File.separator + "dev";
		} else {
			return inPath;
		}

	}

	public String getAuroraDLLPath() {
		// Computed once and cached. E.g. EngineLibraryDir "/opt/eng" with development DLLs on,
		// under Windows and os.arch "amd64", gives "/opt/eng/dev/win/x64".
		if (_dllPath == null) {
			_dllPath = AuroraEngineLink.maybeAddPathToDevDlls(getAuroraInitPath());
			String basePath = _dllPath;
			_dllPath = basePath + File.separator + getOSPrefix() + File.separator + getArchPrefix();
		}
		return _dllPath;
	}

	private boolean isDebugDlls() {
		return _config.getBooleanParam("DebugDlls");
	}

	private boolean isDevelopmentDlls() {
		return false;
	}

	// Architecture folder name derived from the JVM's os.arch property
	public static String getArchPrefix() {
		String arch = System.getProperty("os.arch");
		// Any value containing "86", such as "x86" or "i386", maps to x86; anything else, such as
		// "amd64", maps to x64.
		return arch.contains("86") ? "x86" : "x64";
	}

	// OS folder name derived from the os.name property
	public static String getOSPrefix() {
		String os = System.getProperty("os.name");
		// Checked case-insensitively; every name without "win" maps to linux.
		return os.toLowerCase().contains("win") ? "win" : "linux";
	}

	public String getRuntimeInitPath() {
		return _config.getFullPath("EngineConfigDir");
	}

	public String getMessageFilePath() {
		return _config.getFullPath("BaseAppMsgFile");
	}

	public String getClassPropertiesFilePath() {
		return _config.getFullPath("BaseAppClassFile");
	}

	public String getPluginsFilePath() {
		// Without a PluginsFile setting, falls back to aurora_plugins.txt in the EngineConfigDir
		// folder.
		String pluginsFile = _config.getFullPath("PluginsFile");
		if (pluginsFile == null) {
			pluginsFile = getRuntimeInitPath() + File.separator
					+ "aurora_plugins.txt";
		}
		return pluginsFile;
	}

	public String getLogPath() {
		// Without EngineLogDir, falls back to a logs folder inside EngineConfigDir.
		String logPath = _config.getFullPath("EngineLogDir");
		if (logPath == null) {
			logPath = getRuntimeInitPath() + File.separator + "logs";
		}
		return logPath;
	}

	public int getDaysToKeepLogs() {
		Integer days = _config.getIntegerParam("DaysToKeepLogs");
		// A missing DaysToKeepLogs setting counts as 0.
		return days == null ? 0 : days.intValue();
	}

	/**
	 * Each call opens a new file named after the current time, such as
	 * "msgs_y24m03d05_at_h09m07s03.lag" for 09:07:03, creating the log folder first if needed. The
	 * writer appends and flushes on every println; any failure is logged and gives null.
	 */
	private PrintWriter openLagFile() {
		try {
			// create filename using current time/date
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"'y'yy'm'MM'd'dd'_at_h'HH'm'mm's'ss");
			File dir = new File(getLogPath());
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			File file = new File(dir, "msgs_"
					+ dateFormat.format(new Date()) + ".lag");
			FileOutputStream fileOut = new FileOutputStream(file, true);
			PrintWriter out = new PrintWriter(fileOut, true);
			return out;
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
		}
		return null;
	}

	// Write the caption and the message to the lag file.
	private void debugLogMessage(String caption, AuroraMessage msg) {
		// A null writer from openLagFile disables logging for the rest of the session instead of
		// retrying on every message.
		if (!_writeDebugOut) {
			return;
		}
		if (_debugOutMsgsToAurora == null) {
			_debugOutMsgsToAurora = openLagFile();
			if (_debugOutMsgsToAurora == null) {
				_writeDebugOut = false;
				return;
			}
		}

		_debugOutMsgsToAurora.println(caption);

		if (msg != null) {
			_debugOutMsgsToAurora.println(msg.toString(true));
		}

		// The count is compared before it is incremented and counts calls, not printed lines. With
		// the default 10000, the 10002nd call writes its message and then closes the file.
		if ((_debugOutMsgCount++) > MAX_LAG_FILE_LENGTH
				&& MAX_LAG_FILE_LENGTH != -1) {
			_writeDebugOut = false;

			_debugOutMsgsToAurora
					.println("----- Have reached maximum lag file lines ("
							+ MAX_LAG_FILE_LENGTH + "); terminating write ----");
			_debugOutMsgsToAurora
					.println("----- Change config parameter MAX_LAG_FILE_LENGTH for more logging ----");
			_debugOutMsgsToAurora.close();
			_debugOutMsgsToAurora = null;
		}
	}

	private native void runAurora();

	private native void stopScheduling();

	private native void stopOptimizing();

	@Override
	public int getWorkTimeSafe(Identifier id, ShaiCalendar start, ShaiCalendar end, int calToUse) {
		// Each *Safe method below waits the same way before entering native code, so queries do
		// not run while the engine is blocked or has queued input it has not yet read.
		waitForBlock();
		return getWorkTime(id, start, end, calToUse);
	}

	private native int getWorkTime(Identifier resourceId, ShaiCalendar startDate, ShaiCalendar endDate, int calToUse);

	@Override
	public void resetCalendarCacheSafe() {
		waitForBlock();
		resetCalendarCache();
	}

	private native void resetCalendarCache();

	@Override
	public int getLongestShiftSafe(Identifier id) {
		waitForBlock();
		return getLongestShift(id);
	}

	private native int getLongestShift(Identifier id);

	@Override
	public int getLongestDaySafe(Identifier id) {
		waitForBlock();
		return getLongestDay(id);
	}

	private native int getLongestDay(Identifier id);

	@Override
	public Map<String, Object> getProfileSafe(Identifier id, ShaiCalendar startDate, ShaiCalendar endDate) {
		waitForBlock();
		return getProfile(id, startDate, endDate);
	}

	private native Map<String, Object> getProfile(Identifier id, ShaiCalendar startDate, ShaiCalendar endDate);

	@Override
	public Map<String, Object> getUseProfileSafe(Identifier id) {
		waitForBlock();
		return getUseProfile(id);
	}

	private native Map<String, Object> getUseProfile(Identifier id);

	// Wait until the engine is unblocked and all queued messages have been taken.
	private void waitForBlock() {
		// Polls once a second while _blocked is set, then every 100 ms until _toAuroraBuffer is
		// empty; an interrupt is printed and the wait continues.
		while (_blocked) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("Waiting for block to lift");
		}
		while (hasMessage()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return;
	}

	private void loadConfiguration() throws EngineException {
		// Both file paths come from the config; failures surface as EngineException from loadApp.
		_msgConverter = new AuroraMessageConverter(getMessageFilePath(), getClassPropertiesFilePath());
	}

	/**
	 * Null until the first loadApp; its value is what marks the native library as already loaded.
	 */
	private String _systemLibraryName = null;

	/**
	 * Static counter shared by all instances, used only to give each engine thread a distinct
	 * name.
	 */
	private static int _instance = 0;
	/**
	 * Thread group for the engine threads. It turns an uncaught exception into a fatal-exception
	 * shutdown.
	 */
	protected class ExceptionNotificationThreadGroup extends ThreadGroup {

		public ExceptionNotificationThreadGroup(String name) {
			super(name);
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// Keeps ThreadGroup's default reporting, which prints the stack trace, before marking
			// the engine as failed.
			super.uncaughtException(t, e);
			System.out
					.println("Received an uncaught exception from "
							+ t.getName());
			System.out.println(e.toString());
			System.out.println("Terminating Aurora back-end");
			// Error code 2 is ERROR_FATAL_EXCEPTION; being positive, it sets _erroredOut and sends
			// the fatal error message.
			setAppTerminated(1, 2);
		}

	}

	/**
	 * Opened lazily by debugLogMessage and closed by setAppTerminated or when the line limit is
	 * reached.
	 */
	private PrintWriter _debugOutMsgsToAurora = null;
	private int _debugOutMsgCount = 0;

	private final ThreadGroup _auroraThreads = new ExceptionNotificationThreadGroup(
			"Aurora Threads");

	private boolean _appTerminated;
	private boolean _erroredOut = false;
	private int _errorCode = 0;

	/**
	 * Messages from the engine waiting for the application, filled by sendToOgma and drained by
	 * getFromApp.
	 */
	private final List<AuroraMessage> _toOgmaBuffer = Collections
			.synchronizedList(new LinkedList<AuroraMessage>());
	/**
	 * Messages for the engine, filled by sendToApp and drained by getFromOgma; waitForBlock waits
	 * for it to empty.
	 */
	private final List<AuroraMessage> _toAuroraBuffer = Collections
			.synchronizedList(new LinkedList<AuroraMessage>());

	private boolean _blocked = false;

	public static final String BLOCK_AURORA_MESSAGE = "StartBlockingAurora";
	public static final String UNBLOCK_AURORA_MESSAGE = "StopBlockingAurora";
}
