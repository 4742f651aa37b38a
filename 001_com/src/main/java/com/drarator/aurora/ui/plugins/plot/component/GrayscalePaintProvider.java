/*
 * Chooses a black-and-white fill painter for a color: the color's hue picks one of six patterns
 * and its average RGB brightness picks the tile edge length. getPatternPainter converts the color
 * to HSB, matches the hue against the static hue table, looks up that color's pattern and passes
 * pattern, edge length and white to FillPatternPaintProvider. Both tables are filled once when the
 * class loads.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern;
import com.drarator.aurora.ui.plugins.plot.component.FillPatternPaintProvider.I_PatternPainter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains the logic required to paint a {@link PlotElement} with
 * black & white patterns, according to its real color on the displayable
 * plot, using {@link FillPatternPaintProvider}.
 */
public class GrayscalePaintProvider {

    /**
     * Hues on the 0..1 HSB scale for every primary except red; getNearestPrimaryColor returns red
     * when no entry matches, which covers hues near 0 and near 1.
     */
    private static final Map<Color, Float> HUE_VALUES = 
            new HashMap<Color, Float>();

    /**
     * Half the 1/6 gap between neighboring hues, so each entry matches a band 1/6 wide centered on
     * its hue.
     */
    private static final float HUE_VALUE_RANGE = 1f/12f;

    private static final Map<Color, Pattern> PATTERN_MAP;

    static {

        HUE_VALUES.put(Color.YELLOW, 1f/6f);
        HUE_VALUES.put(Color.GREEN, 1f/3f);
        HUE_VALUES.put(Color.CYAN, 1f/2f);
        HUE_VALUES.put(Color.BLUE, 2f/3f);
        HUE_VALUES.put(Color.MAGENTA, 5f/6f);

        PATTERN_MAP = new HashMap<Color, Pattern>();

        PATTERN_MAP.put(Color.RED, Pattern.CROSS);
        PATTERN_MAP.put(Color.YELLOW, Pattern.CIRCLE);
        PATTERN_MAP.put(Color.GREEN, Pattern.FORWARD_DIAGONAL_LINE);
        PATTERN_MAP.put(Color.CYAN, Pattern.REVERSE_DIAGONAL_LINE);
        PATTERN_MAP.put(Color.BLUE, Pattern.VERTICAL_LINE);
        PATTERN_MAP.put(Color.MAGENTA, Pattern.CROSS_HATCH);


    }

    public static I_PatternPainter getPatternPainter(Color c) {

        if (c == null) return null;

        float[] hsbvals = java.awt.Color.RGBtoHSB(
                c.getRed(), c.getGreen(), c.getBlue(), null);

        Color nearestPrimColor = getNearestPrimaryColor(hsbvals[0]);

        Pattern pattern = PATTERN_MAP.get(nearestPrimColor);

        // Ranges from 6 for black to 18 for white.
        int sideLength = calculateTileEdgeLength(c);

        I_PatternPainter painterResult = FillPatternPaintProvider.getPatternPainter(
                pattern,
                sideLength,
                Color.white);

        return painterResult;

    }

    private static int calculateTileEdgeLength(Color c) {

        float redRatio = ((float) c.getRed())
            / ((float) Color.WHITE.getRed());
        float greenRatio = ((float) c.getGreen())
                / ((float) Color.WHITE.getGreen());
        float blueRatio = ((float) c.getBlue())
                / ((float) Color.WHITE.getBlue());

        float greyScaleRatio = (redRatio + greenRatio + blueRatio)/3;

    	// map the ratio to half of the edge length range, then double it
    	// so that the edge length is always even and the tiles line up
        int greyScaleNumber = Math.round(greyScaleRatio / 2f * 12f);

    	// make sure the results is even
    	int result = 2 * greyScaleNumber + 6;
    	
        return result;

    }

    /**
     * Returns the first table color within HUE_VALUE_RANGE of the hue, else red; hue 0.9 is 0.067
     * from magenta and matches it, while hue 0.95 is 0.117 away and falls through to red. A hue
     * exactly on a band edge lies in two bands, and HashMap iteration order decides which one is
     * returned.
     */
    private static Color getNearestPrimaryColor(float hueValue) {

        Iterator<Map.Entry<Color, Float>> it = 
                HUE_VALUES.entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry<Color, Float> curr = it.next();

            float primHueValue = curr.getValue().floatValue();

            if (Math.abs(hueValue - primHueValue) <= HUE_VALUE_RANGE) {
                return curr.getKey();
            }

        }

        return Color.RED;

    }

    

}
