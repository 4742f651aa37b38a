package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.CoordinatingTemporalAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.DailyTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.HalfMonthlyTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.HourlyTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.MillisecondTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.MinuteTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.MonthlyTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SecondTimelineDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ShiftAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ShiftHourAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TimelineConfiguration;
import com.drarator.aurora.ui.plugins.plot.logic.YearlyTimelineDisplayLogic;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.plugins.plot.logic.FlowDayAxisDisplayLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that uses the logic available from TemporalAxisLogic and convenience extensions of 
 * TemporalAxisLogic to compute values using different granularities and select which granularities
 * to use.
 */
public class MultiLayeredTimeline
{
    public static final String YEAR_GRANULARITY = "year";
    public static final String MONTH_GRANULARITY = "month";
    public static final String DAY_GRANULARITY = "day";
    public static final String HOUR_GRANULARITY = "hour";
    public static final String MINUTE_GRANULARITY = "minute";
    public static final String SECOND_GRANULARITY = "second";
    public static final String MILLI_GRANULARITY = "millisecond";
    
    public static final String WKDAY_OPTION = "weekday";
    public static final String FLOW_DAY_OPTION = "flow day";
    public static final String SHIFT_OPTION = "shift";
    
    /**
     * This sets the order in which layers are selected and propagated. propagateSelection indexes
     * into it by position (0 = year, 1 = month, 2 = day).
     */
    public static String[] ORDERED_GRANULARITIES = new String[]{YEAR_GRANULARITY, MONTH_GRANULARITY, 
                                                        DAY_GRANULARITY, MINUTE_GRANULARITY, 
                                                        HOUR_GRANULARITY, SECOND_GRANULARITY, 
                                                        MILLI_GRANULARITY};
    /**
     * Ordering of options for output (i.e., daily granularity options
     * are included in ORDERED_GRANULARITIES and rendered at the day gran position but
     * options such as the flowday and the weekday are rendered at their own position here
     */
    public static final String[] ORDERED_OPTIONS_OUTPUT = {YEAR_GRANULARITY, MONTH_GRANULARITY, 
                                                           DAY_GRANULARITY, WKDAY_OPTION, 
                                                           FLOW_DAY_OPTION, SHIFT_OPTION,
                                                           HOUR_GRANULARITY,  MINUTE_GRANULARITY,
                                                           SECOND_GRANULARITY, MILLI_GRANULARITY};
    
    protected TemporalPlotDisplay _plotDisplay;    
    
    /** Map between key (DAY, HOUR, etc.) values and GranularTimelineInfo instances */
    protected Map<String,GranularTimelineInfo> _layerBasis;

    /** Currently active (returned/displayed) layers */
    protected List<AxisDisplayLogic> _layers;

    /** 
     * The configuration used to filter the layer options; its selections and their order
     * control which layers are displayed.
     */
    protected TimelineConfiguration _configuration;
    
    /** List of listeners for when configuration elements are changed */
    protected List<UpdateListener> _updateListeners = new ArrayList<UpdateListener>();
    
    /**
     * The ordered list of available configuration options
     */
    protected List<String> _availableLayers;
    
    /**
     * Main constructor
     */
    public MultiLayeredTimeline(TemporalAxisLogic axisLogic, PlotDisplay plotDisplay, boolean resetConfigurations)
    {
        this(axisLogic, plotDisplay, null, resetConfigurations);
    }

    /**
     * add a listener for updating events
     */
    public void addUpdateListener(UpdateListener listener) {
        _updateListeners.add(listener);
    }

    /** Main constructor */
    public MultiLayeredTimeline(TemporalAxisLogic axisLogic, PlotDisplay plotDisplay, Set<String> granularities, 
                                boolean resetConfigurations)
    {
        // Any display that is not a TemporalPlotDisplay leaves this null. updateConfigurations and
        // the day options then dereference it.
        _plotDisplay = (plotDisplay instanceof TemporalPlotDisplay) ? (TemporalPlotDisplay)plotDisplay : null;

        // Initializing the list of available layers to be the entire set of available ones
        _availableLayers = new ArrayList<String>();
        _availableLayers.addAll(Arrays.asList(ORDERED_OPTIONS_OUTPUT));
        initTimelineOptions(axisLogic, granularities);
        
        // When resetConfigurations is false, an existing configuration dictates the available
        // layers. When it is true, the full default list is pushed onto it. Listeners added later
        // do not see this first notification, because the list is empty here.
        updateConfigurations(!resetConfigurations);

        if(_configuration != null) {
            // This runs even when updateConfigurations already initialised a new configuration, so
            // the configuration is always seeded with the current ordered options.
            _configuration.initOptions(getOrderedOptions());
        }
    }

    /**
     * remove configuration options
     */ 
    public void removeConfigurationOptions(Collection<String> configToRemove)
    {
        // The removed options leave both the local list and the configuration. After that the
        // configuration is re-seeded from the remaining layers, and listeners are told.
        _availableLayers.removeAll(configToRemove);
        
        PlotDisplayLogic plotDisplayLogic = _plotDisplay.getPlotPanel().getLogic().getDisplayLogic();
        PlotDefinition plotDefinitions = plotDisplayLogic.getPlotDefinition();
        TimelineConfiguration configuration = (TimelineConfiguration)plotDefinitions.
                                                getProperty("timeline configuration");

        configuration.removeOptions(configToRemove);
        configuration.initOptions(_availableLayers);
        
        for(UpdateListener listener : _updateListeners) {
            listener.configurationsUpdated(this, plotDefinitions);
        }
    }
    
