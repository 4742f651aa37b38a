/*
 * A modal dialog that lets the user pick, add or remove search strings held in a set the caller
 * passes in, and it edits that set in place. The list model mirrors the set. The text field drives
 * the list selection through currentItemChanged, and the selection drives the text and the buttons
 * through toggleBtns. Once the dialog closes, the caller reads didUserSelect, somethingChanged and
 * getSelectedText to learn what happened.
 */
package com.drarator.aurora.networking.metaserver.logmanager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SavedSearchItemDialog extends JDialog implements ListSelectionListener {
	private static final long serialVersionUID = 1L;
	protected static int WINDOW_WIDTH = 470, WINDOW_HEIGHT = 515;
	
	protected Set<String> savedItems;
	
	protected DefaultListModel listModel;
	protected JList itemList;
	protected JTextField textField;
	protected JButton saveBtn, deleteBtn;
	
	private boolean somethingChanged;
	private boolean didUserSelect = false;
	
	/**
	 * The order matters: the list model is filled before initGui so the new JList shows the items,
	 * and the text is set only after initGui because textField is created there.
	 */
	public SavedSearchItemDialog(JFrame frame, Set<String> items, String currentSearch) {
		super(frame, "Saved Search Items", true);
		somethingChanged = false;
		
		savedItems = items;
		listModel = new DefaultListModel();
		resetListModel();
		
		initGui();
		
		addWindowListener(new WindowAdapter() {
			// Focus is requested only once the window is open, because requestFocusInWindow has no
			// effect on a component that is not yet showing.
			public void windowOpened(WindowEvent e) {
				textField.requestFocusInWindow();
		    }
		});
		
		textField.setText(currentSearch);
		// If currentSearch equals a saved item, that item becomes selected, which turns on Delete
		// and turns off Save.
		currentItemChanged();
		toggleBtns();
	}
	
	protected void initGui() {
		setLayout(new BorderLayout());
		
		itemList = new JList(listModel);
		itemList.addListSelectionListener(this);
		itemList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click loads the clicked entry and closes the dialog as a selection.
				// locationToIndex returns the nearest cell, so a click below the last row picks
				// the last item; -1 comes back only for an empty list.
				if (e.getClickCount() == 2) {
					int selRow = itemList.locationToIndex(e.getPoint());
					if (selRow != -1) { // in list bounds
						textField.setText((String) listModel.getElementAt(selRow));
						select();
					}
				}
			}
			
		});
		JScrollPane itemScrollPane = new JScrollPane(itemList);
		itemScrollPane.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5,5,0,5),
						itemScrollPane.getBorder()));
		add(itemScrollPane, BorderLayout.CENTER);
		
		
		JPanel bottomPanel = new JPanel(new BorderLayout());

		textField = new JTextField(30);
		textField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				// keyTyped fires before the typed character reaches the document, so the match is
				// deferred until the text field holds the new text.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						currentItemChanged();
					}
				});
			}
		});
		
		JPanel btnsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JButton selectBtn = new JButton("Select");
		selectBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		
		saveBtn = new JButton("Save");
		saveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		deleteBtn = new JButton("Delete");
		deleteBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delete();
			}
		});
		
		btnsPanel.add(selectBtn);
		btnsPanel.add(saveBtn);
		btnsPanel.add(deleteBtn);

		
		JPanel spacingHelper1 = new JPanel(new BorderLayout());
		spacingHelper1.add(textField, BorderLayout.NORTH);
		spacingHelper1.setBorder(BorderFactory.createEmptyBorder(7,0,0,0));
		
		bottomPanel.add(spacingHelper1, BorderLayout.CENTER);
		bottomPanel.add(btnsPanel, BorderLayout.EAST);
		
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		add(bottomPanel, BorderLayout.SOUTH);
		
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// This centres the dialog on screen: on a 1920x1080 screen it lands at ((1920-470)/2,
		// (1080-515)/2) = (725, 282), using integer division.
		setLocation((screen.width - getWidth())/2, (screen.height -  getHeight())/2);
	}
	
	/**
	 * This expects a selected row, since toggleBtns enables Delete only while one exists.
	 */
	protected void delete() {
		int index = itemList.getSelectedIndex();
		String toDelete = (String) listModel.elementAt(index);
		
		if (toDelete == null || "".equals(toDelete))
			return;
		
		listModel.remove(index);
		savedItems.remove(toDelete);
		// The same index now holds the item that followed the deleted one: deleting index 2 of 5
		// selects the former index 3. That selection change goes through valueChanged and also
		// loads the item into the text field.
		if (listModel.size() > 0) itemList.setSelectedIndex(index);
		somethingChanged = true;
	}
	
	protected void save() {
		String toAdd = textField.getText();
		if (toAdd == null || "".equals(toAdd))
			return;
		
		// Because savedItems is a set, saving text that already exists leaves it unchanged, though
		// somethingChanged is still set. The list is rebuilt in the set's iteration order, and
		// currentItemChanged then selects the new entry, which turns Save off.
		savedItems.add(toAdd);
		resetListModel();
		currentItemChanged();
		somethingChanged = true;
	}
	
	protected void select() {
		// The flag is set before dispose so it is already true when the caller's modal setVisible
		// call returns.
		didUserSelect = true;
		dispose();
		// status can be asked through getSelectedText or somethingChanged
	}
	
	public String getSelectedText() {
		return textField.getText();
	}
	
	// adds to listModel all elements in savedItems
	private void resetListModel() {
		listModel.clear();
		for (String item : savedItems) {
			listModel.addElement(item);
		}
	}
	
	protected void currentItemChanged() {
		int prevIndex = itemList.getSelectedIndex();
		// if the selection didn't change, don't repaint
		int index = listModel.indexOf(textField.getText());
		if (index != prevIndex) {
			if (index == -1) itemList.clearSelection();
			else itemList.setSelectedIndex(index);
		}
		toggleBtns();
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events fired while a mouse drag is still adjusting the selection are skipped; only the
		// final selection updates the buttons.
		if (e.getValueIsAdjusting()) return;
		toggleBtns();
	}
	
	protected void toggleBtns() {
		int index = itemList.getSelectedIndex();
		if (index == -1) {
			if (!"".equals(textField.getText()))
				saveBtn.setEnabled(true);
			else
				saveBtn.setEnabled(false);
			
			deleteBtn.setEnabled(false);
		}
		else {
			// Any selection overwrites the text field with the selected item, which is how
			// clicking a row loads it for editing. Save stays off then, because the text is
			// already saved.
			textField.setText((String) listModel.elementAt(index));
			saveBtn.setEnabled(false);
			deleteBtn.setEnabled(true);
		}
	}
	
	public boolean somethingChanged() {
		return somethingChanged;
	}
	
	public boolean didUserSelect() {
		return didUserSelect;
	}
}
