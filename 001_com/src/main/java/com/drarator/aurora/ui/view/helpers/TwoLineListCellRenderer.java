package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A ListCellRenderer which displays two lines rather than one. Subclasses
 * implement getFirstLine and getSecondLine to provide the text of each line.
 */
public abstract class TwoLineListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 6621973554026010503L;
	private final JLabel _secondLabel;
	private final JPanel _panel;
	private final boolean _secondLineBold;
	private final boolean _firstLineBold;

	/**
	 * This renderer itself labels the first line, so the parent renderer's settings apply to it;
	 * the second label copies them on every call.
	 */
	public TwoLineListCellRenderer(boolean firstLineBold, boolean secondLineBold) {
		this._firstLineBold = firstLineBold;
		this._secondLineBold = secondLineBold;
		_secondLabel = new JLabel();
		// Opaque so its own background shows the selection colour.
		_secondLabel.setOpaque(true);
		_panel = new JPanel();
		addComponents(_panel, this, _secondLabel);
	}

	/**
	 * Subclasses may override this to lay out the two labels differently; it runs from the
	 * constructor, before subclass fields are set.
	 */
	protected void addComponents(JPanel panel, JLabel firstLineLabel, JLabel secondLineLabel) {
		panel.setLayout(new GridLayout(2, 1));
		panel.add(firstLineLabel);
		panel.add(secondLineLabel);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list,
			Object value /* value to display */, int index, /* cell index */
			boolean isSelected, /* is the cell selected */
			boolean cellHasFocus) /* the list and the cell have the focus */
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// Reset from the list font on every call, or the bold derivation below would pile up on a
		// reused label.
		_secondLabel.setFont(getFont());

		if (_firstLineBold) {
			setFont(getFont().deriveFont(Font.BOLD));
		}
		if (_secondLineBold) {
			_secondLabel.setFont(_secondLabel.getFont().deriveFont(Font.BOLD));
		}
		_secondLabel.setBackground(getBackground());
		_secondLabel.setForeground(getForeground());
		_secondLabel.setEnabled(isEnabled());

		_panel.setBackground(getBackground());
		// The focus border moves from the first label to the panel so it frames both lines;
		// clearing it on the label stops a double border.
		_panel.setBorder(getBorder());
		setBorder(null);

		setText(getFirstLine(value));
		_secondLabel.setText(getSecondLine(value));
		// The panel is returned, not this label, so both lines render as one cell.
		return _panel;
	}

	/**
	 * @param value the object
	 * @return the first row of text
	 */
	abstract public String getFirstLine(Object value);
	
	/**
	 * @param value the object
	 * @return the second row of text
	 */
	abstract public String getSecondLine(Object value);

}
