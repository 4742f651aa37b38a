package com.drarator.aurora.ui.plugins.plot.legend;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Represents an associated section in the "Legend" dialog, containing one or more
 * {@link A_KeyGroup} instances, each of which contains {@link A_Key} items.
 *
 */
public abstract class A_LegendSection extends A_LegendItem implements I_HasHeader
{
	private final String _displayText;
	protected final PlotLegendZoomManager _zoomManager;
	
	/**
	 * Creates a {@link A_LegendSection} with the given display text.
	 * 
	 * @param displayText the text to display as the legend section title.
	 * @param zoomManager the associated {@link PlotLegendZoomManager} object used to track
	 * 				when different GUI components are added to the legend.
	 */
	public A_LegendSection(String displayText, PlotLegendZoomManager zoomManager)
	{
		// The "LegendSection_" prefix separates section identifiers from group identifiers built
		// from the same display text.
		super("LegendSection_" + displayText);
		_displayText = displayText;
		_zoomManager = zoomManager;
	}
	
	/**
	 * Adds the legend section name.
	 */
	@Override
	public void addHeader(JPanel sectionPanel, GridBagConstraints gbc)
	{
		JLabel header = new JLabel(getDisplayText());
		// Header components are registered with the zoom manager so later zoom changes can rescale
		// the font set here.
		header.setFont(_zoomManager.getScaledHeaderFont());
		_zoomManager.trackHeaderComponent(header);
		
		// REMAINDER makes the header take the rest of its row, so the following components start
		// on a new line.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		sectionPanel.add(header, gbc);
	}
	
	/**
	 * Returns the display text of this legend section.
	 */
	@Override
	public String getDisplayText()
	{
		return _displayText;
	}
	
	/**
	 * Returns the list of key groups belonging to this legend section.
	 */
	public abstract List<A_KeyGroup> getKeyGroups();
}
