package com.drarator.aurora.ui.plugins.plot.legend;

import java.util.List;

/**
 * Represents a group of keys in the "Legend" dialog, having a single header describing the relation
 * between the keys contained in this group. This class also takes care of formatting the description
 * text in such a way that the header will be recognizable as one.
 *
 */
public abstract class A_KeyGroup extends A_LegendItem implements I_HasHeader
{
	private final String _displayText;
	
	/**
	 * Creates a key group with the given KeyGroup text, using the provided description text.
	 * 
	 * @param displayText KeyGroup text to display on screen, within the GUI.
	 */
	public A_KeyGroup(String displayText)
	{
		// The "KeyGroup_" prefix keeps a group's identifier distinct from a section or key built
		// from the same text, since equality compares identifiers across all legend item types.
		super("KeyGroup_" + displayText);
		String format = "<html><u>%s</u></html>";
		// The raw text is inserted unescaped, so any HTML characters in it are interpreted by the
		// Swing label; an empty name yields an underlined empty string.
		_displayText = String.format(format, displayText);
	}
	
	/**
	 * Returns the text describing this key group, as it should appear in the actual legend GUI.
	 * This text is already formatted as an underlined HTML string.
	 * 
	 */
	@Override
	public String getDisplayText()
	{
		return _displayText;
	}
	
	/**
	 * Returns the list of the keys contained in this key group.
	 */
	public abstract List<A_Key> getKeys();
}
