package com.drarator.aurora.networking.userprofile.gui;

import com.drarator.aurora.networking.userprofile.ProgramInfo;
import com.drarator.aurora.networking.userprofile.UserListModel;
import com.drarator.aurora.networking.userprofile.UserListModelListener;
import com.drarator.aurora.networking.userprofile.UserListRecord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The window in which user managers edit the user profiles kept by the server: a list of the
 * users and an editor for the selected one. The editor holds the server's lock on the user list
 * while it is open; every applied change is saved to the server at once, with its change log.
 * <p>
 * With two layers the record editor sits beside the list; otherwise a record is edited in a
 * dialog of its own, opened by double-click or the Edit button. Licence seats are checked by the
 * record editor against the count the server reports.
 */
public class UserListEditor extends JFrame implements UserListModelListener
{
	private static final long serialVersionUID = 1L;

	public static final int WINDOW_WIDTH = 900;
	public static final int WINDOW_HEIGHT = 650;

	protected final boolean _twoLayer;

	protected UserListEditorServerCommMediator _commMediator;

	/** the user profiles being edited; the server's save message sends this object */
	UserListModel _model = new UserListModel();
	protected int _licenseCount;
	protected Map<String, List<ProgramInfo>> _programs = new HashMap<String, List<ProgramInfo>>();

	/** changes applied since the last save */
	protected final List<String> _changeLog = new ArrayList<String>();

	/** a user added but not yet applied, or null */
	protected UserListRecord _newUser;

	protected final DefaultListModel<UserListRecord> _listModel = new DefaultListModel<UserListRecord>();
	protected final JList<UserListRecord> _recordList = new JList<UserListRecord>(_listModel);
	protected UserListRecordEditor _recordEditor;

