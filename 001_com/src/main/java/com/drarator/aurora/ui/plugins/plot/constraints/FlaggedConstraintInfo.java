package com.drarator.aurora.ui.plugins.plot.constraints;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for managing the information concerning constraint flags and their respective colors.
 */
public class FlaggedConstraintInfo
{
	// key = flag name, value = flag color
	private static final Map<String, Color> FLAG_COLOR_MAP = new HashMap<String, Color>();
	
    static
    {
    	// Runs once at class load, so later edits to the colours file don't change the flag
    	// colours.
    	Color[] CONSTRAINT_COLORS = DefaultConstraintLinkColorsLoader.getInstance().loadDefaultColors();   
        // Flags 1 to 5 take the first five colours. A file with fewer lines leaves some of these
        // colours null.
        FLAG_COLOR_MAP.put("constraint flag 1", CONSTRAINT_COLORS[0]);
        FLAG_COLOR_MAP.put("constraint flag 2", CONSTRAINT_COLORS[1]);
        FLAG_COLOR_MAP.put("constraint flag 3", CONSTRAINT_COLORS[2]);
        FLAG_COLOR_MAP.put("constraint flag 4", CONSTRAINT_COLORS[3]);
        FLAG_COLOR_MAP.put("constraint flag 5", CONSTRAINT_COLORS[4]);
    }
    
    public static Color getColorForFlag(String flag)
    {
        return FLAG_COLOR_MAP.get(flag);
    }
}