    /** 
     * get options to initialize configuration options
     */
    protected List<String> getOrderedOptions()
    {
        return _availableLayers;
    }
   
    /**
     * Initializes the configurable timeline options from core classes.  Extension classes should override
     * the various initialization methods instead of performing all the instantiation here, for ease of 
     * reasoning about the organization of classes. 
     */
    protected void initTimelineOptions(TemporalAxisLogic axisLogic, Set<String> granularities)
    {
        _layerBasis =  new HashMap<String,GranularTimelineInfo>();
        _layers = new ArrayList<AxisDisplayLogic>();

        initYearOptions(axisLogic, granularities);
        initMonthOptions(axisLogic, granularities);
        initDayOptions(axisLogic, granularities);
        // Minutes must be initialised before hours, because initHourOptions looks up the minute
        // layer to build its HourOptionAnalysis. If that layer is absent, hours fall back to a
        // plain OptionAnalysis with 2.0.
        initMinuteOptions(axisLogic, granularities);
        initHourOptions(axisLogic, granularities);
        initSecondOptions(axisLogic, granularities);
        // Millisecond layers exist only when ShaiCalendar.SUPPORT_MILLISECONDS is set. Otherwise
        // MILLI_GRANULARITY finds nothing in _layerBasis.
        if(ShaiCalendar.SUPPORT_MILLISECONDS) {
            initMilliOptions(axisLogic, granularities);
        }
        
    }
    
    /**
     * 
     * Initialize year options
     */
    protected void initYearOptions(TemporalAxisLogic axisLogic, Set<String> granularities)
    {
        TemporalAxisDisplayLogic[] yearGranularity = new TemporalAxisDisplayLogic[] {
        new MonthlyTimelineDisplayLogic(axisLogic,"MMM yyyy"),
        new MonthlyTimelineDisplayLogic(axisLogic,"MMMMM yyyy"),
        new HalfMonthlyTimelineDisplayLogic(axisLogic,"MMMMM yyyy"),
        initDayChangeAnalyzer(new DailyTimelineDisplayLogic(axisLogic,"MMM dd yyyy")),
        initDayChangeAnalyzer(new HourlyTimelineDisplayLogic(axisLogic,"MMM dd yyyy", 12)),
        initDayChangeAnalyzer(new MinuteTimelineDisplayLogic(axisLogic,"MMM dd yyyy", 480)),
        initDayChangeAnalyzer(new MinuteTimelineDisplayLogic(axisLogic,"MMM dd yyyy", 240)),
        initDayChangeAnalyzer(new MinuteTimelineDisplayLogic(axisLogic,"MMM dd yyyy", 120)),
        initDayChangeAnalyzer(new MinuteTimelineDisplayLogic(axisLogic,"MMM dd yyyy", 60)),
        initDayChangeAnalyzer(new MinuteTimelineDisplayLogic(axisLogic,"MMM dd yyyy", 30)),
        initDayChangeAnalyzer(new MinuteTimelineDisplayLogic(axisLogic,"MMM dd yyyy", 15)),
        initDayChangeAnalyzer(new MinuteTimelineDisplayLogic(axisLogic,"MMM dd yyyy HH:mm", 6)),
        initDayChangeAnalyzer(new MinuteTimelineDisplayLogic(axisLogic,"MMM dd yyyy HH:mm", 1)),
        new YearlyTimelineDisplayLogic(axisLogic)
        };

        // generally one of the lower granularities should be selected so medium preferred 
        if(granularities == null || granularities.contains(YEAR_GRANULARITY)) {
            // Year is the only required layer, so when none of its options fits, the best-ranked
            // option is still shown.
            _layerBasis.put(YEAR_GRANULARITY, new GranularTimelineInfo(yearGranularity, true, new OptionAnalysis(15.0)));
        }
    }
    
    /**
     * initializer for DayChangeAnalyzer - i.e., what should happen when day changes...
     */
    protected TemporalAxisDisplayLogic initDayChangeAnalyzer(TemporalAxisDisplayLogic logic)
    {
        // The analyzer is an inner instance bound to the same logic it is attached to.
        logic.setDateChangeAnalyzer(logic.new DayChangeAnalyzer());
        return logic;
    }
    
    /**
     * Initialize month options 
     */
    protected void initMonthOptions(TemporalAxisLogic axisLogic,  Set<String> granularities)
    {
        TemporalAxisDisplayLogic[] monthGranularity = new TemporalAxisDisplayLogic[] {
            new MonthlyTimelineDisplayLogic(axisLogic, "MMM", 6),
            new MonthlyTimelineDisplayLogic(axisLogic, "MMM", 3),
            new MonthlyTimelineDisplayLogic(axisLogic),
            new MonthlyTimelineDisplayLogic(axisLogic, "M", 1)};
        if(granularities == null || granularities.contains(MONTH_GRANULARITY)) {
            _layerBasis.put(MONTH_GRANULARITY, new GranularTimelineInfo(monthGranularity, false, new OptionAnalysis(3.0)));
        }
    }

