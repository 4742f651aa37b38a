/*
 * Holds application-wide GUI references and session settings in static fields, read through static
 * getters. Only one instance may be built: the constructor records itself and creates the message
 * handler, preferences, undo handler, time zones and compound-edit hub. A second construction
 * throws. The GUI, data model, database interface and terminology manager are injected later by
 * setters, so their getters return null until then, and the GUI-derived getters return null while
 * no GUI is set. Setting the username also fills the long display name when none exists.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.util.undo.actions.GuiUndoHandler;
import com.drarator.aurora.ui.view.AuroraGui;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;
import com.drarator.aurora.util.preferences.UserPreferences;
import com.drarator.aurora.util.terminology.TerminologyManager;
import com.drarator.aurora.util.timezone.TimeZoneManager;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton facade object for managing references to gui elements
 */
public class GuiFacade {

	/**
	 * Set by the constructor and used only to reject a second construction.
	 */
	private static GuiFacade _self = null;
	
	private static SchedulingGui _gui = null;
	private static SchedulingGuiDataModel _dataModel = null;
	private static GuiMessageHandler _guiDispatcher = null;
	private static UserPreferences _userPreferences;
	/**
	 * Treated as available until setDatabaseAvailability says otherwise.
	 */
	private static boolean _isDatabaseAvailable = true;
	private static DatabaseInterfaceDelegator _databaseInterface;
	private static String _username = null;
	private static String _longUsername = null;
	private static TerminologyManager _terminologyManager;
	private static TimeZoneManager _timeZoneManager;
	/**
	 * Treated as present until setHasGui(false).
	 */
	private static boolean _hasGui = true;
	private static GuiUndoHandler _guiUndoHandler;
	private static CompoundEditMessagingHub _compoundEditMessagingHub;

	/**
	 * Does this instance of aurora run client-server?
	 */
	private static boolean _isClientServer = false;

	private final static Logger LOGGER = LoggerFactory.getLogger(GuiFacade.class);
	
	public GuiFacade(){
		LOGGER.info("Creating Gui Facade");
		// Rejects a second instance, which would otherwise overwrite every shared static field.
		if (_self != null){
			throw new RuntimeException("GuiFacade already created - should "
					+ "be singleton.");
		}
		_self = this;
		// Created before the undo handler, which is constructed with it.
		_guiDispatcher = createGuiMessageHandler();
		_userPreferences = new UserPreferences();
		_guiUndoHandler = new GuiUndoHandler(_guiDispatcher);
		// Replaces any time-zone manager that getTimeZoneManager may have created lazily before
		// construction.
		initTimeZones();
		_compoundEditMessagingHub = new CompoundEditMessagingHub();
	}

	public static GuiUndoHandler getGuiUndoHandler() {
		return _guiUndoHandler;
	}

	public static boolean getIsClientServer(){
		return _isClientServer;
	}

	public static void setIsClientServer(boolean isClientServer) {
		_isClientServer = isClientServer;
	}

	protected static void initTimeZones() {
		// Builds a new manager on each call; each entry below pairs a zone ID with its display
		// label.
		_timeZoneManager = new TimeZoneManager();
		LOGGER.info("Initializing time zones");
		_timeZoneManager.addTimeZone("Europe/London", "UK (London)");
		_timeZoneManager.addTimeZone("EST5EDT", "US Eastern Time (Charleston)");
		_timeZoneManager.addTimeZone("CST6CDT", "US Central Time (Wichita)");
		_timeZoneManager.addTimeZone("MST7MDT", "US Mountain Time");
		_timeZoneManager.addTimeZone("PST8PDT", "US Pacific Time (Seattle)");

		_timeZoneManager.addTimeZone("Asia/Seoul", "Seoul, Korea");
	}

	public static TimeZoneManager getTimeZoneManager(){
		// Lazy creation lets callers get time zones even if no facade has been constructed yet.
		if (_timeZoneManager == null){
			initTimeZones();
		}
		return _timeZoneManager;
	}


	public static CompoundEditMessagingHub getCompoundEditMessagingHub() {
		// Null until the facade constructor has run.
		return _compoundEditMessagingHub;
	}


	/**
	 * Returns TRUE if a gui is present.
	 */
	public static boolean hasGui(){
		return _hasGui;
	}

	/**
	 * Sets whether a gui is present
	 */
	public static void setHasGui(boolean hasGui){
		_hasGui = hasGui;
	}

