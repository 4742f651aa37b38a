/*
 * Shows a non-modal list of schedule snapshots and turns button presses into dispatcher messages
 * for add, rename, restore, remove and, optionally, import and export. It never changes snapshots
 * locally. The list is filled from the GUI data model when the dialog is built, and refilled
 * whenever a message arrives while the dialog is visible, because setVisible subscribes to
 * "UpdateSnapshotList" on show and unsubscribes on hide. init must build the button pane before
 * the list pane and the close button, since the list's selection listener and the close button's
 * sizing both read the button fields. The dialog's bounds live in one static rectangle shared by
 * all instances.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.rules.SetSchedToSnapshot;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.ExtensionFileFilter;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * View/Controller for managing schedule snapshots.
 *
 */
public class SnapshotDialog extends PositionMemoryDialog implements Subscriber {

	private static final long serialVersionUID = 6738459647630142109L;

	private static final int WIDTH = 425;
	private static final int HEIGHT = 250;

	private JList<SnapshotName> _snapshotList;

	/**
	 * Fixed at construction; getImportExportPanel reads it to decide whether the Export and Import
	 * buttons exist at all.
	 */
	private final boolean _includeImportExport;
	
	// GUI Components
	private JButton _addButton;
	/**
	 * Rename, Remove and Restore start disabled and are toggled together by the list's selection
	 * listener, while Add stays enabled.
	 */
	private JButton _renameButton;
	private JButton _removeButton;
	private JButton _restoreButton;

	/**
	 * We maintain the position of the dialog across instances.
	 */
	private static final Rectangle SAVED_BOUNDS = new Rectangle();

	public SnapshotDialog(boolean includeImportExport) {
		super(GuiFacade.getMainWindow(), "Snapshot Manager", false, WIDTH, HEIGHT, SAVED_BOUNDS);
		_includeImportExport = includeImportExport;
		// init must come after the flag is stored, because getImportExportPanel reads
		// _includeImportExport while it builds the south panel.
		init();
		highlightContents();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The subscription follows visibility, so list refreshes arrive only while the dialog is
		// shown, and hiding it through Escape or Close drops them.
		if (visible)
			GuiFacade.getDispatcher().subscribeToMessage("UpdateSnapshotList", this);
		else
			GuiFacade.getDispatcher().unsubscribeToMessage(this, "UpdateSnapshotList");
	}

