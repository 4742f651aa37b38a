/*
 * Drives a Swing view of a pert plot on top of SchedulingPlotDisplay, wiring the PertPlotLogic
 * held by its PertPlotPanel to axis headers, a layered scroll pane, toolbar menus, criteria
 * editors and configuration panels. The constructor registers listeners for halo criteria changes,
 * current-flow changes and element selection, and subscribes to the dispatcher's "AutoArrange"
 * message, which closing() later drops. Three paths end in the logic's arrange step using the
 * panel's constraint layer: that message, the Arrange button and a change of current flows. Menu
 * fields are filled only once the superclass runs the menu initializers, so callbacks check or
 * rely on that.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.menu.ToggleListener;
import com.drarator.aurora.ui.plugins.pert.actions.PertBackgroundContextMenuBuilder;
import com.drarator.aurora.ui.plugins.pert.actions.ShowFlowSelectionDialogAction;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterComponent;
import com.drarator.aurora.ui.plugins.pert.config.MultiClusterTwoLayerViewSetter;
import com.drarator.aurora.ui.plugins.pert.config.PertPlotConfigurationView;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.pert.menu.SetHaloMenuComponent;
import com.drarator.aurora.ui.plugins.pert.zooming.PertPreciseScaleControlPanel;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaView;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultCriteriaProvider;
import com.drarator.aurora.ui.plugins.plot.events.AxisReinitEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendWithConstraintKeys;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDefinitionPanel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton2;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuManager;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Receives dispatcher messages as a Subscriber and flow-set changes as the logic's current-flows
 * listener, both registered by the constructor.
 */
