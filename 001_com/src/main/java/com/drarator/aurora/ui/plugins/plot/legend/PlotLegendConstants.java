/*
 * Fonts, key sizes and insets shared across the plot legend.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/** Shared constants for the plot legend. */
public class PlotLegendConstants {
	public static final Font TITLE_FONT = new Font("Tahoma", Font.BOLD, 12);
	/**
	 * Width by height in pixels: ordinary key swatches are 28 by 14, and constraint keys are wider
	 * at 48 by 14.
	 */
	public static final Dimension KEY_SIZE = new Dimension(28, 14);
	public static final Dimension CONSTRAINT_KEY_SIZE = new Dimension(48, 14);
	public static final Font DESC_FONT = new Font("Verdana", Font.PLAIN, 9);
	public static final Font HEADER_FONT = new Font("Tahoma", Font.BOLD, 11);
	public static final Font SUBHEADER_FONT = new Font("Tahoma", Font.PLAIN, 11);
	/**
	 * Insets are given as top, left, bottom, right. The first set pads only the top by 4; the
	 * second also pads the left by 4.
	 */
	public static final Insets LAYOUT_INSETS_1 = new Insets(4, 0, 0, 0);
	public static final Insets LAYOUT_INSETS_2 = new Insets(4, 4, 0, 0);
}