    protected void initDayOptions(TemporalAxisLogic axisLogic,  Set<String> granularities) 
    {
        TemporalAxisDisplayLogic[] dayGranularity = new TemporalAxisDisplayLogic[] {
            new DailyTimelineDisplayLogic(axisLogic, "dd", 3),
            new DailyTimelineDisplayLogic(axisLogic, "dd", 2),
            new DailyTimelineDisplayLogic(axisLogic)};
        if(granularities == null || granularities.contains(DAY_GRANULARITY)) {
            // Day uses DailyTimelineInfo so that choosing a day-level option also selects the
            // weekday, flow day and shift delegates.
            _layerBasis.put(DAY_GRANULARITY, new DailyTimelineInfo(dayGranularity, false, new OptionAnalysis(1.5)));
        }
        
        // The weekday, flow day and shift layers exist only when the day layer was created. Each
        // one registers itself as a delegate of the day layer and is selected through it.
        if(_layerBasis.containsKey(DAY_GRANULARITY) && _layerBasis.get(DAY_GRANULARITY)._options.size() > 0)
        {
            TemporalAxisDisplayLogic sampleLogic = _layerBasis.get(DAY_GRANULARITY)._options.get(0); 
            CoordinatingTemporalAxisDisplayLogic[] weekdayDayGranularity =
            new CoordinatingTemporalAxisDisplayLogic[] {
                new CoordinatingTemporalAxisDisplayLogic(axisLogic,sampleLogic, new DailyTimelineDisplayLogic(axisLogic, "E", 1)), // weekday
                new CoordinatingTemporalAxisDisplayLogic(axisLogic,sampleLogic, new DailyTimelineDisplayLogic(axisLogic, "EE", 1)), // weekday
                new CoordinatingTemporalAxisDisplayLogic(axisLogic,sampleLogic, new DailyTimelineDisplayLogic(axisLogic, "EEEE", 1))}; // weekday
            _layerBasis.put(WKDAY_OPTION, new DelegatingGranularTimelineInfo(_layerBasis.get(DAY_GRANULARITY), WKDAY_OPTION,
				weekdayDayGranularity, new OptionAnalysis(3.0))); // weekday
            
            CoordinatingTemporalAxisDisplayLogic[] flowDayGranularity =
                new CoordinatingTemporalAxisDisplayLogic[] {
                new CoordinatingTemporalAxisDisplayLogic(axisLogic,sampleLogic, 
                new FlowDayAxisDisplayLogic(this, _plotDisplay, axisLogic, GuiFacade.getGuiDataModel(),
                _plotDisplay.getDisplayCalendarProvider(), true)),
                new CoordinatingTemporalAxisDisplayLogic(axisLogic, sampleLogic,
                new FlowDayAxisDisplayLogic(this, _plotDisplay, axisLogic, GuiFacade.getGuiDataModel(),
                _plotDisplay.getDisplayCalendarProvider(), false))};

            _layerBasis.put(FLOW_DAY_OPTION, new DelegatingGranularTimelineInfo(_layerBasis.get(DAY_GRANULARITY), FLOW_DAY_OPTION,
                flowDayGranularity, new OptionAnalysis(1.5)));

            ShiftAxisDisplayLogic shiftLogic = new ShiftAxisDisplayLogic(axisLogic, GuiFacade.getGuiDataModel(),
                        _plotDisplay.getDisplayCalendarProvider());
            ShiftHourAxisDisplayLogic shiftHourLogic = new ShiftHourAxisDisplayLogic(axisLogic, GuiFacade.getGuiDataModel(),
                        _plotDisplay.getDisplayCalendarProvider());
            // The shift logic is both the division source and the displayed logic. As a result,
            // updateCoordinatedAxis replaces its source only when the day selection shares the
            // shift logic's finest granularity.
            CoordinatingTemporalAxisDisplayLogic[] shiftGranularity = new CoordinatingTemporalAxisDisplayLogic[] {
                new CoordinatingTemporalAxisDisplayLogic(axisLogic, shiftLogic, shiftLogic)
            };
            _layerBasis.put(SHIFT_OPTION, new DelegatingGranularTimelineInfo(_layerBasis.get(DAY_GRANULARITY), SHIFT_OPTION,
                    shiftGranularity, new OptionAnalysis(1.5)));
        }
    }

    protected void initHourOptions(TemporalAxisLogic axisLogic,  Set<String> granularities)
    {
        TemporalAxisDisplayLogic[] hourGranularity = new TemporalAxisDisplayLogic[] {
            new HourlyTimelineDisplayLogic(axisLogic, "HH", 12),
            new HourlyTimelineDisplayLogic(axisLogic, "HH", 8),
            new HourlyTimelineDisplayLogic(axisLogic, "HH", 6),
            new HourlyTimelineDisplayLogic(axisLogic, "HH", 3),
            new HourlyTimelineDisplayLogic(axisLogic, "HH", 2),
            new HourlyTimelineDisplayLogic(axisLogic),
            new MinuteTimelineDisplayLogic(axisLogic, "HH:mm", 30),
            new MinuteTimelineDisplayLogic(axisLogic, "HH:mm", 15)};
        if(granularities == null || granularities.contains(HOUR_GRANULARITY))
        {
            // This lookup is null when initMinuteOptions has not stored a minute layer, either
            // because of the call order or because minutes were excluded by granularities.
            GranularTimelineInfo minuteTimelineInfo  = _layerBasis.get(MINUTE_GRANULARITY);
            OptionAnalysis optionAnalysis = (minuteTimelineInfo != null) ? 
                new HourOptionAnalysis(minuteTimelineInfo, 1.5) :
                new OptionAnalysis(2.0);
            _layerBasis.put(HOUR_GRANULARITY, new GranularTimelineInfo(hourGranularity, false, optionAnalysis));
        }
    }

