/*
 * Abstract Swing display that surrounds a scheduling plot panel with a command toolbar and menu, a
 * lazily created legend and markup toolbar, selection-driven scrolling, and a criteria-model
 * listener that turns rule edits into plot events. The constructor registers one shared
 * PlotCriteriaModelListener on the criteria model held by the panel's logic, and setCriteriaModel
 * moves that same listener onto any replacement model. getMenuBuilder builds a single
 * PluginMenuBuilder on first use; createToolBar and createMenu both render it through
 * _menuOrdering, so the two share command instances. The scroll methods share _currentScroller,
 * stopping the running ScrollRunnable before handing a new one to the GUI thread pool. Inner
 * classes copy markup from compatible plots, add or clear overflow markup, and launch
 * single-element and context PERT plots set up from this plot's criteria and labels.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotDisplay;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.menu.PluginMenuOrdering;
import com.drarator.aurora.ui.plugins.menu.ToggleListener;
import com.drarator.aurora.ui.plugins.pert.control.ScrollRunnable;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.action.PlotBackgroundContextMenuBuilder;
import com.drarator.aurora.ui.plugins.plot.action.PlotContextMenuBuilder;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfigurationDialog;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModelListener;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.BeginnerCriteriaView;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultCriteriaProvider;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultPlotLabelsProvider;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaFiltrationChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaStyleChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendBoundsAdjuster;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendMovementControl;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendPopupMenuDisplayer;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupCopyPasteUtils;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShape;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupToolBar;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScaleControlPanel;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.defaults.StandardConfigurationHelper;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.ContextMenuFactory;
import com.drarator.aurora.ui.view.menu.DefaultContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuManager;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.contextpert.component.ContextPertPlotPlugin;
import com.drarator.boeing.ui.plugins.starfish.component.StarfishPlotPlugin;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Display for a {@link SchedulingPlotPanel}.
 *  <p>
 * Contains the toolbar of the display as well as the plot panel itself.
 * Has context menu factory capable of creating the context menu for plot elements.
 * <p>
 * Can instantiate the criteria editors and the plot definition editor.
 */
public abstract class SchedulingPlotDisplay extends PlotDisplay {
    //////////// Constants ////////////

    private static final long serialVersionUID = 1L;

    /**
     * File name handed to PluginMenuOrdering together with the data model's config object; that
     * ordering decides how createToolBar and createMenu arrange the commands from getMenuBuilder.
     */
    private static final String MENU_ORDER_CONFIG_FILE_NAME = "plugin_menu_order.txt";


    //////////// Fields ////////////

    private CriteriaModelListener _listener;
    /**
     * One final instance, so setAutoLocate removes exactly the listener it added when the
     * auto-locate toggle is switched off.
     */
    private final AutoScrollListener autoScrollListener = new AutoScrollListener();
    /**
     * Scroll currently running on the thread pool, or null before the first scroll. Both scroll
     * methods compare its goal with a new goal so the same scroll is not restarted, and stop it
     * before starting another.
     */
    private ScrollRunnable _currentScroller = null;
    /**
     * Created on demand by getMarkupToolBar; it stays null while the plot panel has no markup
     * layer.
     */
    private MarkupToolBar _markupToolBar;

    public static final int CE_DIALOG_DEFAULT_WIDTH = 800;
    public static final int CE_DIALOG_DEFAULT_HEIGHT = 525;
    /**
     * Static, so one rectangle is passed to every criteria editor dialog opened by any instance of
     * this class.
     */
    protected static final Rectangle CRITERIA_EDITOR_SAVED_BOUNDS = new Rectangle();
    /**
     * Null until the legend toggle is first selected, so getPlotLegend can return null.
     */
    protected SchedulingPlotLegend _plotLegend;
    /**
     * Created right after the legend in handleClickToLegendButton and null before that.
     */
    private PlotLegendBoundsAdjuster _plotLegendBoundsAdjuster;

    /**
     * Per-display rectangle passed to each configuration dialog opened by showConfigurationDialog.
     */
    protected final Rectangle _configDialogSavedBounds = new Rectangle();

    //////////////// Toolbar Menu ////////////////

    private final PluginMenuBuilder _menuManager = new PluginMenuBuilder();
    /**
     * Commands shared by the toolbar and the menu; filled once, on the first getMenuBuilder call.
     */
    private PluginMenuBuilder _builder;
    /**
     * Most recent single-element display launched from this plot; getStarfishPlotPlugin drops it
     * once its window is hidden.
     */
    private StarfishPlotPlugin _starfishPlotPlugin;
    /**
     * Instance initializers run after the superclass constructor returns, so this reads _dataModel
     * as that constructor left it.
     */
    private final PluginMenuOrdering _menuOrdering = new PluginMenuOrdering(_dataModel.getConfigObject(),
            MENU_ORDER_CONFIG_FILE_NAME);

    /**
     * Set by initializeDisplayMenu, which getMenuBuilder reaches on its first call;
     * restoreLegendSettings clicks this button, so when asked to show the legend it needs the
     * toolbar or menu built first.
     */
    private JToggleButton _showLegendToggleButton;
    /**
     * Location kept while the legend is restored as hidden; applied only when the legend is
     * created on its first show.
     */
    private Point _initialLegendLocation;

    /**
     * The plot panel's logic is cast to SchedulingPlotLogic here and in many methods below, so a
     * panel with any other logic type fails with a ClassCastException.
     */
    public SchedulingPlotDisplay(SchedulingGuiDataModel dataModel, PlotPanel panel, PlotEventHandler eventHandler) {
        super(dataModel, panel, eventHandler);

        CriteriaModel model = ((SchedulingPlotLogic) _plotPanel.getLogic()).getCriteriaModel();
        // getCriteriaModelListener creates the listener lazily and always returns the same
        // instance, which lets setCriteriaModel later remove it from this model.
        model.addCriteriaModelListener(getCriteriaModelListener());
    }

    /**
     * Get the PluginMenuBuilder for this display
     * @return a PluginMenuBuilder
     *
     * protected - to support subclasses
     */
    protected PluginMenuBuilder getMenuManager() {
        // This builder is separate from the one getMenuBuilder fills, so commands added here are
        // not part of the toolbar or menu built in this class.
        return _menuManager;
    }

    @Override
    public SchedulingPlotPanel getPlotPanel() {
        // Narrows the inherited panel; the cast holds only when the panel passed to the
        // constructor is a SchedulingPlotPanel.
        return (SchedulingPlotPanel) super.getPlotPanel();
    }

