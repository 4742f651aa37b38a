/*
 * A legend key that shows a swatch drawn from the default appearance held by its base class,
 * followed by a description label whose text is fixed at construction.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;

public class StandardPlotElementAppearanceKey extends A_PlotElementAppearanceKey {

	private final String _displayText;

	public StandardPlotElementAppearanceKey(String uniqueIdentifier, PlotElementAppearance defaultAppearance, Color plotBgColor,
			PlotLegendZoomManager zoomManager, String displayText) {

		super(uniqueIdentifier, defaultAppearance, plotBgColor, zoomManager);
		_displayText = displayText;
	}

	@Override
	public String getDisplayText() {
		return _displayText;
	}

	@Override
	public void addDisplayComponentToLegend(JPanel sectionPanel, GridBagConstraints gbc) {
		// The swatch is added before the description, and both go into the section panel through
		// the same constraints object, which the caller passes on to later keys.
		addVisualizationLabel(_defaultBgColor, null, _defaultBorderColor, _defaultBorderWidth, _defaultRoundedCorners, _defaultShape,
				_defaultTextFont, _defaultTextColor, null, null, _grayscaleMode, _defaultSemicircleSides, null, gbc, sectionPanel);

		addDescriptionLabel(getDisplayText(), gbc, sectionPanel);
	}

}
