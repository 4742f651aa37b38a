/*
 * Hosts two plugin tabs in a JSplitPane, the top as its left component and the bottom as its
 * right. A vertical toolbar holds two popup buttons that list the registered plugin titles and
 * load the chosen one into a pane. Lifecycle calls such as finishing initialization and closing
 * are forwarded to both children. The children's state and the split orientation are saved and
 * restored with the tab's own state, and the children are combined for printing and image export.
 * Replacing a child closes it unless a swap is running, moves its starfish plot to the new tab and
 * notifies the parent-tab listeners. init must run before a child is set, because the setters use
 * the split pane that init creates.
 */
package com.drarator.aurora.ui.plugins.split;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.ImageExportUtil;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.ui.view.ObservableParentTab;
import com.drarator.aurora.ui.view.ObservableParentTabListener;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.plugins.starfish.component.StarfishPlotPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class SplitAuroraTab extends PrintableAuroraTab implements ObservableParentTab {	
	private static final long serialVersionUID = -4454182442573460101L;

	public static final PluginMetadata METADATA = PluginMetadata.create("title", "Split Tab");
	
    /**
     * The orientation of the split pane.
     */
    private int _orientation;

	/**
	 * The split pane between the tabs.
	 */
	protected JSplitPane _splitPane = null;
	
    /**
     * The top tab.
     */
    private AuroraTab _topTab = null;
    
    /**
     * The bottom tab.
     */
    private AuroraTab _bottomTab = null;
	
	/**
	 * The data model.
	 */
	private SchedulingGuiDataModel _dataModel;
	
	/**
	 * The config object.
	 */
	private ConfigObject _config;
	
	/**
	 * The printer settings.
	 */
	private PrinterSettings _printerSettings = null;
	
	/**
	 * All done with GUI initialization?
	 */
	protected boolean _initializationComplete;
	
	/**
	 * Whether we're swapping displays.
	 */
	protected boolean _swappingDisplays = false;
	
	/**
	 * Every notification loops over a copy of this list, so a listener may add or remove listeners
	 * during a callback.
	 */
	private final List<ObservableParentTabListener> _parentTabListeners = Lists.newArrayList();
	
    /**
     * Constructor.
     */
	public SplitAuroraTab() {
		// With a vertical split the left component is drawn above the right one, which is why they
		// are treated as top and bottom.
		this(JSplitPane.VERTICAL_SPLIT);
	}
	
	public SplitAuroraTab(int orientation) {
		_orientation = orientation;
		// The flag stays false until completeInitialization, and until then the setters skip the
		// validate call.
		_initializationComplete = false;
	}
	
	@Override
	public void init(final SchedulingGuiDataModel dataModel, final ConfigObject config) {
		super.init(dataModel, config);
		setLayout(new BorderLayout());
		_dataModel = dataModel;
		_config = config;
		
        _printerSettings = null;
        
		// The split pane must exist before populateToolBar, since menu actions and
		// setTopTab/setBottomTab add components to it.
		initSplitPane();
		
		final JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
        toolBar.setFloatable(false);
		populateToolBar(toolBar);
		toolBar.setOrientation(JToolBar.VERTICAL);
        add(toolBar, BorderLayout.WEST);
	}
	
	@Override
	protected void completeInitialization() {
		// Children finish initializing after this tab. The flag is set last, so tabs set before
		// this point are not validated.
		super.completeInitialization();
		
		if (_topTab != null) {
			_topTab.completeInitializationThreadSafe();
		}
		
		if (_bottomTab != null) {
			_bottomTab.completeInitializationThreadSafe();
		}
		_initializationComplete = true;
	}
	
	private void initSplitPane() {
		// On re-init, as restoreState does when the orientation changes, the old pane and its
		// children are detached before a new pane takes its place in the center.
		if (_splitPane != null) {
			_splitPane.removeAll();
			remove(_splitPane);
		}
		_splitPane = new JSplitPane(_orientation);
		// A weight of 0.5 divides extra space evenly between the two panes when the tab is
		// resized.
		_splitPane.setResizeWeight(0.5);
		_splitPane.setOneTouchExpandable(true);
		add(_splitPane, BorderLayout.CENTER);
	}
	
	@Override
	public void closing() {
		// Children are closed before the tab itself.
		if (_topTab != null) {
			_topTab.closing();
		}
		
		if (_bottomTab != null) {
			_bottomTab.closing();
		}
		super.closing();
	}
	
    public void setTopTab(final AuroraTab tab) {
    	StarfishPlotPlugin starfishPlot = null;
    	// During a swap the old tab is neither closed nor asked for its starfish plot, so no
    	// starfish plot is carried over.
    	if (_topTab != null && !_swappingDisplays) {
    		_topTab.closing();
    		starfishPlot = trackStarfishPlot(_topTab);
    	}
    	// Listeners hear about the removal even during a swap.
    	if (_topTab != null) notifyTabChildRemoved(_topTab);
        _topTab = tab;
        _splitPane.setLeftComponent(tab);
        // The validate call only happens after initialization and only for plot plugins. A null
        // tab clears the pane.
        if (_initializationComplete && tab instanceof AbstractPlotPlugin) {
        	// Need to call validate on the dockable to get it to perform layout initially.
        	validate();
        }
        // The carried starfish plot is pointed at the new tab after the field is updated, so a
        // null new tab makes null its originator.
        if (starfishPlot != null) starfishPlot.setOriginator(_topTab);
        if (_topTab != null) notifyTabChildAdded(_topTab);
        // Listeners get the changed event on every call, even when the new tab is null.
        notifyTabsChanged();
    }
    
    public void setBottomTab(final AuroraTab tab) {
    	StarfishPlotPlugin starfishPlot = null;
    	// Mirrors setTopTab for the right component: the old tab is closed and its starfish plot
    	// is moved unless a swap is running.
    	if (_bottomTab != null && !_swappingDisplays) {
    		_bottomTab.closing();
    		starfishPlot = trackStarfishPlot(_bottomTab);
    	}
    	if (_bottomTab != null) notifyTabChildRemoved(_bottomTab);
        _bottomTab = tab;
        _splitPane.setRightComponent(tab);
        if (_initializationComplete && tab instanceof AbstractPlotPlugin) {
        	// Need to call validate on the dockable to get it to perform layout initially.
        	validate();
        }
        if (starfishPlot != null) starfishPlot.setOriginator(_bottomTab);
        if (_bottomTab != null) notifyTabChildAdded(_bottomTab);
        notifyTabsChanged();
    } 
    
    public AuroraTab getTopTab() {
    	return _topTab;
    }
    
    public AuroraTab getBottomTab() {
    	return _bottomTab;
    }
    
    @Override
    public PrinterSettings getPrinterSettings() {
    	return _printerSettings;
    }
    
    @Override
    public void setPrinterSettings(final PrinterSettings settings) {
    	_printerSettings = settings;
    }
    
    protected AuroraTab loadPlugin(boolean topPane, String pluginTitle) {
    	// If the manager returns null, both panes stay as they are and the caller gets null.
    	final AuroraTab tab = GuiFacade.getAuroraTabManager().instantiatePluginByName(pluginTitle, pluginTitle, isInEditTab(), _dataModel, _config);
    	if (tab != null) {
    		if (topPane) setTopTab(tab);
    		else setBottomTab(tab);
    	}
    	return tab;
    }

    protected AuroraTab loadPluginByName(boolean topPane, String classname) {
    	// Same as loadPlugin, except the plugin is looked up by class name.
    	final AuroraTab tab = GuiFacade.getAuroraTabManager().instantiatePluginByName(classname, isInEditTab(), _dataModel, _config);
    	if (tab != null) {
    		if (topPane) setTopTab(tab);
    		else setBottomTab(tab);
    	}
    	return tab;
    }
    
    protected AuroraTab loadPlugin(boolean topPane, UIPluginState pluginState) {
    	// The tab is built from saved state and placed like the other loaders; setting it closes
    	// the tab it replaces unless a swap is running.
    	final AuroraTab tab = GuiFacade.getAuroraTabManager().instantiatePluginByState(pluginState, isInEditTab(), _dataModel, _config);
    	if (tab != null) {
    		if (topPane) setTopTab(tab);
    		else setBottomTab(tab);
    	}
    	return tab;
    }
    
    protected void populateToolBar(final JToolBar toolBar) {
    	// Both menus are built once, during init, so a title registered later is not listed.
    	final JPopupMenu topMenu = createTabSelectionMenu(true);
    	final JPopupMenu bottomMenu = createTabSelectionMenu(false);
    	final PopupMenuButton topButton = new PopupMenuButton(getTopPaneIcon(), topMenu);
    	final PopupMenuButton bottomButton = new PopupMenuButton(getBottomPaneIcon(), bottomMenu);
    	topButton.setToolTipText("Select the plugin to display in the top pane");
    	bottomButton.setToolTipText("Select the plugin to display in the bottom pane");
    	toolBar.add(topButton);
    	toolBar.add(bottomButton);
    }
    
    protected Icon getTopPaneIcon() {
    	return PlotGuiUtil.TOP_PANE_ICON;
    }
    
    protected Icon getBottomPaneIcon() {
    	return PlotGuiUtil.BOTTOM_PANE_ICON;
    }
    
	private JPopupMenu createTabSelectionMenu(final boolean topPane) {
		final JPopupMenu menu = new JPopupMenu();

		final AuroraTabManager tabMgr = GuiFacade.getAuroraTabManager();
		for (final String pluginTitle : tabMgr.getPluginTitles()) {
			ActionListener loadPluginAction = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each menu item loads its plugin by title into the pane this menu belongs to.
					loadPlugin(topPane, pluginTitle);
				}
			};
			final JMenuItem menuItem = GuiUtil.createMenuItem(pluginTitle, loadPluginAction);
			menu.add(menuItem);
		}

		return menu;
	}

	private StarfishPlotPlugin trackStarfishPlot(AuroraTab tab) {
		// A scheduling plot plugin provides the starfish plot from its display, and a tabular
		// editor provides its own; any other tab gives null.
		if (tab instanceof SchedulingPlotPlugin) return ((SchedulingPlotPlugin) tab).getPlotDisplay().getStarfishPlotPlugin();
		if (tab instanceof TabularEditor) return ((TabularEditor) tab).getStarfishPlotPlugin();
		return null;
	}
	
	// State persistence methods

	@Override
	protected UIPluginState createState() {
		return new SplitAuroraTabState();
	}
	
	@Override
	protected void buildState(final UIPluginState state) {
		super.buildState(state);

		SplitAuroraTabState splitState = (SplitAuroraTabState) state;
		splitState._printerSettings = _printerSettings;
		// Each child creates and fills its own state object. An empty pane leaves its field unset,
		// and restoreState then skips that pane.
		if (_topTab != null) {
			UIPluginState topState = _topTab.createStateExternal();
			_topTab.buildStateExternal(topState);
			splitState._topState = topState;
		}
		if (_bottomTab != null) {
			UIPluginState bottomState = _bottomTab.createStateExternal();
			_bottomTab.buildStateExternal(bottomState);
			splitState._bottomState = bottomState;
		}
		
		splitState._orientation = _orientation;
	}
	
	@Override
	public void restoreState(final UIPluginState state) {
		final Cursor origCursor = GuiFacade.getMainWindow().getCursor();
		// The wait cursor stays up while the children are rebuilt, and the original cursor is put
		// back at the end.
		GuiFacade.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		super.restoreState(state);
		
		SplitAuroraTabState splitState = (SplitAuroraTabState) state;
		setPrinterSettings(splitState._printerSettings);
		// When the orientation changes the pane is rebuilt before the children are loaded, so they
		// land in the new pane.
		if (splitState._orientation != _orientation) {
			_orientation = splitState._orientation;
			initSplitPane();
		}
		UIPluginState topState = splitState._topState;
		if (topState != null) {
			// Loading into a pane replaces its current tab through setTopTab or setBottomTab.
			loadPlugin(true,topState);
		}
		UIPluginState bottomState = splitState._bottomState;
		if (bottomState != null) {
			loadPlugin(false,bottomState);
		}
		
		GuiFacade.getMainWindow().setCursor(origCursor);
	}
	
	// Printing methods
	
	@Override
	public JComponent getPrintableComponent() {
		JComponent topComponent = null;
		JComponent bottomComponent = null;
		if (_topTab instanceof PrintableAuroraTab) topComponent = ((PrintableAuroraTab)_topTab).getPrintableComponent();
		if (_bottomTab instanceof PrintableAuroraTab) bottomComponent = ((PrintableAuroraTab)_bottomTab).getPrintableComponent();
		
		// With both children printable, the result is one stacked component. With one, that
		// child's component is returned as is, and with none the result is null.
		if (topComponent != null && bottomComponent != null) {
			return new PrintableSplitPanel(topComponent, bottomComponent);
		} else if (topComponent != null) {
			return topComponent;
		} else if (bottomComponent != null) {
			return bottomComponent;
		}
		return null;
	}
	
	@Override
	public JComponent getPrintableColumnHeader() {
		return null;
	}

	
	// Export methods
	
	/**
	 * Gets an image usable for exporting/print screening.
	 * @return an image for exporting.
	 */
	@Override
	public BufferedImage getExportableImage(int startProgress, int endProgress, boolean sendProgress) {
		List<PrintableAuroraTab> tabs = new ArrayList<PrintableAuroraTab>();
		if (_topTab instanceof PrintableAuroraTab) tabs.add((PrintableAuroraTab)_topTab);
		if (_bottomTab instanceof PrintableAuroraTab) tabs.add((PrintableAuroraTab)_bottomTab);
		// One printable child supplies its own image, two are combined by ImageExportUtil, and
		// none gives null.
		if (tabs.size() == 1) return tabs.get(0).getExportableImage(startProgress,endProgress,sendProgress);
		if (tabs.size() == 2) return ImageExportUtil.generateImage(tabs, startProgress, endProgress,sendProgress);
		return null;
	}
	
	@Override
	public boolean canTransferToSplitDisplay() {
		return false;
	}
	
	// Private class that lets us print/export two split components together
	
	private static class PrintableSplitPanel extends JComponent {
		/** Serialization version string **/
		private static final long serialVersionUID = -1827276219665147867L;
		/**
		 * Paints the two components one above the other at their preferred sizes for printing.
		 */
		private final Component _component1;
		private final Component _component2;
		
		public PrintableSplitPanel(Component component1, Component component2) {
			this._component1 = component1;
			this._component2 = component2;
		}

		@Override
		public Dimension getPreferredSize() {
			// Example: components of 300x100 and 250x200 give a preferred size of 300x300.
			return new Dimension(Math.max(_component1.getPreferredSize().width, _component2.getPreferredSize().width),
					_component1.getPreferredSize().height + _component2.getPreferredSize().height);
		}

		@Override
		public void paint(Graphics g) {
			// The first component is painted at the origin and clipped to its preferred size. The
			// second starts at the first's preferred height, for example y = 100 above.
			Graphics g1 = g.create(0,0,_component1.getPreferredSize().width, _component1.getPreferredSize().height);
			_component1.paint(g1);
			g1.dispose();
			
			Graphics g2 = g.create(0,_component1.getPreferredSize().height,_component2.getPreferredSize().width, _component2.getPreferredSize().height);
			_component2.paint(g2);
			g2.dispose();
		}
	}
	
	protected void notifyTabChildRemoved(ObservableChildTab tab) {
		for(ObservableParentTabListener l : Lists.newArrayList(_parentTabListeners)) {
			l.childTabRemoved(this, tab);
		}
	}
	
	protected void notifyTabChildAdded(ObservableChildTab tab) {
		for(ObservableParentTabListener l : Lists.newArrayList(_parentTabListeners)) {
			l.childTabAdded(this, tab);
		}
	}
	
	protected void notifyTabsChanged() {
		for(ObservableParentTabListener l : Lists.newArrayList(_parentTabListeners)) {
			l.childTabsChanged(this);			
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarator.aurora.ui.view.ObservableParentTab#addParentTabListener(com.drarator.aurora.ui.view.ObservableParentTabListener)
	 */
	@Override
	public void addParentTabListener(ObservableParentTabListener l) {
		// Duplicates are not checked, so a listener added twice is called twice. remove takes out
		// one occurrence.
		_parentTabListeners.add(l);
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarator.aurora.ui.view.ObservableParentTab#removeParentTabListener(com.drarator.aurora.ui.view.ObservableParentTabListener)
	 */
	@Override
	public void removeParentTabListener(ObservableParentTabListener l) {
		_parentTabListeners.remove(l);
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarator.aurora.ui.view.ObservableParentTab#getChildTabs()
	 */
	@Override
	public Iterable<? extends ObservableChildTab> getChildTabs() {
		// Only the panes that hold a tab are returned, top first and then bottom.
		return Iterables.filter(Arrays.asList(getTopTab(), getBottomTab()), Predicates.notNull());
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarator.aurora.ui.view.ObservableParentTab#isChildTabActive(com.drarator.aurora.ui.view.ObservableChildTab)
	 */
	@Override
	public boolean isChildTabActive(ObservableChildTab child) {
		// Returns true for any argument, so every child counts as active.
		return true;
	}
}