    protected void initMinuteOptions(TemporalAxisLogic axisLogic,  Set<String> granularities)
    {
        TemporalAxisDisplayLogic[] minuteGranularity = new TemporalAxisDisplayLogic[] {
            new MinuteTimelineDisplayLogic(axisLogic, "mm", 6),
            new MinuteTimelineDisplayLogic(axisLogic, "mm", 3),
            new MinuteTimelineDisplayLogic(axisLogic, "mm", 2),
            new MinuteTimelineDisplayLogic(axisLogic, "mm")};
        GranularTimelineInfo minuteTimelineInfo = new GranularTimelineInfo(minuteGranularity, false, 
                                                                           new OptionAnalysis(1.5));
        // The info object is built even when excluded, but it is stored only if granularities is
        // null or names minutes.
        if(granularities == null || granularities.contains(MINUTE_GRANULARITY)) {
            _layerBasis.put(MINUTE_GRANULARITY, minuteTimelineInfo);
        }
    }

    protected void initSecondOptions(TemporalAxisLogic axisLogic,  Set<String> granularities)
    {
        TemporalAxisDisplayLogic[] secondGranularity = new TemporalAxisDisplayLogic[] {
            new SecondTimelineDisplayLogic(axisLogic, "ss", 30),
            new SecondTimelineDisplayLogic(axisLogic, "ss", 10),
            new SecondTimelineDisplayLogic(axisLogic, "ss")};
        GranularTimelineInfo secondTimelineInfo = new GranularTimelineInfo(secondGranularity, false, new OptionAnalysis(1.5));
        if(granularities == null || granularities.contains(SECOND_GRANULARITY)) {
            _layerBasis.put(SECOND_GRANULARITY, secondTimelineInfo);
        }
    }
    
    protected void initMilliOptions(TemporalAxisLogic axisLogic,  Set<String> granularities)
    {
        TemporalAxisDisplayLogic[] milliGranularity = new TemporalAxisDisplayLogic[] {
            new MillisecondTimelineDisplayLogic(axisLogic, "SSS", 500),
            new MillisecondTimelineDisplayLogic(axisLogic, "SSS", 100),
            new MillisecondTimelineDisplayLogic(axisLogic, "SSS", 10)};
        GranularTimelineInfo milliTimelineInfo = new GranularTimelineInfo(milliGranularity, false, new OptionAnalysis(1.5));
        if(granularities == null || granularities.contains(MILLI_GRANULARITY)) {
            _layerBasis.put(MILLI_GRANULARITY, milliTimelineInfo);
        }
    }
   
    /**
     * Analyze layers available in the context of the supplied approximate character width and currently active
     * layers obtained from the configuration.
     */
    public List<AxisDisplayLogic> selectActiveLayers(int approxCharWidth)
    {
        // On entry, enforce the layer ordering contract
        updateConfigurations(true);  
        // Selections from the previous pass must be cleared. Otherwise selectOption returns the
        // stale selection and skips the analysis.
        clearActiveLayers();
        
        // Layers are visited from coarsest to finest, so a selection propagated from a coarser
        // layer is in place before the finer layer runs its own selectOption.
        for(int ii=0; ii < ORDERED_GRANULARITIES.length; ++ii) {
            String granularity = ORDERED_GRANULARITIES[ii];
            GranularTimelineInfo granularityInfo = _layerBasis.get(granularity);
            
            if(granularityInfo != null) {
                TemporalAxisDisplayLogic selection = granularityInfo.selectOption(granularity, approxCharWidth);
                if(selection != null) {
                    propagateSelection(selection, ii);  // propagate to lower granularities if needs be
                }
            }
        }
        
        finalizeLayers();
        return _layers;
    }

    /**
     * Configurations may have been updated on this object or on the plot display
     * this method has the role of keeping things consistent
     */
    protected void updateConfigurations(boolean configIsAuthority)
    {
        PlotDisplayLogic plotDisplayLogic = _plotDisplay.getPlotPanel().getLogic().getDisplayLogic();
        PlotDefinition plotDefinitions = plotDisplayLogic.getPlotDefinition();
        TimelineConfiguration configuration = (TimelineConfiguration)plotDefinitions.
                                                getProperty("timeline configuration");
        // Verify object consistency
        if(_configuration != configuration) {
            _configuration = configuration;
            if(configIsAuthority) {
                // The configuration's list becomes this object's list, so later removals through
                // removeConfigurationOptions change that same list.
                _availableLayers = _configuration.getOrderedOptions();
            } else {
                // The configuration object was replaced; set the orderings and
                // selected options on it.
                _configuration.initOptions(getOrderedOptions());
            }
        }

        for(UpdateListener listener : _updateListeners) {
            listener.configurationsUpdated(this, plotDefinitions);
        }
    }
    
