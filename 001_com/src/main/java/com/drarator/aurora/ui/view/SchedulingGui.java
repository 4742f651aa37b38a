/*
 * Builds and runs the main scheduling window. The constructor prepares the shared icons.
 * create(config) must then run before any tab is added, because it stores the config, loads saved
 * terminology, subscribes to messages on the UI dispatcher and builds the tab manager and editor
 * tab factory. Plot tabs are created by type name through the tab manager, and they go into the
 * main tabs only when a GUI exists. A GuiWindowDestroyed message leads to exit(), which broadcasts
 * GuiTerminateMsg. A FatalErrorMsg goes to the inner ErrorListener, which may show dialogs, save
 * and exit through the menu bar. The window also supplies session state packets, prints itself as
 * one page and offers its terminology provider as a defaults provider.
 */
package com.drarator.aurora.ui.view;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.domain.temporal.gui.TemporalMenuBar;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsParent;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.logic.persistence.UIStatePacket;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.DefaultPluginFactory;
import com.drarator.aurora.ui.plugins.PluginFactory;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.printing.PrinterSettingsStatePacket;
import com.drarator.aurora.ui.view.globaldisplay.GlobalPropertyDisplay;
import com.drarator.aurora.ui.view.globaldisplay.I_GlobalProperty;
import com.drarator.aurora.ui.view.history.HistoryNavigationManager;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.persistence.EditTabStatePacket;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.aurora.util.terminology.ConfigurableTermMapping;
import com.drarator.aurora.util.terminology.DefaultTerminologyProvider;
import com.drarator.boeing.ui.logic.FileSaveVerificationNotifier;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulingGui extends AuroraGui implements Printable, Subscriber, UIDefaultsParent {
    //Logger
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulingGui.class);

    //images
    public static final List<Image> AURORA_ICONS = Arrays.asList(
            Toolkit.getDefaultToolkit().createImage(SchedulingGui.class.getResource("icons/Aur_icon16.png")),
            Toolkit.getDefaultToolkit().createImage(SchedulingGui.class.getResource("icons/Aur_icon32.png")),
            Toolkit.getDefaultToolkit().createImage(SchedulingGui.class.getResource("icons/Aur_icon64.png")),
            Toolkit.getDefaultToolkit().createImage(SchedulingGui.class.getResource("icons/Aur_icon128.png"))
            );

    /**
     * This flag is static and mutable, so it applies to every instance. When it is true,
     * completeInitialization initializes the history manager and createTopComponent adds that
     * manager's toolbar; when false, the manager is built but never used.
     */
    public static boolean SUPPORT_HISTORY_NAVIGATION = false;

    /**
     * This stays null until create(config) runs. domainSupportsIndivUnschedule, addNewPlot and
     * getConfigurations all read it, so they depend on create having been called.
     */
    protected ConfigObject _config;
    /**
     * The constructor sets this to true, and only initializePrinting clears it, when the probe
     * class cannot be loaded.
     */
    protected boolean _printEnabled;
    /**
     * This is created in create() and read by both loadDefaultTerminology and
     * getDefaultsProviders.
     */
    private DefaultTerminologyProvider _defaultTerminologyProvider;

    //all plot type information
    private AuroraTabManager _auroraTabManager;

    protected EditorTabFactory _editorTabFactory;

    //remembered printer settings
    private PrinterSettings _defaultPrinterSettings;

    /**
     * The history manager is built eagerly with this window as its owner, but it is only
     * initialized, and its toolbar shown, when SUPPORT_HISTORY_NAVIGATION is true.
     */
    private HistoryNavigationManager _historyNavigationManager = new HistoryNavigationManager(this);

    /**
     * Creates the scheduling gui with the default title.
     *
     * @param dataModel The data model viewed by the gui.
     */
    public SchedulingGui(SchedulingGuiDataModel dataModel) {
        this("Scheduler", dataModel);
    }

    /**
     * Creates the scheduling gui.
     *
     * @param title The title of the gui window.
     * @param dataModel The data model viewed by the gui.
     */
    public SchedulingGui(String title, SchedulingGuiDataModel dataModel) {
        super(title, dataModel);
        // This runs inside the constructor, so a subclass override executes before that subclass's
        // own field initializers have run.
        initGuiUtils();
        _printEnabled = true;
    }

    public boolean domainSupportsIndivUnschedule() {
        // Passes true as the fallback value for the parameter. This needs create(config) to have
        // run first, or _config is still null.
        Boolean canUnscheduleIndiv = _config.getBooleanParam("support_indiv_unschedule", true);
        return canUnscheduleIndiv;
    }

    @Override
    public String getApplicationName() {
        return "Aurora";
    }

    /**
     * Returns the data model being viewed by the gui.
     *
     * @return The data model.
     */
    public SchedulingGuiDataModel getDataModel() {
        return _dataModel;
    }

    /**
     * Returns the menu bar of the SchedulingGui.
     *
     * @return The menu bar of the SchedulingGui.
     */
    @Override
    public SchedulingMenuBar getJMenuBar() {
        return (SchedulingMenuBar)super.getJMenuBar();
    }

    @Override
    public AuroraTabManager getAuroraTabManager() {
        return _auroraTabManager;
    }

    public EditorTabFactory getEditorTabFactory() {
        return _editorTabFactory;
    }

    public PrinterSettings getDefaultPrinterSettings() {
        return _defaultPrinterSettings;
    }

    public void setDefaultPrinterSettings(PrinterSettings settings) {
        _defaultPrinterSettings = settings;
    }

    /**
     * Constructing a SchedulingGuiUtil runs its initIcons, which assigns the static ACTIVITY_ICON.
     * The instance itself is thrown away.
     */
    protected void initGuiUtils() {
        //initialize the icons of SchedulingGuiUtil
        new SchedulingGuiUtil();
    }

    /**
     * Creates the components of the gui window.
     * @param config A config object with all the parameters required to create the components.
     */
    public void create(ConfigObject config) {
        // The order matters here: the terminology provider must exist before
        // loadDefaultTerminology reads it.
        this._config = config;

        _defaultTerminologyProvider = new DefaultTerminologyProvider();

        loadDefaultTerminology();

        getContentPane().setLayout(new BorderLayout());
        LOGGER.info("layout complete");

        // This window subscribes itself to GuiWindowDestroyed, so receiveMsg can trigger exit. A
        // separate ErrorListener handles FatalErrorMsg.
        Dispatcher dispatcher = MessagingFacade.uiDispatcher();
        dispatcher.subscribe(this, "GuiWindowDestroyed");

        LOGGER.info("Creating error listener");
        dispatcher.subscribe(new ErrorListener(), "FatalErrorMsg");

        // These are built last, through overridable factory hooks. addNewPlot and
        // createAndRegisterMainTab dereference _auroraTabManager, so both require create to have
        // run.
        _auroraTabManager = new AuroraTabManager(createPluginFactory(config));
        _editorTabFactory = createEditorTabFactory();
    }

    protected EditorTabFactory createEditorTabFactory() {
        // Builds the factory from the inherited _dataModel.
        return new SchedulingEditorTabFactory(_dataModel);
    }

    protected PluginFactory createPluginFactory(ConfigObject config) {
        return new DefaultPluginFactory(config);
    }

    public AuroraTab addNewPlot(String tabType, SchedulingGuiDataModel dataModel) {
        return addNewPlot(tabType, dataModel, true);
    }

    /**
     * The type name doubles as the tab title. Any exception from creating or adding the tab goes
     * to the central handler and null is returned, so callers must check for null.
     */
    public AuroraTab addNewPlot(String tabType, SchedulingGuiDataModel dataModel, boolean selected) {
        try {
            return addNewPlot(tabType, tabType, dataModel, selected);
        } catch(Exception e) {
            CentralExceptionHandler.forClient().handleException(e);
            return null;
        }
    }

    public AuroraTab addNewPlot(String tabType, String tabTitle, SchedulingGuiDataModel dataModel) {
        return addNewPlot(tabType, tabTitle, dataModel, true);
    }

    /**
     * Creates a plot tab of a given type and, if a gui is present, adds it to the main tabs.
     * There may be any number of such plot tabs in an aurora gui.
     *
     * @param tabType The type of plot being setup.
     * @param tabTitle The title that will appear in the tab.
     * @param dataModel The data model around which the plot is built.
     * @param select Whether the new tab is selected.
     * @return The created tab, or null if none was created.
     */
    public AuroraTab addNewPlot(String tabType, String tabTitle, SchedulingGuiDataModel dataModel, boolean select) {
        // The tab manager resolves the type name to a plugin, and a null result skips adding. When
        // GuiFacade.hasGui() is false, the tab is still created and returned but never placed in
        // the main tabs.
        AuroraTab tab = _auroraTabManager.instantiatePluginByName(tabType, tabTitle, false, dataModel, _config);
        if (tab != null) {
            if (GuiFacade.hasGui()) {
                addAuroraTab(tab, select);
            }
        }
        return tab;
    }

    public void addNewAuroraTab(AuroraTab tab, SchedulingGuiDataModel dataModel) {
        // This only informs the tab manager. Unlike addAuroraTab, it does not put the tab into the
        // main tabbed pane.
        this._auroraTabManager.tabAdded(tab);
    }

    public void addAuroraTab(AuroraTab tab, boolean select) {
        // The tab must be added to the pane before it can be selected, because Swing's
        // setSelectedComponent rejects a component the pane does not hold. Children are notified
        // between the two steps.
        getMainTabs().addTab(tab.getTabTitle(), tab);
        notifyChildTabAdded(tab);
        if(select) getMainTabs().setSelectedComponent(tab);
    }

    private void loadDefaultTerminology() {
        // A null mapping leaves the terminology manager's current mappings unchanged.
        ConfigurableTermMapping mapping = UIDefaultsManager.loadQuietly(_defaultTerminologyProvider);
        if(mapping != null) {
            GuiFacade.getTerminologyManager().setConfigurableMappings(mapping.getTerminologyMappings());
        }
    }

    /**
     * Checks for presence of required printing jars, and initializes
     * printing manager.  Logs a warning and disables printing if it is not supported.
     */
    public void initializePrinting() {
        try{
            // Probes for a printing library class through the context class loader. If the class
            // is missing, ClassNotFoundException disables printing and the print manager is never
            // initialized; other exceptions are printed and leave _printEnabled as it was.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Test for presence of printing jars

            loader.loadClass("jpdf.printer.AbstractPrinter");

            AuroraPrintManager.initialize();



        } catch(ClassNotFoundException ex) {
            LOGGER.warn("Printing disabled: " + ex.getMessage());
            _printEnabled = false;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void completeInitialization() {
        // The superclass setup runs first. The tracker, the save notifier and the causal chain
        // plot creator are then created for their side effects and are not kept.
        super.completeInitialization();

        initFeedbackTracker();

        new FileSaveVerificationNotifier();

        new CausalChainPlotCreator();

        if(SUPPORT_HISTORY_NAVIGATION) {
            _historyNavigationManager.initialize();
        }
    }

    protected void initFeedbackTracker() {
        // Calling getSingleton forces the tracker to be created; the returned instance is not used
        // here.
        TitularFileFeedbackTracker.getSingleton();
    }

    @Override
    protected void setIcon() {
        setIconImages(AURORA_ICONS);
    }

    @Override
    protected WindowListener createWindowListener() {
        // Closing the window goes through the menu bar's attemptExit rather than disposing the
        // window directly.
        WindowAdapter listener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                getJMenuBar().attemptExit();
            }
        };

        return listener;
    }

    public ConfigObject getConfigurations() {
        return _config;
    }

    /**
     * This method creates the menu bar for the SchedulingGui, if not yet created, and returns it.
     *
     * @param config The configuration object for the SchedulingGui.
     * @return The menu bar for this SchedulingGui.
     */
    @Override
    public JMenuBar createMenuBar(ConfigObject config) {
        // The menu bar is created lazily, once, so createToolBar and createTopComponent share the
        // same instance. config is only used on the first call.
        if (_menuBar == null) {
            _menuBar = new TemporalMenuBar(getDataModel(), this, config);
        }
        return _menuBar;
    }

    @Override
    protected ContextMenuBuilder createDomainContextMenuBuilder(ConfigObject config) {
        return null;
    }

    @Override
    public JToolBar createToolBar(ConfigObject config) {
        // Takes the toolbar from the menu bar, creating the menu bar first if needed.
        return ((SchedulingMenuBar)createMenuBar(config)).getToolBar();
    }

    @Override
    public JComponent createTopComponent(ConfigObject config) {

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // This reads _menuBar directly, so the menu bar must already exist or getToolBar throws a
        // NullPointerException.
        panel.add(((SchedulingMenuBar)_menuBar).getToolBar(), BorderLayout.WEST);

        JPanel eastPanel = new JPanel(new BorderLayout());
        List<I_GlobalProperty> globalProperties = initializeGlobalProperties();
        // The property display is added only when a subclass returns a non-empty list. The base
        // initializeGlobalProperties returns null, so by default the east panel holds at most the
        // history toolbar.
        if(globalProperties != null && globalProperties.isEmpty() == false) {
            GlobalPropertyDisplay propertyDisplay = new GlobalPropertyDisplay(_dataModel);
            for(I_GlobalProperty globalProp : globalProperties) {
                propertyDisplay.addGlobalProperty(globalProp);
            }
            eastPanel.add(propertyDisplay);
        }if(SUPPORT_HISTORY_NAVIGATION) {
            eastPanel.add(_historyNavigationManager.getToolBar(), BorderLayout.EAST);
        }
        panel.add(eastPanel, BorderLayout.EAST);

        return panel;
    }

    @Override
    protected MainAuroraTab createAndRegisterMainTab() {
        MainAuroraTab tab = createMainTab();
        // The metadata "title" serves as both the visible tab title and the plot type name. The
        // tab's class is then mapped to that same metadata in the tab manager.
        String plotType = AuroraTab.getMetadata(tab).getString("title");
        tab.setTabTitle(plotType);
        tab.setPlotTypeName(plotType);
        _auroraTabManager.addPluginNameMapping(tab.getClass(), AuroraTab.getMetadata(tab));

        return tab;
    }

    /**
     * This is a subclass hook, and null means no global property display is shown.
     */
    protected List<I_GlobalProperty> initializeGlobalProperties() {
        return null;
    }

    protected MainAuroraTab createMainTab() {
        MainSchedulingTab tab = new MainSchedulingTab();
        return tab;
    }

    @Override
    public MainAuroraTab getMainTab() {
        return super.getMainTab();
    }

    public List<UIStatePacket> getPersistentSessionStatePackets() {
        // The packets come in a fixed order (edit tab, plugin, printer settings), each built by
        // its own overridable factory method.
        List<UIStatePacket> sessionPackets = new ArrayList<UIStatePacket>();
        sessionPackets.add(createEditTabStatePacket());
        sessionPackets.add(createPluginStatePacket());
        sessionPackets.add(createPrinterSettingsPacket());

        return sessionPackets;
    }

    protected UIStatePacket createPrinterSettingsPacket() {
        return new PrinterSettingsStatePacket();
    }

    protected UIStatePacket createEditTabStatePacket() {
        return new EditTabStatePacket();
    }

    protected UIStatePacket createPluginStatePacket() {
        return new UIPluginStatePacket();
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        // Other message names are ignored, and true is returned in every case.
        if (msg.getMsgName().equals("GuiWindowDestroyed")) {
            exit();
        }
        return true;
    }

    /**
     * This is an inner class, so it can reach the enclosing window's menu bar for saving and
     * exiting.
     */
    public class ErrorListener implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            /** msg paramaters:
             * message: string to show to user
             * fatal: integer, a value greater than zero terminates the application
             */

            //kill the progress bar first
            ProgressBarKeeper.barKeeper().destroyProgressBar();

            System.out.println("Received fatal error message");

            String message = (String)msg.getField("message");
            Integer fatalityRating = (Integer)msg.getField("fatal");
            // Example: a missing or zero "fatal" shows only a warning dialog. "fatal" equal to 1
            // asks Yes/No and then exits, saving first on Yes.
            boolean kill = fatalityRating != null && fatalityRating > 0;
            boolean save = false;
            if(GuiFacade.hasGui()) {
                if(kill) {
                    message += "\nAurora will now terminate. Would you like to save before exiting?";
                    int option = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), message, "Fatal Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                    save = option == JOptionPane.YES_OPTION;
                } else {
                    JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message, "Error", JOptionPane.WARNING_MESSAGE);
                }
            }

            // Without a GUI, no dialog is shown and save stays false, so a fatal message exits at
            // once without saving.
            if(kill) {
                if(save) {
                    FileSaveCoordinator.SavePreferences savePreferences = new FileSaveCoordinator.SavePreferences();
                    savePreferences.setForceSaveAs(true); //don't assume it's the same, since this is a forced exit
                    getJMenuBar().performImmediateSaveAndExit(savePreferences, true);
                } else {
                    getJMenuBar().performImmediateExit();
                }
            }
            return true;
        }
    }

    public void exit() {
        // Shuts down the print manager first, then broadcasts GuiTerminateMsg on the GUI
        // dispatcher. Any exception is logged and not rethrown.
        try {
            AuroraPrintManager.shutdown();

            System.out.println("Exiting based on window close");

            AuroraMessage msg = new AuroraMessage("GuiTerminateMsg");
            msg.addContext("SchedulingGui.exit", null, "terminate triggered by GuiWindowDestroyed");
            GuiFacade.getDispatcher().sendMessage(msg);
        } catch(Exception ex) {
            LOGGER.error("Unexpected exception", ex);
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
        Graphics2D g2;

        g2 = (Graphics2D)g;

        // Moves the origin to the imageable area so the margins are not painted over, then paints
        // the whole window unscaled. PAGE_EXISTS is returned whatever pi is.
        g2.translate(pf.getImageableX(), pf.getImageableY());

        paint(g2);

        return PAGE_EXISTS;
    }

    public boolean isPrintingEnabled() {
        return _printEnabled;
    }


    @Override
    public Iterable<UIDefaultsProvider<?>> getDefaultsProviders() {
        // This exposes only the terminology provider. Guava's ImmutableList rejects null elements,
        // so it must be called after create().
        return ImmutableList.<UIDefaultsProvider<?>>of(this._defaultTerminologyProvider);
    }
}
