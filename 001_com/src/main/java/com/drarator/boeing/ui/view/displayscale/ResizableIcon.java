/*
 * Icon that holds one delegate icon per edge size and paints the delegate for its current size,
 * reporting that size as both width and height. The display scale manager switches the size
 * through setIconEdgeSize. Disabled versions are derived from the look and feel on first need and
 * cached per size.
 */
package com.drarator.boeing.ui.view.displayscale;

import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class ResizableIcon implements Icon, DisplayScaleConstants {
	
	private static final String ILLEGAL_ARGUMENT_MESSAGE_FORMAT = "There is no icon in the map for the %s edge size (%s)";
	
	private Map<Integer, Icon> _iconMap;
	
	private Map<Integer, Icon> _disabledIconMap;
	
	/**
	 * Starts at the primary size, so a new icon paints its 16x16 delegate until resized.
	 */
	private int _iconEdgeSize = PRIMARY_ICON_EDGE_SIZE;
	
	private Icon _delegateIcon;
	
	public ResizableIcon(Map<Integer, Icon> iconMap) {
		// Make sure that the map contains the 16x16 icon
		if (iconMap.get(_iconEdgeSize) == null) {
			// The primary icon is required because it is the delegate chosen right after
			// construction.
			throw new IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_MESSAGE_FORMAT, "primary", _iconEdgeSize));
		}
		
		_iconMap = iconMap;
		_disabledIconMap = new HashMap<>();
		updateDelegateIcon();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A disabled JComponent gets the look and feel's disabled rendering; enabled or
		// non-JComponent components get the plain delegate.
		Icon theDelegateIcon = shouldUseDisabledIcon(c)? getDisabledDelegateIcon(c) : _delegateIcon;
		theDelegateIcon.paintIcon(c, g, x, y);
	}

	@Override
	public int getIconWidth() {
		return _iconEdgeSize;
	}

	@Override
	public int getIconHeight() {
		return _iconEdgeSize;
	}
	
	public void setIconEdgeSize(int iconEdgeSize) {
		// Rejecting sizes absent from the map keeps the delegate non-null for painting.
		if (_iconMap.get(iconEdgeSize) == null) {
			throw new IllegalArgumentException(String.format(ILLEGAL_ARGUMENT_MESSAGE_FORMAT, "specified", iconEdgeSize));
		}
		
		_iconEdgeSize = iconEdgeSize;
		
		updateDelegateIcon();
	}
	
	private void updateDelegateIcon() {
		_delegateIcon = _iconMap.get(_iconEdgeSize);
	}

	private boolean shouldUseDisabledIcon(Component c) {
		return (!c.isEnabled() && (c instanceof JComponent));
	}
	
	private Icon getDisabledDelegateIcon(Component c) {
		// Built on first disabled paint at this size from the current delegate and reused
		// afterwards, so each size is converted once.
		Icon icon = _disabledIconMap.get(_iconEdgeSize);
		if (icon == null) {
			icon = UIManager.getLookAndFeel().getDisabledIcon((JComponent)c, _delegateIcon);
			_disabledIconMap.put(_iconEdgeSize, icon);
		}

		return icon;
	}
	
}
