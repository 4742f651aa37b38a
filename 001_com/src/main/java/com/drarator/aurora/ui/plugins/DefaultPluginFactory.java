/*
 * Registers the available plugin tabs by title, creates them on request and sets up each new tab
 * for the scheduling domain. The constructor adds the built-in tab classes, drops those named by
 * getUnwantedPlugins, adds the classes listed under the tabExtension config parameter, then loads
 * UI defaults for every registered plugin on a background worker. initialize runs pre-init setup,
 * the tab's own init, post-init setup and a restore of session UI state, in that order. Easy
 * filtering passes between these steps through the _easyFilterConfig field and the "plugin
 * initializer" config parameter, which pre-init wraps and post-init replaces or removes.
 */
package com.drarator.aurora.ui.plugins;

import com.google.common.collect.Maps;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler.AppSystem;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.AbstractUIDefaultsProvider;
import com.drarator.aurora.ui.logic.defaults.SessionUIDefaultsManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.plugins.charts.FilterableChartTab;
import com.drarator.aurora.ui.plugins.daily.component.DailyPlotPlugin;
import com.drarator.aurora.ui.plugins.daily.logic.VerticalTimeAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPlugin;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.TimelineDisplay;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultCriteriaProvider;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultPlotDefinitionProvider;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultPlotLabelsProvider;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.split.SplitAuroraTabVertical;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.ui.view.filter.TemporalPlotPredicateBuilder;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.swingworker.ProgressUpdatingSwingWorker;
import com.drarator.boeing.ui.plugins.plot.printing.PlotPrintGuidesDecorator;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPluginFactory implements PluginFactory {
	
	/**
	 * Read through getPlotAnchorLinesAlwaysOn each time a plot is initialized, so changing it
	 * affects only plugins initialized afterward.
	 */
	public static boolean MARKUP_ANCHOR_LINES_ALWAYS_ON = true;

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultPluginFactory.class);

	/**
	 * Maps title to plugin info; as a linked map it yields titles in registration order, and
	 * re-registering a title replaces its info but keeps its original position.
	 */
	private final Map<String, PluginInfo> _pluginClasses = Maps.newLinkedHashMap();

	/**
	 * Maps a tab class name to its registered title, letting instantiatePluginByName accept a
	 * class name as well as a title.
	 */
	private final Map<String, String> _classnameToPluginName = new HashMap<String, String>();

	/**
	 * Order matters: unwanted built-ins are removed before config extensions are added, so
	 * getUnwantedPlugins cannot remove an extension, and defaults loading starts only once the
	 * registry is filled.
	 */
	public DefaultPluginFactory(ConfigObject config) {
		configurePluginOptions();
		reflectPluginClasses(config);
		finalizePluginConfiguration(config);
	}

	protected void finalizePluginConfiguration(final ConfigObject config) {
		new ProgressUpdatingSwingWorker<Object>() {

			protected Object doInBackground() throws Exception {

				// Initialize defaults in the background

				AbstractUIDefaultsProvider<?>[] standardDefaultsProviders = new AbstractUIDefaultsProvider<?>[] {
						new DefaultPlotDefinitionProvider(null, config), new DefaultCriteriaProvider(null, config),
						new DefaultPlotLabelsProvider(null, config) };

				// The three providers are reused for every plugin by resetting the metadata
				// override before each load, giving one load per plugin per provider; e.g. the six
				// built-ins with no extensions give 18 loads.
				for (Iterator<PluginInfo> iter = _pluginClasses.values().iterator(); iter.hasNext();) {
					PluginInfo pluginInfo = iter.next();
					PluginMetadata metaData = pluginInfo._metaData;
					for (AbstractUIDefaultsProvider<?> provider : standardDefaultsProviders) {
						provider.setMetadataOverride(metaData);
						UIDefaultsManager.loadQuietly(provider);
					}
				}

				return "1";
			}
		}.execute();
	}

	@Override
	public void addPluginNameMapping(Class<?> tabClass, PluginMetadata metaData) {
		// The metadata is stored as given, without the "class" entry that addPlugin(Class) adds,
		// so ClassnamePluginInstantiator can build this tab only if metaData already holds one.
		addPlugin(new PluginInfo(new ClassnamePluginInstantiator(), metaData), tabClass.getName());
	}

	private void reflectPluginClasses(ConfigObject config) {
		List<String> extensions = config.getListParam("tabExtension");
		// Each name is loaded separately; a name that fails to load is reported to the client
		// exception handler and skipped, and a class that is not an AuroraTab is ignored by
		// addPlugin.
		for (String ext : extensions) {
			try {
				Class<?> tabClass = Class.forName(ext);
				addPlugin(tabClass);
			} catch (Exception e) {
				CentralExceptionHandler.getInstance(AppSystem.CLIENT).handleException(e);
			}
		}
	}

	protected void configurePluginOptions() {
		initPlugins();
		removePlugins(getUnwantedPlugins());
	}

	protected void initPlugins() {
		addPlugin(PertPlotPlugin.class);
		addPlugin(TabularEditor.class);
		addPlugin(SplitAuroraTabVertical.class);
		addPlugin(GanttPlotPlugin.class);
		addPlugin(SpatialPlotPlugin.class);
		addPlugin(HistogramPlotPlugin.class);

	}

	/**
	 * Hook for subclasses that returns titles to drop from the built-ins; null, as here, removes
	 * nothing.
	 */
	protected String[] getUnwantedPlugins() {
		return null;
	}

	protected void removePlugins(String[] pluginsToRemove) {
		if (pluginsToRemove == null) {
			return;
		}

		for (String plugin : pluginsToRemove) {
			// Titles that are not registered are ignored. Only the title map changes, so the
			// class-name mapping remains and a lookup by that class name then finds no info.
			_pluginClasses.remove(plugin);
		}
	}

	protected void addPlugin(Class<?> tabClass) {
		// Classes that are not AuroraTab subtypes are skipped without any report.
		if (AuroraTab.class.isAssignableFrom(tabClass)) {
			@SuppressWarnings("unchecked")
			Class<AuroraTab> newClass = (Class<AuroraTab>) AuroraUtil.cast(tabClass);
			PluginMetadata metadata = AuroraTab.getMetadata(newClass);
			// Stores the class itself under "class" so ClassnamePluginInstantiator can build the
			// tab; extend fails if the tab's metadata already has that key.
			metadata = PluginMetadata.extend(metadata, "class", newClass);
			addPlugin(new PluginInfo(new ClassnamePluginInstantiator(), metadata), newClass.getName());
		}
	}

	protected void addPlugin(PluginInfo info, String className) {
		// The metadata title is the registry key; a second plugin with the same title replaces the
		// first, while both class names keep pointing at that title.
		String name = (String) info._metaData.get("title");
		_pluginClasses.put(name, info);
		_classnameToPluginName.put(className, name);
	}

	@Override
	public AuroraTab instantiatePluginByName(String pluginTitle) {
		// Looks up by title first; on a miss the argument is treated as a class name, e.g. a tab
		// class's full name resolves through _classnameToPluginName to its title and then to its
		// info.
		PluginInfo pluginInfo = _pluginClasses.get(pluginTitle);

		if (pluginInfo == null) {
			// assume it's a class name
			pluginTitle = _classnameToPluginName.get(pluginTitle);
			pluginInfo = _pluginClasses.get(pluginTitle);
		}

		if (pluginInfo == null) {
			LOGGER.warn(new StringBuilder("Could not find plugin ").append(pluginTitle).toString());
			return null;
		}

		AuroraTab plugin = pluginInfo.instantiate();
		if (plugin != null) {
			// The resolved title, not a class name the caller may have passed, becomes both tab
			// title and plot type name.
			plugin.setTabTitle(pluginTitle);
			plugin.setPlotTypeName(pluginTitle);
		}

		return plugin;
	}

	@Override
	public void initialize(AuroraTab plugin, SchedulingGuiDataModel dataModel, ConfigObject config) {
		// Pre-init may swap the plugin initializer in config for an easy-filter wrapper before
		// init runs; post-init then acts on that wrapper and replaces or removes the parameter.
		preInitConfigurePluginForDomain(plugin, dataModel, config);
		plugin.init(dataModel, config);
		postInitConfigurePluginForDomain(plugin, dataModel, config);

		// Restore UI settings from a previously-visible plugin here
		UIPluginState uiDefaults = SessionUIDefaultsManager.INSTANCE.getUIDefaults(plugin);
		if (uiDefaults != null) {
			plugin.restoreState(uiDefaults);
		}
	}

	/**
	 * Set by each preInitConfigurePluginForDomain call and read later by the threshold and
	 * predicate-builder methods, so it reflects the plugin most recently pre-initialized; null
	 * means that plugin gets no easy filtering.
	 */
	private EasyFilterConfig _easyFilterConfig;

	/** override */
	protected void preInitConfigurePluginForDomain(AuroraTab plugin, SchedulingGuiDataModel dataModel,
			ConfigObject config) {
		_easyFilterConfig = createEasyFilterConfig(plugin);

		if (_easyFilterConfig != null) {
			setUpEasyFiltration(plugin, dataModel, config);
		}
	}

	/** override */
	protected EasyFilterConfig createEasyFilterConfig(AuroraTab plugin) {
		// Thresholds by tab type: PertPlotPlugin warns at 3000 and errors at 10000,
		// GanttPlotPlugin at 1500 and 3000; SpatialPlotPlugin and FilterableChartTab get filtering
		// with no thresholds, and any other tab gets null and no easy filtering.
		if (plugin instanceof PertPlotPlugin)
			return new EasyFilterConfig().setWarningThreshold(3000).setErrorThreshold(10000);
		if (plugin instanceof GanttPlotPlugin)
			return new EasyFilterConfig().setWarningThreshold(1500).setErrorThreshold(3000);
		if (plugin instanceof SpatialPlotPlugin)
			return new EasyFilterConfig();
		if (plugin instanceof FilterableChartTab)
			return new EasyFilterConfig();
		return null;
	}

	protected void setUpEasyFiltration(AuroraTab plugin, SchedulingGuiDataModel dataModel, ConfigObject config) {
		// Reads the current initializer, which may be null, and puts a wrapper around it in its
		// place; the wrapper receives the threshold from
		// getShowEasyFiltersWhenUserCreatesPluginThreshold.
		AbstractPlotPlugin.PluginInitializationHelper initHelper = (AbstractPlotPlugin.PluginInitializationHelper) config
				.getParam("plugin initializer");
		// the special sauce: intercept the init helper to see if the size of the dataset qualifies for
        // the whole easyFilter thing         
		AbstractPlotPlugin.EasyFilterDefinitionPluginInitializationHelper preFilterHelper = new AbstractPlotPlugin.EasyFilterDefinitionPluginInitializationHelper(
		        plugin, initHelper, getShowEasyFiltersWhenUserCreatesPluginThreshold());
		config.setParam("plugin initializer", preFilterHelper);
	}

	protected Integer getShowEasyFiltersWhenUserCreatesPluginThreshold() {
		// Prefers the warning threshold and falls back to the error threshold: 3000 for
		// PertPlotPlugin, 1500 for GanttPlotPlugin, and null when neither is set, as for
		// SpatialPlotPlugin. Needs _easyFilterConfig to be non-null, which
		// preInitConfigurePluginForDomain checks before calling setUpEasyFiltration.
		return _easyFilterConfig._warningThreshold != null ? _easyFilterConfig._warningThreshold
				: _easyFilterConfig._errorThreshold;
	}

	protected PlotPredicateBuilder createPredicateBuilder(
	        AbstractPlotPlugin.EasyFilterDefinitionPluginInitializationHelper easyFilterHelper, AuroraTab plugin) {
		boolean isTimeLimited = false;

		if (isTimeLimited)
			return new TemporalPlotPredicateBuilder(plugin, null);
		return new TemporalPlotPredicateBuilder(plugin, null);
	}

	protected void configurePredicateBuilder(PlotPredicateBuilder plotPredicateBuilder, AuroraTab plugin) {
		boolean isTimeLimited = false;
		
		// Hands the builder the thresholds from the latest pre-init.
		if (! isTimeLimited)
			plotPredicateBuilder.setEasyFilterConfig(_easyFilterConfig);
	}

	protected void postInitConfigurePluginForDomain(AuroraTab plugin, SchedulingGuiDataModel dataModel,
	        ConfigObject config) {
		// Each check below is independent, so a plugin that is several of these types receives
		// every matching setup, in this order.
		if (plugin instanceof TemporalPlotPlugin) {
			configureTemporalPlotPlugin(plugin, dataModel, config);
		}
		if (plugin instanceof SchedulingPlotPlugin) {
			new PlotPrintGuidesDecorator((SchedulingPlotPlugin) plugin).decorate();
		}
		if (plugin instanceof DailyPlotPlugin) {
			VerticalTimeAxisLogic vtaLogic = ((DailyPlotPlugin) plugin).getPlotLogic().getYAxisLogic();
			Pair<Double, Double> timeSpan = getDefaultTimeSpanForDailyPlot();
			// setDailyVisibleTimeSpan receives the pair's first and second values, 0 and 24 by
			// default.
			vtaLogic.setDailyVisibleTimeSpan(timeSpan.getFirst(), timeSpan.getSecond());
		}
		if (plugin instanceof AbstractPlotPlugin) {
			MarkupLogic markupLogic = ((AbstractPlotPlugin) plugin).getPlotPanel().getMarkupLayer().getLogic();
			markupLogic.setAnchorLinesAlwaysOn(getPlotAnchorLinesAlwaysOn());
		}
		// Acts only when pre-init installed the easy-filter wrapper; for tabs without an
		// easy-filter config the parameter is left as it was.
		AbstractPlotPlugin.PluginInitializationHelper initHelper = (AbstractPlotPlugin.PluginInitializationHelper) config
		        .getParam("plugin initializer");
		if (initHelper != null && initHelper instanceof AbstractPlotPlugin.EasyFilterDefinitionPluginInitializationHelper) {
            AbstractPlotPlugin.EasyFilterDefinitionPluginInitializationHelper easyFilterHelper = (AbstractPlotPlugin.EasyFilterDefinitionPluginInitializationHelper) initHelper;
            PlotPredicateBuilder predicateBuilder = createPredicateBuilder(easyFilterHelper, plugin);
            if (predicateBuilder != null) {
                configurePredicateBuilder(predicateBuilder, plugin);
                // The toolbar button and, when present, the plot's entity filter decorator both
                // use this one builder.
                addToolBarButtonForPredicateBuilder(plugin, predicateBuilder);
                if (plugin instanceof SchedulingPlotPlugin) {
                    SchedulingPlotLogic logic = ((SchedulingPlotPlugin) plugin).getPlotLogic();
                    FilteredActivitiesPlotDecorator<?> entityFilterDecorator = logic.getEntityFilterDecorator();
                    if (entityFilterDecorator != null)
                        entityFilterDecorator.setPredicateBuilder(predicateBuilder);
                }
            }
			
            // The flag is read once and removed, so it affects only this initialization; while it
            // is set, the filter dialog is not forced open.
            boolean loadingDefaultPlugin = config.getBooleanParam("loading_default_plugin");
            config.removeParam("loading_default_plugin");
            if (! loadingDefaultPlugin && easyFilterHelper.forceShowFilterDefinitions()) {
                predicateBuilder.setShowDialogOnPlotOpen(true);
                predicateBuilder.setCompleteInit(true);
                // Registered as a post-add-tab action so the builder runs once the tab has been
                // added, with its dialog shown on plot open.
                plugin.addPostAddTabAction(predicateBuilder);
            }

            // Replaces the wrapper with its supplemental helper if it has one, otherwise removes
            // the parameter, so the wrapper is not left in config for the next plugin.
            AbstractPlotPlugin.PluginInitializationHelper secondaryHelper = easyFilterHelper
                    .getSupplementalInitialization();
            if (secondaryHelper != null)
                config.setParam("plugin initializer", secondaryHelper);
            else
                config.removeParam("plugin initializer");
        }
	}

    private void addToolBarButtonForPredicateBuilder(AuroraTab plugin, final PlotPredicateBuilder predicateBuilder) {
        // Prefers the sub-toolbar named Configuration and falls back to the tab's main toolbar;
        // index 0 puts the filter button first.
        JToolBar configurationSubToolBar = GuiUtil.findPluginSubToolBar(plugin, "Configuration");
        if (configurationSubToolBar == null)
            configurationSubToolBar = plugin.getToolBar();
        
        Action action = new AbstractAction(null, BoeingGuiUtil.FILTER_ICON) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                predicateBuilder.triggerPredicateBuilder(true);                
            }
        };
        JButton button = new JButton(action);
        button.setToolTipText("Configure included activities");
        configurationSubToolBar.add(button, 0);
    }

	protected void configureTemporalPlotPlugin(AuroraTab plugin,
	        SchedulingGuiDataModel dataModel, ConfigObject config) {
		// Reached only for TemporalPlotPlugin instances, which makes this cast hold.
		TemporalPlotPlugin temporalPlugin = (TemporalPlotPlugin) plugin;
		TemporalPlotDisplay display = temporalPlugin.getPlotDisplay();

		TimelineDisplay timeline = display.getTimelineDisplay();
		configureTimeline(timeline, plugin, config);

		display.setCollapseDownTime(isCollapseDowntimeByDefault());
	}

	protected boolean isCollapseDowntimeByDefault() {
		// Downtime collapses by default only when ShaiCalendar.SUPPORT_MILLISECONDS is false.
		if (ShaiCalendar.SUPPORT_MILLISECONDS)
			return false;
		else
			return true;
	}

	protected Pair<Double, Double> getDefaultTimeSpanForDailyPlot() {
		return new Pair<Double, Double>(0d, 24.);
	}

	protected boolean getPlotAnchorLinesAlwaysOn() {
		return MARKUP_ANCHOR_LINES_ALWAYS_ON;
	}

	/** override */
	protected void configureTimeline(TimelineDisplay timeline, AuroraTab plugin, ConfigObject config) {
	}

	@Override
	public Iterable<String> getPluginTitles() {
		// Returns the linked map's live key set in registration order, so later registrations show
		// up in it.
		return _pluginClasses.keySet();
	}

	@Override
	public PluginMetadata getPluginMetadata(String title) {
		// title must be registered; an unknown title makes get return null, and the field access
		// then throws NullPointerException.
		return _pluginClasses.get(title)._metaData;
	}

	/* internal classes */

	public class PluginInfo {
		/**
		 * Pairs metadata with the instantiator that builds a tab from it; instantiate passes this
		 * metadata on every call, so each call can yield a new tab.
		 */
		protected final PluginInstantiator _instantiator;
		protected final PluginMetadata _metaData;

		public PluginInfo(PluginInstantiator instantiator, PluginMetadata metaData) {
			_instantiator = instantiator;
			_metaData = metaData;
		}

		public AuroraTab instantiate() {
			return _instantiator.instantiatePlugin(_metaData);
		}
	}

	public class ClassnamePluginInstantiator implements PluginInstantiator {
		/**
		 * Builds the tab from the Class stored under "class" in the metadata; if the cast yields
		 * null, instantiatePluginByClass returns null.
		 */
		public AuroraTab instantiatePlugin(PluginMetadata pluginMetadata) {
			Class<? extends AuroraTab> pluginClass = (Class<? extends AuroraTab>) AuroraUtil.cast(pluginMetadata
					.get("class"));
			AuroraTab plugin = instantiatePluginByClass(pluginClass);
			return plugin;
		}

		public AuroraTab instantiatePluginByClass(String pluginClassName) {
			// A name that cannot be loaded is reported to the client exception handler, and null
			// is returned.
			try {
				Class<? extends AuroraTab> pluginClass = (Class<? extends AuroraTab>) AuroraUtil.cast(Class
						.forName(pluginClassName));
				AuroraTab plugin = instantiatePluginByClass(pluginClass);
				return plugin;
			} catch (ClassNotFoundException e) {
				CentralExceptionHandler.getInstance(AppSystem.CLIENT).handleException(e);
			}
			return null;
		}

		public AuroraTab instantiatePluginByClass(Class<? extends AuroraTab> pluginClass) {
			if (pluginClass == null)
				return null;
			try {
				// Uses the no-argument constructor; an abstract class, a missing constructor or an
				// inaccessible one is reported and yields null, while exceptions thrown by the
				// constructor itself propagate to the caller.
				AuroraTab plugin = pluginClass.newInstance();
				return plugin;
			} catch (InstantiationException e) {
				CentralExceptionHandler.getInstance(AppSystem.CLIENT).handleException(e);
			} catch (IllegalAccessException e) {
				CentralExceptionHandler.getInstance(AppSystem.CLIENT).handleException(e);
			}
			return null;
		}
	}

	/**
	 * Builds a tab from metadata; every registration in this factory uses
	 * ClassnamePluginInstantiator as the implementation.
	 */
	public static interface PluginInstantiator {
		AuroraTab instantiatePlugin(PluginMetadata pluginMetadata);
	}

	public static class EasyFilterConfig {
		/**
		 * Thresholds stay null until their setter is called; the setters return this so calls can
		 * be chained, as in createEasyFilterConfig.
		 */
		private Integer _warningThreshold;
		private Integer _errorThreshold;

		public EasyFilterConfig setWarningThreshold(int warningThreshold) {
			_warningThreshold = warningThreshold;
			return this;
		}

		public EasyFilterConfig setErrorThreshold(int errorThreshold) {
			_errorThreshold = errorThreshold;
			return this;
		}

		public Integer getWarningThreshold() {
			return _warningThreshold;
		}

		public Integer getErrorThreshold() {
			return _errorThreshold;
		}

	}
}
