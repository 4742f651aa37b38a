/*
 * Builds the date-axis part of a scheduling plot display. It creates two alternative x-axis
 * headers, a timeline and a flow-time timeline, and installs the one chosen by the plot
 * definition's "detailed work timeline" property as the scroll pane's column header. It adds
 * toolbar and menu entries for flow time, down-time collapse, zooming, date reset and vertical
 * spacing. Collapsing down time swaps the plot logic's x-axis logic for a collapsed variant, keeps
 * the original for a later restore, rebuilds the headers through initXBorder and posts an
 * axis-changed event. The plot panel calls back into maybeSwitchXAxisDisplay and
 * notifyPlotPanelRebuilt when the axis logic changes or a rebuild completes.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.menu.ToggleListener;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.ActiveAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.CollapsedTemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.ui.plugins.plot.logic.FlowTimeDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.HourlyTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotLogic;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.PopupMenuManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Used for any plot that uses a date axis.
 * 
 * PlotDisplay contains:
 *  - A split border layout
 *    - lower priority tool bars may be broken out into a menu system
 *  - NORTH: a tool bar for basic actions
 *    - zoom in/out, center, 
 *  - CENTER: a scroll pane
 *    - WEST: a region selection tool 
 *    - CENTER: a view port
 *      - This contains the PlotPanel
 *      - The PlotPanel is responsible for drawing the main part of the plot
 *    - NORTH: the X axis scale & menu system
 *    - SOUTH: a horizontal scroll bar
 */
public abstract class TemporalPlotDisplay extends SchedulingPlotDisplay {
    private static final long serialVersionUID = 6291162827839720675L;
    private static final String COLLAPSE_TOGGLE_TOOLTIP_DEFAULT = "Toggle collapsed down time";

    /**
     * Written only by setShowFlowTime; subclasses read it through isShowingFlowTime.
     */
    private boolean                    _showingFlowTime;
    
    /**
     * The uncollapsed x-axis logic, held while down time is collapsed. On restore it receives the
     * collapsed logic's current scale and is put back on the plot logic.
     */
    private TemporalAxisLogic          _savedLogic;
    /**
     * Created on first use by createXAxisDisplay or getDisplayCalendarProvider, whichever runs
     * first, and reused after that.
     */
    protected DisplayCalendarProvider  _calendarProvider;
    /**
     * Created only when ShaiCalendar.SUPPORT_MILLISECONDS is false. disableCollapseToggle,
     * enableCollapseToggle and setCollapseDownTime rely on it having been created.
     */
    protected PluginMenuComponent      _collapseToggle;
    protected PluginMenuComponent      _flowTimeToggle;

    /**
     * Current collapse state, which lets setCollapseDownTime ignore requests that would not change
     * anything.
     */
    private boolean                    _downTimeCollapsed = false;

    /**
     * The primary header is a TimelineDisplay. The secondary header is the flow-time display and
     * may be null if an override of createSecondaryXAxisDisplay returns none.
     */
    protected AxisDisplay                        _primaryXAxisHeader;
    protected ComplexTimelineDisplay             _secondaryXAxisHeader;
    //HACK: we shouldn't have to instantiate a second DisplayLogic for the currently active
    //      one, but we need access to some state things like current status of the canvas size
    private AxisDisplayLogic                     _secondaryXAxisDisplayLogic;
    
    /**
     * Set while setCollapseDownTime pushes its state onto the toggle button. The toggle listener
     * then calls back into setCollapseDownTime, and this flag turns that call into a no-op.
     */
    private boolean                              _ignoreCollapseDownTimeCalls = false;
    
    public TemporalPlotDisplay(SchedulingGuiDataModel dataModel, TemporalPlotPanel panel, PlotEventHandler eventHandler) {
        super(dataModel, panel, eventHandler);
    }

    @Override
    public TemporalPlotPanel getPlotPanel() {
        // The constructor hands a TemporalPlotPanel to the superclass, so this cast matches what
        // was stored.
        return (TemporalPlotPanel) super.getPlotPanel();
    }
    
