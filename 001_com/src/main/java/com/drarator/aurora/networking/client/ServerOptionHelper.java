/*
 * Runs a startup server-selection dialog. It builds a server list from the default configuration
 * plus a per-user option file, probes each listed server over JMS on a background thread, merges
 * any server lists those servers send back, and lets the user pick a server and memory settings.
 * getServerOption drives the flow: it loads the saved startup defaults, calls initServerOptions
 * (which starts the probe thread) and then showSelectionDialog, which blocks on a modal dialog and
 * then stops the probing. The chosen settings are written back to the startup option file. The
 * getters for memory, Java location and command line read the dialog's widgets and the shared
 * AdvancedOptions, so they need _selectionUi, which showSelectionDialog creates.
 * StructuredServerInfo is the shared registry: the probe thread scans it and updates per-server
 * status fields, while merges into it and the visible list run on the Swing event thread.
 */
package com.drarator.aurora.networking.client;

import com.google.common.base.Joiner;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.jms.JmsHandler;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServerCommunicationInfo;
import com.drarator.aurora.networking.utils.BlockingCommHelper;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.ui.view.buttons.ButtonsHelper;
import com.drarator.aurora.ui.view.buttons.DefaultButtonsHelper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Externalizable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Holds the state of one selection session: the server registry, the loaded defaults, probe
 * bookkeeping and the dialog widgets that the getters read afterwards.
 */
public class ServerOptionHelper {
	
	/**
	 * Config key whose value, either one string or a list, holds entries of the form name=url. It
	 * is also the prefix of each line appended to the user option file.
	 */
	public static final String SERVER_PARAM = "ServerOption";
	public static final String DEFAULT_SERVER_PARAM = "ServerDefault";
	/**
	 * Both option files live in the application data directory; the server file is read at startup
	 * and appended to when a server is added.
	 */
	public static final String SERVER_OPTION_FILE = "Server Options.txt";
	public static final String STARTUP_OPTION_FILE = "Startup Options.txt";

	/**
	 * Stored as _dataSource on servers read from the main configuration and shown in the list
	 * tooltip; user-file entries carry the data directory path instead, which is what makes them
	 * removable.
	 */
	public static final String SOURCE_DEFAULT_CONFIG = "default configuration";
	public static final String SOURCE_LOCAL_OPTION_FILE = "option file";
	public static final String SOURCE_DIRECT_SERVER_LINK = "server (direct)";
	public static final String SOURCE_CASCADING_SERVER_LINK = "server (cascading)";

	/**
	 * Text scaling factor used when nothing is saved; it also enlarges the panel title fonts, and
	 * a factor equal to it is not written to the startup file unless one was saved before.
	 */
	public static final float DEFAULT_TEXT_SIZE = 1.4f;
	/**
	 * Timeout handed to JmsLink when opening the probe link to each server.
	 */
	public static final Integer MS_TO_WAIT_FOR_MS_LINK = 10000;
	
	/**
	 * Loaded once at class initialisation from resources next to TimeConverter; a failed load
	 * prints a stack trace and leaves the icon null rather than failing class loading.
	 */
	public static final Icon REFRESH_ICON = loadIconFromUrl(TimeConverter.class.getResource("icons/refresh.png"));
	public static final Icon ADD_ICON = loadIconFromUrl(TimeConverter.class.getResource("icons/navigate_plus.png"));
	public static final Icon DELETE_ICON = loadIconFromUrl(TimeConverter.class.getResource("icons/navigate_cross.png"));

	/**
	 * Registry filled by initServerOptions and then grown by probe replies and the Add Server
	 * action.
	 */
	StructuredServerInfo _serverInfo;
	/**
	 * getUserDefaults always returns an object; a null field inside it means the setting was never
	 * saved, which is different from a saved false.
	 */
	UserDefaults _userDefaults;
	Set<String> _queriedServers = new HashSet<String>();
	/**
	 * Guard so that only one probe loop runs; startServerHealthQueryLoop sets it and the loop
	 * clears it when it ends.
	 */
	boolean _isQuerying = false;
	/**
	 * Cleared when the dialog closes; the loop checks it before starting each new probe.
	 */
	boolean _continueQuerying = true;
	/**
	 * Command line from the main configuration, used whenever the user has no override.
	 */
	String _defaultCommandLine;
	
	/**
	 * URLs the probe loop will skip. A URL is added before its probe (or before its second probe
	 * for prod and disaster servers), or as soon as a query reply arrives.
	 */
	Set<String> _checkedUrls = new HashSet<>();
	/**
	 * Null until showSelectionDialog runs; probe-thread code checks for null before touching the
	 * list.
	 */
	ServerSelectionUi _selectionUi;
	/**
	 * Comm helpers whose queries are in flight, guarded by synchronizing on the set itself, so
	 * that closing the dialog can stop each pending wait.
	 */
	Set<BlockingCommHelper> _queryHelpers = new HashSet<>();
	
	/**
	 * Turned false when the user cancels the dialog; read through shouldContinue.
	 */
	boolean _continue = true;

	
	private TextSizeManager _textSizeManager = new TextSizeManager();

	/**
	 * Filter buttons created in showServerOptions; shouldDisplayServer reads all four and
	 * augmentServerConnectionInfo reads _all, which is why it checks for null before the dialog
	 * exists.
	 */
	JRadioButton _showValid;
	JRadioButton _inValid;
	JRadioButton _untested;
	JRadioButton _all;

	/**
	 * Keys of the startup option file; getUserDefaults reads most of them as literal strings, so a
	 * renamed key must be changed there too.
	 */
	public static final String SERVER_NAME = "server name";
	public static final String SERVER_URL = "server URL";
	public static final String HIGH_MEM_UI = "high mem UI";
	public static final String HIGH_MEM_BACK = "high mem back";
	public static final String MODEL_SIZE = "model size";
	public static final String MEM_LIMIT = "mem limit";
	public static final String USE_CACHED = "use cached";
	public static final String TEXT_SIZE = "text size";
	public static final String JAVA_LOC = "java loc";
	/**
	 * Also the key of the default command line in the main configuration.
	 */
	public static final String COMMAND_LINE = "RunCommandConfigurations";

	
	/**
	 * Returns null when the user cancels, turning shouldContinue false; otherwise returns the
	 * selected server, whose name, URL, memory choices and model size are stored as defaults for
	 * the next run.
	 */
	public ServerConnectionInfo getServerOption(ConfigObject config) {
		_defaultCommandLine = config.getStringParam(COMMAND_LINE);
		// Loaded before the registry and dialog are built because isValidDefault uses it to
		// preselect the saved server, both when the list is first filled and on every later merge.
		_userDefaults = getUserDefaults();
		
		initServerOptions(config);
		if (!showSelectionDialog()) {
			_continue = false;
			return null;
		}

		ServerConnectionInfo selValue = _selectionUi._serverList.getSelectedValue();

		if (selValue != null) {
			if (_userDefaults == null) {
				_userDefaults = new UserDefaults();
			}
			
			_userDefaults._serverName = selValue._name;
			_userDefaults._serverUrl = selValue._url;
			_userDefaults._highMemUi = _selectionUi._heavyUi.isSelected();
			_userDefaults._highMemBackEnd = _selectionUi._heavyServer.isSelected();
			_userDefaults._estModelSize = (String) _selectionUi._sizeComboBox.getSelectedItem();
			
			// saveConfigurations leaves text size out of its check, so the text size decision is
			// made here instead.
			if (_userDefaults.saveConfigurations()) {
				 float textSize = _textSizeManager.getFactor();
				 // Text size is recorded only if one was saved before or the current factor
				 // differs from the default; for example an unchanged 1.4 with no saved value
				 // writes no text size line.
				 if (_userDefaults._textSize != null || textSize != DEFAULT_TEXT_SIZE) {
					 _userDefaults._textSize = (double) textSize;
				 }
				 // Reached only when saving applies; the whole startup file is rewritten from
				 // _userDefaults.
				 writeUserDefaults();
			}
		}
		
		return selValue;
	}
	
	/**
	 * Starts from the saved use cached value and can be changed in the Advanced Options dialog.
	 */
	public boolean useCachedClientJar() {
		return _selectionUi._advancedOptions._useCachedClientJar;
	}

