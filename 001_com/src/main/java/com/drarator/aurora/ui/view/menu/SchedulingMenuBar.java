package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.server.ServerFileAccessDelegator;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.client.SharedSessionMessagingHelper;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.FileLoadCoordinator;
import com.drarator.aurora.ui.logic.FileLockingHelper;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.RecentFile;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingFilePermissionValidator;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.logic.undo.RedoAction;
import com.drarator.aurora.ui.logic.undo.UndoAction;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.plugins.plot.TabSelectionListener;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.DynamicTabularEditorExport;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.DynamicTabularEditorImport;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.DynamicTabularEditorImportExport;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.TabularEditorSupplier;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.actions.MessageDispatchAction;
import com.drarator.aurora.ui.view.actions.ScheduleAction;
import com.drarator.aurora.ui.view.actions.SelectedTabFindAction;
import com.drarator.aurora.ui.view.actions.SelectedTabReplaceAction;
import com.drarator.aurora.ui.view.calendar.CalendarViewer;
import com.drarator.aurora.ui.view.conflicts.ConflictViewerDialog;
import com.drarator.aurora.ui.view.constraints.ConstraintWizard;
import com.drarator.aurora.ui.view.database.DatabaseDialog;
import com.drarator.aurora.ui.view.database.IDialogFactory;
import com.drarator.aurora.ui.view.database.StandardDialogFactory;
import com.drarator.aurora.ui.view.hierarchy.SetVisualHierarchyAction;
import com.drarator.aurora.ui.view.optimization.OptimizationView;
import com.drarator.aurora.ui.view.preferences.ManualSchedUserResponse;
import com.drarator.aurora.ui.view.preferences.PreferencesDialog;
import com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettingsDialog;
import com.drarator.aurora.ui.view.preferences.SettingsDialog;
import com.drarator.aurora.ui.view.reports.PreSchedAnalysis;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.ui.view.tracking.ChangeEventViewer;
import com.drarator.aurora.ui.view.tracking.TabularEventViewer;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.RunnableAction;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.aurora.util.swingworker.ProgressUpdatingSwingWorker;
import com.drarator.aurora.util.swingworker.SwingWorkerHelpers;
import com.drarator.aurora.util.tracking.config.ChangeTrackingConfigurations;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;
import com.drarator.boeing.ui.view.actions.ReportMessageDispatchAction;
import com.drarator.boeing.ui.view.displayscale.DisplayScale;
import com.drarator.boeing.ui.view.displayscale.DisplayScaleManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main menu bar for the window in which resides the scheduling tabs. Initiates calls for loading,
 * saving, exiting, finding and displaying.
 */
public abstract class SchedulingMenuBar extends JMenuBar {

	/**
	 * Action which sets a global value, keeping an associated checkbox in sync with changes to that
	 * global.
	 */
	public class SetGlobalAction extends MessageDispatchAction
			implements AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket> {
		/**
		 * Listens for global changes so that its checkbox follows the global, whichever source
		 * changed it.
		 */
		private static final long serialVersionUID = 1L;
		/** Name of the global to set */
		protected String _globalName;
		/** Value assigned to the global by this action */
		protected Object _globalValue;
		/** Checkbox reflecting whether the global currently has this action's value */
		JCheckBoxMenuItem _checkbox;

		/**
		 * @param globalName Name of the global to set.
		 * @param globalValue Value to assign to the global.
		 */
		public SetGlobalAction(String globalName, Object globalValue) {
			super("SetGlobalValue");
			_globalName = globalName;
			_globalValue = globalValue;
			// Registers with the shared data model as soon as it is built, so every instance stays
			// subscribed for as long as that model keeps its listeners.
			GuiFacade.getGuiDataModel().addGlobalChangeListener(this);
		}

		/**
		 * @return The value assigned to the global by this action.
		 */
		public Object getValue() {
			return _globalValue;
		}

		@Override
		protected void sendMessage(Map<String, Object> params) {
			// Overwrites any "prop" or "value" entries the caller put in, so the message always
			// carries this action's global and value.
			params.put("prop", _globalName);
			params.put("value", _globalValue);
			super.sendMessage(params);
		}

		/**
		 * @param checkbox The checkbox to keep in sync with the global value.
		 */
		public void setCheckbox(JCheckBoxMenuItem checkbox) {
			_checkbox = checkbox;
		}

		@Override
		public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change) {
			// Changes to other globals, and changes arriving before a checkbox has been attached,
			// are ignored.
			if(change.getPropName().equals(_globalName) && _checkbox != null)
				globalValueChanged(change);
		}

		/**
		 * Update the checkbox for a change of the global.
		 * 
		 * @param change The global change.
		 * @return Whether the new global value matches this action's value.
		 */
		protected boolean globalValueChanged(SchedulingGuiDataModel.GlobalUpdatePacket change) {
			// The checkbox is ticked only when the new value equals this action's value. For
			// example, an action holding "HIGH" unticks its box when the global changes to "LOW".
			boolean selected = _globalValue.equals(change.getNewVal());
			_checkbox.setSelected(selected);
			return selected;
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulingMenuBar.class);
	/** Message to register a Reopen report */
	public static final String REGISTER_REOPEN_REPORT = "RegisterReopenReport";
	/** Name of the menu text parameter for a register reopen report message */
	public static final String REOPEN_TRIGGER_TEXT_PARAM = "menu text";
	/** Name of the trigger message parameter for a register reopen report message */
	public static final String REOPEN_TRIGGER_MSG_PARAM = "trigger message";
	/** Flag allowing the save-for-prod (previous revision) option; disabled in production. */
	public static boolean ALLOW_PREV_REV_SAVE = true;
	/** Flag to hide database options. */
	public static boolean SHOW_DB_OPTIONS = true;
	
	private static final long serialVersionUID = -2413739165905131764L;
	/** Central repository for all data and operations requiring the backend. */
	protected SchedulingGuiDataModel _dataModel;
	/** Toolbar on which is placed common buttons. */
	protected JToolBar _toolBar;
	/** Standard menu items */
	protected JMenuItem _newFileItem, _openFileItem, _closeFileItem;
	protected JMenu _recentFiles;
	protected Map<String, JButton> _toolbarButtonMap = new HashMap<String, JButton>();
	/** Save menu item needs to be enabled status settable. */
	protected JMenuItem _saveMenuItem;
	protected Map<String, JMenu> _menuMap = new HashMap<String, JMenu>();
	protected Map<String, Map<String, Component>> _menuItemMap = new HashMap<String, Map<String, Component>>();
	/** Database connection */
	protected DatabaseInterfaceDelegator _dbInterface;
	/** The super database save-file path. */
	protected String _supDBSavePath;
	/** Handles the exit command. */
	protected ExitListener _exitListener = createExitListener();
	/** Configuration information used throughout GUI. */
	protected ConfigObject _config;
	/** Undo and redo menu items. */
	protected MessageDispatchAction _undoAction, _redoAction;
	/**
	 * Provider of dialogs
	 */
	protected IDialogFactory _dialogFactory = new StandardDialogFactory();
	/** Action handler for scheduling */
	protected ScheduleAction _schedAction;
	/** Security manager */
	private final FilePermissionValidator _permissionValidator;
	/** GUI for access to gui-specific actions. */
	protected SchedulingGui _gui;
	/**
	 * Record of a file that is exported from this session.
	 */
	protected String _exportedFile;
	/** Delegate for handling of file save operations */
	protected FileSaveCoordinator _saveCoordinator;
	/** Delegate for handling of file load operations */
	protected FileLoadCoordinator _loadCoordinator;
	/** Delegate for file loading/saving helper methods */
	protected FileActionHelper _fileHelper;
	/** Flag indicating whether the system (and loaded file) is in read-only mode */
	protected boolean _readOnly = false;
	
	/** The displays menu */
	protected JMenu _displaysMenu;
	
	/**
	 * Create the menu.
	 * 
	 * @param dataModel The application data model driving the scheduling gui.
	 * @param gui The scheduling gui implementation.
	 * @param config The application configuration (.properties file).
	 * @param factory The component factory for the application.
	 */
	public SchedulingMenuBar(SchedulingGuiDataModel dataModel, SchedulingGui gui, ConfigObject config,
			IDialogFactory factory) {
		_dataModel = dataModel;
		_dialogFactory = factory;
		dataModel.setMenuBar(this);
		setConfigInfo(config);
		_gui = gui;
		_toolBar = new JToolBar(JToolBar.HORIZONTAL);
		_toolBar.setRollover(true);
		_toolBar.setBorderPainted(true);
		
		_dbInterface = GuiFacade.getDatabaseInterface();
		// Static flag shared by every menu bar. Each construction resets it to whether a database
		// interface exists.
		SHOW_DB_OPTIONS = (_dbInterface != null);

		// Disable prod-saves-prev-rev mode if we're in production
		if(ALLOW_PREV_REV_SAVE) {
			String environment = config.getStringParam("Environment");
			// Case-insensitive substring test, so any environment name containing "prod", such as
			// "Production" or "preprod", disables the option.
			if(environment != null && environment.toLowerCase().contains("prod"))
				ALLOW_PREV_REV_SAVE = false;
		}
		
		// The order matters. The validator must exist before the coordinators, which receive it.
		// Menus must be built before finalizeMenus indexes them, and listeners are added last.
		_permissionValidator = createPermissionValidator();
		initFileActionCoordinators();
		addMenus();
		finalizeMenus();
		addListeners();
	}

	/**
	 * Apply any role-specific notations (added to configuration) for the current user, as needed.
	 * 
	 * @param config The configuration object.
	 */
	public void initRoleNotes(ConfigObject config) {
		UserAuthority authority = RoleManager.getInstance().getUserAuthority();
		if(authority != null)
			config.setParam("role_descriptor", getRoleDescriptor(authority));
	}

	/**
	 * @param authority The authority of the current user.
	 * @return The role descriptor for the given authority.
	 */
	protected String getRoleDescriptor(UserAuthority authority) {
		return authority.toString();
	}

	/**
	 * Add actions that need to listen for data messages (for example, to enable or disable buttons).
	 */
	protected void addListeners() {
		// The analysis object is not kept here; it is assumed to stay reachable through whatever
		// it registers with while it is built.
		new PreSchedAnalysis(_dataModel);
	}

