/*
 * Builds a modal dialog that lists the writer and readers of one database lock node, each with a
 * Release button that sends a release request through the shared message dispatcher. initGui
 * stacks a "Writing" panel over a "Reading" panel, both made by createReleasePanel, inside a
 * scroll pane. Each button gets its own ReleaseActionListener holding the lock name, user and
 * access kind. The Okay button only disposes the dialog, and no reply is awaited here.
 */
package com.drarator.aurora.networking.metaserver.gui.database;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.metaserver.database.DatabaseLockNode;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.layout.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public class ReleaseLocksDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	protected DatabaseLockNode _node;
	protected GuiMessageHandler _dispatcher;

	public ReleaseLocksDialog(JFrame frame, DatabaseLockNode node,
			GuiMessageHandler dispatcher) {
		// The dialog is modal, so the caller's setVisible(true) blocks until it is disposed; frame
		// must be non-null because its position is read below.
		super(frame, "Release Locks on " + node.getDisplayName(), true);
		_dispatcher = dispatcher;
		_node = node;
		initGui();
		this.setLocation(frame.getX(), frame.getY());
	}

	protected void initGui() {
		Container content = this.getContentPane();

		JPanel main = new JPanel(new BorderLayout());

		JPanel usersPanel = new JPanel(new BorderLayout());
		// The writer set holds zero or one name, so a null writer yields an empty set and the
		// panel shows "None".
		Set<String> writers = new HashSet<String>();
		String writer = _node.getWriter();
		if (null != writer) {
			writers.add(writer);
		}
		JPanel writerPanel = createReleasePanel("Writing", true, writers);
		writerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(5, 5, 4, 5), writerPanel.getBorder()));
		usersPanel.add(writerPanel, BorderLayout.NORTH);

		JPanel readerPanel = createReleasePanel("Reading", false, _node
				.getReaders());
		readerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(4, 5, 5, 5), readerPanel.getBorder()));
		usersPanel.add(readerPanel, BorderLayout.CENTER);

		JScrollPane usersScroll = new JScrollPane(usersPanel);

		main.add(usersScroll, BorderLayout.CENTER);

		JPanel okayPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton okayButton = new JButton("Okay");
		okayButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		okayPanel.add(okayButton);

		main.add(okayPanel, BorderLayout.SOUTH);

		content.add(main);

		pack();

		// The fixed 300x400 size replaces the packed size, and the scroll pane absorbs longer user
		// lists.
		this.setSize(new Dimension(300, 400));
	}

	protected JPanel createReleasePanel(String title, boolean writeAccess,
			Set<String> users) {
		JPanel ret;
		if (users.isEmpty()) {
			// no one to release from; display None
			ret = new JPanel(new FlowLayout(FlowLayout.LEFT));
			ret.add(new JLabel("None"));
		} else {
			ret = new JPanel(new SpringLayout());
			JLabel label;
			JButton releaseBtn;
			for (String user : users) {
				label = new JLabel(user);
				ret.add(label);

				releaseBtn = new JButton("Release");
				// The message key uses getName, not the display name shown in the title.
				releaseBtn.addActionListener(new ReleaseActionListener(
						this._node.getName(), user, writeAccess, releaseBtn));
				ret.add(releaseBtn);
			}

			// Components were added in row order (label, then button), so the grid has one row per
			// user and two columns; three readers give a 3x2 grid.
			SpringUtilities.makeCompactGrid(ret, users.size(), 2, 0, 0, // init
																		// x, y
					5, 6); // xPad, yPad
		}

		ret.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(title), ret.getBorder()));

		return ret;
	}

	protected class ReleaseActionListener implements ActionListener {
		private final String lockName;
		private final String theUser;
		private final boolean writeAccess;
		private final JButton theBtn;

		protected ReleaseActionListener(String lockName, String user,
				boolean writing, JButton btn) {
			this.lockName = lockName;
			theUser = user;
			writeAccess = writing;
			theBtn = btn;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// disable this releaseBtn while its message is sent
			theBtn.setEnabled(false);

			Map<String, Object> data = new HashMap<String, Object>();

			data.put("username", theUser);
			data.put("lockKey", lockName);
			data.put("writeAccess", writeAccess);

			AuroraMessage msg = new AuroraMessage("releaseLockMsg", data);

			_dispatcher.sendMessage(msg);
		}
	}
}