	/**
	 * Initialize the GUI fields.
	 */
	protected void init() {

		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		
		// Order matters: getButtonPane creates the buttons that the list selection listener and
		// the close button below both refer to.
		mainPanel.add(getButtonPane(), BorderLayout.NORTH);
		mainPanel.add(getListPane(), BorderLayout.CENTER);
		mainPanel.add(getImportExportPanel(), BorderLayout.SOUTH);

		JButton close = new JButton("Close");
		// Sizes Close like Add, so _addButton must already exist here.
		close.setPreferredSize(_addButton.getPreferredSize());
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Goes through setVisible(false) before disposing, so this path also
				// unsubscribes from "UpdateSnapshotList", as the Escape key path does.
				setVisible(false);
				dispose();
			}
		});

		JPanel rootPanel = new JPanel(new BorderLayout(2, 2));

		rootPanel.add(mainPanel, BorderLayout.CENTER);
		rootPanel.add(close, BorderLayout.SOUTH);
		rootPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		add(rootPanel);

		// Escape anywhere in the window goes through CloseListener, which calls setVisible(false)
		// and so also unsubscribes.
		rootPanel.registerKeyboardAction(new CloseListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected JComponent getListPane() {
		
		_snapshotList = new JList<SnapshotName>();
		_snapshotList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// All three buttons follow whether anything is selected, so clearing the
				// selection, for example when the list data is replaced, disables them again.
				_renameButton.setEnabled(_snapshotList.getSelectedValue() != null);
				_removeButton.setEnabled(_snapshotList.getSelectedValue() != null);
				_restoreButton.setEnabled(_snapshotList.getSelectedValue() != null);
			}
		});
		
		// Fills the list at once, so the dialog opens with current data before any update message
		// arrives.
		updateList();
		
		return new JScrollPane(_snapshotList);
	}
	
	protected void updateList() {
		List<SnapshotName> names = GuiFacade.getGuiDataModel().getSnapshotNames();
		updateList(names);
	}
	
	protected void updateList(List<SnapshotName> names) {
		// A null list from the data model is shown as an empty list; otherwise the names are
		// copied into an array in their given order.
		_snapshotList.setListData(names != null ? names.toArray(new SnapshotName[names.size()]) : new SnapshotName[0]);
	}
	
	protected JPanel getButtonPane() {

		// One row of four equal cells, in the order Add, Rename, Restore, Remove.
		JPanel panel = new JPanel(new GridLayout(1, 4));
		
		_addButton = new JButton("Add", SchedulingGuiUtil.ADD_ICON);
		_addButton.addActionListener(new AddListener());
		_addButton.setToolTipText("Add snapshot based on current schedule");

		_renameButton = new JButton("Rename", SchedulingGuiUtil.EDIT_ICON);
		_renameButton.addActionListener(new RenameListener());
		_renameButton.setEnabled(false);
		_renameButton.setToolTipText("Rename an existing snapshot");


		_restoreButton = new JButton("Restore", SchedulingGuiUtil.COPY_ACTIVITY_ICON);
		_restoreButton.addActionListener(new RestoreListener());
		_restoreButton.setEnabled(false);
		_restoreButton.setToolTipText("Copy content of selected snapshot to active schedule state (start date/end date/resource assignments)");

		_removeButton = new JButton("Remove", SchedulingGuiUtil.DELETE_ICON);
		_removeButton.addActionListener(new RemoveListener());
		_removeButton.setEnabled(false);
		_removeButton.setToolTipText("Remove a snapshot. It will be removed from the list and all data will be deleted.");

		panel.add(_addButton);
		panel.add(_renameButton);
		panel.add(_restoreButton);
		panel.add(_removeButton);

		return panel;
	}
	
	protected JPanel getImportExportPanel() {
		// Returned even when import and export are excluded, so the south slot then holds an empty
		// panel.
		JPanel panel = new JPanel(new GridLayout(1, 2));
		
		if (_includeImportExport) {
			JButton exportButton = new JButton("Export");
			exportButton.addActionListener(new ExportListener());
			
			JButton importButton = new JButton("Import");
			importButton.addActionListener(new ImportListener());

			panel.add(exportButton);
			panel.add(importButton);
		}
		
		return panel;
	}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
			// Every received message triggers a full refresh from the data model; the message
			// content itself is not read.
			updateList();
		return true;
	}
	
	/**
	 * Ask server to add a snapshot to the schedule.
	 */
	class AddListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			// A cancelled prompt returns null and sends nothing, but an empty string is still sent
			// as a name.
			String name = JOptionPane.showInputDialog(SnapshotDialog.this, "Name:", "Enter Name for Snapshot", JOptionPane.QUESTION_MESSAGE);
			// The timestamp is taken after the modal prompt closes, not when the button was
			// pressed.
			ShaiCalendar date = new ShaiCalendar();
            if (name != null) {
            	AuroraMessage message = new AuroraMessage("GuiAddSchedSnapshot");
                message.setField("name",name);
                message.setField("date",date);
                GuiFacade.getDispatcher().sendMessage(message);
            }
		}
	}

	
	/**
	 * Rename a snapshot.
	 */
	class RenameListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			SnapshotName selectedName = _snapshotList.getSelectedValue();

			if (selectedName != null) {
				// Pre-fills the prompt with the current name. With no selection values given, the
				// dialog returns the typed String or null, which is what makes the cast hold.
				String newName = (String) JOptionPane.showInputDialog(
				        SnapshotDialog.this,
				        "New name:",
				        "Enter Name for Snapshot",
				        JOptionPane.QUESTION_MESSAGE,
				        null,
				        null,
				        selectedName.getName()
				);

				if (newName != null) {
					AuroraMessage msg = new AuroraMessage("GuiRenameTemporalSnapshot");
					msg.setField("snapshot id", selectedName.getUniqueId());
					msg.setField("name", newName);
					GuiFacade.getDispatcher().sendMessage(msg);									
				}
			}
		}
	}


    /**
     * Restore an existing snapshot to be the working schedule.
     */
    class RestoreListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			SnapshotName selectedName = _snapshotList.getSelectedValue();

			if (selectedName != null) {
				// Sends the snapshot's unique id rather than its display name, under the key
				// defined by SetSchedToSnapshot.
				AuroraMessage restoreSnapshotMsg = new AuroraMessage(SetSchedToSnapshot.TRIGGER_MSG);
				restoreSnapshotMsg.setField(SetSchedToSnapshot.TARGET_SNAPSHOT, selectedName.getUniqueId());
                GuiFacade.getDispatcher().sendMessage(restoreSnapshotMsg);					
			}
		}
	}
	
	
	/**
	 * Remove the selected snapshot.
	 */
	class RemoveListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			// Sends one removal message per selected snapshot, so a multi-selection removes each
			// one; with nothing selected, the loop sends nothing.
			List<SnapshotName> selectedNames = _snapshotList.getSelectedValuesList();
			for (SnapshotName selectedName : selectedNames) {
				AuroraMessage message = new AuroraMessage("GuiRemoveTemporalSnapshot");
				message.setField("snapshot id", selectedName.getUniqueId());
				GuiFacade.getDispatcher().sendMessage(message);			
			}
		}
	}

	class ImportListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new ExtensionFileFilter("snap", "Exported snapshots (*.snap)"));
			chooser.showDialog(SnapshotDialog.this, "Import");
			
			// Stops when no file is selected or when the chosen path does not exist on disk.
			if (chooser.getSelectedFile() == null || !chooser.getSelectedFile().exists())
				return;
			
			updateList();
			
				// Only the File object travels in the message; reading it is left to the handler
				// of GuiImportSnapshot.
				AuroraMessage message = new AuroraMessage("GuiImportSnapshot");
				message.setField("file", chooser.getSelectedFile());
				GuiFacade.getDispatcher().sendMessage(message);
		}
	}

	class ExportListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			SnapshotName selectedName = _snapshotList.getSelectedValue();

			if (selectedName != null) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new ExtensionFileFilter("snap", "Exported snapshots (*.snap)"));
				// Suggests a file named after the snapshot: a snapshot named Q3 gives Q3.snap in
				// the chooser's current directory.
				String defaultFilename = selectedName.getName() + ".snap";
				chooser.setSelectedFile(new File(defaultFilename ));
				// Anything other than approval, including cancel or a chooser error, aborts the
				// export.
				if (chooser.showDialog(SnapshotDialog.this, "Export") != JFileChooser.APPROVE_OPTION)
					return;
				
				// Beyond the cancel check, only null is checked here, since export may target a
				// file that does not exist yet.
				if (chooser.getSelectedFile() == null)
					return;
					
				AuroraMessage message = new AuroraMessage("GuiExportSnapshot");
				message.setField("file", chooser.getSelectedFile());
				message.setField("snapshot id", selectedName.getUniqueId());
				GuiFacade.getDispatcher().sendMessage(message);			
			}
		}
	}

	class CloseListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Only hides the dialog; unlike the Close button, it does not dispose it.
			setVisible(false);
		}
	}
}
