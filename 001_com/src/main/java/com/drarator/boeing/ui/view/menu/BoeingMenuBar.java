/*
 * Builds the application's menu bar on top of the shared scheduling menu bar, filling file,
 * import/export, schedule, analysis, utility, view, report and help menus through the base class's
 * overridable hooks. Most items do little work themselves: they read the GUI data model, maybe
 * show a dialog, then send a named message through the GUI dispatcher for subscribers to act on.
 * Checkbox fields for duration type, critical-chain selection and buffer calculator are shared
 * with the settings dialogs, whose listeners select the matching menu item, so a choice made in
 * either place shows in both. Global-value registries and data-model listeners keep radio-style
 * items in step with later changes to model globals, and several menu-building methods depend on
 * fields set by earlier ones, so their call order matters.
 */
package com.drarator.boeing.ui.view.menu;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.database.util.DbConnectionSettingsEncoderUi;
import com.drarator.aurora.domain.temporal.gui.IdDomainMenuBar;
import com.drarator.aurora.domain.temporal.gui.TemporalMenuBar;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileDeletionHelper;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filters.ExtFileFilter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.trialperiod.TrialPeriodOptions;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GlobalSelectionModel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.graph.newlayout.test.GraphWriter;
import com.drarator.aurora.ui.logic.multirun.MonteCarloUiMgr;
import com.drarator.aurora.ui.logic.multirun.MultiLineFlowTimeUiMgr;
import com.drarator.aurora.ui.logic.multirun.RateReadinessUiMgr;
import com.drarator.aurora.ui.logic.multirun.SensitivityAnalysisUiMgr;
import com.drarator.aurora.ui.plugins.feverchart.FeverChartSettings;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.actions.FindElementByIdAction;
import com.drarator.aurora.ui.view.actions.ImportUISessionAction;
import com.drarator.aurora.ui.view.actions.LaunchConfiguredHelpSystem;
import com.drarator.aurora.ui.view.actions.LoadDifferentUIDefaultsAction;
import com.drarator.aurora.ui.view.actions.LoadUISessionAction;
import com.drarator.aurora.ui.view.actions.MessageDispatchAction;
import com.drarator.aurora.ui.view.actions.PerFlowMessageDispatchAction;
import com.drarator.aurora.ui.view.actions.SaveUIDefaultsAction;
import com.drarator.aurora.ui.view.actions.SaveUISessionAction;
import com.drarator.aurora.ui.view.actions.ScheduleAction;
import com.drarator.aurora.ui.view.actions.SelectedTaskScheduleAction;
import com.drarator.aurora.ui.view.actions.SetTimeNowAction;
import com.drarator.aurora.ui.view.database.IDialogFactory;
import com.drarator.aurora.ui.view.database.StandardDialogFactory;
import com.drarator.aurora.ui.view.dynamicslots.PercentageWidget;
import com.drarator.aurora.ui.view.menu.AboutDialog;
import com.drarator.aurora.ui.view.menu.ImportOptionsDialog;
import com.drarator.aurora.ui.view.menu.MenuLayout;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.preferences.SettingsDialog;
import com.drarator.aurora.ui.view.reports.HierarchicalStatusReport;
import com.drarator.aurora.ui.view.reports.ProjectOverviewReport;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.ui.view.reports.SelfDescribedReport;
import com.drarator.aurora.ui.view.reports.StartFinishActivityReport;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.RunnableAction;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.aurora.util.terminology.TranslationMap;
import com.drarator.boeing.BoeingResourceProperties;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;
import com.drarator.boeing.analysis.multirun.DurationScenarioImporter;
import com.drarator.boeing.analysis.multirun.ScenarioMultirunView;
import com.drarator.boeing.analysis.multiship.MultishipView;
import com.drarator.boeing.analysis.plugins.HalfSumOfSafeAggressiveDifferences;
import com.drarator.boeing.analysis.plugins.RMSofSafeAggressiveDifferences;
import com.drarator.boeing.analysis.results.jobsbehind.JobsBehindAnalysisReportDisplayer;
import com.drarator.boeing.analysis.results.jobsbehind.JobsBehindAnalysisSettingsInputPanel;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.BufferLengthCalculator;
import com.drarator.boeing.model.BoeingUtilities;
import com.drarator.boeing.model.elements.CmadDeletionInfo;
import com.drarator.boeing.model.elements.OpenDelayEstimates;
import com.drarator.boeing.model.elements.properties.BoeingJobPropertyMap;
import com.drarator.boeing.model.rules.SwitchToMultiposMode;
import com.drarator.boeing.ui.comparison.detail.CmadComparisonTableEditor;
import com.drarator.boeing.ui.comparison.detail.ComparisonTableEditor;
import com.drarator.boeing.ui.integrations.cmad.CmadUiUtilities;
import com.drarator.boeing.ui.integrations.cmad.backload.BackloadOptionsPanel;
import com.drarator.boeing.ui.integrations.cmad.backload.BackloadResultsReporter;
import com.drarator.boeing.ui.integrations.cmad.backload.CmadIdDiscrepancyNotifier;
import com.drarator.boeing.ui.integrations.cmad.calendars.CmadCalendarImportListener;
import com.drarator.boeing.ui.integrations.cmad.capacityplans.CmadCapPlanImportListener;
import com.drarator.boeing.ui.integrations.cmad.export.WipWarningHandler;
import com.drarator.boeing.ui.integrations.cmad.resources.ResourceCreationMessageManager;
import com.drarator.boeing.ui.integrations.cmad.rsrcsets.CmadRsrcSetImportListener;
import com.drarator.boeing.ui.integrations.cmad.rsrcsets.RsrcSetCreationMessageManager;
import com.drarator.boeing.ui.integrations.cmad.scheddata.SchedDataMessageManager;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportListener;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportMessageManager;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;
import com.drarator.boeing.ui.integrations.cmad.tasks.newimp.CmadTaskImportDefinitionPanelNewImp;
import com.drarator.boeing.ui.integrations.cmad.tasks.results.CmadJobImportReport;
import com.drarator.boeing.ui.integrations.mssqlimport.MsSqlImporter;
import com.drarator.boeing.ui.integrations.oracleimport.OracleImporter;
import com.drarator.boeing.ui.logic.BoeingFileActionHelper;
import com.drarator.boeing.ui.logic.BoeingFileLoadCoordinator;
import com.drarator.boeing.ui.logic.BoeingFilePermissionValidator;
import com.drarator.boeing.ui.logic.BoeingFileSaveCoordinator;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;
import com.drarator.boeing.ui.view.BoeingGui;
import com.drarator.boeing.ui.view.actions.AnalyzeJobsBehindAction;
import com.drarator.boeing.ui.view.actions.BemsExportAction;
import com.drarator.boeing.ui.view.actions.BemsImportAction;
import com.drarator.boeing.ui.view.actions.BufferLengthCalculatorUpdateListener;
import com.drarator.boeing.ui.view.actions.ClearUseProfilesAction;
import com.drarator.boeing.ui.view.actions.CompressedScheduleAction;
import com.drarator.boeing.ui.view.actions.CriticalChainPrefUpdateListener;
import com.drarator.boeing.ui.view.actions.DurationTypeUpdateListener;
import com.drarator.boeing.ui.view.actions.FileInfoListener;
import com.drarator.boeing.ui.view.actions.GenerateCalendarFromDaysUi;
import com.drarator.boeing.ui.view.actions.GenerateSafeAndAggressiveDurationsAction;
import com.drarator.boeing.ui.view.actions.InsertBuffersAction;
import com.drarator.boeing.ui.view.actions.ReLevelAndAnalyze;
import com.drarator.boeing.ui.view.actions.ReLevelAndWait;
import com.drarator.boeing.ui.view.actions.ReLevelScheduleAction;
import com.drarator.boeing.ui.view.actions.RePlanAction;
import com.drarator.boeing.ui.view.actions.UnscheduleScheduleAction;
import com.drarator.boeing.ui.view.actions.UseProfileExportAction;
import com.drarator.boeing.ui.view.actions.UseProfileImportAction;
import com.drarator.boeing.ui.view.execution.simulation.SimulatorControlView;
import com.drarator.boeing.ui.view.jobremoval.MassJobRemover;
import com.drarator.boeing.ui.view.multirun.CompositeCompleteListener;
import com.drarator.boeing.ui.view.multirun.CreateCompositeDialog;
import com.drarator.boeing.ui.view.multirun.DialogUtils;
import com.drarator.boeing.ui.view.multirun.IterativeResultExporter;
import com.drarator.boeing.ui.view.preferences.BoeingScheduleSettingsDialog;
import com.drarator.boeing.ui.view.reports.BottleNeckReport;
import com.drarator.boeing.ui.view.reports.BusinessPlanReport;
import com.drarator.boeing.ui.view.reports.CompositeSchedulingSummaryReport;
import com.drarator.boeing.ui.view.reports.ConstraintActualsSatisfactionReport;
import com.drarator.boeing.ui.view.reports.ConstraintAnalysisReport;
import com.drarator.boeing.ui.view.reports.DetailedUsageReport;
import com.drarator.boeing.ui.view.reports.DownstreamTasksReport;
import com.drarator.boeing.ui.view.reports.FreezeEditFailureReport;
import com.drarator.boeing.ui.view.reports.GraphReductionReport;
import com.drarator.boeing.ui.view.reports.PeakUsageReport;
import com.drarator.boeing.ui.view.reports.PointToPointReport;
import com.drarator.boeing.ui.view.reports.ReportControlPanelUi;
import com.drarator.boeing.ui.view.reports.SchedulingProgressReport;
import com.drarator.boeing.ui.view.reports.TaskPriorityReport;
import com.drarator.boeing.ui.view.reports.UpstreamTasksReport;
import com.drarator.boeing.ui.view.reports.UtilizationPercentageReport;
import com.drarator.boeing.ui.view.resource.PositionStaggeringDefinitionUi;
import com.drarator.boeing.ui.view.subsetanalysis.PerformSubsetCcAnalysis;
import com.drarator.boeing.ui.view.subsetanalysis.PerformSubsetCcAnalysisByCategory;
import com.drarator.boeing.ui.view.workassignments.WorkAssignmentOverview;
import com.dordelio.swingutils.text.TextComponentUtils;
import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menu bar subclass; nearly all behaviour comes from overriding the parent's build hooks and from
 * the many inner listener classes below, which reach the shared data model, config and file helper
 * through the enclosing instance.
 */
public class BoeingMenuBar extends IdDomainMenuBar {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(BoeingMenuBar.class);

	
	/**
	 * Wraps the combo box's original renderer so the null entry, which stands for flows with no
	 * line number, reads 'not set', while every other value keeps the default look.
	 */
	private static class LineNumberComboBoxRenderer implements ListCellRenderer<Integer> {
		private ListCellRenderer<? super Integer> _delegate;

		private LineNumberComboBoxRenderer(ListCellRenderer<? super Integer> delegate) {
			_delegate = delegate;
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// Delegating first keeps the original selection colours and focus border; only the
			// label text is replaced afterwards.
			Component c = _delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// The cast relies on the delegate returning a JLabel, which is what the standard Swing
			// combo box renderer returns.
			if (value == null) {
				((JLabel)c).setText("not set");
			}
			return c;
		}
	}

	
	/**
	 * Reuses the project-file export listener with a fixed file type and dialog title; all export
	 * behaviour comes from the superclass.
	 */
	public class PrimaveraXMLExportListener extends MSProjectExportListener {
		public PrimaveraXMLExportListener() {
			super(ProjectImport.FileType.PRIMAVERA_PM, "Export Primavera P6 XML file");
		}
	}

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at false; the static block copies it into the inherited SHOW_PROJECT_EXPORT_OPTION
	 * flag when this class is initialised.
	 */
	public static final boolean MERGE_ACTIVE = false;
	
	/**
	 * Text-file import and export items are offered only outside release mode; the value is fixed
	 * once, at class initialisation.
	 */
	public static final boolean SUPPORT_TEXT_FILE_IMPORT_EXPORT = !AuroraLoaderCore.isReleaseMode();
	public static final boolean DEMO = false;

	static {
		// A static initialiser runs when the class is initialised, before any instance is
		// constructed, so the inherited flag already holds this value whenever a menu bar of this
		// type is built.
		SHOW_PROJECT_EXPORT_OPTION = MERGE_ACTIVE;
	}
	
	/**
	 * Read from the utilities at the start of addMenus and null before that; createMenuLayout and
	 * the fabrication check both compare it with string literals.
	 */
	protected String _subDomain;
	/**
	 * Name of the duration property in use, 'safe duration' or 'aggressive duration'; set to safe
	 * while the schedule menu is built, changed through setActiveDurationType and re-sent after
	 * plain imports by DurationSettingImportListener.
	 */
	protected String _activeDurationType;
	/**
	 * Bridge items work as a pair: setBridgeActivityStatus keeps exactly one enabled, the one that
	 * would change the current state.
	 */
	protected JMenuItem _activateBridgeConstraints;
	protected JMenuItem _deactivateBridgeConstraints; 
	/**
	 * Preference items follow the same pairing rule through setPreferenceActivityStatus.
	 */
	protected JMenuItem _activatePreferenceConstraints;
	protected JMenuItem _deactivatePreferenceConstraints; 
	/**
	 * Built in createAnalysisMenu; MonteCarloTrigger and BoeingScheduleAction call it to offer
	 * recalculation of out-of-date learned durations, so those actions depend on the analysis menu
	 * having been built first.
	 */
	protected LearningRateHelper _learningRateHelper;
	/**
	 * Maps a global property name to the group of checkboxes showing its possible values; created
	 * lazily by whichever menu method needs it first and read by the global change listeners.
	 */
	Map<String, GlobalValueRegistry> _optionsByProperty;
	
	/**
	 * Created on first use of the User Attributes item and then reused, so the same dialog object
	 * serves every later opening.
	 */
	private ManageUserAttributesUI _manageUserAttributesUI;

	/**
	 * Duration radio items, null until addScheduleMenuItems runs; read by setConfigInfo, the
	 * dialog listeners, InsertBuffersAction and the pre-schedule check.
	 */
	JCheckBoxMenuItem dur50;
	JCheckBoxMenuItem dur80;
	/**
	 * Critical-chain selection items built in addCcpmPlanningMenu;
	 * CriticalChainSettingsDialogListener selects them to mirror choices made in the dialog.
	 */
	JCheckBoxMenuItem ccPrefIgnoreStability;
	JCheckBoxMenuItem ccPrefMostStable;
	JCheckBoxMenuItem ccPrefLeastStable;
	/**
	 * Buffer-calculator items: blcm1 is always built with the CCPM menu, while blcm2 and blcm3 are
	 * filled only when matching calculator classes are loaded from configuration.
	 */
	JCheckBoxMenuItem blcm1;
	JCheckBoxMenuItem blcm2;
	JCheckBoxMenuItem blcm3;

	/**
	 * Uses the standard dialog factory; the other constructor lets a caller pass a different
	 * factory, which the file helper then uses for its dialogs.
	 */
	public BoeingMenuBar(SchedulingGuiDataModel dataModel, SchedulingGui gui,
			ConfigObject config) {
		this(dataModel, gui, config, new StandardDialogFactory());
	}

	public BoeingMenuBar(SchedulingGuiDataModel dataModel, SchedulingGui gui,
			ConfigObject config, IDialogFactory factory) {
		super(dataModel, gui, config, factory);
	}

	/**
	 * Only the 'Fabrication' sub-domain gets a layout built with true; 'Barchart', any other value
	 * and null all get false. Calling equals on the literal avoids a NullPointerException while
	 * _subDomain is still null.
	 */
	@Override
	protected MenuLayout createMenuLayout() {
		if ("Fabrication".equals(_subDomain))
			return new BoeingMenuLayout(true);
		else if ("Barchart".equals(_subDomain))
			return new BoeingMenuLayout(false);
		else
			return new BoeingMenuLayout(false);
	}
	
	/**
	 * initFileActionCoordinators casts the validator back to this concrete type, so an override
	 * here has to keep returning it or a subclass of it.
	 */
	@Override
	public FilePermissionValidator createPermissionValidator() {
		return new BoeingFilePermissionValidator(_dataModel, _dbInterface);
	}
	
	/**
	 * Joins role, database access and approval authority, then the accessible programs when there
	 * are any, with ', '. E.g. role ADMIN, access READ, approval NONE and programs A and B give
	 * 'ADMIN, READ, NONE, accessible programs=A, B'.
	 */
	@Override
	protected String getRoleDescriptor(UserAuthority authority) {
		List<String> parts = new ArrayList<String>();
		// String.valueOf turns a missing authority value into the text 'null' instead of throwing.
		parts.add(String.valueOf(authority.getRole()));
		parts.add(String.valueOf(authority.getDbAccessAuthority()));
		parts.add(String.valueOf(authority.getApprovalAuthority()));

		List<String> accessiblePrograms = RoleManager.getInstance().getAccessiblePrograms();
		// A null or empty program list adds nothing, leaving just the three authority parts.
		if (accessiblePrograms != null && !accessiblePrograms.isEmpty()) {
			parts.add("accessible programs=" + String.join(", ", accessiblePrograms));
		}
		return String.join(", ", parts);
	}

	/**
	 * Builds one file helper and shares it between the save coordinator, the load coordinator and
	 * the permission validator, then stores all three in the inherited fields used by the file
	 * actions.
	 */
	@Override
	protected void initFileActionCoordinators() {
		BoeingFileActionHelper fileHelper = new BoeingFileActionHelper(_dataModel, _dbInterface, 
				getPermissionValidator(), getDialogFactory());
		BoeingFileSaveCoordinator saveCoordinator = new BoeingFileSaveCoordinator(this, fileHelper, _dataModel, _dbInterface, getPermissionValidator());
		// The load coordinator takes the save coordinator, so the save coordinator must be built
		// first; the validator gets the helper afterwards because the helper is itself built from
		// the validator.
		BoeingFileLoadCoordinator loadCoordinator = new BoeingFileLoadCoordinator(this, fileHelper, _dataModel, _dbInterface, getPermissionValidator(), saveCoordinator);
		((BoeingFilePermissionValidator)getPermissionValidator()).setFileHelper(fileHelper);
		
		// Assigned only after all three objects are fully wired, so code reading these fields sees
		// the finished set.
		_fileHelper = fileHelper;
		_saveCoordinator = saveCoordinator;
		_loadCoordinator = loadCoordinator;
	}
	
