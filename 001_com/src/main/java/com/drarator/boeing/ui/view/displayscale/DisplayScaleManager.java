/*
 * Holds the application-wide display scale and applies it to Swing. setDisplayScale rescales every
 * Font in the look-and-feel defaults from cached original sizes, resizes the registered icons,
 * refreshes every open window and saves the factor to user preferences. Icons enter through
 * registerIcon, which keeps only resizable icons and 16x16 image icons and scales them at once
 * unless the scale is NORMAL. getDisplayScaleForNumericScale maps a stored factor back to the
 * nearest scale.
 */
package com.drarator.boeing.ui.view.displayscale;

import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Singleton for managing the display scale
 */
public enum DisplayScaleManager implements DisplayScaleConstants {
	
	INSTANCE;
	
	public static final boolean MANAGE_ICONS = true;
	
	/**
	 * Starts at NORMAL; registerIcon reads it to decide whether a newly registered icon must be
	 * scaled at once.
	 */
	private DisplayScale _displayScale = DisplayScale.NORMAL;
	
	/**
	 * Original font sizes per defaults key, so each new scale multiplies the unscaled size rather
	 * than a size already scaled by an earlier call.
	 */
	private Map<Object, Float> _initialFontSizes = new HashMap<>();
	
	/**
	 * Every icon accepted by registerIcon; each one is resized again whenever the scale changes.
	 */
	private List<Icon> _registeredIcons = new ArrayList<>();
	
	/**
	 * Fonts and icons are changed before the window refresh so that updateComponentTreeUI picks up
	 * the new defaults and sizes.
	 */
	public void setDisplayScale(DisplayScale displayScale) {
		_displayScale = displayScale;
		
		scaleText();
		
		if (MANAGE_ICONS) {
			scaleIcons();
		}
		
		// Update components of all windows
		Arrays.stream(Window.getWindows()).forEach(SwingUtilities::updateComponentTreeUI);
				
		// Also store the text scale factor in the user prefs.
		double textScale = displayScale.getTextScaleFactor();
		GuiFacade.getUserPreferences().getSelectedPreferences().setTextScale(textScale);
	}

	/**
	 * Null falls back to NORMAL; otherwise the scale with the smallest distance wins, e.g. 1.25 is
	 * 0.05 from PLUS_ONE and 0.15 from PLUS_TWO, so PLUS_ONE is returned. The strict comparison
	 * keeps the earlier scale in declaration order on an exact tie.
	 */
	public DisplayScale getDisplayScaleForNumericScale(Double numericScale) {
		if (numericScale == null) {
			return DisplayScale.NORMAL;
		}
		
		DisplayScale closestScale = null;
		double minAbsoluteDifference = 100;
		
		for (DisplayScale scale : DisplayScale.values()) {
			double currAbsoluteDifference = Math.abs(numericScale - scale.getTextScaleFactor());
			if (closestScale == null || currAbsoluteDifference < minAbsoluteDifference) {
				closestScale = scale;
				minAbsoluteDifference = currAbsoluteDifference;
			}
		}
		
		return closestScale;
	}
	
	public DisplayScale getDisplayScale() {
		return _displayScale;
	}
	
	public void registerIcon(Icon icon) {
		if (!shouldManage(icon)) {
			return;
		}
		
		_registeredIcons.add(icon);
		
		// At NORMAL the icon keeps its current size; at any other scale it is resized now, so
		// icons registered after a scale change still match.
		if (_displayScale == DisplayScale.NORMAL) {
			return;
		}
				
		int iconEdgeSize = _displayScale.getIconEdgeSize(); 
		scaleIcon(icon, iconEdgeSize);
	}
	
	/**
	 * Plain image icons are managed only when exactly 16x16; other icon types are never
	 * registered.
	 */
	private boolean shouldManage(Icon icon) {
		if (icon instanceof ResizableIcon) {
			return true;
		} else if (icon instanceof ImageIcon) {
			ImageIcon imageIcon = (ImageIcon)icon;
			if (imageIcon.getIconWidth() == PRIMARY_ICON_EDGE_SIZE &&
				imageIcon.getIconHeight() == PRIMARY_ICON_EDGE_SIZE) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	private void scaleText() {
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		
		float textScaleFactor = _displayScale.getTextScaleFactor();
		
		Enumeration<?> keys = defaults.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = defaults.get(key);
			
			if (value instanceof Font) {
				Font font = UIManager.getFont(key);
				// The first Font key triggers the cache fill before any put in this loop, so
				// cached sizes are the unscaled ones; e.g. an original 12pt font at PLUS_ONE
				// becomes 14.4pt.
				float size = getInitialFontSize(key) * textScaleFactor;
				
				Font scaled = font.deriveFont(size);
				UIManager.put(key, new FontUIResource(scaled));
			}
		}
	}
	
	private void scaleIcons() {
		int iconEdgeSize = _displayScale.getIconEdgeSize();
		
		for (Icon icon : _registeredIcons) {
			scaleIcon(icon, iconEdgeSize);
		}
	}
	
	private void scaleIcon(Icon icon, int iconEdgeSize) {
		if (icon instanceof ResizableIcon) {
			ResizableIcon resizableIcon = (ResizableIcon)icon;
			resizableIcon.setIconEdgeSize(iconEdgeSize);
		} else if (icon instanceof ImageIcon) {
			ImageIcon imageIcon = (ImageIcon)icon;
			
			// Each call rescales the icon's current image, so repeated changes resample an image
			// that may already have been scaled.
			imageIcon.setImage(
					imageIcon.getImage().getScaledInstance(iconEdgeSize, iconEdgeSize, java.awt.Image.SCALE_SMOOTH));
		}
	}
	
	private float getInitialFontSize(Object key) {
		Float size = getInitialFontSizes().get(key);
		// Keys absent from the cache fall back to a base size of 10.
		return (size == null)? 10 : size.floatValue();
	}
	
	private Map<Object, Float> getInitialFontSizes() {
		// The cache is filled only while empty, so Font keys added to the defaults after the first
		// fill are scaled from the fallback size.
		if (_initialFontSizes.isEmpty()) {
			UIDefaults defaults = UIManager.getLookAndFeelDefaults();
			
			Enumeration<?> keys = defaults.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = defaults.get(key);
				
				if (value instanceof Font) {
					Font font = UIManager.getFont(key);
					_initialFontSizes.put(key, font.getSize2D());
				}
			}
		}
		
		return _initialFontSizes;
	}
	
}