    /**
     *  Propagate a selection for the specified granularity to the lower granularities covered by its
     *  finest granularity
     */
    protected void propagateSelection(TemporalAxisDisplayLogic selection, int currGranularity)
    {
        int finGranularity = 0;
        if(selection == null) {
            return;
        }

        // Awkward granularity indexing around the "week" level in the MultiLayeredTimeline...
        // keeping this in mind but not addressing it currently.
        TemporalAxisDisplayLogic.TimeGranularity finestGran = selection.getFinestGranularity();
        switch(finestGran) {
        case YEAR:
            finGranularity = 0; break; 
        case MONTH:
            finGranularity = 1; break;
        case WEEK:
            finGranularity = 1; break;
        case DAY:
            finGranularity = 2; break;
        case HOUR:
            finGranularity = 2; break;
        case MINUTE:
            finGranularity = 2; break;
        case SECOND:
            finGranularity = 3; break;
        case MILLI:
            finGranularity = 4; break;
        default:
            break;
        }
        
        // Finer layers up to the selection's finest granularity inherit the same logic object.
        // Index 0 and out-of-range indexes map to a null key, which finds no layer.
        for(int ii = currGranularity+1; ii <= finGranularity; ++ii) {
            String granularity = (ii > 0 && ii < ORDERED_GRANULARITIES.length) ? 
                                    ORDERED_GRANULARITIES[ii] : null;
            GranularTimelineInfo granularityInfo = _layerBasis.get(granularity);
            
            if(granularityInfo != null) {
                granularityInfo._selectedOption = selection;
            }
        }
    }
    
    /**
     * Function that takes assigned layers and finalizes list of layers - this could be expanded to 
     * do more - e.g., compute whether a layer is completely overlapped by a lower layer, or to check
     * if a particular interval should have 1 or 2 elements, etc.
     */
    protected void finalizeLayers()
    {
        // The output order follows the configuration's ordered selections, not
        // ORDERED_GRANULARITIES. Layers that are not selected are never output, even if an option
        // was chosen for them.
        List<String> selectedOptions = _configuration.getOrderedSelections();
        Set<AxisDisplayLogic> selectedSet = new HashSet<AxisDisplayLogic>();
         
        for(String granularity : selectedOptions) {
            GranularTimelineInfo granularityInfo = _layerBasis.get(granularity);
            if(granularityInfo != null) {
                // Propagation can give several layers the same logic instance. The shared set
                // keeps each instance in _layers only once, at its first selected position.
                granularityInfo.addOptionToLogicList(_layers, selectedSet);
            }
        }
    }
    
    /**
     * Clear active layers
     */
    public void clearActiveLayers()
    {
        // Every layer is reset, including layers not named in the configuration's ordered
        // selections, since those can still propagate their selection to finer layers.
        for(String granularity : _layerBasis.keySet()) {
            GranularTimelineInfo granularityInfo = _layerBasis.get(granularity);
            if(granularityInfo != null) {
                granularityInfo.clearSelections();
            }
        }
        _layers.clear();
    }
   
    /**
     * Wrapper classes for analyzing options and deciding which one to select.  Allows 
     * some configurability between the analyses
     */
    protected class OptionAnalysis implements Comparable<OptionAnalysis>
    {
        TemporalAxisDisplayLogic _logic;
        Integer _divisionSize;
        Integer _reqWidth;
        double _idealProportion = 2.0;
        
        public OptionAnalysis(double idealProportion) {
            _idealProportion = idealProportion;
        }

        public OptionAnalysis(TemporalAxisDisplayLogic logic, Integer divisionSize, Integer reqWidth) {
            _logic = logic; _divisionSize = divisionSize; _reqWidth = reqWidth;
        }
        
        public OptionAnalysis instantiateAnalysis(TemporalAxisDisplayLogic logic, Integer divisionSize, Integer reqWidth) {
            OptionAnalysis instantiation = new OptionAnalysis(logic, divisionSize, reqWidth);
            instantiation._idealProportion = _idealProportion;
            return instantiation;
        }
       
