package com.drarator.aurora.ui.plugins.charts.histogram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// todo shai - a much better solution involving less violation of the DRYness principle
// would be to have the following in a model class somewhere. the model in histogram chart
// referes to this and creates the categories accordingly as well. 
public interface HistogramChartConstants {
    final static String RED_CAT = "red";	
    final static String YELLOW_CAT = "yellow";	
    final static String GREEN_CAT = "green";	
    final static String LOE_CAT = "LOE";	
    final static String FALLBACK_CAT = "fallback";
    
    final static String CAP_MANPOWER = "manpower";
    final static String CAP_MANPOWER_OT = "manpower with overtime";
    final static String CAP_PROJECTED = "projected straight time";
    
    // intended to be enum like behavior
    final static String[] CAP_LINES = {
    		CAP_MANPOWER,
    		CAP_MANPOWER_OT,
    		CAP_PROJECTED,
    }
    ;
    
    /**
     * Returns a new mutable list each time, so callers may add to it. The order here sets the
     * order of the chart categories.
     */
    static List<String> getCategories() {
        return new ArrayList<>(Arrays.asList(
                LOE_CAT, RED_CAT, YELLOW_CAT, GREEN_CAT
                ));
    }
}