	public UserListEditor(String serverUrl, boolean twoLayer)
	{
		super("User Profiles");
		_twoLayer = twoLayer;
		// Closing must go through close(), which releases the server lock before the process
		// exits; the default close operation would skip that.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});

		// Without a connection the editor exits before asking for the lock, so no lock is left
		// held.
		if (!initCommunications(serverUrl))
		{
			JOptionPane.showMessageDialog(null, "Could not connect to the user profile server at " + serverUrl + ".",
					"No connection", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		// The lock must be held before the data is read, so no other manager edits meanwhile.
		_commMediator.getLock();
		_commMediator.initData();

		initGui();
	}

	/**
	 * Connects to the user profile server.
	 *
	 * @return whether the connection is established
	 */
	protected boolean initCommunications(String serverUrl)
	{
		_commMediator = new UserListEditorServerCommMediator(this, serverUrl);
		return _commMediator.areCommunicationsEstablished();
	}

	/**
	 * @return the name this editor identifies itself with to the server (for the lock and the
	 * change log)
	 */
	protected String createUsername()
	{
		return System.getProperty("user.name");
	}

	/**
	 * Takes the data the server sent: the licence count, the user profiles and the programs by
	 * category.
	 */
	public void setData(Integer licenseCount, UserListModel model, Map<String, List<ProgramInfo>> programs)
	{
		// A missing licence count is taken as 0, not as the unlimited value.
		_licenseCount = (licenseCount == null) ? 0 : licenseCount;
		// Stops listening to the previous model so its changes no longer refresh this list; _model
		// starts non-null, so the first call detaches the initial empty model.
		if (_model != null)
			_model.removeListener(this);
		_model = (model == null) ? new UserListModel() : model;
		_model.addUserListModelListener(this);
		_programs = (programs == null) ? new HashMap<String, List<ProgramInfo>>() : programs;
		refreshList();
	}

	protected void initGui()
	{
		_recordEditor = new UserListRecordEditor(this);

		_recordList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_recordList.setCellRenderer(new RecordRenderer());
		_recordList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate events while the selection is being dragged are skipped, so the
				// editor loads a record only once. In one layer records are edited in a dialog
				// instead.
				if (!e.getValueIsAdjusting() && _twoLayer)
				{
					UserListRecord selected = _recordList.getSelectedValue();
					if (selected != null)
						_recordEditor.setUserRecord(selected, false, selected == _newUser);
				}
			}
		});
		_recordList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && !_twoLayer)
					editSelected();
			}
		});

		JPanel buttons = new JPanel();
		JButton addButton = new JButton("Add");
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addUser();
			}
		});
		buttons.add(addButton);
		if (!_twoLayer)
		{
			JButton editButton = new JButton("Edit");
			editButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					editSelected();
				}
			});
			buttons.add(editButton);
		}
		JButton removeButton = new JButton("Remove");
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				removeSelected();
			}
		});
		buttons.add(removeButton);

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JScrollPane(_recordList), BorderLayout.CENTER);
		listPanel.add(buttons, BorderLayout.SOUTH);

		if (_twoLayer)
		{
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, _recordEditor);
			// With a width of 900 the divider sits at 300, giving the list a third of the window.
			split.setDividerLocation(WINDOW_WIDTH / 3);
			getContentPane().add(split, BorderLayout.CENTER);
		}
		else
		{
			getContentPane().add(listPanel, BorderLayout.CENTER);
		}
	}

	protected void refreshList()
	{
		// Clearing the list model drops the selection, so it is taken first and restored only if
		// that record is still listed.
		UserListRecord selected = _recordList.getSelectedValue();
		List<UserListRecord> records = new ArrayList<UserListRecord>(_model.getRecordList());
		// Case-insensitive, so "bob" sorts before "Carl"; String.valueOf turns a null name into
		// "null" instead of throwing.
		Collections.sort(records, (a, b) -> String.valueOf(a.getDisplayName()).compareToIgnoreCase(String.valueOf(b.getDisplayName())));
		_listModel.clear();
		for (UserListRecord record : records)
			_listModel.addElement(record);
		if (selected != null && _listModel.contains(selected))
			_recordList.setSelectedValue(selected, true);
	}

	protected void addUser()
	{
		// At most one unapplied new user exists at a time; an earlier one is dropped first.
		removeNewUser();
		_newUser = new UserListRecord();
		_model.addRecord(_newUser);
		_recordList.setSelectedValue(_newUser, true);
		if (_twoLayer)
			_recordEditor.setUserRecord(_newUser, false, true);
		else
			showEditorDialog(_newUser, true);
	}

	protected void editSelected()
	{
		UserListRecord selected = _recordList.getSelectedValue();
		if (selected != null)
			showEditorDialog(selected, selected == _newUser);
	}

	/**
	 * Edits a record in a dialog of its own (one layer).
	 */
	protected void showEditorDialog(UserListRecord record, boolean isNewUser)
	{
		// The dialog is modal, so setVisible blocks until it closes.
		JDialog dialog = new JDialog(this, "Edit User", true);
		_recordEditor.setUserRecord(record, false, isNewUser);
		dialog.getContentPane().add(_recordEditor, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// The single record editor is taken back out, because a component has only one parent and
		// the next dialog must be able to hold it.
		dialog.getContentPane().remove(_recordEditor);
	}

	protected void removeSelected()
	{
		UserListRecord selected = _recordList.getSelectedValue();
		if (selected == null)
			return;
		// An unapplied new user is dropped without asking and without a save.
		if (selected == _newUser)
		{
			removeNewUser();
			return;
		}
		int answer = JOptionPane.showConfirmDialog(this, "Remove the user " + selected.getDisplayName() + "?",
				"Remove User", JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION)
			return;
		_model.removeRecord(selected);
		// Every removal is saved at once, together with its log entry.
		logChanges(Collections.singletonList("'" + selected.getDisplayName() + "' removed"));
		save();
	}

	/**
	 * @return the program categories the server knows, in alphabetical order
	 */
	public Set<String> getProgramCategories()
	{
		// A sorted copy; callers can change it without touching the programs map.
		return new TreeSet<String>(_programs.keySet());
	}

	/**
	 * @return the names of the programs of the category, in the server's order; empty for an
	 * unknown category
	 */
	public List<String> getProgramsForCategory(String category)
	{
		List<String> names = new ArrayList<String>();
		// A null category gives an empty list, as an unknown one does.
		List<ProgramInfo> programs = (category == null) ? null : _programs.get(category);
		if (programs != null)
		{
			for (ProgramInfo program : programs)
				names.add(program.getName());
		}
		return names;
	}

	/**
	 * @return the (enabled or disabled) user that has the ID, or null
	 */
	public UserListRecord checkIDInUse(String id)
	{
		return _model.getRecordByID(id, false);
	}

	/**
	 * Drops the user added last if it was never applied.
	 */
	public void removeNewUser()
	{
		if (_newUser != null)
		{
			UserListRecord newUser = _newUser;
			// Cleared before the removal, so userListModelChanged, if the removal notifies
			// listeners, no longer treats the record as pending.
			_newUser = null;
			_model.removeRecord(newUser);
		}
	}

	/**
	 * @return the number of licensed seats; LicenseFileHandler.UNLIMITED_LICENSE_SENTINEL (-100)
	 * for no limit
	 */
	public int getLicenseCount()
	{
		return _licenseCount;
	}

	public int getLicensesInUse()
	{
		return _model.getLicensesInUse();
	}

	/**
	 * Adds applied changes to the log sent with the next save.
	 */
	public void logChanges(List<String> changes)
	{
		if (changes != null)
			_changeLog.addAll(changes);
	}

	/**
	 * Called when records changed: an applied new user is no longer new, and the list is shown
	 * again.
	 */
	@Override
	public void userListModelChanged()
	{
		// A new user counts as applied once it has a non-empty ID; until then it stays pending and
		// can still be dropped.
		if (_newUser != null && _newUser.getID() != null && !_newUser.getID().isEmpty())
			_newUser = null;
		refreshList();
	}

	/**
	 * Sends the user profiles and the changes logged since the last save to the server.
	 */
	public void save()
	{
		// The log is emptied before sending, so changes logged afterwards go with the next save;
		// the sent entries are gone whether or not this save succeeds.
		List<String> changes = new ArrayList<String>(_changeLog);
		_changeLog.clear();
		_commMediator.save(changes);
	}

	public void releaseLock()
	{
		_commMediator.releaseLock();
	}

	public void reportLockFailure(String currentHolder)
	{
		JOptionPane.showMessageDialog(null, "The user profiles are being edited by " + currentHolder
				+ ".\nPlease try again later.", "User profiles in use", JOptionPane.WARNING_MESSAGE);
		// The lock belongs to another manager, so there is nothing to release.
		System.exit(1);
	}

	/**
	 * Shows an error of the server; a fatal one ends the editor, releasing the lock.
	 */
	public void reportException(Exception e, String action, boolean fatal)
	{
		e.printStackTrace();
		// Before the frame is shown the message has no parent window.
		JOptionPane.showMessageDialog(isVisible() ? this : null, "Error while " + action + ":\n" + e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		if (fatal)
		{
			// The lock is released before exiting so other managers can edit.
			releaseLock();
			System.exit(1);
		}
	}

	/**
	 * Closes the editor on the server's request (another process takes over the user profiles).
	 */
	public void kill()
	{
		JOptionPane.showMessageDialog(isVisible() ? this : null, "The user profile editor has been closed by the server.",
				"Closed", JOptionPane.INFORMATION_MESSAGE);
		dispose();
		System.exit(0);
	}

	/**
	 * Releases the lock and ends the editor; unsaved changes of a pending new user are dropped.
	 */
	protected void close()
	{
		// The lock is released first, while the connection the mediator holds is still open.
		releaseLock();
		_commMediator.shutdown();
		dispose();
		System.exit(0);
	}

	/**
	 * Shows each user with the icon of the user's role.
	 */
	protected static class RecordRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof UserListRecord)
			{
				UserListRecord record = (UserListRecord) value;
				label.setText(record.getDisplayName());
				// Users without a role get no icon, since the default renderer clears it for
				// non-icon values.
				if (record.getRole() != null)
					label.setIcon(UserListGuiUtil.getIcon(record.getRole()));
			}
			return label;
		}
	}
}
