/*
 * Shows the models stored in the shared database in a modal dialog, either to load one or to save
 * the current schedule data into one. The constructor captures the facade's database interface,
 * data model and username. buildDialogGUI must then build components, listeners and layout in its
 * fixed order. showDialog blocks until the dialog is disposed, after which getModelInfo returns
 * the chosen or newly built ModelInfo, or null on cancel. A lean and a full table panel share one
 * filter action and one selection responder inside a CardLayout, and the switch button's label is
 * the only record of which one is showing. Deletions run one model at a time through
 * DeletionHelper, each waiting for an asynchronous reply before the next starts.
 */
package com.drarator.aurora.ui.view.database;

import com.google.common.base.Objects;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * The Database Dialog allows a user to view models stored in the shared database, as well as details regarding those
 * models. It provides both a lean (details) view and a full table view of the data, and allows the user to switch
 * between the two formats.
 * 
 * In load mode the user selects a Model to load from those available in the database. In save mode the user saves the
 * current schedule data to a database Model, either overwriting an existing one or creating a new one.
 * 
 */
public class DatabaseDialog extends HighlightedDialog {

	private static final long serialVersionUID = 3720958846396728553L;

	/**
	 * Length limits checked by doSave before any save; the name limit is applied to the trimmed
	 * name, so 255 characters pass and 256 are rejected.
	 */
	public static final int DESCRIPTION_MAX_LENGTH = 1024;
	public static final int PROGRAM_MAX_LENGTH = 128;
	public static final int NAME_MAX_LENGTH = 255;

	/**
	 * Keys under which addComponents places the two views in _cardPanel.
	 */
	private static final String LEAN_TABLE_CARD = "LEAN_TABLE_CARD";
	private static final String FULL_TABLE_CARD = "FULL_TABLE_CARD";
	/**
	 * The button always shows the label of the view that is not on screen, so SWITCH_TO_FULL_LABEL
	 * means the lean view is visible; getVisibleTablePanel depends on this.
	 */
	private static final String SWITCH_TO_LEAN_LABEL = "Switch to Details View";
	private static final String SWITCH_TO_FULL_LABEL = "Switch to Full Table View";

	/**
	 * Result of the dialog: set by doSaveAs, doNew or doLoad just before dispose, and reset to
	 * null by Cancel.
	 */
	private ModelInfo _modelInfo;

	// constants
	private final String _username;
	/**
	 * Monitor guarding _modelInfo in doSaveAs and the deletion bookkeeping in DeletionHelper.
	 */
	private final Object _lock;

	// injected from GUI facade/delegator
	private final DatabaseInterfaceDelegator _dbInterface;
	private final SchedulingGuiDataModel _dataModel;

	// state
	private List<ModelInfo> _visibleModels;
	/**
	 * Used only for the duplicate-name check in findModelOfNameInAllModels; refreshFromServer does
	 * not replace it.
	 */
	private List<ModelInfo> _allModels;
	/**
	 * Used by refreshFromServer to filter server results by accessible programs; supplied through
	 * setFileActionHelper.
	 */
	private FileActionHelper _fileHelper;

	// GUI components
	private DatabaseDialogTablePanel _leanTablePanel;
	private DatabaseDialogTablePanel _fullTablePanel;
	private ModelInfoPanel _infoPanel;
	private JButton _selectButton;
	private JButton _cancelButton;

	// services
	private final FilePermissionValidator _permissionValidator;

	// misc GUI
	private JPanel _cardPanel;
	private JButton _switchViewBtn;

	/**
	 * Chooses the button label, the button's listener, the authority the button requires, and
	 * whether typing in the name field drives the lean table.
	 */
	protected final boolean _saveMode;

	// TODO add ability to display lean view details in full view

	// TODO optimize row selection in full view to avoid unnecessary refreshes of the details view
	// e.g. if selecting a new row fires a row *deselection* event, don't refresh the detail view

	/**
	 * Creates the DatabaseDialog. To display the DatabaseDialog on the screen, call <code>showDialog</code>.
	 * 
	 */
	public DatabaseDialog(boolean saveMode, String title, List<ModelInfo> knownModels, List<ModelInfo> allModels,
			FilePermissionValidator permissionValidator) {
		// Modal dialog owned by the main window; no components exist yet, so buildDialogGUI has to
		// run before showDialog.
		super(GuiFacade.getMainWindow(), title, true);
		_saveMode = saveMode;

		_dbInterface = GuiFacade.getDatabaseInterface();
		_dataModel = GuiFacade.getGuiDataModel();

		_username = GuiFacade.getUsername();
		_modelInfo = null;
		_lock = new Object();

		_visibleModels = knownModels;
		_allModels = allModels;

		_permissionValidator = permissionValidator;
	}