	/**
	 * Each create call adds its menu to the bar, so this order is the order of those menus on the
	 * bar; the fabrication menu, when present, goes after Help. _subDomain is read first because
	 * the fabrication check below depends on it.
	 */
	@Override
	protected void addMenus() {
		_subDomain = BoeingUtilities.getSubDomain();
		createFileMenu();
		createEditMenu();
		createScheduleMenu();
		createAnalysisMenu();
		createViewMenu();
		createDisplaysMenu();
		createDynamicPluginMenu();
		createReportMenu();
		add(initHelpMenu());	

		// createFabricationMenu is empty in this class, so even the 'Fabrication' sub-domain gets
		// no extra menu here.
		if ("Fabrication".equals(_subDomain))
			createFabricationMenu();
	}

	/**
	 * Viewer-mode users get an 'Open XER' item wired to the restricted import listener, with the
	 * usual mnemonic and icon; everyone else gets the inherited open item.
	 */
	@Override
	protected JMenuItem createOpenFileMenuItem() {
		if (!RoleManager.getInstance().isAuroraViewer()) {
			return super.createOpenFileMenuItem();
		}
		return addMenuItem("File", "Open XER", new PrimaveraXERImportListener(), 'O',
				GuiUtil.OPEN_ICON);
	}
	
	/**
	 * Viewer-mode users get no listener for the New action; what the base class does with null is
	 * decided there.
	 */
	@Override
	protected ActionListener createNewListener() {
		if (!RoleManager.getInstance().isAuroraViewer()) {
			return super.createNewListener();
		} else {
			return null;
		}
	}
	
	protected void createFabricationMenu() {
	}

	/**
	 * Besides adding items, this method constructs several managers and listeners without keeping
	 * any reference to them; their effect comes from their constructors, so deleting such a line
	 * also removes whatever that constructor sets up.
	 */
	protected void createAnalysisMenu() {
		JMenu analysisMenu = createMenu("Analytics", '0');

		JMenuItem menuItem = GuiUtil.createMenuItem("Analyze Gaps",
				new MessageDispatchAction("MarkGapsMsg"), '0');
		analysisMenu.add(menuItem);
		// Sends the same gap message as the item above, but with 'prefix param' set to 'baseline'
		// so the baseline values are analysed.
		menuItem = GuiUtil.createMenuItem("Analyze Gaps (Baseline)",
				new MessageDispatchAction("MarkGapsMsg") {
					@Override
					protected void sendMessage(AuroraMessage message) {
						message.setField("prefix param", "baseline");
						super.sendMessage(message);
					}
				}, '0');
		analysisMenu.add(menuItem);
		// Compares two gap markings: 'prefix 1' selects the baseline and a null 'prefix 2' the
		// current values; the three remaining fields supply the label used for each outcome.
		menuItem = GuiUtil.createMenuItem(
				"Compare Gaps (Baseline+Current)",
				new MessageDispatchAction("CompareGapMarkingsMsg") {
					@Override
					protected void sendMessage(AuroraMessage message) {
						message.setField("prefix 1", "baseline");
						message.setField("prefix 2", null); // current
						message.setField("gap 1 smaller",
								"baseline gap smaller");
						message.setField("gap 2 smaller", "current gap smaller");
						message.setField("gaps equal",
								"baseline and current gaps equal");
						super.sendMessage(message);
					}
				}, '0');
		analysisMenu.add(menuItem);

		ActionListener runMonteCarlo = new MonteCarloTrigger();
		JMenuItem monteCarlo = GuiUtil.createMenuItem("Run Monte Carlo Simulation", runMonteCarlo, '0');
		analysisMenu.add(monteCarlo);
		// Constructed for side effects only, right after its trigger item; the same pattern
		// follows for sensitivity analysis below.
		new MonteCarloUiMgr();

		ActionListener runSensitivityAnalysis = new SensitivityAnalysisTrigger();
		JMenuItem sensitivityAnalysis = GuiUtil.createMenuItem("Run Sensitivity Analysis", runSensitivityAnalysis, '0');
		analysisMenu.add(sensitivityAnalysis);
		new SensitivityAnalysisUiMgr();

		analysisMenu.addSeparator();
		// Stored in a field because the Monte Carlo trigger and the schedule action call it later.
		_learningRateHelper = new LearningRateHelper();
		JMenuItem updateDuration = GuiUtil.createMenuItem(
				"Apply Learning Curve", _learningRateHelper, '0');
		analysisMenu.add(updateDuration);
		
		analysisMenu.addSeparator();
		// These analysis entries are AbstractAction objects, so the menu takes its label from each
		// action's name.
		analysisMenu.add(new ShowEditFiringOrderDialogAction());
		// This action also subscribes to a message in its constructor, so the same dialog can be
		// opened by other code as well as from the menu.
		analysisMenu.add(new ShowEditMultiLineSchedulingRunDialogAction());
		// The false instance is labelled Serial and the true one Composite; the flag is passed on
		// to the rate definition dialog.
		analysisMenu.add(new ShowEditRateDefinitionDialogAction(false));
		analysisMenu.add(new ShowEditRateDefinitionDialogAction(true));
		
		// More constructor-only objects; none is stored, so their work comes from what their
		// constructors register.
		new CompositeCompleteListener();
		new MultiLineFlowTimeUiMgr();
		new RateReadinessUiMgr();
		new IterativeResultExporter();

		add(analysisMenu);
	}

