/*
 * Builds a Swing panel for multi-ship analysis: the user picks scheduling or optimization, sets
 * cycle iterations and period (or custom start dates), and builds an ordered list of model files
 * and database models. The constructor creates a Multiship model, registers this panel as its
 * listener and then builds the controls, which read the model's start file. The Start button
 * passes the list's backing entries, the cycle values and the analysis type to runMultiship. The
 * model reports back through the listener methods, and each one posts its widget changes with
 * SwingUtilities.invokeLater so they run on the event dispatch thread. The panel is only shown
 * after showDialog, which also sets the dialog that the other dialogs use as their owner.
 */
package com.drarator.boeing.analysis.multiship;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filters.AuroraFileFilter;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.layout.SpringUtilities;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.optimization.OptimizationParameterPanel;
import com.drarator.aurora.ui.view.optimization.OptimizationSettingsDialog;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.ui.view.menu.SchedulingOptionsDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * This class visualizes a multi-ship analysis tool.
 */
public class MultishipView extends JPanel implements MultishipListener {
	
	private static final long serialVersionUID = -4376000222320732481L;
	
	/**
	 * Created in the constructor and never replaced; the view reads the start file, the custom
	 * start dates and the resource optimizer from it and hands it every run.
	 */
	private final Multiship model;
	private final SchedulingMenuBar menuBar;
	/**
	 * Supplies the "active duration" global value for the scheduling options and the first flow
	 * instance needed to compute start dates.
	 */
	private final SchedulingGuiDataModel dataModel;
	
	private JRadioButton schedulingRadio;
	private JRadioButton optimizationRadio;
	private JButton optimizationSettingsButton;
	private JButton schedulingSettingsButton;
	
	private NumberField iterationsBox;
	private NumberField periodBox;
	
	private JList fileListBox;
	private FileListModel fileListModel;
	private JButton detailedCyclesButton;
	private JButton resetCyclesButton;
	private JButton addFileButton;
	private JButton addDBButton;
	private JButton removeFileButton;
	private JButton upFileButton;
	private JButton downFileButton;
	
	private JTextArea consoleArea;
	
	private JButton startButton;
	private JButton closeButton;
	/**
	 * Stays null until showDialog runs; CloseListener checks for null, and the settings, results
	 * and warning dialogs pass it as their owner as it stands.
	 */
	private PositionMemoryDialog dialog;
	
	/**
	 * Set by beginOptimization and disposed by completeOptimization; it stays null if no
	 * optimization has begun.
	 */
	private OptimizationSettingsDialog optimizationResultsDialog;
	
	/** This simple list model of the file list includes extra information about the file that is not displayed. */
	private class FileListModel extends AbstractListModel {
		private static final long serialVersionUID = -5625735943684413778L;
		
		private final List<Pair<String, SelectedPreferences.IoStrategy>> fileList	= new ArrayList<Pair<String, SelectedPreferences.IoStrategy>>();
		
		@Override
		public Pair<String, SelectedPreferences.IoStrategy> getElementAt(final int index) {
			return fileList.get(index);
		}

		@Override
		public int getSize() {
			return fileList.size();
		}

		public void add(final Pair<String, SelectedPreferences.IoStrategy> file) {
			// Appends by inserting at the current size, e.g. a list of 2 gets the new entry at
			// index 2.
			add(getSize(), file);
		}
		
		/**
		 * Later entries shift down one place; i must be in 0..size, or List.add throws
		 * IndexOutOfBoundsException before any event fires.
		 */
		public void add(final int i, final Pair<String, SelectedPreferences.IoStrategy> file) {
			fileList.add(i, file);
			fireIntervalAdded(this, i, i);
		}
		
		/**
		 * Later entries shift up one place; an out-of-range index throws from List.remove before
		 * the removal event fires.
		 */
		public void remove(final int i) {
			fileList.remove(i);
			fireIntervalRemoved(this, i, i);
		}
	}
	