	public void setFileActionHelper(FileActionHelper helper) {
		_fileHelper = helper;
	}

	public void buildDialogGUI() {
		// Components must exist before listeners attach to them and before layout adds them.
		// nameChanged runs last so the lean table reflects the name already in the field.
		this.initComponents(_visibleModels);
		this.decorateComponents();
		this.addListeners();
		this.addComponents();
		nameChanged();
	}

	protected void initComponents(List<ModelInfo> knownModels) {
		// Starts with the lean label because the lean card is added first in addComponents, and
		// CardLayout shows the first card added.
		_switchViewBtn = new JButton(SWITCH_TO_FULL_LABEL);

		RoleManager roleManager = RoleManager.getInstance();
		if (_saveMode) {
			_selectButton = new JButton("Save");
		} else {
			_selectButton = new JButton("Load");
		}
		// In load mode the authority is registered as constructed. Only save mode sets the
		// database access requirement.
		UserAuthority dbSaveAuthority = new UserAuthority();
		if (_saveMode) {
			// the Save button requires save-or-load database authority
			dbSaveAuthority.setDbAccessAuthority(UserAuthority.DbAccessAuthority.SAVE_OR_LOAD);
		}
		roleManager.registerComponent(dbSaveAuthority, _selectButton);
		_cancelButton = new JButton("Cancel");

		// update the table first so selections work (ie can't set table selection until table is built)
		_leanTablePanel = buildLeanTablePanel();
		_leanTablePanel.init(knownModels);

		_fullTablePanel = buildFullTablePanel();
		_fullTablePanel.init(knownModels);

		// A single filter action on both panels, so a filter chosen in either view is applied to
		// both through setFilter.
		ActionListener filterAction = new ModelFilterAction(this).init();
		_leanTablePanel.setFilterButtonActionListener(filterAction);
		_fullTablePanel.setFilterButtonActionListener(filterAction);

		// The current model id is used to preselect that model's row in the lean table.
		Long currModelId = _dbInterface.getCurrentModelId();

		_infoPanel = buildInfoPanel(_saveMode);
		initModelInfoTable(currModelId);

		// Needs both tables and _switchViewBtn, so it runs last.
		updateSelectButton();

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	protected DatabaseDialogTablePanel buildLeanTablePanel() {
		// The final true is the only difference from buildFullTablePanel, which passes false.
		return new DatabaseDialogTablePanel(this, _saveMode, true);
	}

	protected DatabaseDialogTablePanel buildFullTablePanel() {
		return new DatabaseDialogTablePanel(this, _saveMode, false);
	}

	protected ModelInfoPanel buildInfoPanel(boolean saveMode) {
		ModelInfoPanel panel = new ModelInfoPanel(saveMode, this);
		panel.init();
		return panel;
	}

	protected void initModelInfoTable(Long currModelId) {
		// Builds fallback info from the current file. Its program is the first accessible program,
		// or "none" when that list is null or empty.
		ModelInfo defaultInfo = new ModelInfo(_dataModel.getFileInfo());
		List<String> accessiblePrograms = RoleManager.getInstance().getAccessiblePrograms();
		String program = (accessiblePrograms == null || accessiblePrograms.size() <= 0) ? "none" : accessiblePrograms
				.get(0);
		defaultInfo.setProgram(program);
		_infoPanel.setDefaultInfo(defaultInfo);

		// this line should go before setting default name below
		ModelInfo infoToSelect = _leanTablePanel.updateTableSelection(currModelId);
		// When the current model is found in the lean table its info is shown. Otherwise the
		// default is shown, named after the current file in save mode when it has no name yet.
		if (infoToSelect != null) {
			_infoPanel.setInfo(infoToSelect);
		} else {
			if (_saveMode && defaultInfo.getName() == null) {
				defaultInfo.setName(getDefaultModelName());
			}
			_infoPanel.setInfo(defaultInfo);
		}
	}

	/**
	 * @return the name of the current file, if there is one, without its ".cmp" extension
	 */
	protected String getDefaultModelName() {
		String filename = SchedulingFileManager.getCurrentFilename();
		// Strips a trailing ".cmp" in any letter case, for example "plan.CMP" becomes "plan". A
		// name shorter than four characters is kept as it is.
		if (filename != null && filename.length() >= 4 && filename.substring(filename.length() - 4).equalsIgnoreCase(".cmp")) {
			filename = filename.substring(0, filename.length() - 4);
		}
		// Null when there is no current filename.
		return filename;
	}

	protected void decorateComponents() {
		this.setSize(new Dimension(785, 657));
	}

	protected JButton getSelectButton() {
		return _selectButton;
	}

	/**
	 * Checks whether it is acceptable to overwrite the existing Model with the name in the info panel, and if so,
	 * accepts the updated Model Info and closes the dialog.
	 */
	protected void doSaveAs() {
		// Rebuilds the matched table entry with the info panel's edits and the current schedule
		// data. It closes only after the name and permission check, the user's overwrite
		// confirmation and the claim check all pass. Any refusal leaves the dialog open with
		// _modelInfo unchanged.
		_infoPanel.finalizeInfo();

		String name = _infoPanel.getNameFieldValue();
		ModelInfo info = getModel(name);
		// doSave calls this only after getModel found the name, so a miss just returns without
		// saving.
		if (info == null) {
			System.out.println("Info is null; skipping check");
			return;
		}
		
		// Edits go into a new ModelInfo built from the table entry rather than into the entry
		// itself.
		ModelInfo newInfo = new ModelInfo(info);
		_infoPanel.updateModelInfo(newInfo);
		System.out.println("Checking model save-as acceptability for " + name + ", " + newInfo.getModelId());

		// newInfo should be updated for this check
		newInfo.setName(name);
		// Name and schedule data have to be on newInfo before checkDbFileAcceptability compares it
		// against existing models.
		newInfo.updateScheduleData(_dataModel);

		// TODO this is horrible! Find a way to transfer the user modification times!
		newInfo.setBatchCreateModTimes(_infoPanel.getDefaultInfo().getBatchCreateModTimes());
		newInfo.setBatchUpdateModTimes(_infoPanel.getDefaultInfo().getBatchUpdateModTimes());

		if (!checkDbFileAcceptability(newInfo)) {
			return;
		}
		if (confirmOverwrite(this, info, "Saving to this location will overwrite data in the database", "Overwrite")) {
			if (!overwritePermission(newInfo.getModelId())) {
				return;
			}

			// this copies values for data source and status, if more editing and saving are done later...
			// TODO this may need additional work
			synchronized (_lock) {
				_modelInfo = newInfo;
			}

			this.dispose();
		}
	}

	/**
	 * Unregisters the select button and disposes the table panels before disposing the dialog.
	 */
	@Override
	public void dispose() {
		// Undoes the RoleManager registration made in initComponents. Every exit path ends here:
		// Cancel, a completed save or load, and the window close button through DISPOSE_ON_CLOSE.
		RoleManager roleManager = RoleManager.getInstance();
		roleManager.unregisterComponent(_selectButton);

		_leanTablePanel.dispose();
		_fullTablePanel.dispose();

		super.dispose();
	}

	protected void doNew() {
		// Builds a fresh ModelInfo from the info panel and current schedule data. Any exception is
		// reported through the database interface and the dialog stays open.
		String name = _infoPanel.getNameFieldValue();
		System.out.println("Creating new model " + name);
		if (name == null) {
			return;
		}

		try {
			ModelInfo info = new ModelInfo();
			_infoPanel.updateModelInfo(info);
			info.setName(name);
			info.updateScheduleData(_dataModel);

			// TODO this is horrible! Find a way to transfer the user modification times!
			info.setBatchCreateModTimes(_infoPanel.getDefaultInfo().getBatchCreateModTimes());
			info.setBatchUpdateModTimes(_infoPanel.getDefaultInfo().getBatchUpdateModTimes());

			if (!checkDbFileAcceptability(info)) {
				return;
			}

			_modelInfo = info;

			this.dispose();
		} catch (Exception ex) {
			_dbInterface.recordAndDisplayDatabaseError(ex);
		}
	}

	/**
	 * Runs two checks in order. First, another model with the same name but a different id blocks
	 * the save. For example, newInfo id 9 against an existing entry of the same name with id 7 is
	 * refused, while id 7 against id 7 passes. Then the permission validator decides. On refusal
	 * the info panel's status is set to "approval pending" and false is returned.
	 */
	protected boolean checkDbFileAcceptability(ModelInfo newInfo) {
		System.out.println("checking db file acceptability " + newInfo);
		ModelInfo fileOfName = findModelOfNameInAllModels(newInfo);
		System.out.println("checking acceptability of " + newInfo.getName() + "; " + fileOfName);
		if (fileOfName != null && newInfo != null && !Objects.equal(fileOfName.getModelId(), newInfo.getModelId())) {
			// unacceptable b/c they have the same name
			// TODO also check that they have the same program and program category
			JOptionPane.showMessageDialog(this, newInfo.getName()
					+ " already exists in the database for program " + fileOfName.getProgram() + " ("
					+ fileOfName.getProgramCategory() + ")" + " and may not be over-written.\n"
					+ "Please specify another file name.", "Invalid Overwrite Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		boolean acceptable = _permissionValidator.checkDbSaveAcceptability(newInfo);
		if (!acceptable) {
			System.out.println("Reverting to approval pending");
			_infoPanel.setFileStatus("approval pending");
		}		
		return acceptable;
	}

	protected ModelInfo findModelOfNameInAllModels(ModelInfo newInfo) {
		// Returns the first entry that is the same object as newInfo or has an equal,
		// case-sensitive name. Null entries and entries without a name are skipped, and an empty
		// list gives null.
		for (ModelInfo info : _allModels) {
			if (info == null || info.getName() == null) {
				continue;
			}
			if (info == newInfo) {
				// a model is a duplicate of itself
				return info;
			} else if (info.getName() != null && info.getName().equals(newInfo.getName())) {
				return info;
			}
		}
		return null;
	}

	protected void doLoad() {
		// Needs a selected row in the visible view and confirmLoad's approval. The menu bar's load
		// coordinator then has the final say. On success the claim choice is copied from the panel
		// and the current model id is updated before closing.
		ModelInfo mi = getVisibleTablePanel().getSelectedModelInfo();
		if (mi == null || !confirmLoad(mi)) {
			return;
		}

		SchedulingMenuBar menuBar = (SchedulingMenuBar) GuiFacade.getMenuBar();
		boolean doLoad = menuBar.getFileLoadCoordinator().canLoadDbFile(mi);

		if (doLoad) {
			_modelInfo = mi;
			_modelInfo.setClaimForSaving(getVisibleTablePanel().shouldClaimSchedule());

			_dbInterface.setCurrentModelId(mi.getModelId());

			this.dispose();
		}
	}

	private DatabaseDialogTablePanel getVisibleTablePanel() {
		// For example, with the button reading "Switch to Full Table View" the lean panel is the
		// one on screen.
		boolean isLean = _switchViewBtn.getText().equals(SWITCH_TO_FULL_LABEL);
		return isLean ? _leanTablePanel : _fullTablePanel;
	}

	/**
	 * Save the updated Model
	 */
	protected Long updateModelInfo(ModelInfo newInfo) {
		// The returned id is -1 when the save failed. On success the list is reloaded from the
		// server and the saved row reselected. Exceptions are reported and also yield -1.
		try {
			Long id = _dbInterface.saveModelInfo(newInfo);
			if (id.longValue() != -1) {
				refreshFromServer();
				getVisibleTablePanel().updateTableSelection(id);
			} else {
				showSaveModelInfoFailed();
			}
			return id;
		} catch (Exception ex) {
			_dbInterface.recordAndDisplayDatabaseError(ex);
			return -1L;
		}
	}

	/**
	 * Attempts to save the current data to the server using the model name in the info panel.
	 */
	private void doSave() {
		// Each validation that fails shows one warning and stops. The save itself goes to doSaveAs
		// when a visible model already has this exact name, otherwise to doNew.
		String name = _infoPanel.getNameFieldValue();
		String trimmedName = name.trim();
		boolean proceed = true;
		if (trimmedName.equals("")) {
			JOptionPane.showMessageDialog(this, "Please enter a name.", "Please enter a name",
					JOptionPane.WARNING_MESSAGE);
			proceed = false;
		} else if (!trimmedName.equals(name)) {
			ModelInfo info = _infoPanel.getInfo();
			info.setName(trimmedName);
			_infoPanel.setInfo(info);
			getVisibleTablePanel().updateTableSelection(_infoPanel.getNameFieldValue());

			if (proceed) {
				JOptionPane.showMessageDialog(this,
						"Leading and trailing whitespace is not allowed, to avoid hard to distinguish names.",
						"Whitespace Removed", JOptionPane.WARNING_MESSAGE);
				proceed = false;
			}
		} else if (trimmedName.length() > NAME_MAX_LENGTH) {
			JOptionPane.showMessageDialog(this, "The name can be no longer than " + NAME_MAX_LENGTH + " characters.",
					"Name too long", JOptionPane.WARNING_MESSAGE);
			proceed = false;
		} else {
			String desc = _infoPanel.getDescriptionFieldValue();
			if (desc != null && desc.length() > DESCRIPTION_MAX_LENGTH) {
				JOptionPane.showMessageDialog(this, "The description can be no longer than " + DESCRIPTION_MAX_LENGTH
						+ " characters.", "Description too long", JOptionPane.WARNING_MESSAGE);
				proceed = false;

			} else {
				String program = _infoPanel.getProgramFieldValue();
				if (program != null && program.length() > PROGRAM_MAX_LENGTH) {
					JOptionPane.showMessageDialog(this, "The program name can be no longer than " + PROGRAM_MAX_LENGTH
							+ " characters.", "Program name too long", JOptionPane.WARNING_MESSAGE);
					proceed = false;
				}
			}
		}

		if (proceed) {
			if (getModel(name) != null) {
				doSaveAs();
			} else {
				doNew();
			}
		}
	}

	protected ModelInfo getModel(String modelName) {
		// Null-safe exact comparison: the first visible model whose name equals modelName wins,
		// and a null modelName matches a model with a null name.
		for (ModelInfo info : _visibleModels) {
			if (Objects.equal(info.getName(), modelName)) {
				return info;
			}
		}
		return null;
	}

	protected void addListeners() {
		_switchViewBtn.addActionListener(new CardSwitcher());

		if (_saveMode) {
			_selectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					doSave();
				}
			});
			// keyTyped fires before the field's text is updated, so nameChanged is deferred with
			// invokeLater in order to read the new text.
			_infoPanel.getNameField().addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							nameChanged();
						}
					});
				}
			});
		} else {
			_selectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					doLoad();
				}
			});
		}

		// One responder serves both tables; it decides itself which view is relevant.
		TableSelectionResponder responder = new TableSelectionResponder();
		_leanTablePanel.addTableSelectionListener(responder);
		_fullTablePanel.addTableSelectionListener(responder);

		_cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Clearing the result makes getModelInfo report the dialog as cancelled.
				_modelInfo = null;
				dispose();
			}
		});
	}

	// ======================== DIALOG HELPER METHODS ========================

	public static boolean confirmOverwrite(Component parent, ModelInfo info, String prepend, String typeOfOverwrite) {
		// Shared by save-overwrite and delete confirmation. Only Yes returns true; No or closing
		// the prompt returns false.
		String question = typeOfOverwrite + " data?";
		int choice = JOptionPane.showConfirmDialog(parent, "Warning: " + prepend + ".\n" + info.getName()
				+ " was last saved " + info.getLastSavedTime() + " by " + info.getLastSavedBy() + ".\n" + question,
				question, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		if (choice == JOptionPane.YES_OPTION) {
			return true;
		}

		return false;
	}

	protected boolean confirmLoad(ModelInfo info) {
		try {
			// Loads without asking when the user is not claiming the model, or holds overwrite
			// permission for it. A failed permission check is reported and then treated as a
			// refusal, which leads to the prompt below.
			if (!getVisibleTablePanel().shouldClaimSchedule()
					|| _dbInterface.permissionToOverwrite(_username, info.getModelId())) {
				return true;
			}
		} catch (Exception e) {
			_dbInterface.recordAndDisplayDatabaseError(e);
		}

		String question = "Load without claiming?";
		String warning = "Warning: This file is already claimed by someone else.\n"
				+ "Do you want to open the file without claiming it?";
		int choice = JOptionPane.showConfirmDialog(this, warning, question, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		if (choice == JOptionPane.YES_OPTION) {
			return true;
		}

		// Declining reloads the list, so the table shows the latest claims before the user picks
		// again.
		refreshFromServer();
		return false;
	}

	protected boolean overwritePermission(long modelId) {

		boolean permission = false;
		try {
			// Exceptions are reported and count as denied permission.
			permission = overwritePermissionWithoutExceptionHandling(modelId);
		} catch (Exception e) {
			_dbInterface.recordAndDisplayDatabaseError(e);
		}
		return permission;
	}

	protected boolean overwritePermissionWithoutExceptionHandling(long modelId) throws Exception {
		// Exceptions propagate to the caller. DeletionHelper relies on that to show its own
		// message and skip that model.
		boolean permission = _dbInterface.permissionToOverwrite(GuiFacade.getUsername(), modelId);
		if (!permission) {
			JOptionPane.showMessageDialog(this, "Overwrite request denied because someone else has claimed the file.",
					"Permission Denied", JOptionPane.ERROR_MESSAGE);
		}
		return permission;
	}

	protected void refreshFromServer() {
		List<ModelInfo> serverKnownModels = null;
		try {
			// If the fetch or the filtering throws, or the result is null, the old list and tables
			// are kept unchanged.
			serverKnownModels = _dbInterface.getKnownModels();
			System.out.println("Received " + (serverKnownModels == null ? "no" : serverKnownModels.size())
					+ " from the server");

			serverKnownModels = _fileHelper.filterModelsByAccessiblePrograms(serverKnownModels);

			System.out.println("Filtered to " + (serverKnownModels == null ? "no" : serverKnownModels.size())
					+ " models based on program/program category");

		} catch (Exception e) {
			_dbInterface.recordAndDisplayDatabaseError(e);
		}
		if (serverKnownModels != null) {
			_visibleModels = serverKnownModels;
			_leanTablePanel.repopulateTable();
			_fullTablePanel.repopulateTable();
		}
	}

	public void setFilter(ModelInfoFilter filter) {
		// Both panels get the same filter so switching views keeps the same rows filtered.
		_leanTablePanel.setFilter(filter);
		_leanTablePanel.repopulateTable();
		_fullTablePanel.setFilter(filter);
		_fullTablePanel.repopulateTable();
	}

	public List<ModelInfo> getLocalKnownModels() {
		return _visibleModels;
	}

	/**
	 * Bring up an EditModelInfo dialog and apply edits, if selected.
	 */
	protected void doEdit() {
		ModelInfo info = getVisibleTablePanel().getSelectedModelInfo();
		if (info == null) {
			return;
		}
		// Checks run in order and short-circuit: the claim check is skipped when meta-info editing
		// is refused. A denied claim shows its own error before this generic message.
		if (!_permissionValidator.checkMetaInfoEditAcceptability(info) || !overwritePermission(info.getModelId())) {
			JOptionPane.showMessageDialog(this, "You do not have permission to edit this file.");
			return;
		}

		EditModelInfoDialog d = new EditModelInfoDialog(info, _permissionValidator);
		d.showDialog();
		// Read after showDialog returns; accepted edits are saved through updateModelInfo, which
		// also refreshes the tables.
		boolean applyEdits = d.successful();
		if (applyEdits) {
			ModelInfo newInfo = d.getModelInfo();
			System.out.println("Updating model info from " + info + " to " + newInfo);
			updateModelInfo(newInfo);
		}
	}

	protected void doDelete() {
		// TODO also delete web browser data... (anything w/ the same program/name/pdx)
		// TODO if currently load is in progress, warn the user and fail to perform a load
		// also subscribe to LOAD_DB_FILE_* messages and prevent deletion while loading / warn user it's happening!
		List<ModelInfo> infos = getVisibleTablePanel().getSelectedModelInfos();
		if (infos.size() == 0) {
			return;
		}

		// do preliminary checks on database schedule
		List<ModelInfo> permissionGrantedInfo = new ArrayList<ModelInfo>(infos.size());
		List<Pair<ModelInfo, String>> permissionRejectedInfo = new ArrayList<Pair<ModelInfo, String>>(infos.size());
		for (ModelInfo info : infos) {
			List<String> failureExplanation = new ArrayList<String>();
			if (_permissionValidator.checkDbDeleteAcceptability(info, failureExplanation)) {
				permissionGrantedInfo.add(info);
			} else {
				permissionRejectedInfo.add(new Pair<ModelInfo, String>(info, 
						failureExplanation.size() > 0 ? failureExplanation.get(0) : ""));
			}
		}
		if (permissionRejectedInfo.size() > 0) {
			showModelDeletionErrors(permissionRejectedInfo, permissionGrantedInfo);
		}
		if (permissionGrantedInfo.size() > 0) {
			List<ModelInfo> allToDelete = new ArrayList<ModelInfo>(permissionGrantedInfo.size());
            String prepend = "This will permanently delete data in the database";
			for (ModelInfo toDelete : permissionGrantedInfo) {
				if (confirmOverwrite(this, toDelete, prepend, "Delete")) {
					allToDelete.add(toDelete);
				}
			}
	
			DeletionHelper deletionHelper = new DeletionHelper(allToDelete);
			deletionHelper.triggerDeletions();
		}
	}

	private void showModelDeletionErrors(List<Pair<ModelInfo, String>> failureInfo, List<ModelInfo> successInfo) {
		// For example, one failure out of three selections reads "Pre-deletion checks failed for 1
		// out of 3:" followed by "name - reason" for the rejected model.
		StringBuilder message = new StringBuilder();
		message.append("Pre-deletion checks failed for ");
		message.append(failureInfo.size());
		message.append(" out of ");
		message.append(failureInfo.size() + successInfo.size());
		message.append(":");
		for (Pair<ModelInfo, String> failure : failureInfo) {
			message.append("\n");
			message.append(failure.getFirst().getName());
			message.append(" - ");
			message.append(failure.getSecond());
		}
		JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message.toString(), "Deletion Failure", 
				JOptionPane.WARNING_MESSAGE);
	}

	protected void updateSelectButton() {
		RoleManager roleManager = RoleManager.getInstance();
		boolean rowIsSelected = getVisibleTablePanel().rowIsSelected();
		// Save mode always requests enabling, while load mode needs a selected row in the visible
		// view. RoleManager gets the final say, so the tooltip is chosen from the button's actual
		// state afterwards.
		roleManager.setConditionallyEnabled(_selectButton, _saveMode || rowIsSelected);
		if (_saveMode && !_selectButton.isEnabled()) {
			String tooltip = "You do not have the permissions necessary to save an approved file";
			_selectButton.setToolTipText(tooltip);
		} else {
			_selectButton.setToolTipText(null);
		}
	}

	protected void showSaveModelInfoFailed() {
		JOptionPane.showMessageDialog(this, "Saving Model Info to Database Failed", "Error", JOptionPane.ERROR_MESSAGE);
	}

	protected void nameChanged() {
		String name = _infoPanel.getNameFieldValue();
		// The lean table follows the typed name. When it reports that its index changed, the caret
		// in the name field is repositioned.
		boolean indexChanged = _leanTablePanel.notifyModelNameChanged(name);
		if (indexChanged) {
			_infoPanel.updateCaretPosition();
		}
	}

	/**
	 * Adds the Database Dialog components to the Main Content Panel.
	 * 
	 */
	protected void addComponents() {
		JPanel contentPane = new JPanel(new BorderLayout());

		JPanel northPanel = new JPanel(new MigLayout("fill", "[left][right]"));
		northPanel.add(_switchViewBtn);
		northPanel.add(_infoPanel.getSwitchSourceButton());

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(_selectButton);
		buttonPanel.add(_cancelButton);

		// The lean card pairs the lean table with the info panel, while the full card holds the
		// full table alone. The info panel is therefore visible only in the lean view.
		JSplitPane detailsView = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _leanTablePanel, _infoPanel);
		detailsView.setDividerLocation(555);
		detailsView.setResizeWeight(0.5);

		_cardPanel = new JPanel(new CardLayout());
		// The lean card is added first so it is the one shown initially, matching the initial
		// button label.
		_cardPanel.add(detailsView, LEAN_TABLE_CARD);
		_cardPanel.add(_fullTablePanel, FULL_TABLE_CARD);

		contentPane.add(northPanel, BorderLayout.NORTH);
		contentPane.add(_cardPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		setContentPane(contentPane);
	}

	/**
	 * Displays the component dialog frame on the screen and disables user interaction with all other components within
	 * the Aurora application until the dialog is closed.
	 * 
	 */
	public void showDialog() {
		DialogManager dialogMgr = DialogManager.getInstance();
		dialogMgr.registerModalDialog(this);
		dialogMgr.addDialogToBlock(this);

		// Makes Enter trigger Save or Load.
		this.getRootPane().setDefaultButton(_selectButton);

		Point p = GuiFacade.getMainWindow().getLocation();
		Dimension d = GuiFacade.getMainWindow().getSize();
		// Centers over the main window, clamped at zero. For example, a window at (100, 50) sized
		// 1200×900 places a 785×657 dialog at (307, 171).
		int x = Math.max(p.x + (d.width - this.getWidth()) / 2, 0);
		int y = Math.max(p.y + (d.height - this.getHeight()) / 2, 0);
		this.setLocation(x, y);

		// For this modal dialog the call blocks until the dialog is disposed, so the unregistering
		// below happens only after it closes.
		this.setVisible(true);
		dialogMgr.removeDialogToBlock(this);
		dialogMgr.unregisterModalDialog(this);
	}

	/**
	 * Returns the model information chosen in the dialog, or null if the dialog was cancelled.
	 * 
	 */
	public ModelInfo getModelInfo() {
		return _modelInfo;
	}

	private class CardSwitcher implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// With exactly two cards, next() alternates between them. The label is flipped in step
			// so getVisibleTablePanel stays correct, and the button is re-evaluated against the
			// new view's selection.
			CardLayout cardLayout = (CardLayout) _cardPanel.getLayout();
			cardLayout.next(_cardPanel);
			if (_switchViewBtn.getText().equals(SWITCH_TO_LEAN_LABEL)) {
				_switchViewBtn.setText(SWITCH_TO_FULL_LABEL);
			} else {
				_switchViewBtn.setText(SWITCH_TO_LEAN_LABEL);
			}
			updateSelectButton();
		}
	}

	private class TableSelectionResponder implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag are ignored; only the final selection is handled.
			if (e.getValueIsAdjusting()) {
				return;
			}
			doValueChanged();
		}

		private void doValueChanged() {
			updateSelectButton();

			// Either table can fire, but the info panel is refreshed from the lean table's
			// selection only while the lean view is showing.
			if (getVisibleTablePanel() == _leanTablePanel) {
				updateInfoPanel();
			}
		}

		private void updateInfoPanel() {
			ModelInfo selectedInfo = _leanTablePanel.getSelectedModelInfo();

			// With no row selected, the default info (or a fresh one from the current file) is
			// shown under the name already typed, so deselecting does not wipe the user's name.
			if (selectedInfo == null) {
				if (_infoPanel.getDefaultInfo() != null) {
					selectedInfo = _infoPanel.getDefaultInfo();
				} else {
					selectedInfo = new ModelInfo(_dataModel.getFileInfo());
				}
				selectedInfo.setName(_infoPanel.getNameFieldValue());
			}

			_infoPanel.setInfo(selectedInfo);
		}
	}

	/**
	 * Treats the confirmed models as a queue with at most one delete request in flight.
	 * triggerDeletions takes models from the head until one request is actually sent. The reply
	 * handler then schedules triggerDeletions again to continue with the rest.
	 */
	protected class DeletionHelper {
		List<ModelInfo> _infoToDelete;
		private ModelInfo _selectedModelInfo;

		public DeletionHelper(List<ModelInfo> infoToDelete) {
			_infoToDelete = infoToDelete;
		}

		public void triggerDeletions() {
			while (!_infoToDelete.isEmpty()) {
				// A model that fails its permission or lock check returns false, and the loop
				// moves straight to the next.
				_selectedModelInfo = _infoToDelete.remove(0);
				if (triggerDeletion(_selectedModelInfo.getModelId())) {
					break;
				}
			}
		}

		protected boolean triggerDeletion(long modelId) {
			boolean canOverwrite = false;
			try {
				canOverwrite = overwritePermissionWithoutExceptionHandling(modelId);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
						"Permissions check timed out for " + _selectedModelInfo.getName() + "; will skip deletion.",
						"Failed Permissions Check", JOptionPane.WARNING_MESSAGE);
			}
			if (!canOverwrite) {
				return false;
			}

			String username = GuiFacade.getUsername();
			// For example, model 42 is locked under "ID-42".
			String lockKey = "ID-" + modelId;
			if (!_dbInterface.acquireLock(username, lockKey, true)) {
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
						"The schedule you are attempting to delete is locked by another user.\n"
								+ "Deletion cannot continue until the lock is released.", "Failed to Acquire Lock",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}

			// The one-shot subscriber is registered before the delete request is sent, so the
			// reply cannot arrive unheard, and it unsubscribes itself when the reply comes.
			_dbInterface.subscribe(new Subscriber() {
				@Override
				public boolean receiveMsg(AuroraMessage msg) {
					handleDeleteReply((Boolean) msg.getField("successfulDelete"));
					_dbInterface.unsubscribe(this, "replyDeleteModelMsg");
					return true;
				}
			}, "replyDeleteModelMsg", 0);

			_dbInterface.deleteModel(modelId, username);
			return true;
		}

		/**
		 * On success the row is removed. On failure the model is named in an error. Either way the
		 * next queued deletion is started later on the event thread, after this reply handler has
		 * returned.
		 */
		protected void handleDeleteReply(boolean successfulDelete) {
			if (successfulDelete) {
				synchronized (_lock) {
					finishDelete();
				}
			} else {
				JOptionPane.showMessageDialog(DatabaseDialog.this,
						"Error deleting " + (_selectedModelInfo == null ? "?" : _selectedModelInfo.getName()), "Error",
						JOptionPane.ERROR_MESSAGE);
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					triggerDeletions();
				}
			});
		}

		protected void finishDelete() {
			synchronized (_lock) {
				// reset the server 
				Long currentModelId = _dbInterface.getCurrentModelId();
				if (_selectedModelInfo != null && Objects.equal(_selectedModelInfo.getModelId(), currentModelId)) {
					_dbInterface.setCurrentModelId(-1L);
				}
				// reset the GUI
				getVisibleTablePanel().removeFromTable(_selectedModelInfo);
			}
			_selectedModelInfo = null;
		}
	}
}