    public SchedulingPlotLegend getPlotLegend() {
        // Null until the legend has been shown once.
        return _plotLegend;
    }

    /**
     * Element menus combine three builders: general items from the data model, plot items from
     * createPlotContextMenuBuilder, and domain items from the GUI; without a GUI no factory is
     * made and null is returned.
     */
    @Override
    protected ContextMenuFactory createElementContextMenuFactory() {
        if (!GuiFacade.hasGui()) return null;// Batch run

        // Default menu items
        ContextMenuBuilder defaultBuilder = new DefaultContextMenuBuilder(getDataModel());

        // Plot-specific menu items
        ContextMenuBuilder plotBuilder = createPlotContextMenuBuilder();

        // Reached only after the hasGui check, so the GUI instance exists here.
        ContextMenuBuilder domainBuilder = GuiFacade.getGui().getDomainContextMenuBuilder();

        return new ContextMenuFactory(defaultBuilder, plotBuilder, domainBuilder);
    }

    /**
     * Registers the same shared listener as the constructor, on whichever criteria model the logic
     * holds when this is called.
     */
    void initCriteriaModelListener() {
        SchedulingPlotLogic logic = (SchedulingPlotLogic) _plotPanel.getLogic();
        logic.getCriteriaModel().addCriteriaModelListener(getCriteriaModelListener());
    }

    /**
     * Hook for subclasses to supply their own plot-specific element menu items.
     */
    protected ContextMenuBuilder createPlotContextMenuBuilder() {
        return new PlotContextMenuBuilder(this);
    }

    /**
     * Background menus use only the plot builder and, unlike element menus, are built without
     * checking for a GUI.
     */
    @Override
    protected ContextMenuFactory createBackgroundContextMenuFactory() {
        // Plot-specific menu items
        ContextMenuBuilder plotBuilder = createPlotBackgroundContextMenuBuilder();

        return new ContextMenuFactory(plotBuilder);
    }

    protected ContextMenuBuilder createPlotBackgroundContextMenuBuilder() {
        return new PlotBackgroundContextMenuBuilder(this);
    }

    /**
     * Read from the logic on every call, so the result follows any model installed by
     * setCriteriaModel.
     */
    public CriteriaModel getCriteriaModel() {
        SchedulingPlotLogic logic = (SchedulingPlotLogic) _plotPanel.getLogic();
        CriteriaModel model = logic.getCriteriaModel();
        return model;
    }

    /**
     * Steps: the logic manipulates the new model while the old one is still installed, the
     * listener is detached from the old model, the new model is installed, and only then is the
     * listener attached to it, so the listener ends up on exactly the installed model.
     */
    public void setCriteriaModel(CriteriaModel newModel) {
        SchedulingPlotLogic logic = (SchedulingPlotLogic) _plotPanel.getLogic();
        CriteriaModel oldModel = logic.getCriteriaModel();
        logic.manipulateCriteriaModel(newModel);
        oldModel.removeCriteriaModelListener(getCriteriaModelListener());
        logic.setCriteriaModel(newModel);
        newModel.addCriteriaModelListener(getCriteriaModelListener());
    }

