/*
 * Builds the help, CMP import and model comparison menu entries, each wired to a listener that
 * finds a target and posts a message. ComparisonListener is the shared path: actionPerformed reads
 * the user's load-source preference, gets a file name from a chooser or a model from the database,
 * and takes a lock for a database model. It then calls compare, which fills a map from initParams
 * and sends it under the listener's message name. Subclasses change only the dialog titles, add
 * parameters or replace compare. The constructor registers a DetailedComparisonSubscriber, so a
 * later "CompleteComparisonProcessing" message opens the detailed results dialog.
 */
package com.drarator.aurora.domain.temporal.gui;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filters.AuroraFileFilter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.actions.ContextSensitiveHelpLauncher;
import com.drarator.aurora.ui.view.actions.LaunchSpecifiedHelpSystem;
import com.drarator.aurora.ui.view.database.IDialogFactory;
import com.drarator.aurora.ui.view.database.StandardDialogFactory;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;
import com.drarator.boeing.analysis.comparison.detailed.DetailedModelComparisonManager;
import com.drarator.boeing.analysis.comparison.snapshot.ModelSnapshotCreationManager;
import com.drarator.boeing.ui.comparison.detail.CachingComparisonTableEditor;
import com.drarator.boeing.ui.comparison.detail.ComparisonDialog;
import com.drarator.boeing.ui.comparison.detail.ComparisonTableEditor;
import com.drarator.boeing.ui.comparison.summary.KeyStatisticsComparisonUi;
import com.drarator.boeing.ui.comparison.summary.MultiModelComparisonSelUi;
import com.drarator.boeing.ui.comparison.summary.SummaryComparison;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportViewCoordinator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Top-level menu bar.
 */
@SuppressWarnings("nls")
public abstract class IdDomainMenuBar extends TemporalMenuBar
{
    private static final long serialVersionUID = 7849695994365643882L;
    
    /**
     * constructs a menu bar
     * 
     * @param dataModel
     * @param gui
     * @param config
     */
    public IdDomainMenuBar(SchedulingGuiDataModel dataModel, SchedulingGui gui, ConfigObject config)
    {
        // Delegates with a StandardDialogFactory as the dialog factory.
        this(dataModel, gui, config, new StandardDialogFactory());
    }

    /**
     * constructs a menu bar
     * 
     * @param dataModel
     * @param gui
     * @param config
     * @param dialogFactory
     */
    public IdDomainMenuBar(SchedulingGuiDataModel dataModel, SchedulingGui gui, ConfigObject config, IDialogFactory dialogFactory)
    {
        super(dataModel, gui, config, dialogFactory);
        
        //register the comparison subscriber and the cmp import coordinator
        GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
        // The subscriber registers itself with the dispatcher inside its own constructor, so no
        // reference to it is kept here.
        new DetailedComparisonSubscriber(dispatcher);
        // As with the subscriber, the instance is not stored, so any setup it needs must happen in
        // its constructor.
        new CmpImportViewCoordinator();
    }
    
    ///// ----- help menu
    
    /** {@inheritDoc} */
    @Override
    protected JMenu initHelpMenu() {
        // The inherited help menu is reused. Both items are inserted at index 0, so "What's New",
        // inserted second, ends up first and "Aurora Help" second, ahead of every inherited item.
        JMenu menu = super.initHelpMenu();
        // Both items get the same array of locations, so the help system and the What's New page
        // are looked up in the same places.
        String[] knownHelpLocations = getKnownHelpLocations();
        JMenuItem helpItem = GuiUtil.createMenuItem("Aurora Help", new LaunchSpecifiedHelpSystem(knownHelpLocations), 'H');
        menu.insert(helpItem, 0);
        helpItem = GuiUtil.createMenuItem("What's New", createWhatsNewActionListener(knownHelpLocations), '0');
        menu.insert(helpItem, 0);
        return menu;
    }
    
    /**
     * Returns two candidates in order: the default help URL, then the default user manual name.
     * Subclasses can override this to point the help items elsewhere.
     */
    protected String[] getKnownHelpLocations() {
        String userHomeHelp = LaunchSpecifiedHelpSystem.getDefaultHelpUrl();
        String[] knownHelpLocations = {userHomeHelp, LaunchSpecifiedHelpSystem.getDefaultUserManualName()};
        return knownHelpLocations;
    }
    
    protected ActionListener createWhatsNewActionListener(String[] knownHelpLocations) {
        // The launcher opens the getWhatsNewUrl page within the known locations, so overriding
        // getWhatsNewUrl changes only the page.
        return ContextSensitiveHelpLauncher.createContextSensitiveHelpLauncher(knownHelpLocations, getWhatsNewUrl());
    }
    
    protected String getWhatsNewUrl() {
        // A page name relative to the help locations, not a full URL.
        return "What_is_New.htm";
    }
    
    
    ///// ---- cmp import menu
    
