package com.drarator.aurora.ui.plugins.plot.legend;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;

/**
 * Represents a key item in the "Legend" dialog, representing a legend key component. Equality and
 * hash code are based on the unique identifier.
 *
 */
public abstract class A_Key extends A_LegendItem
{
	/**
	 * Creates a key item with the given unique identifier.
	 * 
	 * @param uniqueIdentifier unique identifier of this key item.
	 */
	public A_Key(String uniqueIdentifier)
	{
		// The identifier is the only state held here, so two keys with the same identifier are
		// equal and hash alike even if they draw differently; subclasses must pass identifiers
		// that stay unique within a legend.
		super(uniqueIdentifier);
	}
	
	/**
	 * Adds the display component of the key to the section panel using the given constraints.
	 * 
	 * @param sectionPanel the {@link JPanel} representing the legend section which houses this key.
	 * @param gbc the {@link GridBagConstraints} object used for adding the visual components
	 * 			representing the key. The implementation may change the layout parameters before
	 * 			adding the components to the panel.
	 */
	public abstract void addDisplayComponentToLegend(JPanel sectionPanel, GridBagConstraints gbc);
}
