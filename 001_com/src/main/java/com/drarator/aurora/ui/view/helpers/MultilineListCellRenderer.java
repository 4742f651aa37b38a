/*
 * List cell renderer whose subclasses turn each value into lines of text with an optional bold
 * flag. No lines leaves the default rendering, one line reuses this label, and several lines build
 * a new panel with one label per row that copies the colours, border and enabled state the
 * superclass call just set.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public abstract class MultilineListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = -1989320316559354050L;

	@Override
	public Component getListCellRendererComponent(JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
	{
		// The superclass call must come first: it sets the selection colours, font, border and
		// default text that the branches below reuse.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

	    List<LineData> lineDataList = getLineDataList(value);

	    if(lineDataList == null || lineDataList.isEmpty())
	    {
	    	return this;
	    }
		else
		{
			return lineDataList.size() == 1
					? doSingleLine(lineDataList.get(0))
					: doMultipleLines(lineDataList);
		}
	}

	protected abstract List<LineData> getLineDataList(Object value);

	private Component doSingleLine(LineData lineData)
	{
		setText(lineData._text);
		if (lineData._shouldBold)
		{
			// Bold is derived from the font the superclass call just reset, so it does not carry
			// over into later cells.
			setFont(getFont().deriveFont(Font.BOLD));
		}
		return this;
	}

	private Component doMultipleLines(List<LineData> lineDataList)
	{
		// One column gives each line an equal-height row; three lines, for example, give a 3 by 1
		// grid.
		JPanel panel = new JPanel(new GridLayout(lineDataList.size(), 1));
		panel.setBackground(getBackground());
		panel.setBorder(getBorder());

		for (LineData lineData : lineDataList)
		{
			JLabel label = new JLabel(lineData._text);
			label.setFont(lineData._shouldBold ? getFont().deriveFont(Font.BOLD) : getFont());
			label.setBackground(getBackground());
			label.setForeground(getForeground());
			label.setEnabled(isEnabled());
			panel.add(label);
		}

		return panel;
	}

	/**
	 * Immutable text and bold flag for one rendered line.
	 */
	public static class LineData
	{
		private final String _text;
		private final boolean _shouldBold;

		public LineData(String text, boolean shouldBold)
		{
			_text = text;
			_shouldBold = shouldBold;
		}
	}
}