    /**
     * Command that opens the beginner criteria editor; getMenuBuilder also hooks the
     * standard-configuration popup onto its toolbar components.
     */
    protected PluginMenuComponent createCriteriaCommand() {
        return PluginMenuComponent
                .create("criteria", PlotGuiUtil.PALETTE_ICON, "Filtration & Style",
                        "Criteria-based filtration & style", new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                showBeginnerCriteriaEditor();
                            }
                        });
    }

    /**
     * Opens a fresh editor exactly as the no-argument overload does, then asks the new view to
     * select the given rule, and returns that view.
     */
    public BeginnerCriteriaView showBeginnerCriteriaEditor(CriteriaRule ruleToSelect) {
        BeginnerCriteriaView view = showBeginnerCriteriaEditor();
        view.selectRule(ruleToSelect);
        return view;
    }

    /**
     * The editor receives a new CriteriaModel built from the live one rather than the live model
     * itself.
     */
    public BeginnerCriteriaView showBeginnerCriteriaEditor() {
        SchedulingPlotLogic plotLogic = getPlotPanel().getLogic();
        final PlotDefinition plotDef = plotLogic.getDisplayLogic().getPlotDefinition();;

        // Built with the CriteriaModel constructor from the model currently held by the plot
        // logic.
        CriteriaModel modelCopy = new CriteriaModel(getCriteriaModel());

        CriteriaEditorComponentFactory componentFactory = new DefaultCriteriaEditorComponentFactory();
        // The default background is the activity definition's "fill color" property; a value of
        // another type fails this cast.
        Color defaultBgColor = (Color)plotDef.getActivityDefinition().getProperty("fill color");

        DefaultCriteriaProvider defaultCriteriaProvider = plotLogic.getDefaultCriteriaProvider();

        final BeginnerCriteriaView view = new BeginnerCriteriaView(modelCopy, defaultCriteriaProvider, defaultBgColor,
                getDataModel(), componentFactory);
        // The view is initialized before it is shown in the dialog.
        view.init();

        showCriteriaEditorView(view);
        return view;
    }

    // protected - to enable subclasses
    protected void showCriteriaEditorView(PluginConfigurationPanel view) {
        // The dialog parent comes from DialogManager, not from this display's own window ancestor.
        Window parentWindow = DialogManager.getInstance().requestDialogParent();

        // Wraps the single editor panel in a configuration view; the third argument is passed as
        // null.
        PluginConfigurationView configurationView = new PluginConfigurationView(_plugin, Arrays
                .asList(new PluginConfigurationPanel[] { view }), null);
        // Size is 1024x768 unless capped by the main window size.
        Dimension d = getDefaultCriteriaEditorWindowSize();
        // The panel's own name is used as the dialog title, and the shared static bounds are
        // passed along.
        configurationView.showDialog(parentWindow, view.getConfigurationPanelName(), d.width, d.height,
                CRITERIA_EDITOR_SAVED_BOUNDS);
    }

    /**
     * Each dimension is checked on its own: with a 1200x700 main window the width 1024 stays
     * because it is below 1200, while the height 768 is at least 700 and becomes (int)(0.8 * 700)
     * = 560, giving 1024x560.
     */
    private Dimension getDefaultCriteriaEditorWindowSize() {
        Dimension size = new Dimension(1024, 768);

        Dimension mainWindowSize = GuiFacade.getMainWindow().getSize();
        if (size.width >= mainWindowSize.width) {
            size.width = (int) (.80 * mainWindowSize.width);
        }
        if (size.height >= mainWindowSize.height) {
            size.height = (int) (.80 * mainWindowSize.height);
        }

        return size;
    }

    /**
     * First call builds the shared builder: settings, criteria, markup toggle, copy markup and
     * overflow markup commands, then the subclass-overridable menus via initializePluginMenu;
     * later calls return the same builder.
     */
    private PluginMenuBuilder getMenuBuilder() {
        if (_builder == null) {
            _builder = new PluginMenuBuilder();

            PluginMenuComponent propCommand = PluginMenuComponent.create("settings", PlotGuiUtil.EDIT_ICON,
                    "Plot Settings", "Define visual settings for this plot", new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							showPlotDefinitionEditor();
						}
					});
            _builder.add(propCommand);

            PluginMenuComponent criteriaCommand = createCriteriaCommand();
            _builder.add(criteriaCommand);
            // Attached after the command is created because it hooks onto the command's toolbar
            // components.
            initStandardConfigurationPopupMenuManager_criteria(criteriaCommand);

            // Markup toggle starts unselected; its listener shows or hides the markup toolbar.
            PluginMenuComponent markupCommand = PluginMenuComponent.createToggle("markup", BoeingGuiUtil.MARKUP_ICON,
                    "Plot Markup", "Open the markup toolbar", false, ShowMarkupToolbar());
            _builder.add(markupCommand);

            _builder.add(PluginMenuComponent.create("copymarkup", GuiUtil.COPY_ICON,
                    "Copy Markup", "Copy all markup from another plot",
                    new MaybeShowMarkupSourcePlotSelectionDialogAction()));

            // Left-clicking the button asks before adding overflow markup; its right-click popup,
            // added below, offers removing it all.
            PluginMenuComponent pmComponent = PluginMenuComponent.create("addoverflowmarkup",
                    BoeingGuiUtil.OVERFLOW_MARKUP_ICON, "Add Overflow Markup", "Add overflow markup for plot element labels",
                    new RefreshOverflowMarkupAction());

            // add a popup menu to the buttons generated for add overflow markup,
            // offering the "remove all overflow markup" menu item
            for (JComponent toolBarComp : pmComponent.getToolBarComponents()) {
                // A separate popup menu is made for each toolbar component, since a Swing popup
                // menu is given to one component here.
                JPopupMenu popupMenu = new JPopupMenu();
                popupMenu.add(new RemoveAllOverflowMarkupAction());
                toolBarComp.setComponentPopupMenu(popupMenu);
            }
            _builder.add(pmComponent);

            // Subclass hook runs last, so its commands are added after the built-in ones.
            initializePluginMenu(_builder);
        }
        return _builder;
    }

	@Override
    public JToolBar createToolBar() {
        // Toolbar is rendered from the shared builder through the configured ordering and can be
        // dragged out of its container.
        JToolBar bar = getMenuBuilder().buildToolBar(_menuOrdering);
        bar.setRollover(true);
        bar.setFloatable(true);
        return bar;
    }

    @Override
    public JMenu createMenu() {
        // Menu comes from the same builder and ordering as the toolbar.
        return getMenuBuilder().buildMenu(_menuOrdering);
    }
    /**
     * Opens the configuration dialog with the plot definition editor panel selected.
     */
    protected void showPlotDefinitionEditor() {
        showConfigurationDialog(PlotDefinitionEditor.class);
    }

    /**
     * A new configuration view is built from a fresh panel list on every call, parented to this
     * display's window, with this display's saved bounds.
     */
    public void showConfigurationDialog(Class<? extends PluginConfigurationPanel> classOfPanelToSelect) {
        PlotPluginConfigurationView pluginConfigView = createConfigurationView(_plugin, getConfigurationPanels(),
                classOfPanelToSelect, null);
        Window window = SwingUtilities.getWindowAncestor(this);
        pluginConfigView.showPackedDialog(window, getConfigurationDialogTitle(), _configDialogSavedBounds);
    }

    /**
     * Subclasses build the configuration view; calls in this class pass a null filtration context.
     */
    protected abstract PlotPluginConfigurationView createConfigurationView(
            AuroraTab tab, List<PluginConfigurationPanel> configurationPanels,
            Class<? extends PluginConfigurationPanel> classOfPanelToSelect, FiltrationContext filtrationContext);

    /**
     * When the legend should be visible, clicking the toggle runs the same path a user click
     * would; the location code then expects the legend to exist. When hidden, only the location is
     * stored, to be used on the first later show.
     */
    void restoreLegendSettings(boolean initiallyVisible, Point initialLocation) {
        if (initiallyVisible) {
            if (!_showLegendToggleButton.isSelected()) {
                _showLegendToggleButton.doClick();
            }
            if (initialLocation != null) {
                _plotLegend.setLocation(initialLocation);
                // Has the bounds adjuster record the legend's position relative to the plot after
                // the move.
                getPlotLegendBoundsAdjuster().trackRelativeLocation();
            }
        } else {
            // the legend is hidden for now; save the location
            // so that if the user later opens the legend, it will be there
            _initialLegendLocation = initialLocation;
        }
    }

    /**
     * Title for configuration dialogs; subclasses can override it.
     */
    protected String getConfigurationDialogTitle() {
        return "Plot Configuration";
    }

    /**
     * Public entry point returning a new list from the protected hook on each call.
     */
    public List<PluginConfigurationPanel> getConfigurationPanelsExt() {
        return getConfigurationPanels();
    }

    /**
     * Builds a new list each time holding one PlotDefinitionEditor; subclasses override to add
     * panels such as the precise scale panel requested elsewhere.
     */
    protected List<PluginConfigurationPanel> getConfigurationPanels() {
        List<PluginConfigurationPanel> configPanels = new ArrayList<PluginConfigurationPanel>();

        SchedulingPlotDisplayLogic displayLogic = getPlotPanel().getLogic().getDisplayLogic();

        configPanels.add(new PlotDefinitionEditor(displayLogic, getEventHandler()));

        return configPanels;
    }

    /**
     * Made only when the panel has a markup layer, so this returns null for panels without one.
     */
    public MarkupToolBar getMarkupToolBar() {
        if (_markupToolBar == null && _plotPanel.getMarkupLayer() != null) {
            _markupToolBar = new MarkupToolBar(_plotPanel.getMarkupLayer());
        }
        return _markupToolBar;
    }

    /**
     * Adapts the markup toggle to showMarkupToolbar.
     */
    private ToggleListener ShowMarkupToolbar() {
		return new ToggleListener() {
			public void toggled(boolean input) {
				showMarkupToolbar(input);
			}
		};
	}

    /**
     * Three cases: selected with no parent adds the toolbar to the south edge; a toolbar whose
     * parent is not this display has its enclosing JDialog shown or hidden; otherwise the
     * toolbar's own visibility is set.
     */
    protected void showMarkupToolbar(boolean selected) {

        // Without a markup layer there is no toolbar, so the toggle has no effect.
        if (getMarkupToolBar() == null) {
            return;
        }

        if (selected && getMarkupToolBar().getParent() == null) { // On
            this.add(getMarkupToolBar(), BorderLayout.SOUTH);
        } else if (getMarkupToolBar().getParent() != this) {
            SwingUtilities.getAncestorOfClass(JDialog.class, getMarkupToolBar()).setVisible(selected);
        } else {
            getMarkupToolBar().setVisible(selected);
        }
        // Re-lays out the display after a toolbar was added or its visibility changed.
        this.revalidate();
    }

    /**
     * Display, layout and navigation commands are added in that order; subclasses can override any
     * of the three.
     */
    protected void initializePluginMenu(PluginMenuBuilder menuBuilder) {
        initializeDisplayMenu(menuBuilder);
        initializeLayoutMenu(menuBuilder);
        initializeNavigationMenu(menuBuilder);
    }

    protected void initializeDisplayMenu(PluginMenuBuilder menuBuilder) {
        PluginMenuComponent labelCommand = PluginMenuComponent.create("labels", PlotGuiUtil.LABEL_ICON,
                "Label Configuration", "Configure label placement and content", new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The label dialog is parented to this display's window and edits this
                        // plot panel's labels.
                        Window window = SwingUtilities.getWindowAncestor(SchedulingPlotDisplay.this);
                        LabelConfigurationDialog dialog = new LabelConfigurationDialog(window, getPlotPanel(),
                                getDataModel());
                        dialog.showDialog();
                    }
                });
        menuBuilder.add(labelCommand);
        // Adds the standard-configuration popup for label presets to the label command's buttons.
        initStandardConfigurationPopupMenuManager_labels(labelCommand);

        // Legend toggle starts unselected, matching the legend not existing yet.
        PluginMenuComponent legendCommand = PluginMenuComponent.createToggle("legend", BoeingGuiUtil.LEGEND_ICON,
                "Show Legend", "Shows a legend for the plot elements and constraints", false,
                HandleClickToLegendButton());
        // Keeps the first toolbar component, cast to a toggle button, so restoreLegendSettings can
        // click it later.
        _showLegendToggleButton = (JToggleButton) legendCommand.getToolBarComponents().iterator().next();
        menuBuilder.add(legendCommand);

        // Stops batching on this display's event handler first, then posts an entity reset to the
        // plot logic's handler.
        PluginMenuComponent refreshCommand = PluginMenuComponent.create("refresh", GuiUtil.REFRESH_ICON_GREEN,
                "Refresh Display", "Refreshes the contents and appearance of the display", new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        SchedulingPlotLogic plotLogic = getPlotPanel().getLogic();
                        getEventHandler().forceStopBatching();
                        plotLogic.getEventHandler().postEvent(new PlotNeedsEntityResetEvent());
                    }
                });
        menuBuilder.add(refreshCommand);
    }

    /**
     * The provider is looked up when the popup is used, not when the menu is built, and a chosen
     * preset model goes through setCriteriaModel so the criteria listener moves with it.
     */
    private void initStandardConfigurationPopupMenuManager_criteria(PluginMenuComponent criteriaCommand) {
        Supplier<DefaultCriteriaProvider> providerSupplier = new Supplier<DefaultCriteriaProvider>() {
            @Override
            public DefaultCriteriaProvider get() {
                return getPlotPanel().getLogic().getDefaultCriteriaProvider();
            }
        };
        Callback<CriteriaModel> callback = new Callback<CriteriaModel>() {
            @Override
            public void callback(CriteriaModel cModel) {
                setCriteriaModel(cModel);
            }
        };
        // The string "rules" is passed to the helper alongside the provider and callback.
        PopupMenuManager pmManager = new PopupMenuManager(
                new StandardConfigurationHelper(providerSupplier, "rules", callback));
        for (JComponent toolbarComponent : criteriaCommand.getToolBarComponents()) {
            toolbarComponent.addMouseListener(pmManager);
        }
    }

    /**
     * A chosen label preset is wrapped in a new LabelManager before it is installed, so the
     * display logic receives its own instance rather than the one the callback was given.
     */
    private void initStandardConfigurationPopupMenuManager_labels(PluginMenuComponent labelCommand) {
        Supplier<DefaultPlotLabelsProvider> providerSupplier = new Supplier<DefaultPlotLabelsProvider>() {
            @Override
            public DefaultPlotLabelsProvider get() {
                return getPlotPanel().getDefaultPlotLabelsProvider();
            }
        };
        Callback<LabelManager> callback = new Callback<LabelManager>() {
            @Override
            public void callback(LabelManager labelManager) {
                getPlotPanel().getLogic().getDisplayLogic().setLabelManager(new LabelManager(labelManager));
            }
        };
        PopupMenuManager pmManager = new PopupMenuManager(
                new StandardConfigurationHelper(providerSupplier, "labels", callback));
        for (JComponent toolbarComponent : labelCommand.getToolBarComponents()) {
            toolbarComponent.addMouseListener(pmManager);
        }
    }

    /**
     * Opens the configuration dialog asking for the precise scale panel to be selected; the dialog
     * can only show it if the subclass's panel list includes it.
     */
    protected void initializeLayoutMenu(PluginMenuBuilder menuBuilder) {
        menuBuilder.add(PluginMenuComponent.create("precisescale", PlotGuiUtil.PRECISE_SCALE, "Precise Scale",
                "Fine-grained control over the exact dimensions of plot elements", new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        showConfigurationDialog(PlotPreciseScaleControlPanel.class);
                    }
                }));

    }
    /**
     * Auto-locate starts selected, and the setAutoLocate(true) call at the end attaches the scroll
     * listener so the listener state matches the button.
     */
    protected void initializeNavigationMenu(PluginMenuBuilder menuBuilder) {
        PluginMenuComponent autoLocCommand = PluginMenuComponent.createToggle("autolocate",
                PlotGuiUtil.CARABINER_FIND_ICON, "Auto-Locate Selected Elements",
                "Automatically scroll to indirectly selected elements", true, SetAutoLocate());
        PluginMenuComponent locateCommand = PluginMenuComponent.create("locate", PlotGuiUtil.LOCATE_ICON,
                "Locate Selected Element", "Scroll to locate the selected item", new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        scrollSelectedElementToCenter();
                    }
                });
        PluginMenuComponent starfishCommand = PluginMenuComponent.create("starfish", PlotGuiUtil.STAR_ICON,
                "Single Element Display", "Show the single element display", new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The helper takes the first selected element's ID and later configures
                        // the launched plot.
                        LaunchContextPertPlotHelper launchHelper = new LaunchContextPertPlotHelper();
                        final Identifier initialID = launchHelper.getInitialID();

                        final Window window = SwingUtilities.getWindowAncestor(SchedulingPlotDisplay.this);
                        // With nothing selected, an error message is shown and no plot is
                        // launched.
                        if (initialID == null) {
                            JOptionPane.showMessageDialog(window, "Please select an activity for the single element display", null, JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // Stored so getStarfishPlotPlugin can return it while its window is
                        // visible.
                        _starfishPlotPlugin = createStarfishPlot(initialID);
                        launchHelper.configure(_starfishPlotPlugin);
                        // When this plot sits in an edit tab, the single-element display is linked
                        // to the main tab's selection instead.
                        AuroraTab currentTab = _plugin;
                        if (currentTab.isInEditTab()) {
                            currentTab = GuiFacade.getGui().getMainTab();
                        }
                        // Only this single-element path links selection models; the context PERT
                        // path below does not.
                        linkSelectionModels(currentTab, _starfishPlotPlugin);

                        _starfishPlotPlugin.showDialog(window);
                    }
                });

        // Same selection check and configuration as the single-element command, but the launched
        // plot is neither stored nor linked to this tab's selection.
        ActionListener contextPertAction = evt -> {
            LaunchContextPertPlotHelper launchHelper = new LaunchContextPertPlotHelper();
            final Identifier initialID = launchHelper.getInitialID();
            final Window window = SwingUtilities.getWindowAncestor(SchedulingPlotDisplay.this);
            if (initialID == null) {
                JOptionPane.showMessageDialog(window, "Please select an activity for the context PERT chart", null, JOptionPane.ERROR_MESSAGE);
                return;
            }
            ContextPertPlotPlugin contextPertPlotPlugin = new ContextPertPlotPlugin(initialID);
            launchHelper.configure(contextPertPlotPlugin);
            contextPertPlotPlugin.showDialog(window);
        };

        PluginMenuComponent contextPertCommand = PluginMenuComponent.create("contextpert",
                PlotGuiUtil.BLUE_STAR_ICON, "Context PERT Chart", "Show the context PERT chart", contextPertAction);

        // Commands are added in the order starfish, locate, auto-locate, context PERT.
        menuBuilder.add(starfishCommand);
        menuBuilder.add(locateCommand);
        menuBuilder.add(autoLocCommand);
        menuBuilder.add(contextPertCommand);

        // Matches the auto-locate toggle's initial selected state.
        setAutoLocate(true);
    }

    /**
     * A single-element display whose window is no longer visible has its window disposed and is
     * forgotten, so callers get null after the user closes it.
     */
    public StarfishPlotPlugin getStarfishPlotPlugin() {
        // clear out starfish plot plugin if window was closed
        if (_starfishPlotPlugin != null) {
            Window w = SwingUtilities.getWindowAncestor(_starfishPlotPlugin);
            if (w != null && !w.isVisible()) {
                w.dispose();
                _starfishPlotPlugin = null;
            }
        }
        return _starfishPlotPlugin;
    }

    /**
     * Links one way: each model of the first tab gets every model of the second tab added, so two
     * models and three models give six links. If either tab returns null, nothing is linked.
     */
    private void linkSelectionModels(AuroraTab tab1, AuroraTab tab2) {
        List<LinkableSelectionModel> tab1SelModels = tab1.getLinkedSelectionModels();
        List<LinkableSelectionModel> tab2SelModels = tab2.getLinkedSelectionModels();

        if (tab1SelModels == null || tab2SelModels == null) {
            return;
        }

        for (LinkableSelectionModel tab1SelModel : tab1SelModels) {
            for (LinkableSelectionModel tab2SelModel : tab2SelModels) {
                tab1SelModel.addLinkedSelectionModel(tab2SelModel);
            }
        }
    }

    private ToggleListener HandleClickToLegendButton() {
		return new ToggleListener() {
			public void toggled(boolean input) {
				handleClickToLegendButton(input);
			}
		};
	}

    /**
     * The first time the toggle is selected the legend, its bounds adjuster, movement control,
     * popup displayer and double-click handler are created and the legend is added to the plot;
     * every show refreshes the legend first.
     */
    private void handleClickToLegendButton(boolean selected) {
        boolean makeLegendVisible = selected;
        if (makeLegendVisible) {
            final boolean firstTimeShowingLegend = _plotLegend == null;
            if (firstTimeShowingLegend) {
                _plotLegend = initPlotLegend(getPlotPanel());
                _plotLegendBoundsAdjuster = initPlotLegendBoundsAdjuster();
                // Constructed for their effects on the legend; no references are kept.
                new PlotLegendMovementControl(_plotLegend, _plotLegendBoundsAdjuster);
                new PlotLegendPopupMenuDisplayer(_plotLegend);
                _plotLegend.initDoubleClickHandler();
                addLegendToPlot();
            }

            // refresh the display when plot legend becomes visible
            _plotLegend.refreshDisplay();
            // if the legend was just created and an initial location was saved, use it
            if (firstTimeShowingLegend && _initialLegendLocation != null) {
                _plotLegend.setLocation(_initialLegendLocation);
                getPlotLegendBoundsAdjuster().trackRelativeLocation();
            }
        }
        // Deselecting before the legend was ever created changes nothing, since the legend is
        // still null.
        if (_plotLegend != null) {
            _plotLegend.setVisible(makeLegendVisible);
            plotLegendVisibilityChanged();
            // Re-validates layout so hidden or shown components, such as the legend, are accounted
            // for.
            validate(); // triggers revaluation of the layout to account for components that may be hidden (e.g. legend)
        }
    }

    /**
     * Called after the legend's visibility has changed. Does nothing by default.
     */
    protected void plotLegendVisibilityChanged() {
    }

    /**
     * Hook for subclasses to supply a different legend type.
     */
    protected SchedulingPlotLegend initPlotLegend(
            SchedulingPlotPanel plotPanel) {
        return new SchedulingPlotLegend(plotPanel, getEventHandler());
    }

    /**
     * Reads _plotLegend, so it must be called after the legend has been assigned, as
     * handleClickToLegendButton does.
     */
    protected PlotLegendBoundsAdjuster initPlotLegendBoundsAdjuster() {
        return new PlotLegendBoundsAdjuster(_plotLegend, getPlotPanel());
    }

    public PlotLegendBoundsAdjuster getPlotLegendBoundsAdjuster() {
        return _plotLegendBoundsAdjuster;
    }

    protected void addLegendToPlot() {
        // Puts the legend in the top layer of the legend container, which is this plot panel
        // unless a subclass overrides getLegendContainer.
        getLegendContainer().addToLayeredPane(_plotLegend, PlotPanel.TOP_LAYER);
    }

    public PlotPanel getLegendContainer() {
        return getPlotPanel();
    }

    /**
     * Hook for subclasses to build a different single-element plot for the given element ID.
     */
    protected StarfishPlotPlugin createStarfishPlot(final Identifier initialID) {
    	return new StarfishPlotPlugin(_plugin, initialID);
    }

    /**
     * Adapts the auto-locate toggle to setAutoLocate.
     */
    private ToggleListener SetAutoLocate() {
		return new ToggleListener() {
			public void toggled(boolean input) {
				setAutoLocate(input);
			}
		};
	}

    /**
     * Adds or removes the auto-scroll listener on the panel's selection model; a panel without a
     * selection model is left alone.
     */
    protected void setAutoLocate(boolean autoLocate) {
        PlotSelectionModel selectionModel = getPlotPanel().getSelectionModel();
        if (selectionModel != null) {
            if (autoLocate) {
                selectionModel.addSelectionListener(autoScrollListener);
            } else {
                selectionModel.removeSelectionListener(autoScrollListener);
            }
        }
    }

    /**
     * Create and exec a scroll runnable to scroll the center of the first selected element to the center of the view.
     *
     * Used by the locate command.
     */
    protected void scrollSelectedElementToCenter() {
        // Only the first selected element is centered; the view origin is its center minus half
        // the horizontal scroll bar width and half the vertical scroll bar height.
        Collection<PlotElement> elements = _plotPanel.getSelectionModel().getSelectedElements();
        if (!elements.isEmpty()) {
            PlotElement element = Iterables.getFirst(elements, null);
            Rectangle r = element.getBoundsBasedOnRectangles();

            int centerX = r.x + r.width / 2;
            int centerY = r.y + r.height / 2;

            // For an element at x=1000 with width 200 the center is 1100; with a 600 pixel wide
            // horizontal scroll bar the goal is 1100 - 300 = 800.
            int scrollX = centerX - _scrollPane.getHorizontalScrollBar().getWidth() / 2;
            int scrollY = centerY - _scrollPane.getVerticalScrollBar().getHeight() / 2;

            ScrollRunnable newScroller = new ScrollRunnable(_scrollPane, scrollX, scrollY);
            // A new scroll starts only when no scroller exists or its goal differs; with the same
            // goal nothing new is started.
            if (_currentScroller == null || _currentScroller.getGoalX() != newScroller.getGoalX()
                    || _currentScroller.getGoalY() != newScroller.getGoalY()) {
                if (_currentScroller != null) {
                    _currentScroller.stopScrolling();
                }
                _currentScroller = newScroller;
                GuiUtil.getThreadPool().execute(_currentScroller);
            }
        }
    }

    /**
     * Create and exec a scroll runnable that moves the view just enough to bring the bounds of all selected elements
     * into view. Does nothing if no scrolling is needed.
     */
    protected void scrollSelectedElementToVisible() {
        // Scrolls the least amount that brings the union of all selected elements' bounds into
        // view, along each axis on its own.
        Collection<PlotElement> elements = _plotPanel.getSelectionModel().getSelectedElements();
        if (!elements.isEmpty()) {
            // Iterates over a snapshot list rather than the collection the selection model
            // returned.
            elements = Lists.newArrayList(elements);

            Rectangle elementRect = null;
            for (PlotElement element : elements) {
                Rectangle bounds = element.getBoundsBasedOnRectangles();
                elementRect = elementRect == null ? bounds : elementRect.union(bounds);
            }

            // View rectangle in the coordinates of the scrolled content, the same space as the
            // element bounds.
            Rectangle viewRect = _scrollPane.getViewport().getViewRect();

            /* Determine whether the selected elements' bounds extend:
             * 1. left of the view
             * 2. right of the view
             * 3. above the view
             * 4. below the view
             *
             * Then, the dx and/or dy to scroll the view can be computed based on
             * this information:
             */
            int dx = 0, dy = 0;

            boolean leftOfView = elementRect.x < viewRect.x;
            boolean rightOfView = elementRect.x + elementRect.width > viewRect.x + viewRect.width;
            boolean aboveView = elementRect.y < viewRect.y;
            boolean belowView = elementRect.y + elementRect.height > viewRect.y + viewRect.height;

            // Note that if the element is to the left and right of the screen,
            // we will not scroll horizontally; similarly for vertical case
            if (leftOfView && !rightOfView) {
                // With the view at x=200 and the elements starting at x=150, dx is -50, moving the
                // view left so the left edges line up.
                dx = elementRect.x - viewRect.x;
            } else if (rightOfView && !leftOfView) {
                // With the view at x=0, width 800, and elements spanning 900 to 1000, dx is 1000 -
                // 800 = 200, so the view moves right until the right edges line up.
                dx = (elementRect.x + elementRect.width) - (viewRect.x + viewRect.width);
            }

            if (aboveView && !belowView) {
                dy = elementRect.y - viewRect.y;
            } else if (belowView && !aboveView) {
                dy = (elementRect.y + elementRect.height) - (viewRect.y + viewRect.height);
            }

            // Check for no-op
            if (dx == 0 && dy == 0) {
                return;
            }

            // The goal is the view origin shifted by the computed deltas.
            int scrollX = viewRect.x + dx;
            int scrollY = viewRect.y + dy;

            ScrollRunnable newScroller = new ScrollRunnable(_scrollPane, scrollX, scrollY);

            // Check for no-op
            if (_currentScroller != null && _currentScroller.getGoalX() == newScroller.getGoalX()
                    && _currentScroller.getGoalY() == newScroller.getGoalY()) {
                return;
            }

            if (_currentScroller != null) {
                _currentScroller.stopScrolling();
            }
            _currentScroller = newScroller;
            GuiUtil.getThreadPool().execute(_currentScroller);
        }
    }

    /**
     * Lazily creates the one listener instance that the constructor, initCriteriaModelListener and
     * setCriteriaModel add and remove.
     */
    public CriteriaModelListener getCriteriaModelListener() {

        if (_listener == null) {
            _listener = new PlotCriteriaModelListener();
        }
        return _listener;
    }

    /**
     * Decides which plot event a rule change needs by comparing the rule's current filtration type
     * with that of a snapshot of its transforms taken at the last add or change.
     */
    public class PlotCriteriaModelListener implements CriteriaModelListener {

        /**
         * Snapshots of each rule's transforms as of its last add or change, keyed by rule.
         */
        private final Map<CriteriaRule, List<CriteriaTransform>> _prevTransformsMap = new HashMap<CriteriaRule, List<CriteriaTransform>>();

        /**
         * When neither the snapshot nor the current rule has a filtration type only styles are
         * refreshed; if either has one, filtration has to be recomputed. A rule that had only a
         * color transform and gains a filter therefore posts a filtration event.
         */
        private void update(CriteriaRule rule) {
            List<CriteriaTransform> prevTransforms = _prevTransformsMap.get(rule);
            if (CriteriaRule.getFiltrationType(prevTransforms) == null && rule.getFiltrationType() == null) {
                // No filtrations before or after
                postEvent(new PlotCriteriaStyleChangedEvent(null));
            } else {
                // One or more filtrations exist before/after
                postEvent(new PlotCriteriaFiltrationChangedEvent(null));
            }
        }

        /**
         * Copies each transform into a new CriteriaTransform with the same transform and value, so
         * the snapshot does not share the rule's transform objects.
         */
        private void cachePreviousTransforms(CriteriaRule rule) {
            List<CriteriaTransform> prevTransforms = new ArrayList<CriteriaTransform>();
            for (CriteriaTransform transform : rule.getTransforms()) {
                prevTransforms.add(new CriteriaTransform(transform.getTransform(), transform.getValue()));
            }
            _prevTransformsMap.put(rule, prevTransforms);
        }

        private void removePreviousTransforms(CriteriaRule rule) {
            _prevTransformsMap.remove(rule);
        }

        /**
         * The event is chosen before the snapshot is taken, so the comparison uses the state from
         * before this notification.
         */
        @Override
        public void ruleAdded(CriteriaRule rule) {
            update(rule);
            cachePreviousTransforms(rule);
        }

        /**
         * Uses the cached snapshot one last time, then drops the rule's entry.
         */
        @Override
        public void ruleRemoved(CriteriaRule rule) {
            update(rule);
            removePreviousTransforms(rule);
        }

        /**
         * Reordering leaves the transforms unchanged, so the snapshot is kept as is.
         */
        @Override
        public void ruleReordered(CriteriaRule rule, int oldIndex, int newIndex) {
            update(rule);
        }

        /**
         * Same order as ruleAdded: decide the event from the old snapshot, then store the new one.
         */
        @Override
        public void ruleChanged(CriteriaRule rule) {
            update(rule);
            cachePreviousTransforms(rule);
        }

    }

    /**
     * Scrolls to make the selection visible only for selection events flagged to trigger
     * auto-scroll; registered and removed by setAutoLocate.
     */
    private class AutoScrollListener extends AbstractElementSelectionListener {
        @Override
        protected void doSelectionUpdated(final ElementSelectionEvent event) {
            if (event.isTriggerAutoScroll()) {
                scrollSelectedElementToVisible();
            }
        }
    }

    /**
     * Copies markup from another open plot: finds compatible plots, lets the user pick one, and
     * copies its shapes; a warning is shown when none qualify.
     */
    private class MaybeShowMarkupSourcePlotSelectionDialogAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            List<AbstractPlotPlugin> possibleSourceTabs = getPossibleSourceTabs();
            if (possibleSourceTabs.size() > 0) {
                showMarkupSourcePlotSelectionDialog(possibleSourceTabs);
            } else {
                showNoCompatibleTabsMessage();
            }

        }

        /**
         * Candidates are active tabs that are plot plugins with a plot panel other than this one
         * and whose axes are compatible.
         */
        private List<AbstractPlotPlugin> getPossibleSourceTabs() {

            List<AbstractPlotPlugin> possibleSourceTabs = new ArrayList<AbstractPlotPlugin>();

            PlotPanel plotPanel = getPlotPanel();

            MarkupLogic markupLogic = plotPanel.getMarkupLayer().getLogic();

            for (AuroraTab tab : GuiFacade.getAuroraTabManager().getActiveTabs()) {
                if (tab instanceof AbstractPlotPlugin) {
                    AbstractPlotPlugin plugin = (AbstractPlotPlugin) tab;
                    PlotPanel pPanel = plugin.getPlotPanel();
                    // Compared by reference, which leaves this plot itself out of the list.
                    if (plotPanel != pPanel) {
                        MarkupLogic mLogic = pPanel.getMarkupLayer().getLogic();
                        // allow the same types of plots to copy markup from each other
                        if (plotsAreXyCompatible(markupLogic, mLogic)) {
                            possibleSourceTabs.add(plugin);
                        }
                    }
                }
            }
            return possibleSourceTabs;
        }

        /**
         * Two plots count as compatible when the axis location at index 0 has the same class on
         * the x axes and on the y axes.
         */
        private boolean plotsAreXyCompatible(MarkupLogic mLogic1, MarkupLogic mLogic2) {

            if (mLogic1.getXLogic().getAxisLocation(0).getClass() == mLogic2.getXLogic().getAxisLocation(0).getClass()
                    && mLogic1.getYLogic().getAxisLocation(0).getClass() == mLogic2.getYLogic().getAxisLocation(0)
                    .getClass()) {
                return true;
            }

            return false;
        }

        /**
         * The list allows a single selection, and markup is copied only when OK is pressed with a
         * plot selected.
         */
        private void showMarkupSourcePlotSelectionDialog(List<AbstractPlotPlugin> possibleSourceTabs) {

            Window parent = SwingUtilities.getWindowAncestor(SchedulingPlotDisplay.this);

            DefaultListModel<AbstractPlotPlugin> listModel = new DefaultListModel<AbstractPlotPlugin>();

            for (AbstractPlotPlugin tab : possibleSourceTabs) {
                listModel.addElement(tab);
            }

            JList<AbstractPlotPlugin> tabList = new JList<AbstractPlotPlugin>(listModel);
            // Rendered by tab title rather than by the plugin's string form.
            tabList.setCellRenderer(new PlotPluginListCellRenderer());
            tabList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            int result = JOptionPane.showConfirmDialog(parent, new JScrollPane(tabList), "Select a Plot",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

            if (result == JOptionPane.OK_OPTION) {
                AbstractPlotPlugin selTab = tabList.getSelectedValue();
                if (selTab != null) {
                    copyAllMarkup(selTab);
                }
            }

        }

        /**
         * Shown when no other open plot has matching axis types.
         */
        private void showNoCompatibleTabsMessage() {

            Window parent = SwingUtilities.getWindowAncestor(SchedulingPlotDisplay.this);

            String message = "<html>You can only copy and paste markup between two plots of the same type."
                    + "<br>There are currently no such plots to copy from.</html>";

            JOptionPane.showMessageDialog(parent, message, "No Plots", JOptionPane.WARNING_MESSAGE);
        }

        /**
         * Every shape from the source plot's markup is copied into this plot's markup logic, with
         * null as the third argument; markup already on this plot is not removed.
         */
        private void copyAllMarkup(AbstractPlotPlugin sourceTab) {
            PlotPanel plotPanel = getPlotPanel();

            MarkupLogic markupLogic = plotPanel.getMarkupLayer().getLogic();

            MarkupLogic mLogic = sourceTab.getPlotPanel().getMarkupLayer().getLogic();

            for (MarkupShape markupShape : mLogic.getMarkupShapes()) {
                MarkupCopyPasteUtils.copyMarkupShapeToNewPlot(markupLogic, markupShape, null);
            }

        }
    }

    private class PlotPluginListCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // The superclass call sets up colors and selection state; the cast expects every list
            // value to be a plot plugin.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            AbstractPlotPlugin tab = (AbstractPlotPlugin) value;
            setText(tab.getTabTitle());
            return this;
        }

    }

    /**
     * Adds or replaces overflow markup for labels that do not fit their elements, after the user
     * confirms.
     */
    private class RefreshOverflowMarkupAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            PlotPanel plotPanel = getPlotPanel();

            MarkupLogic markupLogic = plotPanel.getMarkupLayer().getLogic();

            if (shouldRefreshOverflowMarkup(markupLogic)) {
                // This display's Graphics is passed to the markup logic along with the refresh
                // request.
                markupLogic.refreshOverflowMarkup(SchedulingPlotDisplay.this.getGraphics());
            }
        }

        /**
         * The prompt depends on whether overflow markup already exists; only a YES answer returns
         * true, so NO or closing the dialog cancels.
         */
        private boolean shouldRefreshOverflowMarkup(MarkupLogic markupLogic) {
            Window parent = SwingUtilities.getWindowAncestor(SchedulingPlotDisplay.this);

            if (!markupLogic.overflowMarkupExists()) {
                String message = "<html>This will auto-generate standalone labels for any plot elements that are too narrow"
                        + "<br>for conventional label display."
                        + "<br>Are you sure you want to continue?</html>";
                int result = JOptionPane.showConfirmDialog(parent, message, "Confirm", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    return true;
                }
                return false;
            } else {
                String message = "<html>There is already overflow markup in this plot."
                        + "<br>Are you sure you want to replace it?</html>";
                int result = JOptionPane.showConfirmDialog(parent, message, "Confirm", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Item in the overflow-markup button's popup; clears all overflow markup without asking.
     */
    private class RemoveAllOverflowMarkupAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private RemoveAllOverflowMarkupAction() {
            // The superclass constructor sets the action's name, which becomes the popup menu
            // item's text.
            super("Remove all overflow markup");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PlotPanel plotPanel = getPlotPanel();

            MarkupLogic markupLogic = plotPanel.getMarkupLayer().getLogic();

            markupLogic.clearOverflowMarkup();
        }
    }

    /**
     * Shared by the single-element and context PERT commands to find the starting element and to
     * set up the launched plot.
     */
    private class LaunchContextPertPlotHelper {
        /**
         * Gets the first selected element's ID.
         * If nothing is selected, returns null.
         * @return first selected element's ID, or null
         */
        private Identifier getInitialID() {
            PlotSelectionModel selectionModel = getPlotPanel().getSelectionModel();

            if (selectionModel.getSelectedElements().isEmpty()) {
                return null;
            }

            PlotElement element = Iterables.getFirst(selectionModel.getSelectedElements(), null);
            // Uses the unique name of the element's GUI model element as the ID for the launched
            // plot.
            return element.getEntity().getGuiModelElement().getUniqueName();
        }

        /**
         * Configure a newly-launched plot plugin. In particular, we need to set up the filtration
         * criteria and the label manager.
         *
         * @param contextPertPlot the newly-launched plot to configure
         */
        private void  configure(AbstractPlotPlugin contextPertPlot) {
            // The plot is initialized with this plot's data model and config object before its
            // display and logic are read below.
            contextPertPlot.init(_dataModel, _plugin.getConfigObject());

            // Set up the filtration criteria based on our current criteria

            CriteriaModel myCriteriaModel = getPlotPanel().getLogic().getCriteriaModel();
            // New model built from this plot's live criteria model, which stays untouched.
            CriteriaModel starfishCriteriaModel = new CriteriaModel(myCriteriaModel);

            // Set up the copy to have no actual filtration rules
              starfishCriteriaModel.getRules().removeAll(starfishCriteriaModel.getFiltrationRules());

            // The cast expects the launched plot's display to be a SchedulingPlotDisplay;
            // setCriteriaModel then moves its criteria listener onto the new model.
            SchedulingPlotDisplay plotDisplay = (SchedulingPlotDisplay) contextPertPlot.getPlotDisplay();
            plotDisplay.setCriteriaModel(starfishCriteriaModel);

            // Set the label manager
            LabelManager myLabelManager = getPlotPanel().getLogic().getDisplayLogic()
                    .getLabelManager();
            // Launched from a Gantt display, the plot keeps its own label manager; otherwise it
            // gets a new LabelManager built from this plot's.
            if (!(SchedulingPlotDisplay.this instanceof GanttPlotDisplay)) {
                contextPertPlot.getPlotLogic().getDisplayLogic().setLabelManager(new LabelManager(myLabelManager));
            }
        }
    }
}
