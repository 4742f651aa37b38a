/*
 * Implements a toolbar that redistributes its items between itself and a vertical overflow toolbar
 * each time it is resized. reconfigureComponents collects the items of both bars in order, empties
 * both, and re-adds them left to right until their summed widths pass the toolbar's width. From
 * then on items go to the overflow bar and a "..." button is appended. That button toggles a
 * separate Window holding the overflow bar, placed just below the button: the first click creates
 * the window and the next disposes it.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SmartToolBar extends JToolBar implements ComponentListener {


	public SmartToolBar(){
		super();
		this.addComponentListener(this);

		_dropDownButton = new JButton("...");
		_dropDown = new JToolBar(SwingConstants.VERTICAL);
		_dropDown.setRollover(true);

		_dropDownButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A null _window means the overflow window is closed.
				if (_window == null) {
					_window = new Window(SwingUtilities.getWindowAncestor(SmartToolBar.this));
					_window.add(_dropDown);

					// getLocation is relative to the toolbar, so the point is converted to screen
					// coordinates before placing the window.
					Point converted = _dropDownButton.getLocation();
					SwingUtilities.convertPointToScreen(converted,
							SmartToolBar.this);
					_window.setLocation(converted.x, converted.y
							+ _dropDownButton.getHeight());
					_window.pack();
					_window.setVisible(true);
				} else {
					_window.dispose();
					_window = null;
				}
			}
		});

		_dropDownButton.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
	}

	@Override
	public void componentHidden(ComponentEvent e) {

	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	@Override
	public void componentResized(ComponentEvent e) {
		this.reconfigureComponents();
	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	/**
	 * Creates a list of all components on the toolbar then determines which do
	 * and don't fit on the toolbar!
	 */
	private void reconfigureComponents() {
		// The "..." button is taken out first so it is not counted as an item; it is re-added at
		// the end only if something overflowed.
		this.remove(_dropDownButton);

		Component[] components = this.getComponents();
		Component[] dropDownComponents = _dropDown.getComponents();
		List<Component> allComponents = new ArrayList<Component>();
		allComponents.addAll(Arrays.asList(components));
		allComponents.addAll(Arrays.asList(dropDownComponents));

		this.removeAll();
		_dropDown.removeAll();
		boolean allComponentsFit = true;
		// Starting from the "..." button's width reserves room, and each component adds 2 pixels of
		// spacing.
		int cumulativeWidth = _dropDownButton.getPreferredSize().width;
		
		for (Component c : allComponents) {
			// Uses the size from the last layout, not the preferred size. Example: toolbar 200
			// wide, "..." 30, items 50 each: 82, 134, 186, then 238>200, so the fourth item and
			// all after it overflow.
			int width = c.getWidth();
			cumulativeWidth += width + 2;
			
			
			if (cumulativeWidth > this.getWidth()) {
				// we don't fit anymore
				allComponentsFit = false;
			}

			// Once one component overflows, it and all after it go to the drop-down.
			if (allComponentsFit) {
				this.add(c);
			} else {
				_dropDown.add(c);	
			}
		}

		if (!allComponentsFit) {
			this.add(_dropDownButton);
		}
		
		// Both bars changed their children, so both need a new layout.
		this.revalidate();
		_dropDown.revalidate();
		this.repaint();
	}

	private final JToolBar _dropDown;
	private final JButton _dropDownButton;
	private Window _window;
	private static final long serialVersionUID = -5993854667890777495L;
}