	public static void setGui(SchedulingGui gui) {
		_gui = gui;
	}
	
	public static JFrame getMainWindow() {
		// Read from the view class directly rather than from _gui, so it does not depend on
		// setGui.
		return AuroraGui.getMainWindow();
	}
	
	public static JMenuBar getMenuBar() {
		// Null before setGui; the toolbar, tab, selection-model, tab-manager and user-ID getters
		// follow the same rule.
		if (_gui == null) { return null; }
		return _gui.getMainMenuBar();
	}
	
	public static JToolBar getToolBar() {
		if (_gui == null) { return null; }
		return _gui.getToolBar();
	}
	
	public static JTabbedPane getMainTabs() {
		if (_gui == null) { return null; }
		return _gui.getMainTabs();
	}
	
	public static GlobalTabSelectionModel getTabSelectionModel() {
		if (_gui == null) { return null; }
		return _gui.getTabSelectionModel();
	}

	public static SchedulingGui getGui(){
		return _gui;
	}

	public static SchedulingGui getSchedulingGui(){
		// Returns the same reference as getGui.
		return _gui;
	}

	public static AuroraTabManager getAuroraTabManager(){
		if (getGui() == null){ return null; }
		return getGui().getAuroraTabManager();
	}


	public static String getLongUsername(){
		// Filled by setUsername when no long name has been set yet.
		return _longUsername;
	}
	
	
	public static String getUsername(){
		return _username;
	}
	
	public static String getUserId() {
		if (_gui == null) { return null; }
		// The user ID comes from the GUI, so it is null until setGui;
		// GuiMessageHandler.sendMessage stamps this value onto every outgoing message.
		return _gui.getUserId();
	}
	
	public static void setGuiDataModel(SchedulingGuiDataModel dataModel) {
		_dataModel = dataModel;
	}
	
	public static SchedulingGuiDataModel getGuiDataModel() {
		return _dataModel;
	}
	
	public static GuiMessageHandler getDispatcher() {
		return _guiDispatcher;
	}
	
	public static UserPreferences getUserPreferences() {
		return _userPreferences; 
	}
	
	public static void setUserPreferences(UserPreferences prefs) {
		_userPreferences = prefs;
	}
	
	public static DatabaseInterfaceDelegator getDatabaseInterface() {
		return _databaseInterface;
	}
	
	/**
	 * Instance method, unlike the other setters, so it needs the facade object, though the stored
	 * value is still static.
	 */
	public void setDatabaseInterface(DatabaseInterfaceDelegator dbi) {
		_databaseInterface = dbi;
	}
	
	public static void setDatabaseAvailability(boolean isDatabaseAvailable) {
		_isDatabaseAvailable = isDatabaseAvailable;
	}
	
	public static boolean isDatabaseAvailable() {
		return _isDatabaseAvailable;
	}

    public static void setUsername(String username) {
        _username = username;
		// Fills the long name only if none was set, so an explicit setLongUsername takes
		// precedence. Example: setUsername("abc") with no long name sets both to "abc"; after
		// setLongUsername("A B C"), a later setUsername leaves the long name unchanged.
		if (_longUsername == null){
			setLongUsername(username);
		}
    }

	public static void setLongUsername(String longUsername){
		_longUsername = longUsername;
	}

	public void createUsername(){
    	// Keeps an existing username; otherwise it uses the JVM user.name property, falling back
    	// to an empty string when that is unset.
    	if(_username == null) {
    		String username = System.getProperty("user.name");
    		if(username == null) { username =""; }
        	setUsername(username);
    	}
	}


	public static void setTerminologyManager(TerminologyManager manager){
		_terminologyManager = manager;
	}

	public static TerminologyManager getTerminologyManager(){
		return _terminologyManager;
	}


	/**
	 * Creates a GuiMessageHandler from the default singleton instances
	 */
	public GuiMessageHandler createGuiMessageHandler(){
		// Uses the shared UI dispatcher and the client exception handler; it is called from the
		// constructor, so an override runs during construction.
		return new GuiMessageHandler(
				MessagingFacade.uiDispatcher(),
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT));
	}

	public static void setTerminologyPrimaryKey(String elementType, String functionName){
		// Both the terminology manager and the GUI must already be set; the GUI is repainted after
		// the change.
		_terminologyManager.setFunctionForType(elementType, functionName);
		_gui.repaint();
	}



}
