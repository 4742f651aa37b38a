/*
 * Enlarges and/or bolds the fonts of common Swing controls. It unwraps a scroll pane to reach its
 * view and also updates a table's header and row height.
 */
package com.drarator.aurora.ui.view.text;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TextUtils 
{
	public static void adjustFont(Component component, boolean larger, boolean bold)
	{
		// Unwrapping lets a table inside a scroll pane be adjusted. The scroll pane itself is not
		// an adjustable type.
		if(component instanceof JScrollPane)
		{
			component = ((JScrollPane) component).getViewport().getView();
		}
		if(!isAdjustable(component))
		{
			return;
		}
		Font font = component.getFont();
		if(larger)
		{
			// deriveFont(float) sets an absolute size of 14 points, not a relative one, so a
			// 16-point font shrinks to 14.
			font = font.deriveFont(14f);
		}
		if(bold)
		{
			// deriveFont(int) replaces the style, so an italic font loses its italic. Because this
			// runs after the resize, both changes are kept.
			font = font.deriveFont(Font.BOLD);
		}
		component.setFont(font);
		if(component instanceof JTable)
		{
			((JTable) component).getTableHeader().setFont(font);
			// Raises the row height to 20 so that 14-point text fits in each row.
			if(larger)
			{
				((JTable) component).setRowHeight(20);
			}
		} 
	}
	
	public static void adjustFont(boolean larger, boolean bold, Component... components)
	{
		for(Component component: components)
		{
			adjustFont(component, larger, bold);
		}
	}
	
	/**
	 * Only direct children are adjusted. Components inside nested panels keep their fonts.
	 */
	public static void adjustFontOfPanelChildren(JPanel panel, boolean larger, boolean bold)
	{
		Component[] components = panel.getComponents();
		adjustFont(larger, bold, components);
	}
	
	private static boolean isAdjustable(Component component)
	{
		if(!(component instanceof JLabel) &&
				!(component instanceof JTextField) &&
				!(component instanceof JButton) &&
				!(component instanceof JComboBox) &&
				!(component instanceof JRadioButton) &&
				!(component instanceof JTable) &&
				!(component instanceof JCheckBox))
		{
			return false;
		}
		return true;
	}
}