	@Override
	protected void addDisplayMenuItems(JMenu menu) {
		// Session items always appear; the default-settings items are added only when
		// UIDefaultsManager allows saving.
		menu.add(new LoadUISessionAction());
		menu.add(new SaveUISessionAction());
		menu.add(new ImportUISessionAction(_fileHelper));
		
		// Each defaults action is registered with the role manager at a user level: regular user
		// for saving and read-only for loading.
		if (UIDefaultsManager.isAllowSaving()) {
			SaveUIDefaultsAction saveDefaults = new SaveUIDefaultsAction();
			LoadDifferentUIDefaultsAction loadDefaults = new LoadDifferentUIDefaultsAction();
			RoleManager.getInstance().registerAction(UserAuthority.UserLevel.REGULAR_USER, saveDefaults);
			RoleManager.getInstance().registerAction(UserAuthority.UserLevel.READ_ONLY, loadDefaults);

			menu.add(saveDefaults);
			menu.add(loadDefaults);
		}
		
		// Starts unchecked; each toggle is pushed straight to GlobalSelectionModel, SELECTED
		// enabling it and DESELECTED disabling it.
		JCheckBoxMenuItem linkItem = new JCheckBoxMenuItem("Link Selection Globally");
		linkItem.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				boolean linked = ((e.getStateChange() == ItemEvent.SELECTED));
				GlobalSelectionModel.getInstance().setEnabled(linked);
			}
		});

		menu.add(linkItem);
	}

	/**
	 * Both items share one CalendarListener instance; the calendar menu is added to the bar
	 * directly.
	 */
	@Override
	protected void createCalendarMenu() {
		JMenu calendarMenu = createMenu("Calendar", 'A');
		CalendarListener listener = new CalendarListener();
		calendarMenu.add(GuiUtil.createMenuItem("Create/Edit Calendar", listener));
		calendarMenu.add(GuiUtil.createMenuItem("Create/Edit Holiday Set", listener));
		
		add(calendarMenu);		
	}

	@Override
	protected ExitListener createExitListener() {
		return new BoeingExitListener();
	}
	
	/**
	 * Plain imports use the duration-setting listener with executionCase false, so the active
	 * duration type is re-sent once each import completes.
	 */
	@Override
	protected ImportListener createStandardImportListener() {
		return new DurationSettingImportListener("GuiImportFile", "Import file", false);
	}

	/**
	 * Adds this class's items before the inherited ones: save-without-sensitive, the integration
	 * items and File Info go in first, then super.addFileMenuItems appends the rest. Returns true
	 * to the caller.
	 */
	@Override
	public boolean addFileMenuItems(JMenu fileMenu) {
		// Added through the inherited helper by the menu name 'File' rather than through fileMenu,
		// then explicitly enabled.
		JMenuItem item = addMenuItem("File", "Save As - Without Sensitive", new SaveAsWithoutSensitiveInfoListener(new FileSaveCoordinator.SavePreferences()), '0', null);
		item.setEnabled(true);
		
		fileMenu.addSeparator();

		addBoeingIntegrationFileMenuItems(fileMenu);
		addFileInfo(fileMenu);
		// Calling the superclass last places the inherited file items below everything added
		// above.
		super.addFileMenuItems(fileMenu);
		
		return true;
	}
	
	protected void addFileInfo(JMenu fileMenu) {
		fileMenu.add(GuiUtil.createMenuItem("File Info...", new FileInfoListener(_dataModel)));
	}

	@Override
	protected void addEditPreferences(JMenu editMenu) {
		editMenu.add(GuiUtil.createMenuItem("Preferences...", new PreferencesListener()));
	}


	/**
	 * Viewer-mode users get the viewer about dialog; everyone else gets the standard one with an
	 * extra identity line.
	 */
	@Override
	protected AboutDialog createAboutDialog() {
		if (RoleManager.getInstance().isAuroraViewer()) {
			return new AboutAuroraViewerDialog(_config, this);
		}
		return new AboutDialog(_config) {
			@Override
			protected void appendIdentityInformation(StringBuilder sb) {
				super.appendIdentityInformation(sb);
				SchedulingGui gui = GuiFacade.getGui();
				// The ID line is added only when the running GUI is the project's own GUI class,
				// because getBemsId exists only there.
				if (gui instanceof BoeingGui) {						
					sb.append("BEMS ID: " + ((BoeingGui)gui).getBemsId() + "<BR>");					
				}							
			}			
		}; 
	}
	
	/**
	 * Viewer-mode users see the bundled page shown by showWhatsNewForAuroraViewer, and the help
	 * locations passed in are ignored; others get the inherited listener.
	 */
	@Override
	protected ActionListener createWhatsNewActionListener(String[] knownHelpLocations) {
		if (RoleManager.getInstance().isAuroraViewer()) {
			return this::showWhatsNewForAuroraViewer;
		}
		return super.createWhatsNewActionListener(knownHelpLocations);
	}
	
	/**
	 * Loads whatsNew.html from beside this class; if the page cannot be loaded it returns without
	 * showing anything.
	 */
	protected void showWhatsNewForAuroraViewer(final java.awt.event.ActionEvent evt) {
		JEditorPane whatsNewPane = TextComponentUtils.createReadOnlyHtmlDisplay(this.getClass().getResource("whatsNew.html"));
		if (whatsNewPane == null)
			return;
		
		// Puts the caret at the start so the scroll pane opens at the top of the page.
		whatsNewPane.setCaretPosition(0);
		Window parent = WindowUtils.getParentWindow(evt);
		JDialog dialog = new DialogBuilder().setOwner(parent)
			.setTitle("What's New")
			.setContent(new JScrollPane(whatsNewPane))
			.setOkButtonText("Close")
			.hideCancelButton()
			.build();
		
		// Sized from the main window: half its width and 90% of its height, e.g. a 1600x1000
		// window gives an 800x900 dialog, then centred on the dialog's owner.
		Dimension mainWindowSize = GuiFacade.getMainWindow().getSize();
		dialog.setSize(Math.round(0.5f * mainWindowSize.width), Math.round(0.9f * mainWindowSize.height));
		new WindowOpener().centerOnOwner()
			.show(dialog);
	}

	/**
	 * Adds an empty Demo submenu to the given file menu.
	 */
	protected void addDemoMenuItems(JMenu fileMenu) {
		JMenu demoMenu = createMenu("Demo", '0');
		
		fileMenu.add(demoMenu);
	}

	
	/**
	 * Trial builds get none of these items; both save items receive the current save coordinator
	 * cast to the subclass type created in initFileActionCoordinators.
	 */
	protected void addBoeingIntegrationFileMenuItems(JMenu fileMenu) {
		if (TrialPeriodOptions.TRIAL_VERSION)
			return;
		
		JMenuItem menuItem = GuiUtil.createMenuItem("Save for Velocity", new EasyVelocitySaveHelper(this, (BoeingFileSaveCoordinator)getFileSaveCoordinator()), '0');		
		fileMenu.add(menuItem);
	  
		menuItem = GuiUtil.createMenuItem("Save for Export", new EasySaveAndExport(this, (BoeingFileSaveCoordinator)getFileSaveCoordinator()), '0');
		// Constructed only for its constructor's side effects, alongside the export item it
		// relates to.
		new WipWarningHandler();
		menuItem.setToolTipText("This saves the current model to the Aurora database, and gives the option of exporting it to JSS, WIP, CMAD, and/or Velocity");
	  
		fileMenu.add(menuItem);

		fileMenu.addSeparator();

		// With includeUrl false the generated text has no base URL and no '?', only the query
		// parameters.
		menuItem = GuiUtil.createMenuItem("Get Model Context", new GenerateUrlAction(false), '0');		
		fileMenu.add(menuItem);
		fileMenu.addSeparator();
	}
	
	/**
	 * Every report is added as usual; self-described ones are also registered with the report
	 * control panel unless shouldShowInReportControlPanel rejects them.
	 */
	@Override
	protected void addReport(Report report) {
		super.addReport(report);
		
		if (report instanceof SelfDescribedReport) {
			SelfDescribedReport<?, ?> selfDescribedReport = (SelfDescribedReport<?, ?>)report;
			if (shouldShowInReportControlPanel(selfDescribedReport))
				ReportControlPanelUi.getReportRegistry().registerReport(selfDescribedReport);
		}
	}
	/**
	 * Hook for subclasses; here every self-described report is shown in the control panel.
	 */
	protected boolean shouldShowInReportControlPanel(SelfDescribedReport<?, ?> report) {
		return true;
	}

	/**
	 * Runs a multirun in four steps: offer to refresh stale learned durations, show the options
	 * dialog, validate, then dispatch the start message. Subclasses change the dialog, validation,
	 * message name and parameters through the protected hooks.
	 */
	public class MonteCarloTrigger implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The global may be absent; only an explicit TRUE triggers the query, and the run goes
			// on whatever the user answers.
			Boolean durationsOutOfDate = (Boolean)_dataModel.getGlobal("learned durations out of date");
			if (durationsOutOfDate != null && durationsOutOfDate) { 
				_learningRateHelper.queryDurationUpdate("Your calculated durations (learning-rate-based durations) are out of date.\nDo you want to recalculate them?\nThis will reset your active duration information.");
			}
			final MonteCarloOptionsDialog optionsDialog = showMonteCarloOptionsDialog();
			// A cancelled dialog ends the run before any validation or message.
			if (!optionsDialog.isOkToProceed()) {
				System.out.println("Run canceled");
				return;
			}
			
			// Invalid input ends the action without a message to the user.
			if (inputIsValid(optionsDialog)) {
				// Built anew on each click so its send hook can read this dialog's values.
				MessageDispatchAction msgAction = new MessageDispatchAction(getTriggerMsg()) {
					private static final long serialVersionUID = 1L;
					@Override
					protected void sendMessage(Map<String, Object> params) {
						setMessageParams(optionsDialog, params);
						
						// A dump folder is prepared only when the current model is a '.cmp' file;
						// other sources send no dump path.
						String dumpFile = SchedulingFileManager.getCurrentFileFullPath();
						if (dumpFile != null && dumpFile.endsWith(".cmp")) {
							// Replaces '.cmp' with a space and the current time in yyyy-MM-dd
							// HH_mm form; replace acts on every '.cmp' in the path, not only the
							// ending.
							dumpFile = dumpFile.replace(".cmp", " " + new ShaiCalendar(true, true).format("yyyy-MM-dd HH_mm"));
							File dumpFileFolder = new File(dumpFile);
							// mkdir creates only the last folder, whose parent is the model file's
							// own folder; '//' is then appended before the path is sent as 'data
							// dump filename'.
							dumpFileFolder.mkdir();
							dumpFile += "//";
							System.out.println("Will dump iterative results to " + dumpFile);
							params.put("data dump filename", dumpFile);
						}
						
						super.sendMessage(params);
					}
				};
				msgAction.actionPerformed(e);
			}
		}

		/**
		 * Only the iteration count is checked; a null count rejects the run.
		 */
		protected boolean inputIsValid(final MonteCarloOptionsDialog optionsDialog) {
			if (optionsDialog.getNumIterations() == null) {
				return false;
			}
			
			return true;
		}

		protected String getTriggerMsg() {
			return "MonteCarloMultirunStartMsg";
		}

		/**
		 * Creates the dialog through the createDialog hook, packs it, limits its size to the
		 * screen through GuiUtil, centres it on the menu bar's window and shows it; the caller
		 * reads the choices from the returned dialog.
		 */
		protected MonteCarloOptionsDialog showMonteCarloOptionsDialog() {
			Window window = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
			MonteCarloOptionsDialog dialog = createDialog(window);
			dialog.pack();
			GuiUtil.limitWindowSize(dialog);
			dialog.setLocationRelativeTo(window);
			dialog.setVisible(true);
			return dialog;
		}

		protected MonteCarloOptionsDialog createDialog(Window window) {
			return new MonteCarloOptionsDialog(window);
		}

		/**
		 * The base parameters are the iteration count and the compile-results flag; the
		 * sensitivity subclass adds to them.
		 */
		protected void setMessageParams(
				final MonteCarloOptionsDialog optionsDialog,
				Map<String, Object> params) {
			params.put("number of iterations",
					optionsDialog.getNumIterations());
			params.put("compile results",
					optionsDialog.shouldCompileScheduleResults());
		}
	}

	
	/**
	 * Same flow as the Monte Carlo trigger, with its own dialog and message name; validation also
	 * needs a non-null activity selection, which is added to the message.
	 */
	protected class SensitivityAnalysisTrigger extends MonteCarloTrigger {
		protected SensitivityAnalysisTrigger() {
			super();
		}

		@Override
		protected MonteCarloOptionsDialog createDialog(Window window) {
			return new SensitivityAnalysisOptionsDialog(window);
		}

		@Override
		protected boolean inputIsValid(final MonteCarloOptionsDialog optionsDialog) {
			if (!super.inputIsValid(optionsDialog))	{
				return false;
			}
			
			// The cast holds because createDialog in this class returns the sensitivity dialog.
			if (((SensitivityAnalysisOptionsDialog)optionsDialog).getSelectedActivities() == null) {
				return false;
			}
			
			return true;
		}

		@Override
		protected String getTriggerMsg() {
			return "SensitivityAnalysisMultirunStartMsg";
		}

		@Override
		protected void setMessageParams(
				final MonteCarloOptionsDialog optionsDialog,
				Map<String, Object> params) {
			super.setMessageParams(optionsDialog, params);
			params.put("selected activities", ((SensitivityAnalysisOptionsDialog)optionsDialog).getSelectedActivities());
		}
	}
	
	/**
	 * Builds a text naming the current model's location and source and shows it in a panel with a
	 * copy button.
	 */
	protected class GenerateUrlAction implements ActionListener {
		protected boolean _includeUrl;
		
		public GenerateUrlAction(boolean includeUrl) {
			_includeUrl = includeUrl;
		}
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// The base comes from the 'access_url' config parameter only when _includeUrl is set;
			// otherwise, or when the parameter is missing, it is the empty string.
			String url = null;
			if (_includeUrl)
				url = (String)_config.getParam("access_url");
			if (url == null) {
				url = "";
			}
			
			// Database models are identified by their file name alone, file-system models by their
			// full path.
			SelectedPreferences.IoStrategy source = SchedulingFileManager.getCurrentFileSource();
			final String fullPath = SelectedPreferences.IoStrategy.DATABASE.equals(source) ? SchedulingFileManager.getCurrentFile() :  
					SchedulingFileManager.getCurrentFileFullPath();
			// With includeUrl false and a database model M1 this yields
			// session_type=private&file="M1"&io= followed by the source value; a null path appears
			// as the text null.
			final String fullUrl = (_includeUrl ? url + "?" : "") +
					"session_type=private" + "&" + 
					"file=" + "\"" + fullPath + "\"" + "&" + 
					"io=" + source;	

			boolean isDB = SelectedPreferences.IoStrategy.DATABASE.equals(SchedulingFileManager.getCurrentFileSource());
			// A path containing two backslashes or two slashes counts as a network location;
			// together with the database flag this decides whether the local-file warning is
			// shown.
			boolean isNetworkDrive = fullPath != null && (fullPath.contains("\\\\") || fullPath.contains("//"));
			Window window = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
			UrlDisplayPanel panel = new UrlDisplayPanel(fullUrl, isDB, isNetworkDrive);	
			JOptionPane.showMessageDialog(window, panel, "Generated URL", JOptionPane.PLAIN_MESSAGE);
				
		}
	}

	/**
	 * Shows the text in a read-only field with a Copy button that puts it on the system clipboard;
	 * the panel is its own button listener.
	 */
	public static class UrlDisplayPanel extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1L;
		private final String _fullUrl;
		
		public UrlDisplayPanel(final String fullUrl, boolean isDB, boolean isNetworkDrive) {
			this(fullUrl, null, isDB, isNetworkDrive);
		}
		
		public UrlDisplayPanel(final String fullUrl, final String message, boolean isDB, boolean isNetworkDrive) {
			super(new MigLayout());
			
			// An optional message goes on its own row above the field, with the panel's background
			// so the text area blends in.
			if (message != null) {
				JTextArea textArea = new JTextArea(message);
				textArea.setBackground(this.getBackground());
				textArea.setFont(new Font("Sans Serif", Font.PLAIN, 13));
				this.add(textArea, "wrap");
			}
			
			_fullUrl = fullUrl;
			this.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
			
			JTextField urlField = new JTextField(fullUrl, 45);
			urlField.setEditable(false);
			// Caret at 0 so a long text shows from its start in the 45-column field.
			urlField.setCaretPosition(0);
			
			this.add(urlField);

			JButton copyBtn = new JButton("Copy");
			copyBtn.addActionListener(this);	
			this.add(copyBtn, "wrap");	
			// The warning appears only for models that are neither in the database nor on a
			// network path.
			if (!isDB && !isNetworkDrive) {
				String warning = "<html>This is a local file. This quick-start URL will not work for other users.</html>";
				JLabel warningLabel = new JLabel(warning);
				warningLabel.setForeground(Color.red);
				this.add(warningLabel, "span");
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The selection object is passed as its own clipboard owner.
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection ss = new StringSelection(_fullUrl);
			clipboard.setContents(ss, ss);
		}
	}
	
	/**
	 * Moves every flow from one line number to another, including to or from 'no line'; the actual
	 * change is done by the subscriber of the UpdateLineNumber message.
	 */
	protected class UpdateLine implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			LineGetterHelper helper = new LineGetterHelper();
			Set<Integer> lineNumbers = helper.getLineNumbers(true);
			// The set is empty only when no flow wrapper is found, because unset line numbers are
			// included as null.
			if (!lineNumbers.isEmpty()) {
				showInputDialog(lineNumbers);
			}
		}

		/**
		 * Builds the panel once and reshows it until the user confirms or cancels, so earlier
		 * entries stay in the fields between rounds.
		 */
		private void showInputDialog(final Set<Integer> lineNumbers) {
			JPanel panel = new JPanel(new MigLayout());
			
			panel.add(new JLabel("Change all flows of line"));
			JComboBox<Integer> lineNumberBefore = initLineNumberBefore(lineNumbers);
			panel.add(lineNumberBefore, "wrap");
			
			panel.add(new JLabel("to line"), "align right");
			final JTextField lineNumberAfter = new JTextField(5);
			panel.add(lineNumberAfter);
			
			Integer newLine;
			Integer targetLine;
			Window window = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);

			boolean performUpdate;
			// Each round ends the loop only when performUpdate becomes true; Cancel or closing the
			// dialog returns without sending anything.
			do {
				int result = JOptionPane.showConfirmDialog(window, panel,
						"Update Line Numbers", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE);
				if (result != JOptionPane.OK_OPTION) {
					return;
				}
				
				// Blank, non-numeric and negative entries all read as null here.
				newLine = getIntegerInput(lineNumberAfter);
				targetLine = (Integer) lineNumberBefore.getSelectedItem();

				performUpdate = false;
				// Checks run in order: same line shows a notice and repeats; a value already in
				// use asks to merge; null asks to reset to unset; anything else proceeds. Because
				// the in-use check comes first, a blank entry while some flows are already unset
				// gets the merge question.
				if (Objects.equal(newLine, targetLine)) {
					JOptionPane
							.showMessageDialog(
									window,
									"You specified the new line to be the same as the line to update.\n");
				} else if (lineNumbers.contains(newLine)) {
					// A Yes merges the flows into the existing line; No reshows the input panel.
					result = JOptionPane
							.showConfirmDialog(
									window,
									newLine
											+ " is a line number that is already in use for other flows.\n"
											+ "Setting the line number to this will effectively merge these projects.\n"
											+ "Do you want to go ahead with this merge?",
									"Confirm Merge", JOptionPane.YES_NO_OPTION);
					performUpdate = (result == JOptionPane.YES_OPTION);
				} else if (newLine == null) {
					result = JOptionPane
							.showConfirmDialog(
									window,
									"You did not specify a line number. Do you want to revert \""
											+ targetLine
											+ "\" to \"not set\" (empty line)?",
									"Confirm Reset",
									JOptionPane.YES_NO_OPTION);
					performUpdate = (result == JOptionPane.YES_OPTION);
				} else {
					performUpdate = true;
				}
			} while (!performUpdate);
			
			maybeUpdateLineNumbers(lineNumbers, targetLine, newLine);
		}

		/**
		 * With a single line there is nothing to choose, so the box is disabled; with several and
		 * an unset entry present, index 1 is preselected so the default is the first real number,
		 * not 'not set'.
		 */
		private JComboBox<Integer> initLineNumberBefore(final Set<Integer> lineNumbers) {
			DefaultComboBoxModel<Integer> cbModel = new DefaultComboBoxModel<>(getComboBoxItems(lineNumbers));
			final JComboBox<Integer> lineNumberBefore = new JComboBox<>(cbModel);
			lineNumberBefore.setRenderer(new LineNumberComboBoxRenderer(lineNumberBefore.getRenderer()));
			// Index 1 exists here because a set of size two or more that contains null holds at
			// least one number after the null at index 0.
			if (lineNumbers.size() == 1) {
				lineNumberBefore.setEnabled(false);
			}
			else if (lineNumbers.contains(null)) {
				lineNumberBefore.setSelectedIndex(1);
			}
			return lineNumberBefore;
		}

		/**
		 * Sorts the numbers ascending and puts the null entry first, because Collections.sort
		 * would throw on a null element. E.g. {5, null, 2} gives [null, 2, 5].
		 */
		private Integer[] getComboBoxItems(Set<Integer> lineNumbers) {
			boolean hasNull = lineNumbers.contains(null);
			List<Integer> lineNumberList = Lists.newArrayList(lineNumbers);
			if (hasNull) {
				// remove(null) resolves to remove(Object) and drops the single null, since the
				// source set holds at most one.
				lineNumberList.remove(null);
			}
			Collections.sort(lineNumberList);
			if (hasNull) {
				lineNumberList.add(0, null);
			}
			
			return Iterables.toArray(lineNumberList, Integer.class);
		}

		/**
		 * Sends the old and new line, either of which may be null, in one UpdateLineNumber
		 * message.
		 */
		private void maybeUpdateLineNumbers(final Set<Integer> preChangeLineNumbers, 
				Integer targetLine, Integer newLine) {
			AuroraMessage msg = new AuroraMessage(
					"UpdateLineNumber");
			msg.setField("prev line", targetLine);
			msg.setField("next line", newLine);
			GuiFacade.getDispatcher().sendMessage(msg);
		}
	}

	
	/**
	 * Collects the distinct line numbers of all flow instances; with includeNull set, null stands
	 * for flows that have none.
	 */
	protected class LineGetterHelper {
		protected Set<Integer> getLineNumbers(boolean includeNull) {
			List<Identifier> flowIds = _dataModel.getFlowInstanceList();
			Set<Integer> lineNumbers = new HashSet<Integer>();
			for (Identifier flowId : flowIds) {
				FlowWrapper flow = _dataModel.getFlow(flowId);
				// Identifiers with no flow wrapper in the model are skipped.
				if (flow == null) {
					continue;
				}
				
				Integer lineNumber = (Integer) flow
						.getPropertyValue("line number");
				// Without includeNull, flows lacking a line number are left out, so the set holds
				// only real numbers.
				if (lineNumber == null && !includeNull) {
					continue;
				}
				lineNumbers.add(lineNumber);
			}
			return lineNumbers;
		}
		
		/**
		 * Prefills the field with the target line when there is one and builds a question pane;
		 * the requestFocus call runs before the dialog is shown.
		 */
		private JOptionPane getOptionPaneForSourceLineInput(final JTextField inputField, Integer targetLine, String question) {
			JPanel inputPanel = new JPanel(new MigLayout("wrap 1"));
			inputPanel.add(new JLabel(question));
			if (targetLine != null) {
				inputField.setText(targetLine.toString()); 
			}
			inputPanel.add(inputField);
			inputField.requestFocus();
			// selectInitialValue runs when the dialog opens, focusing the field and selecting its
			// text so typing replaces the suggestion.
			JOptionPane optionPane = new JOptionPane(inputPanel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
				private static final long serialVersionUID = 1L;
				@Override
				public void selectInitialValue() {
					inputField.requestFocusInWindow();
					inputField.selectAll();
				}
			};
			return optionPane;
		}

		/**
		 * JOptionPane dialogs are modal, so the value is read after the user closes it; only OK
		 * yields a number, while cancel, closing and bad input give null.
		 */
		private Integer getSourceLineInput(
				JOptionPane optionPane,
				final JTextField inputField, String title) {
			Window window = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
			JDialog dialog = optionPane.createDialog(window, title);
			dialog.setVisible(true);
			dialog.dispose();
	
			Integer sourceLine = null;
			Integer result = (Integer) optionPane.getValue();
			// Closing the window leaves the value null, which the null check handles before the
			// comparison.
			if (result != null && result == JOptionPane.OK_OPTION) {
				sourceLine = getIntegerInput(inputField);
			}
			return sourceLine;
		}
	}

	/**
	 * Parses the field as an int, mapping empty or non-numeric text and negative values to null,
	 * so 0 is the smallest accepted number. E.g. '12' gives 12; ' 12' gives null because parseInt
	 * does not trim; '-3' gives null.
	 */
	private static Integer getIntegerInput(final JTextField textField) {
		Integer sourceLine;
		try {
			String sourceLineNumber = textField.getText();
			sourceLine = Integer.parseInt(sourceLineNumber);
			// Negative numbers are mapped to null like unparsable text.
			if (sourceLine < 0) {
				sourceLine = null;
			}
		} catch (NumberFormatException exc) {
			sourceLine = null;
		}
		return sourceLine;
	}

	/**
	 * Re-queries jobs for the model's lines with a jobs check: reuses or creates the shared import
	 * definition, asks for a source line, picks the target line, then either falls back to the
	 * inherited import action or sends the query directly.
	 */
	protected class RefreshAction extends CmadTaskImportListener {
		protected boolean _showDialog = false;

		public RefreshAction(boolean showDialog) {
			super(true);
			_showDialog = showDialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("Refreshing jobs");
			
			LineGetterHelper helper = new LineGetterHelper();
			Set<Integer> lineNumbers = helper.getLineNumbers(false);
			// Unset line numbers are excluded here, so a model whose flows all lack a line counts
			// as having no model.
			if (lineNumbers.isEmpty()) {
				JOptionPane
						.showMessageDialog(
								GuiFacade.getMainWindow(),
								"You must have an existing model in order\nto perform a jobs check",
								"Jobs Check Failure", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// The definition lives in the message manager and is kept there, so the values set
			// below carry over to later imports.
			CmadTaskImportRequest currImportDef = CmadTaskImportMessageManager
					.getCmadJobImportDefinitions();
			if (currImportDef == null) {
				currImportDef = new CmadTaskImportRequest();
				CmadTaskImportMessageManager
						.setCmadJobImportDefinitions(currImportDef);
			}
			
			// With several lines, which one is suggested first follows the set's iteration order.
			Integer initialTargetLine = lineNumbers.iterator().next();
			JTextField inputField = new JTextField(5); 
			String message = "<html>What source line number do you want<br>to use for your jobs check?</html>";
			JOptionPane optionPane = helper.getOptionPaneForSourceLineInput(inputField, initialTargetLine, message);
			String title = "Source Line Number";
			Integer sourceLine = helper.getSourceLineInput(optionPane, inputField, title);
			if (sourceLine == null) {
				return;
			}

			currImportDef.setLineNumber(sourceLine);

			currImportDef.setPerformJobsCheck(true);
			// Example: lines {3, 7} and source 7 give target 7; lines {3} alone with source 7 keep
			// target 3.
			Integer targetLine = initialTargetLine;
			// With several lines in the model, a known source line is also used as the target line
			if ((lineNumbers.size() > 1) && lineNumbers.contains(sourceLine)) {
				System.out.println("Changing target line number to known source line (multi-ship case; options = " +
						lineNumbers + ")");
				targetLine = sourceLine;
			}						
			currImportDef.setTargetLineNumber(targetLine);

			// A missing required parameter forces the dialog path even for the toolbar variant,
			// after a warning that lists what is missing.
			boolean showDialog = _showDialog;			
			List<String> missingParams = currImportDef.checkForMissingParamers();			
			if (!showDialog && !missingParams.isEmpty()) {
				showDialog = true;
				CmadTaskImportDefinitionPanelNewImp.showInputWarning(GuiFacade.getMainTabs(), missingParams);
			}
			
			// showDialog true hands the click to the inherited import listener; otherwise the
			// query message is built here from the updated definition.
			if (showDialog) { 
				super.actionPerformed(e);
			} else {				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("import definitions", currImportDef); 
				// The dispatched request uses the possibly adjusted targetLine, matching the
				// import definition.
				params.put("target line number", targetLine);
				GuiFacade.getDispatcher().sendMessage(
						new AuroraMessage("QueryCmad_JobData", params));
			}
		}
	}

	/**
	 * Call order sets the item order in the Import/Export submenu, with separators between the
	 * groups.
	 */
	@Override
	protected void addImportExportMenuItems(JMenu fileMenu) {
		JMenu importExportMenu = createMenu("Import/Export", '0');
		fileMenu.add(importExportMenu);

		if (!AuroraLoaderCore.isReleaseMode()) {
			JMenuItem menuItem = GuiUtil.createMenuItem("Export Graph",
					new TestGraphExporter());
			importExportMenu.add(menuItem);

			importExportMenu.addSeparator();
		}

		// Both message managers are constructed with the dispatcher for their side effects and not
		// stored.
		new ResourceCreationMessageManager(GuiFacade.getDispatcher());
		new RsrcSetCreationMessageManager(GuiFacade.getDispatcher());

		addCMADImportMenuItems(importExportMenu);
		
		// Text-file items only where SUPPORT_TEXT_FILE_IMPORT_EXPORT is set, that is outside
		// release mode.
		if (SUPPORT_TEXT_FILE_IMPORT_EXPORT) {
			addFileImportExportMenuItems(importExportMenu);
			importExportMenu.addSeparator();
		}

		addDynamicImportExportItems(importExportMenu);

		importExportMenu.addSeparator();
		addCMPImportMenuItems(importExportMenu);

		importExportMenu.addSeparator();
		addMSProjectImportMenuItems(importExportMenu);
		
		importExportMenu.addSeparator();
		addUseProfilesMenuItems(importExportMenu);
		
		importExportMenu.addSeparator();
		addBemsInfoMenuItems(importExportMenu);
		importExportMenu.addSeparator();
		
		addPrimaveraImportExportMenuItems(importExportMenu);
		importExportMenu.addSeparator();
		
		addMPPFileImportMenuItems(importExportMenu);
		importExportMenu.addSeparator();
		
		addMsSqlFileImportMenuItems(importExportMenu);
	}

	/**
	 * Sends the resource import request for the program given by CmadUiUtilities; a null program
	 * is passed on as is.
	 */
	protected class CmadResourceImportListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Map<String, Object> params = new HashMap<>();
			String program = CmadUiUtilities.getProgramForQuery();
			params.put("program", program);
			
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage("ImportCmadResourcesMsg", params));
		}
	}
	
	/**
	 * The resource import is added to both the menu and the toolbar; then the inherited
	 * import/export items are appended, and further items are inserted relative to them.
	 */
	protected void addFileImportExportMenuItems(JMenu menu) {
		ActionListener action = new ImportListener("ImportResources", "Import resource file"); 
		JMenuItem menuItem = GuiUtil.createMenuItem("Import Resources from Text File", action);
		menuItem.setIcon(GuiUtil.IMPORT_ICON);
		addToolBarButton(GuiUtil.IMPORT_ICON, action, "Import Resources");
		
		menu.add(menuItem);

		super.addImportExportMenuItems(menu);
		
		action = new DurationSettingImportListener("GuiImportFile", "Import file", true);
		menuItem = GuiUtil.createMenuItem("Import Execution Data from Text File", action, '0');
		// getItemCount() - 1 puts the execution-data import before the last item the inherited
		// method added; separators count as items too.
		menu.insert(menuItem, menu.getItemCount() - 1);

		// The demo build also gets a resource export, inserted at the end of the menu.
		if (ConfigObject.DEMO_VERSION) {
			action = new ExportListener("GuiExportRsrcFile");
			menuItem = GuiUtil.createMenuItem("Export Resource Data", action, '0');
			menuItem.setIcon(GuiUtil.EXPORT_ICON);
			menu.insert(menuItem, menu.getItemCount());
		}
	}

	
	/**
	 * Appends the multi-line mapping import after the inherited items; its dialog is parented on
	 * the main window.
	 */
	@Override
	protected void addCMPImportMenuItems(JMenu menu) {
		super.addCMPImportMenuItems(menu);
		
		ActionListener action = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogUtils.showDialog(new CreateCompositeDialog(GuiFacade.getMainWindow(), BoeingMenuBar.this),
						GuiFacade.getMainWindow());
			}
		};
		JMenuItem menuItem = GuiUtil.createMenuItem("Multi-Line Model Mapping Import", action);
		menu.add(menuItem);
	}

	/**
	 * Three use-profile items in order: import, export, clear; only export takes the data model.
	 */
	protected void addUseProfilesMenuItems(JMenu menu) {
		JMenuItem menuItem = GuiUtil.createMenuItem("Import Use Profiles", new UseProfileImportAction());
		menu.add(menuItem);
		
		JMenuItem exportItem = GuiUtil.createMenuItem("Export Use Profiles", new UseProfileExportAction(_dataModel));
		menu.add(exportItem);
		
		JMenuItem clearItem = GuiUtil.createMenuItem("Clear Use Profiles", new ClearUseProfilesAction());
		menu.add(clearItem);
	}

	/**
	 * Import and export both receive the data model and the dispatcher.
	 */
	protected void addBemsInfoMenuItems(JMenu menu) {
		JMenuItem importItem = GuiUtil.createMenuItem("Import BEMS Info", 
				new BemsImportAction(_dataModel, GuiFacade.getDispatcher()));
		menu.add(importItem);
		
		JMenuItem exportItem = GuiUtil.createMenuItem("Export BEMS Info", 
				new BemsExportAction(_dataModel, GuiFacade.getDispatcher()));
		menu.add(exportItem);
	}

	@Override
	protected ResourceTypeSelector getResourceTypeSelector() {
		return new BoeingResourceTypeSelector();
	}
	
	/**
	 * One import per format plus one export, with matching import or export icons.
	 */
	protected void addPrimaveraImportExportMenuItems(
			final JMenu menu) {
		JMenuItem menuItem = GuiUtil.createMenuItem(
				"Import from Primavera P6 XER", new PrimaveraXERImportListener());
		menuItem.setIcon(GuiUtil.IMPORT_ICON);
		menu.add(menuItem);

		menuItem = GuiUtil.createMenuItem("Import from Primavera P6 XML",
				new PrimaveraXMLImportListener());
		menuItem.setIcon(GuiUtil.IMPORT_ICON);
		menu.add(menuItem);
		
		menuItem = GuiUtil.createMenuItem("Export to Primavera P6 XML",
				new PrimaveraXMLExportListener());
		menuItem.setIcon(GuiUtil.EXPORT_ICON);
		menu.add(menuItem);
	}
	
	/**
	 * For viewer-mode users the import is limited at three points: before the chooser, after a
	 * file is picked, and after an import with options. Other users get the plain superclass
	 * behaviour.
	 */
	protected class PrimaveraXERImportListener extends MSProjectImportListener {
		public PrimaveraXERImportListener() {
			super(ProjectImport.FileType.PRIMAVERA_XER, "Import Primavera P6 XER file");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (RoleManager.getInstance().isAuroraViewer()) {
				Component parent = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
				// || stops at the first failed check, so expiry and use count are checked only
				// after the config reload succeeds.
				if (!AuroraViewerLimiter.reloadConfig(parent)
						|| !AuroraViewerLimiter.checkExpirationDate(parent)
						|| !AuroraViewerLimiter.checkMaxUses(parent)) {
					return;
				}
			}
			super.actionPerformed(e);
		}
		
		/**
		 * File size is checked once the user has picked a file, so an oversized file is rejected
		 * before the import starts.
		 */
		@Override
		protected void doImport(String filename) {
			if (RoleManager.getInstance().isAuroraViewer()) {
				Component parent = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
				if (!AuroraViewerLimiter.checkMaxFileSize(filename, parent)) {
					return;
				}
			}
			super.doImport(filename);
		}
		/**
		 * The use count is raised after the superclass import call returns.
		 */
		@Override
		protected void doImport(final ImportOptionsDialog dialog, String filename) {
			super.doImport(dialog, filename);
			if (RoleManager.getInstance().isAuroraViewer()) {
				AuroraViewerLimiter.updateNumUses();
			}
		}
	}
	
	protected class PrimaveraXMLImportListener extends MSProjectImportListener {
		public PrimaveraXMLImportListener() {
			super(ProjectImport.FileType.PRIMAVERA_PM, "Import Primavera P6 XML file");
		}
	}

	protected void addMPPFileImportMenuItems(
			final JMenu menu) {
		JMenuItem menuItem = GuiUtil.createMenuItem("Import from MS Project MPP",
				new MPPImportListener());
		menuItem.setIcon(GuiUtil.IMPORT_ICON);
		menu.add(menuItem);
	}

	protected class MPPImportListener extends MSProjectImportListener {
		public MPPImportListener() {
			super(ProjectImport.FileType.MS_PROJECT_MPP, "Import MS Project MPP file");
		}
	}

	/**
	 * The flag picks the direction: true builds an import item, false an export item, for both
	 * database importers.
	 */
	protected void addMsSqlFileImportMenuItems(
			final JMenu menu) {
		JMenuItem menuItem = GuiUtil.createMenuItem("Import from MS SQL",
				new MsSqlImporter(true));
		menuItem.setIcon(GuiUtil.IMPORT_ICON);
		menu.add(menuItem);
		
		menuItem = GuiUtil.createMenuItem("Export to MS SQL",
				new MsSqlImporter(false));
		menuItem.setIcon(GuiUtil.EXPORT_ICON);
		menu.add(menuItem);	
		
		menuItem = GuiUtil.createMenuItem("Import from Oracle",
				new OracleImporter(true));
		menuItem.setIcon(GuiUtil.IMPORT_ICON);
		menu.add(menuItem);
		
		menuItem = GuiUtil.createMenuItem("Export to Oracle",
				new OracleImporter(false));
		menuItem.setIcon(GuiUtil.EXPORT_ICON);
		menu.add(menuItem);	
		
	}

	
	// Development tool: writes the current network out as a .java file
	protected class TestGraphExporter extends FileListener {
		public TestGraphExporter() {
			super();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Suggests the current model name with '.cmp' replaced by '.java' as the default
			// export name.
			String currFile = SchedulingFileManager.getCurrentFile();
			if (currFile != null) {
				currFile = currFile.replace(".cmp", "");
			}
			currFile += ".java";
			String filename = getFileActionHelper().getFileName(
					"Export Network", new ExtFileFilter(".java"), /*save*/
					true, getImportExportCurrDir(),
					currFile, false);
			// A cancelled chooser returns null and ends the action before anything is written.
			if (filename == null)
				return;

			GraphWriter writer = new GraphWriter();
			writer.writeGraphFile(filename);
		}
	}

	
	/**
	 * Trial builds get none of these items. Besides the import items, this subscribes failure and
	 * no-jobs notices, adds refresh items for both menu and toolbar, and constructs several
	 * message handlers for side effects only.
	 */
	protected void addCMADImportMenuItems(JMenu menu) {
		if (TrialPeriodOptions.TRIAL_VERSION)
			return;
		
		final GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
		// One notifier object handles all connection failures, which lets it throttle its warning
		// across queries.
		dispatcher.subscribeToMessage("CmadConnFailure", new CmadUnavailableNotifier());
		
		JMenuItem menuItem = GuiUtil.createMenuItem("Import Calendars from CMAD", new CmadCalendarImportListener(), '0');
		menuItem.setToolTipText(GuiUtil
						.wrapToolTipText("Query CMAD for available calendars and select those that should be pulled into Aurora"));
		menu.add(menuItem);

		menuItem = GuiUtil.createMenuItem("Import Capacity Plans from CMAD", new CmadCapPlanImportListener(), '0');
		menuItem.setToolTipText(GuiUtil
						.wrapToolTipText("Query CMAD for available capacity plans (sets of resources with their associated quantities), and select those that should be pulled into Aurora.\n"
										+ "Note that 'Import Resources from CMAD' is a simpler, more straightforward alternative."));
		menu.add(menuItem);

		menuItem = GuiUtil.createMenuItem("Import Resources from CMAD", new CmadResourceImportListener(), '0');
		menuItem.setToolTipText(GuiUtil
				.wrapToolTipText("Query CMAD for available resources and select those that should be pulled into Aurora"));
		menu.add(menuItem);

		menuItem = GuiUtil.createMenuItem("Import Resource Sets from CMAD", new CmadRsrcSetImportListener(), '0');
		menuItem.setToolTipText(GuiUtil
				.wrapToolTipText("Query CMAD for available resources sets and select those that should be pulled into Aurora"));
		menu.add(menuItem);

		menuItem = GuiUtil.createMenuItem("Import Jobs from CMAD", new CmadTaskImportListener(false), '0');
		menuItem.setToolTipText(GuiUtil
				.wrapToolTipText("Define the set of jobs of interest (based on line number, model, position, etc.). "
						+ "Aurora will query CMAD for the matching jobs and create them in the active model"));
		menu.add(menuItem);

		// The menu instance always shows the import dialog.
		ActionListener refreshAction = new RefreshAction(true);
		String refreshTooltip = "Refresh jobs from CMAD (performs a jobs check)";
		menuItem = GuiUtil.createMenuItem("Refresh Jobs from CMAD", refreshAction, '0');
		menuItem.setToolTipText(refreshTooltip);
		menu.add(menuItem);
		
		// The toolbar instance sends the query directly unless required parameters are missing.
		refreshAction = new RefreshAction(false);
		addToolBarButton(GuiUtil.REFRESH_ICON, refreshAction, refreshTooltip);

		// Constructed with the dispatcher for its side effects; the item below only sends the
		// start message.
		new SchedDataMessageManager(dispatcher);
		menuItem = GuiUtil.createMenuItem("Import Baseline Data from CMAD", 
				new MessageDispatchAction("InitSchedDataImportMsg"), '0');
		menu.add(menuItem);

		menu.addSeparator();
		// Shows a warning whenever the backload finds no jobs selected; returning true reports the
		// message as handled.
		dispatcher.subscribeToMessage("NoJobsSelForBackloadMsg", new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "No jobs selected for backload.", "No Jobs Backloaded", JOptionPane.WARNING_MESSAGE);
				return true;
			}
		});
		
		// Replaces the global with an empty deletion-info object through SetGlobalValue, then
		// reports how many entries were cleared; with nothing to clear it only shows a notice and
		// sends no message.
		menuItem = GuiUtil.createMenuItem("Reset CMAD Deletion Info (Will Not Backload)", 
				new MessageDispatchAction("SetGlobalValue") {
					@Override
					protected void sendMessage(AuroraMessage message) {
						CmadDeletionInfo oldDeletionInfo = (CmadDeletionInfo)_dataModel.getGlobal("CMAD deletion info");
						if (oldDeletionInfo == null || oldDeletionInfo.isEmpty()) {
							JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
									"There is no CMAD deletion data to clear");
							return;
						}
						
						message.setField("prop", "CMAD deletion info");
						message.setField("value", new CmadDeletionInfo());
						super.sendMessage(message);
						
						AuroraMessage notification = new AuroraMessage("ShowMessage");
						notification.setField("message", "CMAD deletion data has been reset.\nCleared:\n" + 
								oldDeletionInfo.getNumConstraintDeletions() + " constraint deletions\n" + 
								oldDeletionInfo.getNumReqDeletions() + " resource requirement deletions\n");
						GuiFacade.getDispatcher().sendMessage(notification);
					}
				}, '0');
		menu.add(menuItem);
		
		
		ShowBackloadOptionsPanelAction action = new ShowBackloadOptionsPanelAction();
		menuItem = GuiUtil.createMenuItem("Backload Jobs to CMAD", action, '0');
		menu.add(menuItem);		

		ReviewLastCmadBackloadResultsAction action2 = new ReviewLastCmadBackloadResultsAction();
		menuItem = GuiUtil.createMenuItem("Review Last CMAD Backload Results", action2, '0');
		menu.add(menuItem);

		new BackloadResultsReporter();
		new CmadIdDiscrepancyNotifier();
		
		menu.addSeparator();
	}
	
	/**
	 * Throttles the failure warning to one per 10 seconds: failures at 0 s, 4 s and 12 s show
	 * warnings at 0 s and 12 s only. The progress bar is removed on every failure, shown or not.
	 */
	protected class CmadUnavailableNotifier implements Subscriber {
		long _lastDisplayTime = 0;
		
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			boolean displayWarning = true;
			long currTime = System.currentTimeMillis();
			// _lastDisplayTime starts at 0, so the first failure always shows.
			if (currTime - _lastDisplayTime < 10000) { // 10 sec
				displayWarning = false;				
			}
			if (displayWarning) {
				_lastDisplayTime = currTime;
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
						"Could not connect to CMAD to conduct query.",
						"CMAD Query Failure", JOptionPane.WARNING_MESSAGE);
				_lastDisplayTime = currTime;
			}
			
			// Runs for every failure, so a failed query never leaves its progress bar up.
			ProgressBarKeeper.barKeeper().destroyProgressBar();
			return true;
		}
	}
	
	@Override
	protected String getDefaultImportName() {
		return "Import Jobs from Text File";
	}

	@Override
	protected String getDefaultExportName() {
		return "Export Jobs to Text File";
	}

	/**
	 * Empty on purpose: nothing goes before the import items in this menu bar.
	 */
	@Override
	protected void addFileMenuItemsBeforeImport(JMenu fileMenu) {
	}
	
	/**
	 * The comparison items go after the export items under the label 'Run Comparison'.
	 */
	@Override
	protected void addFileMenuItemsAfterExport(JMenu fileMenu) {
		addComparisonMenuItems(fileMenu, "Run Comparison");
	}

	/**
	 * Adds Compress Schedule with the calendar icon, then the multi-run submenu.
	 */
	@Override
	protected void addAdditionalScheduleMenuItems(JMenu scheduleMenu) {
		ActionListener action = new CompressedScheduleAction(_dataModel);
		JMenuItem menuItem = GuiUtil.createMenuItem("Compress Schedule",
				action);
		menuItem.setIcon(GuiUtil.CALENDAR_ICON);
		scheduleMenu.add(menuItem);
		
		addAutomatedMultiShip(scheduleMenu);
	}
	
	/**
	 * Both multi-run items sit in their own submenu; the multi-ship view is built anew on each
	 * click.
	 */
	protected void addAutomatedMultiShip(JMenu scheduleMenu) {
		JMenu multiRunOptions = new JMenu("Multi-Run Analysis");
		scheduleMenu.add(multiRunOptions);
		
		JMenuItem multiShip = GuiUtil.createMenuItem("Automated Multi-Ship", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MultishipView view = new MultishipView(BoeingMenuBar.this, _dataModel, GuiFacade.getDispatcher());
				view.showDialog();
			}
		});
		
		multiRunOptions.add(multiShip);
		
		JMenuItem multirun = GuiUtil.createMenuItem("Scenario Multi-Run", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				initScenarioMultiRun();				
			}
		});
			
		multiRunOptions.add(multirun);
	}
	
	/**
	 * Asks for one scenario input and one output CSV; cancelling either chooser ends the action.
	 * When several files are picked, only the first is used after a notice, then the view starts
	 * the run.
	 */
	protected void initScenarioMultiRun() {
		String[] inFilenames = getFileActionHelper().getFileNames("Select Scenario Basis", new ExtFileFilter(".csv"), 
				false, getImportExportCurrDir(), "durations.csv", false);
		if (inFilenames == null || inFilenames.length == 0)
			return;
		
		// getFileNames can return several names; this and the output check below keep only index
		// 0.
		if (inFilenames.length > 1) {
			JOptionPane.showMessageDialog(this, 
					"You selected multiple scenario files. Only the first (" + inFilenames[0] + ") will be used.");
		}
		
		String[] outFilenames = getFileActionHelper().getFileNames("Select Scenario Output", new ExtFileFilter(".csv"), 
				false, getImportExportCurrDir(), "scenario_results.csv", false);
		if (outFilenames == null || outFilenames.length == 0)
			return;
		
		if (outFilenames.length > 1) {
			JOptionPane.showMessageDialog(this, 
					"You selected multiple scenario output files. Only the first (" + outFilenames[0] + ") will be used.");
		}
		
		ScenarioMultirunView view = new ScenarioMultirunView(this, _dataModel, 
				GuiFacade.getDispatcher(), inFilenames[0], outFilenames[0], new DurationScenarioImporter());
		view.initiateMultirun();
	}

	/**
	 * Wraps the project schedule action so the scheduling options dialog runs first;
	 * SelectedTaskScheduleAction is created only for its constructor's side effects.
	 */
	@Override
	protected ScheduleAction createScheduleAction(boolean schedAllFlows,
			boolean showGui) {
		new SelectedTaskScheduleAction(_dataModel);
		ScheduleAction scheduleAction = new BoeingScheduleAction(_dataModel, schedAllFlows, showGui);
		return new DialogScheduleActionWrapper(scheduleAction, true);
	}

	/**
	 * These hooks turn off cropping and per-flow scheduling and rename the schedule-all item to
	 * 'Schedule'.
	 */
	@Override
	protected boolean permitCrop() {
		return false;
	}
	
	@Override
	protected String getScheduleAllName() {
		return "Schedule";
	}	

	@Override
	protected boolean permitIndividualFlowScheduling() {
		return false;
	}

	@Override
	protected ExportListener createExportListener() {
		return new FlowBasedExportListener("GuiExportFile");
	}

	/**
	 * Order here is order in the schedule menu; the utility and CCPM menus are added to the bar
	 * itself, not into this menu.
	 */
	@Override
	public void addScheduleMenuItems(JMenu scheduleMenu) {
		if (ConfigObject.DEMO_VERSION) {
			MessageDispatchAction action = addPerFlowMenuItem(scheduleMenu,
				"Find Critical Chain", "DetermineCriticalChain");
			CriticalChainSettingsDialog.getInstance().findCriticalChain.addActionListener(action);
		}
		
		// Preference-constraint analysis always runs with 20 iterations; the user is not asked.
		JMenuItem prefConstraintItem = GuiUtil.createMenuItem("Analyze Preference Constraints",
				new MessageDispatchAction("AnalyzePrefConstraints") {
					@Override
					protected void sendMessage(AuroraMessage message) {
						message.setField("number of iterations", 20);
						super.sendMessage(message);
					}
				}, '0');
		scheduleMenu.add(prefConstraintItem);
		scheduleMenu.addSeparator();

		JMenu durationOptions = GuiUtil.createMenu("Set Active Duration");
		scheduleMenu.add(durationOptions);
		ButtonGroup durGroup = new ButtonGroup();
		// Each listener is attached to both the menu item and the matching control in the
		// scheduling options dialog, so either control applies that duration type; each item also
		// passes its actions to the critical-chain settings dialog.
		ActionListener l = new DurationTypeUpdateListener("aggressive duration", this);
			dur50 = GuiUtil.createCheckboxMenuItem("Aggressive", false, l,
				durGroup);
		SchedulingOptionsDialog.getInstance().durationAggressive.addActionListener(l);
		dur50.addActionListener(CriticalChainSettingsDialog.getInstance());
		durationOptions.add(dur50);

		l = new DurationTypeUpdateListener("safe duration", this);
		// Safe starts selected, and _activeDurationType is set to match it a few lines below.
		dur80 = GuiUtil.createCheckboxMenuItem("Safe", true, l, durGroup);
		SchedulingOptionsDialog.getInstance().durationSafe.addActionListener(l);
			_activeDurationType = "safe duration";
		dur80.addActionListener(CriticalChainSettingsDialog.getInstance());
		durationOptions.add(dur80);
		
		// Opens the scale-factor prompt; the factor is stored as a model global, not on the menu.
		JMenuItem scaleDurations = GuiUtil.createMenuItem(
				new AbstractAction("Set Duration Scaling") {
					@Override
					public void actionPerformed(ActionEvent e) {
						queryUserForScaleFactor();
					}
				});
		scheduleMenu.add(scaleDurations);
		
		addScheduleUtilitiesMenu();
		
		addCcpmPlanningMenu();
		addCcpmExecutionMenu();
		
		addSchedulingModeMenu(scheduleMenu);
		addPinPolicyMenuItem(scheduleMenu);
		
		addExecutionPriorityMenuItem(scheduleMenu, "null/empty");
	}
	
	/**
	 * Shows the current factor as a percentage and, on confirm, sends SetGlobalValue only when the
	 * value changed. E.g. current 1.0, entered 90% sends 0.9; entered 100% sends nothing.
	 */
	protected void queryUserForScaleFactor()
	{
		java.lang.Double currentScaleFactor = (java.lang.Double)GuiFacade.getGuiDataModel().getGlobal("duration scale factor");
		// A missing global is treated as 1.0, meaning full duration.
		if (currentScaleFactor == null)
			currentScaleFactor = 1.0;
		
		PercentageWidget widget = new PercentageWidget();
		widget.setValue(currentScaleFactor);
		
		String hint = 
				"Please enter the scale percentage.\n" + 
				"This will be applied as a scale factor when calculating the final 'duration to schedule' for each job.\n";
		String toolTip = 
				"The specified percentage will be applied as a scale factor when calculating the final 'duration to schedule' for each job.\n" +
				"100% indicates that a job should be its full duration based on 'active duration'.\n" + 		
				"90% will shorten all durations to (duration x .9).\n" +
				"110% will lengthen all durations to (duration x 1.1).\n" +
				"It is applied as part of the 'duration to schedule' computation, so it does not destructively modify the 'active duration'.\n" +
				"The scale percentage will be saved with the model, and automatically applied in all duration computations.";
		
		final JPanel hintPanel = DialogUtils.initHintPanel(hint, toolTip, null);
		
		final JPanel dataPanel = new JPanel(new MigLayout());
		dataPanel.add(hintPanel, "wrap");
		dataPanel.add(widget);
		
		final int response = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), dataPanel, "Set Duration Scale Factor", JOptionPane.OK_CANCEL_OPTION);
		// Only Cancel returns here; closing the dialog gives CLOSED_OPTION and goes on to read the
		// widget, which still sends only a changed value.
		if (response == JOptionPane.CANCEL_OPTION)
			return;
		
		try {
			java.lang.Double newScaleFactor = (java.lang.Double)widget.getValue();
			if (newScaleFactor == null)
				newScaleFactor = 1.0;
			// An empty widget counts as 1.0, so clearing it resets scaling when the current factor
			// differs.
			if (Objects.equal(newScaleFactor, currentScaleFactor))
				return;
			System.out.println("Setting scale factor to " + newScaleFactor);
			final AuroraMessage setGlobal = new AuroraMessage("SetGlobalValue");
			setGlobal.setField("prop", "duration scale factor");
			setGlobal.setField("value", newScaleFactor);
			GuiFacade.getDispatcher().sendMessage(setGlobal);
		}
		catch (Exception e) {
			// Any failure, such as the widget holding a non-Double value, goes to the central
			// exception handler rather than leaving the action.
			CentralExceptionHandler.forClient().handleException(e);			
		}
	}

	/**
	 * Builds the normal/stable mode radio pair for the 'scheduling mode' global.
	 */
	protected void addSchedulingModeMenu(JMenu scheduleMenu) {
		JMenu schedMode = GuiUtil.createMenu("Set Scheduling Mode");
		scheduleMenu.add(schedMode);
		
		ButtonGroup schedModeGroup = new ButtonGroup();
		SetGlobalAction l = new SetGlobalAction("scheduling mode", "normal");
		JCheckBoxMenuItem normalMode = GuiUtil.createCheckboxMenuItem(
				"normal", true, /*selected*/ l, schedModeGroup);
		l.setCheckbox(normalMode);
		schedMode.add(normalMode);
		// Sends 'normal' right away, so the global is set to normal whenever this menu is built;
		// 'stable' is sent only when chosen.
		l.sendMessage();
		
		l = new SetGlobalAction("scheduling mode", "stable");
		JCheckBoxMenuItem stableMode = GuiUtil.createCheckboxMenuItem(
				"stable", false, /*selected*/ l, schedModeGroup);
		l.setCheckbox(stableMode);
		schedMode.add(stableMode);
	}

	/**
	 * Default policy is float; subclasses may call the two-argument form with another default.
	 */
	protected void addPinPolicyMenuItem(JMenu scheduleMenu) {
		addPinPolicyMenuItem(scheduleMenu, "allow in-work jobs to float");
	}
	
	/**
	 * Builds the pin-policy radio pair, sends only the default's value at build time, and
	 * registers both items so later changes to the global update the checked item.
	 */
	protected void addPinPolicyMenuItem(JMenu scheduleMenu, String defaultPinPolicy) {
		JMenu inWorkPinPolicy = GuiUtil.createMenu("Set In-Work Pin Policy");
		scheduleMenu.add(inWorkPinPolicy);
		ButtonGroup schedModeGroup = new ButtonGroup();
		SetGlobalAction l = new SetGlobalAction("in work pin policy", "pin in-work jobs to actual start");
		JCheckBoxMenuItem pinInWork = GuiUtil.createCheckboxMenuItem(
				"pin in-work jobs to actual start", false, l, schedModeGroup);
		l.setCheckbox(pinInWork);
		inWorkPinPolicy.add(pinInWork);
		// Compared as strings, so a default matching neither value sends nothing.
		if (l.getValue().equals(defaultPinPolicy)) {
			l.sendMessage();
		}
		
		l = new SetGlobalAction("in work pin policy", "allow in-work jobs to float");
		JCheckBoxMenuItem floatingInWork = GuiUtil.createCheckboxMenuItem(
				"allow in-work jobs to float", true, l, schedModeGroup);
		l.setCheckbox(floatingInWork);
		inWorkPinPolicy.add(floatingInWork);
		if (l.getValue().equals(defaultPinPolicy)) {
			l.sendMessage();
		}
		
		// The registry keys are the global's values, matched exactly by setValue.
		GlobalValueRegistry registryEntry = new GlobalValueRegistry("in work pin policy");
		registryEntry.addEntry("pin in-work jobs to actual start", pinInWork);
		registryEntry.addEntry("allow in-work jobs to float", floatingInWork);
		// Created lazily because either this method or addExecutionPriorityMenuItem may run first.
		if(_optionsByProperty == null){
			_optionsByProperty = new HashMap<String,GlobalValueRegistry>();
		}
		_optionsByProperty.put("in work pin policy", registryEntry);
		
		// On every global change, only 'in work pin policy' is handled; a null value counts as
		// float, and the registry is looked up by name at that time.
		_dataModel.addGlobalChangeListener(new AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket>() {
			@Override
			public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change) {
				if("in work pin policy".equals(change.getPropName())){
					String policy = (String)change.getNewVal();
					if(policy == null){
						policy = "allow in-work jobs to float";
					}
					GlobalValueRegistry globalInfo = _optionsByProperty.get(change.getPropName());
					if(globalInfo == null){
						return;
					}
					globalInfo.setValue(policy);
				}
			}
		});
	}
	
	/**
	 * Same pattern as the pin policy for the 'priority for complete' global, with values
	 * 'null/empty' and '0'; a null global also maps to 'null/empty'.
	 */
	protected void addExecutionPriorityMenuItem(JMenu scheduleMenu, String defaultPinPolicy) {
		JMenu inWorkPinPolicy = GuiUtil.createMenu("Set Completed Job Priority Value");
		scheduleMenu.add(inWorkPinPolicy);
		ButtonGroup schedModeGroup = new ButtonGroup();
		SetGlobalAction l = new SetGlobalAction("priority for complete", "null/empty");
		JCheckBoxMenuItem pinInWork = GuiUtil.createCheckboxMenuItem(
				"null/empty", false, l, schedModeGroup);
		l.setCheckbox(pinInWork);
		inWorkPinPolicy.add(pinInWork);
		if (l.getValue().equals(defaultPinPolicy)) {
			l.sendMessage();
		}
		
		l = new SetGlobalAction("priority for complete", "0");
		JCheckBoxMenuItem floatingInWork = GuiUtil.createCheckboxMenuItem(
				"0", true, l, schedModeGroup);
		l.setCheckbox(floatingInWork);
		inWorkPinPolicy.add(floatingInWork);
		if (l.getValue().equals(defaultPinPolicy)) {
			l.sendMessage();
		}
		
		GlobalValueRegistry registryEntry = new GlobalValueRegistry("priority for complete");
		registryEntry.addEntry("null/empty", pinInWork);
		registryEntry.addEntry("0", floatingInWork);
		if(_optionsByProperty == null){
			_optionsByProperty = new HashMap<String,GlobalValueRegistry>();
		}
		_optionsByProperty.put("priority for complete", registryEntry);
		
		_dataModel.addGlobalChangeListener(new AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket>() {
			@Override
			public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change) {
				if("priority for complete".equals(change.getPropName())){
					String policy = (String)change.getNewVal();
					if(policy == null){
						policy = "null/empty";
					}
					GlobalValueRegistry globalInfo = _optionsByProperty.get(change.getPropName());
					if(globalInfo == null){
						return;
					}
					globalInfo.setValue(policy);
				}
			}
		});
	}
	
	/**
	 * Maps each possible value of one global to its checkbox.
	 */
	protected class GlobalValueRegistry {
		String _global;
		Map<String, JCheckBoxMenuItem> _checkboxMap = new HashMap<>();
		public GlobalValueRegistry(String global){
			_global = global;
		}
		
		public void addEntry(String value, JCheckBoxMenuItem checkbox){
			_checkboxMap.put(value, checkbox);
		}
		
		/**
		 * Selects the checkbox whose key equals the value and deselects every other, walking all
		 * keys.
		 */
		public void setValue(String value){
			for(String key : _checkboxMap.keySet()){
				if(key.equals(value)){
					_checkboxMap.get(key).setSelected(true);
				}else{
					_checkboxMap.get(key).setSelected(false);
				}
			}
		}
	}

	/**
	 * Adds the Utilities menu to the bar itself and registers it with the role manager at
	 * regular-user level before filling it.
	 */
	protected void addScheduleUtilitiesMenu() {
		JMenu utilMenu = createMenu("Utilities", '0');
		RoleManager.getInstance().registerComponent(UserAuthority.UserLevel.REGULAR_USER, utilMenu);
		
		add(utilMenu);
		addUtilityItems(utilMenu);
	}
	
	/**
	 * Inherited utilities come first; the rest are grouped by separators in the order of the calls
	 * below.
	 */
	@Override
	protected void addUtilityItems(JMenu utilMenu){
		super.addUtilityItems(utilMenu);

		addMenuItem(utilMenu, "Run Logic Checks", "GuiManualPreprocess");
		// Report constructed for side effects; GraphReductionAction later asks for it by name
		// through the report message.
		new GraphReductionReport(true);
		GraphReductionAction action1 = new GraphReductionAction();
		utilMenu.add(GuiUtil.createMenuItem("Find Redundant Constraints", action1));

        // A new remover is built per click from the current data model.
        ActionListener deleteAction = new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                MassJobRemover jobRem = new MassJobRemover(_dataModel);
                jobRem.showSelectedActAnalyzer();
              }
        };
		utilMenu.add(GuiUtil.createMenuItem("Run Mass Job Removal", deleteAction));
		utilMenu.addSeparator();
		
		// Baseline and stable schedule items each just send their message; the work is done by
		// subscribers.
		JMenuItem baselineItem = GuiUtil.createMenuItem("Baseline Schedule", 
				new MessageDispatchAction("Baseline_Sched_Msg"), '0');
		utilMenu.add(baselineItem);
		
		JMenuItem clearBaselineItem = GuiUtil.createMenuItem("Clear Baseline",
				new MessageDispatchAction("Clear_Baseline_Sched_Msg"), '0');
		utilMenu.add(clearBaselineItem);

		JMenuItem baselineSnapshot = GuiUtil.createMenuItem("Snapshot Baseline",
				new MessageDispatchAction("SaveBaselineAsSnapshot"), '0');
		utilMenu.add(baselineSnapshot);

		JMenuItem stableSchedItem = GuiUtil.createMenuItem("Set Stable Schedule", 
				new MessageDispatchAction("CreateStableSched"), '0');
		utilMenu.add(stableSchedItem);
		
		JMenuItem clearStableSchedItem = GuiUtil.createMenuItem("Clear Stable Schedule", 
				new MessageDispatchAction("ClearStableSched"), '0');
		utilMenu.add(clearStableSchedItem);

		addLineNumberItems(utilMenu);
		utilMenu.addSeparator();
		
		JMenu bridgingOptions = GuiUtil.createMenu("Bridging Constraints Control");
		utilMenu.add(bridgingOptions);

		_deactivateBridgeConstraints = GuiUtil.createMenuItem("Deactivate",
				new SetBridgingConstraintActiveStatusListener(false));
		bridgingOptions.add(_deactivateBridgeConstraints);

		_activateBridgeConstraints = GuiUtil.createMenuItem("Activate", 
				new SetBridgingConstraintActiveStatusListener(true));
		bridgingOptions.add(_activateBridgeConstraints);
		
		// A missing flag is treated as active: Deactivate enabled, Activate disabled. The
		// preference items below follow the same default.
		Boolean bridgeActive = (Boolean) _dataModel
				.getGlobalValue("bridge constraints active");
		if (bridgeActive != null) {
			setBridgeActivityStatus(bridgeActive);
		}
		else {
			setBridgeActivityStatus(true);
		}
		
		JMenu preferenceConstraintOptions = GuiUtil.createMenu("Preference Constraints Control");
		utilMenu.add(preferenceConstraintOptions);

		_deactivatePreferenceConstraints = GuiUtil.createMenuItem("Deactivate",
				new SetPrefConstraintActiveStatusListener(false));
		preferenceConstraintOptions.add(_deactivatePreferenceConstraints);

		_activatePreferenceConstraints = GuiUtil.createMenuItem("Activate",
				new SetPrefConstraintActiveStatusListener(true));
		preferenceConstraintOptions.add(_activatePreferenceConstraints);

		Boolean preferenceActive = (Boolean) _dataModel
				.getGlobalValue("preference constraints active");
		if (preferenceActive != null) {
			setPreferenceActivityStatus(preferenceActive);
		}
		else {
			setPreferenceActivityStatus(true);
		}
		
		// Backup deletion is offered only outside release mode; it targets the two backup
		// extensions listed below.
		if (!AuroraLoaderCore.isReleaseMode()) {
			utilMenu.addSeparator();
			
			JMenuItem deleteBackupsItem = GuiUtil.createMenuItem("Delete Aurora Backups",
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							final FileDeletionHelper deletionHelper = new FileDeletionHelper();							
							final String[] targetExt = new String[] { ".cmp_back", ".cmp_back_1"};
							deletionHelper.selectFolderToScrub(targetExt);
						}
					});
			utilMenu.add(deleteBackupsItem);
		}
		
		utilMenu.addSeparator();
				
		// Start date and calendar identifiers are fixed in the code; the user is not asked for
		// them.
		MessageDispatchAction translateAction = new MessageDispatchAction("TranslateModel") {
			@Override
			protected void sendMessage(AuroraMessage message) {
				message.setField("new start", new ShaiCalendar(2022, 6, 1));
				message.setField("offset calculation calendar", new Identifier(121));
				message.setField("offset application calendar", new Identifier(121));
				super.sendMessage(message);
			}
		};
		JMenuItem translateMenuItem = GuiUtil.createMenuItem("Translate Model (Days)", translateAction);
		utilMenu.add(translateMenuItem);
		
		addWorkAssignmentUtilities(utilMenu);

		// Built on first use and kept, so later clicks reuse the same dialog object; it opens
		// relative to the clicked item.
		JMenuItem userAttributesItem = GuiUtil.createMenuItem("User Attributes...", (evt) -> {
			if (_manageUserAttributesUI == null) {
				_manageUserAttributesUI = new ManageUserAttributesUI(_dataModel);
			}
			_manageUserAttributesUI.showDialog((Component) evt.getSource());
		});
		utilMenu.add(userAttributesItem);
		
		utilMenu.addSeparator();

		JMenuItem markPrimaryAssistAction = GuiUtil.createMenuItem("Mark Primary/Assist Requirements",
				new MessageDispatchAction("MarkPrimaryAssistRequirementsMsg"), '0');
		utilMenu.add(markPrimaryAssistAction);

		// A new definition panel is built per click; the definition is read only when OK runs.
		JMenuItem definePositionStaggeringItem = GuiUtil.createMenuItem("Define Position Staggering...",
				(evt) -> {
					PositionStaggeringDefinitionUi definitionUi = new PositionStaggeringDefinitionUi();
					JPanel panel = definitionUi.getPanel();

					// Runs on OK only, reading the panel's current definition and sending it;
					// cancel sends nothing.
					Runnable okFunction = () -> {
						List<SwitchToMultiposMode.PerPositionRsrcSetupPacket> positionDefinition = definitionUi.getPositionDefinition();						
						AuroraMessage msg = new AuroraMessage("SwitchToMultiPosMode");
						msg.setField("position definitions", positionDefinition);
						GuiFacade.getDispatcher().sendMessage(msg);
					};
					JDialog dialog = new com.drarator.aurora.ui.view.DialogBuilder(panel)
							.setTitle("Define Position Staggering")
							.setOkFunction(okFunction)
							.setIncludeCancelButton(true)
							.build();
					dialog.setLocationRelativeTo(dialog.getOwner());
					dialog.setVisible(true);
				});
		utilMenu.add(definePositionStaggeringItem);
		
		MessageDispatchAction clearAction = new MessageDispatchAction("SwitchFromMultiposModeMsg");
		JMenuItem clearMenuItem = GuiUtil.createMenuItem("Clear Position Staggering", clearAction);
		utilMenu.add(clearMenuItem);

		addWorkingUtilities(utilMenu);

		JMenuItem clearLayers = GuiUtil.createMenuItem("Clear Container Layers",
				new ClearLayersAction(false), '0');
		utilMenu.add(clearLayers);
		
		clearLayers = GuiUtil.createMenuItem("Convert Layers to Project Hierarchy", 
				new ClearLayersAction(true), '0');
		utilMenu.add(clearLayers);
		
		// These items are added only for one configured domain, compared against
		// ConfigObject.DOMAIN.
		if ("Spirit".equals(ConfigObject.DOMAIN)) {
			utilMenu.addSeparator();
			
			JMenuItem encodeDbConnectionSettingsItem = GuiUtil.createMenuItem(
					"Encode Database Connection Settings...", 
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							String runtimeDir = _config.getFullPath("RuntimeConfigDir");
							DbConnectionSettingsEncoderUi.showDatabaseSettingsEncoder(runtimeDir, 
									BoeingMenuBar.this);
						}
					});
			utilMenu.add(encodeDbConnectionSettingsItem);
			
			utilMenu.addSeparator();
		}
		
		utilMenu.addSeparator();
		utilMenu.add(GuiUtil.createMenuItem(new FindElementByIdAction(_dataModel)));
		
		utilMenu.addSeparator();
		// The time-now action's editing style comes from the useSimpleTimeNowGlobalEdit hook.
		utilMenu.add(GuiUtil.createMenuItem(
				new SetTimeNowAction(_dataModel, useSimpleTimeNowGlobalEdit())));
		utilMenu.add(GuiUtil.createMenuItem("Generate Calendar from M-Day List", 
				new GenerateCalendarFromDaysUi()));
		
		utilMenu.addSeparator();
		utilMenu.add(GuiUtil.createMenuItem(
				new GenerateSafeAndAggressiveDurationsAction(_dataModel)));
	}

	/**
	 * Hook for subclasses; this class uses the fuller time-now editing.
	 */
	protected boolean useSimpleTimeNowGlobalEdit() {
		return false;
	}
	
	/**
	 * Adds 'convert to projects' to ClearLayersMsg: false clears the container layers, true turns
	 * them into a project hierarchy, matching the two utility items.
	 */
	protected class ClearLayersAction extends MessageDispatchAction {
		protected boolean _convertToProjects;

		protected ClearLayersAction(boolean convertToProjects) {
			super("ClearLayersMsg");
			_convertToProjects = convertToProjects;
		}

		@Override
		protected void sendMessage(Map<String, Object> params) {
			params.put("convert to projects", _convertToProjects);
			super.sendMessage(params);
		}
	}

	/**
	 * Both hooks return false, so the completion-override and DCMA report items are not offered.
	 */
	@Override
	protected boolean addCompletionOverride() {
		return false;
	}

	@Override
	protected boolean addDcmaReport() {
		return false;
	}

	protected void addWorkAssignmentUtilities(JMenu utilMenu) {
		JMenuItem workAssnItem = GuiUtil.createMenuItem("Work Assignments...", 
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						WorkAssignmentOverview dialog = new WorkAssignmentOverview(_dataModel, false);
						dialog.showDialog(BoeingMenuBar.this);
					}
				});
		utilMenu.add(workAssnItem);
	}
	
	/**
	 * Adds two jobs-behind analyses and the delay-estimate editor; the report displayer is built
	 * for its side effects.
	 */
	protected void addWorkingUtilities(JMenu utilMenu) {
		AnalyzeJobsBehindAction action = new AnalyzeJobsBehindAction(_dataModel, true);
		JMenuItem menuItem = GuiUtil.createMenuItem("Analyze Jobs Behind (Project End Violation)", action);
		utilMenu.add(menuItem);
		
		JMenuItem analyzeJobsBehindItem = GuiUtil.createMenuItem("Analyze Jobs Behind...",
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						showJobsBehindAnalysisSettingsInputDialog();
					}
				});
		utilMenu.add(analyzeJobsBehindItem);
		
		
		JMenuItem openDelayEstimatesItem = GuiUtil.createMenuItem("Open Delay Estimates...",
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						showOpenDelayEstimatesDialog();
					}
				});
		utilMenu.add(openDelayEstimatesItem);
		// Constructed for side effects, like the other unstored objects in this class.
		new JobsBehindAnalysisReportDisplayer();
	}
	
	/**
	 * A separator, then the line-number update item backed by UpdateLine.
	 */
	protected void addLineNumberItems(JMenu utilMenu) {
		utilMenu.addSeparator();
		
		JMenuItem updateLine = GuiUtil.createMenuItem("Update Line Number", new UpdateLine(), '0');
		utilMenu.add(updateLine);
	}

	/**
	 * Brings menu state in line with the model's globals after a config change; unset globals
	 * leave items as they are.
	 */
	@Override
	public void setConfigInfo(ConfigObject config) {
		super.setConfigInfo(config);

		// Update durationType
		String activeDurationType = (String) _dataModel.getGlobalValue("active duration");
		if (activeDurationType != null) {
			// The items may still be null before the schedule menu is built, hence the checks; an
			// unknown duration name is only printed.
			if ("aggressive duration".equals(activeDurationType) && dur50 != null) {
				dur50.setSelected(true);
			} else if ("safe duration".equals(activeDurationType) && dur80 != null) {
				dur80.setSelected(true);
			} else {
				System.out.println("Could not identify duration type " + activeDurationType);
			}
		}
		Boolean bridgeActive = (Boolean) _dataModel
				.getGlobalValue("bridge constraints active");
		if (bridgeActive != null) {
			setBridgeActivityStatus(bridgeActive);
		}

		Boolean prefActive = (Boolean) _dataModel
				.getGlobalValue("preference constraints active");
		if (prefActive != null) {
			setPreferenceActivityStatus(prefActive);
		}
		
		setOnlineHelpEnabled();
	}

	/**
	 * Enables only the item that would change the state: active enables Deactivate and disables
	 * Activate. Does nothing until both items exist.
	 */
	protected void setBridgeActivityStatus(boolean bridgeActive) {
		if (_deactivateBridgeConstraints == null || _activateBridgeConstraints == null)
			return;

		if (bridgeActive) {
			_deactivateBridgeConstraints.setEnabled(true);
			_activateBridgeConstraints.setEnabled(false);
		} else {
			_activateBridgeConstraints.setEnabled(true);
			_deactivateBridgeConstraints.setEnabled(false);
		}
	}

	/**
	 * Same pairing rule as setBridgeActivityStatus for preference constraints.
	 */
	protected void setPreferenceActivityStatus(boolean preferenceActive) {
		if (_deactivatePreferenceConstraints == null
				|| _activatePreferenceConstraints == null)
			return;

		if (preferenceActive) {
			_deactivatePreferenceConstraints.setEnabled(true);
			_activatePreferenceConstraints.setEnabled(false);
		} else {
			_activatePreferenceConstraints.setEnabled(true);
			_deactivatePreferenceConstraints.setEnabled(false);
		}
	}
	
	/**
	 * Returns null without adding anything in trial builds lacking CCPM and in the demo build;
	 * otherwise builds the CCPM menu, adds it to the bar and returns it.
	 */
	protected JMenu addCcpmPlanningMenu() {
		if (TrialPeriodOptions.TRIAL_VERSION && !TrialPeriodOptions.IS_CCPM_TRIAL)
			return null;
		
		if (ConfigObject.DEMO_VERSION)
			return null;
		
		JMenu ccpmMenu = createMenu("CCPM", '0');
		// The whole CCPM menu is registered with the role manager at regular-user level.
		RoleManager.getInstance().registerComponent(UserAuthority.UserLevel.REGULAR_USER, ccpmMenu);

		JMenuItem criticalChainSettings = GuiUtil.createMenuItem("Critical Chain Settings", new CriticalChainSettingsListener());
		ccpmMenu.add(criticalChainSettings);
		
		JMenu ccPrefs = GuiUtil.createMenu("Critical Chain Selection");
		ccpmMenu.add(ccPrefs);
		ButtonGroup selGroup = new ButtonGroup();
		ActionListener l = new CriticalChainPrefUpdateListener(_dataModel, "Ignore Stability");
		ccPrefIgnoreStability = GuiUtil.createCheckboxMenuItem("Ignore Stability",
				true, l, selGroup);
		CriticalChainSettingsDialog.getInstance().ignoreStability.addActionListener(l);
		// Ignore Stability starts selected in both the menu and the dialog so the two agree.
		CriticalChainSettingsDialog.getInstance().ignoreStability.setSelected(true);
		ccPrefIgnoreStability.addActionListener(CriticalChainSettingsDialog.getInstance());
		ccPrefs.add(ccPrefIgnoreStability);

		l = new CriticalChainPrefUpdateListener(_dataModel, "Most Stable");
		ccPrefMostStable = GuiUtil.createCheckboxMenuItem("Most Stable", 
				false, l, selGroup);
		CriticalChainSettingsDialog.getInstance().mostStable.addActionListener(l);
		ccPrefMostStable.addActionListener(CriticalChainSettingsDialog.getInstance());
		ccPrefs.add(ccPrefMostStable);
		
		l = new CriticalChainPrefUpdateListener(_dataModel, "Least Stable");
		ccPrefLeastStable = GuiUtil.createCheckboxMenuItem("Least Stable", 
				false, l, selGroup);
		CriticalChainSettingsDialog.getInstance().leastStable.addActionListener(l);
		ccPrefLeastStable.addActionListener(CriticalChainSettingsDialog.getInstance());
		ccPrefs.add(ccPrefLeastStable);
		
		JMenu bufferCalcOptions = GuiUtil.createMenu("Buffer Length Calculator");
		ccpmMenu.add(bufferCalcOptions);
		ButtonGroup calcGroup = new ButtonGroup();
		// The first calculator comes from the settings dialog and starts selected; loaded
		// extensions follow in the same radio group.
		BufferLengthCalculator blc1 = CriticalChainSettingsDialog.getInstance().bufferCalculater1;
		l = new BufferLengthCalculatorUpdateListener(_dataModel, blc1);
		blcm1 = GuiUtil.createCheckboxMenuItem(blc1.getMenuName(), true, l, calcGroup);
		CriticalChainSettingsDialog.getInstance().bufferLength1.addActionListener(l);
		blcm1.addActionListener(CriticalChainSettingsDialog.getInstance());
		bufferCalcOptions.add(blcm1);
		
		// Configured calculators may take over the default selection through doClick.
		loadBufferCalculators(bufferCalcOptions, calcGroup);
		
		ccpmMenu.addSeparator();
		
		
		ccpmMenu.add(GuiUtil.createMenuItem("Analyze Critical Chain for Subset", 
				new PerformCcSubsetAnalysisActionListener(true)));
		ccpmMenu.add(GuiUtil.createMenuItem("Analyze Critical Path for Subset", 
				new PerformCcSubsetAnalysisActionListener(false)));
		ccpmMenu.add(GuiUtil.createMenuItem("Analyze Critical Chain by Flow", 
				new PerformCategorizedCcSubsetAnalysisActionListener(
						new PerformSubsetCcAnalysisByCategory.FlowCategory(), true)));

		ccpmMenu.addSeparator();
				
		// Before the per-flow message is sent, scans every activity for 'is buffer element'; if
		// any buffer exists the user must confirm, since finding the chain removes buffers.
		MessageDispatchAction action = new PerFlowMessageDispatchAction(_dataModel,
				"DetermineCriticalChain") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The wait cursor covers only the scan and is restored before any prompt.
				Cursor cursor = getCursor();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				List<GuiModelElementWrapper> activities = _dataModel
						.getElementsOfType("activity");
				boolean hasBuffers = false;
				Boolean isBuffer;
				for (GuiModelElementWrapper act : activities) {
					// Activities lacking the property default to FALSE.
					isBuffer = act.getPropertyValue("is buffer element",
							Boolean.FALSE);
					if (isBuffer) {
						hasBuffers = true;
						break;
					}
				}
				setCursor(cursor);
				// Only an explicit No cancels; closing the prompt lets the run go ahead.
				if (hasBuffers) {
					int proceed = JOptionPane.showConfirmDialog(
							DialogManager.getInstance()
							.requestDialogParent(),
							"You have buffers inserted. Finding the critical chain "
									+ "will remove the buffers.\nAre you sure you "
									+ "want to proceed?",
							"Confirm Buffer Removal", JOptionPane.YES_NO_OPTION);
					if (proceed == JOptionPane.NO_OPTION)
						return;
				}
				super.actionPerformed(e);
			}
		};
		JMenuItem menuItem = GuiUtil.createMenuItem("Find Critical Chain", action);
		ccpmMenu.add(menuItem);
		// The dialog's Find button shares this action, so both paths get the buffer prompt.
		CriticalChainSettingsDialog.getInstance().findCriticalChain.addActionListener(action);
		
		action = addPerFlowMenuItem(ccpmMenu,
				"Find Chain Feeders", "DetermineFeederChains");
		CriticalChainSettingsDialog.getInstance().findChainBuffers.addActionListener(action);
		
		// Receives dur50, which addScheduleMenuItems sets before it calls this method.
		ActionListener insertBuffersAction = new InsertBuffersAction(_dataModel, this, dur50);
		menuItem = GuiUtil.createMenuItem("Insert Buffers", insertBuffersAction,
				'I');
		ccpmMenu.add(menuItem);
		CriticalChainSettingsDialog.getInstance().insertBuffers.addActionListener(insertBuffersAction);
		
		addPerFlowMenuItem(ccpmMenu, "Remove Buffers",
				"RemoveBuffers");
		
		// These listeners select the matching menu item when a choice is made in either dialog;
		// they are added each time this method runs.
		CriticalChainSettingsDialog.getInstance().addActionListener(new CriticalChainSettingsDialogListener());
		
		SchedulingOptionsDialog.getInstance().addActionListener(new SchedulingOptionsDialogListener());
		
		add(ccpmMenu);
		return ccpmMenu;
	}

	
	/**
	 * True includes resource contentions, used by the critical chain item; false leaves them out,
	 * used by the critical path item.
	 */
	protected class PerformCcSubsetAnalysisActionListener implements ActionListener {
		boolean _includeResourceContentionsInAnalysis;
		
		public PerformCcSubsetAnalysisActionListener(boolean includeResourceContentionsInAnalysis) {
			_includeResourceContentionsInAnalysis = includeResourceContentionsInAnalysis;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			new PerformSubsetCcAnalysis(_dataModel, _includeResourceContentionsInAnalysis)
				.showSelectedActAnalyzer();
		}
	}

	/**
	 * Adds a category to the subset analysis; the menu passes the flow category with contentions
	 * included.
	 */
	protected class PerformCategorizedCcSubsetAnalysisActionListener extends PerformCcSubsetAnalysisActionListener {
		PerformSubsetCcAnalysisByCategory.Category _category;
		
		public PerformCategorizedCcSubsetAnalysisActionListener(
				PerformSubsetCcAnalysisByCategory.Category category, boolean includeResourceContentionsInAnalysis) {
			super(includeResourceContentionsInAnalysis);
			_category = category;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			new PerformSubsetCcAnalysisByCategory(_dataModel, _includeResourceContentionsInAnalysis,
					_category).showSelectedActAnalyzer();
		}
	}	
	
	/**
	 * Skipped only for trial builds lacking CCPM; the demo build gets this menu titled
	 * 'Execution'.
	 */
	protected JMenu addCcpmExecutionMenu() {
		if (TrialPeriodOptions.TRIAL_VERSION && !TrialPeriodOptions.IS_CCPM_TRIAL)
			return null;
		
		JMenu ccpmMenu = createMenu(ConfigObject.DEMO_VERSION ? "Execution" : "CCPM Execution", '0');
		addMainCcpmExecutionItems(ccpmMenu);
		
		ccpmMenu.addSeparator();
		ActionListener action = new RePlanAction(_dataModel);
		JMenuItem menuItem = GuiUtil.createMenuItem("Re-Plan Schedule", action,
				'R');
		ccpmMenu.add(menuItem);
		ccpmMenu.addSeparator();
		
		ActionListener feverChartSettingsAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FeverChartSettings.getFeverChartSettings().showDialog();
			}				
		};
		menuItem = GuiUtil.createMenuItem("Buffer Threshold Settings", feverChartSettingsAction);
		ccpmMenu.add(menuItem);

		add(ccpmMenu);
		return ccpmMenu;
	}

	/**
	 * Registers the menu at regular-user level, then adds re-level and progress analysis items.
	 */
	protected void addMainCcpmExecutionItems(JMenu ccpmMenu) {
		RoleManager.getInstance().registerComponent(UserAuthority.UserLevel.REGULAR_USER, ccpmMenu);

		ccpmMenu.add(createReLevelScheduleMenuItem());

		// Analyze Progress is wrapped with showDialog false, so it runs without the scheduling
		// options dialog.
		ScheduleAction analyzeProgressAction = new ReLevelAndWait(_dataModel, true, false, "AnalyzeBufferIncursions");  
		ActionListener action = new DialogScheduleActionWrapper(analyzeProgressAction, false);
		JMenuItem menuItem = GuiUtil.createMenuItem(
				ConfigObject.DEMO_VERSION ? "Update Progress" : "Analyze Progress", action, 'B');
		ccpmMenu.add(menuItem);
		
		// Constructed for side effects only.
		new ReLevelAndAnalyze();
	}
	
	protected JMenuItem createReLevelScheduleMenuItem() {
		ActionListener action = new ReLevelScheduleAction(_dataModel, true, false);
		JMenuItem menuItem = GuiUtil.createMenuItem("Re-Level Schedule",
				action, 'L');
		return menuItem;
	}

	/**
	 * Passes the 'globals' config map to the settings dialog; the value must be stored as a
	 * HashMap for this cast.
	 */
	@Override
	protected SettingsDialog createSettingsDialog() {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> globals = (HashMap<String, Object>)_config.getParam("globals");
		return new BoeingScheduleSettingsDialog(_dataModel, globals);
	}

	/**
	 * Builds a new control panel on each request and shows it.
	 */
	private void showReportControlPanel(){
		ReportControlPanelUi controlPanel = new ReportControlPanelUi(); 
		controlPanel.showReportControlPanel();
	}
	
	/**
	 * Items are placed by menu name through addMenuItem('Reports', ...), so call order is menu
	 * order; several reports are constructed without addReport and work through their
	 * constructors.
	 */
	protected void createReportMenu() {
		JMenu reportMenu = createMenu("Reports", 'R');
		createReportReopenListener();

		
		// menu item for opening Report Control Panel dialog
		addMenuItem("Reports", "All Schedule Reports", GuiUtil.createMenuItem(
				new RunnableAction("All Schedule Reports", (this::showReportControlPanel))));
		reportMenu.addSeparator();
		
		addReport(new DetailedUsageReport(_dataModel));
		addReport(new UtilizationPercentageReport(_dataModel));
		addReport(new PeakUsageReport(_dataModel));

		addReport(new ConstraintAnalysisReport(_dataModel));
		addReport(new BottleNeckReport(_dataModel));

		addReport(new SchedulingProgressReport(_dataModel));
		addReport(new UpstreamTasksReport(_dataModel));
		addReport(new DownstreamTasksReport(_dataModel));

		addReport(new ConstraintActualsSatisfactionReport(true));
		addReport(new ProjectOverviewReport(_dataModel));

		// Passed to the action as trigger messages: the complete-load message and two named
		// messages.
		List<String> autoTriggerMsgs = Arrays.asList(FileManager.COMPLETE_LOAD, "DataDumpCompleteMsg", "CompleteCmadInfoExtraction");
		ActionListener downstreamAnalysis = new MessageDispatchAction("RequestDescendentCounts", autoTriggerMsgs);
		addMenuItem("Reports", "Analyze Downstream Job Counts", GuiUtil.createMenuItem("Analyze Downstream Job Counts", downstreamAnalysis));
		// Writes each returned count as a transient property on its activity; unknown ids are
		// skipped and a reply without counts is ignored.
		GuiFacade.getDispatcher().subscribeToMessage("ReplyAncestors", (msg) -> {
			@SuppressWarnings("unchecked")
			Map<Identifier, Integer> dependentCounts = (Map<Identifier, Integer>)msg.getField("dependent counts");
			if (dependentCounts == null)
				return true;
			
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			for (Identifier actId : dependentCounts.keySet()) {
				GuiModelElementWrapper actEl = dataModel.getElement(actId);
				if (actEl == null)
					continue;
				actEl.setTransientProperty("downstream job count", dependentCounts.get(actId));
			}
			return true;
		});
		
		addReport(new StartFinishActivityReport(true));
		
		// TaskPriorityReport only with MultiFlowCCPM off; with it on, addExecutionReports adds a
		// message-based Task Priorities item instead.
		if (!_config.getBooleanParam("MultiFlowCCPM", false)) {
			addReport(new TaskPriorityReport(true));
		}
		addReport(new HierarchicalStatusReport(true));
		// Constructed for side effects, like the business plan report below.
		new FreezeEditFailureReport();
		new PointToPointReport(_dataModel);
	
		reportMenu.addSeparator();		
		// Hour Summary only sends the generate message; BusinessPlanReport is constructed right
		// after.
		ActionListener busPlanReport = new MessageDispatchAction("GenerateBusinessPlanReport");
		addMenuItem("Reports", "Hour Summary", GuiUtil.createMenuItem("Hour Summary", busPlanReport));
		new BusinessPlanReport(true);
		
		addExecutionReports(reportMenu);

		addReport(new CompositeSchedulingSummaryReport(true));

		new CmadJobImportReport();
		
		add(reportMenu);
	}

	/**
	 * Each item just sends its prepare or show message; the report content comes from the
	 * subscribers.
	 */
	protected void addExecutionReports(JMenu reportMenu) {
		reportMenu.addSeparator();
		ActionListener cccAction = new MessageDispatchAction("PrepareCriticalChainCalculations");
		addMenuItem("Reports", "Critical Chain Calculations", GuiUtil.createMenuItem("Critical Chain Calculations", cccAction));
		
		ActionListener action2 = new MessageDispatchAction("PrepareIncursionDisplay");
		addMenuItem("Reports", "Buffer Incursions", GuiUtil.createMenuItem("Buffer Incursions", action2));

		ActionListener action3 = new MessageDispatchAction("PrepareBufferProgressDisplay");
		addMenuItem("Reports", "Feeding Buffer Progress Report", GuiUtil.createMenuItem("Feeding Buffer Progress Report", action3));
		
		ActionListener action4 = new MessageDispatchAction("PrepareJobsBehindReport");
		addMenuItem("Reports", "Jobs Behind", GuiUtil.createMenuItem("Jobs Behind", action4));
		
		// Mirrors the check in createReportMenu so only one task priority entry exists.
		if (_config.getBooleanParam("MultiFlowCCPM", false)) {
			ActionListener action = new MessageDispatchAction("ShowPriorityReport");
			addMenuItem("Reports", "Task Priorities", GuiUtil.createMenuItem("Task Priorities", action));
		}
	}
	
	/**
	 * Inherited view items first, then the display scale menu.
	 */
	@Override
	protected void addViewMenuItems(JMenu viewMenu){
		super.addViewMenuItems(viewMenu);
		
		addDisplayScaleMenu(viewMenu);
	}
	
	/**
	 * The view mode submenu goes after everything the superclass puts in the view menu.
	 */
	@Override
	protected JMenu createViewMenu() {
		JMenu viewMenu = super.createViewMenu();
		addViewMode(viewMenu);
		return viewMenu;
	}

	/**
	 * Three view modes in one radio group, each tied to its own property file.
	 */
	protected void addViewMode(JMenu viewMenu) {
		viewMenu.addSeparator();
		ButtonGroup viewModeGroup = new ButtonGroup();
		JMenu viewMode = GuiUtil.createMenu("Set View Mode");
		viewMenu.add(viewMode);

		// Run once with a null event right after building, so the regular property file is loaded
		// and the 'active view' global set at startup.
		SetPropertyConfigurationAction viewAction = new SetPropertyConfigurationAction("Regular", "properties.txt");
		JCheckBoxMenuItem regView = GuiUtil.createCheckboxMenuItem(
				"Regular Property View", false, viewAction, viewModeGroup);
		viewAction.setCheckbox(regView);
		viewMode.add(regView);
		// Activate by default
		viewAction.actionPerformed(null); 

		// Shop floor and troubleshooting views only load their files when chosen or when the
		// global changes to them.
		viewAction = new SetPropertyConfigurationAction("Shop Floor", "secondary properties.txt");
		JCheckBoxMenuItem shopFloor = GuiUtil.createCheckboxMenuItem(
				"Shop Floor View", false, viewAction, viewModeGroup);
		viewAction.setCheckbox(shopFloor);
		viewMode.add(shopFloor);

		viewAction = new SetPropertyConfigurationAction("Troubleshooting", "admin properties.txt");
		JCheckBoxMenuItem trouble = GuiUtil.createCheckboxMenuItem(
				"Troubleshooting View", false, viewAction, viewModeGroup);
		viewAction.setCheckbox(trouble);
		viewMode.add(trouble);
	}

	// Sets the "active view" global and reloads the matching property configuration file.
	private class SetPropertyConfigurationAction extends SetGlobalAction {
		private static final long serialVersionUID = 1L;

		MessageDispatchAction _messageHelper;
		String _propFile;
		
		/**
		 * Pairs a view name, stored in the 'active view' global, with a property file.
		 */
		public SetPropertyConfigurationAction(String globalVal, String propFile) {
			super("active view", globalVal);
			_propFile = propFile;
			// The helper sends the file name with 'merge' set to false.
			_messageHelper = new MessageDispatchAction("UpdatePropertyConfigMsg") {
				private static final long serialVersionUID = 1L;

				@Override
				protected void sendMessage(Map<String, Object> params) {
					params.put("filename", _propFile);
					params.put("merge", false);
					super.sendMessage(params);
				}
			};
		}

		/**
		 * Sets the global through the superclass first, then reloads the property file.
		 */
		@Override
		public void actionPerformed(ActionEvent arg0) {
			super.actionPerformed(arg0);
			_messageHelper.actionPerformed(arg0);
		}
		
		/**
		 * When the superclass reports a matching global change, the file is reloaded too, so
		 * setting the global from elsewhere also switches the properties.
		 */
		@Override
		protected boolean globalValueChanged(SchedulingGuiDataModel.GlobalUpdatePacket change) {
			boolean isMatch = super.globalValueChanged(change);
			if (isMatch) {
				_messageHelper.actionPerformed(null);
			}
			return isMatch;
		}
	}
	
	/**
	 * Opens the firing order dialog on the menu bar's window.
	 */
	private class ShowEditFiringOrderDialogAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private ShowEditFiringOrderDialogAction() {
			super("Define Firing Order");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Window parent = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
			DialogUtils.showEditFiringOrderDialog(parent);
		}
	}
	
	/**
	 * Subscribes in its constructor, so each instance opens the dialog both from the menu and when
	 * the named message arrives.
	 */
	protected class ShowEditMultiLineSchedulingRunDialogAction extends AbstractAction implements Subscriber {
		private static final long serialVersionUID = 1L;

		protected ShowEditMultiLineSchedulingRunDialogAction() {
			super("Run Multi-Line Flow Time Analysis");
			
			// receiveMsg passes a null event; the parent window comes from the menu bar, not the
			// event.
			GuiFacade.getDispatcher().subscribeToMessage("ShowEditMultiLineSchedulingRunDialog", this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Window parent = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
			DialogUtils.showEditMultiLineSchedulingRunDialog(parent, BoeingMenuBar.this);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			this.actionPerformed(null);			
			return true;
		}
	}

	/**
	 * Label and composite flag come from the constructor; the first constructor builds the label
	 * from the flag.
	 */
	protected class ShowEditRateDefinitionDialogAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		boolean _createComposite;
		
		public ShowEditRateDefinitionDialogAction(boolean createComposite) {
			this("Run Rate Readiness Analysis" + (createComposite ? " (Composite)" : " (Serial)"), createComposite);
		}
		
		public ShowEditRateDefinitionDialogAction(String itemText, boolean createComposite) {
			super(itemText);
			_createComposite = createComposite;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Window parent = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
			DialogUtils.showEditRateDefinitionDialog(parent, BoeingMenuBar.this, _createComposite);
		}
	}
		
	/**
	 * Reads class names from the 'calcExtension' config parameter, either a list or a single
	 * string; each is built by reflection and, if it is a buffer calculator, added as a radio
	 * item.
	 */
	protected void loadBufferCalculators(JMenu options, ButtonGroup group) {
		Object obj = _config.getParam("calcExtension");
		List<String> extensions;
		// Any other type or a missing parameter leaves the list empty, so nothing is loaded.
		if (obj instanceof List<?>) {
			extensions = (List<String>) obj;
		} else {
			extensions = new ArrayList<String>();
			if (obj != null && obj instanceof String) {
				extensions.add((String) obj);
			}
		}
		for (String ext : extensions) {
			try {
				// Class.newInstance needs an accessible no-argument constructor.
				Object inst = Class.forName(ext).newInstance();
				if (inst instanceof BufferLengthCalculator) {
					BufferLengthCalculator calc = (BufferLengthCalculator) inst;
					ActionListener l = new BufferLengthCalculatorUpdateListener(
							_dataModel, calc);
					JCheckBoxMenuItem menuItem = GuiUtil
							.createCheckboxMenuItem(calc.getMenuName(), false,
									l, group);
					// The RMS calculator becomes the default through doClick, which fires its
					// listeners; the half-sum calculator is only linked to the dialog.
					if (calc instanceof RMSofSafeAggressiveDifferences) {
						blcm2 = menuItem;
						CriticalChainSettingsDialog.getInstance().bufferLength2.addActionListener(l);
						blcm2.addActionListener(CriticalChainSettingsDialog.getInstance());
						blcm2.doClick(); //set it to plugin method as default
					} else if (calc instanceof HalfSumOfSafeAggressiveDifferences) {
						blcm3 = menuItem;
						CriticalChainSettingsDialog.getInstance().bufferLength3.addActionListener(l);
						blcm3.addActionListener(CriticalChainSettingsDialog.getInstance());
					}
					
					options.add(menuItem);
				}
			} catch (Exception e) {
				// A failing class is logged and skipped, so the remaining calculators still load.
				LOGGER.error("Unexpected exception", e);
			}
		}
	}

	/**
	 * Returns the action so callers can also attach it to dialog buttons.
	 */
	protected MessageDispatchAction addPerFlowMenuItem(JMenu scheduleMenu,
			String displayName, String messageName) {

		MessageDispatchAction action = new PerFlowMessageDispatchAction(
				_dataModel, messageName);
		JMenuItem menuItem = GuiUtil.createMenuItem(displayName, action);
		scheduleMenu.add(menuItem);
		return action;
	}
	
	/**
	 * Plain accessors; DurationSettingImportListener reads the field directly.
	 */
	public String getActiveDurationType() {
		return _activeDurationType;
	}

	public void setActiveDurationType(String targetDur) {
		_activeDurationType = targetDur; 
	}
	
	/**
	 * Hook for the pre-schedule check; false keeps the time warning off in this class.
	 */
	protected boolean shouldShowScheduleTimeWarning() {
		return false;
	}

	/** Import listener that re-applies the active duration type once a
	 *  non-execution import has completed.
	 */
	protected class DurationSettingImportListener extends ImportListener {
		/**
		 * Execution imports skip the duration re-send.
		 */
		boolean _executionCase;
		DurationTypeUpdateListener _durationUpdater;
		
		public DurationSettingImportListener(String importMsg, String title,
				boolean executionCase) {
			super(importMsg, title);
			// Built with an empty duration name; it is used only to build messages from
			// _activeDurationType.
			_durationUpdater = new DurationTypeUpdateListener("", BoeingMenuBar.this);
			_executionCase = executionCase;
		}
		
		/**
		 * Adds the execution flag, lets the superclass build the import message, then queues the
		 * duration message.
		 */
		@Override
		protected void createImportMsg(String filename, Map<String, Object> params) {
			params.put("execution", _executionCase);
			super.createImportMsg(filename, params);			
			if (!_executionCase) {
				// Send this after import is completed.
				AuroraMessage importMessage = _durationUpdater.constructDurationSetMessage(_activeDurationType);
				
				// The duration name is read when the import starts, not when it completes.
				DelayForMsgCondMessage waiter = new DelayForMsgCondMessage(
						MessagingFacade.uiDispatcher(), importMessage,
						"CompleteImportFile");
				GuiFacade.getDispatcher().sendDelayedMessage(waiter);				
			}
		}
	}
	
	/**
	 * Viewer-mode users skip the regular exit path: expiry is checked when possible, its result is
	 * not used, and the application exits directly.
	 */
	protected class BoeingExitListener extends ExitListener {
		protected BoeingExitListener() {
			super();
		}

		@Override
		public void actionPerformed() {
			if (!RoleManager.getInstance().isAuroraViewer()) {
				super.actionPerformed();
			} else {
				// The expiry check runs only when the limiter says it can be checked.
				if (AuroraViewerLimiter.canCheckExpirationDate()) {
					Component parent = SwingUtilities.getWindowAncestor(BoeingMenuBar.this);
					AuroraViewerLimiter.checkExpirationDate(parent);
				}
				
				doExit();
			}
		}
	}

	/**
	 * Opens the shared settings dialog instance.
	 */
	protected class CriticalChainSettingsListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			CriticalChainSettingsDialog.getInstance().display();
		}
	}

	/**
	 * Matches the event source by identity to each dialog control and selects the matching menu
	 * item; sources it does not know change nothing.
	 */
	protected class CriticalChainSettingsDialogListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			if (e.getSource().equals(CriticalChainSettingsDialog.getInstance().ignoreStability)) {
				ccPrefIgnoreStability.setSelected(true);
			} else if(e.getSource().equals(CriticalChainSettingsDialog.getInstance().mostStable)) {
				ccPrefMostStable.setSelected(true);
			} else if(e.getSource().equals(CriticalChainSettingsDialog.getInstance().leastStable)) {
				ccPrefLeastStable.setSelected(true);
			} else if(e.getSource().equals(CriticalChainSettingsDialog.getInstance().durationSafe)) {
				dur80.setSelected(true);
			} else if(e.getSource().equals(CriticalChainSettingsDialog.getInstance().durationAggressive)) {
							dur50.setSelected(true);
			} else if(e.getSource().equals(CriticalChainSettingsDialog.getInstance().bufferLength1)) {
				blcm1.setSelected(true);
			} else if(e.getSource().equals(CriticalChainSettingsDialog.getInstance().bufferLength2)) {
				blcm2.setSelected(true);
			} else if(e.getSource().equals(CriticalChainSettingsDialog.getInstance().bufferLength3)) {
				blcm3.setSelected(true);
			}
			
		}

	}
	
	/**
	 * Same mirroring for the two duration buttons of the scheduling options dialog.
	 */
	protected class SchedulingOptionsDialogListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {

			if(e.getSource().equals(SchedulingOptionsDialog.getInstance().durationAggressive)) {
							dur50.setSelected(true);
			} else if(e.getSource().equals(SchedulingOptionsDialog.getInstance().durationSafe)) {
				dur80.setSelected(true);
			}
			
		}
	}
	
	/**
	 * Offers the project's resource type list instead of the inherited one.
	 */
	protected class BoeingResourceTypeSelector extends ResourceTypeSelector {
		protected BoeingResourceTypeSelector() {
			super();
		}
		
		@Override
		protected String[] getResourceTypes() {
			return BoeingResourceProperties.ResourceType.TYPE_ARRAY;
		}
	}

	/**
	 * Creates the simulator view on first use and reuses it, packing it again each time it is
	 * shown.
	 */
	protected class SimulationListener implements ActionListener {
		protected SimulatorControlView _view;
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if (_view == null) {
				_view = new SimulatorControlView();
			}
			_view.pack();
			_view.setVisible(true);
		}
	}
	
	/**
	 * 'cmad' comparisons use their own table editor; every other type goes to the inherited
	 * display.
	 */
	protected class BoeingComparisonSubscriber extends DetailedComparisonSubscriber {
		public BoeingComparisonSubscriber(GuiMessageHandler dispatcher) {
			super(dispatcher);
		}

		@Override
		protected void showComparisonTable(DetailedComparisonResults results,
				String type, String defaultView) {
			if ("cmad".equals(type)) {
				System.out.println("Showing CMAD comparison table");
				ComparisonTableEditor comparator = new CmadComparisonTableEditor(results);
				showComparisonTable(comparator);
			}
			else {
				super.showComparisonTable(results, type, defaultView);
			}
		}

	}
	
	/**
	 * Updates the menu items first, then sends the named message with 'active' set, so the menu
	 * shows the new state as soon as the item is clicked.
	 */
	protected abstract class SetConstraintActiveStatusListener implements
			ActionListener {
		protected boolean _setActive;
		protected String _message;

		public SetConstraintActiveStatusListener(String message,
				boolean setActive) {
			_setActive = setActive;
			_message = message;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("Setting all matching constraints to "
					+ (_setActive ? "active" : "inactive"));
			// Item state is changed before the message is sent, so a failing subscriber does not
			// undo it.
			setActiveStatusItem(_setActive);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("active", _setActive);
			AuroraMessage msg = new AuroraMessage(_message, params);
			GuiFacade.getDispatcher().sendMessage(msg);
		}

		/**
		 * Subclasses choose which item pair to update.
		 */
		protected abstract void setActiveStatusItem(boolean active);
	}

	/**
	 * Bridge and preference variants differ only in message name and the item pair updated.
	 */
	protected class SetBridgingConstraintActiveStatusListener extends
			SetConstraintActiveStatusListener {
		public SetBridgingConstraintActiveStatusListener(boolean setActive) {
			super("SetAllBridgeConstraintsActivityLevelMsg", setActive);
		}

		@Override
		protected void setActiveStatusItem(boolean active) {
			setBridgeActivityStatus(active);
		}
	}

	protected class SetPrefConstraintActiveStatusListener extends
			SetConstraintActiveStatusListener {
		public SetPrefConstraintActiveStatusListener(boolean setActive) {
			super("SetAllPreferenceConstraintsActivityLevelMsg", setActive);
		}

		@Override
		protected void setActiveStatusItem(boolean active) {
			setPreferenceActivityStatus(active);
		}
	}
	
	/**
	 * Factory for merge-only listeners with the given batch-update flag.
	 */
	public MergeOnlyListener createMergeOnlyListener(boolean tryBatchUpdate) {
		return new MergeOnlyListener(tryBatchUpdate);
	}
	
	/**
	 * Runs the subclass save coordinator's merge-only save; the constructor argument replaces the
	 * field's default of true.
	 */
	public class MergeOnlyListener implements ActionListener {
			boolean _tryBatchUpdate = true;

			public MergeOnlyListener() {
				this(true);
			}

			public MergeOnlyListener(boolean tryBatchUpdate) {
				_tryBatchUpdate = tryBatchUpdate;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				((BoeingFileSaveCoordinator)getFileSaveCoordinator()).doMergeOnly(_tryBatchUpdate);
			}
		}
	
	/**
	 * Set in initHelpMenu; stays null until then, which setOnlineHelpEnabled checks.
	 */
	private JMenuItem _onlineHelpItem;
	
	/**
	 * Inserts the help launcher at the top of the inherited help menu and sets whether it is
	 * enabled.
	 */
	@Override
	protected JMenu initHelpMenu() {
		JMenu menu = super.initHelpMenu();
		
		LaunchConfiguredHelpSystem helpAction = new LaunchConfiguredHelpSystem(_config);
		_onlineHelpItem = GuiUtil.createMenuItem("Launch Aurora SharePoint", helpAction); 
		menu.insert(_onlineHelpItem, 0);
		setOnlineHelpEnabled();
		
		return menu;
	}

	/**
	 * Enabled only when the config has a HelpSystemUrl; setConfigInfo calls this again after
	 * config changes.
	 */
	private void setOnlineHelpEnabled() {
		if (_onlineHelpItem != null) {
			_onlineHelpItem.setEnabled(_config.getStringParam("HelpSystemUrl") != null);
		}
	}
	
	/**
	 * Subscribes for the completion message before sending the request, so an immediate reply is
	 * still received; the reply is turned into a report display message.
	 */
	protected class GraphReductionAction implements ActionListener, Subscriber {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// A failed subscribe is logged and the request is sent anyway.
				GuiFacade.getDispatcher().subscribeToMessage("GraphReductionComplete", this);
			} catch (RuntimeException re) {
				LOGGER.error("GraphReductionAction had an error trying to subscribe to the " +
						"GraphReductionComplete message... Was it already subscribed?", re);
			}
			AuroraMessage message = new AuroraMessage ("RunGraphReduction");
			GuiFacade.getDispatcher().sendMessage(message);
		}

		/**
		 * Unsubscribes first so each click yields one report, then forwards the redundant
		 * constraints under the report name.
		 */
		@Override
		public boolean receiveMsg(AuroraMessage message) {	
			GuiFacade.getDispatcher().unsubscribeToMessage(this, "GraphReductionComplete");
	
			AuroraMessage reportMessage = new AuroraMessage (Report.SHOW_REPORT_MESSAGE);
			reportMessage.setField(Report.REPORT_NAME_FIELD, "Redundant Constraint Report");
			//display report
			reportMessage.setField("redundantConstraints", message.getField("redundantConstraints"));
			GuiFacade.getDispatcher().sendMessage(reportMessage);
				    		
			return true;
		}
	}

	/**
	 * Runs another schedule action after an optional options dialog; its own superclass is built
	 * with schedAllFlows and showGui false, and schedule messages come from the wrapped action.
	 */
	public class DialogScheduleActionWrapper extends UnscheduleScheduleAction {
		private final ScheduleAction _scheduleAction;
		private final boolean _showDialog;

		public DialogScheduleActionWrapper(ScheduleAction scheduleAction,
				boolean showDialog) {
			super(
					/* dataModel */GuiFacade.getGuiDataModel(),
					/* schedAllFlows */false, /* showGui */false);
			_scheduleAction = scheduleAction;
			_showDialog = showDialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			boolean accepted;
			// showDialog false skips the dialog and counts as accepted.
			if (_showDialog) {
				accepted = preScheduleCheck();
			} else {
				accepted = true;
			}

			// The dialog's suppress-warnings choice is passed on before the wrapped action runs.
			if (accepted) {
				_scheduleAction.setSuppressWarnings(SchedulingOptionsDialog
						.getInstance().isSuppressingWarnings());
				_scheduleAction.actionPerformed(e);
			}
		}

		/**
		 * Opens the options dialog with the Safe item's state, so dur80 must exist, meaning
		 * addScheduleMenuItems has run.
		 */
		protected boolean preScheduleCheck() {
			final SchedulingOptionsDialog dlg = SchedulingOptionsDialog.getInstance();
			dlg.setShowTimeWarning(shouldShowScheduleTimeWarning());
			dlg.display(dur80.isSelected());
			return dlg.isAccepted();
		}

		/**
		 * Delegating keeps message building in the wrapped action, including any prompts it shows.
		 */
		@Override
		public AuroraMessage createScheduleMsg(Identifier[] selectedFlowIds,
				int scheduleMode, boolean suppressReports) {
			return _scheduleAction.createScheduleMsg(selectedFlowIds,
					scheduleMode, suppressReports);
		}
	}
	
	private class ShowBackloadOptionsPanelAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			BackloadOptionsPanel backloadOptionsPanel = new BackloadOptionsPanel(_dataModel);			
			// The options panel is built per click from the current data model.
			int result = JOptionPane.showConfirmDialog(_gui, backloadOptionsPanel, "Data Backload Options", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

			if (result == JOptionPane.OK_OPTION) {
				boolean treatAsLegacy = true;
				String program = backloadOptionsPanel.getSelectedProgram();
				if (program != null) {
					if (!program.startsWith("787")) {
						treatAsLegacy = true;
					}
				}
				
				// At the confirm step only an explicit No cancels; closing that prompt continues.
				if (treatAsLegacy) {
					int verificationResult = JOptionPane
							.showConfirmDialog(
									_gui,
									"Backloading these IP properties will update your line 0 definition for model " 
									+ backloadOptionsPanel.getSelectedModel() + ".\n"									
											+ "Are you sure you want to proceed?",
									"Confirm Line 0 Backload",
									JOptionPane.YES_NO_OPTION);
					if (verificationResult == JOptionPane.NO_OPTION) {
						return;
					}					
				}
								
				// All values come from the panel at the moment OK was pressed.
				String msgType = "InitiateCmadBackloadMsg";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("SoiPropsToBackload", backloadOptionsPanel.getCheckedSoiProperties());
				params.put("IpPropsToBackload", backloadOptionsPanel.getCheckedIpProperties());
				params.put("ProgramToBackload", program);
				params.put("ModelToBackload", backloadOptionsPanel.getSelectedModel());
				params.put("BEMS", ((BoeingGui)GuiFacade.getGui()).getBemsId());
				
				params.put("Line Numbers", backloadOptionsPanel.getLineNumbers());
				
				GuiFacade.getDispatcher().sendMessage(new AuroraMessage(msgType, params));
			}
		}
	}
	
	/**
	 * Only sends the review message; the results come from its subscriber.
	 */
	private class ReviewLastCmadBackloadResultsAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {			
			String msgType = "ReviewLastCmadBackloadResultsMsg";
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage(msgType));
		}
	}

	/**
	 * A new modal settings dialog, owned by the window DialogManager supplies, on each request.
	 */
	private void showJobsBehindAnalysisSettingsInputDialog() {
		Window owner = DialogManager.getInstance().requestDialogParent();
		JDialog dialog = new JDialog(owner, "Jobs Behind Analysis - Settings", JDialog.DEFAULT_MODALITY_TYPE);
		dialog.getContentPane().add(new JobsBehindAnalysisSettingsInputPanel());
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	/**
	 * A null result from the editor sends nothing; otherwise the estimates are stored as a global.
	 */
	private void showOpenDelayEstimatesDialog() {
		Window owner = DialogManager.getInstance().requestDialogParent();
		OpenDelayEstimates estimates = OpenDelayEstimatesEditor.showDialog(owner, _dataModel);
		if (estimates != null) {
			final AuroraMessage msg = new AuroraMessage("SetGlobalValue");
			msg.setField("prop", "open delay estimates");
			msg.setField("value", estimates);
			GuiFacade.getDispatcher().sendMessage(msg);
		}
	}
	
	/**
	 * After the user confirms, switches the save coordinator to 'strip sensitive', runs the normal
	 * save-as, then puts the previous mode back.
	 */
	public class SaveAsWithoutSensitiveInfoListener extends SaveAsListener {
		public SaveAsWithoutSensitiveInfoListener(FileSaveCoordinator.SavePreferences savePreferences) {
			super(savePreferences);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The translator gives the displayed name of 'IP Number' for the message.
			TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
			
			String spacer = "<p style=\" text-indent:15px; \">";		
			String message = "<html>Saving without sensitive data will clear or obfuscate sensitive properties."
					+ "<br>The data in your current session will not be impacted; the obfuscated data is written out, but does not impact the running session."
					+ "<br><br>The following properties will save as blank in the new file:<br>" 
					+ spacer
					+ Joiner.on(spacer).join(BoeingJobPropertyMap.PROPS_TO_CLEAR_ON_SENSITIVE_SAVE) + "</p>"
					+ "<br>" 
					+ "The following properties will save in generic form in the new file:<br>" 
					+ spacer 
					+ Joiner.on(spacer).join(Arrays.asList("name", 
						translator.getDisplay("IP Number")))
					+ "<br><br>Do you want to continue?</html>";
			
			int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(),
					message, "Confirm Save As Without Sensitive",
					JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.NO_OPTION)
				return;
			
			// The previous mode is kept so it can be restored once save-as returns.
			String saveMode = _saveCoordinator.getSaveMode();
			_saveCoordinator.setSaveMode("strip sensitive");
			super.actionPerformed(e);
			_saveCoordinator.setSaveMode(saveMode);
		}
	}
	
	/**
	 * Exports the target flow to XML only when every activity instance has both start and end
	 * dates; the first unscheduled one stops the export with a message.
	 */
	protected class PMExportListener extends FlowBasedExportListener {
		public PMExportListener() {
			super("");
			}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Sets _targetFlow, which stays null when there is no flow instance to export.
			getTargetFlow();
			
			if (_targetFlow != null) {
				FlowWrapper flow = _dataModel.getFlow(_targetFlow);
				for (ActivityWrapper act : flow.getActivityElements()) {
					if (act.isInstance() && (act.getStartDate() == null || act.getEndDate() == null)) {
						JOptionPane.showMessageDialog(null,
								"All activity instances must be scheduled.",
								"Cannot export",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}

				// '.xml' is appended when the chosen name lacks it.
				String filename = _fileHelper.getFileName("Export file",
						new ExtFileFilter(".xml", "Primavera PM files (*.xml)"), /* save */true,
						getImportExportCurrDir(), null,
						/* includeAllFilesOption */false);
				if (filename != null) {
					if (!filename.endsWith(".xml")) {
						filename += ".xml";
					}
					
					// The project name is the current title's file name with '.cmp' removed.
					String projectName = TitularFileFeedbackTracker.getSingleton().getTitleInfo().getFileName();
					projectName = projectName.replace(".cmp", "");
					
					List<Identifier> flowIds = new ArrayList<Identifier>();
					flowIds.add(_targetFlow);
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("filename", filename);
					params.put("fileType", ProjectImport.FileType.PRIMAVERA_PM);
					params.put("projectName", projectName);
					params.put("flows", flowIds);
					GuiFacade.getDispatcher().sendMessage(new AuroraMessage("ExportToMSProject", params));
				}
			} else {
				JOptionPane.showMessageDialog(null,
						"No flow instances to export.", "Cannot export",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		/**
		 * Forces a 'txt' extension, cuts the last four characters and adds '_', the flow name with
		 * slashes replaced, and '.txt'. E.g. if the extension step yields 'out.txt' and the flow
		 * is 'A/B', the result is 'out_A_B.txt'.
		 */
		protected String getFullname(String fileName, Flow flow) {
			fileName = FileManager.setExtension(fileName, "txt");
			String choppedName = fileName.substring(0, fileName.length() - 4);
			return choppedName + "_" + removeSlashes(flow.getName()) + ".txt";
		}
		
		/**
		 * Both slash kinds become underscores so the flow name cannot add path levels; null passes
		 * through.
		 */
		protected String removeSlashes(String name) {
			if (name != null) {
				name = name.replace('\\', '_');
				name = name.replace('/', '_');
			}
			return name;
		}
	}

	/**
	 * Template for fixed 300 by 400 modal dialogs owned by the menu bar's window; subclasses
	 * supply title and panel. Being static, it keeps the menu bar in a field.
	 */
	protected abstract static class ShowManagementDialogAction extends AbstractAction {
		private final BoeingMenuBar _menuBar;

		protected ShowManagementDialogAction(String menuName, BoeingMenuBar menuBar) {
			super(menuName);
			_menuBar = menuBar;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			Window owner = SwingUtilities.getWindowAncestor(_menuBar);
			JDialog dialog = new JDialog(owner, getDialogTitle(), JDialog.DEFAULT_MODALITY_TYPE);
			dialog.setContentPane(getInputPanel());
			dialog.setSize(300, 400);
			dialog.setLocationRelativeTo(owner);
			dialog.setVisible(true);
		}

		protected abstract String getDialogTitle();

		protected abstract JPanel getInputPanel();
		
	}
	
	/**
	 * Before scheduling, offers to recalculate learned durations when they are flagged out of date
	 * and a basis property is set; when a GUI exists, a model with actual dates prompts the user
	 * first.
	 */
	protected class BoeingScheduleAction extends UnscheduleScheduleAction {
		public BoeingScheduleAction(SchedulingGuiDataModel dataModel, boolean scheduleAllFlows,
				boolean showGui) {
			super(dataModel, scheduleAllFlows, showGui);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			// Both globals may be absent; the query needs a basis property and an explicit TRUE.
			Boolean durationsOutOfDate = (Boolean)_dataModel.getGlobal("learned durations out of date");
			String basisProp = (String)_dataModel.getGlobal("learned duration basis property");
			if (GuiFacade.hasGui()
					&& basisProp != null && durationsOutOfDate != null && durationsOutOfDate) {
				_learningRateHelper
						.queryDurationUpdate("Your calculated durations (learning-rate-based durations) are out of date.\nDo you want to recalculate them?\nThis will reset your active duration information.");
			}
			
			super.actionPerformed(arg0);
		}

		/**
		 * Without a GUI the message is returned unchanged and no prompt is shown.
		 */
		@Override
		public AuroraMessage createScheduleMsg(
				Identifier[] selectedFlowIds, int schedMode, boolean suppressReports) {
			AuroraMessage schedMsg = super.createScheduleMsg(selectedFlowIds, schedMode, suppressReports);
			if (GuiFacade.hasGui()) {
				schedMsg = finalizeScheduleMessage(schedMsg);
				}
			return schedMsg; 
		}

		/**
		 * Returns null instead of a message when the user answers No to the actuals warning.
		 */
		protected AuroraMessage finalizeScheduleMessage(AuroraMessage schedMsg) {
			if (hasActuals()) {
				int result = JOptionPane.showConfirmDialog(
						GuiFacade.getMainWindow(), 
						new StringBuilder("<html>Your model has execution data (actual start and/or actual end dates).")
							.append("<br>It is recommended that, instead of using 'Schedule,' you use the 'Re-Level' or 'Analyze Progress' command.")
							.append("<br><br>Those are scheduling commands intended for execution mode.")
							.append("<br>Unlike 'Schedule,' they move all remaining work until after 'time now,' so that it is not scheduled in the past.")
							.append("<br><br>'Re-Level' is the execution equivalent of 'Schedule.'")
							.append("<br>'Analyze Progress' first calls Re-Level, and then it calculates buffer incursions (if applicable) and updates task priorities.")
							.append("<br><br>Do you want to continue with the standard 'Schedule' command?</html>").toString(), 
						"Confirm Schedule", JOptionPane.YES_NO_OPTION);
				if (JOptionPane.NO_OPTION == result)
				return null;
			}
			
			return schedMsg;
		}

		/**
		 * True at the first activity that has the 'actual start' property with a non-null start or
		 * end; activities without that property are skipped even if they have an actual end.
		 */
		protected boolean hasActuals() {
			List<GuiModelElementWrapper> activities = GuiFacade.getGuiDataModel().getElementsOfType("activity");
			for (GuiModelElementWrapper act : activities) {
				// hasProperty gates both checks, so 'actual end' is read only where 'actual start'
				// exists.
				if (!act.hasProperty("actual start"))
					continue;

				ShaiCalendar actStart = (ShaiCalendar)act.getPropertyValue("actual start");
				if (actStart != null) {
					return true;
				}
				
				ShaiCalendar actEnd = (ShaiCalendar)act.getPropertyValue("actual end");
				if (actEnd != null) {
					return true;
				}
			}
			
			return false;
		}
	}
}
