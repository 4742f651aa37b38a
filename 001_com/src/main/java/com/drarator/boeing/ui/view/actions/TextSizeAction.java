/*
 * Rescales every look-and-feel font to a multiple of its first-seen size and redraws the main
 * window. Sizes are captured once, into a static map shared by all instances, on the first run of
 * any instance and before any font is replaced. Each later run scales from those captured sizes,
 * so factors do not compound. For example, a 12-point font becomes 18 under 1.5 and returns to 12
 * under 1.0.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

@Deprecated
public class TextSizeAction implements ActionListener {

	private final float _factor;
	private static Map<Object, Float> _initialSizes = new HashMap<Object, Float>();
	
	public TextSizeAction(float factor) {
		_factor = factor;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		changeFontScale(_factor);
	}

	private void changeFontScale(float factor) {
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        Enumeration<?> keys = defaults.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = defaults.get(key);
            if (value instanceof Font) {
                Font font = UIManager.getFont(key);
                // Keys missing from the captured map scale from 10 points.
                float size = getInitialSize(key) * factor;
                Font scaled = font.deriveFont(size);
                // Wrapping the font in FontUIResource marks it as a look-and-feel default, so
                // updateComponentTreeUI reapplies it to components.
                UIManager.put(key, new FontUIResource(scaled));
            }
        }
		SwingUtilities.updateComponentTreeUI(GuiFacade.getMainWindow());
	}
	
	private float getInitialSize(Object key) {
		Float size = getInitialSizes().get(key);
		return size == null ? 10F : size;
	}
	
	private Map<Object, Float> getInitialSizes() {
		if (_initialSizes.isEmpty()) {
	        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
	        Enumeration<?> keys = defaults.keys();
	        while (keys.hasMoreElements()) {
	            Object key = keys.nextElement();
	            Object value = defaults.get(key);
	            if (value instanceof Font) {
	                Font font = UIManager.getFont(key);
	                _initialSizes.put(key, font.getSize2D());
	            }
	        }			
		}
		return _initialSizes;
	}
}