	/**
	 * True when the model size is one of the two largest choices or the analytics box is ticked;
	 * the high memory UI box does not count here. An empty combo selection is treated as the
	 * middle size.
	 */
	public boolean runInHighMemoryMode() {
		String estSize = (String) _selectionUi._sizeComboBox.getSelectedItem();
		if (estSize == null) {
			estSize = "5-10K";
		}
		
		if ("10-25K".equals(estSize) || "25K+".equals(estSize)) {
			return true;
		}
		
		if (_selectionUi._heavyServer.isSelected()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Precedence is the Advanced Options value, then the saved memory limit, then the calculated
	 * value. initGui copies a saved limit into _clientXmx, so the second branch matters only if
	 * that field is later cleared.
	 */
	public int getClientXmx() {
		if (_selectionUi._advancedOptions._clientXmx != null) {
			return _selectionUi._advancedOptions._clientXmx;
		}
		
		if (_userDefaults._memLimit != null) {
			return _userDefaults._memLimit;
		}
		
		return getCalculatedClientXmx();
	}
	
	/**
	 * Base memory is 2500 for the three smaller sizes, 3000 for 10-25K and 4000 for 25K+. A ticked
	 * high memory UI adds 1000 on the 2500 base and 750 otherwise. For example 25K+ with the box
	 * ticked gives 4000 + 750, plus 100 for each year past the base year.
	 */
	public int getCalculatedClientXmx() {
		String estSize = (String) _selectionUi._sizeComboBox.getSelectedItem();
		if (estSize == null) {
			estSize = "5-10K";
		}
		
		int baseMem = 2500;
		if ("10-25K".equals(estSize)) {
			baseMem = 3000;
		}
		
		if ("25K+".equals(estSize)) {
			baseMem = 4000;
		}
		
		int uiSupplement = 0;
		if (_selectionUi._heavyUi.isSelected()) {
			uiSupplement = baseMem < 3000 ? 1000 : 750;
		}
		
		// Add 100 MB for every year since 2020
		LocalDate today = LocalDate.now();
		int year = today.getYear();
		// Years before the base year give an offset of 0, so the supplement is never negative.
		int yearOffset = year >= 2020 ? year - 2020 : 0;
		int yearSupplement = 100*yearOffset;

		int calculatedMem = baseMem + uiSupplement + yearSupplement;
		
		return calculatedMem;
	}
	
	
	/**
	 * Empty string unless the Advanced Options dialog sets a context.
	 */
	public String getQuickStartContext() {
		return _selectionUi._advancedOptions._quickStartContext;
	}

	/**
	 * An unset value or "default" means the relative path "jre". A custom path that does not exist
	 * falls back to "jre", and null is returned when "jre" does not exist either; for example a
	 * missing custom path with an existing jre folder gives "jre".
	 */
	public String getJavaLocation() {
		String javaLoc = _selectionUi._advancedOptions._javaLocation;
		if (javaLoc == null || "default".equals(javaLoc)) {
			javaLoc = "jre";
		}
		
		boolean locIsGood = true;
		// The check only asks whether the path exists; a relative path like "jre" is resolved
		// against the process working directory.
		if (!testJavaLoc(javaLoc)) {
			locIsGood = false;
			if (!"jre".equals(javaLoc)) {
				javaLoc = "jre";
				if (testJavaLoc(javaLoc)) {
					locIsGood = true;
				}
			}
		}
		
		if (!locIsGood) {
			return null;
		}
		
		return javaLoc;
	}

	/**
	 * "none" in any letter case means no extra arguments and returns null; an empty string or null
	 * falls back to the configuration default, and any other value is returned as typed. An empty
	 * string is what the Advanced Options action saves to clear an override.
	 */
	public String getCommandLineArgs() {
		if (_selectionUi._advancedOptions._commandLine != null) {
			if (_selectionUi._advancedOptions._commandLine != null && "none".equalsIgnoreCase(_selectionUi._advancedOptions._commandLine)) {
				return null;
			}
			if (!"".equals(_selectionUi._advancedOptions._commandLine)) {
				return _selectionUi._advancedOptions._commandLine;
			}
		}

		return _defaultCommandLine;
	}

	/**
	 * Only existence is tested, not whether the path holds a usable Java runtime; a miss prints a
	 * warning.
	 */
	protected boolean testJavaLoc(String javaLoc) {
		File javaLocFile = new File(javaLoc);
		if (!javaLocFile.exists()) {
			System.out.println("WARNING: could not find Java location " + javaLoc + "; reverting to default.");
			return false;
		}

		return true;
	}
	
	/**
	 * False only after the selection dialog was cancelled.
	 */
	public boolean shouldContinue() {
		return _continue;
	}
	
	/**
	 * Returns as soon as the probe thread is started; the dialog shows the registry as it stands
	 * and picks up probe results as they arrive.
	 */
	public void initServerOptions(ConfigObject config) {
		_serverInfo = getLocalServerInfo(config, true);
		System.out.println("Found local server info:");
		System.out.println(_serverInfo.toString());
		startServerHealthQueryLoop();
	}

	/**
	 * Also called after a server is added: if the earlier loop has finished this starts a new one,
	 * and if a loop is still running that loop finds the new entry on its next pass.
	 */
	protected void startServerHealthQueryLoop() {
		if (_isQuerying) return;
		_isQuerying = true;

		new Thread() {
			@Override
			public void run() {
				queryServersForSupplementalInfo();
			}
		}.start();
	}
	
	/**
	 * Each pass takes the first registry entry whose URL is not yet in _checkedUrls, probes it,
	 * merges any servers it reports and refreshes the list. The loop ends when every listed URL is
	 * checked or when querying is switched off.
	 */
	public void queryServersForSupplementalInfo() {
		// Captured so the shared JMS settings can be put back once the loop finishes.
		long standardTimeout = JmsHandler.INITIALIZATION_TIMEOUT;
		boolean standardFailover = JmsHandler.USE_FAILOVER;
		// The static JMS timeout is shortened for quick probing and restored only when the loop
		// ends. Any other JmsHandler user during the query loop sees 2000 ms and failover switched
		// off; the failover setting is restored when the loop ends.
		JmsHandler.INITIALIZATION_TIMEOUT = 2000;
		JmsHandler.USE_FAILOVER = false;

		while (_continueQuerying) {
			ServerConnectionInfo server = null;
			
			// getServerOptions returns a copy, so merges during the scan do not disturb it;
			// starting from the first entry on every pass also picks up servers that earlier
			// replies added.
			for (ServerConnectionInfo info : _serverInfo.getServerOptions()) {
				if (!_checkedUrls.contains(info._url)) {
					server = info;
					break;
				}
			}
			
			// No unchecked URL remains, so the loop ends even while querying is still allowed.
			if (server == null) {
				break;
			}

			String url = server._url;
			// Counts attempts on this entry; when a same-URL entry later replaces it, merge
			// carries the count over.
			++server._numTimesChecked;
			
			System.out.println("Querying " + url + (server._numTimesChecked > 1 ? " (attempt " + server._numTimesChecked + ")" : ""));
			
			boolean addToChecked = true;

			// Production and disaster servers get a second attempt before they count as checked
			String serverNameLower = server._name.toLowerCase();
			// For example a server named Prod West is left unmarked on attempt 1, so the next pass
			// probes it again, and attempt 2 marks it checked.
			if (serverNameLower.contains("prod") || serverNameLower.contains("disaster")) {
				if (server._numTimesChecked < 2) {
					addToChecked = false;
				}
			}
			
			// Other servers are marked before the probe, so a failed probe is not retried by this
			// loop.
			if (addToChecked) {
				_checkedUrls.add(url);
			}

			ServerQueryHelper serverHelper = new ServerQueryHelper(server, url);
			// Blocks this background thread for the link timeout and the query wait.
			List<ServerConnectionInfo> supplementalInfo = serverHelper.runServerOptionQuery();

			// Null covers both a failed link and a query without a reply; the loop moves on, and
			// an unmarked prod or disaster URL comes round again.
			if (supplementalInfo == null) {
				System.out.println("No server connection info from " + url);
				continue;
			}
			
			System.out.println("Received " + supplementalInfo.size() + " server options from " + url);
			try {
				// The merge edits the Swing list model, so it runs on the event thread;
				// invokeAndWait keeps this thread waiting so the next pass scans the updated
				// registry.
				SwingUtilities.invokeAndWait(() -> augmentServerConnectionInfo(_serverInfo, supplementalInfo));
			} catch (InterruptedException | InvocationTargetException e) {
				e.printStackTrace();
			}
			// Rebuilds the visible list under the current filter after the single-entry updates
			// made by the merge.
			if (_selectionUi != null) {
				_selectionUi.refreshServerOptions();
			}
		}

		// Reached when the loop exits through its condition or a break; only then are the guard
		// and the JMS settings reset.
		_isQuerying = false;
		JmsHandler.INITIALIZATION_TIMEOUT = standardTimeout;
		JmsHandler.USE_FAILOVER = standardFailover;
	}

	/**
	 * Entries from the main configuration go in first; user-file entries are then merged on top,
	 * so a user entry with the same name or URL replaces the configured one and ends up later in
	 * the order.
	 */
	public StructuredServerInfo getLocalServerInfo(ConfigObject config, boolean checkUserDir) {
		List<ServerConnectionInfo> baseConfigOptions = readServerOptions(config, SOURCE_DEFAULT_CONFIG);
		StructuredServerInfo structuredInfo = new StructuredServerInfo(baseConfigOptions);
		
		if (checkUserDir) {
			String dataDirectory = FileManager.getAuroraApplicationDataDirectory();
			// The data directory path is used as the source label; RemoveSelectedServerAction
			// compares against it to allow removal of user-defined servers only.
			List<ServerConnectionInfo> supplement = readServerOptions(dataDirectory + "//" + SERVER_OPTION_FILE, dataDirectory);
			
			// Null means the user file does not exist, which is not an error.
			if (supplement != null) {
				augmentServerConnectionInfo(structuredInfo, supplement);
			}
		}
		
		return structuredInfo;
	}
	
	/**
	 * A missing file gives an object whose fields are all null. Optional booleans, model size and
	 * text size stay null when their key is absent, so an unset value can be told apart from a
	 * saved false.
	 */
	private UserDefaults getUserDefaults() {
		String dataDirectory = FileManager.getAuroraApplicationDataDirectory();
		String file = dataDirectory + "//" + STARTUP_OPTION_FILE;
		UserDefaults defaults = new UserDefaults();
		
		InputStream input = FileManager.generalizedGetStream(file);
		if(input == null) {
			System.out.println("\tFile not found");
			return defaults;
		}
		
		ConfigObject config = new ConfigObject(input);
		
		defaults._serverName = config.getStringParam("server name");
		defaults._serverUrl = config.getStringParam("server URL");
		defaults._highMemUi = config.hasParam("high mem UI") ? config.getBooleanParam("high mem UI", false) : null;
		defaults._highMemBackEnd = config.hasParam("high mem back") ? config.getBooleanParam("high mem back", false) : null;
		defaults._estModelSize = config.hasParam("model size") ? config.getStringParam("model size") : null;
		defaults._memLimit = config.getIntegerParam("mem limit");
		defaults._useCachedJar = config.hasParam("use cached") ? config.getBooleanParam("use cached", false) : null;
		defaults._textSize = config.hasParam("text size") ? config.getDoubleParam("text size") : null;
		 
		
		defaults._javaLoc = config.getStringParam(JAVA_LOC);
		
		defaults._commandLine = config.getStringParam(COMMAND_LINE);
		
		// Closed only after ConfigObject has read the whole stream.
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return defaults;
	}
	
	/**
	 * Leaves out null values so an unset setting produces no line in the file.
	 */
	private void addDefaultIfNotNull(List<String> output, String param, Object value) {
		if (value != null) {
			output.add(param + "=" + value);
		}
	}
	
	/**
	 * Writes the line even for a null value, so an unset limit appears as "mem limit=null".
	 */
	private void addDefaultIfNullOrNot(List<String> output, String param, Object value) {
		output.add(param + "=" + value);
	}
	
	/**
	 * Rewrites the whole startup file from _userDefaults with a comment header; keys are those
	 * defined above.
	 */
	private void writeUserDefaults() {
		String dataDirectory = FileManager.getAuroraApplicationDataDirectory();
		List<String> output = new ArrayList<>();
		
		addDefaultIfNotNull(output, SERVER_NAME, _userDefaults._serverName);
		addDefaultIfNotNull(output, SERVER_URL, _userDefaults._serverUrl);
		
		addDefaultIfNotNull(output, HIGH_MEM_UI, _userDefaults._highMemUi);
		addDefaultIfNotNull(output, HIGH_MEM_BACK, _userDefaults._highMemBackEnd);
		addDefaultIfNotNull(output, MODEL_SIZE, _userDefaults._estModelSize);
		addDefaultIfNullOrNot(output, MEM_LIMIT, _userDefaults._memLimit);
		addDefaultIfNotNull(output, USE_CACHED, _userDefaults._useCachedJar);
		addDefaultIfNotNull(output, TEXT_SIZE, _userDefaults._textSize);
		
		addDefaultIfNotNull(output, JAVA_LOC, _userDefaults._javaLoc);
		addDefaultIfNotNull(output, COMMAND_LINE, _userDefaults._commandLine);
		
		dumpToFile(dataDirectory, STARTUP_OPTION_FILE, "// The properties in this file set the defaults for the Aurora startup helper", output);
	}
	
	/**
	 * Appends "ServerOption=name=url" and, when comments are set, a "name=comments" line, which
	 * readServerOptions reads back as that server's comment. createNewFile makes the file only if
	 * it is absent.
	 */
	private void saveServerOptionToUserDir(ServerConnectionInfo serverConnectionInfo) throws IOException {
		File serverOptionsFile = getServerOptionsFile();
		serverOptionsFile.createNewFile();
		try (FileWriter fw = new FileWriter(serverOptionsFile, true);
		     BufferedWriter bw = new BufferedWriter(fw);
		     PrintWriter pw = new PrintWriter(bw))
		{
	        // The leading newline puts the entry on its own line even when the file does not end
	        // with one.
	        pw.println("\n" + getServerOptionTextToSave(serverConnectionInfo));
			
			String serverComments = serverConnectionInfo.getComments();
			if (serverComments != null && !"".equals(serverComments)) {
	            pw.println(serverConnectionInfo._name + "=" + serverComments + "\n");
			}
		}
	}

	private File getServerOptionsFile() {
		String dataDirectory = FileManager.getAuroraApplicationDataDirectory();
		return new File(dataDirectory + "//" + SERVER_OPTION_FILE);
	}


	private String getServerOptionTextToSave(ServerConnectionInfo serverConnectionInfo) {
		return String.format("%s=%s=%s", SERVER_PARAM, serverConnectionInfo._name, serverConnectionInfo._url);
	}

	/**
	 * Returns null when the file cannot be opened, so callers can tell a missing file from a file
	 * with no valid entries, which gives an empty list.
	 */
	protected List<ServerConnectionInfo> readServerOptions(String path, String source) {
		System.out.println("Reading server options from " + path);
		InputStream input = FileManager.generalizedGetStream(path);
		if(input == null) {
			System.out.println("\tFile not found");
			return null;
		}
		
		ConfigObject config = new ConfigObject(input);
		List<ServerConnectionInfo> serverInfos = readServerOptions(config, source);
		
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return serverInfos;
	}

	/**
	 * The ServerOption value may be one string or a list of strings; any other type, including no
	 * value, prints a warning and returns an empty list. Each entry is parsed into name and URL,
	 * and a key equal to the server name supplies its comment.
	 */
	protected List<ServerConnectionInfo> readServerOptions(ConfigObject config, String source) {
		List<ServerConnectionInfo> connectionInfos = new ArrayList<>();
		Object serverParam = config.getParam(SERVER_PARAM);
		
		List<String> serverParamList = new ArrayList<>();
		if (serverParam instanceof String) {
			serverParamList.add((String) serverParam);
		} else if (serverParam instanceof List<?>) {
			// Unchecked cast: list elements are taken to be strings.
			serverParamList.addAll((List<String>) serverParam);
		} else {
			System.out.println("WARNING: ServerOption was unexpected type " + serverParam);
			return connectionInfos;
		}
		
		for (String server : serverParamList) {
			ServerConnectionInfo info = createServerConnectionInfo(server, source);
			
			if (info != null) {
				connectionInfos.add(info);

				// For example a line Dev=Test Server sets the comment of the server named Dev,
				// which the list then shows as Dev (Test Server).
				info._comments = config.getStringParam(info._name);
			}
		}
		
		return connectionInfos;
	}

	protected ServerConnectionInfo createServerConnectionInfo(String configLine, String source) {
		String [] nameUrl = configLine.split("=");
		if (nameUrl.length != 2) {
			System.out.println("Ignoring server configuration line " + configLine + "; expected <UI name>=<server URL>");
			return null;
		}

		return new ServerConnectionInfo(nameUrl[0], nameUrl[1], source);
	}
	
	protected void augmentServerConnectionInfo(StructuredServerInfo serverInfo, List<ServerConnectionInfo> newInfo) {
		for (ServerConnectionInfo info : newInfo) {
			augmentServerConnectionInfo(serverInfo, info);
		}
	}

	/**
	 * Merges one entry into the registry and, once the dialog exists, mirrors the change in the
	 * list model and restores a selection: the previously selected URL if it is still listed,
	 * otherwise the last entry matching the saved defaults. Before the dialog exists only the
	 * registry changes.
	 */
	protected void augmentServerConnectionInfo(StructuredServerInfo serverInfo, ServerConnectionInfo newInfo) {
		List<ServerConnectionInfo> removed = serverInfo.merge(newInfo);
		
		if (_selectionUi != null && _all != null) {
			
			boolean isValidUrl = newInfo._urlValid != null && newInfo._urlValid;
			if (!_all.isSelected() && !isValidUrl) {
				//Unless all servers are shown, a server not known to be valid is not added to the list.
				return;
			}
			
			ServerConnectionInfo selectedServer = _selectionUi._serverList.getSelectedValue();

			@SuppressWarnings("unchecked")
			DefaultListModel<ServerConnectionInfo> model = (DefaultListModel<ServerConnectionInfo>) _selectionUi._serverList.getModel();
			
			// ServerConnectionInfo does not override equals, so removeElement removes these exact
			// objects, the ones merge displaced.
			for (ServerConnectionInfo removedInfo : removed) {
				model.removeElement(removedInfo);
			}
			
			// Appended at the end of the visible list; refreshServerOptions later rebuilds it in
			// registry order.
			model.addElement(newInfo);
			
			int matchForSel = -1;
			int defaultIndex = -1;
			
			// A row matching the old selection is not also checked as a default; if several rows
			// match the defaults the last one wins.
			for (int i = 0; i < model.getSize(); ++i) {
				ServerConnectionInfo server = model.getElementAt(i);
				
				if (selectedServer != null && selectedServer._url.equals(server._url)) {
					matchForSel = i;
				} else if (server.isValidDefault(_userDefaults)) {
					defaultIndex = i;
				}
			}
			
			// Keeping the user's current choice takes priority over the default.
			if (matchForSel != -1) {
				_selectionUi._serverList.setSelectedIndex(matchForSel);
				return;
			}
			
			if (defaultIndex != -1) {
				_selectionUi._serverList.setSelectedIndex(defaultIndex);
			}
		}
	}

	/**
	 * Changes the registry and visible list only; the caller edits the option file.
	 */
	protected void removeServerConnectionInfo(StructuredServerInfo serverConnectionInfo, ServerConnectionInfo infoToRemove) {
		serverConnectionInfo.remove(infoToRemove);
		if (_selectionUi != null) {
			@SuppressWarnings("unchecked")
			DefaultListModel<ServerConnectionInfo> model = (DefaultListModel<ServerConnectionInfo>) _selectionUi._serverList.getModel();
			model.removeElement(infoToRemove);
		}
	}

	/**
	 * Probes one server: opens a JMS link, marks the URL valid once the link is created, sends one
	 * QueryServerOptions message and returns the servers listed in the reply's "server options"
	 * field. Returns null when no reply arrives or anything throws.
	 */
	protected class ServerQueryHelper {
		ServerConnectionInfo _server;
		String _url;
		
		ServerQueryHelper(ServerConnectionInfo server, String url) {
			_server = server;
			_url = url;
		}
		public List<ServerConnectionInfo> runServerOptionQuery() {
			try {
				
				System.out.println("Opening link to " + _url);
				JmsLink link = new JmsLink(false, "Client", "jms/topic.clientsToMetaServer", "jms/topic.metaServerToClients", 
						_url, MetaServerCommunicationInfo.CLIENT_METASERVER_JMS_CONFIG,
						CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT), MS_TO_WAIT_FOR_MS_LINK);
				
				// Getting past the JmsLink constructor counts as a valid URL; an exception from it
				// goes to the catch, which marks the URL invalid.
				_server._urlValid = true;
				// Repaints so the renderer can show the new status without rebuilding the list.
				updateServerList();
				
				System.out.println("Performing query on " + _url);
				
				// The 30000 argument is the wait handed to BlockingCommHelper; registering the
				// helper below lets showSelectionDialog cut that wait short.
				BlockingCommHelper commHelper = new BlockingCommHelper(link, null, 30000, null, "SendServerOptions");
				synchronized (_queryHelpers) {
					_queryHelpers.add(commHelper);
				}
				CommResult result = commHelper.performQueryWithResults(new AuroraMessage("QueryServerOptions"));
				// A reply marks the URL checked at once, so a prod or disaster server that answers
				// is not probed a second time.
				if (result.isReplyReceived()) {
					_server._queryReplied = true;
					_checkedUrls.add(_server._url);
					updateServerList();
				}
				synchronized (_queryHelpers) {
					_queryHelpers.remove(commHelper);
				}
				
				// Without a reply the result may be null, in which case null is returned.
				AuroraMessage replyMsg = (AuroraMessage) result.getResult();

				List<ServerConnectionInfo> serverConnectionInfo = replyMsg == null ? null : 
					(List<ServerConnectionInfo>) replyMsg.getField("server options");
				
				link.close();
				System.out.println("Closed link to " + _url);
				return serverConnectionInfo;
				
			} catch (Exception e) {
				System.out.println("Query failed: " + e.getMessage());
				
				String message = e.getMessage();
				// Both branches mark the URL invalid and repaint; the known connection messages
				// only skip the stack trace.
				if (message != null && (message.contains("Could not create connection") || message.contains("Cannot assign requested address"))) {
					_server._urlValid = false;
					updateServerList();
				} else {
					e.printStackTrace();
					_server._urlValid = false;
					updateServerList();
				}

				return null;
			}
		}
		
	}

	/**
	 * Builds the dialog and blocks until the modal dialog closes, then stops the probe loop and
	 * ends pending query waits so the background thread can wind down. Returns true only when the
	 * user pressed OK with a server selected.
	 */
	public boolean showSelectionDialog() {
		_selectionUi = new ServerSelectionUi();
		boolean ok = _selectionUi.showServerOptions();
		
		// The loop still finishes the probe it is running and sees this flag before its next pass.
		_continueQuerying = false;
		synchronized (_queryHelpers) {
			for (BlockingCommHelper queryHelper : _queryHelpers) {
				System.out.println("Forcibly terminating " + queryHelper.getLink().getUrl());
				queryHelper.stopWaiting();
			}
		}
		return ok;
	}

	/**
	 * Owns the dialog widgets read by the outer getters; the constructor fills the list and the
	 * advanced option defaults, and showServerOptions assembles and shows the modal dialog.
	 */
	public class ServerSelectionUi {
		JList<ServerConnectionInfo> _serverList;
		JComboBox<String> _sizeComboBox;
		JCheckBox _heavyUi;
		JCheckBox _heavyServer;
		boolean _isVerifyingMemLimit = false;
		JButton _advancedOptionsButton;
		
		AdvancedOptions _advancedOptions = new AdvancedOptions();

		public ServerSelectionUi() {
			initGui();
		}
		
		protected void initGui() {
			
			// Tooltip shows the URL and source of the row under the mouse, not of the selection.
			_serverList = new JList<ServerConnectionInfo>() {
		        @Override
		        public String getToolTipText(MouseEvent me) {
		            int index = locationToIndex(me.getPoint());
		            if(index > -1) {
			            ServerConnectionInfo item = getModel().getElementAt(index);
			            return item._url + " (" +  item._dataSource + ")";
		            }
		            return null;
		        }
		    };
		    
		    
		    // On right click or popup trigger, offers to copy the URL of the selected entry, which
		    // may differ from the row that was clicked.
		    _serverList.addMouseListener(new MouseAdapter() {
		        @Override
		        public void mousePressed(MouseEvent e) {
		        	if(!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e)) {
		        		return;
		        	}
		        	
		        	JPopupMenu menu = new JPopupMenu();
		        	
		        	final ServerConnectionInfo selConn = _serverList.getSelectedValue();
		        	
		        	if(selConn != null) {
		        		JMenuItem item = new JMenuItem("Copy Server URL for " + selConn._name);
		        		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		        		StringSelection selection = new StringSelection(selConn._url);
		        		item.addActionListener(evt -> {
		            		clipboard.setContents(selection, selection);
		        		});
		        		
		        		menu.add(item);

		    			// Places the menu at the row below the selection, for example at row 3
		    			// when row 2 is selected; below the last row getCellBounds gives null and
		    			// the mouse position is used.
		    			Rectangle rect = _serverList.getCellBounds(_serverList.getSelectedIndex() + 1, _serverList.getSelectedIndex() + 1);
		    			menu.show(_serverList, 5, (rect != null) ? rect.y : e.getY());
		        	}
		        }
		    });
		    
		    // Untested entries are gray italic, invalid ones red, valid ones that answered the
		    // query bold, and valid ones without a reply plain black.
		    _serverList.setCellRenderer(new DefaultListCellRenderer() {
		        public Component getListCellRendererComponent(
		                JList list,
		                Object value,
		                int index,
		                boolean isSelected,
		                boolean cellHasFocus)
		        {
		            Component c = super.getListCellRendererComponent(list, value,
		                index, isSelected, cellHasFocus); 
		            // The renderer component is reused for every row, so colour is reset before
		            // each cell; this also sets black text on selected rows.
		            c.setForeground(Color.black);
		            if (value instanceof ServerConnectionInfo) {
		            	ServerConnectionInfo serverInfo = (ServerConnectionInfo) value;
			            if (serverInfo._urlValid == null) { //untested
			            	c.setForeground(Color.gray);
			        		JLabel label =  (JLabel) c;
			        		Font labelFont = label.getFont();
			        		labelFont = labelFont.deriveFont(Font.ITALIC);
			        		label.setFont(labelFont);
			            } else if (serverInfo._urlValid) {
			            	if (serverInfo._queryReplied != null  && serverInfo._queryReplied) {
			            		JLabel label =  (JLabel) c;
			            		Font labelFont = label.getFont();
			            		labelFont = labelFont.deriveFont(Font.BOLD);
			            		label.setFont(labelFont);
			            	}
			            } else {
			            	c.setForeground(Color.red);
			            }
		            }
		            
		            return c;
		        }
		    });
		    
			// This first fill shows every registry entry regardless of filter; the refresh in
			// showServerOptions then applies the filter.
			DefaultListModel<ServerConnectionInfo> model = new DefaultListModel<>();
			_serverList.setModel(model);
			_serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			int defaultSel = -1;
			int counter = 0;
			// Locks the same list that merge, remove and getServerOptions lock, since the probe
			// thread may be changing the registry.
			synchronized (_serverInfo._orderedServers) {
				for (ServerConnectionInfo server : _serverInfo._orderedServers) {
					model.addElement(server);
					
					// The last matching entry becomes the preselected one.
					if (server.isValidDefault(_userDefaults)) {
						defaultSel = counter;
					}
					
					++counter;
				}
			}
			
			if (defaultSel != -1) {
				_serverList.setSelectedIndex(defaultSel);
			}
			
			
			// Saved settings seed the Advanced Options values; an empty saved Java location is
			// ignored.
			if (_userDefaults != null) {
				if (_userDefaults._memLimit != null) {
					_advancedOptions._clientXmx = _userDefaults._memLimit;
				}
				
				if (_userDefaults._useCachedJar != null) {
					_advancedOptions._useCachedClientJar = _userDefaults._useCachedJar;
				}
				
				if (_userDefaults._javaLoc != null && !"".equals(_userDefaults._javaLoc)) {
					_advancedOptions._javaLocation = _userDefaults._javaLoc;
				}

				if (_userDefaults._commandLine != null) {
					_advancedOptions._commandLine = _userDefaults._commandLine;
				}
			}
			
			// Falls back to the configuration default so the Advanced Options dialog shows the
			// command line that would be used.
			if (_advancedOptions._commandLine == null) {
				_advancedOptions._commandLine = _defaultCommandLine;
			}
			
			// The action keeps this same AdvancedOptions object, so edits made in its dialog are
			// what the outer getters read.
			_advancedOptionsButton = new JButton(new ShowAdvancedOptionsUiAction(_advancedOptions));
		}

		/**
		 * Can be called from any thread: the rebuild is queued to the event thread, clears the
		 * model, re-adds registry entries that pass the filter and reselects the old choice if it
		 * is still shown.
		 */
		public void refreshServerOptions() {
			System.out.println("Refreshing options:");
			System.out.println(_serverInfo.toString());
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ServerConnectionInfo selection = _serverList.getSelectedValue();

					((DefaultListModel<?>) _serverList.getModel()).removeAllElements();
					
					synchronized (_serverInfo._orderedServers) {
						for (ServerConnectionInfo serverInfo : _serverInfo._orderedServers) {
							if (shouldDisplayServer(serverInfo)) {
								((DefaultListModel<ServerConnectionInfo>) _serverList.getModel()).addElement(serverInfo);
							}
						}
					}
					
					if (selection != null) {
						// If the old selection is filtered out nothing is selected afterwards.
						_serverList.setSelectedValue(selection, true);
					}
				}
			});
		}

		/**
		 * Exactly one button is selected, since they share a ButtonGroup and Valid starts
		 * selected. A null _urlValid counts as untested, so it shows only under All or Untested.
		 */
		protected boolean shouldDisplayServer(ServerConnectionInfo serverInfo) {
			if (_all.isSelected()) {
				return true;
			}
			
			if (_showValid.isSelected()) {
				if (serverInfo._urlValid != null && serverInfo._urlValid) {
					return true;
				}
				
				return false;
			}
			
			if (_inValid.isSelected()) {
				if (serverInfo._urlValid != null && !serverInfo._urlValid) {
					return true;
				}
				
				return false;
			}
			
			if (_untested.isSelected()) {
				if (serverInfo._urlValid == null) {
					return true;
				}
				
				return false;
			}
			
			return false;
		}
		
		/**
		 * Builds the welcome text, the server panel with filter and toolbar, the memory panel and
		 * the advanced button, then returns showDialog's result.
		 */
		public boolean showServerOptions() {
			JPanel contentPane = new JPanel(new MigLayout("wrap 1, insets 0"));
			
			contentPane.add(getWelcomeMessageDisplay(), "w 700, growx");
			
			JPanel serverPanel = new JPanel(new MigLayout("wrap 1"));
			
			UIManager.getLookAndFeelDefaults();
			TitledBorder titledBorder = BorderFactory.createTitledBorder("Aurora Environment");
			Font titleFont = titledBorder.getTitleFont().deriveFont(Font.BOLD);
			// Title font is bold and scaled by the default text factor, and the memory panel title
			// reuses it.
			titleFont = titleFont.deriveFont(titleFont.getSize() * DEFAULT_TEXT_SIZE);
			titledBorder.setTitleFont(titleFont);
			
			serverPanel.add(new JLabel("Show Servers:"));
			
			_showValid = new JRadioButton("Valid");
			_inValid = new JRadioButton("Invalid");
			_untested = new JRadioButton("Untested");
			_all = new JRadioButton("All");
			
			// Valid is the starting filter and must be set before the refresh below reads the
			// buttons.
			_showValid.setSelected(true);
			
			ButtonGroup bg = new ButtonGroup();
			bg.add(_showValid);
			bg.add(_inValid);
			bg.add(_untested);
			bg.add(_all);
			
			Enumeration<AbstractButton> options = bg.getElements();
			while (options.hasMoreElements()) {
				AbstractButton button = options.nextElement();
				// Every filter change rebuilds the list.
				button.addActionListener(e -> refreshServerOptions());
			}
			
			Box row0 = Box.createHorizontalBox();
			row0.add(_showValid);
			row0.add(_all);
			row0.add(Box.createHorizontalGlue());
			serverPanel.add(row0);
			
			// Applies the Valid filter to the list that initGui filled with every entry.
			refreshServerOptions();
			
			serverPanel.setBorder(titledBorder);
			serverPanel.add(new JLabel("Please select the server that you want to connect to."));
			serverPanel.add(new JScrollPane(_serverList), "h 100, push, grow");
			
			contentPane.add(serverPanel, "growx");
			
			JToolBar toolbar = getToolBar();
			
			serverPanel.add(toolbar);
			
			serverPanel.add(new JLabel("     Servers shown in black have been tested and responded appropriately."));
			serverPanel.add(new JLabel("     Servers shown in red could not be contacted and are unlikely to support connections right now."));
			serverPanel.add(new JLabel("     Servers shown in gray have not yet been tested."));
			
			JPanel memoryPanel = new JPanel(new MigLayout("wrap 1"));

			titledBorder = BorderFactory.createTitledBorder("Memory Configuration");
			titledBorder.setTitleFont(titleFont);
			
			memoryPanel.setBorder(titledBorder);
			
			memoryPanel.add(new JLabel("Memory limits are set on startup. Please help us determine the appropriate memory limits."), "wrap");
			
			// The two largest sizes raise the calculated base memory and switch on high memory
			// mode.
			String[] sizes = {"<1K", "1-5K", "5-10K", "10-25K", "25K+"};
			
			JPanel modelSizePanel = new JPanel(new FlowLayout());
			_sizeComboBox = new JComboBox<>(sizes);
			modelSizePanel.add(new JLabel("Model Size: About how many jobs will your model have?"));
			modelSizePanel.add(_sizeComboBox, "wrap");
			_sizeComboBox.setToolTipText("This will help auto-set your memory configurations more effectively.");
			
			// Restores the saved size; otherwise the second choice is selected, so the combo is
			// never empty here.
			if (_userDefaults != null && _userDefaults._estModelSize != null) {
				_sizeComboBox.setSelectedItem(_userDefaults._estModelSize);
			} else {
				_sizeComboBox.setSelectedItem("1-5K");
			}
			
			
			memoryPanel.add(modelSizePanel);

			_heavyUi = new JCheckBox("request high memory UI");
			_heavyUi.setToolTipText("<html>Select if you use a lot of display tabs and/or large unfiltered PERT charts.<br>May reduce your ability to run multiple Aurora sessions simultaneously.</html>");
			
			// The saved state is restored before the listener is added, so startup does not raise
			// the confirmation prompt.
			if (_userDefaults != null && _userDefaults._highMemUi != null) {
				_heavyUi.setSelected(_userDefaults._highMemUi);
			}
			// Asks for confirmation only when the box becomes ticked. _isVerifyingMemLimit keeps
			// the setSelected calls inside the handler, which fire item events, from asking again;
			// the flag is shared with the analytics box.
			_heavyUi.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if(!_isVerifyingMemLimit && _heavyUi.isSelected()) {
						_isVerifyingMemLimit = true;
						int response = JOptionPane.showConfirmDialog(_heavyUi, 
								"Using a high memory UI may put a greater load on your computer.\nIt is not recommended if you are running other high-load programs, or multiple Aurora sessions.\nAre you sure you want to use the high-memory UI?", 
								"Confirm High Memory", JOptionPane.YES_NO_OPTION);
							// Only an explicit No unticks the box; closing the prompt keeps it
							// ticked.
							if(JOptionPane.NO_OPTION == response) {
								_heavyUi.setSelected(false);
							} else {
								_heavyUi.setSelected(true);
							}
						_isVerifyingMemLimit = false;
					}
				}
			});
			memoryPanel.add(_heavyUi, "wrap");
			
			_heavyServer = new JCheckBox("configure for high memory analytics");
			_heavyServer.setToolTipText("Select if you plan to do a multi-run analysis (e.g. Monte Carlo or Multi-Line Analysis).");
			
			if (_userDefaults != null && _userDefaults._highMemBackEnd != null) {
				_heavyServer.setSelected(_userDefaults._highMemBackEnd);
			}
			// Same confirmation pattern as the UI box, sharing the guard flag.
			_heavyServer.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if(!_isVerifyingMemLimit && _heavyServer.isSelected()) {
						_isVerifyingMemLimit = true;
						int response = JOptionPane.showConfirmDialog(_heavyServer, 
								"Using a high memory server session will put a greater load on the Aurora server.\nIf you are planning to run an extremely large experimental analysis, please contact Aurora support about running it in a test environment.\nAre you sure you want to proceed?", 
								"Confirm High Memory", JOptionPane.YES_NO_OPTION);
							if(JOptionPane.NO_OPTION == response) {
								_heavyServer.setSelected(false);
							} else {
								_heavyServer.setSelected(true);
							}
						_isVerifyingMemLimit = false;
					}
				}
			});
			memoryPanel.add(_heavyServer, "wrap");

			
			contentPane.add(memoryPanel, "growx");
			contentPane.add(_advancedOptionsButton);
			
			// No parent is passed, so showDialog asks DialogManager for one.
			boolean ok = showDialog("Select Server", contentPane, Dialog.ModalityType.APPLICATION_MODAL, new DefaultButtonsHelper(true), null);
			
			return ok;
		}
		
		/**
		 * Refresh, Add Server and Remove Server buttons; Remove is enabled only while a row is
		 * selected.
		 */
		protected JToolBar getToolBar() {
			JToolBar toolbar = new JToolBar();
			
			JButton refreshButton = new JButton("Refresh", REFRESH_ICON);
			refreshButton.addActionListener(e -> refreshServerOptions());
			toolbar.add(refreshButton);
			refreshButton.setToolTipText("This forcibly updates the server list. It is not usually necessary, but can be used if the server list gets stuck for some reason.");

			JButton addButton = new JButton(new AddNewServerOptionAction());
			addButton.setIcon(ADD_ICON);
			toolbar.add(addButton);
			addButton.setToolTipText("This opens a dialog that allows you to define an additional server that you would like to be able to connect to.");

			RemoveSelectedServerAction removeAction = new RemoveSelectedServerAction();
			
			// runNow sets the starting state, disabled when nothing is preselected.
			linkActionEnabledStateToListSelection(removeAction, _serverList, true);
			
			JButton removeButton = new JButton(removeAction);
			toolbar.add(removeButton);
			removeButton.setToolTipText("This removes the server from the list for this and future sessions, if it is included based on user configurations.");
			
			return toolbar;
		}
		
		/**
		 * HTML table with the logo image from a class resource on the left and the welcome text on
		 * the right.
		 */
		private JEditorPane getWelcomeMessageDisplay() {
			StringBuilder sb = new StringBuilder();
			
			String pathToAuroraLogo = getClass().getResource("Aur_icon128.png").toExternalForm();	
			sb.append("<table><tr>");
			sb.append("<td valign=\"top\">");
			sb.append(String.format("<img src=\"%s\">", pathToAuroraLogo));
			sb.append("</td>");
			sb.append("<td>");
			sb.append(getWelcomeMessageIntro());
			sb.append(String.format("<br><br>For more information, click the %s menu item under the Help menu.",
					ShowGettingStartedDialogAction.TEXT));
			sb.append("</td>");
			sb.append("</tr></table>");
			
			return createReadOnlyHtmlDisplay(sb.toString());
		}
		
	}
	
	/**
	 * Shared by the welcome panel and the Getting Started dialog; it names the Add Server button
	 * by its title.
	 */
	private static String getWelcomeMessageIntro(){
		StringBuilder sb = new StringBuilder();
		sb.append("Welcome to Aurora!");
		sb.append(String.format("<br><br>This dialog allows you to specify your desired Aurora environment. " +
			"If you don't see the environment that you want to use, please use the %s button to specify the descriptive name and URL of the server.",
			AddNewServerOptionAction.TITLE));
		return sb.toString();
	}
	
	/**
	 * Read-only, transparent HTML pane; HONOR_DISPLAY_PROPERTIES makes the HTML text use the
	 * component font, here the default label font.
	 */
	private static JEditorPane createReadOnlyHtmlDisplay(String html){
		JEditorPane htmlDisplay = new JEditorPane("text/html", html);
    	htmlDisplay.setEditable(false);
    	htmlDisplay.setOpaque(false);
    	htmlDisplay.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    	htmlDisplay.setFont(new JLabel().getFont());
    	return htmlDisplay;
	}
	
	
	/**
	 * Wraps the content in a scroll pane with a menu bar and OK plus optional Cancel buttons. OK
	 * is refused while no server is selected. Returns true only after an accepted OK; Cancel or
	 * closing the window leaves it false.
	 */
	public boolean showDialog(String title, Component content, Dialog.ModalityType modality, ButtonsHelper buttonsHelper,
			Window parent) {
		if(parent == null) {
			parent = DialogManager.getInstance().requestDialogParent();
		}
		final JDialog dialog = new HighlightedDialog(parent, title, modality);

        dialog.setJMenuBar(getMenuBar());
        
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(content);
	    wrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	    JPanel contentPane = new JPanel(new BorderLayout());
	    JScrollPane scrollPane = new JScrollPane(wrapper);
	    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	    
		contentPane.add(scrollPane, BorderLayout.CENTER);

		// A one-element array lets the button action record the result for this method to return.
		final boolean[] returnValue = new boolean[1];
		
		final JButton closeButton = new JButton(new AbstractAction(buttonsHelper.getOkButtonText()) {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if (_selectionUi._serverList.getSelectedValue() == null) {
					JOptionPane.showMessageDialog(dialog, "Please select a server or click cancel.", "No Server Selected", JOptionPane.ERROR_MESSAGE);
					return;
				}
				returnValue[0] = true;
				
				// If the helper keeps the dialog open, the modal setVisible call below keeps
				// blocking.
				if(buttonsHelper.shouldCloseDialogOnOkClick()) {
					dialog.dispose();
				}
				buttonsHelper.okButtonClicked();
			}
		});

        // sg puts both buttons in one MigLayout size group so they get equal width.
        MigLayout spacerLayout = new MigLayout("center");
        if (buttonsHelper.shouldIncludeCancelButton()) {
        	spacerLayout.setColumnConstraints("[sg,fill][sg,fill]");
        }
        JPanel spacer = new JPanel(spacerLayout);
        spacer.add(closeButton);
        
        if (buttonsHelper.shouldIncludeCancelButton()) {
        	JButton cancelButton = new JButton(new AbstractAction(buttonsHelper.getCancelButtonText()) {
    			private static final long serialVersionUID = 1L;
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				dialog.dispose();
    			}
    		});
        	spacer.add(cancelButton);
        }
        contentPane.add(spacer, BorderLayout.SOUTH);
        
        dialog.setContentPane(contentPane);
        // Enter triggers OK.
        dialog.getRootPane().setDefaultButton(closeButton);
        
        // Saved text size or the default is set before pack, so any font change it makes is
        // measured when the dialog is sized.
        float factor = _userDefaults._textSize == null ? DEFAULT_TEXT_SIZE : _userDefaults._textSize.floatValue();
        System.out.println("Setting text size to " + factor);
    	_textSizeManager.setFactor(factor);
    	
        dialog.pack();
        
    	// Margins are added to the packed size and capped by the parent or screen; for example a
    	// 760x900 pack in a 1280x1024 parent gives min(800, 1240) by min(960, 984), that is
    	// 800x960.
    	final int borderWidth = 40;
    	final int borderHeight = 60;

    	int maxWidth = parent != null ? parent.getWidth() - borderWidth : Toolkit.getDefaultToolkit().getScreenSize().width;
    	int width = Math.min(dialog.getWidth()+borderWidth, maxWidth);
    	
        int maxHeight = parent != null ? parent.getHeight() - 40 : Toolkit.getDefaultToolkit().getScreenSize().height - 20;
        int height = Math.min(dialog.getHeight()+borderHeight, maxHeight);
        
        // Keeps the dialog at least 10 pixels in each direction when the limits come out tiny or
        // negative.
        if (width < 10) {
        	System.out.println("Overriding default width (" + width + ")");
        	width = 10;
        }
        if (height < 10) {
        	System.out.println("Overriding default heigh (" + height + ")");
        	height = 10;
        }
        dialog.setSize(width, height);
        
        
        dialog.setLocationRelativeTo(parent);
        // Blocks here until the modal dialog is disposed, then reports what the OK action
        // recorded.
        dialog.setVisible(true);
        return returnValue[0];
	}
	
	/**
	 * Display menu scales text up or down; Help menu holds the help page and Getting Started
	 * items.
	 */
	private JMenuBar getMenuBar(){
		JMenu displayMenu = new JMenu("Display");
		displayMenu.add(new RunnableAction("Text Size -", _textSizeManager::decreaseTextSize));
		displayMenu.add(new RunnableAction("Text Size +", _textSizeManager::increaseTextSize));
		
		JMenu helpMenu = new JMenu("Help");
		helpMenu.add(new ShowHelpPageAction());
		helpMenu.add(new ShowGettingStartedDialogAction());
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(displayMenu);
		menuBar.add(helpMenu);
		return menuBar;
	}

	/**
	 * Only repaints, on the event thread, so status changes show through the renderer; the filter
	 * is not reapplied until refreshServerOptions runs.
	 */
	protected void updateServerList() {
		SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (_selectionUi != null && _selectionUi._serverList != null) {
						_selectionUi._serverList.repaint();
					}
				}
			});
	}

	/**
	 * Server registry that keeps insertion order and lookups by name and by URL; merge keeps each
	 * name and each URL present at most once.
	 */
	public static class StructuredServerInfo {
		List<ServerConnectionInfo> _orderedServers = new ArrayList<>();
		Map<String, ServerConnectionInfo> _nameToServer = new HashMap<>();
		Map<String, ServerConnectionInfo> _urlToServer = new HashMap<>();
		
		public StructuredServerInfo() {
			
		}

		public StructuredServerInfo(List<ServerConnectionInfo> basis) {
			if (basis == null) return;
			for (ServerConnectionInfo info : basis) {
				merge(info);
			}
		}
		
		@Override
		public String toString() {
			// One "name: url" line per server, in registry order.
			List<String> serverInfo = _orderedServers.stream().map(s -> s.getRichString()).collect(Collectors.toList());
			return Joiner.on("\n").join(serverInfo);
		}

		/**
		 * Copies under the list lock so another thread can iterate the result while the registry
		 * changes.
		 */
		public List<ServerConnectionInfo> getServerOptions() {
			synchronized (_orderedServers) {
				return new ArrayList<>(_orderedServers);
			}
		}

		/**
		 * Removes any entry with the same URL, carrying its test status over, and any entry with
		 * the same name, then appends the new one. For example with A at url1 and B at url2,
		 * merging C named B at url1 removes A and B, returns [A, B] and leaves C last.
		 */
		public List<ServerConnectionInfo> merge(ServerConnectionInfo newSource) {
			List<ServerConnectionInfo> removed = new ArrayList<>();
			
			if (_urlToServer.containsKey(newSource._url)) {
				ServerConnectionInfo old = _urlToServer.get(newSource._url);
				remove(_urlToServer.get(newSource._url));
				removed.add(old);
				
				//replace, keeping the test state of the old entry
				newSource._urlValid = old._urlValid;
				newSource._numTimesChecked = old._numTimesChecked;
				newSource._queryReplied = old._queryReplied;
			}
			
			// A name-only match does not pass on test status, so an entry with a new URL starts
			// untested.
			if (_nameToServer.containsKey(newSource._name)) {
				ServerConnectionInfo old = _nameToServer.get(newSource._name);
				remove(old);
				removed.add(old);
			}
			
			_nameToServer.put(newSource._name, newSource);
			_urlToServer.put(newSource._url, newSource);
			synchronized (_orderedServers) {
				_orderedServers.add(newSource);
			}
			
			return removed;
		}

		/**
		 * Drops the entry's name and URL keys and the object itself from the ordered list.
		 */
		protected void remove(ServerConnectionInfo info) {
			_nameToServer.remove(info._name);
			_urlToServer.remove(info._url);
			synchronized (_orderedServers) {
				_orderedServers.remove(info);
			}
		}
		
	}
	
	/**
	 * One server option. _urlValid is null until probed, true once a link opened and false after a
	 * failure; _queryReplied marks an answered query. Only name, URL, default flag and source
	 * cross the wire, so received entries arrive untested unless merge copies status from an entry
	 * with the same URL.
	 */
	public static class ServerConnectionInfo implements Externalizable {
		private static final long serialVersionUID = -6271313947130765528L;
		String _name;
		String _url;
		boolean _isDefault = false;
		String _dataSource;
		String _comments;
		Boolean _urlValid = null;
		Boolean _queryReplied = null;
		int _numTimesChecked = 0;
		
		/**
		 * Externalizable needs a public no-argument constructor to recreate the object when
		 * reading.
		 */
		public ServerConnectionInfo() {}
		
		public ServerConnectionInfo(String name, String url, String dataSource) {
			_name = name;
			_url = url;
			_dataSource = dataSource;
		}
		
		public String getComments() {
			return _comments;
		}
		
		/**
		 * With saved defaults, matches by saved name or URL. With none, any entry with prod in its
		 * name or URL that is not known to be invalid qualifies.
		 */
		public boolean isValidDefault(UserDefaults userDefaults) {
			if (userDefaults != null) {
				if (userDefaults._serverName != null && userDefaults._serverName.equals(_name)) {
					return true;
				}
				
				if (userDefaults._serverUrl != null && userDefaults._serverUrl.equals(_url)) {
					return true;
				}
			} else if ((_name.toLowerCase().contains("prod") || _url.toLowerCase().contains("prod"))
					&& (_urlValid == null || _urlValid)) {
				//If not populated by the user, assuming prod works is a good bet.
				return true;
			}
			
			return false;
		}

		@Override
		public String toString() {
			// List label; for example Dev with comment Test Server shows as Dev (Test Server).
			return _name + (_comments != null ? (" (" + _comments + ")") : "");
		}
		
		public String getRichString() {
			return _name + ": " + _url;
		}

		public void setDataSource(String dataSource) {
			_dataSource = dataSource;
		}
		
		/**
		 * Reads fields in the same order writeExternal writes them.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_name = (String) in.readObject();
			_url = (String) in.readObject();
			_isDefault = in.readBoolean();
			_dataSource = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_url);
			out.writeBoolean(_isDefault);
			out.writeObject(_dataSource);
		}

	}
	

    /**
     * Last-used startup settings, read from and written to the startup option file.
     */
    protected class UserDefaults{
    	protected String _serverName;
    	protected String _serverUrl;
    	protected Boolean _highMemUi;
    	protected Boolean _highMemBackEnd;
    	protected String _estModelSize;
    	protected Integer _memLimit;
    	protected Boolean _useCachedJar;
    	protected Double _textSize;
    	protected String _javaLoc;
    	protected String _commandLine;
    	protected boolean _saveSettings = true;
    	
        public UserDefaults(){}

        /**
         * True when saving is enabled and any setting other than text size is present.
         */
        public boolean saveConfigurations() {
        	if (!_saveSettings) {
        		return false;
        	}
        	
        	return _serverName != null || _serverUrl != null ||
        		_highMemUi != null || _highMemBackEnd != null || _estModelSize != null
        		|| _memLimit != null || _useCachedJar != null || _javaLoc != null
        		|| _commandLine != null
        		
        		;
        }
    }

	/**
	 * Asks for a name and URL in a modal dialog, then registers the server, restarts probing if
	 * the loop had ended and appends the entry to the user option file.
	 */
	private class AddNewServerOptionAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;
		private static final String TITLE = "Add Server";

		private AddNewServerOptionAction() {
			super(TITLE);
		}
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			Window parent = getParentWindow(((Component) evt.getSource()));

			NewServerSettingsInputUI inputUI = new NewServerSettingsInputUI();
			JPanel inputPanel = inputUI.getPanel();
			
			JDialog dialog = new JDialog(parent, TITLE, Dialog.ModalityType.APPLICATION_MODAL);
			dialog.getContentPane().add(inputPanel);
			dialog.pack();
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			
			if (inputUI.userClickedOK()) {
				ServerConnectionInfo newServerConnectionInfo = createServerConnectionInfo(inputUI);
				// Merged before the loop restarts so the loop finds the new URL; if that URL is
				// already listed and checked, the replacement inherits its status and is not
				// probed again.
				ServerOptionHelper.this.augmentServerConnectionInfo(_serverInfo, newServerConnectionInfo);
				startServerHealthQueryLoop();
				try {
					saveServerOptionToUserDir(newServerConnectionInfo);
				} catch (IOException exc) {
					exc.printStackTrace();
				}
			}
		}

		private ServerConnectionInfo createServerConnectionInfo(NewServerSettingsInputUI inputUI) {
			Pair<String, String> nameUrlPair = inputUI.getUserInput();
			
			String name = nameUrlPair.first;
			String url = nameUrlPair.second;
			String dataSource = FileManager.getAuroraApplicationDataDirectory();
			
			ServerConnectionInfo serverInfo = new ServerConnectionInfo(name, url, dataSource);
			// The Test Server comment is saved as a name=comment line and shown in parentheses in
			// the list.
			serverInfo._comments = inputUI.isTestServer() ? "Test Server" : null;
			return serverInfo;
		}
	}

	/**
	 * Removes a user-defined server from the registry, the list and the user option file; servers
	 * from any other source are refused with a message.
	 */
	private class RemoveSelectedServerAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private RemoveSelectedServerAction() {
			super("Remove Server", DELETE_ICON);
		}
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			
			// The button is enabled only while a row is selected, so a value is present here.
			ServerConnectionInfo infoToRemove = _selectionUi._serverList.getSelectedValue();
			
			String dataDirectory = FileManager.getAuroraApplicationDataDirectory();
			// Only entries whose source is the data directory path came from the user file and can
			// be removed.
			if (!infoToRemove._dataSource.equals(dataDirectory)) {
				Window parent = getParentWindow(((Component) evt.getSource()));
				String format =
					"<html>This server's information came from %s.<br><br>" +
					"You can only remove servers that are defined in your user configurations.</html>";
				String message = String.format(format, infoToRemove._dataSource);
				JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			removeServerConnectionInfo(_serverInfo, infoToRemove);
			
			String lineToDeleteInFile = getServerOptionTextToSave(infoToRemove);
			try {
				// Deletes lines equal to the saved text; a hand-edited line that differs stays,
				// and so does the server's comment line.
				removeLinesFromFile(getServerOptionsFile(), line->line.equals(lineToDeleteInFile));
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Shows the advanced dialog seeded with the calculated memory, and on OK copies the input into
	 * the shared AdvancedOptions and updates the saved Java location, command line and memory
	 * limit.
	 */
	private class ShowAdvancedOptionsUiAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;
		private static final String TITLE = "Advanced Options";
		
		private AdvancedOptions _advancedOptions = new AdvancedOptions();

		private ShowAdvancedOptionsUiAction(AdvancedOptions advancedOptions) {
			super("Advanced Options...");
			_advancedOptions = advancedOptions;
		}
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			Window parent = getParentWindow(((Component) evt.getSource()));

			AdvancedOptionsUI inputUI = new AdvancedOptionsUI(_advancedOptions, getCalculatedClientXmx());
			JPanel inputPanel = inputUI.getPanel();
			
			JPanel outerPanel = new JPanel(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(inputPanel);			
			outerPanel.add(scrollPane, BorderLayout.CENTER);
			
			JPanel buttonPanel = inputUI.getButtonPanel();
			outerPanel.add(buttonPanel, BorderLayout.SOUTH);
			
			JDialog dialog = new JDialog(parent, TITLE, Dialog.ModalityType.APPLICATION_MODAL);
			dialog.getContentPane().add(outerPanel);
			dialog.pack();
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			
			if (inputUI.userClickedOK()) {
				
				inputUI.applyUserInput();
				
				// Runs the same existence checks as at launch; a result of jre or none is saved as
				// default so the next run starts from the default location.
				String javaLoc = getJavaLocation();
				if (javaLoc == null || "jre".equals(javaLoc)) {
					javaLoc = "default";
				}
				_userDefaults._javaLoc = javaLoc;
				
				// An override is saved only when it differs from the configuration default;
				// otherwise a saved override becomes an empty string, which getCommandLineArgs
				// treats as use the default.
				if (_advancedOptions._commandLine != null && !_defaultCommandLine.equals(_advancedOptions._commandLine)) {
					_userDefaults._commandLine = _advancedOptions._commandLine;
				} else if (_userDefaults._commandLine != null) {
					_userDefaults._commandLine = "";
				}
				
				// Switching back to the calculated default while a limit is saved asks whether to
				// keep it; answer No (value 1) clears the saved limit and Yes keeps it.
				if (_userDefaults != null && _userDefaults._memLimit != null && inputUI.isDefaultMemory()) {
					if (1 == JOptionPane.showConfirmDialog(((Component) evt.getSource()), 
							"You changed from a memory limit of " + _userDefaults._memLimit + " megs to the calculated default.\n"
								+ "Do you want to keep your old limit of " + _userDefaults._memLimit + " for future sessions?", "Remember Previous Configuration?", JOptionPane.YES_NO_OPTION)) {
						_userDefaults._memLimit = null;
					}
				} else if (!inputUI.isDefaultMemory() && inputUI._userEditedMemory) {
					
					// Answer Yes (value 0) saves the edited limit as the default for future runs.
					if (0 == JOptionPane.showConfirmDialog(((Component) evt.getSource()), 
							"Do you want to update your default memory limit?", "Remember Configuration?", JOptionPane.YES_NO_OPTION)) {
						if (_userDefaults == null) {
							_userDefaults = new UserDefaults();
						}
						_userDefaults._memLimit = _advancedOptions._clientXmx;
					}
				}
			}
		}
	}
	
	/**
	 * Mutable option holder shared by the selection UI, the advanced dialog and the outer getters;
	 * a null field means no override.
	 */
	static class AdvancedOptions {
		boolean _useCachedClientJar = false;
		Integer _clientXmx;
		String _quickStartContext = "";
		String _javaLocation = null;
		String _commandLine = null;
	}
	
	/**
	 * The path is resolved relative to this class's package.
	 */
	public static Icon loadIcon(String file) {
		return loadIconFromUrl(ServerOptionHelper.class.getResource(file));
	}
	
	/**
	 * Loads an image as an ImageIcon
	 * @return ImageIcon loaded from a resource (null if file cannot be loaded)
	 */
	public static Icon loadIconFromUrl(URL location) {
		// Any exception while loading is printed and yields a null icon.
		try {
			return new ImageIcon(location);
		} catch(Exception e) {
			e.printStackTrace(System.out);
			return null;
		}
	}	
	/**
	 * Components inside a popup menu have no window ancestor, so the window of the popup's invoker
	 * is used; the result can still be null.
	 */
	public static Window getParentWindow(Component component) {
		Window window = SwingUtilities.getWindowAncestor(component);
		if(window == null) {
			JPopupMenu popupMenu = ((JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, component));
			if(popupMenu != null) {
				Component invoker = popupMenu.getInvoker();
				window = SwingUtilities.getWindowAncestor(invoker);
			}
		}
		
		return window;
	}
	
	/**
	 * Keeps the action enabled exactly while the list has a selection; runNow applies the rule at
	 * once instead of waiting for the first selection change.
	 */
	public static void linkActionEnabledStateToListSelection(AbstractAction action, JList<?> list, boolean runNow) {
		Runnable enabler = new Runnable() {
			public void run() {
				action.setEnabled(list.getSelectedIndex() != -1);
			}
		};

		list.addListSelectionListener(new ListSelectionListener() {
			@Override public void valueChanged(ListSelectionEvent e) {
				enabler.run();
			}
		});
		
		if(runNow) {
			enabler.run();
		}
	}
	
	/**
	 * Removes lines from a file on which the supplied filter outputs true.
	 */
	public static void removeLinesFromFile(File file, Function<String, Boolean> filterFn) throws IOException {
		// Keeps every line the filter rejects, then rewrites the whole file; println ends each
		// kept line with the platform line separator.
		List<String> lines = new ArrayList<>();
		try (FileReader fr = new FileReader(file);
			 BufferedReader br = new BufferedReader(fr))
		{
		    String line;
		    while((line = br.readLine()) != null) {
		    	if (!filterFn.apply(line)) {
		    		lines.add(line);
		    	}
		    }
		}
		try (FileWriter fw = new FileWriter(file, false);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw))
		{
			lines.forEach(pw::println);
		}
	}

    /**
     * Writes a list to a file, one entry per line
     * @param fileName Exact name and extension of the file (i.e. readme.txt); does NOT include the path
     */
    public static <T> void dumpToFile(String currentDirectory, String fileName, String firstLine, List<T> list){
        // Overwrites the file, skips null items and prints rather than throws any error; the
        // directory and file name are joined with a backslash.
        try{
            String path = currentDirectory + "\\" + fileName;
            File file = new File(path);
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter writer = new BufferedWriter(fileWriter);

            if(firstLine != null){
            	writer.write(firstLine);
                writer.newLine();
            }
            
            for(T item: list){
            	if (item == null) continue;
                writer.write(item.toString());
                writer.newLine();
            }

            writer.close();
            fileWriter.close();
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    /**
     * Reads the resource line by line in the default charset, ending each line with the platform
     * separator.
     */
    private static String readFile(URL fileURL) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line = null;
        try (InputStream is = fileURL.openStream(); 
            InputStreamReader isr = new InputStreamReader(is); 
            BufferedReader br = new BufferedReader(isr); ) {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(System.lineSeparator());
            }
        }

        return sb.toString();
    }
	

    /**
     * The help dialog is built on the first click and kept, so later clicks only show it again;
     * its height is capped at the screen height minus 20.
     */
    private class ShowHelpPageAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private static final String TITLE = "Help";
        private static final String TEXT = TITLE + "...";

        private JDialog _dialog;

        private ShowHelpPageAction() {
            super(TEXT);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (_dialog == null) {

                Window parent = getParentWindow(((Component) evt.getSource()));
                _dialog = createDialog(parent);
                // Nothing is cached after a failed read, so the next click tries again.
                if (_dialog == null) {
                	System.out.println("ERROR: could not get dialog to show help");
                	return;
                }

                _dialog.pack();

                int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
                if (_dialog.getHeight() > screenHeight - 20) {
                	_dialog.setSize(_dialog.getWidth(), screenHeight - 20);
                }                
            }

            _dialog.setVisible(true);
        }

        private JDialog createDialog(Window parent) {
            URL helpPageURL = getClass().getResource("helpPage.html");
            String html;
            try {
                html = readFile(helpPageURL);
            } catch (IOException exc) {
                exc.printStackTrace();
                return null;
            }
            
            JEditorPane helpPageDisplay = createReadOnlyHtmlDisplay(html);
            helpPageDisplay.setCaretPosition(0);
            
            JButton closeButton = new JButton(new CloseDialogAction());

            JPanel panel = new JPanel(new MigLayout("wrap 1"));
            panel.add(new JScrollPane(helpPageDisplay), "w 1000, push, grow");
            panel.add(closeButton, "center");
            
            JDialog dialog = new JDialog(parent, TITLE);
            dialog.getContentPane().add(panel);
            return dialog;
        }

        /**
         * Hides rather than disposes, so the cached dialog can be shown again.
         */
        private class CloseDialogAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            private CloseDialogAction() {
                super("Close");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                getParentWindow(((Component) e.getSource())).setVisible(false);
            }
        }
    }

    /**
     * Builds a fresh message each click from the shared welcome text plus fixed getting-started
     * notes.
     */
    private class ShowGettingStartedDialogAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private static final String TITLE = "Getting Started";
        private static final String TEXT = TITLE + "...";

        private ShowGettingStartedDialogAction() {
            super(TEXT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Window parent = getParentWindow(((Component) e.getSource()));
            
            StringBuilder sb = new StringBuilder();
            sb.append("<html><table width=500><tr><td>");
            
            sb.append(getWelcomeMessageIntro());
            
            sb.append("<br><br>Once you have specified an environment and initiated the connection, Aurora will confirm that the UI code is up-to-date, " +
            		"update it if necessary, and then start your Aurora session.");
            sb.append("<br><br>If you have not used Aurora before, you will need Aurora support (app-support@helpdesk.example) to add your role to the " +
    				"appropriate Aurora environment(s); otherwise, you will be able to initiate the Aurora update, but will receive a \"no role found\" error on startup.");
            sb.append("<br><br>For more detailed information, please see the Help menu item.");
            
            sb.append("</td></tr></table></html>");
            JOptionPane.showMessageDialog(parent, createReadOnlyHtmlDisplay(sb.toString()), TITLE, JOptionPane.PLAIN_MESSAGE);
        }
    }
}