    @Override
    protected void initXBorder() {
    	// Runs at setup and again after each x-axis logic swap in setCollapseDownTime. Both
    	// headers are therefore rebuilt against whichever x-axis logic is current.
    	_primaryXAxisHeader = createXAxisDisplay();
        _primaryXAxisHeader.setFont(new Font("Arial", Font.PLAIN, 10));

        // The null check guards overrides of the factory that supply no secondary header.
        _secondaryXAxisHeader = createSecondaryXAxisDisplay();
        if (_secondaryXAxisHeader != null) {
            _secondaryXAxisHeader.setFont(new Font("Arial", Font.PLAIN, 10));
        }
        TemporalAxisLogic xAxisLogic = (TemporalAxisLogic) getPlotPanel().getLogic().getXAxisLogic();
        // Kept so that getInternalXAxisDisplayLogic has display logic to return while the
        // secondary header is installed.
        _secondaryXAxisDisplayLogic = new HourlyTimelineDisplayLogic(xAxisLogic);
        
        _fixedXAxisHeader = getDesiredXAxisDisplay();
        _scrollPane.setColumnHeaderView(_fixedXAxisHeader);
        // SIMPLE_SCROLL_MODE repaints the whole header viewport on each scroll instead of copying
        // pixels.
        _scrollPane.getColumnHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    }
    
    /**
     * Checks whether it's necessary to change the x-axis display from primary to secondary,
     * or vice-versa, and performs the change. This is used after an AxisLogic change.
     */
    protected void maybeSwitchXAxisDisplay()
    {
    	// Compares by identity, so the column header is replaced only when the property now
    	// selects the other header instance.
    	AxisDisplay xAxisHeader = getDesiredXAxisDisplay();
    	if (xAxisHeader != _fixedXAxisHeader) {
    		_fixedXAxisHeader = xAxisHeader;
            _scrollPane.setColumnHeaderView(_fixedXAxisHeader);
    	}
    }
    
    /**
     * Notifies the display that a rebuild of the plot panel has occurred.
     */
    void notifyPlotPanelRebuilt()
    {
    	//The secondary x-axis does its own re-initialization logic so we need
    	//to trigger the mapping again here.
    	if (_fixedXAxisHeader == _secondaryXAxisHeader) {
    		// The secondary header redoes its own mapping after a rebuild, so it is told
    		// explicitly. The primary timeline needs no such call.
    		_secondaryXAxisHeader.notifyPlotPanelRebuilt();
    	}
    }
    
    public AxisDisplay getActiveXAxisDisplay()
    {
    	return getDesiredXAxisDisplay();
    }
    
    private AxisDisplay getDesiredXAxisDisplay()
    {
    	// The Boolean property is unboxed directly, so the plot definition must contain it. True
    	// selects the flow-time header; false selects the primary timeline.
    	PlotDefinition plotDef = getPlotPanel().getLogic().getDisplayLogic().getPlotDefinition();
        boolean showDetailedWorkTimeline = (Boolean)plotDef.getProperty("detailed work timeline");
        return showDetailedWorkTimeline ? _secondaryXAxisHeader : _primaryXAxisHeader;
    }
    
    protected AxisDisplay createXAxisDisplay(){
    	// Ensures the calendar provider exists before the timeline is built against it.
    	if (_calendarProvider == null){
    		_calendarProvider = createDisplayCalendarProvider(getDataModel());
    	}
        AxisLogic<?> xAxisLogic = getPlotPanel().getLogic().getXAxisLogic();
        TimelineDisplay display = new TimelineDisplay(this, (TemporalAxisLogic) xAxisLogic, 11, 11, getEventHandler());
        // init gets true only on the very first build, when no primary header exists yet. Rebuilds
        // triggered from setCollapseDownTime pass false.
        display.init(_primaryXAxisHeader == null);
        return display;
    }

    protected ComplexTimelineDisplay createSecondaryXAxisDisplay(){
        TemporalAxisLogic xAxisLogic = (TemporalAxisLogic) getPlotPanel().getLogic().getXAxisLogic();
        SchedulingGuiDataModel dataModel = getPlotPanel().getLogic().getGuiDataModel();
        // The flow-time logic reads the shared calendar provider, which is created here if
        // initXBorder has not made one yet.
        FlowTimeDisplayLogic flowTimeLogic = new FlowTimeDisplayLogic(xAxisLogic, dataModel, getDisplayCalendarProvider());
        return new ComplexTimelineDisplay(this, flowTimeLogic, xAxisLogic, getEventHandler());
    }
    
