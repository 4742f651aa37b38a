/*
 * Scales every font in the current look and feel by a factor and redraws all open windows. The
 * first rescale records each font key's starting size in a map shared by all instances, and every
 * later change multiplies those recorded sizes, so steps do not compound. For example, a 12-point
 * font at factor 1.2 becomes 14.4 points, and returning to factor 1 gives 12 again.
 */
package com.drarator.aurora.networking.client;

import java.awt.Font;
import java.awt.Window;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class TextSizeManager
{
	/**
	 * Static, so the base sizes recorded by the first rescale are shared by every instance.
	 */
	private static Map<Object, Float> _initialSizes = new HashMap<Object, Float>();
	
	/**
	 * Starts at 1, so increaseTextSize before setFactor gives 1.1 and fonts slightly above their
	 * base size.
	 */
	private float _factor = 1f;
	
	public void setFactor(float factor)
	{
		_factor = factor;
		changeFontScale();
	}
	
	public float getFactor()
	{
		return _factor;
	}
	
	public void increaseTextSize()
	{
		_factor += 0.1f;
		changeFontScale();
	}
	
	public void decreaseTextSize()
	{
		_factor -= 0.1f;
		changeFontScale();
	}
	
	private void changeFontScale()
	{
		final UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		final Enumeration<?> keys = defaults.keys();
		while (keys.hasMoreElements())
		{
			final Object key = keys.nextElement();
			final Object value = defaults.get(key);
			if (value instanceof Font)
			{
				final Font font = UIManager.getFont(key);
				// Scaling always starts from the recorded base size, never from the font's current
				// size; a key with no recorded size counts as 10 points.
				final float newSize = getInitialSize(key) * _factor;
				final Font fontResize = font.deriveFont(newSize);
				UIManager.put(key, new FontUIResource(fontResize));
			}
		}
		// Already displayed components keep their old fonts until their UI is updated, so every
		// window's tree is refreshed.
		Arrays.stream(Window.getWindows()).forEach(SwingUtilities::updateComponentTreeUI);
	}
	
	private float getInitialSize(Object key)
	{
		Float size = getInitialSizes().get(key);
		return size == null ? 10f : size;
	}
	
	private Map<Object, Float> getInitialSizes()
	{
		// The map is filled only while it is empty, which happens at the first lookup in the first
		// rescale, before any put has changed a font.
		if(_initialSizes.isEmpty())
		{
			final UIDefaults defaults = UIManager.getLookAndFeelDefaults();
			final Enumeration<?> keys = defaults.keys();
			while (keys.hasMoreElements())
			{
				final Object key = keys.nextElement();
				final Object value = defaults.get(key);
				if (value instanceof Font)
				{
					final Font font = UIManager.getFont(key);
					_initialSizes.put(key, font.getSize2D());
				}
			}
		}
		return _initialSizes;
	}
}