        /**
         * Compare two options based on how well their perceived division sizes match up with the 
         * expected per-character width of the plotting area.  Divisions sizes less than the expected
         * are binned into the "too small" category, and very large or very small division sizes are also
         * considered problematic.
         */
        @Override
        public int compareTo(OptionAnalysis o2)
        {

            // The ordering is applied in stages, and the first stage that separates the two
            // options decides. The first element after sorting is the preferred option.
            int prefMax = 1700;
            int prefMin = 10;
            // 1. If this one is less than the required width and the other one isn't, prefer the other one,
            // and vice versa
            if(_divisionSize < _reqWidth && o2._divisionSize >= _reqWidth) {
                return 1;
            }
            if(o2._divisionSize < _reqWidth && _divisionSize >= _reqWidth) {
                return -1;
            }
            // When both are narrower than the required width, the one closer to it sorts first.
            // With a required width of 50, sizes 40 and 20 give differences of -10 and -30, so the
            // 40 option comes first.
            if(_divisionSize < _reqWidth && o2._divisionSize < _reqWidth) {
                Integer thisDiff = _divisionSize - _reqWidth;
                Integer o2Diff = o2._divisionSize - o2._reqWidth;
                return -thisDiff.compareTo(o2Diff);
            }            
            
            // 2. Division size very large - prefer the one that isn't, otherwise the smaller one
            if(_divisionSize > prefMax && o2._divisionSize <= prefMax) {
                return 1;
            }
            if(o2._divisionSize > prefMax && _divisionSize <= prefMax) {
                return -1;
            }
            if(_divisionSize > prefMax && o2._divisionSize > prefMax) {
                return _divisionSize.compareTo(o2._divisionSize);
            }
            
            // 3. Division size very small - should be pushed out in favor of something with more measured
            // differentiation if possible
            if(_divisionSize < prefMin && o2._divisionSize >= prefMin) {
                return 1;
            }
            if(o2._divisionSize < prefMin && _divisionSize >= prefMin) {
                return -1;
            }
            // When both are below prefMin (10), the larger one sorts first.
            if(_divisionSize < prefMin && o2._divisionSize < prefMin) {
                return -_divisionSize.compareTo(o2._divisionSize);
            }
            
            // 4. finally, sort by how the proportion of division size to required width
            // compares with _idealProportion
            Integer thisDiff = _divisionSize - _reqWidth;
            Integer o2Diff = o2._divisionSize - o2._reqWidth;
            
            // compute
            Double thisProportion = new Double((double)_divisionSize/(double)_reqWidth);
            Double o2Proportion = new Double((double)o2._divisionSize/(double)o2._reqWidth);

            // 4.a - if both of them are less than _idealProportion, return whichever is higher
            if(thisProportion < _idealProportion && o2Proportion < _idealProportion) {
                return -thisProportion.compareTo(o2Proportion);
            }
            
            if(thisProportion >= _idealProportion && o2Proportion >= _idealProportion) {
                return thisProportion.compareTo(o2Proportion);
            }
            
            // 4.b - one of them is >, the other < than _idealProportion, take the closer one 
            Double thisProDiff = Math.abs(_idealProportion - thisProportion);
            Double o2ProDiff = Math.abs(_idealProportion - o2Proportion);
            
            return thisProDiff.compareTo(o2ProDiff);
        }
    }
    
    /**
     * Class representing information about a single granularity axis - i.e., Year (a vertical band spanning an entire year),
     * Day, Hour, Second, etc.  Each Timeline object has the rules for generating itself and then is consolidated into a 
     * MultiLayeredTimeline object for discovering the relationship between the different levels (i.e., higher-order divisions
     * such as year are divided by lower order ones such as month, month divided by day, day by hour, etc.).
     */
    protected class GranularTimelineInfo
    {
        List<TemporalAxisDisplayLogic> _options;

        TemporalAxisDisplayLogic _selectedOption;
        boolean _required;
        Map<String, DelegatingGranularTimelineInfo> _supplementalDelegates;
        
        OptionAnalysis _selectionLogic; // logic to use to determine the best available selection (in the specified context) from 
                                        // the available options of this granularity

        public GranularTimelineInfo(TemporalAxisDisplayLogic[] options, boolean required, OptionAnalysis selectionLogic)
        {
            _required = required;
            _selectionLogic = selectionLogic;
            _options = new ArrayList<TemporalAxisDisplayLogic>();
            if(options == null) {
                return; 
            }
            for(TemporalAxisDisplayLogic option : options) {
                _options.add(option);
            }
            
            // The delegate map is created only when options is non-null. A layer built with null
            // options therefore cannot register or look up delegates.
            _supplementalDelegates = new HashMap<String, DelegatingGranularTimelineInfo>();
        }
       
        public void registerDelegate(String key, DelegatingGranularTimelineInfo info) {
            _supplementalDelegates.put(key, info);
        }
        
        public DelegatingGranularTimelineInfo getDelegate(String key) {
            DelegatingGranularTimelineInfo delegate = _supplementalDelegates.get(key);
            return  delegate;
        }
        
        /**
         * We may want to display some information about options that are indirectly related to the
         * currently selected option.  For example, the weekday display extension is coordinated with the 
         * Day timeline logic and mapped to a different logic supplied by the DelegatingGranularTimelineInfo "weekday".
         * Must first update the weekday option with the coordinated timeline, and then select the "best" coordinated 
         * option valid under the context.
         */
        public void selectDelegateOption(String context, TemporalAxisDisplayLogic selectedLogic, 
                                         String key, int approxCharWidth)
        {
            DelegatingGranularTimelineInfo delegate = getDelegate(key);
            if(delegate == null) {
                return;
            }
            
            delegate.updateCoordinatedAxis(selectedLogic);
            TemporalAxisDisplayLogic delegateOption = delegate.selectOption(context, approxCharWidth);
            if(delegateOption == null) {
                return;
            }
            
            // Delegate options are normally coordinating logics already. Any other result is
            // wrapped, so the selected day logic supplies its divisions.
            CoordinatingTemporalAxisDisplayLogic coordinatingLogic = (
                                   delegateOption instanceof CoordinatingTemporalAxisDisplayLogic) ?
                                      // if it's a coordinating logic, then it's a straight divider
                                      (CoordinatingTemporalAxisDisplayLogic)delegateOption :
                                      // otherwise, it's _DIFFERENT__ from the one that's coordinating - presume that 
                                      // coordinated one is being used to divide it
                                      new CoordinatingTemporalAxisDisplayLogic(selectedLogic.getLogic(), 
                                                                               selectedLogic, delegateOption);
            setValueOnDelegateIfValid(key, coordinatingLogic, approxCharWidth);
        }
        