	/**
	 * Add menus group.
	 */
	protected void addMenus() {
		createFileMenu();
		createEditMenu();
		createScheduleMenu();
		createConstraintMenu();
		createViewMenu();
		createDisplaysMenu();
		createDynamicPluginMenu();
		// Help is added last so it ends up as the rightmost default menu.
		add(initHelpMenu());
	}
	
	/**
	 * Complete the construction of the menus, just after they have finalized, but before they are displayed.
	 */
	protected void finalizeMenus() {
		List<String> menuNames = new ArrayList<String>();
		List<JMenu> menus = new ArrayList<JMenu>();
		Map<String, Component> menuItems = new HashMap<String, Component>();
		Map<String, List<String>> menuItemMap = new HashMap<String, List<String>>();
		Map<String, Map<String, Component>> menuItemMapMap = new HashMap<String, Map<String, Component>>();
		// These collections are scratch data for the layout step; only finalizeMenus with a layout
		// rebuilds the persistent maps from them.
		populateMenuMap(menus, menuNames, menuItems, menuItemMap, menuItemMapMap);
		finalizeMenus(menus, menuNames, menuItems, menuItemMap);
	}

	/**
	 * Helper method to add information about all menus and their component items to the given lists.
	 * 
	 * @param menus All menus.
	 * @param menuNames All menu names.
	 * @param menuItems All menu items.
	 * @param menuItemMap Mapping from menu names to the menu item names for that menu.
	 */
	protected void populateMenuMap(List<JMenu> menus, List<String> menuNames, Map<String, Component> menuItems,
			Map<String, List<String>> menuItemMap, Map<String, Map<String, Component>> menuItemMapMap) {
		for (int menuIndex = 0; menuIndex < getMenuCount(); menuIndex++) {
			JMenu menu = getMenu(menuIndex);
			processMenuForMenuMap(menu, menus, menuNames, menuItems, menuItemMap, menuItemMapMap);
		}
	}

	/**
	 * Do the work for the populateMenuMap (can recurse for submenus).
	 * 
	 * @param menu The menu currently being processed.
	 * @param menus List of menus to populate.
	 * @param menuNames Descriptive names of the menus to populate.
	 * @param menuItems Map of the display name of each menu item to the menu item in the appropriate
	 *            menu of the current menu.
	 * @param menuItemMap Mapping from menu names to the allowed sub-menu items on that menu (or
	 *            submenu).
	 * @param menuItemMapMap Mapping from menu names to the label/item mapping for that menu.
	 */
	protected void processMenuForMenuMap(JMenu menu, List<JMenu> menus, List<String> menuNames,
			Map<String, Component> menuItems, Map<String, List<String>> menuItemMap,
			Map<String, Map<String, Component>> menuItemMapMap) {
		// The menu is recorded before its items, so a parent menu appears in the list ahead of its
		// submenus.
		menus.add(menu);
		List<String> menuItemNames = new ArrayList<String>(menu.getItemCount());
		Map<String, Component> menuItemSubmap = new HashMap<String, Component>();
		for (int itemIndex = 0; itemIndex < menu.getItemCount(); itemIndex++) {
			JMenuItem item = menu.getItem(itemIndex);
			// JMenu.getItem returns null for components that are not menu items, such as
			// separators. "--" keeps their position in the item-name list.
			if(item == null)
				// can be separators, perhaps something else
				menuItemNames.add("--");
			else {
				String name = item.getText();
				if(name != null)
					name = name.trim();
				menuItemNames.add(name);
				// Item names share one flat map across all menus, so a later duplicate replaces
				// the earlier item in that map.
				if(menuItems.containsKey(name))
					System.out.println("WARNING: duplicate menu name "+name
							+"; will not be able to reorganize menu correctly");
				menuItems.put(name, item);
				menuItemSubmap.put(name, item);
				if(item instanceof JMenu) {
					JMenu subMenu = (JMenu) item;
					// Submenus are walked depth-first and get their own entries, keyed by their
					// own text.
					processMenuForMenuMap(subMenu, menus, menuNames, menuItems, menuItemMap, menuItemMapMap);
				}
			}
		}
		String menuName = menu.getText();
		if(menuName != null)
			menuName = menuName.trim();
		menuItemMap.put(menuName, menuItemNames);
		menuItemMapMap.put(menuName, menuItemSubmap);
		menuNames.add(menuName);
	}
	
	/**
	 * Finish construction of the menus for use, using the lists of menus, and components on those
	 * menus constructed.
	 * 
	 * @param menus All menus.
	 * @param menuNames All menu names.
	 * @param menuItems All menu items.
	 * @param menuItemMap Mapping from menu names to the menu item names allowed on that menu.
	 */
	protected void finalizeMenus(List<JMenu> menus, List<String> menuNames, Map<String, Component> menuItems,
			Map<String, List<String>> menuItemMap) {
		MenuLayout menuLayout = createMenuLayout();
		if(menuLayout != null) {
			MenuLayoutHelper helper = createMenuLayoutHelper();
			// The helper may move items between menus. The maps below are therefore rebuilt from
			// the bar as it stands afterwards.
			helper.applyMenuLayout(this, menuLayout, menus, menuNames, menuItems, menuItemMap);
			// recreate the menu maps
			_menuItemMap.clear();
			List<JMenu> updatedMenus = new ArrayList<JMenu>();
			populateMenuMap(updatedMenus, new ArrayList<String>(), new HashMap<String, Component>(),
					new HashMap<String, List<String>>(), _menuItemMap);
			_menuMap.clear();
			for (JMenu menu : updatedMenus) {
				// Keys are trimmed to match the trimming done in createMenu and getMenu. Every
				// menu on the bar needs non-null text here.
				_menuMap.put(menu.getText().trim(), menu);
			}
			
			// replace the displays menu reference, just in case
			_displaysMenu = _menuMap.get("Displays");
		}
	}

	/**
	 * @return The menu layout information for the final menu arrangement; or null to use the default
	 *         layout instead.
	 */
	protected MenuLayout createMenuLayout() {
		// Returning null keeps the menus in the order in which they were built.
		return null;
	}

	/**
	 * @return The menu layout helper to be used in constructing the menus.
	 */
	protected MenuLayoutHelper createMenuLayoutHelper() {
		return new MenuLayoutHelper();
	}