    @Override
    public ActiveAxisDisplayLogic getXAxisDisplayLogic(){
    	// Returns null when no internal display logic exists. Otherwise it prefers the active
    	// logic of the installed TimelineDisplay, and falls back to the superclass when the
    	// installed header is not a TimelineDisplay.
    	AxisDisplayLogic logic = getInternalXAxisDisplayLogic();
        
        if (logic == null){
            return null;
        }
        
        TimelineDisplay timeline = getTimelineDisplay();
        if (timeline != null) {
            return timeline.getActiveAxisDisplayLogic();
        }
        return super.getXAxisDisplayLogic();
    }
    
    public TimelineDisplay getTimelineDisplay()
    {
    	// Yields the installed header only when it is a TimelineDisplay; otherwise yields null.
    	if (_fixedXAxisHeader instanceof TimelineDisplay)
    		return (TimelineDisplay)_fixedXAxisHeader;
    	return null;
    }
    
    //This returns either a HourlyTimelineDisplayLogic (in which case this is a shadow object)
    //or a particular ActiveAxisDisplayLogic which is maintained by the current TimelineDisplay.
    @Override
    protected AxisDisplayLogic getInternalXAxisDisplayLogic() {
    	// Identity comparison: while the secondary header is showing, the shadow hourly logic
    	// built in initXBorder is used.
    	if (_fixedXAxisHeader == _secondaryXAxisHeader) {
    		return _secondaryXAxisDisplayLogic;
    	}
        // Any header other than the secondary one is assumed to be a TimelineDisplay here.
        return ((TimelineDisplay)_fixedXAxisHeader).currentAxisDisplayLogic(); 
    }

    @Override
    protected void initializeDisplayMenu(PluginMenuBuilder builder)
    {
        super.initializeDisplayMenu(builder);
        
        //Initial state
        PluginMenuComponent defaultDateBehavior = buildDefaultDateBehavior();
        // The date reset entry comes first. Its right-click popup is attached in
        // addSecondaryDateBehavior.
        builder.add(defaultDateBehavior);
        // Flow-time toggle starts unselected. Each toggle goes through setShowFlowTime, which
        // posts an x-axis change event.
        _flowTimeToggle = PluginMenuComponent.createToggle("flowtime", PlotGuiUtil.DATE_TIME_ICON, 
        												   "Show Flow Time", 
                                                           "Show flow time on the x-axis", 
                                                           false, SetShowFlowTime());
        
        builder.add(_flowTimeToggle);
        
        builder.add(_flowTimeToggle);
        //time collapse is only offered when minutes are the smallest units
        if (!ShaiCalendar.SUPPORT_MILLISECONDS) {
            // The collapse toggle also starts unselected. Its listener routes into
            // setCollapseDownTime, which is guarded against re-entry.
            _collapseToggle = PluginMenuComponent.createToggle("collapsedowntime", PlotGuiUtil.COLLAPSE_ICON, 
                                                              "Collapse Down Time", COLLAPSE_TOGGLE_TOOLTIP_DEFAULT, 
                                                              false, SetCollapseDownTime());
            
            builder.add(_collapseToggle);
        }
        
        //set zoom functions
        builder.add(PluginMenuComponent.create("zoomfull", PlotGuiUtil.FIT_TO_SIZE_ICON, "Zoom Out to Fit", 
                                               "Zoom out to fit full time span", 
                                               new ActionListener(){
                                                   @Override
                                                   public void actionPerformed(ActionEvent ev){
                                                       // Zoom-to-fit is delegated to the temporal plot
                                                       // logic, so the panel's logic must be a
                                                       // TemporalPlotLogic.
                                                       TemporalPlotLogic<?,?> temporalLogic = (TemporalPlotLogic<?, ?>)getPlotPanel().getLogic();
                                                       temporalLogic.zoomOutToFitFullTimeSpan();
                                                   }
                                               }));
                
        builder.add(PluginMenuComponent.create("zoomorig", PlotGuiUtil.VIEW_1_1_ICON, "Zoom 1:1", 
                                               "Zoom to the original scale", 
                                               new ActionListener(){
                                                   @Override
                                                   public void actionPerformed(ActionEvent ev){
                                                       // Restores the scale of whichever x-axis logic is
                                                       // current, collapsed or not.
                                                       TemporalAxisLogic xLogic = (TemporalAxisLogic)getPlotPanel().getLogic().getXAxisLogic();
                                                       xLogic.restoreOriginalScale();
                                                   }
                                               }));
    }
    
