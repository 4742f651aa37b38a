/*
 * Puts a toolbar in a scroll pane with no scrollbars, flanked by left and right buttons that move
 * the viewport in 30-pixel steps. Each resize of the scroll pane runs maybeShowHideButtons, which
 * shows both buttons only when the toolbar is wider than this panel and resets the offset
 * otherwise. The two inner actions share _x, _totalWidth and _point with the outer class.
 * _totalWidth is set only on resize, so until the first resize it is 0 and scrolling right does
 * nothing.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class ScrollingToolBarPanel extends JPanel {

	public ScrollingToolBarPanel(JToolBar toolbar) {
		super( new BorderLayout());
		_toolBar = toolbar;
		// _toolBar must already be assigned here because buildScrollPane adds it.
		this.add(this.buildScrollLeftPanel(), BorderLayout.WEST);
		this.add(this.buildScrollPane(), BorderLayout.CENTER);
		this.add(this.buildScrollRightPanel(), BorderLayout.EAST);
	}

	private JPanel buildScrollLeftPanel() {
		_scrollLeftPanel = buildScrollButtonPanel(new ScrollLeftAction());
		return _scrollLeftPanel;
	}

	private JScrollPane buildScrollPane() {
		JPanel toolBarWrapper = new JPanel(new BorderLayout());
		// Placing it at NORTH keeps the toolbar at its preferred height instead of stretching it
		// to the viewport height.
		toolBarWrapper.add(_toolBar, BorderLayout.NORTH);
		
		_scrollPane = new JScrollPane(toolBarWrapper,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Listens on the scroll pane, so the check reruns whenever the centre area changes size,
		// including when the buttons appear and shrink it.
		_scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				maybeShowHideButtons();
			}
		});

		return this._scrollPane;
	}

	private JPanel buildScrollRightPanel() {
		_scrollRightPanel = buildScrollButtonPanel(new ScrollRightAction());
		return _scrollRightPanel;
	}
	
	private JPanel buildScrollButtonPanel(Action action) {
		JPanel scrollPanel = new JPanel(new GridBagLayout());
		scrollPanel.setBorder(SCROLL_PANEL_BORDER);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton scrollButton = new JButton(action);
		toolBar.add(scrollButton);

		scrollPanel.add(toolBar);
		return scrollPanel;
	}

	private void maybeShowHideButtons() {
		_totalWidth = _toolBar.getBounds().width;

		if (this.getBounds().width < _totalWidth) {
			_scrollLeftPanel.setVisible(true);
			_scrollRightPanel.setVisible(true);
		} else {
			_scrollLeftPanel.setVisible(false);
			_scrollRightPanel.setVisible(false);
			// Only the offset is reset here, not the viewport position, so the next right scroll
			// starts again from 0.
			_x = 0;
		}

		// Re-lays out at once so the changed button visibility takes effect.
		this.invalidate();
		this.validate();
		this.repaint();
	}
	
	private class ScrollRightAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private ScrollRightAction() {
			super("", GuiUtil.NAVIGATE_RIGHT);
			putValue(Action.SHORT_DESCRIPTION, "Scroll right");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			this.maybeScrollRight();
		}

		private void maybeScrollRight() {
			// scroll only while the end of the toolbar is not yet visible
			if (_x + _scrollPane.getVisibleRect().width < _totalWidth) {
				_x += MOVE_X;
				_point.x = _x;
				_scrollPane.getViewport().setViewPosition(_point);
			}
		}		
		
	}

	private class ScrollLeftAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;

		private ScrollLeftAction() {
			super("", GuiUtil.NAVIGATE_LEFT);
			putValue(Action.SHORT_DESCRIPTION, "Scroll left");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			this.maybeScrollLeft();
		}

		private void maybeScrollLeft() {
			// _x moves only in steps of MOVE_X from 0, so it lands on 0 exactly and stops there.
			if (_x != 0) {
				_x -= MOVE_X;
				_point.x = _x;
				_scrollPane.getViewport().setViewPosition(_point);
			}
		}

	}

	private static final Border SCROLL_PANEL_BORDER = BorderFactory
			.createLineBorder(Color.gray, 1);
	private final JToolBar _toolBar;
	private JPanel _scrollLeftPanel;
	private JScrollPane _scrollPane;
	private JPanel _scrollRightPanel;
	private int _x;
	private int _totalWidth;
	/**
	 * Reused for every setViewPosition call; its y stays 0.
	 */
	private final Point _point = new Point(0, 0);
	private static final int MOVE_X = 30;
	
	private static final long serialVersionUID = 1L;
}