	/**
	 * Set the read only state of the system.
	 * 
	 * @param readOnly The new read-only state of the system.
	 */
	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
		// Keeps the file feedback tracker in step with this menu bar's read-only flag.
		TitularFileFeedbackTracker.getSingleton().setReadOnly(readOnly);
	}

	/**
	 * @return Whether the system (and current schedule) is in read-only mode.
	 */
	public boolean isReadOnly() {
		return _readOnly;
	}

	/**
	 * @return The permission validator for the scheduling gui menubar.
	 */
	protected FilePermissionValidator createPermissionValidator() {
		return new SchedulingFilePermissionValidator(_dbInterface);
	}

	/**
	 * @return The permission validator being used by this menubar.
	 */
	public FilePermissionValidator getPermissionValidator() {
		return _permissionValidator;
	}

	/**
	 * Set the dialog factory to be used to construct new dialogs.
	 * 
	 * @param factory The factory used by this menu to construct new dialogs.
	 */
	public void setDialogFactory(IDialogFactory factory) {
		_dialogFactory = factory;
	}

	/**
	 * @return The factory used by this menu to construct new dialogs.
	 */
	public IDialogFactory getDialogFactory() {
		return _dialogFactory;
	}

	/**
	 * Create and initialized the file coordinators used for file saving/loading.
	 */
	protected void initFileActionCoordinators() {
		_fileHelper = new FileActionHelper(_dbInterface, _permissionValidator, getDialogFactory());
		_saveCoordinator =
				new FileSaveCoordinator(this, _fileHelper, _dataModel, _dbInterface, _permissionValidator);
		_loadCoordinator =
				new FileLoadCoordinator(this, _fileHelper, _dataModel, _dbInterface, _permissionValidator, _saveCoordinator);
	}

	/**
	 * @return The file saving coordinator for this menubar.
	 */
	public FileSaveCoordinator getFileSaveCoordinator() {
		return _saveCoordinator;
	}
	
	/**
	 * @return The load coordinator.
	 */
	public FileLoadCoordinator getFileLoadCoordinator() {
		return _loadCoordinator;
	}

	/**
	 * @return The file action helper for this menu.
	 */
	public FileActionHelper getFileActionHelper() {
		return _fileHelper;
	}

	/**
	 * Add the menu items and actions for working with files stored on the server. The file menu should
	 * be fully constructed, otherwise we may not be able to find where to add.
	 * 
	 * @param serverAccessor Delegate providing access to server-based files.
	 */
	public void addServerFileAccessMenu(ServerFileAccessDelegator serverAccessor) {
		// identify where to add the menu
		JMenu fileMenu = getMenu("File");
		// The new item goes directly before the first item whose text starts with "File Info",
		// followed by a separator. If there is no such item, nothing is added.
		int addIndex = -1;
		for (int ii = 0; ii < fileMenu.getMenuComponentCount(); ii++) {
			Component component = fileMenu.getMenuComponent(ii);
			if(component instanceof JMenuItem) {
				String text = ((JMenuItem) component).getText();
				if(text != null && text.startsWith("File Info")) {
					addIndex = ii;
					break;
				}
			}
		}
		if(addIndex == -1) {
			System.out.println("WARNING: Could not find Save As item; will not add server file access item");
			return;
		}
		JMenuItem accessItem = GuiUtil.createMenuItem("Get Server Files", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					List<ServerFileAccessDelegator.RichFileInfo> availableModels = serverAccessor.getAvailableModels();
					if(availableModels != null) {
						for (ServerFileAccessDelegator.RichFileInfo info : availableModels)
							System.out.println("\t" + info);
						JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
								"I'm sorry, server-based model retrieval is not fully implemented");
					} else
						System.out.println("No server files found.");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		// Inserting at addIndex pushes "File Info" down by one, so addIndex + 1 puts the separator
		// between the new item and it.
		fileMenu.insert(accessItem, addIndex);
		fileMenu.insertSeparator(addIndex + 1);
	}

	/**
	 * Sets configuration information for the menu.
	 * 
	 * @param config Configuration object for menu.
	 */
	public void setConfigInfo(ConfigObject config) {
		// The first config is kept as the shared object. Later configs are merged into it key by
		// key, and their values override existing keys.
		if(_config == null)
			_config = config;
		else if(config != null) {
			Set<Entry<String, Object>> allParams = config.getParams();
			Iterator<Entry<String, Object>> ii = allParams.iterator();
			while (ii.hasNext()) {
				Entry<String, Object> param = ii.next();
				_config.setParam(param.getKey(), param.getValue());
			}
		}
		// Role notes are written into the config that was passed in. On the first call this is the
		// same object as _config.
		initRoleNotes(config);
	}

	/**
	 * Retrieve the menu's toolbar.
	 * 
	 * @return The toolbar on which can be placed important menu items as buttons.
	 */
	public JToolBar getToolBar() {
		return _toolBar;
	}

	/**
	 * @param name Name of desired toolbar button; currently functional only for default buttons, as
	 *            there is no control over the name value for additional buttons. A kluge might work by
	 *            finding components going through the toolbar buttons until we find a button with the
	 *            given tool text. Restructuring required to make this work generally.
	 * @return The named toolbar button.
	 */
	public JButton getToolbarButton(String name) {
		// Only buttons added with a name are found here. Buttons added without a name all share
		// the null key, so each one replaces the previous.
		return _toolbarButtonMap.get(name);
	}

	/** Map from the display scale to the menu item associated with that scale. */
	protected Map<DisplayScale, JRadioButtonMenuItem> _displayScaleMap =
			new HashMap<DisplayScale, JRadioButtonMenuItem>();

	/**
	 * Creates the menu items which can set the display scale for this application.
	 * 
	 * @param viewMenu The view menu to which to add the display scale menu items.
	 */
	protected void addDisplayScaleMenu(JMenu viewMenu) {
		final DisplayScaleManager displayScaleManager = DisplayScaleManager.INSTANCE;
		JMenu textSize = new JMenu("Display Scale");
		ButtonGroup buttonGroup = new ButtonGroup();
		for (final DisplayScale displayScale : DisplayScale.values()) {
			String name = displayScale.getDisplayText();
			final Runnable r = new Runnable() {
				public void run() {
					displayScaleManager.setDisplayScale(displayScale);
				}
			};
			// Each radio item applies its own scale through the manager when it is chosen. The
			// button group keeps only one item selected.
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(new RunnableAction(name, r));
			_displayScaleMap.put(displayScale, menuItem);
			// Selection reflects the scale current when the menu is built. Later changes made
			// directly through the manager are reflected only through setSelectedDisplayScale.
			menuItem.setSelected(displayScaleManager.getDisplayScale() == displayScale);
			buttonGroup.add(menuItem);
			textSize.add(menuItem);
		}
		viewMenu.add(textSize);
	}

	/**
	 * Select the given display scale as the current display scale.
	 * 
	 * @param displayScale The display scale to set for the current management.
	 */
	public void setSelectedDisplayScale(DisplayScale displayScale) {
		// Scales without a menu item are ignored entirely; the manager is not changed for them
		// either.
		JRadioButtonMenuItem menuItem = _displayScaleMap.get(displayScale);
		if(menuItem != null) {
			menuItem.setSelected(true);
			DisplayScaleManager.INSTANCE.setDisplayScale(displayScale);
		}
	}

	/**
	 * Enables or disables the toolbar buttons keeping in sync with the corresponding menu item.
	 * 
	 * @param menuItem The menu item whose toolbar counterparts will be updated to match its enabled
	 *            state.
	 * @param enabled The new enabled/disabled values to use.
	 */
	public void disableMatchingToolbarButtons(JMenuItem menuItem, boolean enabled) {
		JToolBar toolBar = getToolBar();

		// determine whether this menu item has an Action; if so, check whether it
		// performs the same action as any toolbar
		// buttons
		ActionListener[] actions = menuItem.getActionListeners();

		// TODO: maybe this containment can be identified solely via the listeners,
		// which can be hashed; right now, have to go
		// through all toolbar button listeners, which does not scale well.
		for (int ii = 0; ii < toolBar.getComponentCount(); ii++) {
			Component toolC = toolBar.getComponent(ii);
			// Non-button toolbar components, such as separators, are never enabled or disabled
			// here.
			if(!(toolC instanceof JButton))
				continue;
			ActionListener[] actions2 = ((JButton) toolC).getActionListeners();
			if(actionsOverlap(actions, actions2))
				toolC.setEnabled(enabled);
		}
	}

	/**
	 * @param actions1 List of menu item actions.
	 * @param actions2 List of button actions.
	 * @return True if there is any overlap of any action of the two action lists given.
	 */
	private boolean actionsOverlap(ActionListener[] actions1, ActionListener[] actions2) {
		// A missing list on either side counts as no overlap.
		if(actions1 == null || actions2 == null)
			return false;
		// check pairwise
		for (int ii = 0; ii < actions1.length; ii++)
			for (int jj = 0; jj < actions2.length; jj++) {
				// Identity comparison: two equal but distinct listener objects do not count as the
				// same action.
				if(actions1[ii] == actions2[jj])
					return true;
			}
		return false;
	}

	/**
	 * Adds a new menu to keep track of, and the menu to the menu bar.
	 * 
	 * @param menuName Name of the menu to create.
	 * @param accelerator The accelerator for the new menu.
	 * @return The new menu.
	 */
	protected JMenu createMenu(String menuName, char accelerator) {
		JMenu menu = GuiUtil.createMenu(menuName, accelerator);
		// Menus are tracked under their trimmed name, so lookups through getMenu must trim as
		// well.
		_menuMap.put(menuName.trim(), menu);
		return menu;
	}

	/**
	 * Retrieve a menu by its tracking name.
	 * 
	 * @param menuName The menu name to retrieve; will create a new menu, if no menu already exists with
	 *            this name.
	 * @return The menu.
	 */
	public JMenu getMenu(String menuName) {
		return getMenu(menuName, true);
	}

	/**
	 * Retrieve a menu by its tracking name.
	 * 
	 * @param menuName The menu name to retrieve.
	 * @param createIfNecessary Whether to create the menu if no menu exists with this name.
	 * @return The menu.
	 */
	public JMenu getMenu(String menuName, boolean createIfNecessary) {
		// A menu created here is tracked but not added to the menu bar; the caller must place it.
		JMenu menu = _menuMap.get(menuName.trim());
		if(menu == null && createIfNecessary) {
			menu = GuiUtil.createMenu(menuName);
			_menuMap.put(menuName, menu);
		}
		return menu;
	}

	/**
	 * @param menuName Name of the menu containing the item.
	 * @param itemName Display text of the desired menu item.
	 * @return The menu item, or null if there is no such item.
	 */
	public Component getMenuItem(String menuName, String itemName) {
		Map<String, Component> items = getMenuItems(menuName);
		return items.get(itemName);
	}

	/**
	 * @param menuName Name of the menu whose composing items should be retrieved.
	 * @return Map from menu item names to their components; will never return null, as entry is
	 *         created if none currently exists.
	 */
	public Map<String, Component> getMenuItems(String menuName) {
		// Lookups create an empty entry for unknown menu names, so reading items for a misspelled
		// name leaves an empty entry behind.
		Map<String, Component> items = _menuItemMap.get(menuName);
		if(items == null) {
			items = new HashMap<String, Component>();
			_menuItemMap.put(menuName, items);
		}
		return items;
	}

	/**
	 * Adds an menuItem
	 * 
	 * @param menuName The menu on which to add the item.
	 * @param name of MenuItem
	 * @param action ActionListener for MenuItem
	 * @param shortcut Keyboard shortcut.
	 * @param icon Icon for MenuItem
	 * @return The newly-created menu item for the menu.
	 */
	protected JMenuItem addMenuItem(String menuName, String name, ActionListener action, char shortcut, Icon icon) {
		JMenuItem menuItem = GuiUtil.createMenuItem(name, action, shortcut);
		// An icon also creates a toolbar button sharing the same listener. That shared listener is
		// what lets disableMatchingToolbarButtons find the button.
		if(icon != null) {
			menuItem.setIcon(icon);
			addToolBarButton(name, icon, action, name);
		}
		addMenuItem(menuName, name, menuItem);
		return menuItem;
	}

	/**
	 * Adds a menu separator to the given menu.
	 * 
	 * @param menuName Name of the menu to which we are adding a separator.
	 */
	public void addMenuSeparator(String menuName) {
		JMenu menu = getMenu(menuName);
		menu.addSeparator();
	}

	/**
	 * Adds an menuItem
	 * 
	 * @param name of MenuItem
	 * @param item The menu item to place on the menu.
	 * @param menuName The name of the menu to retrieve.
	 */
	public void addMenuItem(String menuName, String name, JMenuItem item) {
		JMenu menu = getMenu(menuName);
		// getMenu creates the menu if it does not exist, but does not add it to the bar.
		menu.add(item);
		Map<String, Component> items = getMenuItems(menuName);
		items.put(name, item);
	}

	/**
	 * Adds a submenu to a menu.
	 * 
	 * @param menuName The menu to receive the submenu.
	 * @param name of subMenu
	 * @return the newly-created submenu.
	 */
	protected JMenu addSubMenu(String menuName, String name) {
		// Unlike the three-argument variant, this submenu is not registered in the item map, so
		// getMenuItem cannot find it.
		JMenu subMenu = GuiUtil.createMenu(name);
		JMenu menu = getMenu(menuName);
		menu.add(subMenu);
		return subMenu;
	}

	/**
	 * Adds a submenu to a menu.
	 * 
	 * @param menuName The menu to receive the submenu.
	 * @param name of subMenu
	 * @param accel Keyboard accelerator to trigger the submenu.
	 * @return the newly-created submenu.
	 */
	protected JMenu addSubMenu(String menuName, String name, char accel) {
		JMenu subMenu = GuiUtil.createMenu(name, accel);
		JMenu menu = getMenu(menuName);
		menu.add(subMenu);
		Map<String, Component> items = getMenuItems(menuName);
		items.put(name, subMenu);
		return subMenu;
	}

	/**
	 * Create the file menu.
	 */
	protected void createFileMenu() {
		JMenuItem item = null;

		JMenu fileMenu = createMenu("File", 'F');

		// create listeners
		ActionListener action = createNewListener();
		if(action != null)
			_newFileItem = addMenuItem("File", "New", action, 'N', GuiUtil.NEW_ICON);

		_openFileItem = createOpenFileMenuItem();
		_closeFileItem = createCloseFileMenuItem();
		// The reopen submenu is filled later, by setRecentFiles and addRecentFile.
		_recentFiles = addSubMenu("File", "Reopen...", 'R');
		_recentFiles.setIcon(GuiUtil.REOPEN_ICON);
		// Subscribes itself to reopen requests when constructed, so no reference needs to be kept.
		new RemoteReopenListener();

		fileMenu.addSeparator();

		// assign save listener at an object so that it can be enabled/disabled; this
		// should probably be done via a popup, so that
		// it can be enabled/disabled as needed.
		addBasicSaveItems();

		addAdvancedSaveItems();

		// add direct-access items, if necessary
		fileMenu.addSeparator();
		
		// A separator is added only when the subclass actually added items, which avoids two
		// separators in a row.
		if(addFileMenuItems(fileMenu))
			fileMenu.addSeparator();

		// Replaces the instance created by the field initializer, so attemptExit and
		// performImmediateExit use this one.
		_exitListener = createExitListener();
		item = addMenuItem("File", "Exit", _exitListener, '0', null);
		item.setEnabled(true);
		this.add(fileMenu);

	}

	/**
	 * @return The menu item for the opening of files.
	 */
	protected JMenuItem createOpenFileMenuItem() {
		// The Open icon also puts an Open button on the toolbar.
		return addMenuItem("File", "Open", new OpenListener(), 'O', GuiUtil.OPEN_ICON);
	}

	/**
	 * Create menu item for close file menu item.
	 */
	protected JMenuItem createCloseFileMenuItem() {
		// Close reuses the New handling: it queries for a save, then resets to a new file.
		return addMenuItem("File", "Close", new NewListener(), 'W', null);
	}

	/**
	 * Create handler for the "New" menu item.
	 * 
	 * @return The new menu handler.
	 */
	protected ActionListener createNewListener() {
		return new NewListener();
	}

	/**
	 * Add the What-If or Save For Prod items to the File menu.
	 */
	protected void addAdvancedSaveItems() {
		// API-client sessions get a What-If save option in place of Save For Prod.
		Boolean isApiClient = GuiFacade.getGuiDataModel().getConfigObject().getBooleanParam("auto_run_session");
		if(isApiClient) {
			FileSaveCoordinator.SavePreferences whatIfSavePreferences = new FileSaveCoordinator.SavePreferences();
			whatIfSavePreferences.setIsWhatIfSave(true);
			ActionListener action = new SaveAsListener(whatIfSavePreferences);
			addMenuItem("File", "Save What-If File", action, '0', null);
		} else if(ALLOW_PREV_REV_SAVE) {
      // Second production check, using the merged configuration and an upper-case comparison. It
      // skips the item even if the static flag is still on.
      if (_config != null) {
        String environment = _config.getStringParam("Environment");
        if (environment != null && environment.toUpperCase().contains("PROD")) {
          System.out.println("Skipping Save for Prod because we're in production");
          return;
        }
      }

			ActionListener action = new SaveAsPrevRevListener(new FileSaveCoordinator.SavePreferences());
			JMenuItem item = addMenuItem("File", "Save For Prod...", action, '0', null);
			item.setEnabled(true);
		}
	}
	
	/**
	 * Add the Save and Save As items to the File menu.
	 */
	protected void addBasicSaveItems() {
		ActionListener action = new SaveListener(new FileSaveCoordinator.SavePreferences());
		// Kept in a field so setSaveItemEnabled can toggle it; the icon also adds a toolbar Save
		// button.
		_saveMenuItem = addMenuItem("File", "Save", action, 'S', GuiUtil.SAVE_ICON);
		
		action = new SaveAsListener(new FileSaveCoordinator.SavePreferences());
		JMenuItem item = addMenuItem("File", "Save As...", action, 'A', null);
		item.setEnabled(true);
	}
	
	/**
	 * Set whether saving files is enabled, or not.
	 * 
	 * @param enabled Flag indicating whether saving files should be accepted.
	 */
	public void setSaveItemEnabled(boolean enabled) {
		// Only the menu item changes state; the toolbar Save button is left as it is.
		_saveMenuItem.setEnabled(enabled);
	}
	
	/**
	 * Subclasses can add other items to the File menu in lieu of having to add a new menu, or having
	 * more entries clutter up the top menu bar.
	 * 
	 * @param fileMenu The file menu on which to insert additional menu item/submenus.
	 * @return Whether an entry was actually added. Used, for example, to determine whether to create a
	 *         separator behind existing items.
	 */
	protected abstract boolean addFileMenuItems(JMenu fileMenu);

	/**
	 * @return The undo menu item.
	 */
	public MessageDispatchAction getUndoAction() {
		return _undoAction;
	}

	/**
	 * @return Create undo action. The default implementation should do most plugins without additional
	 *         modifications.
	 */
	protected MessageDispatchAction createUndoAction() {
		return new UndoAction();
	}

	/**
	 * @return Redo action implementation.
	 */
	protected MessageDispatchAction createRedoAction() {
		return new RedoAction();
	}

	/**
	 * Create and populate the edit menu.
	 */
	protected JMenu createEditMenu() {
		JMenu editMenu = createMenu("Edit", 'E');

		// create listeners
		_undoAction = createUndoAction();
		// Both actions start enabled, whatever the undo state is.
		_undoAction.setEnabled(true);
		_redoAction = createRedoAction();
		_redoAction.setEnabled(true);

		// construct menu
		JMenuItem item = GuiUtil.createMenuItem("Undo", _undoAction, 'Z');
		// Adds the Ctrl+Z and Ctrl+Y accelerators to the items.
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
		editMenu.add(item);

		item = GuiUtil.createMenuItem("Redo", _redoAction, 'Y');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
		editMenu.add(item);
		editMenu.add(new JSeparator());

		item = GuiUtil.createMenuItem(new SelectedTabFindAction("Find...", true), 'F');
		editMenu.add(item);
		item = GuiUtil.createMenuItem(new SelectedTabReplaceAction("Replace...", true), 'H');
		editMenu.add(item);

		addEditPreferences(editMenu);
		this.add(editMenu);
		return editMenu;
	}

	/**
	 * Subclasses can add preferences settings to the edit menu.  Can do something similar by creating
	 * and adding a whole new settings menu, but if the menu would have only one item in it to start,
	 * it would be a fair tradeoff to simply put it on the edit menu.
	 * 
	 * @param editMenu The edit menu on which to place the edit preferences.
	 */
	protected void addEditPreferences(JMenu editMenu) {
	}

	/**
	 * @return The name of the "schedule all flows" menu.
	 */
	protected String getScheduleAllName() {
		return "Schedule All Flows";
	}

	/**
	 * Whether to create the menu option to schedule only selected flows.
	 * 
	 * @return True to add the option to schedule selected flows, false to only offer scheduling all flows.
	 */
	protected boolean permitIndividualFlowScheduling() {
		return true;
	}

	/**
	 * @return The scheduling action associated with this menu, whether that create a new schedule or
	 *         re-run the existing schedule.
	 */
	public ScheduleAction getSchedulingAction() {
		return _schedAction;
	}
	
	/**
	 * Creates and populates the scheduling menu.
	 */
	protected void createScheduleMenu() {
		// creates base menu
		JMenu scheduleMenu = createMenu("Schedule", '0');
		ActionListener action = null;
		JMenuItem menuItem = null;

		// The whole Schedule menu is registered with the role manager under the regular-user
		// level.
		RoleManager.getInstance().registerComponent(UserAuthority.UserLevel.REGULAR_USER, scheduleMenu);
		add(scheduleMenu);
		// The main schedule items must exist before the remaining sections, because optimization
		// uses _schedAction.
		addScheduleMenus(scheduleMenu);
		// create specific scheduling menu items; this must be done
		// separately because of dependencies
		scheduleMenu.addSeparator();

		addAdditionalScheduleMenuItems(scheduleMenu);
		
		createOptimizationAction(scheduleMenu);

		// create crop window option, if supported
		scheduleMenu.addSeparator();
		if(permitCrop()) {
			action = new CropListener();
			menuItem = GuiUtil.createMenuItem("Crop...", action);
			scheduleMenu.add(menuItem);
		}

		addScheduleMenuItems(scheduleMenu);

		// create schedule settings window
		scheduleMenu.addSeparator();
		action = new ScheduleSettingsListener();
		menuItem = GuiUtil.createMenuItem("Settings...", action);
		scheduleMenu.add(menuItem);

		createManualSchedController();
	}

	/**
	 * Add the menu items for the scheduling of the flows.
	 * @param scheduleMenu The scheduling menu to populate.
	 */
	protected void addScheduleMenus(JMenu scheduleMenu) {
		// Stored for getSchedulingAction and the optimization dialog; the same action drives both
		// the menu item and the toolbar button.
		_schedAction = createScheduleAction(true, false);
		JMenuItem menuItem = GuiUtil.createMenuItem(getScheduleAllName(), _schedAction);
		menuItem.setIcon(GuiUtil.CALENDAR_ICON);
		scheduleMenu.add(menuItem);
		JButton schedButton = addToolBarButton("Schedule", GuiUtil.CALENDAR_ICON, _schedAction, "Schedule All Flows");
		RoleManager.getInstance().registerComponent(UserAuthority.UserLevel.REGULAR_USER, schedButton);

		ActionListener action = null;
		if(permitIndividualFlowScheduling()) {
			// Schedules only the selected flows and shows the GUI while scheduling.
			action = createScheduleAction(false, true);
			menuItem = GuiUtil.createMenuItem("Schedule Selected Flows...", action);
			menuItem.setIcon(GuiUtil.CALENDAR_ICON);
			scheduleMenu.add(menuItem);
		}
	}

	/**
	 * Creates & starts the manual schedule controller, which handles the user's response to a manual
	 * scheduling event.
	 */
	protected void createManualSchedController() {
		// Constructed for its own registration; no reference is kept.
		new ManualSchedUserResponse();
	}
	
	/**
	 * Add the resource usage optimization item.
	 * 
	 * @param scheduleMenu The menu on which to place the menu item.
	 */
	protected void createOptimizationAction(JMenu scheduleMenu) {
		ActionListener action = new OptimizationListener("GuiStartOptimizing");
		JMenuItem menuItem = GuiUtil.createMenuItem("Optimize Resource Usage", action);
		scheduleMenu.add(menuItem);
	}

	/**
	 * Add scheduling menu items.
	 * 
	 * @param scheduleMenu The menu on which to place the menu item.
	 */
	protected void addAdditionalScheduleMenuItems(JMenu scheduleMenu) {
	}

	/**
	 * Whether cropping is supported. Override to disable cropping.
	 * 
	 * @return Whether the system supports the cropping of schedule periods in the menu.
	 */
	protected boolean permitCrop() {
		return true;
	}

	/**
	 * Create the scheduling action.
	 * 
	 * @param schedAllFlows Schedule all flows or just selected flows?
	 * @param showGui Show the GUI while scheduling.
	 * @return The new scheduling action.
	 */
	protected ScheduleAction createScheduleAction(boolean schedAllFlows, boolean showGui) {
		return new ScheduleAction(_dataModel, schedAllFlows, showGui);
	}
	
	/**
	 * Add any remaining scheduling menu items.
	 * 
	 * @param scheduleMenu The scheduling menu to populate.
	 */
	protected abstract void addScheduleMenuItems(JMenu scheduleMenu);

	/**
	 * Create and populate the constraint menu.
	 */
	protected void createConstraintMenu() {

		// create base menu
		JMenu constraintMenu = createMenu("Constraints", 'C');

		ActionListener action = new ConstraintListener();
		JMenuItem constraintItem = GuiUtil.createMenuItem("Create Constraint", action);
		constraintItem.setIcon(SchedulingGuiUtil.CONSTRAINT_ICON);
		constraintMenu.add(constraintItem);
		addToolBarButton(SchedulingGuiUtil.CONSTRAINT_ICON, action, "Create Constraint");

		this.add(constraintMenu);
	}

	/**
	 * Creates the View menu.
	 * 
	 * @return A menu for viewing different aspects of the process, such as the activity hierarchy.
	 */
	protected JMenu createViewMenu() {

		// create base menu
		JMenu viewMenu = createMenu("View", 'V');

		JMenuItem menuItem = GuiUtil.createMenuItem("Display Conflict Info", new ConflictListener());
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK));
		viewMenu.add(menuItem);

		viewMenu.addSeparator();

		addViewMenuItems(viewMenu);

		menuItem = GuiUtil.createMenuItem("Snapshot Manager...", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSnapshotDialog();
			}
		});
		viewMenu.add(menuItem);

		if(allowChangeLogAccess()) {
			viewMenu.addSeparator();
			Boolean isApiClient = GuiFacade.getGuiDataModel().getConfigObject().getBooleanParam("auto_run_session");
			ActionListener detailedViewListener = new ChangeViewListener(
					new TabularEventViewer(GuiFacade.getDispatcher()));
			menuItem = GuiUtil.createMenuItem("View Change Log", detailedViewListener);
			viewMenu.add(menuItem);
		}
		viewMenu.addSeparator();

		ActionListener terminologyListener = new TerminologyViewListener();
		menuItem = GuiUtil.createMenuItem("Set Property Names", terminologyListener);
		viewMenu.add(menuItem);

		Action hierDefAction = new SetVisualHierarchyAction();
		menuItem = GuiUtil.createMenuItem(hierDefAction);
		viewMenu.add(menuItem);

		add(viewMenu);

		return viewMenu;
	}

	/**
	 * Create and display the snapshot dialog.
	 */
	protected void showSnapshotDialog() {
		new SnapshotDialog(false).setVisible(true);
	}

	/**
	 * Whether change log tracking is supported, and whether the automatic viewer should be accessible
	 * via a menu item.
	 * 
	 * @return True to allow change log viewer access; false to hide it.
	 */
	protected boolean allowChangeLogAccess() {
		return true;
	}

	/**
	 * Subclasses can add menu items to the view menu for displaying different aspects of the planning
	 * process in the solutions panel. Note that depending upon the importance and relationship of
	 * these menu items, it may be better to create a whole other menu.
	 * 
	 * @param viewMenu The menu on which to place any view menu items.
	 */
	protected void addViewMenuItems(JMenu viewMenu) {
	}

	/**
	 * Create and populate the calendar menu and its sub items.
	 */
	protected void createCalendarMenu() {

		// create base menu
		JMenu calendarMenu = createMenu("Calendar", 'A');

		CalendarListener listener = new CalendarListener();

		calendarMenu.add(GuiUtil.createMenuItem("Create/Edit Calendar", listener));
		calendarMenu.add(GuiUtil.createMenuItem("Create/Edit Holiday Set", listener));
		calendarMenu.addSeparator();
		calendarMenu.add(GuiUtil.createMenuItem("Import Calendar", listener));
		calendarMenu.add(GuiUtil.createMenuItem("Export Calendar", listener));
		calendarMenu.addSeparator();
		calendarMenu.add(GuiUtil.createMenuItem("Import Holiday Set", listener));
		calendarMenu.add(GuiUtil.createMenuItem("Export Holiday Set", listener));

		this.add(calendarMenu);
	}

	/**
	 * Create and populate the display menu. Customize this code by creating subclasses and overriding
	 * the method addDisplayMenuItems and other factories.
	 */
	protected void createDisplaysMenu() {

		// create base menu
		_displaysMenu = GuiUtil.createMenu("Displays");

		addDisplayMenuItems(_displaysMenu);
		// The separator appears only when the subclass added static items, so there is no leading
		// separator before the plugin items.
		if(_displaysMenu.getItemCount() > 0)
			_displaysMenu.addSeparator();
		addDynamicDisplayMenuItems(_displaysMenu);

		this.add(_displaysMenu);
	}

	/**
	 * Code for subclasses to add non-plugin based menu items to the plot menu.
	 * 
	 * @param plotMenu The plot menu to which to add the display.
	 */
	protected void addDisplayMenuItems(JMenu plotMenu) {
	}

	/**
	 * Adds plot displays from the plugin manager.
	 * 
	 * @param plotMenu The plot menu to which to add the display.
	 */
	protected void addDynamicDisplayMenuItems(JMenu plotMenu) {
		final ActionListener action = new NewPlotListener();
		boolean addSeparator = false;
		String title;
		JMenuItem menuItem;
		List<String> separationMarkers = getPluginSeparationMarkers();
		for (Object title1 : GuiFacade.getAuroraTabManager().getPluginTitles()) {
			title = (String) title1;
			// A separator goes before the next shown item after a marker title, never after the
			// last item. For example, with titles A, B, C, marker B, and C hidden, no separator is
			// added.
			if(putPlotInDisplayMenu(title)) {
				if(addSeparator)
					plotMenu.addSeparator();
				addSeparator = separationMarkers.contains(title);
				menuItem = GuiUtil.createMenuItem(title, action);
				plotMenu.add(menuItem);
			}
		}
	}

	/**
	 * Override this to specify particular entries in the plot manager after which a separator should be
	 * inserted. The entries for a particular plugin tab should be of its full name.
	 * 
	 * @return The list of plugins (full title) after whose menu item a separator should be added.
	 */
	protected List<String> getPluginSeparationMarkers() {
		return new ArrayList<String>();
	}

	/**
	 * Determine whether to add particular plot to plot menu.
	 * 
	 * @param title The title of the plugin that is being considered for inclusion in the menu.
	 * @return True for items that should be added, false for items that should instead be hidden.
	 */
	protected boolean putPlotInDisplayMenu(String title) {
		return true;
	}
	
	/**
	 * Create the dynamic plugin menu that shows the menu for the currently-selected displayed plot
	 * item, if supported.
	 */
	protected void createDynamicPluginMenu() {
		GuiFacade.getTabSelectionModel().addTabSelectionListener(new TabSelectionListener() {
			// Holds the plugin menu currently shown, so it can be removed when the selection
			// changes.
			private JMenu previousMenu = null;
			
			@Override
			public void tabSelectionChanged() {
				GlobalTabSelectionModel selmodl = GuiFacade.getTabSelectionModel();
				// remove old menu and place new menu into view
				if(previousMenu != null)
					remove(previousMenu);
				
				// The tab's menu is inserted directly after Displays. If Displays is not on the
				// bar, the index is -1 and the menu is appended at the end.
				int index = getComponentIndex(_displaysMenu);
				JMenu menu = null;
				AuroraTab tab = null;
				// The first active tab that supplies a menu wins. Tabs that are not AuroraTab are
				// skipped.
				for (ObservableChildTab selectedTab : selmodl.getActiveTabs(false, true)) {
					if(!(selectedTab instanceof AuroraTab))
						continue;
					tab = (AuroraTab) selectedTab;
					menu = tab.getMenu();
					if(menu != null) {
						break;
					}
				}
				if(menu != null) {
					// The menu's own text is replaced by the tab title each time it is shown.
					menu.setText(tab.getTabTitle());
					if(index >= 0)
						add(menu, index+1);
					else
						add(menu);
				}
				// Set to null when no tab supplies a menu, so the next change removes nothing.
				previousMenu = menu;
				// The bar's components have changed, so its layout must be recomputed and
				// repainted.
				revalidate();
				repaint();
			}
		});
	}

	/**
	 * Create the help menu.
	 * 
	 * @return The help menu to which you can add various options.
	 */
	protected JMenu initHelpMenu() {
		JMenu menu = createMenu("Help", 'H');
		addAboutToHelpMenu(menu);
		return menu;
	}

	/**
	 * Adds the About option to the input help menu.
	 * 
	 * @param menu The help menu to which to add the About dialog option.
	 */
	protected void addAboutToHelpMenu(JMenu menu) {
		menu.add(GuiUtil.createMenuItem("About...", new AboutListener()));
	}

	/**
	 * Adds a button to toolbar.
	 * 
	 * @param icon Icon for Button
	 * @param action ActionListener for button
	 * @param altText Tool tip for button.
	 * @return The added button.
	 */
	public JButton addToolBarButton(Icon icon, ActionListener action, String altText) {
		// A null name means the button is stored under the null key of the button map.
		return addToolBarButton(null, icon, action, altText);
	}

	/**
	 * Adds a button to toolbar.
	 * 
	 * @param name of button
	 * @param icon Icon for Button
	 * @param action ActionListener for button
	 * @param toolTip ToolTip for button.
	 * @return The added toolbar button.
	 */
	public JButton addToolBarButton(String name, Icon icon, ActionListener action, String toolTip) {
		JButton button = new JButton(name, icon);
		button.addActionListener(action);
		button.setToolTipText(toolTip);
		_toolBar.add(button);
		// A later button with the same name replaces the earlier one in the map, but both stay on
		// the toolbar.
		_toolbarButtonMap.put(name, button);
		return button;
	}

	/**
	 * @param action Action to perform as part of button that will be added to toolbar.
	 * @return The new toolbar button for the given action.
	 */
	protected JButton addToolBarButton(Action action) {
		JButton button = new JButton(action);
		// Clears the action's name so the button shows only its icon.
		button.setText("");
		_toolBar.add(button);
		return button;
	}

	/**
	 * Places the most recently opened files into reopen.
	 * 
	 * @param files List of recently opened files, sorted with the most recent files listed first.
	 */
	public void setRecentFiles(List<RecentFile> files) {
		// Rebuilds the submenu from the given list, in the list's order.
		_recentFiles.removeAll();
		for (RecentFile file : files)
			_recentFiles.add(GuiUtil.createMenuItem(file.getFileName(), new ReopenListener(file)));
	}

	/**
	 * Create a listener for the given report and place it in the Reports menu.
	 * 
	 * @param report The report to be added.
	 */
	protected void addReport(Report report) {
		addReport(report, "Reports");
	}

	/**
	 * Create a listener for the given report a place it in the given menu.
	 * 
	 * @param report The report to be added.
	 * @param menuName The name of the menu to add the report to.
	 */
	protected void addReport(Report report, String menuName) {
		ActionListener action = new ReportMessageDispatchAction(report.getReportName());
		// Reports go to the menu with the given name, which is created if needed but not added to
		// the bar here.
		addMenuItem(menuName, report.getReportName(), GuiUtil.createMenuItem(report.getReportName(), action));
	}

	/**
	 * Create the ability to add reports to the Reports menu upon request by message.
	 */
	protected void createReportReopenListener() {
		GuiFacade.getDispatcher().subscribeToMessage(REGISTER_REOPEN_REPORT, new Subscriber() {

			/** Flag noting whether there have been any added reports, for menu layout */
			private boolean haveAdded = false;

			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				// The first registered report adds a separator to the Reports menu; later ones do
				// not.
				if(!haveAdded) {
					haveAdded = true;
					addMenuSeparator("Reports");
				}
				String triggerTxt = (String) msg.getField(REOPEN_TRIGGER_TEXT_PARAM);
				String triggerMsg = (String) msg.getField(REOPEN_TRIGGER_MSG_PARAM);
				// Choosing the item sends the trigger message named in the registration message.
				ActionListener listener = new MessageDispatchAction(triggerMsg);
				addMenuItem("Reports", triggerTxt, GuiUtil.createMenuItem(triggerTxt, listener));
				return true;
			}
		});
	}

	/**
	 * Keep track of the most recently-used folder for import/export.
	 * 
	 * @param filename A file or directory used for import/export.
	 */
	public void setImportExportCurrDir(String filename) {
		File file = new File(filename);
		// A file path is reduced to its parent directory, so the stored default is always a
		// directory.
		if(!file.isDirectory()) file = file.getParentFile();
		GuiFacade.getUserPreferences().getPassivePreferences().setDefaultDirectory("import/export", file.getPath());
	}

	/**
	 * Get the most recent directory for import/export operations.
	 * 
	 * @return The current import/export directory.
	 */
	public String getImportExportCurrDir() {
		return GuiFacade.getUserPreferences().getPassivePreferences().getDefaultDirectory("import/export");
	}

	/**
	 * Add the given file to the list of recent files. Goal is to have this be internal to the menu
	 * itself so that consumers don't get confused and become convoluted.
	 * 
	 * @param filename The file to add.
	 * @param strat Where the file came from.
	 */
	public void addRecentFile(String filename, SelectedPreferences.IoStrategy strat) {
		List<RecentFile> fileList = GuiFacade.getUserPreferences().getPassivePreferences().getRecentFiles();

		// Strips the extension from its first occurrence onward, so "plan.EXT" is stored as "plan"
		// and matches earlier entries of the same name.
		if(filename.endsWith("." + FileManager.EXT))
			filename = filename.substring(0, filename.indexOf("." + FileManager.EXT));

		RecentFile recentFile = new RecentFile(filename, strat);

		// clear old entry, if it is in the list.
		int index = fileList.indexOf(recentFile);
		if(index >= 0) {
			fileList.remove(index);
			_recentFiles.remove(index);
		}

		// Add to file list and combo box.
		fileList.add(0, recentFile);
		_recentFiles.add(GuiUtil.createMenuItem(filename, new ReopenListener(recentFile)), 0);

		// remove oldest file if list has more than 5.
		while(fileList.size() > 5) {
			int last = fileList.size() - 1;
			fileList.remove(last);
			_recentFiles.remove(last);
		}
	}

	protected class OptimizationListener implements ActionListener {

		/**
		 * The message name is stored but not used when the dialog opens.
		 */
		String _message;

		public OptimizationListener(String messageName) {
			_message = messageName;
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			OptimizationView dialog = new OptimizationView(_dataModel, _schedAction);
			// Registered as modal while it is visible and unregistered once setVisible returns.
			DialogManager.getInstance().registerModalDialog(dialog);
			dialog.setVisible(true);
			DialogManager.getInstance().unregisterModalDialog(dialog);
		}
	}

	/**
	 * Listener for all forms of file actions.
	 */
	public class FileListener implements ActionListener {
		/**
		 * Base listener; subclasses supply the actual action.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
		}

		/**
		 * Let the user pick a model from the database.
		 * 
		 * @param title Title of the database dialog.
		 * @param saving Whether the model is being chosen for saving.
		 * @return The chosen model info, or null if none was chosen or the models could not be read.
		 */
		public ModelInfo getDBModelInfo(String title, boolean saving) {

			ModelInfo newModelInfo = null;
			List<ModelInfo> knownModels = null;
			try {
				knownModels = _dbInterface.getKnownModels();
			} catch (Exception e) {
				_dbInterface.recordAndDisplayDatabaseError(e);
				return null;
			}

			// The known model list is passed for both list arguments of the dialog.
			DatabaseDialog dbDialog =
					_dialogFactory.BuildDatabaseDialog(saving, title, knownModels, knownModels, _permissionValidator);
			dbDialog.showDialog();

			newModelInfo = dbDialog.getModelInfo();
			if(newModelInfo != null) {
				System.out
				.println("using info type = " + newModelInfo.getFileType() + ", status = " + newModelInfo.getFileStatus());
			}

			System.out.println("checking permissions");
			return newModelInfo;
		}
	}

	/**
	 * Create message and send to dispatcher
	 * 
	 * @param messageName Type of message to create.
	 */
	protected void createAndSendMessage(String messageName) {
		// An empty mutable map, so callers further down can add fields.
		createAndSendMessage(messageName, new HashMap());
	}

	/**
	 * Create message and send to dispatcher
	 * 
	 * @param messageName Type of message to create.
	 * @param params Fields for the associated message.
	 */
	protected void createAndSendMessage(String messageName, Map<String, Object> params) {
		createAndSendMessage(messageName, params, null);
	}

	/**
	 * Create message and send to dispatcher
	 * 
	 * @param messageName Type of message to create.
	 * @param params Fields for the associated message.
	 * @param condition Condition required before sending message; null to send immediately.
	 */
	protected void createAndSendMessage(String messageName, Map<String, Object> params, CondMessage condition) {
		try {
			AuroraMessage msg = new AuroraMessage(messageName, params);
			// A condition delays sending until it is satisfied; without one, the message is sent
			// at once.
			if(condition != null) {
				condition.setMessage(msg);
				GuiFacade.getDispatcher().sendDelayedMessage(condition);
			} else
				GuiFacade.getDispatcher().sendMessage(msg);
		} catch (Exception ex) {
			// Failures are logged, not propagated, so callers cannot tell whether the message was
			// sent.
			LOGGER.error("Unexpected exception", ex);
		}
	}

	/**
	 * Create message and send to dispatcher
	 * 
	 * @param waitFile File to wait for..
	 * @param waitMessage Message to delay until wait file condition is fulfilled.
	 */
	protected void sendSaveInitMessage(String waitFile, String waitMessage) {
		CondMessage condMessage =
				new FileManager.DelayForFileHandling(GuiFacade.getDispatcher().getDispatcher(), waitFile, waitMessage);
		sendSaveInitMessage(condMessage);
	}

	/**
	 * Create message and send to dispatcher.
	 * 
	 * @param condMessage The conditional message associated with waiting for file handling to complete
	 *            before actually sending the initialization message.
	 */
	protected void sendSaveInitMessage(CondMessage condMessage) {
		// A null condition sends the save-init message immediately.
		if(condMessage == null)
			createAndSendMessage("ClientSaveInitFile");
		else
			createAndSendMessage("ClientSaveInitFile", new HashMap(), condMessage);
	}

	/**
	 * Adds a menu item to send a particular message. This is set as an action, but it often needs to
	 * be manually disabled in the appropriate menu/button.
	 * 
	 * @param scheduleMenu Menu on which to place the item.
	 * @param displayName Name of the item displayed in the menu.
	 * @param messageName Name of the message to send to initiate the action.
	 * @return The action dispatched by the menu item.
	 */
	protected MessageDispatchAction addMenuItem(JMenu scheduleMenu, String displayName, String messageName) {
		// The action is returned so callers can enable or disable it later.
		MessageDispatchAction action = new MessageDispatchAction(messageName);
		JMenuItem menuItem = GuiUtil.createMenuItem(displayName, action);
		scheduleMenu.add(menuItem);
		return action;
	}

	/**
	 * Add configured activity framework items.
	 * 
	 * @param importExportMenu The menu on which to add the dynamic import/export menu items.
	 */
	protected void addDynamicImportExportItems(JMenu importExportMenu) {
		// Each file in the table directory yields one import item and one export item, named after
		// that file. A missing directory adds nothing.
		String tabularConfigs = _config.getFullPath("RuntimeConfigDir") + "//table";
		File configDir = new File(tabularConfigs);
		DynamicTabularEditorImport importItem;
		DynamicTabularEditorExport exportItem;
		JMenuItem menuItem;
		TabularEditorHelper teHelper = new TabularEditorHelper();
		if(configDir.exists() && configDir.isDirectory()) {
			String[] files = configDir.list();
			for (String file : files) {
				importItem =
						new DynamicTabularEditorImport("Import from file using format: " + file, "activity", file, teHelper, 0);
				menuItem = GuiUtil.createMenuItem(importItem.getTitle(), importItem);
				importExportMenu.add(menuItem);
				exportItem =
						new DynamicTabularEditorExport("Export to file using format: " + file, "activity", null, null, null, file, teHelper);
				menuItem = GuiUtil.createMenuItem(exportItem.getTitle(), exportItem);
				importExportMenu.add(menuItem);
			}
		}

	}

	/**
	 * Delegate for providing tabular editors.
	 */
	public class TabularEditorHelper extends TabularEditorSupplier {
		@Override
		public TabularEditor createAndConfigureTabularEditor(DynamicTabularEditorImportExport importExportHelper) {
			TabularEditor tabularEditor = createTabularEditorForImportExport(importExportHelper);
			GuiFacade.getGui()
			.getAuroraTabManager()
			.getPluginFactory()
			.initialize(tabularEditor, GuiFacade.getGuiDataModel(), _config);
			return tabularEditor;
		}
	}

	/**
	 * New file creation action.
	 */
	public class NewListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			handleNew();
		}

		/**
		 * Create a new file; this will trigger a save query, if required.
		 * 
		 * @return True if the new file command has been initiated.
		 */
		public boolean handleNew() {
			String curFile = SchedulingFileManager.getCurrentFileFullPath();
			boolean saveFirst = false;
			// The save prompt is considered only when both the load coordinator and the save
			// coordinator call for it.
			if(_loadCoordinator.checkSaveOnLoad() && _saveCoordinator.showSaveQuery()) {
				// if we cannot save without lock immediately, skip dialog.
				SelectedPreferences prefs = GuiFacade.getUserPreferences().getSelectedPreferences();
				SelectedPreferences.IoStrategy dest = prefs.getSaveDestination();
				FileLockingHelper.LOCK_RESULT lockResult = null;
				// A lock is attempted only for file saves to an existing file. Database saves and
				// unsaved files always get the prompt.
				if(dest == SelectedPreferences.IoStrategy.FILE && new File(curFile).exists()) {
					lockResult = FileLockingHelper.getInstance().tryLockFile(curFile, GuiFacade.getUsername());
				}
				// If another user holds the lock, the prompt is skipped and the new file proceeds
				// without saving.
				if(lockResult != null && !lockResult.equals(FileLockingHelper.LOCK_RESULT.ACQUIRED_LOCK))
					System.out.println("+++ skipping save dialog due to locked file.");
				else {
					int choice =
							JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(),
									"Do you want to save changes before closing this file?", "Save",
									JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Cancel aborts the new-file request; No proceeds without saving.
					if(choice == JOptionPane.CANCEL_OPTION) return false;
					if(choice == JOptionPane.YES_OPTION) saveFirst = true;
				}
			}

			if(saveFirst) {
				final GuiMessageHandler dispatch = GuiFacade.getDispatcher();
				// Subscribes before starting the save so the completion message cannot be missed.
				// It unsubscribes on the first completion, so the new file is created only once.
				dispatch.subscribeToMessage(FileManager.COMPLETE_SAVE, new Subscriber() {
					@Override
					public boolean receiveMsg(AuroraMessage msg) {
						dispatch.unsubscribeToMessage(this, FileManager.COMPLETE_SAVE);
						newFile();
						return true;
					}
				});
				new SaveListener(new FileSaveCoordinator.SavePreferences()).actionPerformed(null);
			} else
				newFile();

			return true;
		}

		/**
		 * Trigger the request for a new file.
		 */
		protected void newFile() {
			SchedulingFileManager.restoreToDefault();
			// -1L clears the current database model id.
			if(_dbInterface != null)
				_dbInterface.setCurrentModelId(-1L);
			// Releases any lock held on the previous file before the reset is announced.
			FileLockingHelper.getInstance().releaseFileLock();
			createAndSendMessage(FileManager.GUI_NEW_FILE);
		}
	}

	/**
	 * Open the file listener.
	 */
	public class OpenListener extends FileListener {

		@Override
		public void actionPerformed(ActionEvent ev) {
			_loadCoordinator.doOpen();
		}

	}

	/**
	 * Listener for the reopening of a file from the reopen menu.
	 */
	public class ReopenListener extends OpenListener {
		/** The <source, file> entry from the reopen menu */
		RecentFile _file;
		/** Flag to skip various checks */
		boolean _skipChecks = false;

		/**
		 * Create the reopen listener action.
		 * 
		 * @param file The file (or database entry) to reopen.
		 */
		public ReopenListener(RecentFile file) {
			_file = file;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			_loadCoordinator.doReopen(_file, _skipChecks, true);
		}
	}

	/**
	 * Listener handling the reopening of files requested by message.
	 */
	public class RemoteReopenListener extends ReopenListener implements Subscriber {
		/** Name of the parameter, to use or skip pre-open validation checks. */
		public static final String PERFORM_PRE_CHECKS_PARAM = "perform pre checks";

		/** Register for reopening */
		public RemoteReopenListener() {
			// No file at first; each reopen message supplies one.
			super(null);
			GuiFacade.getDispatcher().subscribeToMessage(FileManager.REOPEN_FILE, this);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String filename = (String) msg.getField(FileManager.FILENAME_PARAM);
			// need to remove quotes that some receiving application would decide
			// MUST be in the string...
			if(filename != null)
				filename = filename.replace("\"", "");
			_file = new RecentFile(filename, (SelectedPreferences.IoStrategy) msg.getField(FileManager.PRIMARY_IO_STRATEGY));
			// if no value, assume to do the checks
			_skipChecks = false;
			// When the parameter is absent, pre-open checks are performed.
			if(msg.hasField(PERFORM_PRE_CHECKS_PARAM)) _skipChecks = !msg.getBooleanField(PERFORM_PRE_CHECKS_PARAM);
			actionPerformed(null);
			return true;
		}

	}

	/** Saves the current model. */
	protected class SaveListener extends FileListener {

		/** Preferences indicating the type of save to perform. */
		protected FileSaveCoordinator.SavePreferences _savePreferences;

		/**
		 * @param savePreferences Save preferences providing guidance on settings for the save operation
		 */
		public SaveListener(FileSaveCoordinator.SavePreferences savePreferences) {
			_savePreferences = savePreferences;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			_saveCoordinator.doSave(_savePreferences);
		}
	}

	/**
	 * Creates the standard save-as listener.
	 * 
	 * @return The new save-as listener.
	 */
	public SaveAsListener createSaveAsListener() {
		return new SaveAsListener(new FileSaveCoordinator.SavePreferences());
	}

	/**
	 * Lets the user save the model with a new name.
	 */
	public class SaveAsListener extends SaveListener {
		/**
		 * Create handler for the Save As menu item.
		 * 
		 * @param savePreferences The save preferences for this save-as operation.
		 */
		public SaveAsListener(FileSaveCoordinator.SavePreferences savePreferences) {
			super(savePreferences);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			_saveCoordinator.doSaveAs(_savePreferences);
		}
	}

	/**
	 * Variance of Save-As listener which saves for the previous revision.
	 */
	public class SaveAsPrevRevListener extends SaveAsListener {
		/**
		 * Create handler for the Save As menu item.
		 * 
		 * @param savePreferences The save preferences for this save-as operation.
		 */
		public SaveAsPrevRevListener(FileSaveCoordinator.SavePreferences savePreferences) {
			super(savePreferences);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Prev-rev mode is forced only for this save, and the earlier mode is restored
			// afterwards.
			boolean savePrev = _saveCoordinator.isPrevRevMode();
			_saveCoordinator.setPrevRevMode(true);
			super.actionPerformed(e);
			_saveCoordinator.setPrevRevMode(savePrev);
		}
	}

	/**
	 * Attempt to exit the application, querying for a save if required.
	 */
	public void attemptExit() {
		_exitListener.actionPerformed();
	}

	/**
	 * Trigger the saving of a file when exiting the app. This method will likely be invoked
	 * programmatically.
	 * 
	 * @param savePreferences The save preferences to be applied to this save.
	 */
	public void handleSaveOnExit(FileSaveCoordinator.SavePreferences savePreferences) {
		// Marks the save so that exit follows its completion.
		savePreferences.setExitOnSave(true);
		SaveListener saveListener = new SaveListener(savePreferences);
		saveListener.actionPerformed(null);
	}

	/**
	 * Save the current status of the application/model with the given save preferences.
	 * 
	 * @param savePreferences The save preferences to be applied to this save.
	 * @param forceSaveAs Whether the save destination should be queried (force save as).
	 */
	public void performImmediateSaveAndExit(FileSaveCoordinator.SavePreferences savePreferences, boolean forceSaveAs) {
		savePreferences.setForceSaveAs(forceSaveAs);
		_saveCoordinator.doSave(savePreferences);
	}

	/**
	 * Initiate the immediate termination of the interface, without checking for whether a save should
	 * be initiated.
	 */
	public void performImmediateExit() {
		_exitListener.doExit();
    }
	
	/**
	 * Creates the exit listener
	 * 
	 * @return exit listener instances for exiting the gui.
	 */
	protected ExitListener createExitListener() {
		return new ExitListener();
	}

	/**
	 * Exit option handling. Is called often by clients to the gui menu bar, to programmatically exit
	 * the interface.
	 */
	public class ExitListener extends FileListener {
		/**
		 * Whether the exit process has already been initiated; a repeated request resumes the exit
		 * without querying for a save.
		 */
		boolean _hasBeenInitiated = false;

		protected ExitListener() {
		}

		/**
		 * Set up for the actual exit, waiting briefly after a recent save completion, after which
		 * we will force an exit via the doExit method.
		 */
		public void actionPerformed() {
			boolean exit = true;

			boolean showSaveQuery;
			// Only the first exit request queries and waits. Any later request skips the save
			// query and goes straight to doExit.
			if(!_hasBeenInitiated) {

				System.out.println("Exiting per user request at " + new ShaiCalendar().standardFormat());

				showSaveQuery = _saveCoordinator.showSaveQuery();
				_hasBeenInitiated = true;
				// A save that completed less than 5000 ms ago delays exit and suppresses the save
				// query. For example, 1200 ms since the save means 8 waits of 500 ms, about 4
				// seconds.
				long timeSinceSave = DirectDispatchFileManager.getInstance().getTimeSinceSaveCompletion();
				System.out.println("\t" + timeSinceSave + " milli since last save");
				final long safetyLag = 5000L;
				final long sleepTime = 500L;
				final int safetyLimit = 50;
				int safetyLagItr = 0;
				while (timeSinceSave < safetyLag) {
					showSaveQuery = false;
					System.out.println("save safety");
					try {
						Thread.sleep(sleepTime);
						// An interrupted sleep does not advance the counter, so only the iteration
						// limit, about 51 passes, ends the loop in that case.
						timeSinceSave += sleepTime;
					} catch (InterruptedException e) {
					}
					if(safetyLagItr++ > safetyLimit) {
						System.out.println("Hit safety limit; releasing");
						break;
					}
				}

			} else {
				System.out.println("Trying to resume exit");
				showSaveQuery = false;
			}

			// Don't ask for save on a shared/auto-run session, as we can risk locking the
			// auto-run session
			SharedSessionMessagingHelper sharedSessionMgr = SharedSessionMessagingHelper.getSharedSessionManager();
			// Auto-run shared sessions never get the save query, so a dialog cannot block them.
			if(sharedSessionMgr != null) {
				System.out.println("Checking auto-run status for shared session");
				if(sharedSessionMgr.isAutoRun()) {
					System.out.println("Skipping save query for auto-run session");
					showSaveQuery = false;
				}
			}

			if(showSaveQuery) {
				String yesButton = UIManager.getString("OptionPane.yesButtonText");
				String noButton = UIManager.getString("OptionPane.noButtonText");
				String cancelButton = UIManager.getString("OptionPane.cancelButtonText");

				// Cancel is the default button, so pressing Enter does not exit.
				int option =
						JOptionPane.showOptionDialog(GuiFacade.getMainWindow(), "Do you want to save changes before exiting?",
								"Exit", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] { yesButton, noButton,
										cancelButton }, cancelButton);
				if(option == JOptionPane.YES_OPTION) {
					System.out.println("\tWill save before exiting");
					handleSaveOnExit(new FileSaveCoordinator.SavePreferences());
				}
				// Yes and No both exit. Closing the dialog returns CLOSED_OPTION, which is not
				// Cancel, so that exits as well.
				exit = option != JOptionPane.CANCEL_OPTION;
			}

			if(exit) doExit();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			actionPerformed();
		}

		/**
		 * Exits the program.
		 */
		public void doExit() {
			// When the save coordinator reports it is not safe, nothing happens and the
			// application keeps running.
			if(_saveCoordinator.isSafeToExit()) {
				System.out.println("Initiating GUI-based exit");
				// The termination message is queued to wait for the file handling to finish. It is
				// registered before the save-init message is sent, so the save's completion cannot
				// be missed.
				CondMessage condMessage =
						new FileManager.DelayForFileHandling(MessagingFacade.uiDispatcher(), FileManager.PROG_FILE, "ClientCompleteSave");
				AuroraMessage terminateMsg = new AuroraMessage("GuiTerminateMsg");
				terminateMsg.addContext("SchedulingMenuBar.doExit", null, "terminating after save completion");
				condMessage.setMessage(terminateMsg);
				GuiFacade.getDispatcher().sendDelayedMessage(condMessage);
				sendSaveInitMessage(null);
				Map<Integer, Integer> progressBarConfig = new HashMap<Integer, Integer>();
				progressBarConfig.put(Integer.valueOf(0), Integer.valueOf(90));
				progressBarConfig.put(Integer.valueOf(1), Integer.valueOf(10));
				ProgressBarKeeper.barKeeper().createProgressBar("Terminating...", progressBarConfig);
				
				// Release any file lock that is being held.
				FileLockingHelper.getInstance().releaseFileLock();
			}
		}

	}

	/**
	 * Listener for creating constraints. Will bring up the constraint wizard dialog.
	 */
	protected class ConstraintListener implements ActionListener {

		/** Default constructor */
		ConstraintListener() {
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// The wizard is constructed for its side effects; no reference is kept.
			new ConstraintWizard(_dataModel);
		}

	}

	protected static class PrintPreviewAction extends AbstractAction {

		public PrintPreviewAction() {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiPrintPreview"));
		}
	}

	protected static class PrintAction extends AbstractAction {
		public PrintAction() {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiPrint"));
		}
	}

	/**
	 * Listener for the conflict menu.
	 */
	public class ConflictListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			ConflictViewerDialog.getInstance(_dataModel).display();
		}
	}

	/**
	 * Gui calendar management.
	 */
	public static class CalendarListener implements ActionListener {
		/** Create calendar options */
		public static final String CREATE_CALENDAR = "Create/Edit Calendar";
		/** Create holiday set options */
		public static final String CREATE_HOLIDAYS = "Create/Edit Holiday Set";
		/** Import calendar option */
		public static final String IMPORT_CALENDAR = "Import Calendar";
		/** Export calendar option */
		public static final String EXPORT_CALENDAR = "Export Calendar";
		/** Import holiday set option */
		public static final String IMPORT_HOLIDAYS = "Import Holiday Set";
		/** Export holiday set option */
		public static final String EXPORT_HOLIDAYS = "Export Holiday Set";

		/** Calendar viewer */
		CalendarViewer _viewer = null;

		@Override
		public void actionPerformed(ActionEvent e) {
			// The action command defaults to the menu item's text, so it matches the constants
			// only while the labels in createCalendarMenu stay identical.
			if(e.getActionCommand().equals(CREATE_CALENDAR)) {
				TreePanelData treeData = GuiFacade.getGuiDataModel().getCalendarTreeData();
				List<GuiModelElementWrapper> elements = GuiUtil.createTreeSelectionWindow("Select Calendar", treeData, true);
				// Exactly one calendar must be selected; a cancelled or multiple selection opens
				// nothing.
				if(elements != null && elements.size() == 1) {
					CalendarViewer viewer = new CalendarViewer((SchedulingCalendarWrapper) elements.get(0));
					viewer.display();
				}
			} else if(e.getActionCommand().equals(IMPORT_CALENDAR)) {
				GuiUtil.showDialog(new JLabel("Import has not been implemented."), false);
			} else if(e.getActionCommand().equals(EXPORT_CALENDAR)) {
				GuiUtil.showDialog(new JLabel("Export has not been implemented."), false);
			}

		}
	}

	/** Implementation class when schedule cropping is supported. */
	protected static class CropListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			CropDialog dialog = new CropDialog();
			dialog.display();
		}
	}

	/** Launch the schedule settings dialog. */
	protected class ScheduleSettingsListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			createSettingsDialog().display();
		}
	}

	/**
	 * Listener for launching the detailed change log view.
	 */
	protected static class ChangeViewListener implements ActionListener, Subscriber {

		/** Generic change viewer. */
		protected ChangeEventViewer _eventViewer;

		/**
		 * @param eventViewer The viewer in which to show the change log.
		 */
		public ChangeViewListener(ChangeEventViewer eventViewer) {
			_eventViewer = eventViewer;
			// The viewer sits 38 pixels down, and its height is reduced by the same 38, so its
			// bottom edge lines up with the sub-window maximum.
			_eventViewer.setLocation(10, 38);
			Point max = GuiUtil.getSubWindowMax();
			_eventViewer.setSize(max.x, max.y - 38);
			// Subscribes at construction, so every response to a change-log request opens this
			// viewer.
			subcribe();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The viewer opens only when the response message arrives, not at the click.
			requestUpdatedLog();
		}

		/**
		 * Request the latest version of the change log. The returned filename should be provided as part
		 * of the update.
		 */
		protected void requestUpdatedLog() {
			AuroraMessage requestMsg = new AuroraMessage("RequestChangeLog");
			requestMsg.setField("destination directory", FileManager.getAuroraApplicationDataDirectory());
			GuiFacade.getDispatcher().sendMessage(requestMsg);
		}

		/**
		 * Subscribe to the message containing the latest log file destination.
		 */
		protected void subcribe() {
			GuiFacade.getDispatcher().subscribeToMessage("RespondChangeLog", this);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String file = (String) msg.getField("filename");
			System.out.println("Opening file " + file);
			ChangeTrackingConfigurations configurations = (ChangeTrackingConfigurations) msg.getField("configurations");
			_eventViewer.setConfigurations(configurations);
			_eventViewer.setSourceFile(file);
			_eventViewer.setVisible(true);

			return true;
		}
	}

	/**
	 * Listener for launching configuration of terminology, i.e. what certain elements will be called
	 * on the screen.
	 */
	protected static class TerminologyViewListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			TerminologyConfigurationGui configGui = new TerminologyConfigurationGui(GuiFacade.getMainWindow());
			configGui.setSize(500, 500);
			configGui.setLocation(10, 38);
			configGui.setVisible(true);
		}
	}

	/**
	 * Create the settings dialog.
	 * 
	 * @return A new dialog that can be used for setting scheduler settings.
	 */
	protected SettingsDialog createSettingsDialog() {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> globals = (HashMap<String, Object>) _config.getParam("globals");
		return new PrioritizerControlScheduleSettingsDialog(_dataModel, globals);
	}

	/**
	 * Displays the about dialog.
	 */
	protected class AboutListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			AboutDialog dialog = createAboutDialog();
			dialog.display();
		}
	}

	/**
	 * Create the about dialog.
	 * 
	 * @return About dialog containing viewable content for the application.
	 */
	protected AboutDialog createAboutDialog() {
		return new AboutDialog(_config);
	}

	/**
	 * Displays the user preferences dialog.
	 */
	public class PreferencesListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent arg0) {
			// The save-init message is sent only when the dialog reports a change.
			if(PreferencesDialog.showDialog()) sendSaveInitMessage(null);
		}
	};

	/**
	 * Find the first main tab of the given class.
	 * 
	 * @param ofClass The class of the desired tab to return.
	 * @return The matching tab, or null if there is none.
	 */
	protected AuroraTab findAuroraTab(Class<? extends AuroraTab> ofClass) {
		for (Component c : _gui.getMainTabs().getComponents())
			if(ofClass.isAssignableFrom(c.getClass())) return (AuroraTab) c;
		return null;
	}

	/**
	 * Listener for creating a new plot from a plot menu.
	 */
	public class NewPlotListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent ev) {
			Object source = ev.getSource();

			// "Display" is used as the title when the event source is neither a menu item nor a
			// button.
			String tempTitle = "Display";
			if(source instanceof JMenuItem)
				tempTitle = ((JMenuItem) source).getText();
			else if(source instanceof JButton)
				tempTitle = ((JButton) source).getText();
			final String title = tempTitle;
			// The plot is created on a worker thread with a progress bar, so the menu returns
			// immediately.
			ProgressUpdatingSwingWorker<Object> swingWorker = new ProgressUpdatingSwingWorker<Object>() {

				@Override
				protected Object doInBackground() throws Exception {
					MarkTracker.markStart("Create new plot " + title);
					_gui.addNewPlot(title, _dataModel);
					MarkTracker.markEnd("Create new plot " + title);
					return "1";
				}

			};
			SwingWorkerHelpers.setUpWorkerProgressBar(swingWorker, "Creating " + title, true);
		}
	}

}