    protected boolean isShowingFlowTime(){
        return _showingFlowTime;
    }
    
    /**
     * Shows the given reason as the tooltip while the collapse option is unavailable.
     */
    void disableCollapseToggle(String tooltip) {
        _collapseToggle.setEnabled(false);
        _collapseToggle.setToolTipText(tooltip);
    }

    void enableCollapseToggle() {
        _collapseToggle.setEnabled(true);
        // Resets the tooltip to the default text that was set when the toggle was created.
        _collapseToggle.setToolTipText(COLLAPSE_TOGGLE_TOOLTIP_DEFAULT);
    }
    
    private ToggleListener SetShowFlowTime(){
        return new ToggleListener(){
            @Override
            public void toggled(boolean input){
                setShowFlowTime(input);
            }
        };
    }
    
    protected void setShowFlowTime(boolean showFlowTime) {
        _showingFlowTime = showFlowTime;
        // Nothing is redrawn directly. The PlotAxisLogicChangedEvent posted next lets listeners
        // re-read isShowingFlowTime.
        TemporalAxisLogic axisLogic = (TemporalAxisLogic)_plotPanel.getLogic().getXAxisLogic();
        axisLogic.postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.X, false));
    }
    
    
    private ToggleListener SetCollapseDownTime(){
        return new ToggleListener(){
            @Override
            public void toggled(boolean input){
                setCollapseDownTime(input);
            }
        };
    }
    
    
    public void setCollapseDownTime(boolean collapse) {
        // Acts only when not re-entered from its own toggle update and when the requested state
        // differs from the current one.
        if (_ignoreCollapseDownTimeCalls == false && _downTimeCollapsed != collapse) { //don't react if nothing has changed
            SchedulingPlotLogic logic = getPlotPanel().getLogic();
            //a few lines to keep the center of the screen roughly the same before and after collapsing
            int hscrollPosition = _scrollPane.getHorizontalScrollBar().getValue();
            int hscrollWidth = _scrollPane.getViewport().getWidth() / 2;
            Date savedLocation = ((TemporalAxisLogic) logic.getXAxisLogic()).getAxisLocation(hscrollPosition + hscrollWidth / 2);
            if (collapse) { //collapse the down time
                // The current logic is saved before being replaced, so a later uncollapse can put
                // it back.
                _savedLogic = (TemporalAxisLogic) logic.getXAxisLogic();
                DisplayCalendarProvider calendarProvider = getDisplayCalendarProvider();
                // The collapsed logic starts at the saved logic's scale and reuses the display
                // calendar provider and the same event handler.
                TemporalAxisLogic axisLogic = new CollapsedTemporalAxisLogic(logic.getDisplayLogic(), 
                                                                             _savedLogic.getScale(), 
                                                                             calendarProvider,
                                                                             _savedLogic.getEventHandler());
                logic.setXAxisLogic(axisLogic);
                // Headers are rebuilt after the swap so they bind to the new x-axis logic.
                initXBorder();
                logic.postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.X, false));
            } else { //restore the saved state   
                TemporalAxisLogic axisLogic = (TemporalAxisLogic) logic.getXAxisLogic();
                // Copies any zoom done while collapsed back into the original logic before
                // restoring it.
                _savedLogic.setScale(axisLogic.getScale()); //update the scale
                logic.setXAxisLogic(_savedLogic);
                initXBorder();
                logic.postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.X, false));
            }
            // The date is converted back to a pixel with the newly installed logic, since pixel
            // positions differ between collapsed and normal axes.
            int savedCenter = ((TemporalAxisLogic) logic.getXAxisLogic()).getScreenLocation(savedLocation);
            final int newHscroll = savedCenter - hscrollWidth / 2;
            // Deferred with invokeLater, so the scroll bar is set only after events already queued
            // on the event thread have been handled.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    _scrollPane.getHorizontalScrollBar().setValue(newHscroll);
                }
            });
            // The state is recorded before the toggle is synced, so the comparison below uses the
            // new value.
            _downTimeCollapsed = collapse;
            
            // If the call didn't come from the button, force the button state as well,
            // without reacting to the resulting toggle call.
            _ignoreCollapseDownTimeCalls = true;
            // setSelected fires the toggle listener. The guard flag set just above makes that call
            // return without doing anything.
            if (_collapseToggle.isSelected() != _downTimeCollapsed) {
                _collapseToggle.setSelected(_downTimeCollapsed);
            }
            _ignoreCollapseDownTimeCalls = false;
        }
    }
    
    public DisplayCalendarProvider getDisplayCalendarProvider(){
    	// Same lazy creation as in createXAxisDisplay, here reaching the data model through the
    	// plot logic.
    	if (_calendarProvider == null){
            _calendarProvider = createDisplayCalendarProvider(getPlotPanel().getLogic().getGuiDataModel());
    	}
        return _calendarProvider;    	
    }

    protected DisplayCalendarProvider createDisplayCalendarProvider(SchedulingGuiDataModel dataModel){
        PlotDefinition plotDef = getPlotPanel().getLogic().getDisplayLogic().getPlotDefinition();
        // The provider is built from the data model and the current plot definition, and init must
        // run before it is handed out.
        DisplayCalendarProvider calendarProvider = new DisplayCalendarProvider(dataModel, plotDef, getEventHandler());
        calendarProvider.init();
        return calendarProvider;
    }
    

    protected String showSnapshotDialog(String currentSelectionId) {
        // The list of choices always begins with SnapshotName.NONE, even when the model reports no
        // snapshots (null).
        List<SnapshotName> snapshots = _dataModel.getSnapshotNames();
        List<SnapshotName> choices = Lists.newArrayList();
        choices.add(SnapshotName.NONE);

        if (snapshots != null) {
            choices.addAll(snapshots);
        }
        // we are looking for a match between the explicitly passed-in and existing
        // snapshot selection id
        SnapshotName currentSelection = null;
        for (SnapshotName choice : choices) {
            // Objects.equal is null-safe, so a null id can match a choice whose unique id is null.
            // With no match, the dialog opens with nothing preselected.
            if (Objects.equal(choice.getUniqueId(), currentSelectionId)) {
                currentSelection = choice;
                break;
            }
        }
        SnapshotName snapshotName = (SnapshotName) JOptionPane.showInputDialog(this, "Select snapshot to compare with", "Snapshot Comparison",
                                                                               JOptionPane.INFORMATION_MESSAGE, null, choices.toArray(new SnapshotName[0]),
                                                                               currentSelection);
        // A cancelled dialog returns null, which is reported as SnapshotName.NULL_ID. Otherwise
        // the chosen snapshot's unique id is returned.
        return (snapshotName == null) ? SnapshotName.NULL_ID : snapshotName.getUniqueId();
    }
    
    /**
     * Generates a button/menu pair for a vertical spacing button based on the
     * given component which will be displayed in a pop-up window.  
     * The component should include both the spinner and an appropriate descriptive label.
     * 
     * @param spacingPanel The panel containing the spacing spinner(s).
     * @param menuKey The key of the created menu component.
     * 
     * @return The PluginComponent consisting of both a tool bar button and a menu item which will 
     * 		   trigger a pop up containing the vertical spacing spinner(s).
     */
    protected PluginMenuComponent createVerticalSpacingButton(JComponent spacingPanel, String menuKey) {
        // The toggle button shows the spacing panel in a popup below itself. The menu item shows
        // the same panel in a message dialog instead.
        final JToggleButton spacingButton = new JToggleButton(PlotGuiUtil.COMPRESS_ICON);
        spacingButton.setToolTipText("Adjust the vertical space between plot elements");
        
        spacingButton.addItemListener(new ItemListener() {
            private JPopupMenu _popupMenu = null;
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The popup is built only on selection and only when none is open. The panel then
                // gets focus so that losing focus can close it.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (_popupMenu == null) {
                        Component source = (Component) e.getSource();
                        _popupMenu = new JPopupMenu();
                        _popupMenu.setLayout(new BorderLayout());
                        _popupMenu.add(spacingPanel, BorderLayout.CENTER);                   
                        _popupMenu.show(source, 0, source.getHeight());
                        spacingPanel.grabFocus();
                    }
                } 
                else if (_popupMenu != null) {
                    // Deselecting hides the popup and drops it, so the next selection builds a
                    // fresh one.
                    if (e.getStateChange() == ItemEvent.DESELECTED) {
                        _popupMenu.setVisible(false);
                        _popupMenu = null;
                    } 
                } 
            }
        });
        
        JMenuItem menuItem = new JMenuItem("Vertical Spacing", spacingButton.getIcon());
        menuItem.setToolTipText(spacingButton.getToolTipText());  
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {                
                // Here the panel is shown in a modal message dialog parented by the DialogManager
                // rather than in a popup.
                JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(), spacingPanel, 
                                              "Adjust Vertical Spacing", 
                                              JOptionPane.PLAIN_MESSAGE, null);
            } 
        });
        
        // Pop up disappears when we lose focus
        spacingPanel.setFocusable(true);
        spacingPanel.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) { }
            
            @Override
            public void focusLost(FocusEvent e) {
                // If focus moves to the button itself, the button's own click toggles it. Any
                // other focus loss deselects the button, which closes the popup through the item
                // listener.
                if (e.getOppositeComponent() != spacingButton) {
                    spacingButton.setSelected(false);
                } 
            } 
        });
        
        // Wraps one menu item and one toolbar button under the given key.
        return new PluginMenuComponent(menuKey, Collections.singleton(menuItem),
                						       Collections.singleton((JComponent) spacingButton));
    }
    
    
	protected PluginMenuComponent buildDefaultDateBehavior(){
		PluginMenuComponent basisBehavior = null;
		// The reset button's action depends on ConfigObject.DOMAIN: one particular value gets
		// scroll-to-now, and every other value gets a reset of the start and end dates.
		if (ConfigObject.DOMAIN.equals("Sample Enterprises LLC")) {
			basisBehavior = PluginMenuComponent.create("resetdates", PlotGuiUtil.RESET_DATES_ICON, "Move to Current Time", "Scroll to the current date/time", new MoveToNowHelper());
		} else {
			basisBehavior = PluginMenuComponent.create("resetdates", PlotGuiUtil.RESET_DATES_ICON, "Reset Start/End Date", "Reset start and end dates to the outer extents of the data", new DateSetHelper());
		}
		
		// Whichever action is chosen, the right-click popup offers both.
		addSecondaryDateBehavior(basisBehavior);
    	
		return basisBehavior;
	}
    
    protected void addSecondaryDateBehavior(PluginMenuComponent primaryBehavior){
    	// The popup holds both date actions. The manager is attached as a mouse listener to each
    	// toolbar component of the given entry.
    	PopupMenuManager pmManager = new PopupMenuManager(new PopupMenuManager.DefaultHelper(){
			@Override
			public JPopupMenu buildPopupMenu(MouseEvent e){
				JPopupMenu popupMenu = new JPopupMenu();
				popupMenu.add(GuiUtil.createMenuItem("Scroll to Current Time", new MoveToNowHelper(), '0'));
				popupMenu.add(GuiUtil.createMenuItem("Reset Start/End Date", new DateSetHelper(), '0'));
				return popupMenu;
			}
    	});
    	
    	for (JComponent toolbarComponent : primaryBehavior.getToolBarComponents()) {
			toolbarComponent.addMouseListener(pmManager);
		}
    }


    protected class MoveToNowHelper implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            ShaiCalendar startDate = new ShaiCalendar(true, true);
            SchedulingPlotLogic plotLogic = (SchedulingPlotLogic) _plotPanel.getLogic();
            // If the date is not visible, the user is asked before the displayed range is changed;
            // a refusal does nothing. If it is already visible, the plot just scrolls to it.
            if (startDate != null) {
                if (!plotLogic.isDateVisible(startDate)) {
                    int response = JOptionPane.showConfirmDialog(TemporalPlotDisplay.this,
                            "Change the displayed week so that " + new SimpleDateFormat("yyyy-MM-dd").format(startDate.getTime())
                                    + " is visible?", "Change Display Time", JOptionPane.YES_NO_OPTION);
                    if (response == JOptionPane.YES_OPTION) {
                        plotLogic.ensureDateVisible(startDate);
                    }
                }
                else {
                    plotLogic.scrollToDate(startDate);
                }
            }
        }
    }
    
    protected class DateSetHelper implements ActionListener {
    	@Override
    	public void actionPerformed(ActionEvent e){
            TemporalPlotLogic<?,?> temporalLogic = (TemporalPlotLogic<?, ?>)getPlotPanel().getLogic();
            // Recomputes the display start and end dates through the temporal plot logic.
            temporalLogic.initDisplayDates();

    	}
    }

}
