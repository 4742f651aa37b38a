/*
 * Turns each received message into a warning shown in a non-modal dialog. The message text, with
 * ids rewritten by ExplanationFormatter, goes into a scrollable text area wrapped in a NamedPanel
 * that carries the tab name. While a warning dialog is open, further messages are added to it as
 * tabs instead of opening new dialogs. The shared _isShowing, _huskPanel and _tabbedPane fields
 * are read and changed only in synchronized methods; they are set when a dialog opens and cleared
 * when that dialog is hidden.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.ExplanationFormatter;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;

public class WarningMessageDisplayer implements Subscriber {

	public static final boolean DETERMINE_PARENT_WINDOW_DYNAMICALLY = true;

	/** Parent window for the warning dialogs. */
	private Window _window;

	private boolean _isShowing = false;
	private JPanel _huskPanel = null;
	private JTabbedPane _tabbedPane = null;
	/**
	 * Column count and wrapping persist: once a message sets MESSAGE_COLUMNS, later messages keep
	 * that width with wrapping off, since nothing restores the defaults.
	 */
	private int _messageColumns = 40;
	private boolean _wrapText = true;

	public static final String DISPLAY_WARNING_MESSAGE = "DisplayWarning";

	public static final String WINDOW_TITLE_PARAM = "windowTitle";
	public static final String MESSAGE_PARAM = "directions";
	public static final String MESSAGE_TYPE_PARAM = "message type";
	public static final String MESSAGE_COLUMNS = "messageColumns";
	public static final String TAB_NAME = "tab name"; // options, if tabbed
														// message
	public static final String REQUESTED_WIDTH = "window_width";
	public static final String REQUESTED_HEIGHT = "window_height";

	private static final int DEFAULT_WIDTH = 500;
	private static final int DEFAULT_HEIGHT = 300;

	/**
	 * Constructs a new WarningMessageDisplayer.
	 * 
	 * @param mainWindow
	 *            the frame for parenting
	 */
	public WarningMessageDisplayer(JFrame mainWindow) {
		_window = mainWindow;
	}

	/**
	 * Displays each received message as a warning.
	 */
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		displayWarning(msg);
		// Always reports the message as handled.
		return true;
	}

	/**
	 * Displays a warning message.
	 * 
	 * @param msg
	 *            the message.
	 */
	private void displayWarning(AuroraMessage msg) {
		String title;
		if (msg.isField(WINDOW_TITLE_PARAM)) {
			title = (String) msg.getField(WINDOW_TITLE_PARAM);
		} else {
			title = WINDOW_TITLE_PARAM;
		}

		Integer msgType = (Integer) msg.getField(MESSAGE_TYPE_PARAM);
		if (msgType == null) {
			msgType = JOptionPane.WARNING_MESSAGE;
		}
		if (msg.isField(MESSAGE_COLUMNS)) {
			_messageColumns = (Integer) msg.getField(MESSAGE_COLUMNS);
			_wrapText = false;
		}

		String tabName = (String) msg.getField(TAB_NAME);

		Component messageComponent = initMessage(msg);
		if (messageComponent == null) {
			return;
		}
		// The NamedPanel holds the tab name. If a new dialog is opened it is wrapped once more in
		// an unnamed husk, so the husk's first child is this named panel and can later be lifted
		// out as the first tab.
		JPanel message = huskMessage(messageComponent, tabName);

		if (!tryAugmentExistingWarning(message)) {
			message = huskMessage(message, "");
			setIsShowing(true, message);
			showWarningMessageDialog(title, message, msgType, determineDialogPropertis(msg));
			// The dialog is non-modal; the showing flag is cleared when the dialog is hidden.
		}

	}

	private Dimension determineDialogPropertis(AuroraMessage msg) {
		// Missing size fields fall back to 500 by 300.
		int width = msg.getField(REQUESTED_WIDTH, DEFAULT_WIDTH);
		int height = msg.getField(REQUESTED_HEIGHT, DEFAULT_HEIGHT);
		return new Dimension(width, height);
	}

	private void showWarningMessageDialog(String title,
			final JPanel message, Integer msgType, Dimension dim) {
		
		
		// The parent is fetched from DialogManager for every dialog, replacing the window given to
		// the constructor.
		_window = DialogManager.getInstance().requestDialogParent();
		
		/* create the window */
		JDialog dlg = new JDialog(_window, title);
		dlg.setSize(dim.width, dim.height);
		dlg.setLocationRelativeTo(_window);
		dlg.setLayout(new BorderLayout());

		dlg.add(message, BorderLayout.CENTER);
		JButton okButton = new JButton("OK");

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Hiding rather than disposing fires componentHidden, which clears the showing
				// state so the next message opens a fresh dialog.
				dlg.setVisible(false);
			}
		});
		dlg.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent event) {
				// Only a dialog whose panel is still the current husk clears the state, so hiding
				// an older dialog cannot reset a newer one.
				clearIsShowing(message);
			}
		});
		JPanel okPanel = new JPanel();
		okPanel.add(okButton);
		dlg.add(okPanel, BorderLayout.SOUTH);
		// Pressing Enter in the dialog presses OK.
		dlg.getRootPane().setDefaultButton(okButton);
		dlg.setModal(false);
		dlg.setResizable(true);
		dlg.setVisible(true);
		

	}

	private synchronized boolean tryAugmentExistingWarning(JPanel panel) {
		if (!_isShowing) {
			return false;
		}
		if (_tabbedPane == null) {
			// On the first extra message the dialog's existing content is moved into a new tabbed
			// pane as tab one; each message is then appended as a further tab.
			Component existingWarning = _huskPanel.getComponent(0);
			_huskPanel.removeAll();
			_tabbedPane = new JTabbedPane();
			_tabbedPane.addTab(getTabName(existingWarning, _tabbedPane), prepareComponentForTab(existingWarning));
			_huskPanel.add(_tabbedPane, BorderLayout.CENTER);
		}
		_tabbedPane.addTab(getTabName(panel, _tabbedPane), prepareComponentForTab(panel));
		// The husk is already on screen, so it is revalidated and repainted for the new tabs to
		// appear.
		_huskPanel.invalidate();
		_huskPanel.validate();
		_huskPanel.repaint();
		return true;
	}
	
	private Component prepareComponentForTab(Component component) {
		return component;
	}

	/**
	 * Unnamed panels get their one-based position, e.g. '1' for the first tab and '2' for the
	 * second; an empty name is non-null and becomes a blank title.
	 */
	private String getTabName(Component component, JTabbedPane tabbedPane) {
		if (component instanceof NamedPanel) {
			String name = ((NamedPanel)component)._name;
			if (name != null) {
				return name;
			}
		}
		return String.valueOf(tabbedPane.getTabCount()+1);
	}

	private synchronized void setIsShowing(boolean isShowing, JPanel panel) {
		_isShowing = isShowing;
		_huskPanel = panel;
		_tabbedPane = null;
	}

	private synchronized void clearIsShowing(JPanel panel) {
		if (_huskPanel == panel) {
			setIsShowing(false, null);
		}
	}

	private JPanel huskMessage(Component messageComponent, String tabName) {
		JPanel panel = new NamedPanel(new BorderLayout(), tabName);
		panel.add(messageComponent, BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * As a Scrollable it fills the viewport width but keeps its own height, scrolling vertically
	 * in steps of 15 and 50 pixels.
	 */
	protected class NamedPanel extends JPanel implements Scrollable{
		private static final long serialVersionUID = 1L;
		String _name;
		protected NamedPanel(LayoutManager layout, String name) {
			super(layout);
			_name = name;
		}
		
		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 15;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 50;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}
		
	}


	private String convertIds(String directions) {
		String converted = ExplanationFormatter.format(GuiFacade.getGuiDataModel(), directions, true);
		
		return converted;
	}

	private Component initMessage(AuroraMessage msg) {
		String directions;
		if (msg.isField(MESSAGE_PARAM)) {
			directions = (String) msg.getField(MESSAGE_PARAM);
			// Messages whose text contains this string are dropped and no dialog is shown.
			if (directions.contains("WindowsTableHeaderUI")) {
				return null;
			}
			directions = convertIds(directions);
		} else {
			directions = "Warning";
		}

		JTextArea textArea = GuiUtil.getMultilineLabelComponent(directions);
		textArea.setColumns(_messageColumns);
		textArea.setLineWrap(_wrapText);
		JScrollPane scrollPane = new JScrollPane(textArea);
		// For text under 10000 characters the preferred height is capped at 500 pixels, e.g. 400
		// by 800 becomes 400 by 500; longer text keeps the scroll pane's own preferred size.
		if (directions.length() < 10000) {
			Dimension d = scrollPane.getPreferredSize();
			final Dimension preferredSize = new Dimension(d.width, Math.min(d.height, 500));
			scrollPane.setPreferredSize(preferredSize);
		}
		return scrollPane;
	}

}
