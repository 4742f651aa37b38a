/*
 * Implements a split button: one JButton whose horizontal box holds a text/icon label, a vertical
 * separator and a painted down arrow. Mouse events are split by x position against the separator's
 * x. A release to its left fires the given ActionListener, and a press at or right of it builds a
 * popup menu through the menu function and shows it under the button. The separator is painted in
 * the button's background colour and takes the look-and-feel separator colours only while the
 * model reports rollover, so the divider shows on hover. initComponents must run before
 * initListeners, which reads _separator.
 */
package com.drarator.aurora.ui.view.helpers;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PopupMenuButton2 extends JButton {

	private static final long serialVersionUID = -3549289807621752898L;
	private static final int ARROW_WIDTH = 8;
	private static final int ARROW_HEIGHT = 5;

	public PopupMenuButton2(String text, Icon icon, JPopupMenu menu, final ActionListener actionListener) {
		this.initComponents(text, icon);
		// Functions.constant wraps the fixed menu so both constructors share one path; every arrow
		// press then shows the same menu instance.
		this.initListeners(Functions.constant(menu), actionListener);
	}
	
	/**
	 * @param menuCreator creates the menu; it is always called with a null argument.
	 */
	public PopupMenuButton2(String text, Icon icon, Function<Object, JPopupMenu> menuCreator, final ActionListener actionListener) {
		this.initComponents(text, icon);
		this.initListeners(menuCreator, actionListener);
	}
	
	public Icon getMainIcon() {
		return _mainIcon;
	}

	private void initComponents(String text, Icon icon) {
		_mainIcon = icon;
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// Children go in the order label, strut, separator, strut, arrow; getPreferredSize sums
		// all of these, and the mouse handlers split clicks at the separator's x.
		this.add(new JLabel(text, icon, SwingConstants.LEADING));
		this.add(Box.createHorizontalStrut(2));
		this.add(_separator = new JSeparator(SwingConstants.VERTICAL));
		this.add(Box.createHorizontalStrut(2));
		this.add(new JLabel(this.createArrowIcon()));
	}
	
	private void initListeners(final Function<Object, JPopupMenu> menuCreator, final ActionListener actionListener) {
		this.addMouseListener(new MouseAdapter() {
			
			// Last menu shown; a press while it is still visible neither builds nor shows another
			// one.
			private JPopupMenu _previousMenu;

			@Override
			public void mouseReleased(MouseEvent e) {
				// Right-button events are ignored on both halves.
				if(SwingUtilities.isRightMouseButton(e)){
					return ;
				}
				
				// The action fires on release, not press; e.g. with the separator at x=60, a
				// release at x=40 fires and one at x=70 does nothing.
				if (PopupMenuButton2.this.isEnabled() && e.getX() < _separator.getX()) {
					// We are on the first part.
					actionListener.actionPerformed(new ActionEvent(
							PopupMenuButton2.this, -1,
							PopupMenuButton2.this.getActionCommand()));
				} 
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				if(SwingUtilities.isRightMouseButton(e)){
					return ;
				}
				
				if (PopupMenuButton2.this.isEnabled() && e.getX() >= _separator.getX()) {
					// The second part was hit.
					if (_previousMenu == null || !_previousMenu.isVisible()) {
						// The function always receives null; with the menu constructor it returns
						// that same menu each time.
						_previousMenu = menuCreator.apply(null);
						Component component = (Component) e.getSource();
						int x = 0;
						// y equal to the component height puts the menu's top-left corner at the
						// button's bottom-left corner.
						int y = component.getHeight();
						_previousMenu.show(component, x, y);
					}
				}
			}
			
		});

		// Both separator colours start equal to the background, so the divider is invisible until
		// rollover.
		Color bg = this.getBackground();
		_separator.setBackground(bg);
		_separator.setForeground(bg);

		this.model.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Runs on every model change (pressed, armed, rollover), and each time it re-reads
				// the rollover state to pick visible separator colours or to hide the separator
				// again.
				if (model.isRollover()) {
					Color bg = UIManager.getDefaults().getColor(
							"Separator.background");
					Color fg = UIManager.getDefaults().getColor(
							"Separator.foreground");
					_separator.setBackground(bg);
					_separator.setForeground(fg);
				} else {
					Color bg = getBackground();
					_separator.setBackground(bg);
					_separator.setForeground(bg);
				}
			}

		});
	}

	/**
	 * Maximum size is equal to preferred size. (Text isn't resizeable.)
	 */
	@Override
	public Dimension getMaximumSize() {
		return this.getPreferredSize();
	}

	/**
	 * Sum of the children's preferred widths and the tallest child's height,
	 * plus the insets.
	 */
	@Override
	public Dimension getPreferredSize() {
		int width = 0;
		int height = 0;
		for (Component c : this.getComponents()) {
			Dimension ps = c.getPreferredSize();
			width += ps.width;
			height = Math.max(height, ps.height);
		}

		Insets insets = getInsets();
		return new Dimension(insets.left + width + insets.right, insets.top
				+ height + insets.bottom);
	}

	private static Icon createArrowIcon() {
		return new Icon() {

			public int getIconWidth() {
				return ARROW_WIDTH;
			}

			public int getIconHeight() {
				return ARROW_HEIGHT;
			}

			public void paintIcon(Component c, Graphics g, int x, int y) {
				// create(x, y, w, h) translates and clips to the 8x5 icon area so the polygon can
				// use coordinates from 0; disposing this copy leaves the caller's Graphics
				// untouched.
				Graphics2D g2 = (Graphics2D) g.create(x, y, ARROW_WIDTH, ARROW_HEIGHT);
				g2.setColor(java.awt.Color.darkGray);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				// downward-pointing triangle
				int[] xpts = { 0, ARROW_WIDTH, ARROW_WIDTH / 2 };
				// The points (0,0), (8,0) and (4,5) make a triangle pointing down.
				int[] ypts = { 0, 0, ARROW_HEIGHT };
				g2.fillPolygon(xpts, ypts, xpts.length);
				g2.dispose();
			}

		};
	}

	/**
	 * Read only by getMainIcon; the label holds its own reference to the same icon.
	 */
	private Icon _mainIcon;
	private JSeparator _separator;

}