    /**
     * adds the cmp import options
     */
    protected void addCMPImportMenuItems(JMenu menu)
    {
        // Default titles. The three-argument overload also adds a third item, titled as the
        // content title plus " (Create All Jobs)".
        String importTemplateTitle = "Import Template from CMP File";
        String importContentTitle = "Import Content from CMP File";
        addCMPImportMenuItems(menu, importTemplateTitle, importContentTitle);
    }

    /**
     * adds the cmp import options to the specified menu
     */
    protected void addCMPImportMenuItems(JMenu menu, String importTemplateTitle, String importContentTitle)
    {
        // Template import menu
        JMenuItem menuItem = GuiUtil.createMenuItem(importTemplateTitle, new TemplateListener(getResourceTypeSelector()));
        // Template import sends "MergeFilesMessage", but only after TemplateListener has asked the
        // user for a resource type.
        menu.add(menuItem);

        // Content import menu (parse jobs only)
        menuItem = GuiUtil.createMenuItem(importContentTitle, new CmpImportListener(false), '0');
        // With false, the message carries "import all jobs" = false.
        menu.add(menuItem);

        // Content import menu (parse and create jobs)
        menuItem = GuiUtil.createMenuItem(importContentTitle + " (Create All Jobs)", new CmpImportListener(true), '0');
        // The same "CmpImportMessage" as above, but with "import all jobs" = true.
        menu.add(menuItem);
    }

    
    //// ---- comparison menu
    
    /**
     * adds the comparison options, either directly to the given menu or
     * to a sub-menu of the given name
     */
    protected void addComparisonMenuItems(JMenu parentMenu, String subMenuName)
    {
        // A null name puts the items straight into the parent menu. Otherwise a new sub-menu is
        // created, added to the parent, then filled.
        if (subMenuName != null) {
            JMenu rcMenu = GuiUtil.createMenu(subMenuName);
            parentMenu.add(rcMenu);
            addComparisonMenuItems(rcMenu);
        } else {
            addComparisonMenuItems(parentMenu);
        }
    }

    protected void addComparisonMenuItems(JMenu menu)
    {
        // The snapshot and detailed listeners are each created once and shared. The Summary item
        // receives both, and the Snapshot and Detailed items use those same instances.
        ComparisonListener snapshotListener = new ComparisonListener(ModelSnapshotCreationManager.MODEL_BASED_SNAPSHOT_MSG);
        ComparisonListener detailedListener = new ComparisonListener(DetailedModelComparisonManager.RUN_DETAILED_COMPARISON_MSG);
        JMenuItem menuItem = GuiUtil.createMenuItem("Summary", new SummaryComparisonListener(detailedListener, snapshotListener));
        menu.add(menuItem);

        menuItem = GuiUtil.createMenuItem("Snapshot", snapshotListener);
        menu.add(menuItem);

        // The MultiModelComparisonSelUi instance is given this menu bar and serves as the
        // Statistics item's action listener.
        menuItem = GuiUtil.createMenuItem("Statistics", new MultiModelComparisonSelUi(this));
        menu.add(menuItem);

        menuItem = GuiUtil.createMenuItem("Detailed", detailedListener);
        menu.add(menuItem);
        
        //KeyStatisticsComparisonUi statistics comparison listener
        new KeyStatisticsComparisonUi();
    }

    /**
     * Base listener for every entry here: actionPerformed gets a file or database model name, and
     * compare turns it into a message named _comparisonMsg. Subclasses customise it through
     * getTitleText, getDbText, initParams or compare.
     */
    public class ComparisonListener  extends SchedulingMenuBar.FileListener
    {
        /**
         * The message name used by createCompareMsg. SummaryComparisonListener passes null because
         * it overrides compare and never reaches createCompareMsg.
         */
        String _comparisonMsg;
        
