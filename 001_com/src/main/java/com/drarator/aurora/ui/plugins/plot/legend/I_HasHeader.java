package com.drarator.aurora.ui.plugins.plot.legend;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;

/**
 * Implemented by key groups and sections that draw their own header row.
 */
public interface I_HasHeader {

	/** A section (or key group) may want to add a header to the legend, without the header being associated
	 * with a key. */
	public void addHeader(JPanel sectionPanel, GridBagConstraints gbc);
}
