/*
 * Base class for plot tabs. `init` builds the event handler, display logic, both axis logics, plot
 * logic, panel, display and data-model listener through abstract factory methods, in a fixed
 * order, and then lays the display's panels, toolbar and menu into the tab. An optional
 * PluginInitializationHelper, read from the config under PLUGIN_INITIALIZER, finishes the plot
 * logic and decides whether it is ready for entities; that readiness is then passed on to the
 * listener. When the tab becomes selected or unselected, the plot logic's event handler is moved
 * to the foreground or background. A nested delegate records each non-empty plot selection as a
 * history item and restores it on navigation. `closing` tears the parts down in
 * creation-independent order.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.DataModelListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.printing.PrintablePlotDisplayPanel;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.view.filter.predicates.IsInPrespecifiedSet;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindProvider;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.PlotFindStrategy;
import com.drarator.aurora.ui.view.helpers.ScrollingToolBarPanel;
import com.drarator.aurora.ui.view.history.HistoryItem;
import com.drarator.aurora.ui.view.history.HistoryItemProvider;
import com.drarator.aurora.ui.view.history.HistoryNavigationManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public abstract class AbstractPlotPlugin extends PrintableAuroraTab implements FindProvider, HistoryItemProvider
{
	/**
	 * The UID.
	 */
	private static final long serialVersionUID = 7908172340981723L;
	
	public static final PluginMetadata METADATA = PluginMetadata.create(
			"title", "Abstract Plot Plugin");
	
	protected SchedulingGuiDataModel _dataModel;
	protected PlotLogic _plotLogic;
	protected PlotPanel _plotPanel;
	protected PlotDisplay _plotDisplay;
	protected PlotDisplayLogic _displayLogic;
	protected PlotEventHandler _eventHandler;
	protected JToolBar _toolBar;
	protected JMenu _menu;
	protected PrinterSettings _printerSettings;

	private DataModelListener _modelListener;
	private ConfigObject _config;
	private boolean _tabSelected;
	
	/**
	 * Created together with the plugin but touches the plot panel only when a history manager is
	 * set, so that call has to come after `init` has created the panel.
	 */
	private HistoryItemProviderDelegate _historyItemProviderDelegate = new HistoryItemProviderDelegate(this);
	
	/**
	 * Config key under which `initPlotLogic` looks for a PluginInitializationHelper.
	 */
	public static final String PLUGIN_INITIALIZER  = "plugin initializer";

	public AbstractPlotPlugin()
	{
		setLayout(new BorderLayout());
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config)
	{
		super.init(dataModel, config);
  
		_dataModel = dataModel;
		_config = config;
		_tabSelected = false;
	    _printerSettings = null;

	    // Create the various logic components for the plugin.
		_eventHandler = createPlotEventHandler();
		_displayLogic = createPlotDisplayLogic();
		// The axis logics are built before the plot logic because `createPlotLogic` receives them;
		// they are configured for the plugin only further down.
		AxisLogic<?> xAxisLogic = createXAxisLogic();
		AxisLogic<?> yAxisLogic = createYAxisLogic();
		_plotLogic = createPlotLogic(xAxisLogic, yAxisLogic);
		// A subclass may return no plot logic; then `setPlugin` and `initPlotLogic` are skipped
		// and the listener below is told the plot is not ready.
		if (_plotLogic != null)
		{
			_plotLogic.setPlugin(this);
			initPlotLogic(config);
		}
		
		// Create the components.
		_plotPanel = createPlotPanel();
		_plotDisplay = createPlotDisplay();
		_modelListener = createDataModelListener();
		
		// Unlike the plot logic, the display is dereferenced without a check, so
		// `createPlotDisplay` must not return null.
		_plotDisplay.setPlugin(this);
		// The listener starts from the plot logic's readiness, which `initPlotLogic` has just set
		// from the helper.
		if (_modelListener != null)
			_modelListener.init(_plotLogic== null ? false : _plotLogic.isReadyForEntities());
		

		// Initialize the axis logics.
		if (xAxisLogic != null)
			xAxisLogic.configureForPlugin(this);
		// This runs only after the plot logic, panel and display all exist and the display knows
		// this plugin.
		if (yAxisLogic != null)
			yAxisLogic.configureForPlugin(this);
		
		// Add the components to the GUI.
		addComponents();
	}
	
	protected void configurePlotLogic()
	{
		
	}
	
	/**
	 * Reads the helper from config, so `config` must be non-null, and any other type stored under
	 * the key fails the cast. With a helper, `finalizePlotLogic` runs before readiness is read
	 * from it. Without one, the plot is ready at once. This is called only when `_plotLogic` is
	 * non-null.
	 */
	protected void initPlotLogic(ConfigObject config)
	{

		PluginInitializationHelper initializationHelper = (PluginInitializationHelper)config.getParam(PLUGIN_INITIALIZER);
		
		if (initializationHelper != null)
		{
			initializationHelper.finalizePlotLogic(this);
			_plotLogic.setReadyForEntities(initializationHelper.isPlotReadyForEntities());
		}
		else
		{
			_plotLogic.setReadyForEntities(true);
		}
	}
	
	
	public DataModelListener getDataModelListener()
	{
		return _modelListener;
	}
	
	protected boolean wasStateRestored()
	{
		return false;
	}
	
	/**
	 * The top and bottom control panels are optional, while the display always fills the centre.
	 * The toolbar is wrapped for scrolling and placed above everything; the menu is only kept for
	 * `getMenu` and may be null.
	 */
	private void addComponents()
	{
		JComponent topPanel = _plotDisplay.createTopControlPanel();
		JComponent bottomPanel = _plotDisplay.createBottomControlPanel();
		JPanel mainPanel = new JPanel(new BorderLayout());

		if (topPanel != null)
		{
			mainPanel.add(topPanel, BorderLayout.NORTH);
		}

		if (bottomPanel != null)
		{
			mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		}

		mainPanel.add(_plotDisplay, BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);

		_toolBar = _plotDisplay.createToolBar();
		if (_toolBar != null)
			add(new ScrollingToolBarPanel(_toolBar), BorderLayout.NORTH);
		
		_menu = _plotDisplay.createMenu();
	}

	@Override
	protected void completeInitialization()
	{
		// The superclass finishes first, then the display completes its own setup.
		super.completeInitialization();
		
		getPlotDisplay().completeInitialization();
	}
	
	public PlotEventHandler getEventHandler()
	{
		return _eventHandler;
	}
	
	public PlotDisplay getPlotDisplay()
	{
		return _plotDisplay;
	}
	
	public PlotPanel getPlotPanel()
	{
		return _plotPanel;
	}
	
	public PlotLogic getPlotLogic()
	{
		return _plotLogic;
	}

	@Override
	public PrinterSettings getPrinterSettings()
	{
	    return _printerSettings;
	}

	@Override
	public void setPrinterSettings(PrinterSettings settings)
	{
	    _printerSettings = settings;
	}

	/**
	 * Swapping an axis also rebuilds the matching display border so the new axis is shown. This
	 * needs `init` to have produced a plot logic and display.
	 */
	@SuppressWarnings("rawtypes")
	public void setXAxisLogic(AxisLogic<?> axisLogic)
	{
		_plotLogic.setXAxisLogic(axisLogic);
		_plotDisplay.initXBorder();
	}
	
	@SuppressWarnings("rawtypes")
	public void setYAxisLogic(AxisLogic<?> axisLogic)
	{
		_plotLogic.setYAxisLogic(axisLogic);
		_plotDisplay.initYBorder();
	}

	public PlotDisplayLogic getDisplayLogic()
	{
		return _displayLogic;
	}
	  
	public SchedulingGuiDataModel getDataModel()
	{
		return _dataModel;
	}
	
	public ConfigObject getConfigObject()
	{
		return _config;
	}
	
	@Override
	public JToolBar getToolBar()
	{
		return _toolBar;
	}
	
	@Override
	public JMenu getMenu()
	{
		return _menu;
	}
	
	/**
	 * Display, panel, plot logic and event handler are closed without null checks; only the
	 * listener is optional. The superclass closes last.
	 */
	@Override
	public void closing()
	{
		_plotDisplay.closing();
		_plotPanel.closing();
		_plotLogic.closing();
		_eventHandler.closing();
		if (_modelListener != null)
			_modelListener.unregisterAll();
		super.closing();
	}
	  
	// Factory methods implemented by subclasses.
	protected abstract PlotEventHandler createPlotEventHandler();
	protected abstract AxisLogic<?> createXAxisLogic();
	protected abstract AxisLogic<?> createYAxisLogic();
	@SuppressWarnings("rawtypes")
	protected abstract PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic);
	protected abstract PlotPanel createPlotPanel();
	public abstract DataModelListener createDataModelListener();
	protected abstract PlotDisplay createPlotDisplay();
	protected abstract PlotDisplayLogic createPlotDisplayLogic();
	protected abstract PlotType getPlotType();
	
	// From FindProvider
	@Override
	public FindStrategy createFindStrategy()
	{
		return new PlotFindStrategy(getPlotDisplay());
	}

	// From FindProvider
	@Override
	public JDialog createFindDialog(Window parent)
	{
		return new FindDialog(parent, createFindStrategy(),
				getFindProviderName());
	}

	// From FindProvider
	@Override
	public String getFindProviderName()
	{
		return getTabTitle();
	}
	
	


	// From PrintableAuroraTab
	@Override
	public JComponent getPrintableComponent()
	{
		return new PrintablePlotDisplayPanel(getPlotDisplay());
	}


	// From PrintableAuroraTab
	@Override
	public JComponent getPrintableColumnHeader()
	{
		return null;
	}
	
	@Override
	public BufferedImage getExportableImage(int startProgress, int endProgress, boolean sendProgress)
	{
		return _plotDisplay.getExportableImage(startProgress, endProgress, sendProgress);
	}
	
	@Override
	public List<LinkableSelectionModel> getLinkedSelectionModels() {
		// A fixed one-element list holding the plot panel's selection model.
		return Arrays.asList(new LinkableSelectionModel[]{getPlotPanel().getSelectionModel()});
	}
	
	public boolean isTabSelected()
	{
		return _tabSelected;
	}
	
	/**
	 * Hooks fire only on a change of state. For example, false to true calls `handleTabSelected`,
	 * true to true calls nothing, and true to false calls `handleTabUnselected`. The previous
	 * value must be read before `_tabSelected` is overwritten.
	 */
	@Override
	public void setTabSelected(boolean selected)
	{
		boolean wasSelected = _tabSelected;
		super.setTabSelected(selected);
		_tabSelected = selected;
		if (!wasSelected && selected)
			handleTabSelected();
		else if (wasSelected && !selected)
			handleTabUnselected();
	}
	
	/**
	 * notifies the plot logic to go to the foreground.
	 */
	protected void handleTabSelected()
	{
		// Uses the plot logic's own event handler rather than the `_eventHandler` field.
		_plotLogic.getEventHandler().toForeground();
	}
	
	
	protected void handleTabUnselected()
	{
		_plotLogic.getEventHandler().toBackground();
	}
	
	@Override
	public void setHistoryNavigationManager(HistoryNavigationManager historyNavigationManager)
	{
		_historyItemProviderDelegate.setHistoryNavigationManager(historyNavigationManager);
		
	}

	@Override
	public void navigate(HistoryItem item)
	{
		_historyItemProviderDelegate.navigate(item);	
	}
	
	/**
	 * Records selections as history items and restores them. The selection listener is attached
	 * once, on the first `setHistoryNavigationManager`; later calls only replace the manager.
	 */
	private static class HistoryItemProviderDelegate implements HistoryItemProvider
	{
		private AbstractPlotPlugin _aPlotPlugin;
		private boolean _initialized = false;
		private HistoryNavigationManager _historyNavigationManager;
		private MyHistoryItemCreator _historyItemCreator;
		
		private HistoryItemProviderDelegate(AbstractPlotPlugin aPlotPlugin)
		{
			_aPlotPlugin = aPlotPlugin;
		}

		@Override
		public void setHistoryNavigationManager(HistoryNavigationManager historyNavigationManager)
		{
			// The guard keeps repeated manager changes from registering a second listener, which
			// would record each selection twice.
			if (!_initialized)
			{
				_historyItemCreator = new MyHistoryItemCreator();
				_aPlotPlugin.getPlotPanel().getSelectionModel().addSelectionListener(_historyItemCreator);
				_initialized = true;
			}
			
			_historyNavigationManager = historyNavigationManager;
		}

		@Override
		public void navigate(HistoryItem item)
		{
			// Only items made by this delegate are accepted; any other HistoryItem fails this
			// cast.
			MyHistoryItem hItem = (MyHistoryItem)item;
			PlotSelectionModel psm = _aPlotPlugin.getPlotPanel().getSelectionModel();
			
			psm.setSelection(hItem._selectedElements);
			
		}
		
		/**
		 * On each selection change it snapshots the current selection into a new list, so later
		 * selection changes do not alter stored items. Empty selections are not recorded, and
		 * nothing is recorded before a manager is set.
		 */
		private class MyHistoryItemCreator implements ElementSelectionListener
		{
			@Override
			public void selectionUpdated(ElementSelectionEvent event)
			{
				PlotSelectionModel psm = _aPlotPlugin.getPlotPanel().getSelectionModel();
				List<PlotElement> selection = Lists.newArrayList(psm.getSelectedElements());
				
				if (!selection.isEmpty() && _historyNavigationManager != null)
				{
					MyHistoryItem hItem = new MyHistoryItem();
					hItem._selectedElements = selection;
					_historyNavigationManager.addHistoryItem(hItem);
				}				
			}			
		}
		
		/**
		 * Two items are equal when their selection collections are equal. With the lists made
		 * above, this means the same elements in the same order.
		 */
		private class MyHistoryItem implements HistoryItem
		{
			private Collection<PlotElement> _selectedElements;
			
			@Override
			public AuroraTab getTab()
			{
				return _aPlotPlugin;
			}
			
			@Override
			public boolean equals(Object obj)
			{
				if (!(obj instanceof MyHistoryItem))
					return false;
				
				MyHistoryItem hItem = (MyHistoryItem)obj;
				
				return Objects.equals(hItem._selectedElements, _selectedElements);
			}		
			
			@Override
			public String toString()
			{
				return _aPlotPlugin.getClass().getName()+": "+_selectedElements;
			}
		}
	}	
	
	/**
	 * Default helper: it leaves the plot logic unchanged and reports it ready. Its entity estimate
	 * is the number of "activity" elements in the global GUI data model, not in this plugin's
	 * model.
	 */
	public static class PluginInitializationHelper
	{
		public void finalizePlotLogic(AuroraTab plugin)
		{
			
		}
		
		public boolean isPlotReadyForEntities()
		{
			return true;
		}
		
		public int getEstimatedEntityCount()
		{
			List<GuiModelElementWrapper> activities = GuiFacade.getGuiDataModel().getElementsOfType("activity");
			return activities.size();
		}
	}
	
	/**
	 * Installs a filter decorator on the plot logic, but only when the plugin is a
	 * SchedulingPlotPlugin and a filter was given. When the filter's predicate is an
	 * IsInPrespecifiedSet, its match count serves as the entity estimate; otherwise the activity
	 * count is used.
	 */
	public static class PlotFilteringPluginInitializationHelper extends PluginInitializationHelper
	{
		protected FilteredActivitiesPlotDecorator _filter;

		public PlotFilteringPluginInitializationHelper(FilteredActivitiesPlotDecorator filter)
		{
			_filter = filter;
		}
		
		@Override
		public void finalizePlotLogic(AuroraTab plugin)
		{
			if (_filter != null)
			{
				if (plugin instanceof SchedulingPlotPlugin)
					((SchedulingPlotPlugin) plugin).getPlotLogic().setEntityFilterDecorator(_filter);
			}
		}
		
		public FilteredActivitiesPlotDecorator getFilter()
		{
			return _filter;
		}
		
		@Override
		public int getEstimatedEntityCount()
		{
			if (_filter != null && _filter.getPredicate() instanceof IsInPrespecifiedSet)
				return ((IsInPrespecifiedSet)_filter.getPredicate()).getNumMatches();
			else
				return super.getEstimatedEntityCount();
		
		}
	}
	
	/**
	 * Wraps an optional supplemental helper and an optional threshold. When too many entities
	 * would be shown, the plot starts not ready.
	 */
	public static class EasyFilterDefinitionPluginInitializationHelper extends PluginInitializationHelper
	
	{
		AuroraTab _plugin;
		PluginInitializationHelper _supplementalInitialization;
		Integer _forceThreshold = null;
		public EasyFilterDefinitionPluginInitializationHelper(AuroraTab plugin, PluginInitializationHelper supplementalInitialization, Integer forceThreshold )
		{
			_supplementalInitialization = supplementalInitialization;
			_plugin = plugin;
			_forceThreshold = forceThreshold;
		}
		
		public PluginInitializationHelper getSupplementalInitialization()
		{
			return _supplementalInitialization;
		}
		
		/**
		 * Yields a predicate only when the supplemental helper is a filtering helper with a
		 * non-null filter; every other case gives null.
		 */
		public Predicate<Identifier> getFilter()
		{
			if (_supplementalInitialization == null)
				return null;
			else if (_supplementalInitialization instanceof PlotFilteringPluginInitializationHelper
					&& ((PlotFilteringPluginInitializationHelper)_supplementalInitialization)._filter != null)
				return ((PlotFilteringPluginInitializationHelper)_supplementalInitialization)._filter.getPredicate();
			else
				return null;
		}
		
		/**
		 * Uses the inherited activity count as its own estimate. It is true only when a threshold
		 * is set, that count exceeds it, and either there is no supplemental helper or its
		 * estimate also exceeds it. Example with threshold 500 and 800 activities: no supplemental
		 * gives true; a filter matching 120 gives false; a filter matching 600 gives true.
		 */
		public boolean forceShowFilterDefinitions()
		{
			if (_forceThreshold == null)
				return false;
			else if (getEstimatedEntityCount() > _forceThreshold)
			{
				if (_supplementalInitialization == null
						|| _supplementalInitialization.getEstimatedEntityCount() > _forceThreshold)
					return true;
				else
					return false;
			}
			else
				return false;
		}
		
		/**
		 * A forced filter definition wins and makes the plot not ready; otherwise the supplemental
		 * helper decides, or the plot is ready if there is none. `initPlotLogic` passes this
		 * result to the plot logic and, through it, to the listener.
		 */
		@Override
		public boolean isPlotReadyForEntities()
		{
			if (forceShowFilterDefinitions())
				return false;
			else if (_supplementalInitialization == null)
				return true;
			else
				return _supplementalInitialization.isPlotReadyForEntities();
		}
		
	
		/**
		 * The base step does nothing; the supplemental helper, if any, then installs its own
		 * changes.
		 */
		@Override
		public void finalizePlotLogic(AuroraTab plugin)
		{
			super.finalizePlotLogic(plugin);
			if (_supplementalInitialization != null)
				_supplementalInitialization.finalizePlotLogic(plugin);
		}
	}
}