        public ComparisonListener(String comparisonMsg)
        {
            super();
            _comparisonMsg = comparisonMsg;
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            //load setting may have changed through preferences
            String loadFile = null;
            // The preference is read on each click instead of being cached, because the load
            // source can change in preferences between clicks.
            SelectedPreferences prefs = GuiFacade.getUserPreferences().getSelectedPreferences();
            SelectedPreferences.IoStrategy source = prefs.getLoadSource();
            // A FILE source opens a chooser in the projects directory with the current file's full
            // path passed in. Any other source goes to the database model picker below.
            if (source.equals(SelectedPreferences.IoStrategy.FILE)) {
                AuroraFileFilter filter = new AuroraFileFilter();
                loadFile = 
                    getFileActionHelper().getFileName(
                                    getTitleText(), 
                                    filter, false, 
                                    SchedulingFileManager.getProjectsDirectory(),
                                    SchedulingFileManager.getCurrentFileFullPath(), true);
            }
            else {
                // A null ModelInfo leaves loadFile null, so no comparison runs.
                ModelInfo info = getDBModelInfo(getDbText(), false);
                if (info != null) {
                    //make sure that the lock can be acquired
                    if (_dbInterface.acquireLock(GuiFacade.getUsername(), "ID-" + info.getModelId(), false)) {
                        loadFile = info.getName();
                    }
                    else {
                        JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
                                                      "The schedule you are attempting to compare against is locked by another user.\n" +
                                                      "Comparison cannot continue until the lock is released.", 
                                                      "Failed to Acquire Lock", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
            
            // A null loadFile covers every case where no usable target was found, so compare runs
            // only when a target was found.
            if (loadFile != null) {
                compare(loadFile, source);
            }
        }
        
        protected String getTitleText() {
            return "Select file to compare";
        }
        
        protected String getDbText() {
            return "Select file to compare from database";
        }
        
        public void compare(String fullFileName, SelectedPreferences.IoStrategy source)
        {
            if (source.equals(SelectedPreferences.IoStrategy.FILE)) {
                // For files only, FileManager.EXT is set as the extension on the name. Database
                // model names pass through unchanged.
                fullFileName = FileManager.setExtension(fullFileName, FileManager.EXT);
            }
            createCompareMsg(fullFileName, source);
        }
        
        protected void createCompareMsg(String loadFile, SelectedPreferences.IoStrategy source) {
            Map<String, Object> params = initParams();
            // A database source sends only the ioStrategy entry. The name goes into the message,
            // under "filename", only for a file source.
            if (SelectedPreferences.IoStrategy.DATABASE.equals(source)) {
                params.put("ioStrategy", SelectedPreferences.IoStrategy.DATABASE);
                createAndSendMessage(_comparisonMsg, params);
            }
            else {
                params.put("filename", loadFile);
                createAndSendMessage(_comparisonMsg, params);
            }
        }
        
        /**
         * Returns a fresh mutable map for each message. Subclasses override this to add their own
         * keys before createCompareMsg adds "ioStrategy" or "filename".
         */
        protected HashMap<String,Object> initParams() {
            return new HashMap<String,Object>();
        }
    }
    
    /**
     * Reuses the base class's source choice and locking but replaces message sending: compare
     * opens a SummaryComparison dialog and hands it the detailed and snapshot listeners.
     */
    public class SummaryComparisonListener extends ComparisonListener
    {
        private final ComparisonListener detailedComparisonListener;
        private final ComparisonListener snapshotComparisonListener;

        public SummaryComparisonListener(final ComparisonListener detailedComparisonListener,
                final ComparisonListener snapshotComparisonListener)
        {
            // No message name is needed, because the overridden compare never calls
            // createCompareMsg.
            super(null);
            this.detailedComparisonListener = detailedComparisonListener;
            this.snapshotComparisonListener = snapshotComparisonListener;
        }
        
        @Override
        public void compare(final String fullFileName, final SelectedPreferences.IoStrategy source)
        {
            final SummaryComparison comparison =
                    new SummaryComparison(_dataModel, _dbInterface, fullFileName, source,
                            detailedComparisonListener, snapshotComparisonListener);
            comparison.showDialog();
        }
    }
    
    /**
     * Factory hook for subclasses that offer other resource types. addCMPImportMenuItems calls it
     * once per build, so one selector serves every click on that template item.
     */
    protected ResourceTypeSelector getResourceTypeSelector() {
        return new ResourceTypeSelector();
    }

    /**
     * Sends "MergeFilesMessage". While the parameters are built, initParams shows the type dialog
     * and adds the chosen type under "target resource type".
     */
    public class TemplateListener extends ComparisonListener {
        ResourceTypeSelector _rsrcSelector;
        public TemplateListener(ResourceTypeSelector rsrcSelector) {
            super("MergeFilesMessage");
            _rsrcSelector = rsrcSelector;
        }
        
        @Override
        protected String getTitleText() {
            return "Select template basis";
        }
        
        @Override
        protected String getDbText() {
            return "Select template basis from database";
        }
        
        @Override
        protected HashMap<String,Object> initParams() {
            HashMap<String, Object> params = super.initParams();
            String targetType = getTargetResourceType();
            params.put("target resource type", targetType);
            return params;
        }
        
        protected String getTargetResourceType() {
            // The selector is handed the dialog so that its OK button can hide it. The type is
            // read only after setVisible returns.
            HighlightedDialog dialog = new HighlightedDialog(GuiFacade.getMainWindow(), "Select type", true);
            dialog.add(_rsrcSelector);
            _rsrcSelector.setDialog(dialog);
            dialog.highlightContents();
            dialog.pack();
            dialog.setVisible(true);
            // The same selector panel is reused on each click, so the combo box still shows the
            // previous choice when the dialog reopens.
            String selItem = _rsrcSelector.getSelectedResourceType();
            System.out.println("selected " + selItem + " for import");
            return selItem;
        }
    }
    
    /**
     * Panel holding a combo box of types from getResourceTypes and an OK button that hides
     * _dialog. setDialog must be called before OK is pressed, or _dialog is still null.
     */
    public class ResourceTypeSelector extends JPanel {
        private static final long serialVersionUID = -6255940455121727523L;
        
        JComboBox _typeBox;
        JDialog _dialog;
        public ResourceTypeSelector() {
            // Called from the constructor, so an override of getResourceTypes runs before any
            // subclass fields are initialised.
            initGraphics();
        }
        
        protected void initGraphics() {
            setLayout(new BorderLayout());
            JLabel explanation = new JLabel("Please select the resource type to import:");
            _typeBox = new JComboBox(getResourceTypes());
            JPanel typeHusk = new JPanel();
            typeHusk.add(_typeBox);
            add(explanation, BorderLayout.NORTH);
            add(typeHusk, BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(new JButton(new AbstractAction("OK") {
                private static final long serialVersionUID = 1882956563972537248L;
                @Override
                public void actionPerformed(ActionEvent e) {
                    _dialog.setVisible(false);
                }
            }), BorderLayout.SOUTH);
            add(buttonPanel, BorderLayout.SOUTH);
        }
        
        protected String[] getResourceTypes() {
            // Override to change the choices. The first entry, "Labor", is the combo box's initial
            // selection.
            String[] standardTypes = {"Labor", "Equipment", "Other"};
            return standardTypes;
        }
        
        protected String getSelectedResourceType() {
            // Returns whatever is selected at the time of the call, including when the dialog was
            // closed some other way than OK.
            return (String)_typeBox.getSelectedItem();
        }
        
        protected void setDialog(JDialog dialog) {
            _dialog = dialog;
        }
    }

    /**
     * Sends "CmpImportMessage" with "import all jobs" taken from the constructor flag. File or
     * database selection and locking come from the base listener.
     */
    public class CmpImportListener extends ComparisonListener
    {        
        boolean _importAllJobs = false; //by default, import templates only (don't create jobs yet)
        
        public CmpImportListener(boolean importAllJobs)
        {
            super("CmpImportMessage");
            _importAllJobs = importAllJobs;
        }
        
        @Override
        protected HashMap<String,Object> initParams() {
            HashMap<String,Object> params = super.initParams();
            params.put("import all jobs", _importAllJobs);
            return params;
        }
        @Override
        protected String getTitleText() {
            return "Select content import basis";
        }
        
        @Override
        protected String getDbText() {
            return "Select content import basis from database";
        }
    }
        
    /**
     * shows the comparison results when a comparison has completed
     */
    public class DetailedComparisonSubscriber implements Subscriber
    {    
        /**
         * Constructor
         */
        public DetailedComparisonSubscriber(GuiMessageHandler dispatcher)
        {
            // Subscribes only to "CompleteComparisonProcessing". receiveMsg reads the "type",
            // "default results view" and mismatch-results fields from that message.
            dispatcher.subscribeToMessage("CompleteComparisonProcessing", this);
        }
        
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            System.out.println("Comparison completed; should be showing display");
            String type = (String)msg.getField("type");
            String defaultView = (String)msg.getField("default results view");
            DetailedComparisonResults results = (DetailedComparisonResults)msg.getField(DetailedModelComparisonManager.MISMATCH_RESULTS);
            showComparisonTable(results, type, defaultView);
            return true;
        }
        
        /**
         * Displays a comparison table from the specified results.
         * 
         * @param results
         * @param type
         * @param defaultView
         */
        protected void showComparisonTable(DetailedComparisonResults results, String type, String defaultView)
        {
            // Only the type "detailed" opens a table. Any other type, or a null type, shows
            // nothing here.
            if ("detailed".equals(type)) {
                System.out.println("Showing detailed comparison table");
                // The caching editor wraps the results before the shared overload sets it up and
                // shows it.
                ComparisonTableEditor comparator = new CachingComparisonTableEditor(results);
                showComparisonTable(comparator);
            }
        }
        
        protected void showComparisonTable(ComparisonTableEditor comparator) {
            // The editor is initialised with the data model and config before its tab title is set
            // and before it is wrapped in the dialog.
            comparator.init(_dataModel, _config);
            comparator.setTabTitle(ComparisonTableEditor.METADATA.getString("title"));
            ComparisonDialog dialog = new ComparisonDialog(comparator);
            GuiUtil.setCenteredLocation(dialog);
            // its two tables show every job column and pack far wider than a screen
            GuiUtil.limitWindowSize(dialog);
            dialog.setVisible(true);
        }
    }
}