        /**
         * Sets the selected option on the delegate if the division size of the coordinated
         * option is greater than the number of characters being used to divide the space
         */
        protected void setValueOnDelegateIfValid(String key, TemporalAxisDisplayLogic selectedOption, int approxCharWidth)
        {
            // A delegate is set only when its divisions are wider than its label. For example, a
            // division size of 100 is accepted when the char width is 7 and the label is 10
            // characters (100 > 70).
            if(selectedOption.getDivisionSize() > approxCharWidth*selectedOption.getCharCount() ) {
                setValueOnDelegate(key, selectedOption);
            }
        }
        
        protected void setValueOnDelegate(String key, TemporalAxisDisplayLogic selectedOption)
        {
            GranularTimelineInfo delegate = _supplementalDelegates.get(key);
            if(delegate == null) {
                // Unknown keys only print a warning, and the selection is dropped.
                System.out.println("WARNING: could not find delegate "+key+", returning");
                return;
            }
            
            delegate._selectedOption = selectedOption;
        }

        public void clearSelections()
        {
            _selectedOption = null;
        }
        
        /**
         * Select the "best" option given the context (which selections have already been made) and the 
         * width of each character on the plot
         */
        public TemporalAxisDisplayLogic selectOption(String context, int approxCharWidth)
        {
            if("second".equals(context)) {
                System.out.println("Check seconds");
            }
            
            // A non-null selection here was placed by propagateSelection from a coarser layer, or
            // by a day layer onto its delegate. It is returned as is, without analysis, so
            // clearSelections must run before every new selection pass.
            if(_selectedOption != null) {
                // Option is inherited from above -->
                return _selectedOption;
            }
            
            List<OptionAnalysis> strictOptions = new ArrayList<OptionAnalysis>();
            List<OptionAnalysis> allOptions = new ArrayList<OptionAnalysis>();
            
            // Here we go from back to front of the array - i.e., least-to-most granular (if a good ordering is given)...
            for(int ii=_options.size()-1; ii >= 0; --ii)
            {
                TemporalAxisDisplayLogic option = _options.get(ii);
                int divisionSize = option.getDivisionSize();
                int charCount = option.getCharCount();
                // Each option is scored against a required width of approxCharWidth times its
                // label length. For example, a char width of 7 and a 10-character label need 70
                // units, so only a division size above 70 passes the strict test below.
                OptionAnalysis analysis = _selectionLogic.instantiateAnalysis(option, divisionSize, approxCharWidth*charCount);
                allOptions.add(analysis);
                // only considers divisions valid when their sizes are larger than the number of characters 
                // being used to divide 
                // it - i.e., a really minimal constraint
                if(validForDisplay(option, approxCharWidth)
                   && option.getDivisionSize() > approxCharWidth*option.getCharCount() ) 
                {
                    strictOptions.add(analysis);
                }
            }
            // Strict candidates must pass validForDisplay (10 to 1600) and be wider than their
            // label. Only a required granularity falls back to the best of all options; otherwise
            // the result stays null and the layer is omitted.
            if(strictOptions.size() > 0) {
                Collections.sort(strictOptions);
                _selectedOption = strictOptions.get(0)._logic;
            }
            else if(_required && allOptions.size() > 0) {
                // no good options - but we have to pick something - sort
                // the list of options and pick the first thing...
                Collections.sort(allOptions);
                _selectedOption = allOptions.get(0)._logic;
            }
            return _selectedOption;
        }
        
        /**
         * Adds the current option to the logic list - main role here is to ensure that there
         * aren't duplicate axes in the list of Logic objects...
         */
        public void addOptionToLogicList(List<AxisDisplayLogic> logicList, Set<AxisDisplayLogic> previousSelections) {
            // Duplicates are detected with the set's equals and hashCode, which for these logic
            // objects is whatever their classes define.
            if(_selectedOption != null && !previousSelections.contains(_selectedOption)) {
                previousSelections.add(_selectedOption);
                logicList.add(_selectedOption);
            }
        }
        
        /**
         * Returns true if the division size of the specified logic option is neither too large
         * nor too small for display
         */
        protected boolean validForDisplay(TemporalAxisDisplayLogic logic, int approxCharWidth)
        {
            // 1600 here is stricter than the 1700 prefMax used when ranking, so strict candidates
            // never reach stage 2 of compareTo.
            if(logic.getDivisionSize() > 1600) {
                return false;
            }
            
            if(logic.getDivisionSize() < 10) {
                return false;
            }
            return true;
        }
    }
    
    /** 
     * Option analysis for the hour layer that takes the selection of the minute layer into account.
     */
    protected class HourOptionAnalysis extends OptionAnalysis
    {
        GranularTimelineInfo _minuteTimelineInfo;
        
        public HourOptionAnalysis(GranularTimelineInfo minuteTimelineInfo, double idealProportion) {
            super(idealProportion);
            _minuteTimelineInfo = minuteTimelineInfo;
        }

        public HourOptionAnalysis(TemporalAxisDisplayLogic logic, Integer divisionSize, Integer reqWidth) {
            super(logic, divisionSize, reqWidth);
        }
        
        @Override
        public OptionAnalysis instantiateAnalysis(TemporalAxisDisplayLogic logic, Integer divisionSize, Integer reqWidth) {
            HourOptionAnalysis instantiation = new HourOptionAnalysis(logic, divisionSize, reqWidth);
            instantiation._idealProportion = _idealProportion;
            instantiation._minuteTimelineInfo = _minuteTimelineInfo; 
            return instantiation;
        }
       