	/** This custom cell renderer displays the name of a file entry, rather than the full path */
	private class FileListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -5908321558746488490L;

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			@SuppressWarnings("unchecked")
			final Pair<String, SelectedPreferences.IoStrategy> file = (Pair<String, SelectedPreferences.IoStrategy>)value;
			String display;
			// FILE entries show only the last path component, while DATABASE entries already hold
			// a model name and are shown as stored.
			if (file.getSecond() == SelectedPreferences.IoStrategy.FILE) {
				display = new File(file.getFirst()).getName();
			} else {
				display = file.getFirst();
			}
			// Adds a one-based position, so index 0 holding the path "/a/b/ship1" renders as "1.
			// ship1".
			display = (index + 1) + ". " + display;
			return super.getListCellRendererComponent(list, display, index, isSelected, cellHasFocus);
		}
	}
	
	/**
	 * Static, so every dialog created by showDialog in any instance receives the same Rectangle.
	 */
	private static final Rectangle savedBounds = new Rectangle();
	
	public MultishipView(final SchedulingMenuBar menuBar, final SchedulingGuiDataModel dataModel, final GuiMessageHandler messageHandler) {
		this.dataModel = dataModel;
		// The model has to exist before initGUI, because createFileListPanel asks it for the start
		// file.
		this.model = new Multiship(menuBar, dataModel, messageHandler);
		this.menuBar = menuBar;
		this.model.addMultirunListener(this);
		
		initGUI();
	}
	
	/** This shows the GUI in a customized frame that remembers the GUI position and size. */
	public void showDialog() {
		// Each call builds a new dialog and overwrites the previous reference, which later dialogs
		// then use as their owner.
		dialog = new PositionMemoryDialog(GuiFacade.getGui(), "Automated Multi-Ship Analysis", false, 420, 450, savedBounds);
		dialog.add(this);
		dialog.setVisible(true);
	}
	
	private void initGUI() {
		// The settings and cycles panels sit in the west, the file list in the centre, and the
		// console with the buttons in the south.
		setLayout(new BorderLayout());
		
		final JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(createSettingsPanel(), BorderLayout.CENTER);
		leftPanel.add(createCyclesPanel(), BorderLayout.SOUTH);
		
		final JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(createConsolePanel(), BorderLayout.CENTER);
		bottomPanel.add(createButtonPanel(), BorderLayout.SOUTH);
		
		add(leftPanel, BorderLayout.WEST);
		add(createFileListPanel(), BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}
	
	private Component createSettingsPanel() {
		schedulingRadio = new JRadioButton("Scheduling");
		schedulingSettingsButton = new JButton("Settings");
		optimizationRadio = new JRadioButton("Optimization");
		optimizationSettingsButton = new JButton("Settings");
		
		final ButtonGroup schedulingGroup = new ButtonGroup();
		schedulingGroup.add(schedulingRadio);
		schedulingGroup.add(optimizationRadio);
		
		final ActionListener listener = new SchedulingOptimizationListener();
		schedulingRadio.addActionListener(listener);
		optimizationRadio.addActionListener(listener);
		
		schedulingSettingsButton.addActionListener(new ScheduleSettingsListener());
		optimizationSettingsButton.addActionListener(new OptimizationSettingsListener());
		
		// Scheduling is preselected and only its Settings button is enabled. The radio listener
		// runs only on user actions, so this initial state has to be set here to match it.
		schedulingRadio.setSelected(true);
		optimizationSettingsButton.setEnabled(false);
		
		final JPanel panel = new JPanel(new SpringLayout());
		panel.add(schedulingRadio);
		panel.add(schedulingSettingsButton);
		panel.add(optimizationRadio);
		panel.add(optimizationSettingsButton);
		// Lays the four components out as 2 rows by 2 columns with 5-pixel padding and gaps.
		SpringUtilities.makeCompactGrid(panel, 2, 2, 5, 5, 5, 5);
		
		panel.setBorder(BorderFactory.createTitledBorder("Analysis Type"));
		return panel;
	}
	
	private Component createCyclesPanel() {
		iterationsBox = new NumberField(5, false, true);
		periodBox = new NumberField(5, false, false);
		
		// Defaults are 5 iterations and a 3-day period; these apply only until custom start dates
		// are stored.
		iterationsBox.setNumber(5);
		periodBox.setNumber(3);
		
		final JPanel topPanel = new JPanel(new SpringLayout());
		topPanel.add(new JLabel("Iterations:"));
		topPanel.add(iterationsBox);
		topPanel.add(new JLabel("Period (days):"));
		topPanel.add(periodBox);
		SpringUtilities.makeCompactGrid(topPanel, 2, 2, 5, 5, 5, 5);
		
		detailedCyclesButton = new JButton("Details");
		detailedCyclesButton.addActionListener(new DetailedCyclesListener());
		resetCyclesButton = new JButton("Reset");
		resetCyclesButton.addActionListener(new ResetDetailedCyclesListener());
		
		final JPanel bottomPanel = new JPanel();
		bottomPanel.add(detailedCyclesButton);
		bottomPanel.add(resetCyclesButton);
		
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(topPanel, BorderLayout.CENTER);
		panel.add(bottomPanel, BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createTitledBorder("Cycles"));
		return panel;
	}
	
	private Component createFileListPanel() {
		fileListModel = new FileListModel();
		fileListBox = new JList(fileListModel);
		fileListBox.setCellRenderer(new FileListCellRenderer());
		// A fixed cell width stops long entries from widening the list; the scroll pane
		// supplies scrolling.
		fileListBox.setFixedCellWidth(100);
		fileListBox.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
		
		final Pair<String, SelectedPreferences.IoStrategy> startFile = model.getStartFile();
		// With no start file from the model, the list starts empty.
		if (startFile != null) {
			fileListModel.add(startFile);
		}
		
		addFileButton = new JButton("Add File");
		addFileButton.addActionListener(new FileAddListener());
		addDBButton = new JButton("Add DB");
		addDBButton.addActionListener(new DBAddListener());
		removeFileButton = new JButton("Remove");
		removeFileButton.addActionListener(new FileRemoveListener());
		
		final JPanel bottomPanel = new JPanel();
		bottomPanel.add(addFileButton);
		bottomPanel.add(addDBButton);
		bottomPanel.add(removeFileButton);
		
		upFileButton = new JButton(PlotGuiUtil.UP_ARROW_ICON);
		// An increment of -1 moves the selected entry toward the top and +1 toward the bottom.
		upFileButton.addActionListener(new FileMoveListener(-1));
		downFileButton = new JButton(PlotGuiUtil.DOWN_ARROW_ICON);
		downFileButton.addActionListener(new FileMoveListener(1));
		final JPanel rightPanel = new JPanel(new VerticalFlowLayout());
		rightPanel.add(upFileButton);
		rightPanel.add(downFileButton);
		
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(fileListBox), BorderLayout.CENTER);
		panel.add(bottomPanel, BorderLayout.SOUTH);
		panel.add(rightPanel, BorderLayout.EAST);
		panel.setBorder(BorderFactory.createTitledBorder("File List"));
		return panel;
	}
	
	private Component createConsolePanel() {
		consoleArea = new JTextArea();
        consoleArea.setFont(GuiUtil.SMALL_DEFAULT_FONT);
		final JScrollPane scrollPane = new JScrollPane(consoleArea);
		scrollPane.setPreferredSize(new Dimension(300, 150));
		
		final JPanel consolePanel = new JPanel(new BorderLayout());
		consolePanel.add(scrollPane);
		consolePanel.setBorder(BorderFactory.createTitledBorder("Console"));
		return consolePanel;
	}
	
	private Component createButtonPanel() {
		startButton = new JButton("Start");
		startButton.addActionListener(new StartListener());
		closeButton = new JButton("Close");
		closeButton.addActionListener(new CloseListener());
		
		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(startButton);
		buttonPanel.add(closeButton);
		return buttonPanel;
	}
	
	private class SchedulingOptimizationListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// The action command defaults to the button text, so "Scheduling" means scheduling and
			// any other command, here from the Optimization radio, selects optimization.
			final boolean scheduling = "Scheduling".equals(e.getActionCommand());
			schedulingSettingsButton.setEnabled(scheduling);
			optimizationSettingsButton.setEnabled(!scheduling);
		}
	}
	
	private class ScheduleSettingsListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final SchedulingOptionsDialog options = SchedulingOptionsDialog.getInstance();
			// The equality test is called on the literal, so a missing global value gives false
			// instead of an exception.
			final boolean safeDuration = "safe duration".equals(dataModel.getGlobalValue("active duration"));
			options.display(safeDuration);
		}
	}
	
	private class OptimizationSettingsListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final OptimizationSettingsDialog settings = new OptimizationSettingsDialog(dialog, "Optimization Settings", model.getResourceOptimizer(), true);
			settings.setVisible(true);
			
			final OptimizationParameterPanel parameterPanel = settings.getParameterPanel();
			// Once setVisible returns, the parameter panel's values are copied back into the
			// model's resource optimizer.
			parameterPanel.setOptimizationParameters(model.getResourceOptimizer());
		}
	}
	
	private class FileAddListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final JFileChooser fileChooser = menuBar.getFileActionHelper().createFileChooser("Select File to Add", new AuroraFileFilter(), false, false, SchedulingFileManager.getProjectsDirectory(), "", true);
			final int selection = fileChooser.showDialog(MultishipView.this, "Add");
			if (selection == JFileChooser.APPROVE_OPTION) {
				final File selectedFile = fileChooser.getSelectedFile();
				// The full path is stored with FILE so the renderer can shorten it while the run
				// still gets the complete path.
				final Pair<String, SelectedPreferences.IoStrategy> pair = new Pair<String, SelectedPreferences.IoStrategy>(selectedFile.getPath(), SelectedPreferences.IoStrategy.FILE);
				fileListModel.add(pair);
			}
		}
	}
	
	private class DBAddListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Reuses the menu bar's database model picker by creating its inner FileListener; a
			// null result adds nothing.
			final ModelInfo modelInfo = menuBar.new FileListener().getDBModelInfo("Select Model to Add", false);
			if (modelInfo != null) {
				final Pair<String, SelectedPreferences.IoStrategy> pair = new Pair<String, SelectedPreferences.IoStrategy>(modelInfo.getName(), SelectedPreferences.IoStrategy.DATABASE);
				fileListModel.add(pair);
			}
		}
	}
	
	private class FileRemoveListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final int selected = fileListBox.getSelectedIndex();
			// An index of -1 means nothing is selected, and then the click has no effect.
			if (selected != -1) {
				fileListModel.remove(selected);
			}
		}
	}
	
	private class FileMoveListener implements ActionListener {
		private final int increment;
		public FileMoveListener(final int increment) {
			this.increment = increment;
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			// The entry is removed and then reinserted. After removal the target index is clamped
			// to 0..size, so moves past either end leave the entry in place. For 3 entries with
			// index 2 selected and +1: the size drops to 2, min(2, max(0, 3)) = 2, and the entry
			// returns to the end. With index 0 and -1, max(0, -1) = 0 keeps it first.
			final int selected = fileListBox.getSelectedIndex();
			if (selected != -1) {
				final Pair<String, SelectedPreferences.IoStrategy> file = fileListModel.getElementAt(selected);
				fileListModel.remove(selected);
				final int newIndex = Math.min(fileListModel.getSize(), Math.max(0, selected + increment));
				fileListModel.add(newIndex, file);
				// Reselects the moved entry so repeated clicks keep moving the same item.
				fileListBox.setSelectedIndex(newIndex);
			}
		}
	}
	
	private class DetailedCyclesListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final FlowWrapper flow = dataModel.getFirstFlowInstance();
			// A flow instance is required because start dates are computed from its start date and
			// calendar.
			if (flow == null) {
				JOptionPane.showConfirmDialog(dialog, "Requires a flow instance for start date and calendar", "Requires Flow", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			} else {
				// Empty fields count as 0 iterations and a period of 0 days.
				final int iterations = iterationsBox.getNumber() == null ? 0 : iterationsBox.getNumber().intValue();
				final double period = periodBox.getNumber() == null ? 0 : periodBox.getNumber().doubleValue();
				final Date[] customStartDates;
				// Dates already stored on the model are reused so earlier edits appear again; they
				// are computed from iterations and period only when none are stored.
				if (model.getCustomStartDates() != null) {
					customStartDates = model.getCustomStartDates();
				} else {
					customStartDates = model.calculateStartDates(flow, iterations, period);
				}
				
				// If calculateStartDates returns null, no detail panel opens and nothing is
				// stored.
				if (customStartDates != null) {
					final MultishipCycleDetailPanel cycles = new MultishipCycleDetailPanel(dataModel, customStartDates);
					cycles.showDialog(dialog);
					if (customStartDates != null) {
						// The array passed to the detail panel is stored on the model. The
						// iteration and period fields are disabled while these custom dates are in
						// force, until Reset clears them.
						model.setCustomStartDates(customStartDates);
						iterationsBox.setEnabled(false);
						periodBox.setEnabled(false);
					}
				}
			}
		}
	}
	
	private class ResetDetailedCyclesListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Clearing the custom dates makes the next Details click recompute them from the
			// re-enabled iteration and period fields.
			model.setCustomStartDates(null);
			iterationsBox.setEnabled(true);
			periodBox.setEnabled(true);
		}
	}
	
	private class StartListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Empty fields fall back to 0, as in DetailedCyclesListener; an unselected scheduling
			// radio means optimization.
			final int iterations = iterationsBox.getNumber() == null ? 0 : iterationsBox.getNumber().intValue();
			final double period = periodBox.getNumber() == null ? 0 : periodBox.getNumber().doubleValue();
			final boolean scheduling = schedulingRadio.isSelected();
			// Hands over the model's own backing list, not a copy, in its displayed order.
			model.runMultiship(fileListModel.fileList, iterations, period, scheduling);
		}
	}
	
	private class CloseListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// dialog is null if showDialog was never called, and then Close does nothing.
			if (dialog != null) {
				dialog.dispose();
			}
		}
	}

	@Override
	public void updateConsoleLog(final String message) {
		// The message is posted to the event queue and gets a trailing newline, so each call adds
		// one console line whatever thread it comes from.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				consoleArea.append(message + "\n");
			}
		});
	}

	@Override
	public void beginOptimization() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// A second OptimizationSettingsDialog, with its last argument false and its
				// parameter panel set read-only, shows the optimizer during the run.
				optimizationResultsDialog = new OptimizationSettingsDialog(dialog, "Optimization Results", model.getResourceOptimizer(), false);
				optimizationResultsDialog.getParameterPanel().setEditable(false);
				optimizationResultsDialog.setVisible(true);
			}
		});
	}

	@Override
	public void completeOptimization() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Runnables posted with invokeLater run in order, so a complete that follows a
				// begin finds the dialog set. The null check covers a complete with no earlier
				// begin.
				if (optimizationResultsDialog != null) {
					optimizationResultsDialog.dispose();
				}
			}
		});
	}

	@Override
	public void beginMultiship() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Start and Close stay disabled during a run, so this view cannot start a second
				// run or be closed with its own button until completeMultiship.
				startButton.setEnabled(false);
				closeButton.setEnabled(false);
			}
		});
	}

	@Override
	public void completeMultiship() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Re-enables both buttons; the file list, settings and cycle controls were never
				// disabled.
				startButton.setEnabled(true);
				closeButton.setEnabled(true);
			}
		});
	}
}