public class PertPlotDisplay extends SchedulingPlotDisplay implements Subscriber,
        PertPlotLogic.I_CurrentFlowsChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * Axis sizes handed to the axis displays; autoSizeYAxis keeps the Y axis between the minimum
     * and maximum below.
     */
    private static final int INITIAL_MINOR_AXIS_SIZE = 15;
    private static final int MINIMUM_MINOR_AXIS_SIZE = 15;
    private static final int MAXIMUM_MINOR_AXIS_SIZE = 200;

    /**
     * Fixed at construction and only reported through isInEditTab.
     */
    private final boolean _inEditTab;
    /**
     * Stays null until initializeNavigationMenu runs, which is why currentFlowsChanged checks it
     * first.
     */
    private PluginMenuComponent _allFlowsCommand;
    /**
     * Created in addScrollPane; pertPlotScrollPaneUIWillHandleMouseEvent needs it to exist.
     */
    private PertPlotScrollPaneUI _pertPlotScrollPaneUI;
    /**
     * Set only by the overview toggle and read through getPlotOverviewIsVisible.
     */
    private boolean _plotOverviewIsVisible = false;
    /**
     * Built lazily on the first Compress Height click and reused afterwards.
     */
    private DimensionRatioAdjustmentDialog _draDialog;
    /**
     * Assigned in initializeNavigationMenu; setMinContextDepth uses it without a null check, so it
     * must run after the menus are built.
     */
    private SetHaloMenuComponent _haloCommand;
    /**
     * Created hidden; notifyClusterLayersOn is what makes it visible.
     */
    protected PluginMenuComponent _twoLayerViewCommand;

    /**
     * The superclass constructor runs first and supplies _scrollPane and _plotPanel. The casts
     * assume the panel's logic is a PertPlotLogic, and the halo criteria model must already exist,
     * because a listener is added to it directly.
     */
    public PertPlotDisplay(SchedulingGuiDataModel dataModel, PertPlotPanel panel, boolean inEditTab,
            PlotEventHandler eventHandler) {
        super(dataModel, panel, eventHandler);
        _inEditTab = inEditTab;
        _scrollPane.getViewport().setBackground(Color.WHITE);
        PertPlotLogic pertLogic = (PertPlotLogic) _plotPanel.getLogic();
        CriteriaModel model = pertLogic.getCriteriaModelForHaloElements();
        model.addCriteriaModelListener(getCriteriaModelListener());
        pertLogic.setCurrentFlowsChangeListener(this);
        // Paired with the unsubscribe in closing(); without that the dispatcher would keep calling
        // this display.
        subscribeToAutoArrangeMessage();
        getPlotPanel().getSelectionModel().addSelectionListener(new ClusterComponentSelector());
    }

    /**
     * Casts the plugin, so it must be a PertPlotPlugin.
     */
    @Override
    protected PlotPluginConfigurationView createConfigurationView(AuroraTab plugin,
            List<PluginConfigurationPanel> configPanels, Class<? extends PluginConfigurationPanel> classOfPanelToSelect,
            FiltrationContext filtrationContext) {
        return new PertPlotConfigurationView((PertPlotPlugin) plugin, configPanels, classOfPanelToSelect,
                filtrationContext);
    }

    /**
     * Narrows the return type so callers get PertPlotLogic from getLogic() without casting.
     */
    @Override
    public PertPlotPanel getPlotPanel() {
        return (PertPlotPanel) _plotPanel;
    }

    private void subscribeToAutoArrangeMessage() {
        GuiFacade.getDispatcher().subscribeToMessage("AutoArrange", this);
    }

    @Override
    public void closing() {
        super.closing();
        GuiFacade.getDispatcher().unsubscribeToMessage(this, "AutoArrange");
    }

    /**
     * Acts only on "AutoArrange" and ignores every other name, yet still returns true. Unlike the
     * Arrange button, it leaves the X axis header as it is.
     */
    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        if (msg.getMsgName().equals("AutoArrange")) {
            PertPlotLogic logic = getPlotPanel().getLogic();
            ArrangerConstraintCriteria constraintLayer = getPlotPanel().getConstraintLayer();
            logic.arrange(constraintLayer, false);
        }
        return true;
    }

    /**
     * Does nothing until the navigation menu has created the toggle. It shows the toggle and
     * selects it only when MULTI_LAYER_ON_BY_DEFAULT is set.
     */
    void notifyClusterLayersOn() {
        if (_twoLayerViewCommand != null) {
            _twoLayerViewCommand.setVisible(true);
            if (PertPlotLogic.MULTI_LAYER_ON_BY_DEFAULT) {
                _twoLayerViewCommand.setSelected(true);
            }
        }
    }

    /**
     * Rebuilt on each call, so the header type follows the logic's current date-based setting. A
     * date-based arrangement gets a date-bucket axis, and any other gets a PertXAxisDisplay with
     * the initial minor size. The new header replaces the scroll pane's column header and is also
     * kept as _fixedXAxisHeader.
     */
    @Override
    protected void initXBorder() {
        PertPlotLogic plotLogic = (PertPlotLogic) _plotPanel.getLogic();
        _xAxisDisplayLogic = new PertXAxisDisplayLogic(plotLogic);
        AxisDisplay colHeader;
        if (getPlotPanel().getLogic().isArrangeDateBased()) {
            colHeader = new PertDateBucketAxisDisplay(this, _xAxisDisplayLogic, getEventHandler());

        } else {
            colHeader = new PertXAxisDisplay(this, _xAxisDisplayLogic, INITIAL_MINOR_AXIS_SIZE, 7, getEventHandler());

        }
        _fixedXAxisHeader = colHeader;
        _scrollPane.setColumnHeaderView(colHeader);
        // SIMPLE_SCROLL_MODE makes the header viewport redraw its whole contents on every scroll
        // instead of copying pixels.
        _scrollPane.getColumnHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    }

    /**
     * _fixedYAxisHeader always holds the bare PertYAxisDisplay, even when it is wrapped with the
     * zoom slider, so autoSizeYAxis can still cast it.
     */
    @Override
    protected void initYBorder() {
        PertPlotLogic plotLogic = getPlotPanel().getLogic();
        _yAxisDisplayLogic = new PertYAxisDisplayLogic(plotLogic);
        _fixedYAxisHeader = new PertYAxisDisplay(this, _yAxisDisplayLogic, INITIAL_MINOR_AXIS_SIZE, 7,
                getEventHandler());

        if (plotLogic.zoomIsOn()) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(_fixedYAxisHeader);

            ZoomSliderUI zoomSliderUI = new ZoomSliderUI(getPlotPanel());
            JPanel zoomSliderPanel = new JPanel();
            // A preferred width of 32 fixes the slider column's width, while BorderLayout.EAST
            // stretches its height to fill the panel, so the height of 1 has no effect.
            zoomSliderPanel.setPreferredSize(new Dimension(32, 1));
            JXLayer<JPanel> jxlayer = new JXLayer<JPanel>(zoomSliderPanel, zoomSliderUI);

            panel.add(jxlayer, BorderLayout.EAST);
            _scrollPane.setRowHeaderView(panel);
        } else {
            _scrollPane.setRowHeaderView(_fixedYAxisHeader);
        }
        _scrollPane.getRowHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    }

    /**
     * Clamps the display's ideal width into [15, 200]. For example, an ideal width of 250 becomes
     * 200 and one of 8 becomes 15. The Y AxisReinitEvent then makes the axis reinitialise at the
     * new size.
     */
    public void autoSizeYAxis() {
        PertYAxisDisplay display = (PertYAxisDisplay) _fixedYAxisHeader;
        int idealWidth = display.calculateIdealWidth();
        int width = Math.min(Math.max(MINIMUM_MINOR_AXIS_SIZE, idealWidth), MAXIMUM_MINOR_AXIS_SIZE);
        display.setMinorAxisSize(width);
        display.getAxisLogic().postEvent(new AxisReinitEvent(PlotConfigEvent.WhichAxis.Y));
    }

    /**
     * Adds the constraint display button, then the overview toggle when the hook allows it. The
     * toggle starts unselected, to match _plotOverviewIsVisible.
     */
    @Override
    protected void initializeDisplayMenu(PluginMenuBuilder menuBuilder) {
        super.initializeDisplayMenu(menuBuilder);

        menuBuilder.add(getPlotPanel().getConstraintLayer().createConstraintDisplayConfigurationButton());
        if (shouldIncludePlotOverviewButton()) {
            PluginMenuComponent poCommand = PluginMenuComponent.createToggle("overview",
                    BoeingGuiUtil.PERT_OVERVIEW_ICON, "Show Plot Overview", "Shows an overview of the plot", false,
                    HandleClickToPlotOverviewButton());
            menuBuilder.add(poCommand);
        }
    }

    /**
     * A hook that subclasses can override to leave the overview toggle out of the display menu.
     */
    protected boolean shouldIncludePlotOverviewButton() {
        return true;
    }

    /**
     * Depends on addScrollPane having created the UI layer first.
     */
    public boolean pertPlotScrollPaneUIWillHandleMouseEvent(MouseEvent mouseEvent) {
        return _pertPlotScrollPaneUI.willHandleMouseEvent(mouseEvent);
    }

    /**
     * Adds the scroll pane inside a JXLayer rather than directly, so that PertPlotScrollPaneUI can
     * decorate the scroll pane and handle its mouse events.
     */
    @Override
    protected void addScrollPane() {
        _pertPlotScrollPaneUI = new PertPlotScrollPaneUI(this);
        JXLayer<JScrollPane> jxlayer = new JXLayer<JScrollPane>(_scrollPane, _pertPlotScrollPaneUI);
        _contentPane.add(jxlayer, BorderLayout.CENTER);
    }

    /**
     * Gives outside callers a public way to rebuild the X axis header through the protected
     * initXBorder.
     */
    public void initPertXBorder() {
        initXBorder();
    }

    /**
     * Adds Arrange, Compress Height, Zoom Full, Zoom 1:1 and Lock Aspect Ratio, in that order. The
     * lock toggle's listener comes from the logic.
     */
    @Override
    protected void initializeLayoutMenu(PluginMenuBuilder menuBuilder) {
        super.initializeLayoutMenu(menuBuilder);

        // arrange button
        menuBuilder.add(PluginMenuComponent.create("arrange", PlotGuiUtil.ARRANGE_ICON, "Arrange",
                "Auto-arrange plot elements", new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        PertPlotLogic logic = getPlotPanel().getLogic();
                        ArrangerConstraintCriteria constraintLayer = getPlotPanel().getConstraintLayer();
                        logic.arrange(constraintLayer, false);
                        // Recreates the column header after arranging, so it matches the arranged
                        // state, including the date-based check.
                        initXBorder();
                    }
                }));

        // adjust button
        menuBuilder.add(PluginMenuComponent.create("adjust", PlotGuiUtil.COMPRESS_ICON, "Compress Height",
                "Adjust plot height and aspect ratio", new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        handleClickToAdjustArrangementButton();
                    }
                }));

        // zoomFull button
        menuBuilder.add(PluginMenuComponent.create("zoomfull", PlotGuiUtil.FIT_TO_SIZE_ICON, "Zoom Full",
                "Fit elements to display size", new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        ((PertPlotPanel) _plotPanel).zoomFull();
                    }
                }));

        // zoomOriginal button
        menuBuilder.add(PluginMenuComponent.create("zoomorig", PlotGuiUtil.VIEW_1_1_ICON, "Zoom 1:1",
                "Zoom to the original scale", new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ev) {
                        ((PertPlotPanel) _plotPanel).zoomOriginal();
                    }
                }));

        // setAspectRatioLocked button
        menuBuilder.add(PluginMenuComponent.createToggle("lock", PlotGuiUtil.LOCK_ICON, "Lock Aspect Ratio",
                "Lock aspect ratio to maintain the current height to width ratio", false,
                getPlotPanel().getLogic().SetAspectRatioLocked()));
    }

    /**
     * Builds the flow picker, the all-flows toggle, the halo control and the hidden two-layer
     * toggle, then adds them in that order. The halo and two-layer fields are kept so that later
     * calls can update them.
     */
    @Override
    protected void initializeNavigationMenu(PluginMenuBuilder menuBuilder) {
        super.initializeNavigationMenu(menuBuilder);

        // View by flow
        PluginMenuComponent flowCommand = PluginMenuComponent.create("flow", "Flow", "Select flow(s) to display",
                new ShowFlowSelectionDialogAction(this), false);
        _allFlowsCommand = PluginMenuComponent.createToggle("allflows", PlotGuiUtil.LOGIC_OR, "Show All Flows",
                "Show all flows in a combined view", false, getPlotPanel().getLogic().SetAllFlows());

        // halo button
        _haloCommand = new SetHaloMenuComponent("halo", this);

        _twoLayerViewCommand = PluginMenuComponent.createToggle("twolayerview", PlotGuiUtil.TWO_WAY_TOGGLE_ICON,
                "Toggle two-layer view", "Toggles the two-layer view", false, new ToggleListener() {
                    @Override
                    public void toggled(final boolean value) {
                        // Deferred to a later event-dispatch cycle. When the view is turned on,
                        // the arrange-after-rebuild flag is set before the logic switches views,
                        // so it is already in place when the view changes.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (value) {
                                    getPlotPanel().setArrangeAfterRebuild(true);
                                }
                                getPlotPanel().getLogic().setIsTwoLayerView(value);
                            }
                        });
                    }
                });
        _twoLayerViewCommand.setVisible(false);

        // Takes the first toolbar component, so the toggle must supply at least one, because
        // iterator().next() throws on an empty collection. That component also gets a popup menu
        // offering MultiClusterTwoLayerViewSetter.
        JComponent toolbarComp = (JComponent) _twoLayerViewCommand.getToolBarComponents().iterator().next();
        toolbarComp.addMouseListener(new PopupMenuManager(new PopupMenuManager.DefaultHelper() {
            @Override
            public JPopupMenu buildPopupMenu(MouseEvent e) {
                JPopupMenu popupMenu = new JPopupMenu();
                popupMenu.add(new MultiClusterTwoLayerViewSetter(getPlotPanel().getLogic()));
                return popupMenu;
            }
        }));

        menuBuilder.add(flowCommand);
        menuBuilder.add(_allFlowsCommand);
        menuBuilder.add(_haloCommand);
        menuBuilder.add(_twoLayerViewCommand);
    }

    @Override
    protected ContextMenuBuilder createPlotBackgroundContextMenuBuilder() {
        return new PertBackgroundContextMenuBuilder(this);
    }

    /**
     * A Swing component can sit in only one container, so each menu item is created twice. The "a"
     * copies go in the button's popup and the "b" copies in the menu component's item list.
     * Pressing the button directly opens the beginner editor, and its popup offers both the plain
     * and the halo editor.
     */
    @Override
    protected PluginMenuComponent createCriteriaCommand() {

        ActionListener allAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showBeginnerCriteriaEditor();
            }
        };

        ActionListener haloAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showHaloCriteriaEditor();
            }
        };

        JMenuItem menuItem1a = GuiUtil.createMenuItem("Style and Filtration", allAction);
        JMenuItem menuItem1b = GuiUtil.createMenuItem("Style and Filtration", allAction);
        JMenuItem menuItem2a = GuiUtil.createMenuItem("Style and Filtration for Halo Elements", haloAction);
        JMenuItem menuItem2b = GuiUtil.createMenuItem("Style and Filtration for Halo Elements", haloAction);

        JPopupMenu menu = new JPopupMenu();
        menu.add(menuItem1a);
        menu.add(menuItem2a);

        PopupMenuButton2 criteriaButton = new PopupMenuButton2(null, PlotGuiUtil.PALETTE_ICON, menu, allAction);
        criteriaButton.setToolTipText("Criteria-based filtration & style");
        return new PluginMenuComponent("criteria", Arrays.asList(menuItem1b, menuItem2b),
                Collections.singleton(criteriaButton));
    }

    /**
     * Hands the view copies of the main and halo criteria models, so edits are made on copies
     * rather than on the models held by the logic and this display. When the logic has no halo
     * model, null is passed through. The default background is the plot definition's "fill color"
     * property, which must hold a Color.
     */
    protected void showHaloCriteriaEditor() {
        PertPlotLogic plotLogic = getPlotPanel().getLogic();
        PlotDefinition plotDef = plotLogic.getDisplayLogic().getPlotDefinition();

        CriteriaModel haloCriteriaModel = plotLogic.getCriteriaModelForHaloElements();
        if (haloCriteriaModel != null) {
            haloCriteriaModel = new CriteriaModel(haloCriteriaModel);
        }
        CriteriaModel modelCopy = new CriteriaModel(getCriteriaModel());

        CriteriaEditorComponentFactory componentFactory = new DefaultCriteriaEditorComponentFactory();
        DefaultCriteriaProvider defaultCriteriaProvider = plotLogic.getDefaultCriteriaProvider();
        Color defaultBgColor = (Color) plotDef.getProperty("fill color");

        CriteriaView view = new BeginnerCriteriaView_Halo(modelCopy, haloCriteriaModel, defaultCriteriaProvider,
                defaultBgColor, plotLogic, getDataModel(), componentFactory);
        view.init();
        showCriteriaEditorView(view);
    }

    /**
     * Appends three pert-specific panels after the superclass panels, which assumes the returned
     * list can be modified.
     */
    @Override
    protected List<PluginConfigurationPanel> getConfigurationPanels() {
        List<PluginConfigurationPanel> configPanels = super.getConfigurationPanels();

        PertPlotLogic plotLogic = getPlotPanel().getLogic();
        SchedulingGuiDataModel dataModel = plotLogic.getGuiDataModel();
        configPanels.add(new PertLayoutConfigurationPanel(getPlotPanel().getLogic()));
        configPanels.add(new PlotSectionDefinitionPanel(dataModel, this, plotLogic));
        configPanels.add(new PertPreciseScaleControlPanel(plotLogic));

        return configPanels;
    }

    /**
     * Wraps the overview handler as the toggle's listener.
     */
    private ToggleListener HandleClickToPlotOverviewButton() {
        return new ToggleListener() {
            @Override
            public void toggled(boolean input) {
                handleClickToPlotOverviewButton(input);
            }
        };
    }

    /**
     * Only records the flag and repaints; painting code is expected to read
     * getPlotOverviewIsVisible.
     */
    private void handleClickToPlotOverviewButton(boolean makeVisible) {
        _plotOverviewIsVisible = makeVisible;
        this.repaint();
    }

    public boolean getPlotOverviewIsVisible() {
        return _plotOverviewIsVisible;
    }

    /**
     * On the first click the dialog's owner matches the type of the plot's window, Dialog or
     * Frame. Packing and centring happen only that first time, so later clicks reshow it without
     * repositioning. prepareToShow runs before it becomes visible, and dialogShown runs after
     * setVisible returns.
     */
    private void handleClickToAdjustArrangementButton() {
        final boolean firstTimeShowing = _draDialog == null;
        if (firstTimeShowing) {
            Window window = SwingUtilities.windowForComponent(_plotPanel);
            if (window instanceof Dialog) {
                _draDialog = new DimensionRatioAdjustmentDialog((Dialog) window, getPlotPanel());                
            } else if (window instanceof Frame) {
                _draDialog = new DimensionRatioAdjustmentDialog((Frame) window, getPlotPanel());
            }
        }
        _draDialog.prepareToShow();
        if (firstTimeShowing) {
            _draDialog.pack();
            _draDialog.setLocationRelativeTo(SwingUtilities.windowForComponent(_plotPanel));
        }
        
        _draDialog.setVisible(true);
        _draDialog.dialogShown();
    }

    /**
     * Returns the logic created by initXBorder, so it is null until the X border has been built.
     */
    @Override
    protected AxisDisplayLogic getInternalXAxisDisplayLogic() {
        return _xAxisDisplayLogic;
    }

    /**
     * Moves the display's criteria listener from the old halo model to the new one, so only the
     * current model triggers updates. newModel must not be null. The old model may be null, in
     * which case nothing is removed.
     */
    public void setCriteriaModelForHaloElements(CriteriaModel newModel) {
        PertPlotLogic logic = (PertPlotLogic) _plotPanel.getLogic();
        CriteriaModel oldModel = logic.getCriteriaModelForHaloElements();
        if (oldModel != null) {
            oldModel.removeCriteriaModelListener(getCriteriaModelListener());
        }
        logic.setCriteriaModelForHaloElements(newModel);
        newModel.addCriteriaModelListener(getCriteriaModelListener());
    }

    /**
     * Keeps the logic's minimum context depth and the halo menu's selection in step.
     */
    public void setMinContextDepth(int minContextDepth) {
        getPlotPanel().getLogic().setMinContextDepth(minContextDepth);
        _haloCommand.setHaloSelection(minContextDepth);
    }

    /**
     * Feeds the pert panel's constraint layer into the legend so it can show constraint keys.
     */
    @Override
    protected SchedulingPlotLegend initPlotLegend(SchedulingPlotPanel plotPanel) {
        ConstraintLayer cLayer = getPlotPanel().getConstraintLayer();
        return new PlotLegendWithConstraintKeys(plotPanel, cLayer, getEventHandler());
    }

    @Override
    protected String getConfigurationDialogTitle() {
        return "Pert Plot Configuration";
    }

    public boolean isInEditTab() {
        return _inEditTab;
    }

    /**
     * First syncs the all-flows toggle with the logic, skipping this if the menus are not built
     * yet. It then asks the logic to rearrange only when it has a cached arrangement.
     */
    @Override
    public void currentFlowsChanged() {
        PertPlotLogic pertLogic = getPlotPanel().getLogic();
        if (_allFlowsCommand != null) {
            _allFlowsCommand.setSelected(pertLogic.isAllFlows());
        }
        ArrangerConstraintCriteria constraintLayer = getPlotPanel().getConstraintLayer();
        pertLogic.rearrangeIfCached(constraintLayer);
    }

    /**
     * Mirrors the plot's element selection onto cluster components. For example, if ids {A} are
     * selected, the cluster whose activity has unique name A is selected and every other cluster
     * is deselected. Elements that are not clusters are left alone.
     */
    private class ClusterComponentSelector extends AbstractElementSelectionListener {

        @Override
        protected void doSelectionUpdated(ElementSelectionEvent event) {
            // The ids are copied into a list, so each contains check scans the whole selection.
            List<Identifier> selection = Lists.newArrayList(event.getSelectedIds());
            for (PlotElement plotElement : getPlotPanel().getPlotElements()) {
                if (plotElement instanceof ClusterComponent) {
                    Identifier activityId = plotElement.getEntity().getGuiModelElement().getUniqueName();
                    boolean selected = selection.contains(activityId);
                    ((ClusterComponent) plotElement).setSelected(selected);
                }
            }

        }
    }

}