        /**
         * If the minute layer has selected an option showing minutes with an increment greater than 1,
         * prefer the hour options whose format contains no minutes.
         */
        @Override
        public int compareTo(OptionAnalysis o2)
        {
            // Minute-free hour formats win only when the minute layer already shows minutes in
            // steps larger than 1. In every other case the base ordering decides.
            if(_minuteTimelineInfo._selectedOption != null && containsMinutes(_minuteTimelineInfo._selectedOption) &&
               _minuteTimelineInfo._selectedOption.getIncrement() > 1)
            {
                boolean thisContainsMinutes = containsMinutes(_logic);
                boolean o2ContainsMinutes = containsMinutes(o2._logic);
                if(thisContainsMinutes && !o2ContainsMinutes) {
                    return 1;
                }
                if(!thisContainsMinutes && o2ContainsMinutes) {
                    return -1;
                }
            }
            return super.compareTo(o2);
        }
        
        protected boolean containsMinutes(TemporalAxisDisplayLogic logic) {
            return logic.getDateFormat().contains("mm");
        }
    }
    
    /**
     * Timeline info for the day layer; once a day-level option is selected, it also selects
     * the configured flow day, shift and weekday delegate options.
     */
    protected class DailyTimelineInfo extends GranularTimelineInfo
    {
        /** Day option if configured displays the flow and weekday logic */
        public DailyTimelineInfo(TemporalAxisDisplayLogic[] options, boolean required, OptionAnalysis selectionLogic) {
            super(options, required, selectionLogic);
        }
        
        @Override
        public TemporalAxisDisplayLogic selectOption(String context, int approxCharWidth)
        {
            TemporalAxisDisplayLogic selectedLogic = super.selectOption(context, approxCharWidth);
            
            TemporalAxisDisplayLogic.TimeGranularity finestGran = (selectedLogic == null) ? 
                TemporalAxisDisplayLogic.TimeGranularity.YEAR : selectedLogic.getFinestGranularity();
            // Year or month resolution leaves no days to annotate, so the delegates are not
            // selected and null is returned. That null also stops propagateSelection for this
            // layer.
            if(selectedLogic == null || 
               finestGran == TemporalAxisDisplayLogic.TimeGranularity.YEAR ||
               finestGran == TemporalAxisDisplayLogic.TimeGranularity.MONTH) {
                // flow day and weekday not valid at the year and month levels
                return null;
            }
            
            // A delegate is selected only when the configuration includes it, so unselected
            // delegates keep a null selection after clearing.
            if(_configuration.isSelectedForInclusion(FLOW_DAY_OPTION)) {
                selectDelegateOption(FLOW_DAY_OPTION, selectedLogic, FLOW_DAY_OPTION, approxCharWidth);
            }
            if(_configuration.isSelectedForInclusion(SHIFT_OPTION)) {
                selectDelegateOption(SHIFT_OPTION, selectedLogic, SHIFT_OPTION, approxCharWidth);
            }
            if(_configuration.isSelectedForInclusion(WKDAY_OPTION)) {
                selectDelegateOption(WKDAY_OPTION, selectedLogic, WKDAY_OPTION, approxCharWidth);
            }
            
            return selectedLogic;
        }
    }
    
    /**
     * Timeline info whose options are coordinated with the selection of another timeline info
     * (the data source), with which it registers itself as a delegate.
     */
    protected class DelegatingGranularTimelineInfo extends GranularTimelineInfo
    {
        protected GranularTimelineInfo _dataSource;
        protected String _key;

        public DelegatingGranularTimelineInfo(GranularTimelineInfo dataSource, String key, 
                CoordinatingTemporalAxisDisplayLogic[] options, OptionAnalysis optionAnalysis)
        {
            super(options, false, optionAnalysis);

            _dataSource = dataSource;
            _key = key;
            // This registers the new layer with its data source, so the data source's
            // selectDelegateOption can find it by key.
            _dataSource.registerDelegate(key, this);
        }

        /**
         * Called from the coordinating object when the coordinating object has been updated 
         * with a new axis - for example, when the "Day" option updates our CoordinatingTemporalAxisDisplayLogic
         * we pass that option's Logic to all the internal "options", which should be
         * CoordinatingTemporalAxisDisplayLogic classes.
         */
        public void updateCoordinatedAxis(TemporalAxisDisplayLogic coordinatedAxis)
        {
            for(TemporalAxisDisplayLogic coordinatingAxis : _options) {
                // Only sources at the same finest granularity as the new day selection are
                // replaced. Every option must be a CoordinatingTemporalAxisDisplayLogic, or this
                // cast throws.
                TemporalAxisDisplayLogic currDivisionSource = ((CoordinatingTemporalAxisDisplayLogic)coordinatingAxis).getDivisionSource();
                if(currDivisionSource.getFinestGranularity() == coordinatedAxis.getFinestGranularity()) {
                    ((CoordinatingTemporalAxisDisplayLogic)coordinatingAxis).setDivisionSource(coordinatedAxis);
                }
            }
        }
    }
    
    /**
     *  Listener for when configuration parameters have been updated
     */
    public interface UpdateListener
    {
        public void configurationsUpdated(MultiLayeredTimeline timeline, PlotDefinition plotDefinitions);
    }
}
