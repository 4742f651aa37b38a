/*
 * Defines seven fixed display scales, each pairing a text scale factor with an icon edge size and
 * a percent label built once in the constructor; larger factors get equal or larger icon sizes.
 */
package com.drarator.boeing.ui.view.displayscale;

public enum DisplayScale implements DisplayScaleConstants {
	PLUS_FOUR(1.8f, ICON_EDGE_SIZE_24),
	
	PLUS_THREE(1.6f, ICON_EDGE_SIZE_24),
	
	PLUS_TWO(1.4f, ICON_EDGE_SIZE_20),
	
	PLUS_ONE(1.2f, ICON_EDGE_SIZE_20),
	
	NORMAL(1f, ICON_EDGE_SIZE_16),
	
	MINUS_ONE(0.9f, ICON_EDGE_SIZE_16),
	
	MINUS_TWO(0.8f, ICON_EDGE_SIZE_16);
	
	private final float _textScaleFactor;
	
	private final int _iconEdgeSize;
	
	private final String _displayText;
	
	private DisplayScale(float textScaleFactor, int iconEdgeSize) {
		_textScaleFactor = textScaleFactor;
		
		_iconEdgeSize = iconEdgeSize;
		
		// Rounding absorbs float error in the factor, so 1.2f * 100 becomes 120 and the label is
		// "120%".
		int textScalePercent = Math.round(_textScaleFactor * 100);
		_displayText = String.format("%s%%", textScalePercent);
	}
	
	public float getTextScaleFactor() {
		return _textScaleFactor;
	}

	public int getIconEdgeSize() {
		return _iconEdgeSize;
	}

	public String getDisplayText() {
		return _displayText;
	}
	
}
