package com.drarator.boeing.ui.view.multirun;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

/**
 * Creates providers that hand out a sequence of well distinguishable colors, e.g. one per model
 * or per resource in a chart. Each provider has its own position in its sequence, so a new
 * provider always starts from the first color.
 */
public class ColorProviderFactory
{
	/** Strong, clearly different colors for the models (runs) being compared. */
	private static final List<Color> MODEL_COLORS = Arrays.asList(
			new Color(0, 0, 255),
			new Color(255, 0, 0),
			new Color(0, 160, 0),
			new Color(255, 140, 0),
			new Color(160, 0, 160),
			new Color(0, 170, 170),
			new Color(128, 64, 0),
			new Color(255, 0, 255),
			new Color(100, 100, 100),
			new Color(128, 128, 0));

	/** Softer colors for resources, so they do not clash with the model colors. */
	private static final List<Color> RESOURCE_COLORS = Arrays.asList(
			new Color(70, 130, 180),
			new Color(205, 92, 92),
			new Color(60, 179, 113),
			new Color(218, 165, 32),
			new Color(147, 112, 219),
			new Color(72, 209, 204),
			new Color(210, 105, 30),
			new Color(219, 112, 147),
			new Color(119, 136, 153),
			new Color(154, 205, 50),
			new Color(255, 160, 122),
			new Color(100, 149, 237));

	/** Every color of both lists, used where a finite set of distinct suggestions is needed. */
	private static final List<Color> GENERAL_COLORS;
	static
	{
		// Model colors are copied first, so a general provider hands out all ten model colors
		// before any resource color.
		Color[] all = new Color[MODEL_COLORS.size() + RESOURCE_COLORS.size()];
		int i = 0;
		for (Color c : MODEL_COLORS)
			all[i++] = c;
		for (Color c : RESOURCE_COLORS)
			all[i++] = c;
		// Every general provider reads this one list, and none of them changes it.
		GENERAL_COLORS = Arrays.asList(all);
	}

	/**
	 * Never instantiated; providers come only from the static factory methods.
	 */
	private ColorProviderFactory()
	{
	}

	/**
	 * A provider that goes once through all known colors and then returns null, so callers can
	 * tell when no further distinct color is left.
	 */
	public static ColorProvider createGeneralUseProvider()
	{
		return new ColorProvider(GENERAL_COLORS, false);
	}

	/**
	 * A provider for models; it starts over after the last color, so it never returns null.
	 */
	public static ColorProvider createProviderForModels()
	{
		return new ColorProvider(MODEL_COLORS, true);
	}

	/**
	 * A provider for resources; it starts over after the last color, so it never returns null.
	 */
	public static ColorProvider createProviderForResources()
	{
		return new ColorProvider(RESOURCE_COLORS, true);
	}

	/**
	 * Hands out the colors of its list in order.
	 */
	public static class ColorProvider
	{
		private final List<Color> _colors;
		private final boolean _cycle;
		/**
		 * The index of the next color to hand out. Each provider keeps its own, so providers never
		 * share their progress.
		 */
		private int _next = 0;

		private ColorProvider(List<Color> colors, boolean cycle)
		{
			_colors = colors;
			_cycle = cycle;
		}

		/**
		 * The next color of the sequence, or null when a non-cycling provider has handed out all
		 * of its colors.
		 */
		public Color getNextColor()
		{
			// A non-cycling provider leaves _next at the list size, so every later call returns
			// null again.
			if (_next >= _colors.size())
			{
				if (!_cycle)
					return null;
				// A cycling provider wraps back to the first color, e.g. the eleventh model color
				// is blue again.
				_next = 0;
			}
			return _colors.get(_next++);
		}
	}
}
